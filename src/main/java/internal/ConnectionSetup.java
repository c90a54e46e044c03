/*
 * Holds what is needed to connect one API client under a key. On sign-in failure, it reports the
 * status to the manager's connection for that key.
 */
package internal;

import apimanager.ApiConnection;
import apimanager.ApiConnectionManager;
import apimanager.ApiKeyRef;

import clientsupport.AccountAccessor;
import clientsupport.ApiClient;

import status.ConnectionStatus;

import java.util.Set;

public class ConnectionSetup {

    public final ApiConnectionManager manager;
    public final ApiClient client;
    /**
     * ApiKeyRef does not override equals, so a map lookup finds an entry only with this exact
     * instance.
     */
    public final ApiKeyRef apiKey;
    public boolean connected;
    public AccountAccessor accountAccessor;
    public Set scopes;

    public ConnectionSetup(ApiConnectionManager manager, ApiClient client, ApiKeyRef apiKey) {
        this.manager = manager;
        this.client = client;
        this.apiKey = apiKey;
    }

    /**
     * Fails the manager's connection for the key, if any, with s.
     */
    public void onSignInFailed(ConnectionStatus s) {
        // When no connection is stored under the key, the failure is dropped without any report.
        ApiConnection connection = manager.connections.get(apiKey);
        if (connection != null) {
            // A sign-in failure carries no exception here, so the cause passed on is null.
            connection.onConnectionFailed(s, null);
        }
    }
}
