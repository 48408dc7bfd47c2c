package br.com.ralronex.multitenant.header;

import java.util.Map;

/**
 * Resolves the headers that the interceptors add to outgoing requests.
 */
public interface InterceptorHeaderResolver {

    Map<String, String> resolveHeaders();

}
