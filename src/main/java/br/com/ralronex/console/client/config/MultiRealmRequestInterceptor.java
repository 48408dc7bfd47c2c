/*
 * Spring RestTemplate interceptor for UsuarioClient. It authenticates each request with a token
 * from the current internal tenant and adds audit headers before sending. Unlike
 * ConsoleRequestInterceptor, the Keycloak realm follows the active tenant instead of a fixed one.
 */
package br.com.ralronex.console.client.config;

import br.com.ralronex.core.audit.RabbitAuditSnapshotResolver;
import br.com.ralronex.keycloakmultirealm.resolver.KeycloakResolver;
import br.com.ralronex.multitenant.util.ConsoleClientTenantUtils;

import java.io.IOException;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

@Slf4j
@AllArgsConstructor
public class MultiRealmRequestInterceptor implements ClientHttpRequestInterceptor {
  private final KeycloakResolver keycloakResolver;
  private final RabbitAuditSnapshotResolver auditSnapshotResolver;

  @Override
  public ClientHttpResponse intercept(
      HttpRequest request,
      byte[] body,
      ClientHttpRequestExecution execution) throws IOException {
    // The tenant is resolved again for the header, so the logged tenant and the token's tenant
    // match only if the value does not change between the two calls.
    log.debug("Gerando token para o tenant {} para a request {}", ConsoleClientTenantUtils.getTenantInternal(), request.getURI());
    request.getHeaders().set("authorization",
        "Bearer " + keycloakResolver.getKeycloak(ConsoleClientTenantUtils.getTenantInternal())
            .tokenManager()
            .getAccessToken().getToken());
    // Runs after the authorization header is set and before execution. Audit failures are
    // swallowed, so they cannot block the request.
    AuditHeaderForwarder.apply(request.getHeaders(), auditSnapshotResolver);
    return execution.execute(request, body);
  }
}
