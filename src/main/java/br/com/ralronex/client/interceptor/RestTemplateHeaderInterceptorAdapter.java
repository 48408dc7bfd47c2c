/*
 * Sets headers on each outgoing RestTemplate request: the injected resolver is asked for its
 * headers at call time, and the request then proceeds with its body unchanged.
 */
package br.com.ralronex.client.interceptor;

import br.com.ralronex.multitenant.header.InterceptorHeaderResolver;

import java.io.IOException;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

@RequiredArgsConstructor
public class RestTemplateHeaderInterceptorAdapter implements ClientHttpRequestInterceptor {

    private final InterceptorHeaderResolver headerResolver;

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
            throws IOException {
        // set replaces any header of the same name already present, so resolver values win; an
        // empty map leaves the request as it was.
        headerResolver.resolveHeaders().forEach(request.getHeaders()::set);
        return execution.execute(request, body);
    }

}
