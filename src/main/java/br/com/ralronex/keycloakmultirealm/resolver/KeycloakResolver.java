/*
 * Builds and caches two objects per realm: an adapter deployment and an admin client. Both share
 * one server url, client id and secret. Each getter first maps the tenant to its realm name and
 * then looks that name up in its own concurrent map, building the object only when the name is
 * absent. The two caches are independent, so asking for a deployment creates no admin client.
 */
package br.com.ralronex.keycloakmultirealm.resolver;

import br.com.ralronex.multitenant.domain.Tenant;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.keycloak.OAuth2Constants;
import org.keycloak.adapters.KeycloakDeployment;
import org.keycloak.adapters.KeycloakDeploymentBuilder;
import org.keycloak.admin.client.Keycloak;
import org.keycloak.admin.client.KeycloakBuilder;
import org.keycloak.representations.adapters.config.AdapterConfig;

/**
 * One sign-in server, many realms: the tenant's id names its realm, and its external realm
 * is the same name with the suffix {@value #EXTERNAL_REALM_SUFFIX}. The admin clients log in as the
 * service client (client credentials), one per realm, reused.
 */
public class KeycloakResolver {

    public static final String EXTERNAL_REALM_SUFFIX = "-external";

    private final String authServerUrl;
    private final String clientId;
    private final String clientSecret;
    /**
     * Keys are realm names, not tenants, so tenants with equal id and realm flag share an entry;
     * nothing removes entries.
     */
    private final Map<String, KeycloakDeployment> deployments = new ConcurrentHashMap<>();
    private final Map<String, Keycloak> keycloaks = new ConcurrentHashMap<>();

    public KeycloakResolver(String authServerUrl, String clientId, String clientSecret) {
        this.authServerUrl = authServerUrl;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    public KeycloakDeployment getKeycloakDeployment(Tenant tenant) {
        // ConcurrentHashMap.computeIfAbsent applies the builder at most once per absent key, so
        // concurrent first requests for a realm get the same deployment.
        return deployments.computeIfAbsent(realmOf(tenant), realm -> {
            var config = new AdapterConfig();
            config.setAuthServerUrl(authServerUrl);
            config.setRealm(realm);
            config.setResource(clientId);
            config.setCredentials(Map.of("secret", clientSecret));
            return KeycloakDeploymentBuilder.build(config);
        });
    }

    public Keycloak getKeycloak(Tenant tenant) {
        // The admin client logs in with the client-credentials grant against the tenant's own
        // realm.
        return keycloaks.computeIfAbsent(realmOf(tenant), realm -> KeycloakBuilder.builder()
                .serverUrl(authServerUrl)
                .realm(realm)
                .grantType(OAuth2Constants.CLIENT_CREDENTIALS)
                .clientId(clientId)
                .clientSecret(clientSecret)
                .build());
    }

    private static String realmOf(Tenant tenant) {
        // Example: id acme with realmExternal true maps to acme-external, and with false to acme;
        // a null tenant throws NullPointerException.
        return tenant.isRealmExternal() ? tenant.getId() + EXTERNAL_REALM_SUFFIX : tenant.getId();
    }

}
