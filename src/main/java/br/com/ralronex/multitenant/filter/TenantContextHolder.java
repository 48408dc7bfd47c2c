/*
 * Holds one Tenant per thread in a static ThreadLocal; every getter reads only the calling
 * thread's value.
 */
package br.com.ralronex.multitenant.filter;

import br.com.ralronex.multitenant.domain.Tenant;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * The tenant of the current thread, set by the application for each request.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class TenantContextHolder {

    private static final ThreadLocal<Tenant> CONTEXT = new ThreadLocal<>();

    public static void setTenant(Tenant tenant) {
        CONTEXT.set(tenant);
    }

    public static Tenant getTenant() {
        // Returns null when nothing was set; ConsoleClientTenantUtils.getTenant turns that case
        // into an exception.
        return CONTEXT.get();
    }

    public static boolean hasTenant() {
        return CONTEXT.get() != null;
    }

    public static Optional<String> getTenantId() {
        // Empty both when no tenant is set and when the tenant's id is null.
        return Optional.ofNullable(CONTEXT.get()).map(Tenant::getId);
    }

    public static void clear() {
        CONTEXT.remove();
    }

}
