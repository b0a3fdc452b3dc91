/*
 * Checks the flavour picker on the options screen. Its arrows step through eight flavours with
 * wraparound, OK stores the chosen index under "type" and finishes, and back finishes without
 * storing. The flavour shown is known by the top-left pixel of its bitmap, compared with each
 * placeholder's solid colour.
 */
package us.IxviZa.VirtualCigaretteLighter;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest {

    // Placeholder colours of flavour1, flavour7 and flavour8 (src/main/res/drawable).
    private static final int FIRST = Color.rgb(230, 60, 60);
    private static final int SEVENTH = Color.rgb(240, 170, 190);
    private static final int EIGHTH = Color.rgb(180, 140, 90);

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs =
            app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);

    @Test
    public void arrowsWrapThroughTheFlavoursOkSavesAndBackDoesNot() {
        // Stored index 7 is the eighth and last flavour.
        prefs.edit().putInt("type", 7).commit();
        OptionsActivity options = open();
        assertEquals(EIGHTH, shown(options));

        // Right from the last wraps to the first, index 0.
        options.findViewById(R.id.right).performClick();
        assertEquals(FIRST, shown(options));
        options.findViewById(R.id.left).performClick();
        options.findViewById(R.id.left).performClick();
        // Left from index 0 wraps to 7, and a second left goes to 6, the seventh flavour.
        assertEquals(SEVENTH, shown(options));
        options.findViewById(R.id.ok).performClick();
        // OK stores index 6, the seventh flavour.
        assertEquals(6, prefs.getInt("type", 0));
        assertTrue(options.isFinishing());

        options = open();
        assertEquals(SEVENTH, shown(options));
        options.findViewById(R.id.right).performClick();
        options.onBackPressed();
        // Right moved the screen to index 7, but back keeps the stored 6.
        assertEquals(6, prefs.getInt("type", 0));
        assertTrue(options.isFinishing());
        // Back also reaches the StartApp hook, seen in its log.
        assertTrue(ShadowLog.getLogsForTag("StartApp").stream().anyMatch(item -> item.msg.equals("onBackPressed")));
    }

    /** Opens the options from the main screen's button. */
    private OptionsActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.options).performClick();
        return Robolectric.buildActivity(OptionsActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
    }

    private static int shown(OptionsActivity options) {
        ImageView flavour = options.findViewById(R.id.flavour);
        // Reading one pixel is enough because each placeholder is a single colour.
        return ((BitmapDrawable) flavour.getDrawable()).getBitmap().getPixel(0, 0);
    }
}
