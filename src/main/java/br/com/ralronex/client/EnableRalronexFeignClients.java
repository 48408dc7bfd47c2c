package br.com.ralronex.client;

import br.com.ralronex.client.config.CircuitBreakerConfiguration;
import br.com.ralronex.client.config.ClientFeignConfiguration;
import br.com.ralronex.client.config.JacksonModulesConfiguration;
import br.com.ralronex.client.config.KeycloakAuthenticationConfiguration;

import io.github.resilience4j.circuitbreaker.autoconfigure.CircuitBreakerAutoConfiguration;
import io.github.resilience4j.timelimiter.autoconfigure.TimeLimiterAutoConfiguration;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.cloud.circuitbreaker.resilience4j.Resilience4JAutoConfiguration;
import org.springframework.cloud.commons.httpclient.HttpClientConfiguration;
import org.springframework.cloud.openfeign.FeignAutoConfiguration;
import org.springframework.cloud.openfeign.FeignClientsConfiguration;
import org.springframework.context.annotation.Import;

/**
 * Annotation to enable Feign Client in the Ralronex ecosystem.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Import({ CircuitBreakerConfiguration.class, CircuitBreakerAutoConfiguration.class,
		 Resilience4JAutoConfiguration.class, TimeLimiterAutoConfiguration.class,
		 JacksonModulesConfiguration.class, ClientFeignConfiguration.class,
		 FeignClientsConfiguration.class, KeycloakAuthenticationConfiguration.class,
		 HttpClientConfiguration.class, FeignAutoConfiguration.class })
public @interface EnableRalronexFeignClients {
}
