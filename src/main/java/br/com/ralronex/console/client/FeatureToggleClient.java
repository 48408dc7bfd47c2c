/*
 * Asks the console's client-permission-toggle endpoints whether feature toggles are active, for a
 * module with or without an entity, and lists the toggles bound to a module and entity. Each
 * request is a JSON GET over the shared RestTemplate, with a tenant header read from
 * TenantContextHolder when the headers are built. Callers must therefore bind the tenant context
 * before calling, most of all for isFeatureEnabledByTenant, whose path has no other tenant or
 * entity key. Each public method is retried once on failure.
 */
package br.com.ralronex.console.client;

import br.com.ralronex.console.client.properties.ConsoleApiProperties;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.console.dto.PermissionToggleDTO;
import br.com.ralronex.multitenant.filter.TenantContextHolder;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.retry.annotation.Retryable;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

@AllArgsConstructor
@Slf4j
@Deprecated
public class FeatureToggleClient {

    /**
     * With two attempts, each call is the first request plus at most one retry.
     */
    private static final int MAX_ATTEMPTS = 2;

    @Getter
    private final RestTemplate restTemplate;
    private final ConsoleApiProperties consoleApiProperties;

    @Retryable(maxAttempts = MAX_ATTEMPTS)
    public List<PermissionToggleDTO> findAllBoundToggles(Modulo modulo, UUID entidadeId) {
        // Module and entity ID fill the path by their string forms, for example
        // "/enabled/<modulo>/<uuid>".
        URI uri = UriComponentsBuilder.fromHttpUrl(getBaseUrlConsoleFeatureToggle())
                .path("/enabled/{modulo}/{entidadeId}").buildAndExpand(modulo, entidadeId)
                .toUri();

        return restTemplate.exchange(uri, HttpMethod.GET, buildHeaders(),
                new ParameterizedTypeReference<List<PermissionToggleDTO>>() {
                }).getBody();
    }

    @Retryable(maxAttempts = MAX_ATTEMPTS)
    public boolean isFeatureEnabled(Modulo modulo, UUID entidadeId, String permissionToggleName) {
        URI uri = UriComponentsBuilder.fromHttpUrl(getBaseUrlConsoleFeatureToggle())
                .path("/active/{modulo}/{entidadeId}/{permissionToggleName}").buildAndExpand(modulo,
                        entidadeId,
                        permissionToggleName).toUri();

        // The Boolean body is unboxed to boolean, so a null body throws NullPointerException. That
        // failure also counts as an exception for @Retryable and leads to one retry.
        return restTemplate
                .exchange(uri, HttpMethod.GET, buildHeaders(),
                        new ParameterizedTypeReference<Boolean>() {
                        })
                .getBody();
    }

    @Retryable(maxAttempts = MAX_ATTEMPTS)
    public boolean isFeatureEnabledByTenant(Modulo modulo, String permissionToggleName) {
        // The path has no entity segment, so the result depends only on the module, the toggle
        // name and the tenant sent in the X-APP-Tenant-ID header.
        URI uri = UriComponentsBuilder.fromHttpUrl(getBaseUrlConsoleFeatureToggle())
                .path("/active/{modulo}/{permissionToggleName}").buildAndExpand(modulo,
                        permissionToggleName).toUri();

        return restTemplate
                .exchange(uri, HttpMethod.GET, buildHeaders(),
                        new ParameterizedTypeReference<Boolean>() {
                        })
                .getBody();
    }


    private <T> HttpEntity<T> buildHeaders() {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
        // The tenant ID is read on each call from the holder bound to the current execution. When
        // none is bound, null is passed as the header value.
        headers.set("X-APP-Tenant-ID", TenantContextHolder.getTenantId().orElse(null));
        return new HttpEntity<>(headers);
    }


    private String getBaseUrlConsoleFeatureToggle() {
        // The toggle paths above are appended directly after "/api/client-permission-toggle".
        return consoleApiProperties.getUrl() + "/api/client-permission-toggle";
    }
}
