/*
 * Callback that takes a client object and a completion object, both untyped.
 */
package apimanager;

public interface RemoteCallable {

    void accept(Object client, Object completion);
}
