/*
 * Stand-in for the Umeng update service, which can't be reached here: it never finds an update.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

    public static void update(Context context) {
        Log.d("UmengUpdateAgent", "update: the update service can't be reached, no update");
    }
}
