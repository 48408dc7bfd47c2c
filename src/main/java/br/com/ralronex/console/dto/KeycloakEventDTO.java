/*
 * Event holder with a UUID id, the tipo string, a LocalDateTime data and ipAddress.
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
public class KeycloakEventDTO {

    private UUID id;
    private String tipo;
    private LocalDateTime data;
    private String ipAddress;
}
