/*
 * Link holder of usuarioId to entidadeId, with nomeEntidade and the Boolean padrao.
 */
package br.com.ralronex.console.dto;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class UsuarioEntidadeDTO {

    private UUID id;
    private UUID usuarioId;
    private UUID entidadeId;
    private String nomeEntidade;
    private Boolean padrao;
}
