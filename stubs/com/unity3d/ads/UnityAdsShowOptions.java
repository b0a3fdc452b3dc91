// Stand-in for the Unity Ads SDK's show options (see UnityAds): it holds nothing.
package com.unity3d.ads;

public class UnityAdsShowOptions {
}
