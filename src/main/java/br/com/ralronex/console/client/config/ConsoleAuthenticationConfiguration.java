/*
 * Exposes the Feign console authentication interceptor as a bean, wired with the shared Keycloak
 * resolver.
 */
package br.com.ralronex.console.client.config;

import br.com.ralronex.keycloakmultirealm.resolver.KeycloakResolver;

import org.springframework.context.annotation.Bean;

public class ConsoleAuthenticationConfiguration {

  @Bean
  public ConsoleAuthenticationInterceptor consoleAuthenticationInterceptor(KeycloakResolver keycloakResolver) {
    return new ConsoleAuthenticationInterceptor(keycloakResolver);
  }
}
