/*
 * Event holder with its id, the usuarioId, the impersonador string and the LocalDateTime data.
 */
package br.com.ralronex.console.dto;

import java.time.LocalDateTime;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ImpersonationEventDTO {

    private UUID id;
    private UUID usuarioId;
    private String impersonador;
    private LocalDateTime data;
}
