// Stand-in for the Unity Ads SDK, which no registry here serves: it behaves as a phone with no ad
// network would, and logs each call under the tag "UnityAds". Not the real SDK.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class UnityAds {

    public enum UnityAdsInitializationError {}

    public enum UnityAdsLoadError { NO_FILL }

    public enum UnityAdsShowError { NOT_READY }

    public enum UnityAdsShowCompletionState { COMPLETED }

    private static final String TAG = "UnityAds";
    private static boolean adAvailable;
    private static boolean adLoaded;

    private UnityAds() {
    }

    /** Only a test's own call sets this: load then reports an ad as loaded. */
    public static void setAdAvailable(boolean available) {
        adAvailable = available;
    }

    public static void initialize(Context context, String gameId, boolean testMode,
                                  IUnityAdsInitializationListener listener) {
        Log.i(TAG, "initialize " + gameId);
        listener.onInitializationComplete();
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        if (adAvailable) {
            adLoaded = true;
            Log.i(TAG, "load " + placementId + ": loaded");
            listener.onUnityAdsAdLoaded(placementId);
        } else {
            Log.i(TAG, "load " + placementId + ": no fill");
            listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "no fill");
        }
    }

    public static void show(Activity activity, String placementId, UnityAdsShowOptions options,
                            IUnityAdsShowListener listener) {
        if (!adLoaded) {
            Log.i(TAG, "no ad loaded for " + placementId);
            listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "not ready");
            return;
        }
        adLoaded = false;
        Log.i(TAG, "show " + placementId);
        // Start and complete fire at once, before show returns; Unity Ads reports them later, as
        // the ad plays.
        listener.onUnityAdsShowStart(placementId);
        listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
    }
}
