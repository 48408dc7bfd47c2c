package br.com.ralronex.client.config;

import br.com.ralronex.client.interceptor.DefaultHeaderResolver;
import br.com.ralronex.client.interceptor.FeignHeaderInterceptorAdapter;
import br.com.ralronex.client.interceptor.RestTemplateHeaderInterceptorAdapter;
import br.com.ralronex.multitenant.header.InterceptorHeaderResolver;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.web.client.RestTemplateCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

/**
 * Auto configuration for header interceptors.
 * Registers interceptor components that automatically propagate HTTP headers.
 */
@Configuration
@SuppressWarnings("javadoc")
public class InterceptorAutoConfiguration {

    /**
     * Creates the HTTP header resolver
     * This bean is responsible for determining which headers
     * should be propagated in HTTP requests
     * 
     * @param environment Spring Environment for property configuration
     * @return InterceptorHeaderResolver instance
     */
    @Bean
    @ConditionalOnMissingBean
    public InterceptorHeaderResolver httpHeaderResolver(Environment environment) {
        return new DefaultHeaderResolver(environment);
    }

    /**
     * Creates the FeignClient interceptor
     * Automatically adds headers to all FeignClient requests of the application
     * 
     * Enabled by default if FeignClient is present in the classpath.
     * Can be disabled with: ralronex.http.headers.feign.enabled=false
     * 
     * @param headerResolver Header resolver
     * @return FeignHeaderInterceptorAdapter instance
     */
    @Bean
    @ConditionalOnClass(name = "feign.RequestInterceptor")
    @ConditionalOnProperty(name = "ralronex.http.headers.feign.enabled", 
                           havingValue = "true", matchIfMissing = true)
    public FeignHeaderInterceptorAdapter feignHeaderInterceptorAdapter(InterceptorHeaderResolver headerResolver) {
        return new FeignHeaderInterceptorAdapter(headerResolver);
    }

    /**
     * Creates the RestTemplate interceptor
     * Automatically adds headers to all RestTemplate requests of the application.
     * 
     * Enabled by default if RestTemplate is present in the classpath.
     * Can be disabled with: ralronex.http.headers.resttemplate.enabled=false
     * 
     * @param headerResolver Header resolver
     * @return RestTemplateHeaderInterceptorAdapter instance
     */
    @Bean
    @ConditionalOnClass(name = "org.springframework.http.client.ClientHttpRequestInterceptor")
    @ConditionalOnProperty(name = "ralronex.http.headers.resttemplate.enabled", 
                           havingValue = "true", matchIfMissing = true)
    public RestTemplateHeaderInterceptorAdapter restTemplateHeaderInterceptorAdapter(
            InterceptorHeaderResolver headerResolver) {
        return new RestTemplateHeaderInterceptorAdapter(headerResolver);
    }

    /**
     * Customizes the RestTemplate bean to automatically add the interceptor
     * This customizer is automatically applied to all RestTemplate beans
     * created by Spring Boot
     * 
     * @param interceptor Interceptor to be added
     * @return RestTemplateCustomizer instance
     */
    @Bean
    @ConditionalOnClass(name = "org.springframework.boot.web.client.RestTemplateCustomizer")
    @ConditionalOnProperty(name = "ralronex.http.headers.resttemplate.enabled", 
                           havingValue = "true", matchIfMissing = true)
    public RestTemplateCustomizer ralronexRestTemplateCustomizer(
            RestTemplateHeaderInterceptorAdapter interceptor) {
        return restTemplate -> {
            // Appends the interceptor to the end of the chain
            restTemplate.getInterceptors().add(interceptor);
        };
    }

}
