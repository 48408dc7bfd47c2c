/*
 * Registers the shared Feign client setup. It adds header-propagating request interceptors, a
 * first-running servlet filter, basic logging, fixed timeouts, Jackson conversion with the
 * application's ObjectMapper, a custom error decoder and ISO date formatting. CoreClientProperties
 * is bound here and supplies the header whitelist for the interceptor.
 */
package br.com.ralronex.client.config;

import br.com.ralronex.client.decoder.FeignErrorDecoder;
import br.com.ralronex.client.interceptor.RequestContextExtractHeadersFilter;
import br.com.ralronex.client.interceptor.RequestInterceptorHeaders;
import br.com.ralronex.keycloakmultirealm.resolver.KeycloakResolver;

import com.fasterxml.jackson.databind.ObjectMapper;

import feign.Logger;
import feign.Request;
import feign.codec.ErrorDecoder;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.http.HttpMessageConverters;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.cloud.openfeign.FeignFormatterRegistrar;
import org.springframework.cloud.openfeign.support.AbstractFormWriter;
import org.springframework.cloud.openfeign.support.JsonFormWriter;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.format.datetime.standard.DateTimeFormatterRegistrar;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

/**
 * Configuração padrão dos Feign.
 */
@Configuration
@EnableConfigurationProperties(CoreClientProperties.class)

@SuppressWarnings("javadoc")
public class ClientFeignConfiguration {
	
	/**
	 * Connect timeout of 100000 ms, that is 100 seconds; the read timeout below is 200 seconds.
	 */
	private static final int CONNECTIONTIMEOUT = 100000;
	private static final int READTIMEOUT = 200000;

	@Autowired
	protected ObjectMapper objectMapper;

	@Bean
	@Order(1)
	public RequestInterceptorHeaders requestInterceptorHeaders(CoreClientProperties coreClientProperties) {
		// Only the headers named in the configured whitelist are passed to the interceptor.
		return new RequestInterceptorHeaders(coreClientProperties.getWhiteListHeaders());
	}

	@Bean
	public FilterRegistrationBean<RequestContextExtractHeadersFilter> hystrixRequestContextExtractHeadersFilter() {
		FilterRegistrationBean<RequestContextExtractHeadersFilter> registrationBean = new FilterRegistrationBean<>(
				new RequestContextExtractHeadersFilter());
		// Integer.MIN_VALUE gives this filter the highest precedence, so it runs before the other
		// servlet filters.
		registrationBean.setOrder(Integer.MIN_VALUE);
		return registrationBean;
	}

	@Bean
	public Logger.Level feignLoggerLevel() {
		return Logger.Level.BASIC;
	}

	@Bean
	public Request.Options options() {
		// The final false turns off redirect following, so a 3xx response reaches the client and
		// the error decoder as it is.
		return new Request.Options(CONNECTIONTIMEOUT, TimeUnit.MILLISECONDS, READTIMEOUT, TimeUnit.MILLISECONDS, false);
	}

	@Bean
	public HttpMessageConverters jacksonConverter() {
		// The injected ObjectMapper is reused, so Feign bodies follow the application's Jackson
		// modules and settings.
		return new HttpMessageConverters(new MappingJackson2HttpMessageConverter(objectMapper));
	}
	
	/**
	 * Optional lets the decoder bean be created even when no KeycloakResolver bean exists.
	 */
	@Bean
	public ErrorDecoder errorDecoder(Optional<KeycloakResolver> keycloakResolver) {
		return new FeignErrorDecoder(keycloakResolver);
	}
	
	@Bean
	public AbstractFormWriter jsonFormWriter() {
		return new JsonFormWriter();
	}
	
	@Bean
    public FeignFormatterRegistrar localDateFeignFormatterRegistrar() {
        return formatterRegistry -> {
            DateTimeFormatterRegistrar registrar = new DateTimeFormatterRegistrar();
            // ISO mode formats java.time values in query and path parameters as ISO strings, for
            // example 2024-01-31 for a LocalDate.
            registrar.setUseIsoFormat(true);
            registrar.registerFormatters(formatterRegistry);
        };
    }

}
