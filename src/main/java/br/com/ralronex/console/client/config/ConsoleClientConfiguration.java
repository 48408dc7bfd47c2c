/*
 * Builds three Spring HTTP clients for the console API, each on its own pooled Apache HttpClient
 * with timeouts and pool limits taken from ConsoleClientProperties. ConsoleClient and
 * FeatureToggleClient authenticate with the fixed-tenant ConsoleRequestInterceptor. UsuarioClient
 * uses the per-tenant MultiRealmRequestInterceptor, which also forwards audit headers. All three
 * share ConsoleResponseErrorHandler, which turns error responses into exceptions and invalidates
 * tokens on 401. ConsoleApiProperties is declared here as a bean and injected into the clients
 * that need it.
 */
package br.com.ralronex.console.client.config;

import br.com.ralronex.client.config.CoreClientProperties;
import br.com.ralronex.client.config.InterceptorAutoConfiguration;
import br.com.ralronex.console.client.ConsoleClient;
import br.com.ralronex.console.client.ConsoleClientImpl;
import br.com.ralronex.console.client.FeatureToggleClient;
import br.com.ralronex.console.client.UsuarioClient;
import br.com.ralronex.console.client.properties.ConsoleApiProperties;
import br.com.ralronex.console.client.properties.ConsoleClientProperties;
import br.com.ralronex.core.audit.DefaultRabbitAuditSnapshotResolver;
import br.com.ralronex.keycloakmultirealm.resolver.KeycloakResolver;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClients;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.core.env.Environment;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.retry.annotation.EnableRetry;
import org.springframework.scheduling.annotation.EnableScheduling;

@EnableRetry
@Configuration
@EnableScheduling
@EnableConfigurationProperties({CoreClientProperties.class, ConsoleClientProperties.class})
@Import(InterceptorAutoConfiguration.class)
public class ConsoleClientConfiguration {

  @Bean
  public ConsoleClient consoleClient(
      KeycloakResolver keycloakResolver,
      RestTemplateBuilder restTemplateBuilder,
      ObjectMapper mapper,
      ConsoleApiProperties consoleApiProperties,
      ConsoleClientProperties consoleClientProperties) {
    // The supplier builds a separate connection pool for each client, so pool limits apply per
    // client rather than across all three.
    var restTemplate = restTemplateBuilder
        .requestFactory(() -> pooledRequestFactory(consoleClientProperties))
        .setConnectTimeout(consoleClientProperties.getConnectTimeout())
        .setReadTimeout(consoleClientProperties.getReadTimeout())
        .interceptors(new ConsoleRequestInterceptor(keycloakResolver))
        .errorHandler(new ConsoleResponseErrorHandler(keycloakResolver, mapper))
        .build();
    return new ConsoleClientImpl(keycloakResolver, restTemplate, consoleApiProperties);
  }

  // Targets the host given by the required eureka-host property; startup fails if it is missing.
  // Whitelisted headers come from the core client properties.
  @Bean
  public UsuarioClient usuarioClient(
      KeycloakResolver keycloakResolver,
      RestTemplateBuilder restTemplateBuilder,
      ObjectMapper mapper,
      CoreClientProperties coreClientProperties,
      ConsoleClientProperties consoleClientProperties,
      Environment environment,
      @Value("${eureka-host}") String eurekaHost) {
    var restTemplate = restTemplateBuilder
        .requestFactory(() -> pooledRequestFactory(consoleClientProperties))
        .setConnectTimeout(consoleClientProperties.getConnectTimeout())
        .setReadTimeout(consoleClientProperties.getReadTimeout())
        .additionalInterceptors(new MultiRealmRequestInterceptor(
            keycloakResolver,
            new DefaultRabbitAuditSnapshotResolver(environment)))
        .errorHandler(new ConsoleResponseErrorHandler(keycloakResolver, mapper))
        .build();
    return new UsuarioClient(keycloakResolver, restTemplate, eurekaHost, coreClientProperties.getWhiteListHeaders());
  }

  @Deprecated
  @Bean
  public FeatureToggleClient featureToggleClient(
      KeycloakResolver keycloakResolver,
      RestTemplateBuilder restTemplateBuilder,
      ObjectMapper mapper,
      ConsoleApiProperties consoleApiProperties,
      ConsoleClientProperties consoleClientProperties) {
    var restTemplate = restTemplateBuilder
        .requestFactory(() -> pooledRequestFactory(consoleClientProperties))
        .setConnectTimeout(consoleClientProperties.getConnectTimeout())
        .setReadTimeout(consoleClientProperties.getReadTimeout())
        .interceptors(new ConsoleRequestInterceptor(keycloakResolver))
        .errorHandler(new ConsoleResponseErrorHandler(keycloakResolver, mapper))
        .build();
    return new FeatureToggleClient(restTemplate, consoleApiProperties);
  }

  // Connect, pool-lease and socket timeouts go into the default RequestConfig; connections are
  // capped in total and per route, retired after their time-to-live and evicted after the idle
  // timeout.
  static ClientHttpRequestFactory pooledRequestFactory(ConsoleClientProperties properties) {
    var requestConfig = RequestConfig.custom()
        .setConnectTimeout(toMillis(properties.getConnectTimeout()))
        .setConnectionRequestTimeout(toMillis(properties.getConnectionRequestTimeout()))
        .setSocketTimeout(toMillis(properties.getReadTimeout()))
        .build();
    var httpClient = HttpClients.custom()
        .useSystemProperties()
        .setDefaultRequestConfig(requestConfig)
        .setMaxConnTotal(properties.getMaxConnectionsTotal())
        .setMaxConnPerRoute(properties.getMaxConnectionsPerRoute())
        .setConnectionTimeToLive(properties.getConnectionTimeToLive().toMillis(), TimeUnit.MILLISECONDS)
        .evictIdleConnections(properties.getIdleConnectionTimeout().toMillis(), TimeUnit.MILLISECONDS)
        .setKeepAliveStrategy((response, context) -> properties.getKeepAlive().toMillis())
        .build();
    return new HttpComponentsClientHttpRequestFactory(httpClient);
  }

  // Math.toIntExact throws ArithmeticException when a duration exceeds Integer.MAX_VALUE
  // milliseconds, about 24.8 days, so such values fail at client creation.
  private static int toMillis(Duration duration) {
    return Math.toIntExact(duration.toMillis());
  }

  @Bean
  public ConsoleApiProperties consoleApiProperties(
      KeycloakResolver keycloakResolver,
      @Value("${console-api.url:}") String consoleURL) {
    return new ConsoleApiProperties(keycloakResolver, consoleURL);
  }
}
