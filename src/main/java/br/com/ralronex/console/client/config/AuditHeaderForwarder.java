/*
 * Copies audit headers, built from the resolver's current snapshot, onto outgoing HTTP headers,
 * replacing any same-named values; a null resolver or any runtime failure leaves the headers
 * unchanged.
 */
package br.com.ralronex.console.client.config;

import br.com.ralronex.core.audit.RabbitAuditHeaders;
import br.com.ralronex.core.audit.RabbitAuditSnapshotResolver;

import java.util.Map;

import org.springframework.http.HttpHeaders;

public final class AuditHeaderForwarder {
  private AuditHeaderForwarder() {}

  public static void apply(HttpHeaders headers, RabbitAuditSnapshotResolver resolver) {
    if (resolver == null) {
      return;
    }
    try {
      Map<String, String> auditHeaders = RabbitAuditHeaders.toHeaders(resolver.resolve());
      auditHeaders.forEach(headers::set);
    } catch (RuntimeException ignored) {
      // Audit headers are best-effort; failures are ignored.
    }
  }
}
