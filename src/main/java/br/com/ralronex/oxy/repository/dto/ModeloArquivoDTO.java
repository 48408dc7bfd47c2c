/*
 * Holds id, the Long codigo, the Integer versao and descricao; nulls allowed throughout.
 */
package br.com.ralronex.oxy.repository.dto;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ModeloArquivoDTO {

    private UUID id;
    private Long codigo;
    private Integer versao;
    private String descricao;
}
