// Stand-in for Flutter's MethodCall: a method name and its arguments, a map or null.
package unnamed;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    public Object argument(String key) {
        // JSONObject arguments fail here; Flutter's MethodCall reads them.
        return arguments == null ? null : ((Map<?, ?>) arguments).get(key);
    }

    @Override
    public String toString() {
        return method + " " + arguments;
    }
}
