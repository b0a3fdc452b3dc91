/*
 * Robolectric tests of the main screen, each started from the manifest's launcher intent. They
 * cover the saved checkboxes, the camera permission path of light it, the info dialog, the
 * more-apps link, the rating prompt and the order in which ad networks are tried. Ads are seen
 * only through the log: each network's class logs its calls under its own tag, and shownAds and
 * requests count those entries. The two availability switches are static, so the After method
 * turns them off and one test's setting does not reach the next.
 */
package us.IxviZa.VirtualCigaretteLighter;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.adcolony.sdk.AdColony;
import com.unity3d.ads.UnityAds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs =
            app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);

    @After
    public void noAdNetwork() {
        UnityAds.setAdAvailable(false);
        AdColony.setFillAvailable(false);
    }

    @Test
    public void theLauncherOpensTheMainScreenWithTheSavedTogglesAndStartsTheSdks() {
        // flash and shake are stored as true; hints stays unset.
        prefs.edit().putBoolean("flash", true).putBoolean("shake", true).commit();
        MainActivity main = start().get();

        // The boxes for the two stored keys start checked and the one for the unset key starts
        // clear.
        assertTrue(((CheckBox) main.findViewById(R.id.jgy)).isChecked());
        assertFalse(((CheckBox) main.findViewById(R.id.fbdb)).isChecked());
        assertTrue(((CheckBox) main.findViewById(R.id.juguj)).isChecked());
        assertTrue(main.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Each SDK tag must have logged at least once while the screen started.
        for (String sdk : new String[] {"UnityAds", "FlurryAgent", "StartApp", "AdColony"}) {
            assertFalse(sdk, ShadowLog.getLogsForTag(sdk).isEmpty());
        }
    }

    @Test
    public void aToggleIsSavedAndShownAgainOnTheNextStart() {
        ((CheckBox) start().get().findViewById(R.id.fbdb)).performClick();

        // The click toggles the box, and its new state is stored under "hints" at once.
        assertTrue(prefs.getBoolean("hints", false));
        // A new activity reads the stored key back.
        assertTrue(((CheckBox) start().get().findViewById(R.id.fbdb)).isChecked());
    }

    @Test
    public void lightItOpensTheLighterAskingForTheCameraOnlyWithFlashOn() {
        MainActivity main = start().get();
        ShadowActivity shadow = shadowOf(main);
        String[] camera = {Manifest.permission.CAMERA};

        main.findViewById(R.id.light).performClick();
        assertEquals(LAST.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // With flash off, the lighter opens directly and nothing is requested.
        assertNull(shadow.getLastRequestedPermission());

        ((CheckBox) main.findViewById(R.id.jgy)).setChecked(true);
        main.findViewById(R.id.light).performClick();
        // Request code 1 is the one passed back in the calls below.
        assertEquals(1, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(camera, shadow.getLastRequestedPermission().requestedPermissions);
        // Robolectric records the permission request as a started activity; taking it off the
        // queue lets the next line show that the lighter did not start.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        assertNull(shadow.getNextStartedActivity());

        // A denial leaves the lighter unopened.
        main.onRequestPermissionsResult(1, camera, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadow.getNextStartedActivity());

        // The app holds the permission too, so the later click needs no request.
        shadowOf(app).grantPermissions(camera);
        main.onRequestPermissionsResult(1, camera, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(LAST.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.light).performClick();
        // With the permission held, light it opens the lighter straight away.
        assertEquals(LAST.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheInfoDialog() {
        start().get().findViewById(R.id.about).performClick();

        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Info", shadowOf(info).getTitle().toString());
        assertTrue(shadowOf(info).getMessage().toString().startsWith("Virtual lighter uses built-in sensors"));
        assertEquals(app.getString(android.R.string.yes), info.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void moreAppsOpensTheMarketSearchOrElseTheWebPage() {
        MainActivity main = start().get();
        // From here, only intents given a ResolveInfo through canOpen can be started.
        shadowOf(app).checkActivities(true);
        String web = "http://play.google.com/store/search?q=pub:ExampleStudio";
        String market = "market://search?q=pub:ExampleStudio";
        // Only the web URI resolves at first, so the click falls back to it.
        canOpen(web);

        main.findViewById(R.id.apps).performClick();
        assertEquals(Uri.parse(web), shadowOf(main).getNextStartedActivity().getData());

        // Once the market URI also resolves, the click prefers it.
        canOpen(market);
        main.findViewById(R.id.apps).performClick();
        assertEquals(Uri.parse(market), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void theFirstReturnFromOptionsAsksForARatingAndLaterOnesShowAnAd() {
        ActivityController<MainActivity> main = start();

        // No "first" key is stored yet, so this return asks for a rating.
        returnFromOptions(main);
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rating", shadowOf(rating).getTitle().toString());
        rating.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so anything the button posted runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("market://details?id=us.IxviZa.VirtualCigaretteLighter"),
                shadowOf(main.get()).getNextStartedActivity().getData());
        // The return that asked for a rating showed no ad.
        assertEquals(List.of(), shownAds());

        returnFromOptions(main);
        // Same dialog object: no new rating dialog was made.
        assertSame(rating, ShadowAlertDialog.getLatestAlertDialog());
        // No Unity ad is ready and AdColony has no fill, so the ad comes from StartApp.
        assertEquals(List.of("StartApp"), shownAds());

        // As on a new install, the rating is asked again; "no" shows an ad.
        prefs.edit().remove("first").commit();
        returnFromOptions(main);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("StartApp", "StartApp"), shownAds());
    }

    @Test
    public void aToggleShowsAReadyUnityAdFirstThenAFilledAdColonyAdThenStartApp() {
        // With every network switched off, StartApp serves the ad.
        start().get().findViewById(R.id.fbdb).performClick();
        assertEquals(List.of("StartApp"), shownAds());

        AdColony.setFillAvailable(true);
        start().get().findViewById(R.id.fbdb).performClick();
        assertEquals(List.of("StartApp", "AdColony"), shownAds());
        int requests = requests();
        // 59 minutes reaches the point one minute before the hour-long expiry, where the ad
        // reports it is expiring and one more request should follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(59));
        assertEquals("the next one is asked for before the ad expires", requests + 1, requests());

        UnityAds.setAdAvailable(true);
        MainActivity main = start().get();
        // The Unity ad is ready only while the screen starts, so the next click shows the ad the
        // screen got then.
        UnityAds.setAdAvailable(false);
        main.findViewById(R.id.fbdb).performClick();
        assertEquals(List.of("StartApp", "AdColony", "UnityAds"), shownAds());
        main.findViewById(R.id.fbdb).performClick();
        assertEquals("a shown Unity ad is used up", List.of("StartApp", "AdColony", "UnityAds", "AdColony"), shownAds());
    }

    /** Starts the app as its host does: the manifest's launcher activity. */
    private ActivityController<MainActivity> start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails early if the manifest's launcher is not MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    /** Opens the options from the main screen and leaves them with back. */
    private void returnFromOptions(ActivityController<MainActivity> main) {
        main.get().findViewById(R.id.options).performClick();
        Intent options = shadowOf(main.get()).getNextStartedActivity();
        // Pausing before the options screen and resuming after it walks the lifecycle of leaving
        // and coming back, which is when a rating or ad comes.
        main.pause();
        Robolectric.buildActivity(OptionsActivity.class, options).setup().get().onBackPressed();
        main.resume();
    }

    private void canOpen(String uri) {
        // The package manager needs an activityInfo; its package and class names just reuse the
        // URI.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = uri;
        app.activityInfo.name = uri;
        shadowOf(this.app.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), app);
    }

    /** The networks whose stand-ins logged an ad shown, in order. */
    private static List<String> shownAds() {
        List<String> shown = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Entries whose message starts with "show" count as a shown ad, listed by tag in log
            // order.
            if (item.msg.startsWith("show")) {
                shown.add(item.tag);
            }
        }
        return shown;
    }

    private static int requests() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdColony")) {
            // Only AdColony request entries count, filled or not.
            if (item.msg.startsWith("requestInterstitial")) {
                count++;
            }
        }
        return count;
    }
}
