/*
 * Client that holds its required scopes and decides from them whether sign-in is needed.
 */
package clientsupport;

import java.util.Set;

public class ApiClient {

    public final Set requiredScopes;

    public ApiClient(Set requiredScopes) {
        this.requiredScopes = requiredScopes;
    }

    /**
     * True when scopes are required.
     */
    public boolean requiresSignIn() {
        // A null set throws NullPointerException here.
        return !requiredScopes.isEmpty();
    }
}
