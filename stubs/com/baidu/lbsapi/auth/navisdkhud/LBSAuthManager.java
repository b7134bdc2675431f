// Stand-in for the Baidu LBS key check: its server can't be reached, so every check is refused.
package com.baidu.lbsapi.auth.navisdkhud;

import android.content.Context;

import java.util.Hashtable;

public class LBSAuthManager {
    /** Refusal status: no permission to request. */
    private static final int STATUS_REFUSED = 233;
    private static LBSAuthManager sInstance;

    public static synchronized LBSAuthManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LBSAuthManager();
        }
        return sInstance;
    }

    /** Reports the refusal to the listener and returns it. */
    public int authenticate(boolean isTest, String serviceName, Hashtable<String, String> extra,
            LBSAuthManagerListener listener) {
        if (listener != null) {
            listener.onAuthResult(STATUS_REFUSED, "key check refused: no key server");
        }
        return STATUS_REFUSED;
    }
}
