package br.com.ralronex.support;

import br.com.ralronex.keycloakmultirealm.resolver.KeycloakResolver;
import br.com.ralronex.stubs.StandInServer;

import java.io.UncheckedIOException;
import java.io.IOException;
import java.util.Map;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.MapPropertySource;

/**
 * Points a test context at the stand-in server, as a caller's application would point at the real services:
 * the console and platform URLs, and the KeycloakResolver bean the caller declares.
 */
public class StandInInitializer implements ApplicationContextInitializer<ConfigurableApplicationContext> {

    /**
     * Started once, when the class loads, and shared by every context this initializer prepares.
     */
    public static final StandInServer SERVER = start();

    @Override
    public void initialize(ConfigurableApplicationContext context) {
        // addFirst makes these values win over any other property source, such as the
        // application's own properties.
        context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("stand-in", Map.of(
                "ralronex.console-api", SERVER.url() + "/console-api",
                "console-api.url", SERVER.url() + "/console-api",
                "eureka-host", SERVER.url(),
                "spring.application.name", "ralronex-test")));
        // Registered as a ready instance, so the context uses this object instead of creating its
        // own.
        context.getBeanFactory().registerSingleton("keycloakResolver",
                new KeycloakResolver(SERVER.url(), "ralronex-service", "segredo"));
    }

    private static StandInServer start() {
        try {
            return StandInServer.start(0, null);
        } catch (IOException e) {
            // A static initializer cannot throw a checked exception, so a failed start surfaces as
            // a failed class initialization.
            throw new UncheckedIOException(e);
        }
    }

}
