/*
 * Data holder for id, descricao, dataInicio, dataFim and ativo; Lombok supplies accessors,
 * equality and both constructors.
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
public class BloqueioTemporarioDTO {

    private UUID id;
    private String descricao;
    private LocalDateTime dataInicio;
    private LocalDateTime dataFim;
    private Boolean ativo;
}
