/*
 * Report holder with UUID id, name, descricao, Modulo and ReportEngineType. idRelatorioInterno is
 * a Long, the same type as RelatorioInternoSimpleDTO's id.
 */
package br.com.ralronex.oxy.repository.dto;

import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.oxy.repository.enumerable.ReportEngineType;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ReportDTO {

    private UUID id;
    private String name;
    private String descricao;
    private Modulo modulo;
    private ReportEngineType reportEngineType;
    private Long idRelatorioInterno;
}
