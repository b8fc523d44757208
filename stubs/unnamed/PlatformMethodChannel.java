// Stand-in for Flutter's MethodChannel, bound to the engine stand-in.
package unnamed;

public final class PlatformMethodChannel {
    public final FlutterEngine engine;
    public final String name;

    public PlatformMethodChannel(FlutterEngine engine, String name) {
        this.engine = engine;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        engine.handlers.put(name, handler);
    }

    /** The Dart stand-in keeps the call and sends no answer, so callback is never called. */
    public void invokeMethod(String method, Object arguments, Result callback) {
        engine.invokedOn(name).add(new MethodCall(method, arguments));
    }
}
