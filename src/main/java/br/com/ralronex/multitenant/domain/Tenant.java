package br.com.ralronex.multitenant.domain;

import br.com.ralronex.console.dto.CloudProvider;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Tenant of a request, as the console configures it. Its id names its sign-in realm.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Tenant implements Cloneable {

    private String id;
    private CloudProvider cloudProvider;
    private boolean realmExternal;

    public static Tenant of(String id) {
        return new Tenant(id, null, false);
    }

    public Tenant withRealmExternal(boolean realmExternal) {
        this.realmExternal = realmExternal;
        return this;
    }

    @Override
    public Tenant clone() {
        return new Tenant(id, cloudProvider, realmExternal);
    }

}
