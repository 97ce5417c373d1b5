/*
 * Holds a static method that takes no action when called.
 */
package loaders;

public abstract class NoOpHelper {
    public static void noOp() {

    }
}
