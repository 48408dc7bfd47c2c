/*
 * Supplies Spring beans that configure Feign HTTP clients: header-level logging, connect and read
 * timeouts, a form-capable encoder, and a Jackson module for reading Spring Data page responses.
 */
package br.com.ralronex.repository.config;

import feign.Logger;
import feign.Request;
import feign.codec.Encoder;
import feign.form.spring.SpringFormEncoder;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.boot.autoconfigure.http.HttpMessageConverters;
import org.springframework.cloud.openfeign.support.PageJacksonModule;
import org.springframework.cloud.openfeign.support.SpringEncoder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class FeignClientConfig {

    /**
     * Both are milliseconds, as options() fixes the unit: 100000 allows 100 seconds to connect,
     * and 200000 allows 200 seconds to read.
     */
    private static final long CONNECTIONTIMEOUT = 100000L;
    private static final long READTIMEOUT = 200000L;

    @Bean
    public Logger.Level feignLoggerLevel() {
        return Logger.Level.HEADERS;
    }

    @Bean
    public Request.Options options() {
        // The final true makes Feign follow HTTP redirects.
        return new Request.Options(CONNECTIONTIMEOUT, TimeUnit.MILLISECONDS, READTIMEOUT, TimeUnit.MILLISECONDS, true);
    }

    @Bean
    public Encoder feignFormEncoder(ObjectFactory<HttpMessageConverters> messageConverters) {
        // Form and multipart bodies are encoded here, and other types go to the wrapped
        // SpringEncoder and its message converters.
        return new SpringFormEncoder(new SpringEncoder(messageConverters));
    }

    @Bean
    public com.fasterxml.jackson.databind.Module pageJacksonModule() {
        return new PageJacksonModule();
    }
}
