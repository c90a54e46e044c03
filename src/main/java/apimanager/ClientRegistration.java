/*
 * Empty type with no fields or behaviour of its own.
 */
package apimanager;

public class ClientRegistration {
}
