/*
 * Feign request interceptor that copies each name-value pair returned by the injected header
 * resolver onto every outgoing request template.
 */
package br.com.ralronex.client.interceptor;

import br.com.ralronex.multitenant.header.InterceptorHeaderResolver;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class FeignHeaderInterceptorAdapter implements RequestInterceptor {

    private final InterceptorHeaderResolver headerResolver;

    @Override
    public void apply(RequestTemplate requestTemplate) {
        // Values are added with header(name, value) without first removing any header of the same
        // name already on the template.
        headerResolver.resolveHeaders().forEach(requestTemplate::header);
    }

}
