// Stand-in for the StartApp SDK, which no registry here serves: it logs what it is asked under the
// tag "StartApp". Not the real SDK.
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.util.Log;

public final class StartAppSDK {

    private StartAppSDK() {
    }

    public static void init(Context context, String appId, boolean returnAds) {
        Log.i(StartAppAd.TAG, "init " + appId);
    }

    public static void setUserConsent(Context context, String consentType, long timestamp,
                                      boolean enabled) {
        Log.i(StartAppAd.TAG, "setUserConsent " + consentType + " " + enabled);
    }
}
