/*
 * Declares the lookups callers use to read client, module configuration, tenant and user data by
 * tenant or module, with implementations supplying the behaviour.
 */
package br.com.ralronex.console.client;

import br.com.ralronex.console.dto.ClienteDTO;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.console.dto.ModuloConfigDTO;
import br.com.ralronex.console.dto.UsuarioDTO;
import br.com.ralronex.core.utils.EloPage;
import br.com.ralronex.multitenant.domain.Tenant;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.data.domain.Pageable;

public interface ConsoleClient {

    ClienteDTO findClienteByTenant(String tenantId);

    List<ModuloConfigDTO> findModulosByCliente(UUID id);

    /**
     * The Optional return makes callers handle a tenant with no configuration for the given
     * module.
     */
    Optional<Tenant> getTenantConfig(String tenant, Modulo modulo);

    /**
     * Takes the same lookup as above plus a user id.
     */
    Optional<Tenant> getTenantConfigByUser(String tenant, Modulo modulo, String idUsuario);

    List<ModuloConfigDTO> findAllModuloConfigByModuloAndClienteAtivo(Modulo modulo);

    List<ModuloConfigDTO> findAllModuloConfigByModuloAndClienteAtivoTodosProviders(Modulo modulo);

    Tenant findTenantConfig(String tenant);

    /**
     * Pages are selected through the Spring Pageable and returned as an EloPage of users.
     */
    EloPage<UsuarioDTO> findAllByTenantAndUserEntidades(String tenant, UUID userId, String search, Pageable pageable);
}
