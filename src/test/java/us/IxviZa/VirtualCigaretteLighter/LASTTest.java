/*
 * Robolectric tests that open the lighter from the main screen's button and check what it draws by
 * scanning posted frames for exact placeholder colours. Each test sends touch or accelerometer
 * events, then waits through the surface shadow for a frame that passes a predicate, and fails if
 * none comes. Positions are read from frames rather than fixed: the closed lid's bounds come from
 * the first frame and the wheel's from the frame after opening. So start must run before openLid,
 * and openLid before flick. Preference keys choose the flavour and turn shake and torch on.
 */
package us.IxviZa.VirtualCigaretteLighter;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lighter screen, opened from the main screen and watched through the frames it posts. */
@RunWith(RobolectricTestRunner.class)
public class LASTTest {

    // Placeholder colours (src/main/res/drawable): lid and body of the third flavour, wheel, flame.
    private static final int LID = Color.rgb(70, 110, 240);
    private static final int BODY = Color.rgb(20, 40, 140);
    private static final int WHEEL = Color.rgb(160, 160, 160);
    private static final int FLAME = Color.rgb(255, 140, 0);

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs =
            app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    private final ShadowSensorManager sensors =
            shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
    /**
     * Added to the sensor manager in setUp so the lighter has an accelerometer to listen to;
     * accelerate sends events through it to every registered listener.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    private ActivityController<LAST> lighter;
    private View view;
    private ShadowDisplaySurface surface;
    /**
     * closedLid is set in start and wheel in openLid; both are null until then.
     */
    private Rect closedLid, wheel;

    @Before
    public void setUp() {
        sensors.addSensor(accelerometer);
        // Index 2 picks the third flavour, whose lid and body colours LID and BODY match; commit
        // writes before the activity starts and reads it.
        prefs.edit().putInt("type", 2).commit();
    }

    @After
    public void stopDrawing() {
        if (lighter != null) {
            // Skipped when the test never called start.
            lighter.pause();
        }
    }

    @Test
    public void draggingOpensTheLidAndTheWheelSparksAndLightsTheFlame() throws Exception {
        Bitmap first = start();
        // Pixel (0, 0) lies off the lighter, on the black background.
        assertEquals(Color.BLACK, first.getPixel(0, 0));
        assertNotNull(box(first, BODY));

        // Let go short of -90 degrees, the lid falls shut.
        float x = closedLid.exactCenterX(), y = closedLid.exactCenterY(), by = -0.1f * size();
        touch(MotionEvent.ACTION_DOWN, x, y);
        // The lid's box differs from closedLid only while the held lid has turned.
        frame(() -> touch(MotionEvent.ACTION_MOVE, x + by / 2, y + by / 2),
                f -> !closedLid.equals(box(f, LID)));
        // Released at the start point; the wait ends when the lid's box is exactly closedLid
        // again.
        frame(() -> touch(MotionEvent.ACTION_UP, x, y), f -> closedLid.equals(box(f, LID)));

        openLid();
        // A fortieth of the height, 20 pixels on an 800-high view, gives a spark glow but, as the
        // next line checks, no flame.
        Bitmap spark = flick(view.getHeight() / 40f, LASTTest::glows);
        assertNull(box(spark, FLAME));
        // A tenth of the height, 80 pixels at 800, lights the flame.
        flick(view.getHeight() / 10f, f -> box(f, FLAME) != null);
        closeLid();
    }

    @Test
    public void theFlameLeansAgainstTheTilt() throws Exception {
        start();
        openLid();
        flick(view.getHeight() / 10f, f -> box(f, FLAME) != null);

        // Turned 30 degrees clockwise, the flame leans left; turned the other way, right.
        frame(() -> accelerate(-4.9f, 8.5f), f -> lean(f) < -20);
        frame(() -> accelerate(4.9f, 8.5f), f -> lean(f) > 20);

        lighter.pause();
        assertEquals("no sensor runs while paused", 0, sensors.getListeners().size());
        lighter.resume();
        // After resume a tilt moves the flame again, so the listener is registered again.
        frame(() -> accelerate(-4.9f, 8.5f), f -> lean(f) < -20);
    }

    @Test
    public void aJoltOpensAndClosesTheLidOnlyWithShakeOn() throws Exception {
        start();
        // An array so the lambda can change the count; the predicate passes on the thirtieth
        // frame, giving the lighter thirty frames in which to react.
        int[] frames = {0};
        Bitmap later = frame(this::jolt, f -> ++frames[0] == 30);
        // With shake off, the lid is still shut after the jolts.
        assertEquals(closedLid, box(later, LID));

        prefs.edit().putBoolean("shake", true).commit();
        // No restart happens between, so the running lighter must act on the changed key.
        frame(this::jolt, opened());
        frame(this::jolt, f -> closedLid.equals(box(f, LID)));
    }

    @Test
    public void theTorchGoesOnWithTheFlameAndOffWithTheLid() throws Exception {
        // The camera with a flash, the flash key and the camera permission are all set before
        // start, so the lighter finds them when it opens.
        CameraCharacteristics withFlash = ShadowCameraCharacteristics.newCameraCharacteristics();
        ((ShadowCameraCharacteristics) Shadow.extract(withFlash))
                .set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        ShadowCameraManager cameras =
                shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE));
        cameras.addCamera("0", withFlash);
        prefs.edit().putBoolean("flash", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        start();
        openLid();
        // The wait ends on a frame posted while camera "0" has its torch on.
        flick(view.getHeight() / 10f, f -> cameras.getTorchMode("0"));
        lighter.pause();
        assertFalse("the torch is off while paused", cameras.getTorchMode("0"));
        lighter.resume();
        assertTrue(cameras.getTorchMode("0"));
        closeLid();
        assertFalse(cameras.getTorchMode("0"));
    }

    /** Opens the lighter from the main screen's "light it" button; returns its first frame. */
    private Bitmap start() throws InterruptedException {
        // Goes through the main screen's button so the lighter gets the intent that screen builds.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.light).performClick();
        lighter = Robolectric.buildActivity(LAST.class, shadowOf(main).getNextStartedActivity()).setup();
        view = ((ViewGroup) lighter.get().findViewById(android.R.id.content)).getChildAt(0);
        // The content view is a SurfaceView, so this is its ShadowDisplaySurface, which hands out
        // posted frames.
        surface = Shadow.extract(view);
        // Runs queued main-looper work such as layout, so the view is measured and its surface
        // reports valid.
        shadowOf(Looper.getMainLooper()).idle();
        // The action does nothing; the wait ends at the first frame that shows any lid pixel.
        Bitmap first = frame(() -> { }, f -> box(f, LID) != null);
        closedLid = box(first, LID);
        return first;
    }

    /** Drags the closed lid past -90 degrees and lets go: it swings fully open. */
    private void openLid() throws InterruptedException {
        // Minus 0.35 of width plus height, halved, is a 224-pixel move up and left on a 480x800
        // view, far enough to open the lid.
        Bitmap open = drag(closedLid.exactCenterX(), closedLid.exactCenterY(), -0.35f * size(),
                opened());
        // flick needs the wheel's bounds, read from the lid's resting-open frame.
        wheel = box(open, WHEEL);
    }

    /** Drags the open lid back shut: the flame, if any, goes out. */
    private void closeLid() throws InterruptedException {
        // Presses an eighth of the width in, at the closed lid's bottom edge, and drags down and
        // right; the wait ends when the lid is back at closedLid with no flame pixel left.
        drag(view.getWidth() / 8f, closedLid.bottom, 0.5f * size(),
                f -> closedLid.equals(box(f, LID)) && box(f, FLAME) == null);
    }

    private Bitmap drag(float x, float y, float by, Predicate<Bitmap> test) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Only the release is the awaited action, so the predicate judges frames posted after
        // letting go.
        touch(MotionEvent.ACTION_MOVE, x + by / 2, y + by / 2);
        return frame(() -> touch(MotionEvent.ACTION_UP, x + by / 2, y + by / 2), test);
    }

    /** Flicks the wheel downward by the given pixels. */
    private Bitmap flick(float by, Predicate<Bitmap> test) throws InterruptedException {
        float x = wheel.exactCenterX(), y = wheel.exactCenterY();
        touch(MotionEvent.ACTION_DOWN, x, y);
        // The wait covers the move, not the release, so the spark or flame is checked while the
        // finger is still down.
        Bitmap frame = frame(() -> touch(MotionEvent.ACTION_MOVE, x, y + by), test);
        touch(MotionEvent.ACTION_UP, x, y + by);
        return frame;
    }

    private void jolt() {
        accelerate(0, 30);
        accelerate(0, SensorManager.GRAVITY_EARTH);
    }

    private void accelerate(float x, float y) {
        sensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {x, y, 0}).build());
    }

    private void touch(int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Width plus height scales drags to the view, whatever its size.
     */
    private float size() {
        return view.getWidth() + view.getHeight();
    }

    private Bitmap frame(Runnable action, Predicate<Bitmap> test) throws InterruptedException {
        // Null means no frame passed within the surface's wait; the assertion names that cause.
        Bitmap frame = surface.frameAfter(action, test);
        assertNotNull("no frame showed it", frame);
        return frame;
    }

    /** At rest fully open: left of its hinge, where the frame before showed it. */
    private Predicate<Bitmap> opened() {
        // The one-element array carries the previous frame's lid box between calls of the returned
        // predicate; each opened() call starts empty.
        Rect[] before = {null};
        return frame -> {
            Rect lid = box(frame, LID);
            boolean still = lid != null && lid.equals(before[0]);
            before[0] = lid;
            // Passes only when two frames in a row show the same lid box, with its right edge at
            // most one pixel past closedLid's left edge.
            return still && lid.right <= closedLid.left + 1;
        };
    }

    /** The spark glow: its cyan, drawn whole or at its later transparency over black. */
    private static boolean glows(Bitmap frame) {
        for (int pixel : pixels(frame)) {
            // Red zero with equal, non-zero green and blue matches cyan at any alpha over black,
            // since blending scales green and blue alike: (0, 255, 255) at half alpha becomes
            // about (0, 128, 128).
            if (Color.red(pixel) == 0 && Color.green(pixel) > 0 && Color.green(pixel) == Color.blue(pixel)) {
                return true;
            }
        }
        return false;
    }

    /** How far right of its foot the top of the flame stands, in pixels. */
    private static float lean(Bitmap frame) {
        Rect flame = box(frame, FLAME);
        // Compares the flame's mean column on its top and bottom rows; a top centred at 110 over a
        // bottom at 140 gives -30, a lean to the left.
        return flame == null ? 0 : meanX(frame, flame.top) - meanX(frame, flame.bottom);
    }

    private static float meanX(Bitmap frame, int row) {
        float sum = 0;
        int count = 0;
        for (int x = 0; x < frame.getWidth(); x++) {
            if (frame.getPixel(x, row) == FLAME) {
                sum += x;
                count++;
            }
        }
        // count is at least one, as each edge row of the box holds a FLAME pixel.
        return sum / count;
    }

    /** The bounds of the pixels of exactly this colour, or null. */
    private static Rect box(Bitmap frame, int colour) {
        int[] pixels = pixels(frame);
        Rect box = null;
        for (int i = 0; i < pixels.length; i++) {
            // Row-major order: i = y × width + x.
            int x = i % frame.getWidth(), y = i / frame.getWidth();
            if (pixels[i] != colour) {
                continue;
            }
            if (box == null) {
                // Rect.union(x, y) moves right or bottom to the point itself, so this box's right
                // and bottom are inclusive pixel coordinates, unlike the usual exclusive ones.
                box = new Rect(x, y, x, y);
            } else {
                box.union(x, y);
            }
        }
        return box;
    }

    private static int[] pixels(Bitmap frame) {
        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
        // A stride equal to the width packs the rows back to back.
        frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        return pixels;
    }
}
