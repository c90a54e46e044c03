/*
 * Formats bridge replies as lists. A success is a one-element list, and an error is a list of its
 * class name and its message.
 */
package bridge;

import java.util.Arrays;
import java.util.Collections;

public class Replies {

    /**
     * Replies the one-element list of result.
     */
    public static void sendSuccess(Object result, ReplyCallback reply) {
        reply.reply(Collections.singletonList(result));
    }

    /**
     * Replies the list of the error's simple class name and its message.
     */
    public static void sendError(Throwable error, ReplyCallback reply) {
        // When getMessage returns null, the second element is null, which Arrays.asList accepts.
        reply.reply(Arrays.asList(error.getClass().getSimpleName(), error.getMessage()));
    }
}
