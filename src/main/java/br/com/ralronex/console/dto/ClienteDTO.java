/*
 * Data holder for a client's id, tenant, nome, ativo flag and CloudProvider; every field may be
 * null.
 */
package br.com.ralronex.console.dto;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ClienteDTO {

    private UUID id;
    private String tenant;
    private String nome;
    private Boolean ativo;
    private CloudProvider cloudProvider;
}
