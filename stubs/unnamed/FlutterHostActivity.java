// Stand-in for Flutter's FlutterActivity: the Flutter embedding is not served here. Like Flutter's
// activity it creates the engine in onCreate and hands it to configureFlutterEngine.
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public class FlutterHostActivity extends Activity {
    public FlutterEngine engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new FlutterEngine();
        configureFlutterEngine(engine);
    }

    /**
     * This is empty here; FlutterActivity's version registers the generated plugins.
     */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }
}
