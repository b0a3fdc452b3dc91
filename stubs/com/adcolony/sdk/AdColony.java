// Stand-in for the AdColony SDK, which no registry here serves: it behaves as a phone with no ad
// network would, and logs each call under the tag "AdColony". Not the real SDK.
package com.adcolony.sdk;

import android.content.Context;
import android.util.Log;

public final class AdColony {

    static final String TAG = "AdColony";
    private static boolean fillAvailable;

    private AdColony() {
    }

    /** Only a test's own call sets this: requests are then filled. */
    public static void setFillAvailable(boolean available) {
        fillAvailable = available;
    }

    /** appOptions stands for the SDK's options object, which the app passes as null. */
    public static void configure(Context context, Object appOptions, String appId) {
        Log.i(TAG, "configure " + appId);
    }

    public static void requestInterstitial(String zoneId, AdColonyInterstitialListener listener,
                                              AdColonyAdOptions options) {
        if (fillAvailable) {
            Log.i(TAG, "requestInterstitial " + zoneId + ": filled");
            // Answers before returning, on the caller's thread, whereas the real SDK calls back
            // later.
            listener.onRequestFilled(new AdColonyInterstitial(listener));
        } else {
            Log.i(TAG, "requestInterstitial " + zoneId + ": not filled");
            listener.onRequestNotFilled(new AdColonyZone());
        }
    }
}
