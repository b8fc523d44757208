package unnamed;

/**
 * Holds the state of one suspended CoroutineRepository call across resumptions. label records
 * where execution resumes.
 */
public final class SuspendInvokeContinuation extends BaseContinuation {
    public ResultHolder holder;
    public RemoteDataSource source;
    public Object result;
    public int label;
    public final CoroutineRepository owner;

    public SuspendInvokeContinuation(CoroutineRepository repository, BaseContinuation completion) {
        super(completion);
        this.owner = repository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the continuation as resumed before re-entering the suspending function.
        this.label |= Integer.MIN_VALUE;
        return CoroutineRepository.resumeSuspend(this.owner, null, null, this);
    }
}
