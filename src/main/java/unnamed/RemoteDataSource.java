/*
 * CoroutineRepository passes its own frame as continuation, so a later resumption re-enters its
 * state machine at label 1.
 */
package unnamed;

import kotlin.coroutines.Continuation;

/**
 * A suspending fetch: returns the value, or COROUTINE_SUSPENDED and later resumes continuation
 * with it.
 */
public interface RemoteDataSource {
    Object fetch(Continuation<Object> continuation);
}
