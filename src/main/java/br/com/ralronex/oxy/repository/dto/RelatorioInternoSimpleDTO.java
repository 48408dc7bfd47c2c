/*
 * Holds a Long id, descricao and Modulo; note the Long id, not a UUID.
 */
package br.com.ralronex.oxy.repository.dto;

import br.com.ralronex.console.dto.Modulo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class RelatorioInternoSimpleDTO {

    private Long id;
    private String descricao;
    private Modulo modulo;
}
