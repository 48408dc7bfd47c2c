/*
 * Holds a Modulo with a codigo and descricao as separate strings, all settable.
 */
package br.com.ralronex.console.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class EnumModuloDTO {

    private Modulo modulo;
    private String codigo;
    private String descricao;
}
