/*
 * Filter holder for search, modulo, entidadeId and permissao; any field left null stays null when
 * sent.
 */
package br.com.ralronex.console.dto;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ConsultaPermissaoFilterDTO {

    private String search;
    private Modulo modulo;
    private UUID entidadeId;
    private String permissao;
}
