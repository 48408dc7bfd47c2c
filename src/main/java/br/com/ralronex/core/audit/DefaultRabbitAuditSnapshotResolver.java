/*
 * Builds an audit snapshot when resolve is called, from the name of the current Spring Security
 * authentication, the current thread's tenant id and the spring.application.name property. Both
 * the security context and the tenant holder are read from the calling thread, so the call must
 * happen on the thread that serves the request.
 */
package br.com.ralronex.core.audit;

import br.com.ralronex.multitenant.filter.TenantContextHolder;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.core.env.Environment;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Takes the acting user from the security context, the current tenant and {@code spring.application.name}.
 */
@RequiredArgsConstructor
public class DefaultRabbitAuditSnapshotResolver implements RabbitAuditSnapshotResolver {

    private final Environment environment;

    @Override
    public RabbitAuditSnapshot resolve() {
        // No authentication gives a null user instead of an exception; a missing tenant or
        // property is null as well, and RabbitAuditHeaders later drops nulls.
        String usuario = Optional.ofNullable(SecurityContextHolder.getContext().getAuthentication())
                .map(Authentication::getName)
                .orElse(null);
        return new RabbitAuditSnapshot(usuario, TenantContextHolder.getTenantId().orElse(null),
                environment.getProperty("spring.application.name"));
    }

}
