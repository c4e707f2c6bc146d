/*
 * Holds a mutable set of authorization scopes in one public field.
 */
package unnamed;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public final class AuthScopes {
    public Set<Scope> scopes;
}
