package apimanager;

/**
 * A map key by identity.
 */
public class ApiKeyRef {
}
