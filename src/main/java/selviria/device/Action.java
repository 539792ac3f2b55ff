/*
 * Single-method callback interface whose invoke runs a caller-supplied step with no arguments and
 * no result.
 */
package selviria.device;

public interface Action {
    void invoke();
}
