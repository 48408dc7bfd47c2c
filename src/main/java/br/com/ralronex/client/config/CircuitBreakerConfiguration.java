/*
 * Supplies the Resilience4j time limiter registry, so every time limiter built from it defaults to
 * a five-minute timeout and cancels the still-running future once that timeout expires.
 */
package br.com.ralronex.client.config;

import io.github.resilience4j.timelimiter.TimeLimiterConfig;
import io.github.resilience4j.timelimiter.TimeLimiterRegistry;

import java.time.Duration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Circuit breaker configuration.
 */
@Configuration
public class CircuitBreakerConfiguration {

	@Bean
	public TimeLimiterRegistry timeLimiterRegistry() {

		final TimeLimiterConfig config = TimeLimiterConfig.custom().cancelRunningFuture(true)
				.timeoutDuration(Duration.ofMinutes(5)).build();

		// The custom config becomes the registry's default for limiters created without their own
		// settings.
		return TimeLimiterRegistry.of(config);
	}

}
