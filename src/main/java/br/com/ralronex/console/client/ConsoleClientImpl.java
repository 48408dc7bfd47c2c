/*
 * Wraps the console and realm HTTP endpoints as synchronous GET calls through the injected
 * RestTemplate, returning client, module-config, tenant-config and paged user data. URLs come from
 * one of two bases: the Keycloak deployment resolved for the fixed tenant "OxyRalronex" (auth
 * server base plus "/realms/" plus realm), or the configured console URL plus "/api/". Every
 * request uses a body-less JSON entity from buildHeaders. Tenant and client lookups pass the
 * returned cloud provider to logIfCloudMismatch, which compares it with the provider in
 * ConsoleApiProperties. Most methods are retried through Spring Retry; findClienteByTenant and
 * findAllByTenantAndUserEntidades are not.
 */
package br.com.ralronex.console.client;

import br.com.ralronex.console.client.exception.ConsoleResourceNotFoundException;
import br.com.ralronex.console.client.properties.ConsoleApiProperties;
import br.com.ralronex.console.dto.ClienteDTO;
import br.com.ralronex.console.dto.CloudProvider;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.console.dto.ModuloConfigDTO;
import br.com.ralronex.console.dto.UsuarioDTO;
import br.com.ralronex.core.utils.EloPage;
import br.com.ralronex.keycloakmultirealm.resolver.KeycloakResolver;
import br.com.ralronex.multitenant.domain.Tenant;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.keycloak.adapters.KeycloakDeployment;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.retry.annotation.Retryable;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Lombok builds the constructor from the final fields in declaration order: keycloakResolver,
 * restTemplate, consoleApiProperties.
 */
@AllArgsConstructor
@Slf4j
public class ConsoleClientImpl implements ConsoleClient {

    /**
     * Spring Retry counts the first call as an attempt, so 2 means the original request plus one
     * retry after any exception.
     */
    private static final int MAX_ATTEMPTS = 2;

    private final KeycloakResolver keycloakResolver;

    @Getter
    private final RestTemplate restTemplate;

    private final ConsoleApiProperties consoleApiProperties;

    public ClienteDTO findClienteByTenant(String tenant) {
        var url = String.format("%s/cliente/por-tenant/%s", getBaseUrlOxyRalronex(), tenant);
        // The formatted string goes to RestTemplate as a URI template, and the response body may
        // be null, which the check below allows for.
        var cliente = restTemplate.exchange(url, HttpMethod.GET, buildHeaders(), ClienteDTO.class)
                .getBody();
        if (cliente != null) {
            logIfCloudMismatch(tenant, cliente.getCloudProvider(), "findClienteByTenant");
        }
        return cliente;
    }

    @Retryable(maxAttempts = MAX_ATTEMPTS)
    public List<ModuloConfigDTO> findModulosByCliente(UUID id) {
        // Unlike the other lookups, this uses the "OxyRalronex" realm URL, so it depends on
        // keycloakResolver resolving that tenant.
        URI uri = UriComponentsBuilder.fromHttpUrl(getBaseUrlOxyRalronex())
                .path("/cliente/{id}/modulo-config").buildAndExpand(id.toString()).toUri();

        return restTemplate.exchange(uri, HttpMethod.GET, buildHeaders(),
                        new ParameterizedTypeReference<List<ModuloConfigDTO>>() {
                        }).getBody();
    }

    /**
     * If ConsoleResourceNotFoundException is thrown, it is excluded from retry and reaches the
     * caller after the first attempt. Every other exception gets one more try.
     */
    @Retryable(maxAttempts = MAX_ATTEMPTS, exclude = ConsoleResourceNotFoundException.class)
    public Optional<Tenant> getTenantConfig(String tenant, Modulo modulo) {
        // The module is placed in the path by its getCodigo() value, not by its string form as in
        // the "ativos" lookups below.
        URI uri = UriComponentsBuilder.fromHttpUrl(getBaseUrlConsole())
                .path("/clientes/por-tenant/{tenant}/modulo-config/{modulo}")
                .buildAndExpand(tenant, modulo.getCodigo())
                .toUri();

        ResponseEntity<Tenant> response = restTemplate.exchange(uri, HttpMethod.GET,
                buildHeaders(), Tenant.class);
        // A null body becomes Optional.empty(), so callers see "no config" rather than null, and
        // no mismatch check runs.
        var result = Optional.ofNullable(response.getBody());
        result.ifPresent(config -> logIfCloudMismatch(tenant, config.getCloudProvider(), "getTenantConfig"));
        return result;
    }

    @Retryable(maxAttempts = MAX_ATTEMPTS)
    public Optional<Tenant> getTenantConfigByUser(String tenant, Modulo modulo, String idUsuario) {
        URI uri = UriComponentsBuilder.fromHttpUrl(getBaseUrlConsole())
                .path("/clientes/por-tenant/{tenant}/modulo-config/{modulo}/usuario/{idUsuario}")
                .buildAndExpand(tenant, modulo.getCodigo(), idUsuario)
                .toUri();

        // There is no exclude list here, so any failure, including a not-found response, is
        // retried once.
        var result = Optional.ofNullable(restTemplate.exchange(uri, HttpMethod.GET, buildHeaders(), Tenant.class).getBody());
        result.ifPresent(config -> logIfCloudMismatch(tenant, config.getCloudProvider(), "getTenantConfigByUser"));
        return result;
    }

    @Retryable(maxAttempts = MAX_ATTEMPTS)
    public List<ModuloConfigDTO> findAllModuloConfigByModuloAndClienteAtivo(Modulo modulo) {
        var uriBuilder = UriComponentsBuilder.fromHttpUrl(getBaseUrlConsole())
                .path("/clientes/ativos/modulo-config/{modulo}");
        // The cloudProvider query parameter is added only when the application has one configured.
        // With null, the console gets no provider filter.
        Optional.ofNullable(consoleApiProperties.getCloudProvider())
                .ifPresent(cloudProvider -> uriBuilder.queryParam("cloudProvider", cloudProvider));
        // The module fills {modulo} by its string form, unlike getTenantConfig, which uses
        // getCodigo().
        URI uri = uriBuilder.buildAndExpand(modulo).toUri();

        return restTemplate.exchange(uri, HttpMethod.GET, buildHeaders(),
                        new ParameterizedTypeReference<List<ModuloConfigDTO>>() {
                        }).getBody();
    }

    @Retryable(maxAttempts = MAX_ATTEMPTS)
    public List<ModuloConfigDTO> findAllModuloConfigByModuloAndClienteAtivoTodosProviders(Modulo modulo) {
        URI uri = UriComponentsBuilder.fromHttpUrl(getBaseUrlConsole())
                .path("/clientes/ativos/modulo-config/{modulo}/todos-providers")
                .buildAndExpand(modulo).toUri();

        return restTemplate.exchange(uri, HttpMethod.GET, buildHeaders(),
                        new ParameterizedTypeReference<List<ModuloConfigDTO>>() {
                        }).getBody();
    }

    @Retryable(maxAttempts = MAX_ATTEMPTS)
    public Tenant findTenantConfig(String tenant) {
        URI uri = UriComponentsBuilder.fromHttpUrl(getBaseUrlConsole())
                .path("/clientes/{tenant}/config")
                .buildAndExpand(tenant)
                .toUri();

        // A null body is returned to the caller as null, and the mismatch log is skipped.
        var config = restTemplate.exchange(uri, HttpMethod.GET, buildHeaders(), Tenant.class).getBody();
        if (config != null) {
            logIfCloudMismatch(tenant, config.getCloudProvider(), "findTenantConfig");
        }
        return config;
    }

    @Override
    public EloPage<UsuarioDTO> findAllByTenantAndUserEntidades(
            String tenant, UUID userId, String search, Pageable pageable) {
        // Only page number and size are taken from the Pageable. Search is a "{search}"
        // placeholder, so it is encoded as a value during expansion.
        var queryParams = new LinkedMultiValueMap<String, String>();
        queryParams.add("page", String.valueOf(pageable.getPageNumber()));
        queryParams.add("size", String.valueOf(pageable.getPageSize()));
        queryParams.add("search", "{search}");

        // With encode() before buildAndExpand, variables are encoded strictly. A search of "a&b"
        // becomes "a%26b" and cannot split into a second query parameter. Variables fill in the
        // order they appear: tenant, userId, then search.
        URI uri = UriComponentsBuilder.fromHttpUrl(getBaseUrlConsole())
                .path("/users/tenant/{tenant}/entidades-user/{userId}")
                .queryParams(queryParams)
                .encode()
                .buildAndExpand(tenant, userId, search)
                .toUri();

        return restTemplate.exchange(uri, HttpMethod.GET, buildHeaders(),
                new ParameterizedTypeReference<EloPage<UsuarioDTO>>() {
                }).getBody();
    }

    // Logs an error when the tenant's cloud provider differs from the one configured for this application
    private void logIfCloudMismatch(String tenant, CloudProvider tenantCloud, String metodo) {
        CloudProvider appCloud = consoleApiProperties.getCloudProvider();
        // Nothing is logged when either provider is null. Only a configured application provider
        // and a different known tenant provider produce the CLOUD_MISMATCH error line.
        if (appCloud != null && tenantCloud != null && appCloud != tenantCloud) {
            log.error("CLOUD_MISMATCH tenant=[{}] tenantCloud=[{}] appCloud=[{}] metodo=[{}]",
                    tenant, tenantCloud, appCloud, metodo);
        }
    }

    /**
     * It has no body and no auth header, only JSON Content-Type and Accept. The type parameter
     * lets the same entity fit any exchange call.
     */
    private <T> HttpEntity<T> buildHeaders() {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
        return new HttpEntity<>(headers);
    }

    private String getBaseUrlOxyRalronex() {
        // This always uses the fixed tenant "OxyRalronex", whatever tenant the current request is
        // for.
        return getBaseUrl(Tenant.of("OxyRalronex"));
    }

    private String getBaseUrl(Tenant tenant) {
        KeycloakDeployment deployment = keycloakResolver.getKeycloakDeployment(tenant);
        // The base URL takes the form "<authServerBaseUrl>/realms/<realm>", and the caller appends
        // the resource path.
        return String.format("%s/realms/%s", deployment.getAuthServerBaseUrl(), deployment.getRealm());
    }

    private String getBaseUrlConsole() {
        // The base keeps a trailing slash, and callers append paths that start with "/".
        return consoleApiProperties.getUrl() + "/api/";
    }
}
