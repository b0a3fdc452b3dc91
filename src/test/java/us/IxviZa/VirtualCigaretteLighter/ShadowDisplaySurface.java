package us.IxviZa.VirtualCigaretteLighter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * Stand-in for a phone's display surface, which Robolectric, the host here, does not give a
 * SurfaceView: the holder's surface is valid once the view is measured, as a phone's is once it is
 * laid out; lockCanvas hands out a Canvas over a Bitmap of the view's measured size, and the posted
 * frames can be looked at. Registered for every Robolectric run in robolectric.properties.
 */
@Implements(SurfaceView.class)
public class ShadowDisplaySurface extends ShadowSurfaceView {

    @RealObject
    private SurfaceView view;

    private final SurfaceHolder holder = new FakeSurfaceHolder() {
        private final Surface surface = new Surface() {
            @Override
            public boolean isValid() {
                synchronized (this) { // under a lock, as a phone's Surface answers
                    return view.getMeasuredWidth() > 0 && view.getMeasuredHeight() > 0;
                }
            }
        };
        // Each lockCanvas replaces this bitmap. unlockCanvasAndPost posts it whatever canvas it is
        // given.
        private Bitmap drawing;

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Canvas lockCanvas() {
            drawing = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
            return new Canvas(drawing);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            posted(drawing);
        }
    };

    /**
     * posted may run on a thread other than frameAfter's, so these fields are volatile.
     */
    private volatile Predicate<Bitmap> awaited;
    private volatile Bitmap match;
    private volatile CountDownLatch matched = new CountDownLatch(1);

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    private void posted(Bitmap frame) {
        // Read once, so a wait that ends at the same moment cannot pass null into the test.
        Predicate<Bitmap> test = awaited;
        if (test != null && test.test(frame)) {
            // Cleared before the countdown, so only the first matching frame is kept.
            awaited = null;
            match = frame;
            matched.countDown();
        }
    }

    /**
     * Runs the action, then waits up to ten seconds for the first frame posted after it that passes
     * the test, and returns that frame, or null when none does.
     */
    public Bitmap frameAfter(Runnable action, Predicate<Bitmap> test) throws InterruptedException {
        match = null;
        matched = new CountDownLatch(1);
        // Set before the action, so frames posted while it runs also count.
        awaited = test;
        action.run();
        // A timeout is not reported here. It leaves match null.
        matched.await(10, TimeUnit.SECONDS);
        awaited = null;
        return match;
    }
}
