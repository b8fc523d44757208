/*
 * Continuation object for a suspending CoroutineRepository call. On resume it stores the incoming
 * value, sets the top bit of label and calls resumeSuspend again with itself. Its fields keep
 * state between suspensions of that call.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendInvokeContinuation extends ContinuationImpl {
    public ResultHolder holder;
    public RemoteDataSource source;
    public Object result;
    /**
     * Resume point of the suspending call; resuming sets its sign bit.
     */
    public int label;
    public final CoroutineRepository owner;

    public SuspendInvokeContinuation(CoroutineRepository repository, Continuation<Object> completion) {
        super(completion);
        this.owner = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Marks the continuation as resumed before re-entering the suspending function.
        this.label |= Integer.MIN_VALUE;
        return CoroutineRepository.resumeSuspend(this.owner, null, null, this);
    }
}
