/*
 * Single-method supplier interface whose getValue returns a caller-defined string on demand.
 */
package selviria.device;

public interface ValueProvider {
    String getValue();
}
