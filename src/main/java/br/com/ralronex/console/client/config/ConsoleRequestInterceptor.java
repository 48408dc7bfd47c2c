/*
 * Spring RestTemplate interceptor that sets a bearer token for the fixed "OxyRalronex" tenant on
 * every request before sending it.
 */
package br.com.ralronex.console.client.config;

import br.com.ralronex.keycloakmultirealm.resolver.KeycloakResolver;
import br.com.ralronex.multitenant.domain.Tenant;

import java.io.IOException;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

@Slf4j
@AllArgsConstructor
public class ConsoleRequestInterceptor implements ClientHttpRequestInterceptor {
  private final KeycloakResolver keycloakResolver;

  @Override
  public ClientHttpResponse intercept(
      HttpRequest request,
      byte[] body,
      ClientHttpRequestExecution execution) throws IOException {
    // set() replaces any existing authorization value. The token is requested from the tenant's
    // token manager on each call, so it is never stored in this interceptor.
    request.getHeaders().set("authorization",
        "Bearer " + keycloakResolver.getKeycloak(Tenant.of("OxyRalronex"))
            .tokenManager()
            .getAccessToken().getToken());
    return execution.execute(request, body);
  }
}
