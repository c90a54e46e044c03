/*
 * ApiClient that records an account accessor and service scopes, and on disconnect clears the
 * scopes and keeps the reason.
 */
package clientsupport;

import java.util.Set;

public class BaseApiClient extends ApiClient {

    public AccountAccessor accessor;
    public Set serviceScopes;
    /**
     * Holds the last reason given to disconnect. getRemoteService does not clear it, so the value
     * remains after a later reconnect.
     */
    public String disconnectReason;

    public BaseApiClient(Set requiredScopes) {
        super(requiredScopes);
    }

    /**
     * Keeps the accessor and scopes; the remote broker is a sign-in service, not rebuilt here.
     */
    public void getRemoteService(AccountAccessor a, Set scopes) {
        accessor = a;
        serviceScopes = scopes;
    }

    /**
     * Clears the service scopes and keeps the reason.
     */
    public void disconnect(String reason) {
        serviceScopes = null;
        disconnectReason = reason;
    }

    public void finishSignIn() {
        // Sign-in completion is a disconnect with a fixed reason, so serviceScopes is null
        // afterwards.
        disconnect("Sign-in finished");
    }
}
