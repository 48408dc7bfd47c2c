/*
 * Meta-annotation for configuration classes that turns on Spring Cloud OpenFeign scanning of the
 * repository client package. It gives every client found there ClientFeignConfiguration as its
 * default configuration and also applies EnableRalronexFeignClients.
 */
package br.com.ralronex.repository;

import br.com.ralronex.client.EnableRalronexFeignClients;
import br.com.ralronex.client.config.ClientFeignConfiguration;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.cloud.openfeign.EnableFeignClients;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@EnableFeignClients(basePackages = "br.com.ralronex.repository.client", defaultConfiguration = ClientFeignConfiguration.class)
@EnableRalronexFeignClients
public @interface EnableRepositoryClient {
}
