/*
 * Reads the calling thread's tenant from TenantContextHolder and fails with IllegalStateException
 * when none is set.
 */
package br.com.ralronex.multitenant.util;

import br.com.ralronex.multitenant.domain.Tenant;
import br.com.ralronex.multitenant.filter.TenantContextHolder;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class ConsoleClientTenantUtils {

    public static Tenant getTenant() {
        return Optional.ofNullable(TenantContextHolder.getTenant())
                .orElseThrow(() -> new IllegalStateException("Tenant não foi definido."));
    }

    public static Tenant getTenantInternal() {
        // Clone first: withRealmExternal mutates its receiver, so this changes a copy and leaves
        // the held tenant's flag as it was.
        return getTenant().clone().withRealmExternal(false);
    }

}
