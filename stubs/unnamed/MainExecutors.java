// Stand-in for the Play services task chain's executors.
package unnamed;

public final class MainExecutors {
    public static final MainThreadExecutor mainThread = new MainThreadExecutor();
}
