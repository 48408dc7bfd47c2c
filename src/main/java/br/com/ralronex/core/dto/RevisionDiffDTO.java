/*
 * One changed campo with its valorAnterior and valorNovo, both as strings.
 */
package br.com.ralronex.core.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class RevisionDiffDTO {

    private String campo;
    private String valorAnterior;
    private String valorNovo;
}
