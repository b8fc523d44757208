// Stand-in for Firebase's default app, which the messaging stand-in is asked for.
package unnamed;

public final class FirebaseApp {
    private static final FirebaseApp INSTANCE = new FirebaseApp();

    public static FirebaseApp getInstance() {
        // This never throws, whereas Firebase throws until initializeApp runs.
        return INSTANCE;
    }
}
