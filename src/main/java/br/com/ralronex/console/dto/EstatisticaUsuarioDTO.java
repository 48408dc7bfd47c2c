/*
 * One statistics entry: a descricao string and its Long quantidade, possibly null.
 */
package br.com.ralronex.console.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class EstatisticaUsuarioDTO {

    private String descricao;
    private Long quantidade;
}
