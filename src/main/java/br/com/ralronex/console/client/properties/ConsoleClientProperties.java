/*
 * Binds HTTP connection timeouts and connection limits from properties under the
 * ralronex.console-client prefix, with Lombok @Data generating the setters the binder uses.
 */
package br.com.ralronex.console.client.properties;

import java.time.Duration;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "ralronex.console-client")
@Data
public class ConsoleClientProperties {

    /**
     * Spring Boot accepts duration text here, so setting ralronex.console-client.read-timeout=2m
     * replaces the 60-second default with 120 seconds.
     */
    private Duration connectTimeout = Duration.ofSeconds(10);
    private Duration readTimeout = Duration.ofSeconds(60);
    private Duration connectionRequestTimeout = Duration.ofSeconds(10);
    private Duration connectionTimeToLive = Duration.ofSeconds(60);
    private Duration idleConnectionTimeout = Duration.ofSeconds(30);
    private Duration keepAlive = Duration.ofSeconds(30);
    /**
     * By default at most 50 connections are allowed in total and 20 to any single route.
     */
    private int maxConnectionsTotal = 50;
    private int maxConnectionsPerRoute = 20;

}
