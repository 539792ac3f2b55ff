/*
 * Single-method receiver for one identifier string, used by OaidLogListener.
 */
package oaid;

@Deprecated
interface StringCallback {
    void onIdLoaded(String id);
}
