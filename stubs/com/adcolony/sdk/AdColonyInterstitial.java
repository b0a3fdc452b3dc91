// Stand-in for the AdColony SDK's interstitial (see AdColony): it expires an hour after the fill,
// and tells its listener a minute before.
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

public class AdColonyInterstitial {

    private static final long LIFETIME_MS = 60 * 60 * 1000;
    private static final long WARNING_MS = 60 * 1000;

    private final long expiresAt = SystemClock.elapsedRealtime() + LIFETIME_MS;

    AdColonyInterstitial(final AdColonyInterstitialListener listener) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onExpiring(AdColonyInterstitial.this);
            }
        }, LIFETIME_MS - WARNING_MS);
    }

    public boolean isExpired() {
        return SystemClock.elapsedRealtime() >= expiresAt;
    }

    public void show() {
        // Only logs, while the real SDK's show displays the ad.
        Log.i(AdColony.TAG, "show interstitial");
    }
}
