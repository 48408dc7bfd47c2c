/*
 * Registers a resolver for the X-Tenant-Host header whose value is read from the servlet request
 * bound to the current thread.
 */
package br.com.ralronex.client.interceptor;

import br.com.ralronex.multitenant.header.ContextHeaderResolver;

import java.util.Optional;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.core.env.Environment;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class DefaultHeaderResolver extends ContextHeaderResolver {

    public DefaultHeaderResolver(Environment environment) {
        super(environment);
        // The environment passed to the lambda is ignored; the value comes only from the current
        // request.
        registerHeader("X-Tenant-Host", env -> resolveTenantHost());
    }

    // Uses X-Tenant-Host, then x-forwarded-host, then the server name of the current request
    private String resolveTenantHost() {
        // Yields null when no request is bound to the thread or the bound attributes are not
        // servlet-based. An empty header value still wins, because firstNonNull skips only nulls.
        return Optional.ofNullable(RequestContextHolder.getRequestAttributes())
            .filter(ServletRequestAttributes.class::isInstance)
            .map(ServletRequestAttributes.class::cast)
            .map(ServletRequestAttributes::getRequest)
            .map(request -> ObjectUtils.firstNonNull(
                request.getHeader("X-Tenant-Host"),
                request.getHeader("x-forwarded-host"),
                request.getServerName()
            ))
            .orElse(null);
    }

}
