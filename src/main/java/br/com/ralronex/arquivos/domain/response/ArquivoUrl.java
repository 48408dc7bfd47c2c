/*
 * Holds a single url string; Lombok generates accessors and both constructors.
 */
package br.com.ralronex.arquivos.domain.response;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ArquivoUrl {

    private String url;
}
