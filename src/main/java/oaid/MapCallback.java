/*
 * Receives the identifier map that MapIdListener builds from the SDK supplier.
 */
package oaid;

import java.util.Map;

interface MapCallback {
    void onIdsLoaded(Map<String, String> ids);
}
