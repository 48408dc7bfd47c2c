/*
 * Turns an audit snapshot into a map of message headers under three fixed X-Audit names. Each
 * value passes through one check, so the map holds zero to three entries.
 */
package br.com.ralronex.core.audit;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class RabbitAuditHeaders {

    public static final String USUARIO = "X-Audit-Usuario";
    public static final String TENANT = "X-Audit-Tenant";
    public static final String APLICACAO = "X-Audit-Aplicacao";

    /**
     * @return the snapshot as headers, empty values left out
     */
    public static Map<String, String> toHeaders(RabbitAuditSnapshot snapshot) {
        // LinkedHashMap keeps the order usuario, tenant, aplicacao.
        Map<String, String> headers = new LinkedHashMap<>();
        put(headers, USUARIO, snapshot.getUsuario());
        put(headers, TENANT, snapshot.getTenant());
        put(headers, APLICACAO, snapshot.getAplicacao());
        return headers;
    }

    private static void put(Map<String, String> headers, String name, String value) {
        // isNotBlank drops null, an empty value and whitespace-only values, so a snapshot with no
        // user and tenant acme yields only the tenant and aplicacao headers.
        if (StringUtils.isNotBlank(value)) {
            headers.put(name, value);
        }
    }

}
