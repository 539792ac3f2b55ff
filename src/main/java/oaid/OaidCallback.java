package oaid;

/**
 * OAID 回调
 */
public interface OaidCallback {
    /**
     * Registered through addCallback; each instance is held at most once.
     */
    void onIdLoaded(String oaid);
}
