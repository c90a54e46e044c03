/*
 * Empty result type that carries no data.
 */
package cam;

public class ActionResult {
}
