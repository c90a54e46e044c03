/*
 * Result of a sign-in: the overall status and the account resolution result, both fixed at
 * construction.
 */
package signin;

import clientsupport.ResolveAccountResult;

import status.ConnectionStatus;

public class SignInResponse {

    public final ConnectionStatus status;
    public final ResolveAccountResult resolveResult;

    public SignInResponse(ConnectionStatus status, ResolveAccountResult resolveResult) {
        this.status = status;
        this.resolveResult = resolveResult;
    }
}
