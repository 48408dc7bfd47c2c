/*
 * Binds settings under the coreclient prefix into a header-name whitelist with a fixed default.
 */
package br.com.ralronex.client.config;

import java.util.Arrays;
import java.util.List;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "coreclient")
@Data
public class CoreClientProperties {

	/**
	 * Arrays.asList returns a fixed-size list, so entries cannot be added to or removed from it.
	 */
	public static final List<String> WHITE_LIST_HEADERS_DEFAULT = Arrays.asList("active_view", "authorization",
			"entidade", "entidade_nome", "exercicio", "referer", "versao_ldo", "versao_loa", "versao_ppa", "tipo_plano",
			"competencia", "x-forwarded-host");

	private List<String> whiteListHeaders = WHITE_LIST_HEADERS_DEFAULT;

}
