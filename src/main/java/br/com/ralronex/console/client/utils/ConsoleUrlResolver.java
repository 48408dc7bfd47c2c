/*
 * Picks the console API base URL: a non-blank explicit value is returned as is, otherwise the
 * environment is inferred from the auth server base URL of the Keycloak deployment resolved for a
 * fixed tenant.
 */
package br.com.ralronex.console.client.utils;

import br.com.ralronex.keycloakmultirealm.resolver.KeycloakResolver;
import br.com.ralronex.multitenant.domain.Tenant;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

/**
 * Classe utilitária para definir a URL de conexão ao console de forma
 * automática.
 *
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class ConsoleUrlResolver {

	public static String resolve(KeycloakResolver keycloakResolver, String consoleUrl) {
		if (StringUtils.isNotBlank(consoleUrl)) {
			return consoleUrl;
		} else {
			final Tenant tenant = Tenant.of("OxyRalronex");

			final String url = keycloakResolver
				.getKeycloakDeployment(tenant)
				.getAuthServerBaseUrl();

			// Checked in order, so a URL holding both markers maps to the first match, and one
			// holding neither falls back to the dev console.
			if (url.contains(".oxy.")) {
				return "https://console.oxy.company.example/console-api/";
			} else if (url.contains(".qa.")) {
				return "https://console.qa.company.example/console-api/";
			} else {
				return "https://console.dev.company.example/console-api/";
			}
		}
	}

}
