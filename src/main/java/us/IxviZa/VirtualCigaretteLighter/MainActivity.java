/*
 * Main screen of the lighter: it restores three option checkboxes from a preferences file named
 * after the package, saves each change, and opens LAST, first asking for the camera permission
 * when the flash option is on. onCreate starts the Unity Ads, Flurry, StartApp and AdColony SDKs,
 * and listeners keep one Unity and one AdColony interstitial loaded; ads() shows whichever is
 * ready, else a StartApp ad. OptionsActivity sets the "haveBennSomewhereElse" flag, so onResume
 * can tell the user came back from that screen: the first such return shows a rating dialog, later
 * ones show an ad. onCreate and every onResume clear the flag.
 */
package us.IxviZa.VirtualCigaretteLighter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import androidx.core.app.ActivityCompat;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.flurry.android.FlurryAgent;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

public class MainActivity extends Activity {

    CheckBox hints,flash;
    SharedPreferences prefs;
    private SeekBar s1,s2,s3;

    public static final String startapp = "YOUR_STARTAPP_APP_ID";
    public static final String unityAdsID = "YOUR_UNITY_GAME_ID";
    public static final String flurryID = "YOUR_FLURRY_API_KEY";

    /**
     * APP_ID is passed to AdColony.configure, and ZONE_ID to every interstitial request, both in
     * onResume and in the listener's onExpiring.
     */
    private final String APP_ID = "YOUR_ADCOLONY_APP_ID";
    private final String ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";
    /**
     * Latest filled AdColony interstitial. It is null until the first request fills, and each new
     * fill replaces it.
     */
    private AdColonyInterstitial ad;
    private AdColonyInterstitialListener listener;
    private AdColonyAdOptions adOptions;

    /**
     * Kept as a field so that the anonymous listeners and dialogs can reach the activity, since
     * inside them "this" means the listener.
     */
    private Context c=this;

    /**
     * An epoch-millisecond threshold. ads() shows nothing while System.currentTimeMillis() is at
     * or below it.
     */
    public static final long show=1664434800000L;

    /**
     * Set in onCreate and used as the host activity for the Unity and StartApp show calls.
     */
    Activity a;
    /**
     * Picks one interstitial in order of preference: a loaded Unity ad, then an unexpired AdColony
     * ad, then a StartApp ad.
     */
    private void ads(){
        // This if has no braces, and the else branches below belong to the inner isUnityReady
        // check. Before the threshold nothing is shown at all, not even the AdColony or StartApp
        // fallback.
        if (System.currentTimeMillis()>show)
        if (isUnityReady){
            try{
                // The flag is cleared before showing, so a second call while the ad is on screen
                // falls through to AdColony or StartApp. Only loadListener sets it back to true.
                isUnityReady = false;
                UnityAds.show(a,
                        "Interstitial_Android", new UnityAdsShowOptions(), new IUnityAdsShowListener() {
                    @Override
                    public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String s1) {
                        // A new load is requested whether the show fails or completes, so a later
                        // ads() call can use Unity again.
                        UnityAds.load("Interstitial_Android", loadListener);
                    }

                    @Override
                    public void onUnityAdsShowStart(String s) {

                    }

                    @Override
                    public void onUnityAdsShowClick(String s) {

                    }

                    @Override
                    public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                        UnityAds.load("Interstitial_Android", loadListener);
                    }});
            } catch(Exception e){

            }
        } else if (ad != null && !ad.isExpired()) {
            // The expiry check matters because ad keeps its old interstitial until onRequestFilled
            // replaces it.
            ad.show();
        } else StartAppAd.showAd(a);
    }


    /**
     * Returns false as soon as one permission is not granted. It returns true below API 23, for a
     * null context or array, and for an empty list, so callers treat those cases as already
     * granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Below API 23 permissions are granted at install, so LAST starts at once. From API 23 on,
     * LAST starts here only if CAMERA is already held; otherwise it starts in
     * onRequestPermissionsResult.
     */
    private void clickedRunApp(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            String[] PERMISSIONS = {android.Manifest.permission.CAMERA};

            if (!hasPermissions(c, PERMISSIONS)) {
                // Request code 1 is the value that onRequestPermissionsResult matches.
                requestPermissions(PERMISSIONS, 1);
            } else {
                startActivity(new Intent(getApplicationContext(), LAST.class));
            }
        } else startActivity(new Intent(getApplicationContext(), LAST.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The grant is checked again through hasPermissions instead of reading grantResults. If
        // the user denies, or the request is cancelled and permissions is empty, LAST is not
        // opened and nothing else happens.
        if (requestCode == 1)
            if (permissions.length > 0 && hasPermissions(c, permissions))
                startActivity(new Intent(getApplicationContext(), LAST.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);

            a=this;

            // The false argument turns test mode off. The first interstitial load is started only
            // once initialization completes, because loading earlier would have no SDK to run on.
            UnityAds.initialize(this,
                    unityAdsID, false,
                    new IUnityAdsInitializationListener() {
                        @Override
                        public void onInitializationComplete() {
                            UnityAds.load(
                                    "Interstitial_Android", loadListener);
                        }

                        @Override
                        public void onInitializationFailed(
                                UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) {

                        }
                    });

            FlurryAgent.Builder builder = new FlurryAgent.Builder()
                    .withLogEnabled(true)
                    .withCaptureUncaughtExceptions(true);
            builder.build(this, flurryID);

            StartAppSDK.init(this, startapp, false);
            StartAppAd.disableSplash();
            // Records consent as granted, stamped with the current time, on every onCreate.
            StartAppSDK.setUserConsent (this,
                    "pas",
                    System.currentTimeMillis(),
                    true);

        AdColony.configure(this, null, APP_ID);

        adOptions = new AdColonyAdOptions();

        listener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
                ad = adColonyInterstitial;
            }

            @Override
            public void onExpiring(AdColonyInterstitial adColonyInterstitial) {
                // The listener passes itself, so the replacement fill also lands in ad through
                // onRequestFilled.
                AdColony.requestInterstitial(ZONE_ID, this, adOptions);
                Log.d("AAA", "onExpiring adcolony");
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                Log.d("AAA", "onRequestNotFilled adcolony");
            }
        };



        prefs = getSharedPreferences(getPackageName(),Context.MODE_PRIVATE);

        flash=(CheckBox)findViewById(R.id.jgy);
        hints=(CheckBox)findViewById(R.id.fbdb);
        // The saved states are set before any listener is attached, so restoring them neither
        // triggers ads() nor writes back to prefs.
        flash.setChecked(prefs.getBoolean("flash",false));
        hints.setChecked(prefs.getBoolean("hints",false));

        CheckBox shake=(CheckBox)findViewById(R.id.juguj);
        shake.setChecked(prefs.getBoolean("shake",false));
        shake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()  {
            @Override
            public void onCheckedChanged (CompoundButton compoundButton,
                                          boolean b){
                // Each toggle of any of the three boxes first calls ads() and then saves the new
                // state with a synchronous commit.
                ads();
                prefs.edit().putBoolean("shake",b).commit();
            }
        });



        hints.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()  {
            @Override
            public void onCheckedChanged (CompoundButton compoundButton,
                                          boolean b){
                ads();
                prefs.edit().putBoolean("hints",b).commit();
            }
        });

        flash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()  {
            @Override
            public void onCheckedChanged (CompoundButton compoundButton,
                                          boolean b){
                ads();
                prefs.edit().putBoolean("flash",b).commit();
            }
        });

        // Cleared so that the onResume which follows this onCreate does not treat app start as a
        // return from OptionsActivity.
        prefs.edit().putBoolean("haveBennSomewhereElse",false).commit();
    }

    /**
     * Only the stored "flash" value matters here, not the checkbox view. When it is true the
     * camera permission path is taken; otherwise LAST opens directly.
     */
    public void startDrinking(View view){
        if (prefs.getBoolean("flash", false))
            clickedRunApp();
        else
            startActivity(new Intent(getApplicationContext(), LAST.class));
    }

    /**
     * Shared by every Unity load call in this class. A successful load is the only thing that lets
     * ads() pick Unity.
     */
    private IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String s) {
            // Reset to false when the ad is shown; the next one is loaded when that show ends.
            isUnityReady = true;
        }

        @Override
        public void onUnityAdsFailedToLoad(String s, UnityAds.UnityAdsLoadError unityAdsLoadError, String s1) {
        }
    };



    // Returns a random value between min (inclusive) and max (exclusive).
    public static double generateRandomDouble(double min, double max){
        // Example: min 2, max 5 and Math.random() returning 0.5 give 2 + 0.5 × 3 = 3.5.
        return min + Math.random() * (max - min);
    }


    protected void onResume(){
        super.onResume();
        // The flag is read from the file that OptionsActivity wrote, so it reflects that screen's
        // commit.
        prefs = getSharedPreferences(getPackageName(),Context.MODE_PRIVATE);
        if (prefs.getBoolean("haveBennSomewhereElse",false)) {
            // "first" defaults to true, so the first return from OptionsActivity shows the dialog.
            // It is set to false right after, whichever button is pressed, so every later return
            // calls ads() instead.
            if (prefs.getBoolean("first",true)){
                new AlertDialog.Builder(c)
                        .setTitle("Rating")
                        .setCancelable(false)
                        .setMessage("Can you help us by rating our application on Google Play?")
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                ads();
                            }
                        })
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // Opens this app's store page through the market scheme. If
                                    // starting the activity throws, for example when nothing
                                    // handles the scheme, an ad is shown instead.
                                    intent.setData(Uri.parse("market://details?id=" + c.getPackageName()));
                                    c.startActivity(intent);
                                }catch (Exception e){ads();}

                            }
                        }).show();
                          } else ads();
            prefs.edit().putBoolean("first",false).commit();
        }
        // Cleared on every resume, so only a resume directly after OptionsActivity set the flag
        // counts as a return.
        prefs.edit().putBoolean("haveBennSomewhereElse",false).commit();

        // A new AdColony request is made only when none is held or the held one has expired, so a
        // resume never replaces a usable ad.
        if (ad == null || ad.isExpired()) {
            AdColony.requestInterstitial(ZONE_ID, listener, adOptions);
            Log.d("AAA", "requesting adcolony");
        }

    }

    /**
     * Written by loadListener and ads(). It starts false, so ads() skips Unity until the first
     * load completes.
     */
    boolean isUnityReady=false;

    public void openAbout(View v){

        // The positive button's handler is empty, so pressing it only dismisses the dialog.
        new AlertDialog.Builder(c)
                .setTitle("Info")
                               .setMessage("Virtual lighter uses built-in sensors to simulate real lighter behavior. You can " +
                        "open it or close by shaking the phone. Click on it to light it up.\n\nPrivacy policy: https://policy.example/privacy")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }

    public void openApps(View view){
        Intent intent;
        String url="pub:ExampleStudio";
        // Tries the store app's search first. Only if no activity handles the market scheme does
        // it fall back to the web search with the same query.
        try {intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + url));
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=" + url));
            startActivity(intent);
        }

    }

    public void openOptions(View v)
    {
        // OptionsActivity sets the return flag, so coming back from it leads to onResume's rating
        // dialog or ad.
        startActivity(new Intent(this,OptionsActivity.class));
    }
}
