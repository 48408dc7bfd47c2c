/*
 * Holds usuarioId, a tipo string and the ativo flag; Lombok generates accessors.
 */
package br.com.ralronex.console.dto;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class VerificacaoUsuarioDTO {

    private UUID usuarioId;
    private String tipo;
    private Boolean ativo;
}
