/*
 * Holds per-tenant module state: id, the Modulo, the tenant string and ativo flag.
 */
package br.com.ralronex.console.dto;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ModuloConfigDTO {

    private UUID id;
    private Modulo modulo;
    private String tenant;
    private Boolean ativo;
}
