/*
 * Row holder pairing usuarioId and nomeUsuario with nomeEntidade, the Modulo and the permissao
 * string.
 */
package br.com.ralronex.console.dto;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ConsultaPermissaoRowDTO {

    private UUID usuarioId;
    private String nomeUsuario;
    private String nomeEntidade;
    private Modulo modulo;
    private String permissao;
}
