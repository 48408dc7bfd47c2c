/*
 * Filter holder with tenant and two Integer day counts that stay null when absent.
 */
package br.com.ralronex.console.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class UsuarioPoliticaFiltroDTO {

    private String tenant;
    private Integer diasInatividade;
    private Integer diasSenhaExpirada;
}
