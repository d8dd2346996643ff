/*
 * Stand-in for the Umeng analytics and online-parameter service, which can't be reached here.
 * Online parameters are read from the context's "online_config" SharedPreferences, where a test
 * or a person puts them; the analytics session calls only log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    /**
     * Returns the online parameter stored under key, or "" when there is none.
     */
    public static String getConfigParams(Context context, String key) {
        return context.getSharedPreferences("online_config", Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * The parameters already stand in "online_config"; there is no server to refresh them from.
     */
    public static void updateOnlineConfig(Context context) {
    }

    public static void setDebugMode(boolean debugMode) {
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context.getClass().getSimpleName());
    }
}
