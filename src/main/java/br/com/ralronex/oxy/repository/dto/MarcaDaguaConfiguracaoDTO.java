/*
 * Holds id, texto and the habilitada flag; Lombok supplies accessors and both constructors.
 */
package br.com.ralronex.oxy.repository.dto;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class MarcaDaguaConfiguracaoDTO {

    private UUID id;
    private String texto;
    private Boolean habilitada;
}
