/*
 * Pairs a property name from ClientePropertyNameEnum with its string valor.
 */
package br.com.ralronex.console.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ClientePropertyDTO {

    private ClientePropertyNameEnum nome;
    private String valor;
}
