/*
 * Profile holder with id, nome, descricao, sistema flag and a list of RoleDTO.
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
public class PerfilDTO {

    private UUID id;
    private String nome;
    private String descricao;
    private Boolean sistema;
    private List<RoleDTO> roles;
}
