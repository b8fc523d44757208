/*
 * Runs a suspending fetch as a hand-written state machine that keeps its state in a
 * SuspendInvokeContinuation frame. The first entry saves its arguments in the frame and calls the
 * source. A resumed entry reads the result back from the frame. Both paths end by storing the
 * value in the holder.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class CoroutineRepository {

    /**
     * The repository's suspending call: fetches from source and stores the value in holder, then
     * returns it, or returns COROUTINE_SUSPENDED while source is suspended. SuspendInvokeContinuation
     * re-enters it with null arguments once resumed; the saved state then takes their place.
     */
    public static Object resumeSuspend(CoroutineRepository repository, ResultHolder holder, RemoteDataSource source,
                                       Continuation<Object> continuation) {
        SuspendInvokeContinuation frame;
        // The sign bit of label marks a frame that is being handed back for re-entry. Any other
        // continuation, or a frame without the bit, gets a fresh frame that wraps it.
        if (continuation instanceof SuspendInvokeContinuation
                && (((SuspendInvokeContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (SuspendInvokeContinuation) continuation;
            // Clearing the bit leaves the plain state number, so MIN_VALUE|1 becomes 1 and the
            // switch takes case 1.
            frame.label &= Integer.MAX_VALUE;
        } else {
            frame = new SuspendInvokeContinuation(repository, continuation);
        }
        Object value;
        switch (frame.label) {
            case 0:
                frame.holder = holder;
                frame.source = source;
                // The label advances before fetch, so a resumption that arrives during or after
                // the fetch lands in case 1.
                frame.label = 1;
                value = source.fetch(frame);
                if (value == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return value;
                }
                break;
            case 1:
                holder = frame.holder;
                value = frame.result;
                // A failed fetch arrives as a failure result, and throwOnFailure rethrows its
                // exception here, so holder is not written.
                ResultKt.throwOnFailure(value);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        holder.value = value;
        return value;
    }
}
