// Stand-in for the reply that Flutter's engine hands every incoming call: it keeps the answer so
// the Dart side stand-in can read it.
package unnamed;

public final class ReplyResult implements MethodResult {
    public volatile boolean replied;
    public Object value;
    public String errorCode;
    public String errorMessage;
    public boolean notImplemented;

    @Override
    public void success(Object result) {
        // A second reply overwrites the first here, whereas Flutter's engine reply throws on it.
        value = result;
        replied = true;
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        replied = true;
    }

    @Override
    public void notImplemented() {
        notImplemented = true;
        replied = true;
    }
}
