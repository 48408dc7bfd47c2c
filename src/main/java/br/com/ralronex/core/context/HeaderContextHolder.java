/*
 * Keeps one header map per thread in a static ThreadLocal. getHeaders returns null on a thread
 * where setHeaders was never called or after resetHeaders.
 */
package br.com.ralronex.core.context;

import java.util.Map;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * The headers of the request the current thread serves.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class HeaderContextHolder {

    private static final ThreadLocal<Map<String, String>> HEADERS = new ThreadLocal<>();

    public static void setHeaders(Map<String, String> headers) {
        HEADERS.set(headers);
    }

    public static Map<String, String> getHeaders() {
        return HEADERS.get();
    }

    public static void resetHeaders() {
        // Call this when the request ends so a pooled thread does not hand these headers to its
        // next request.
        HEADERS.remove();
    }

}
