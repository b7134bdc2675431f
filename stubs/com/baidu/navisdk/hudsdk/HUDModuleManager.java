// Stand-in for the Baidu navigation HUD SDK's module manager: holds the application context BNRemoteVistor.init was given.
package com.baidu.navisdk.hudsdk;

import android.content.Context;

public class HUDModuleManager {
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }
}
