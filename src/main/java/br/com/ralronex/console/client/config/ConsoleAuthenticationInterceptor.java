/*
 * Feign interceptor that stamps every request with a bearer token from the fixed "OxyRalronex"
 * tenant, rather than the caller's tenant.
 */
package br.com.ralronex.console.client.config;

import br.com.ralronex.keycloakmultirealm.resolver.KeycloakResolver;
import br.com.ralronex.multitenant.domain.Tenant;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@AllArgsConstructor
public class ConsoleAuthenticationInterceptor implements RequestInterceptor {

  public static final String AUTHORIZATION_HEADER = "authorization";

  private final KeycloakResolver keycloakResolver;

  @Override
  public void apply(RequestTemplate requestTemplate) {
    var tenant = Tenant.of("OxyRalronex");
    var token = keycloakResolver.getKeycloak(tenant).tokenManager().getAccessToken().getToken();
    // Feign's header() appends values, so clearing first keeps a single authorization value
    // instead of accumulating one per interceptor pass.
    requestTemplate.removeHeader(AUTHORIZATION_HEADER);
    requestTemplate.header(AUTHORIZATION_HEADER, "Bearer " + token);
    log.debug("Gerando token para o request com o tenant {}", tenant);
  }

}
