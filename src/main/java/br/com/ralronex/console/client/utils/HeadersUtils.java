/*
 * Copies headers held by the header context holder onto an outgoing Spring request, keeping only
 * names found in a whitelist and never overwriting a header the request already has. The
 * HttpRequest overload hands its headers to the HttpHeaders overload, which compares names
 * case-insensitively by lowercasing them.
 */
package br.com.ralronex.console.client.utils;

import br.com.ralronex.core.context.HeaderContextHolder;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;

/**
 * Classe utilitária para definir HEADERS para o request do feign.
 *
 */
@Slf4j
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class HeadersUtils {

	/**
	 * Copy headers.
	 */
	public static void copyHeaders(final HttpRequest request, final List<String> whiteList) {
		HeadersUtils.copyHeaders(request.getHeaders(), whiteList);
	}

	/**
	 * Copy headers.
	 */
	public static void copyHeaders(final HttpHeaders requestHeaders, final List<String> whiteListHeaders) {
		log.debug("Definindo headers para o request do Feign");

		final Map<String, String> headers = HeaderContextHolder.getHeaders();

		if (log.isTraceEnabled()) {
			log.trace("Request headers:\n {}", headers);
		}

		// A null context map means there is nothing to copy, so the request is left unchanged.
		if (Objects.nonNull(headers)) {
			final List<String> currentHeaders = requestHeaders.keySet().stream()
					.map(h -> h.toLowerCase(Locale.getDefault()))
					.collect(Collectors.toList());

			for (final Map.Entry<String, String> header : headers.entrySet()) {
				final String headerName = header.getKey();

				// Only the header name is lowercased, not the whitelist, so whitelist entries must
				// be lowercase to match; for example, a context header X-Tenant passes only if the
				// list holds x-tenant.
				if (!currentHeaders.contains(headerName.toLowerCase()) &&
						HeadersUtils.isAllowed(headerName.toLowerCase(), whiteListHeaders)) {

					final String value = headers.get(headerName);

					if (log.isTraceEnabled()) {
						log.trace("Setando header {}={}", headerName, value);
					}

					requestHeaders.set(headerName, value);
				}
			}
		}
	}

	private static boolean isAllowed(final String header, final List<String> whiteList) {
		return whiteList.contains(header.toLowerCase(Locale.getDefault()));
	}
}
