/*
 * Converts failed Feign responses with Feign's default decoder and, on a 401, asks the tenant's
 * Keycloak token manager to invalidate its current access token.
 */
package br.com.ralronex.client.decoder;

import br.com.ralronex.keycloakmultirealm.resolver.KeycloakResolver;
import br.com.ralronex.multitenant.domain.Tenant;
import br.com.ralronex.multitenant.filter.TenantContextHolder;

import feign.Response;
import feign.codec.ErrorDecoder;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpStatus;

/**
 * Decoder to handle feign exceptions Connection is not authorized error.
 */
@RequiredArgsConstructor
public class FeignErrorDecoder implements ErrorDecoder {

	private final Optional<KeycloakResolver> keycloakResolver;
	private final ErrorDecoder.Default errorDecoder = new Default();
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Exception decode(final String methodKey, final Response response) {
		final Exception exception = errorDecoder.decode(methodKey, response);

		// Only a 401 triggers invalidation, and only when a resolver is present.
		if (response.status() == HttpStatus.UNAUTHORIZED.value()) {
			keycloakResolver.ifPresent(kr -> {
				// Working on a clone keeps the realm flag change off the tenant held in the
				// context.
				Tenant tenant = TenantContextHolder.getTenant().clone().withRealmExternal(false);
				kr.getKeycloak(tenant).tokenManager()
						.invalidate(kr.getKeycloak(tenant).tokenManager().getAccessToken().getToken());
			});
		}

		// The default exception is returned in every case, so the caller still sees the failure.
		return exception;
	}
}
