/*
 * Keeps an ordered registry of header names, each tied to a function of the Environment. Each
 * resolveHeaders call runs every function again against that Environment.
 */
package br.com.ralronex.multitenant.header;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import org.springframework.core.env.Environment;

/**
 * Resolves the registered headers from the Spring environment and the current context.
 * Headers that resolve to null are left out.
 */
public class ContextHeaderResolver implements InterceptorHeaderResolver {

    private final Environment environment;
    private final Map<String, Function<Environment, String>> headers = new LinkedHashMap<>();

    public ContextHeaderResolver(Environment environment) {
        this.environment = environment;
    }

    public void registerHeader(String name, Function<Environment, String> resolver) {
        // Registering a name twice replaces its function but keeps the name's first position in
        // the order.
        headers.put(name, resolver);
    }

    @Override
    public Map<String, String> resolveHeaders() {
        // A fresh map on each call, so functions that read changing state give current values
        // rather than cached ones.
        Map<String, String> resolved = new LinkedHashMap<>();
        headers.forEach((name, resolver) -> {
            String value = resolver.apply(environment);
            if (value != null) {
                resolved.put(name, value);
            }
        });
        return resolved;
    }

}
