/*
 * Single-method predicate interface; isMet reports whether some caller-defined condition currently
 * holds.
 */
package selviria.device;

public interface Condition {
    boolean isMet();
}
