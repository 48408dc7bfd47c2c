/*
 * Role-name strings of one usuarioId within one entidadeId and Modulo.
 */
package br.com.ralronex.console.dto;

import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class RolesUsuarioDTO {

    private UUID usuarioId;
    private UUID entidadeId;
    private Modulo modulo;
    private List<String> roles;
}
