// Stand-in for the Flutter reply type that the activity keeps while a permission request is open.
package unnamed;

public interface MethodResult extends Result {
}
