/*
 * Feign interceptor that fetches a Keycloak access token for the current tenant and sends it as a
 * Bearer authorization header, together with a username header taken from the Spring Security
 * context. It acts only when a resolver was injected and TenantContextHolder has a tenant;
 * otherwise it logs a warning and leaves the request unchanged.
 */
package br.com.ralronex.client.interceptor;

import br.com.ralronex.keycloakmultirealm.resolver.KeycloakResolver;
import br.com.ralronex.multitenant.domain.Tenant;
import br.com.ralronex.multitenant.filter.TenantContextHolder;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import java.util.Objects;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.keycloak.KeycloakPrincipal;
import org.springframework.core.annotation.Order;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

@RequiredArgsConstructor
@Order(2)
@Slf4j
public class KeycloakAuthenticationInterceptor implements RequestInterceptor {

  public static final String AUTHORIZATION_HEADER = "authorization";

  private final Optional<KeycloakResolver> keycloakResolver;

  @Override
  public void apply(RequestTemplate template) {
    if (keycloakResolver.isPresent() && TenantContextHolder.hasTenant()) {
      // The flag change is applied to a clone, so the tenant held in the context is not the object
      // passed to the resolver.
      Tenant tenant = TenantContextHolder.getTenant().clone().withRealmExternal(false);
      log.debug("Gerando token para o tenant {}", tenant);
      String token = keycloakResolver.get().getKeycloak(tenant).tokenManager().getAccessToken().getToken();
      // Removing first makes the sent authorization header carry only this token, replacing any
      // value copied earlier.
      template.removeHeader(AUTHORIZATION_HEADER);
      template.header(AUTHORIZATION_HEADER,  "Bearer " + token);
      // The value is null when the security context has no authentication.
      template.header("username", getUsername());
      log.debug("Gerando token para o request com o tenant {}", tenant);
    } else {
      // Also reached when a resolver exists but no tenant is set, so the request then goes out
      // without a generated token.
      log.warn("O Bean do keycloak não está configurado para o seu projeto. Ative essa configuração para poder utilizar autenticação do keycloak entre backends.");
    }
  }

  /**
   * Prefers the Keycloak token's preferred username for Keycloak principals, falls back to the
   * authentication's name, and returns null when there is no authentication.
   */
  private String getUsername() {
    Authentication auth = SecurityContextHolder.getContext().getAuthentication();
    if(Objects.isNull(auth)){
      return null;
    }
    if(auth.getPrincipal() instanceof KeycloakPrincipal<?>) {
      KeycloakPrincipal<?> keycloak = (KeycloakPrincipal<?>)auth.getPrincipal();
      return keycloak.getKeycloakSecurityContext().getToken().getPreferredUsername();
    }
    return auth.getName();
  }
}
