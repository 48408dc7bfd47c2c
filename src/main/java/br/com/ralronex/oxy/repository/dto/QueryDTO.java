/*
 * Holds a query's id, nome, Modulo and its sql text as a plain string.
 */
package br.com.ralronex.oxy.repository.dto;

import br.com.ralronex.console.dto.Modulo;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class QueryDTO {

    private UUID id;
    private String nome;
    private Modulo modulo;
    private String sql;
}
