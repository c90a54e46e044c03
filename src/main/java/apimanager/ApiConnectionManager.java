/*
 * Holds the live connections, one per key, in a map that is safe for concurrent use.
 */
package apimanager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApiConnectionManager {

    public final Map<ApiKeyRef, ApiConnection> connections = new ConcurrentHashMap<>();
}
