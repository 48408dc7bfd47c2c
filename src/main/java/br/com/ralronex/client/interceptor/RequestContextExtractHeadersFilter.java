/*
 * Servlet filter that captures the headers of each incoming request into a case-insensitive map,
 * publishes them to HeaderContextHolder and to ContextHolder for the rest of the chain, and clears
 * both afterwards. extractRequestHeaders also adds forwarding host and client address entries
 * taken from the servlet request when the headers lack them.
 */
package br.com.ralronex.client.interceptor;

import br.com.ralronex.core.context.HeaderContextHolder;
import br.com.ralronex.core.web.request.ContextHolder;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.util.LinkedCaseInsensitiveMap;
import org.springframework.web.filter.GenericFilterBean;

@Slf4j
@NoArgsConstructor
public class RequestContextExtractHeadersFilter extends GenericFilterBean {

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		log.debug("Extraindo headers do request");
		Map<String, String> headers = extractRequestHeaders((HttpServletRequest) request);
		if (log.isTraceEnabled()) {
			log.trace("Request headers:\n {}", headers);
		}
		HeaderContextHolder.setHeaders(headers);
		headers.forEach(ContextHolder::setKeyValue);
		try {
			chain.doFilter(request, response);
		} finally {
			HeaderContextHolder.resetHeaders();
			ContextHolder.clear();
		}
	}
	
	public static Map<String, String> extractRequestHeaders(HttpServletRequest httpRequest) {
		// The case-insensitive map lets the containsKey checks below match any casing, e.g. an
		// incoming "X-Forwarded-Host" satisfies "x-forwarded-host". For repeated headers only
		// getHeader's first value is kept.
		Map<String,String> map = new LinkedCaseInsensitiveMap<>();
		Enumeration<String> headerNames = httpRequest.getHeaderNames();
		while (headerNames.hasMoreElements()) {
			String headerName = headerNames.nextElement();
			map.put(headerName, httpRequest.getHeader(headerName));
		}
		if (!map.containsKey("x-forwarded-host")) {
			map.put("x-forwarded-host", httpRequest.getServerName());
		}
		if (!map.containsKey("X-FORWARDED-FOR")) {
			map.put("X-FORWARDED-FOR", httpRequest.getRemoteAddr());
		}
		// Unlike the forwarded entries, REMOTE_ADDRESS is always overwritten with the direct peer
		// address.
		map.put("REMOTE_ADDRESS", httpRequest.getRemoteAddr());
		return map;
	}

}
