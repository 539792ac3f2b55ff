/*
 * Bridges the MdidSdkHelper identifier SDK to a MapCallback. start() initialises the SDK with this
 * object as its listener and logs the SDK's return code. When the SDK reports through OnSupport,
 * the OAID, VAID and AAID are gathered into a map keyed "oaid", "vaid" and "aaid" and handed to
 * the callback.
 */
package oaid;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.HashMap;
import java.util.Map;

class MapIdListener implements IIdentifierListener {

    /**
     * May be null; OnSupport then still builds the map but delivers it nowhere.
     */
    private MapCallback callback;

    public MapIdListener(MapCallback callback) {
        this.callback = callback;
    }

    private int initSdk(Context cxt) {
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    @Override
    public void OnSupport(boolean support, IdSupplier _supplier) {
        // With no supplier there are no IDs to read, so the callback is never invoked for this
        // report.
        if (_supplier == null) {
            return;
        }

        String oaid = _supplier.getOAID();
        String vaid = _supplier.getVAID();
        String aaid = _supplier.getAAID();

        StringBuilder builder = new StringBuilder();
        builder.append("support: ").append(support ? "true" : "false").append("\n");
        builder.append("OAID: ").append(oaid).append("\n");
        builder.append("VAID: ").append(vaid).append("\n");
        builder.append("AAID: ").append(aaid).append("\n");
        String idInfo = builder.toString();

        Map<String, String> ids = new HashMap<>();
        // Values are stored exactly as the supplier returned them, with no validity check.
        ids.put("oaid", oaid);
        ids.put("vaid", vaid);
        ids.put("aaid", aaid);

        if (callback != null) {
            callback.onIdsLoaded(ids);
        }
    }

    /**
     * IDs are delivered only through OnSupport; this method itself returns nothing about them.
     */
    public void start(Context cxt) {
        long start = System.currentTimeMillis();
        int ret = initSdk(cxt);
        long cost = System.currentTimeMillis() - start;
        Log.d(getClass().getSimpleName(), "return value: " + String.valueOf(ret));
    }
}
