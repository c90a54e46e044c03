/*
 * Callback that attaches a completion handle and returns an untyped result.
 */
package load;

public interface CompleterResolver {

    Object attachCompleter(CompletionHandle completer);
}
