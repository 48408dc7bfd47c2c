/*
 * Turns console error responses into exceptions. A 401 first invalidates the internal tenant's
 * current token. Status 451 is deserialized into GestaoBloqueioException. A 404 with code
 * MODULO_NAO_CONFIGURADO becomes ConsoleResourceNotFoundException. Every other error, 5xx
 * included, becomes IllegalArgumentException, and an unparsable body becomes
 * IllegalStateException.
 */
package br.com.ralronex.console.client.config;

import br.com.ralronex.console.client.exception.ConsoleResourceNotFoundException;
import br.com.ralronex.console.client.exception.GestaoBloqueioException;
import br.com.ralronex.core.exception.ErrorMessage;
import br.com.ralronex.keycloakmultirealm.resolver.KeycloakResolver;
import br.com.ralronex.multitenant.util.ConsoleClientTenantUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Objects;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.DefaultResponseErrorHandler;

@Slf4j
@AllArgsConstructor
public class ConsoleResponseErrorHandler extends DefaultResponseErrorHandler {

  private final KeycloakResolver keycloakResolver;
  private final ObjectMapper objectMapper;

  @Override
  public boolean hasError(ClientHttpResponse response) throws IOException {
    // Dropping the token means the next request obtains a new one. The 401 is still reported as an
    // error below and ends in IllegalArgumentException.
    if (Objects.equals(response.getStatusCode(), HttpStatus.UNAUTHORIZED)) {
      var keycloak = keycloakResolver.getKeycloak(ConsoleClientTenantUtils.getTenantInternal());
      var token = keycloak.tokenManager().getAccessToken().getToken();
      keycloak.tokenManager().invalidate(token);
    }
    return super.hasError(response);
  }

  @Override
  protected void handleError(ClientHttpResponse response, HttpStatus statusCode)
      throws IOException, GestaoBloqueioException {
    var body = getResponseBody(response);
    var bodyText = new String(body);

    if (HttpStatus.UNAVAILABLE_FOR_LEGAL_REASONS.equals(statusCode)) {
      throw objectMapper.readValue(bodyText, GestaoBloqueioException.class);
    }

    if (HttpStatus.NOT_FOUND.equals(statusCode)) {
      handleNotFound(bodyText);
    } else {
      handleBadRequest(bodyText);
    }
  }

  private void handleBadRequest(String bodyText) {
    // Runs for every status except 451 and 404.
    throw new IllegalArgumentException(resolveMessage(parse(bodyText)));
  }

  private void handleNotFound(String bodyText) {
    var error = parse(bodyText);
    var code = Optional.ofNullable(error).map(ErrorMessage::getCode).orElse(null);
    if ("MODULO_NAO_CONFIGURADO".equals(code)) {
      throw new ConsoleResourceNotFoundException(error.getMessage());
    }
    throw new IllegalArgumentException(resolveMessage(error));
  }

  /**
   * Wraps any JSON failure in IllegalStateException carrying the raw body. A body of literal JSON
   * null yields a null result, which the callers handle.
   */
  private ErrorMessage parse(String bodyText) {
    if (log.isDebugEnabled()) {
      log.debug("console response error handle... \n {}", bodyText);
    }
    try {
      return objectMapper.readValue(bodyText, ErrorMessage.class);
    } catch (Exception e) {
      throw new IllegalStateException(String.format("Falha ao converter exceção lançada: %s", bodyText), e);
    }
  }

  /**
   * Prefers message and falls back to error when message is blank. For example, message "" with
   * error "Bad Request" gives "Bad Request"; a null object gives the fixed fallback text.
   */
  private String resolveMessage(ErrorMessage error) {
    return Optional.ofNullable(error)
        .map(e -> StringUtils.defaultIfBlank(e.getMessage(), e.getError()))
        .orElse("Falha ao converter exceção lançada.");
  }

}
