/*
 * Holds id, usuarioId and the nivel string; Lombok supplies accessors and constructors.
 */
package br.com.ralronex.console.dto;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class UsuarioNivelDTO {

    private UUID id;
    private UUID usuarioId;
    private String nivel;
}
