/*
 * Feign interceptor that copies headers stored by the request filter into outgoing requests, but
 * only names on the whitelist and never a name already present on the template.
 */
package br.com.ralronex.client.interceptor;

import br.com.ralronex.core.context.HeaderContextHolder;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.annotation.Order;

@RequiredArgsConstructor
@Order(1)
@Slf4j
public class RequestInterceptorHeaders implements RequestInterceptor {

	private final List<String> whiteList;

	/**
	 * The whitelist must hold lowercase names because the lookup lowercases the header, e.g.
	 * "Accept-Language" matches only an entry "accept-language".
	 */
	private boolean isAllowed(String header) {
		return whiteList.contains(header.toLowerCase(Locale.getDefault()));
	}

	@Override
	public void apply(RequestTemplate template) {
		log.debug("Definindo headers para o request do Feign");
		Map<String, String> headers = HeaderContextHolder.getHeaders();
		if (log.isTraceEnabled()) {
			log.trace("Request headers:\n {}", headers);
		}
		// When no headers are stored, nothing is added.
		if (Objects.nonNull(headers)) {
			// The lowercased snapshot of existing names is taken before the loop, so the check
			// below is case-insensitive.
			List<String> currentHeaders = template.headers().keySet().stream()
					.map(h -> h.toLowerCase(Locale.getDefault())).collect(Collectors.toList());
			for (Map.Entry<String, String> header : headers.entrySet()) {
				String headerName = header.getKey();
				// Headers already set on the template are not overwritten
				if (!currentHeaders.contains(headerName.toLowerCase()) && isAllowed(headerName.toLowerCase())) {
					String value = headers.get(headerName);
					if (log.isTraceEnabled()) {
						log.trace("Setando header {}={}", headerName, value);
					}
					template.header(headerName, value);
				}
			}
		}

	}

}
