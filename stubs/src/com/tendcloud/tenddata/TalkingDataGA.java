// Stand-in for the analytics SDK that TDCenter reports to; no registry serves it.
// It keeps nothing and sends nothing: each event is written to the log.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.util.Log;

public class TalkingDataGA {

    static final String TAG = "TalkingDataGA";

    public static void onRegister(String account) {
        Log.i(TAG, "onRegister " + account);
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume " + activity.getLocalClassName());
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause " + activity.getLocalClassName());
    }
}
