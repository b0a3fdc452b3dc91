// Stand-in for the StartApp SDK's ads (see StartAppSDK): with no ad network, it only logs.
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.util.Log;

public class StartAppAd {

    static final String TAG = "StartApp";

    public static void disableSplash() {
        Log.i(TAG, "disableSplash");
    }

    public static void showAd(Context context) {
        Log.i(TAG, "showAd");
    }

    public static void onBackPressed(Context context) {
        Log.i(TAG, "onBackPressed");
    }
}
