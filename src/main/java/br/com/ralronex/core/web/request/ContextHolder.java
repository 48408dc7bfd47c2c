/*
 * Holds key-value pairs per thread in a map that is created on first access.
 */
package br.com.ralronex.core.web.request;

import java.util.HashMap;
import java.util.Map;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Key-value context of the request the current thread serves.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class ContextHolder {

    /**
     * withInitial means setKeyValue never meets a null map; after clear, the next access builds a
     * fresh empty map.
     */
    private static final ThreadLocal<Map<String, Object>> CONTEXT = ThreadLocal.withInitial(HashMap::new);

    public static void setKeyValue(String key, Object value) {
        CONTEXT.get().put(key, value);
    }

    public static void clear() {
        CONTEXT.remove();
    }

}
