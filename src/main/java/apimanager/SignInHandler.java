/*
 * Bundles the connection setup, the requested scopes and the client that performs sign-in, all
 * fixed at construction.
 */
package apimanager;

import clientsupport.BaseApiClient;

import internal.ConnectionSetup;

import java.util.Set;

public class SignInHandler {

    public final ConnectionSetup setup;
    /**
     * A raw set, so the type of its elements is not checked.
     */
    public final Set scopes;
    public final BaseApiClient signInClient;

    public SignInHandler(ConnectionSetup setup, Set scopes, BaseApiClient signInClient) {
        this.setup = setup;
        this.scopes = scopes;
        this.signInClient = signInClient;
    }
}
