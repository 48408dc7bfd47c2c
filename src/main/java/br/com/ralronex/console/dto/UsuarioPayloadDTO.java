/*
 * User holder with id, username, nome, email and ativo, all settable and nullable.
 */
package br.com.ralronex.console.dto;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class UsuarioPayloadDTO {

    private UUID id;
    private String username;
    private String nome;
    private String email;
    private Boolean ativo;
}
