/*
 * Completion callback for a token task that turns the task's outcome into exactly one reply:
 * success with the token, or an error.
 */
package unnamed;

/**
 * Replies the outcome of a push-token fetch to the Dart side: the token, or the failure as an error.
 */
public final class TokenResultListener {
    public final Result reply;

    public TokenResultListener(Result reply) {
        this.reply = reply;
    }

    public void onComplete(TaskImpl task) {
        if (task.isSuccessful()) {
            reply.success(task.getResult());
        } else {
            Exception e = task.getException();
            // A failure without an exception still replies TOKEN_FAILED, with a null message and
            // no details.
            reply.error("TOKEN_FAILED", e != null ? e.getMessage() : null, null);
        }
    }
}
