// Stand-in for Flutter's engine, playing the Dart side: it delivers a call from Dart to the handler
// registered on a channel and keeps the reply, and keeps in order what the app invokes on each
// channel.
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlutterEngine {
    public final Map<String, MethodCallHandler> handlers = new HashMap<>();
    public final Map<String, List<MethodCall>> invoked = new HashMap<>();

    /** A call from Dart on the channel; the reply may come later, for example on the main looper. */
    public ReplyResult callFromDart(String channel, String method, Object arguments) {
        ReplyResult reply = new ReplyResult();
        // A channel with no handler throws NullPointerException here; Flutter instead sends an
        // empty reply.
        handlers.get(channel).onMethodCall(new MethodCall(method, arguments), reply);
        return reply;
    }

    public List<MethodCall> invokedOn(String channel) {
        return invoked.computeIfAbsent(channel, name -> new ArrayList<>());
    }
}
