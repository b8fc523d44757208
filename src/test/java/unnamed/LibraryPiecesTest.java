/*
 * Tests run under Robolectric that build a few of the app's classes directly, drive each through
 * one call path and check the values or fields it leaves behind. The coroutine test stands in for
 * a remote source that suspends, so the repository's resume path runs on the test thread with no
 * dispatcher. The tests share no state, so they can run in any order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.Dispatchers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Robolectric runner lets the Android classes these tests touch run on a plain JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    @Test
    public void audioProfileDefaultAndEquality() {
        assertTrue(AudioProfile.DEFAULT.channelMasks.contains(AudioFormat.CHANNEL_OUT_STEREO));
        assertEquals(10, AudioProfile.DEFAULT.maxChannelCount);
        // Mask 3 has two bits, like a count of 2, yet the profiles differ.
        assertNotEquals(new AudioProfile(2, 2), new AudioProfile(2, Set.of(3)));
        assertEquals(new AudioProfile(2, Set.of(3)), new AudioProfile(2, Set.of(3)));
    }

    @Test
    public void audioTrackCallbackPostsEventsInOrder() {
        PlayerHolder holder = new PlayerHolder();
        AudioPlayer player = new AudioPlayer();
        holder.player = player;
        AudioTrackCallback callback = new AudioTrackCallback(holder);
        // The null track arguments mean these callbacks must post their events without touching
        // the track they are given.
        callback.onDataRequest(null, 0);
        callback.onPresentationEnded(null);
        callback.onTearDown(null);
        // A data request and a tear-down both post event type 11 and the end of presentation posts
        // 12, so the posting order shows up as the list 11, 12, 11.
        assertEquals(List.of(11, 12, 11),
                player.events.posted.stream().map(event -> event.type).collect(Collectors.toList()));
    }

    @Test
    public void coroutineDispatchExceptionNamesDispatcherAndContext() {
        IllegalStateException cause = new IllegalStateException("boom");
        CoroutineDispatchException e = new CoroutineDispatchException(cause, Dispatchers.getDefault(), EmptyCoroutineContext.INSTANCE);
        // The message is built from the dispatcher's and the context's own string forms.
        assertEquals("Coroutine dispatcher Dispatchers.Default threw an exception, context = EmptyCoroutineContext", e.getMessage());
        assertSame(cause, e.getCause());
    }

    @Test
    public void resumedContinuationHandsTheResultBackThroughTheRepository() {
        // One-element arrays let the lambda and the anonymous class record values that the test
        // reads later, since Java lambdas can capture only effectively final locals.
        Continuation<?>[] suspended = new Continuation<?>[1];
        Object[] completed = new Object[1];
        // The source never finishes at once: it keeps the continuation it is given and returns the
        // suspended marker, which forces the repository down its suspend path.
        RemoteDataSource source = continuation -> {
            suspended[0] = continuation;
            return IntrinsicsKt.getCOROUTINE_SUSPENDED();
        };
        Continuation<Object> completion = new Continuation<Object>() {
            @Override public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
            @Override public void resumeWith(Object result) { completed[0] = result; }
        };
        ResultHolder holder = new ResultHolder();

        // The first call must hand back the suspended marker unchanged, which shows that
        // resumeSuspend returns without waiting for the result.
        Object first = CoroutineRepository.resumeSuspend(new CoroutineRepository(), holder, source, completion);
        assertSame(IntrinsicsKt.getCOROUTINE_SUSPENDED(), first);
        assertTrue(suspended[0] instanceof SuspendInvokeContinuation);

        ((SuspendInvokeContinuation) suspended[0]).resumeWith("data");
        assertEquals("data", completed[0]);
        assertEquals("data", holder.value);
    }

    @Test
    public void sessionEventSetsPhaseAndCode() {
        SessionController controller = new SessionController();
        new SessionStateListener(new SessionOwner(new SessionHandle(controller)))
                .onSessionEvent(null, new SessionParams());
        // The controller is reached only through the listener, owner and handle chain, so these
        // values show that the event passed along all of it.
        assertEquals(2, controller.phase);
        assertEquals(22, controller.code);
    }

    @Test
    public void userAgentAddsRegisteredExtras() {
        // LinkedHashSet keeps insertion order, so the tokens join as name/version pairs separated
        // by spaces: "app/1 os/35".
        Set<ProductToken> base = new LinkedHashSet<>(Arrays.asList(new ProductToken("app", "1"), new ProductToken("os", "35")));
        ProductRegistry registry = new ProductRegistry();
        UserAgent agent = new UserAgent(base, registry);
        assertEquals("app/1 os/35", agent.buildAgent());
        // Adding a product after the agent exists changes the next result, so buildAgent reads the
        // registry on every call instead of keeping a fixed string.
        registry.products.add(new ProductToken("lib", "2"));
        assertEquals("app/1 os/35 lib/2", agent.buildAgent());
    }

    @Test
    public void timedValuesOrderByTimeAlone() {
        // Equal times compare as 0 even though the payloads differ, so compareTo never looks at
        // the bytes.
        assertEquals(0, new TimedPayload(5, new byte[]{1}).compareTo(new TimedPayload(5, new byte[]{2})));
        assertTrue(new TimedPayload(4, new byte[]{9}).compareTo(new TimedPayload(5, new byte[0])) < 0);
        TimestampTriple a = new TimestampTriple(7, 1, 1);
        TimestampTriple b = new TimestampTriple(7, 2, 2);
        assertEquals(0, a.compareTo(b));
        // compareTo calls a and b equal while equals does not, so a TreeSet, which uses compareTo,
        // would keep only one of them.
        assertNotEquals(a, b);
        assertTrue(new TimestampTriple(8, 0, 0).compareTo(a) > 0);
    }
}
