/*
 * Calls user, entity and role endpoints on two kinds of backend. One is the Keycloak realm of the
 * tenant in TenantContextHolder, or a caller-named realm on that tenant's auth server. The other
 * is the painel-api behind eurekaHost. Realm calls send JSON headers plus a "tenantId" header from
 * ConsoleClientTenantUtils, while painel-api calls copy the whitelisted incoming headers through
 * HeadersUtils. A tenant must be bound in TenantContextHolder before any realm call, otherwise the
 * URL builders throw IllegalStateException. Read lookups are retried once, while update, inativar
 * and findUsersWithPermissions are sent a single time.
 */
package br.com.ralronex.console.client;

import br.com.ralronex.console.client.exception.GestaoBloqueioException;
import br.com.ralronex.console.client.utils.HeadersUtils;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.console.dto.RoleEntidadeDTO;
import br.com.ralronex.console.dto.RolesUsuarioDTO;
import br.com.ralronex.console.dto.UsuarioDTO;
import br.com.ralronex.console.dto.UsuarioEntidadeDTO;
import br.com.ralronex.console.utils.Page;
import br.com.ralronex.keycloakmultirealm.resolver.KeycloakResolver;
import br.com.ralronex.multitenant.domain.Tenant;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.multitenant.util.ConsoleClientTenantUtils;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

import org.keycloak.adapters.KeycloakDeployment;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.retry.annotation.Retryable;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

@AllArgsConstructor
public class UsuarioClient {

    private static final int MAX_ATTEMPTS = 2;

    private final KeycloakResolver keycloakResolver;

    /**
     * The getter is package-private, so only classes in this package can reach the underlying
     * RestTemplate.
     */
    @Getter(AccessLevel.PACKAGE)
    private final RestTemplate restTemplate;
    /**
     * This is the base for every painel-api request, with "/painel-api/api/..." appended directly
     * to it.
     */
    private final String eurekaHost;
    /**
     * These header names are handed to HeadersUtils.copyHeaders when the painel-api entity is
     * built.
     */
    private final List<String> whiteListHeaders;

    @Retryable(maxAttempts = MAX_ATTEMPTS)
    public UsuarioDTO findUsuarioById(UUID idUsuario) {
        // The realm base depends on the tenant bound to the current execution, so the same call
        // reaches different realms for different tenants.
        URI uri = UriComponentsBuilder.fromHttpUrl(getBaseUrlCurrentTenant())
                .path("/usuario/{id}")
                .buildAndExpand(idUsuario)
                .toUri();

        return restTemplate.exchange(uri, HttpMethod.GET, buildKeycloakHttpEntity(), UsuarioDTO.class).getBody();
    }

    @Retryable(maxAttempts = MAX_ATTEMPTS)
    public Page<UsuarioDTO> findAllUsuarios(String search, Long page, Long size, Boolean showDisable) {
        var queryParams = new LinkedMultiValueMap<String, String>();
        queryParams.add("search", "{search}");
        queryParams.add("page", page.toString());
        queryParams.add("size", size.toString());
        queryParams.add("showDisable", showDisable.toString());
        // Only search goes through template expansion with encode(), so spaces or '&' in it are
        // percent-encoded, while the other values are literal numbers or booleans.
        URI uri = UriComponentsBuilder.fromHttpUrl(getBaseUrlCurrentTenant())
                .path("/usuario")
                .queryParams(queryParams)
                .encode()
                .buildAndExpand(search)
                .toUri();

        return restTemplate.exchange(uri, HttpMethod.GET, buildKeycloakHttpEntity(),
                        new ParameterizedTypeReference<Page<UsuarioDTO>>() {
                        }).getBody();
    }


    /**
     * The server comes from the current tenant's deployment, but the realm segment is the realm
     * argument. The same auth host can therefore update a user in another realm. The call is a PUT
     * that carries the DTO as body and is not retried.
     */
    public UsuarioDTO update(UUID id, UsuarioDTO usuarioDTO, String realm) {
        URI uri = UriComponentsBuilder.fromHttpUrl(getBaseUrlForRealm(realm))
                .path("/usuario/{id}")
                .buildAndExpand(id)
                .toUri();

        return restTemplate.exchange(uri, HttpMethod.PUT, buildKeycloakHttpEntity(usuarioDTO),
                new ParameterizedTypeReference<UsuarioDTO>() {
                }).getBody();
    }

    @Retryable(maxAttempts = MAX_ATTEMPTS)
    public List<UsuarioEntidadeDTO> findAllEntidadesByUsuario(String idUsuario) {
        // The raw ID is formatted into a string that RestTemplate then treats as a URI template.
        var url = String.format("%s/usuario/%s/entidades", getBaseUrlCurrentTenant(), idUsuario);
        return restTemplate.exchange(url, HttpMethod.GET, buildKeycloakHttpEntity(),
                new ParameterizedTypeReference<List<UsuarioEntidadeDTO>>() {
                }).getBody();
    }

    @Retryable(maxAttempts = MAX_ATTEMPTS)
    public List<RoleEntidadeDTO> getRolesByModuloAndRoleName(UUID idUsuario, Modulo modulo, String roleName) {
        URI uri = UriComponentsBuilder.fromHttpUrl(eurekaHost)
                .path("/painel-api/api/usuario/{idUsuario}/modulo/{modulo}/roles/{roleName}")
                .buildAndExpand(idUsuario, modulo, roleName)
                .toUri();

        return restTemplate.exchange(uri, HttpMethod.GET, buildHeadersPainel(),
                new ParameterizedTypeReference<List<RoleEntidadeDTO>>() {
                }).getBody();
    }

    public Page<UsuarioDTO> findUsersWithPermissions(String search, String roleName, Modulo modulo, UUID entidadeId, Pageable pageable) {
        // Each sort order becomes "property,DIRECTION", and orders are joined into one value.
        // Sorting by nome ascending then id descending gives "nome,ASC,id,DESC". An unsorted
        // Pageable gives an empty "sort=" parameter.
        String sort = pageable.getSort()
                .stream()
                .map(o -> String.format("%s,%s", o.getProperty(), o.getDirection()))
                .collect(Collectors.joining(","));
        // Variables expand in the order they appear, so path values come first and search is last.
        // Reordering the buildAndExpand arguments would put values in the wrong places.
        URI uri = UriComponentsBuilder.fromHttpUrl(eurekaHost)
                .path("/painel-api/api/usuario/permissao/{roleName}/modulo/{modulo}/entidade/{entidadeId}")
                .queryParam("search", "{search}")
                .queryParam("page", pageable.getPageNumber())
                .queryParam("size", pageable.getPageSize())
                .queryParam("sort", sort)
                .encode()
                .buildAndExpand(roleName, modulo, entidadeId, search)
                .toUri();

        return restTemplate.exchange(uri, HttpMethod.GET, buildHeadersPainel(),
                new ParameterizedTypeReference<Page<UsuarioDTO>>() {
                }).getBody();
    }

    /**
     * If GestaoBloqueioException is thrown, it is excluded from retry and reaches the caller after
     * one attempt.
     */
    @Retryable(maxAttempts = MAX_ATTEMPTS, exclude = GestaoBloqueioException.class)
    public RolesUsuarioDTO findAllRolesByUsuarioAndEntidadeAndModulo(UUID idUsuario, UUID idEntidade, Modulo modulo) {
        URI uri = UriComponentsBuilder.fromHttpUrl(eurekaHost)
                .path("/painel-api/api/usuario/{id}/entidades/{entidadeId}/modulos/{modulo}/roles")
                .buildAndExpand(idUsuario, idEntidade, modulo)
                .toUri();

        return restTemplate.exchange(uri, HttpMethod.GET, buildHeadersPainel(), RolesUsuarioDTO.class).getBody();
    }

    public void inativar(List<UUID> userIdList, String motivo) {
        // The reason is sent as an encoded query value and the ID list as the JSON body of the
        // PUT. The call is not retried, and the response is discarded.
        URI uri = UriComponentsBuilder.fromUriString(getBaseUrlCurrentTenant())
                .path("/usuario/inativar-usuarios")
                .queryParam("motivo", "{motivo}")
                .encode()
                .buildAndExpand(motivo)
                .toUri();

        restTemplate.exchange(uri, HttpMethod.PUT, buildKeycloakHttpEntity(userIdList), Void.class);
    }

    private String getBaseUrlCurrentTenant() {
        // A missing tenant fails here with IllegalStateException before any network call.
        Tenant tenant = Optional.ofNullable(TenantContextHolder.getTenant())
                .orElseThrow(() -> new IllegalStateException("Tenant não foi definido."));

        KeycloakDeployment deployment = keycloakResolver.getKeycloakDeployment(tenant);

        return String.format("%s/realms/%s", deployment.getAuthServerBaseUrl(), deployment.getRealm());
    }

    private String getBaseUrlForRealm(String realm) {
        Tenant tenant = Optional.ofNullable(TenantContextHolder.getTenant())
                .orElseThrow(() -> new IllegalStateException("Tenant não foi definido."));

        KeycloakDeployment deployment = keycloakResolver.getKeycloakDeployment(tenant);

        // Only the realm differs from getBaseUrlCurrentTenant; the auth server base URL still
        // comes from the current tenant's deployment.
        return String.format("%s/realms/%s", deployment.getAuthServerBaseUrl(), realm);
    }

    private <T> HttpEntity<T> buildKeycloakHttpEntity() {
        // This delegates with a null body for the GET calls, so the headers are built in one
        // place.
        return buildKeycloakHttpEntity(null);
    }

    private <T> HttpEntity<T> buildKeycloakHttpEntity(T entity) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
        // The tenantId header comes from ConsoleClientTenantUtils, a separate source from the
        // TenantContextHolder lookup used for the URL.
        headers.set("tenantId", ConsoleClientTenantUtils.getTenant().getId());
        return new HttpEntity<>(entity, headers);
    }

    private <T> HttpEntity<T> buildHeadersPainel() {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
        // Unlike the realm entity, this one sends no tenantId header, only the JSON headers plus
        // whatever HeadersUtils copies for the whitelisted names.
        HeadersUtils.copyHeaders(headers, whiteListHeaders);
        return new HttpEntity<>(headers);
    }

}
