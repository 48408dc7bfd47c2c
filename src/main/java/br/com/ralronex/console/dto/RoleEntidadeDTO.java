/*
 * Role holder tying id and nome to a Modulo, an entidadeId and nomeEntidade.
 */
package br.com.ralronex.console.dto;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class RoleEntidadeDTO {

    private UUID id;
    private String nome;
    private Modulo modulo;
    private UUID entidadeId;
    private String nomeEntidade;
}
