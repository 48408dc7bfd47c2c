/*
 * Holds the console API address and the cloud provider, which clients read through Lombok getters.
 */
package br.com.ralronex.console.client.properties;

import br.com.ralronex.console.client.utils.ConsoleUrlResolver;
import br.com.ralronex.console.dto.CloudProvider;
import br.com.ralronex.keycloakmultirealm.resolver.KeycloakResolver;

import lombok.Getter;

import org.springframework.beans.factory.annotation.Value;

@Getter
public class ConsoleApiProperties {

    private final String url;

    /**
     * Defaults to AWS when ralronex.cloud.provider is unset.
     */
    @Value("${ralronex.cloud.provider:AWS}")
    private CloudProvider cloudProvider;
    public ConsoleApiProperties(KeycloakResolver keycloakResolver, String consoleUrl) {
        // The URL is computed once by ConsoleUrlResolver from the Keycloak resolver and the given
        // console URL, and because the field is final it never changes afterwards.
        this.url = ConsoleUrlResolver.resolve(keycloakResolver, consoleUrl);
    }


}
