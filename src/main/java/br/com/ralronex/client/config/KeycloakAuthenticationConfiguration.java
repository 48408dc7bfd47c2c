/*
 * Registers the Keycloak authentication interceptor as a Spring bean and passes it the resolver,
 * which may be absent.
 */
package br.com.ralronex.client.config;

import br.com.ralronex.client.interceptor.KeycloakAuthenticationInterceptor;
import br.com.ralronex.keycloakmultirealm.resolver.KeycloakResolver;

import java.util.Optional;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;

/**
 * Configuration class to intercept Feign Bearer token.
 */
@Configuration
public class KeycloakAuthenticationConfiguration {

	/**
	 * Order 2 sorts this bean after lower-ordered beans of the same type when Spring injects them
	 * as a list.
	 */
	@Bean
	@Order(2)
	public KeycloakAuthenticationInterceptor keycloakAuthenticationInterceptor(
			Optional<KeycloakResolver> keycloakResolver) {
		// The Optional is empty when no KeycloakResolver bean exists.
		return new KeycloakAuthenticationInterceptor(keycloakResolver);
	}

}
