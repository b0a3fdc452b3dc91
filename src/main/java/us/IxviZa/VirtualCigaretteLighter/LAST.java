/*
 * Draws an animated lighter on a full-screen SurfaceView from a background render thread and
 * drives it with touch, accelerometer and orientation input. The touch handler decides on
 * ACTION_DOWN whether the finger grabbed the head or the wheel, and later moves only change
 * LighterView fields (head angle, wheel rotation, light and flame flags) that the render loop
 * reads on every frame. The accelerometer listener filters acceleration magnitude and marks a
 * shake when the "shake" preference is set, and the orientation listener turns device tilt into a
 * flame tilt target. The render thread is started and joined through LighterView.onResume and
 * onPause, and each restart recomputes the geometry on its first frame.
 */
package us.IxviZa.VirtualCigaretteLighter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

public class LAST extends Activity implements View.OnTouchListener {

	private LighterView myLighter;

	/**
	 * Position where the current touch went down; the wheel measures its rotation from here.
	 */
	private float downTouchX = 0, downTouchY = 0;
	/**
	 * Position of the previous move event; the head angle uses only the change since this point.
	 */
	private float downLastMoveX = 0, downLastMoveY = 0;

	// if we have erly cached circle
	private boolean ifWeCachedHead, ifWeCachedCircle;
	// used for head sensor
	private SensorManager mSensorManager;
	private float mAccel; // acceleration apart from gravity
	private float mAccelCurrent; // current acceleration including gravity
	private float mAccelLast; // last acceleration including gravity
	/**
	 * Reports device rotation; mapped to a flame tilt target in
	 * setOrientationParametersAndSmokeApperance.
	 */
	private OrientationEventListener myOrientationEventListener;

	/**
	 * Set from the "lighter" intent extra; the drawables actually drawn are chosen by the "type"
	 * preference.
	 */
	int lighterType = 0;
	/**
	 * tops and bottoms are parallel arrays of eight entries indexed by the "type" preference, so
	 * that value must stay within 0..7.
	 */
	public static final int tops[] = { R.drawable.a, R.drawable.a2,
			R.drawable.a3, R.drawable.a4, R.drawable.a5, R.drawable.a6,
			R.drawable.a7, R.drawable.a8 };
	public static final int bottoms[] = { R.drawable.aqsw, R.drawable.aqsw2,
			R.drawable.aqsw3, R.drawable.aqsw4, R.drawable.aqsw5,
			R.drawable.aqsw6, R.drawable.aqsw7, R.drawable.aqsw8 };
	private SharedPreferences prefs;

	private Context c = this;

	/**
	 * Holds all lighter state; the UI thread writes it through the public setters and the render
	 * thread reads it in run().
	 */
	class LighterView extends SurfaceView implements Runnable {

		/**
		 * Threshold for the filtered acceleration change (in m/s²) above which the activity
		 * reports a shake.
		 */
		private final int SHAKE_INSENSITIVITY = 8;
		private final int RUNNING_SLEEP_TIME = 15;
		/**
		 * Example: an 800 px tall view gives a 480 px tall lighter and, at 75 percent, a 360 px
		 * wide one.
		 */
		private final int LIGHTER_SIZE = 60; // proc from size
		private final int LIGHTER_DISTANCE_FROM_FLOOR = 0; // proc from size
		private final int PROPORTION_WIDTH_TO_HEIGHT = 75; // percent
		private final int HEAD_HEIGHT = 32; // proc from height
		/**
		 * The head angle always stays within [-150, 0]: 0 means closed, -150 means fully open, and
		 * the rotation is counterclockwise.
		 */
		private final int MAX_DEGRRES_TOP_OPENED = -150; // from 0 do MAXDegree -
															// open
		private final int TOP_FALLING_SPEED = 14; // the more the quicker
		/**
		 * Divisor for drag distance: on 480x800, 1280/300 ≈ 4.27, so a 100 px drag changes the
		 * angle by about 23 degrees.
		 */
		private final int OPENING_SENSITIVITY = 300;
		/**
		 * Once released, a head above -90 degrees falls shut and a head at or below -90 springs
		 * fully open.
		 */
		private final int CLOSING_WHEN_HEAD_GETS_DEGREE = -90;
		private final int CIRCLE_ROTATING_SENSITYVITY = 4;
		private final int CATCHING_CIRCLE_BEYOND_IMAGE = 8; // to the pixels are
															// caught beyond
															// added
		private final int LIGHT_FIELD_PROC_OF_HEIGHT = 25; // in procs of height
															// and width
		private final int LIGHT_TRANSPARENCY = 190;
		/**
		 * Counted down per move event in setCircleRotate, not per frame.
		 */
		private final int KEEP_LIGHT_FOR_ROUNDS = 10;
		/**
		 * The flame drawing is never rotated beyond ±14 degrees; tilt beyond that shortens the
		 * flame instead.
		 */
		private final int MAX_FLAME_TILT = 14;
		private final int CIRCLE_LAUNCH_FLAME_INSENSITIVITY = 5;
		/**
		 * For each degree beyond MAX_FLAME_TILT, the flame top drops by 0.36% of the view height.
		 */
		private final double DECREASING_FLAME_HEIGHT_WHEN_TILTED = 0.0036;
		private final double FLAME_WIDTH_IN_PROC_OF_HEIGHT = 18;
		private final double FLAME_HEIGHT_IN_PROC_OF_HEIGHT = 60;
		private final double FLAME_HEIGHT_SPEED_CHANGING = 0.3;
		private final double FLAME_HEIGHT_MAX_CHANGE = 0.3;
		/**
		 * FLAME_DENSITY_SLOW and FLAME_DENSITY_FAST divide the tilt step: the slow one shrinks it
		 * while the flame is near upright, the fast one enlarges it while the flame is far tilted.
		 */
		private final double FLAME_DENSITY_SLOW = 1.4;
		private final double FLAME_DENSITY_FAST = 0.3;

		private int headLeftX, headLeftY, headRightX, headRightY;
		private int circleLeftX, circleLeftY, circleRightX, circleRightY;
		private int circleCenterX, circleCenterY;
		private Drawable lightLighter;

		// lighter parameters. Need float - because fo 45,5454 so badly
		private float lighterLeftX, lighterLeftY, lighterRightX, lighterRightY;
		private double lighterHeight, lighterWidth;
		private int flameLeftX, flameLeftY, flameRightX, flameRightY;
		private int roundLightKeeping; // keep light, cuz after ruling it will
										// disappear. How long it keeps on

		private Drawable bodyLighter, headLighter, circleLighter, flameLighter;

		private boolean canIMakeSound = true;
		private boolean canIDrawLight = false;
		/**
		 * headIsClosed and headIsOpened are recomputed together in demandOpenedOrClosedHead, and
		 * both are false while the head is between its end angles.
		 */
		private boolean headIsClosed = true;
		private boolean headIsOpened = false;
		/**
		 * Set by the accelerometer and cleared by updateHeadByShaking once the shake animation
		 * reaches its end angle.
		 */
		private boolean shaken = false;
		private boolean wasItOpenedWhenShaked = false; // true=Opened -
														// false=Closed
		private double circleAngleRotation = 0; // degrees
		private double headOpenedAngle; // degrees
		/**
		 * False while a finger is down; while true, drawHead snaps the head toward its nearer end.
		 */
		private boolean ifWeTakeOffFinger = true;
		private boolean flameIsOn = false;
		/**
		 * Loop flag for run(); set by onResume and cleared by onPause.
		 */
		private boolean isThatOk = false;
		/**
		 * True on the first frame after each start, so the geometry and body bounds are rebuilt
		 * for the current view size.
		 */
		private boolean firstRound = true;
		private Thread myThread = null;
		private Canvas myCanvas = null;
		private double currentFlameHeight = FLAME_HEIGHT_IN_PROC_OF_HEIGHT; // proc from height
		/**
		 * flameTiltInDegrees is the target set by the orientation listener, and
		 * curFlameTiltInDegrees follows it step by step each frame.
		 */
		private double flameTiltInDegrees = 0;
		private double curFlameTiltInDegrees = 0;
		private boolean currentlyDecreesFlameHeight = true; // if it decreeses or
															// inc
		boolean flashON = false;
		/**
		 * Refreshed on every frame from the measured view size in drawBackgroundRectangle.
		 */
		private float devWidth, devHeight;
		private boolean USE_FLASHLIGHT = true;
		private SurfaceHolder myHolder;
		/**
		 * Created only when the "flash" preference is on and the constructor succeeds; otherwise
		 * USE_FLASHLIGHT stays false.
		 */
		FlashlightProvider flashh;

		public LighterView(Context context) {
			super(context);

			myHolder = getHolder();
			// The flash preference is read once here, so changing it needs a new view.
			USE_FLASHLIGHT = getSharedPreferences(getPackageName(),
					Context.MODE_PRIVATE).getBoolean("flash", false);
			if (USE_FLASHLIGHT) {
				try {
					flashh = new FlashlightProvider(context);
				} catch (Exception e) {
					e.printStackTrace();
					USE_FLASHLIGHT = false;
				}
			}
		}

		@Override
		public void run() {
			// One pass equals one frame: sleep, lock the canvas, draw back to front, then post.
			while (isThatOk) {

				// Skips the sleep too, so the loop spins until the surface becomes valid or the
				// loop flag is cleared.
				if (!myHolder.getSurface().isValid()) {
					continue;
				}

				try {
					Thread.sleep(RUNNING_SLEEP_TIME);
				} catch (InterruptedException e) {
				}

				// The canvas is posted in the finally block, so it is released even if a drawing
				// step throws.
				try {
					myCanvas = myHolder.lockCanvas();
					synchronized (myHolder) {

						// This goes first because it also refreshes devWidth and devHeight, which
						// calculateParameters needs.
						drawBackgroundRectangle();

						// One time conditions
						if (firstRound) {
							calculateParameters();
						}

						// The glow is drawn before the body so it sits behind the lighter;
						// drawLight clears the flag, so each spark lasts one frame.
						if (canIDrawLight)
							drawLight();
						// The flame and flash go out whenever the head is closed or opened less
						// than 70 degrees.
						if (headIsClosed || headOpenedAngle > -70) {
							if (USE_FLASHLIGHT) {
								flashON = false;
								flashh.turnFlashlightOff();
							}// else this can be flashlight -> turn it off
							flameIsOn = false;
						}

						if (flameIsOn)
							drawFlame();

						// Reads the head bounds that drawHead sets later in this frame, so it uses
						// the previous frame's values.
						drawCircle();

						// Draw unchangable bodyLighter
						if (firstRound) {
							// drawBody only sets the bounds; the body itself is drawn on every
							// frame by the next line.
							drawBody();
						}
						bodyLighter.draw(myCanvas);

						// Runs before drawHead, which skips its own release snapping while a shake
						// is animating.
						updateHeadByShaking();
						drawHead();

					}
				} finally {
					if (myCanvas != null) {
						myHolder.unlockCanvasAndPost(myCanvas);
					}
				}
				firstRound = false;
			}
		}

		/**
		 * If the shake began with the head fully open, it falls shut by 14 degrees per frame.
		 * Otherwise it opens to -90 (0, -14 … -84, then -90), after which drawHead's snap carries
		 * it on to -150.
		 */
		private void updateHeadByShaking() {
			// The shake preference is read again on every frame, so turning it off halts an
			// ongoing shake animation.
			if ((getSharedPreferences(getPackageName(),
					Context.MODE_PRIVATE).getBoolean("shake", false))
					&& shaken) {
				if (wasItOpenedWhenShaked) {
					if (headOpenedAngle + TOP_FALLING_SPEED <= 0) {
						headOpenedAngle += TOP_FALLING_SPEED;
					} else {
						headOpenedAngle = 0;
						shaken = false;
					}
				} else {
					if (headOpenedAngle - TOP_FALLING_SPEED >= CLOSING_WHEN_HEAD_GETS_DEGREE) {
						headOpenedAngle -= TOP_FALLING_SPEED;
					} else {
						headOpenedAngle = CLOSING_WHEN_HEAD_GETS_DEGREE;
						shaken = false;
					}
				}
			}
		}

		/**
		 * Example on 480x800: height 480, width 360, bottom 800, top 320, left 60, right 420.
		 */
		private void calculateParameters() {

			lighterHeight = LIGHTER_SIZE * devHeight / 100; // it's our height,
															// the rest we will
															// scale by this
			lighterWidth = lighterHeight * PROPORTION_WIDTH_TO_HEIGHT / 100;
			lighterWidth = (lighterWidth > devWidth ? devWidth : lighterWidth); // width
																				// can't
																				// be
																				// bigger
																				// than
																				// screen
																				// x

			lighterRightY = devHeight - devHeight * LIGHTER_DISTANCE_FROM_FLOOR
					/ 100;

			lighterLeftY = (int) (lighterRightY - lighterHeight);
			lighterLeftX = (int) (devWidth / 2 - lighterWidth / 2);
			lighterRightX = (int) (devWidth / 2 + lighterWidth / 2);

		}

		private void drawHead() {

			// Runs only while released and not shaking: from -60 the head goes -46, -32 … and
			// clamps at 0; from -100 it goes -114 … and clamps at -150.
			if (ifWeTakeOffFinger && !shaken) {
				if (headOpenedAngle > CLOSING_WHEN_HEAD_GETS_DEGREE) {
					headOpenedAngle += TOP_FALLING_SPEED;
					headOpenedAngle = (headOpenedAngle > 0 ? 0 : headOpenedAngle);
				} else if (headOpenedAngle <= CLOSING_WHEN_HEAD_GETS_DEGREE) {
					headOpenedAngle -= TOP_FALLING_SPEED;
					headOpenedAngle = (headOpenedAngle < MAX_DEGRRES_TOP_OPENED ? MAX_DEGRRES_TOP_OPENED
							: headOpenedAngle);
				}
			}

			myCanvas.save();
			// Hinges at the head's bottom-left corner; the rotation uses the bounds from the
			// previous frame, because they are recomputed below.
			myCanvas.rotate((float) headOpenedAngle, headLeftX, headRightY);
			// Insets the head by 1.875% of the lighter width on each side.
			headLeftX = (int) (lighterLeftX + lighterWidth * 0.0375 / 2);
			headLeftY = (int) lighterLeftY;
			headRightX = (int) (lighterRightX - lighterWidth * 0.0375 / 2);

			// The head's bottom edge sits 68% of the lighter height above the bottom, e.g. 800 -
			// 480*0.68 ≈ 473.
			headRightY = (int) (lighterRightY - lighterHeight * 68 / 100);

			// Fetched on every frame, so a change to the "type" preference shows up without a
			// restart.
			headLighter = getResources().getDrawable(
					tops[prefs.getInt("type", 0)]);

			headLighter.setBounds(headLeftX, headLeftY, headRightX,
					headRightY);

			headLighter.draw(myCanvas);

			myCanvas.restore();

			// Keeps headIsOpened and headIsClosed in step with this frame's angle.
			demandOpenedOrClosedHead();
		}

		/**
		 * Picks a step size from the gap between the target and current tilt. Example: target -30,
		 * current 0 gives sqrt(30) ≈ 5.5, so a step of 3, divided by 1.4 for about 2.14 degrees
		 * per frame.
		 */
		private void setFlameDensinity() {

			double speedy = Math.sqrt(Math.abs(this.flameTiltInDegrees
					- this.curFlameTiltInDegrees));
			speedy = (speedy > 6) ? 10 : (speedy > 3 ? 3 : 1);
			speedy /= (Math.abs(curFlameTiltInDegrees) > MAX_FLAME_TILT + speedy ? this.FLAME_DENSITY_FAST
					: this.FLAME_DENSITY_SLOW);

			if (this.flameTiltInDegrees > this.curFlameTiltInDegrees + speedy) {
				this.curFlameTiltInDegrees += speedy;
			} else if (this.flameTiltInDegrees < this.curFlameTiltInDegrees
					- speedy)
				this.curFlameTiltInDegrees -= speedy;

			// Keeps the current tilt out of (-0.1, 0.1) by setting such values to 0.1.
			if (this.curFlameTiltInDegrees > -0.1 && this.curFlameTiltInDegrees
					< 0.1) {
				this.curFlameTiltInDegrees = 0.1;
			}
		}

		private void drawFlame() {
			setFlameDensinity();

			// The height swings by 0.3 per frame and turns once it passes 60 ± 0.3, so it stays
			// roughly between 59.4 and 60.6 percent.
			if (currentlyDecreesFlameHeight) {
				currentFlameHeight -= FLAME_HEIGHT_SPEED_CHANGING;

				if (currentFlameHeight + FLAME_HEIGHT_MAX_CHANGE
						< FLAME_HEIGHT_IN_PROC_OF_HEIGHT) {
					currentlyDecreesFlameHeight = false;
				}
			} else {
				currentFlameHeight += FLAME_HEIGHT_SPEED_CHANGING;

				if (currentFlameHeight - FLAME_HEIGHT_MAX_CHANGE
						> FLAME_HEIGHT_IN_PROC_OF_HEIGHT) {
					currentlyDecreesFlameHeight = true;
				}
			}

			// flame settings
			int flameWidth = (int) (FLAME_WIDTH_IN_PROC_OF_HEIGHT * devHeight
					/ 100);
			// Example on an 800 px view: flame width 144 px and height about 480 px.
			int flameHeight = (int) (currentFlameHeight * devHeight / 100);

			// if too much to side - reduce flame height
			double rez = (Math.abs(curFlameTiltInDegrees) > MAX_FLAME_TILT ? (Math
					.abs(curFlameTiltInDegrees) - MAX_FLAME_TILT)
					* DECREASING_FLAME_HEIGHT_WHEN_TILTED
					: 0);
			// /// update flame parameters
			flameLeftX = (int) ((headLeftX + headRightX) / 2.13 - flameWidth
					/ 2);
			flameLeftY = (int) (headRightY - flameHeight + rez * devHeight);
			flameRightX = (int) ((headLeftX + headRightX) / 2.13 + flameWidth
					/ 2);
			// The flame's base sits on the head's hinge line.
			flameRightY = headRightY;

			// fix too much rotation - for fire field

			double newDegree = curFlameTiltInDegrees;

			newDegree = (Math.abs(curFlameTiltInDegrees) > MAX_FLAME_TILT ? newDegree
					> 0 ? MAX_FLAME_TILT : -MAX_FLAME_TILT
					: newDegree);

			// /// draw flame
			flameLighter = getResources().getDrawable(
					R.drawable.abhyh);
			flameLighter.setBounds(flameLeftX, flameLeftY, flameRightX,
					flameRightY);

			myCanvas.save();
			// Rotates about the flame's bottom center, so the base stays put while the top leans.
			myCanvas.rotate((float) newDegree, (flameLeftX + flameRightX) / 2,
					flameRightY);
			flameLighter.draw(myCanvas);
			myCanvas.restore();

		}

		/**
		 * The wheel is a square whose side is 20% of the head width. Example: head x 66..413 gives
		 * a side of about 69 px, a center x of 346, and, for head y 320..473, a center y of 410.
		 */
		private void drawCircle() {

			circleCenterX = (int) (headRightX * 0.84);
			circleCenterY = (int) ((headLeftY + headRightY) * 0.518);

			// circle size is a fraction of the head width
			circleLeftX = circleCenterX
					- (int) ((headRightX - headLeftX) * 0.2) / 2;
			circleLeftY = circleCenterY
					- (int) ((headRightX - headLeftX) * 0.2) / 2;
			circleRightX = circleCenterX
					+ (int) ((headRightX - headLeftX) * 0.2) / 2;
			circleRightY = circleCenterY
					+ (int) ((headRightX - headLeftX) * 0.2) / 2;

			circleLighter = getResources().getDrawable(R.drawable.aa);

			circleLighter.setBounds(circleLeftX, circleLeftY, circleRightX,
					circleRightY);

			myCanvas.save();
			// The rotation angle is set absolutely by setCircleRotate, not built up frame by
			// frame.
			myCanvas.rotate((float) circleAngleRotation, circleCenterX,
					circleCenterY);

			circleLighter.draw(myCanvas);

			myCanvas.restore();

		}

		private void drawLight() {

			lightLighter = getResources().getDrawable(R.drawable.agttg);
			// The glow extends 25% of the view height beyond each side of the wheel.
			lightLighter.setBounds(
					(int) (circleLeftX - devHeight * LIGHT_FIELD_PROC_OF_HEIGHT
							/ 100),
					(int) (circleLeftY - devHeight * LIGHT_FIELD_PROC_OF_HEIGHT
							/ 100),
					(int) (circleRightX + devHeight
							* LIGHT_FIELD_PROC_OF_HEIGHT / 100),
					(int) (circleRightY + devHeight
							* LIGHT_FIELD_PROC_OF_HEIGHT / 100));

			lightLighter.draw(myCanvas);
			lightLighter.setAlpha(LIGHT_TRANSPARENCY);
			// Clears the request, so the glow needs a new wheel movement to appear again.
			canIDrawLight = false;
		}

		private void drawBody() {

			bodyLighter = getResources().getDrawable(bottoms[prefs.getInt(
					"type", 0)]);

			bodyLighter.setBounds((int) lighterLeftX, (int) lighterLeftY,
					(int) lighterRightX, (int) lighterRightY);

		}

		private void drawBackgroundRectangle() {

			// Also stores the measured view size for every later step in this frame.
			Paint blackBackground = new Paint();
			blackBackground.setColor(Color.BLACK);

			devWidth = getMeasuredWidth();
			devHeight = getMeasuredHeight();

			myCanvas.drawRect(0, 0, devWidth, devHeight, blackBackground);

		}

		public void onPause() {
			// Clears the loop flag before the join, so run() exits and the join returns.
			// firstRound is reset so the next start rebuilds the geometry; flashON is kept, so
			// onResume can turn the flash back on.
			isThatOk = false;
			try {
				myThread.join();
			} catch (Exception e) {
			}
			myThread = null;
			firstRound = true;
			if (flashON)
				flashh.turnFlashlightOff();

		}

		public void onResume() {
			isThatOk = true;
			myThread = new Thread(this);
			myThread.start();
			if (flashON)
				flashh.turnFlashlightOn();
		}

		// / if user has touched in the area top of cigLighter - than cached
		public boolean checkIfCachedHead(float x, float y) {
			if (headIsClosed) {
				if (y < headRightY + devHeight / 8)
					return true;
			} else {
				if (y < headRightY + devHeight / 6)
					if (x < devWidth / 4)
						return true;
			}
			return false;
		}

		public boolean checkIfCachedCircle(float x, float y) {
			// The hit box grows by 8% of the view height on each side, and the wheel counts only
			// while the head is not closed.
			int edge = (int) (devHeight * this.CATCHING_CIRCLE_BEYOND_IMAGE
					/ 100);
			if ((x > circleLeftX - edge) && (x < circleRightX + edge)
					&& (y > circleLeftY - edge) && (y < circleRightY + edge))
				if (!headIsClosed)
					return true;

			return false;
		}

		public void setShaken(boolean shaken) {
			// The direction is captured only when a shake starts, so repeated shake events during
			// the animation do not reverse it.
			if (!this.shaken) {
				if (this.headOpenedAngle == this.MAX_DEGRRES_TOP_OPENED) {
					wasItOpenedWhenShaked = true;
				} else {
					wasItOpenedWhenShaked = false;
				}
			}

			this.shaken = shaken;
		}

		public void setHeadOpenedAngle(float headOpenedAngle) {
			// Drags change the angle only while the finger is down or the head rests fully closed
			// or fully open.
			if (headIsClosed || headIsOpened || !ifWeTakeOffFinger) { // because
																		// else
																		// we
																		// will
																		// catch
																		// circle
																		// many
																		// times

				headOpenedAngle /= ((devWidth + devHeight) / this.OPENING_SENSITIVITY);

				// scrolling down- not allow to fall through bottom
				this.headOpenedAngle += headOpenedAngle;
				// Clamps the result to [-150, 0], so dragging up or left opens the head and
				// dragging down or right closes it.
				this.headOpenedAngle = (this.headOpenedAngle >= 0 ? 0
						: this.headOpenedAngle);
				this.headOpenedAngle = (this.headOpenedAngle
						> MAX_DEGRRES_TOP_OPENED ? this.headOpenedAngle
						: MAX_DEGRRES_TOP_OPENED);

				demandOpenedOrClosedHead();
			}
		}

		/**
		 * The rotation is 4 times the vertical distance from the touch-down point. Each increase
		 * (finger moving down) makes a spark, and an increase of more than devHeight/5 in one
		 * event lights the flame: on an 800 px view that is 160 degrees, or 40 px of finger travel
		 * between two events.
		 */
		public void setCircleRotate(float y1, float y2, boolean justDown) {

			// Turns only while a finger is down on a fully opened head.
			if (headIsOpened && !ifWeTakeOffFinger) {
				if (!headIsClosed) {
					double oldRotation = circleAngleRotation;
					circleAngleRotation = (y2 - y1)
							* this.CIRCLE_ROTATING_SENSITYVITY;

					// turn clicker only in one size. Because when we "ruling"
					// with the wheel - my hand returns back to the begining
					// position.
					// condition->oldCircleRotation is bigger than current
					if (circleAngleRotation > oldRotation && !justDown) {
						if (canIMakeSound) {
							// This sound flag is set back to true on ACTION_UP.
							canIMakeSound = false;
						}

						canIDrawLight = true;
						roundLightKeeping = this.KEEP_LIGHT_FOR_ROUNDS;

						// so flame will arise only with fuller rotating. Let's
						// take 1/5 screen
						if (circleAngleRotation > oldRotation + this.devHeight / 5) {
							if (USE_FLASHLIGHT) {
								if (headIsOpened) {
									flashON = true;
									flashh.turnFlashlightOn();
								}

							}

							flameIsOn = true;
						}
					} else {
						// Movements that do not raise the rotation use up the remaining light
						// rounds before the spark stops.
						if (roundLightKeeping > 0) {
							roundLightKeeping--;
						} else
							canIDrawLight = false;
					}
				}
			}
		}

		private void demandOpenedOrClosedHead() {
			// Exact equality works because every clamp assigns these end values directly.
			headIsOpened = (headOpenedAngle == MAX_DEGRRES_TOP_OPENED ? true
					: false);
			headIsClosed = (headOpenedAngle == 0 ? true : false);

		}

		public void setIfWeTakeOffFinger(boolean state) {

			this.ifWeTakeOffFinger = state;

		}

		/**
		 * Called from the orientation listener; smoothed each frame in setFlameDensinity.
		 */
		public void setFlameTiltInDegrees(int flameTiltInDegrees) {
			this.flameTiltInDegrees = flameTiltInDegrees;
		}

		public void setCanIMakeSound(boolean canIMakeSound) {
			this.canIMakeSound = canIMakeSound;
		}

		public int getSHAKE_INSENSITIVITY() {
			return SHAKE_INSENSITIVITY;
		}

	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set whole screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The same private preference file holds "type", "flash" and "shake".
		prefs = getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE);
		// commit() writes the flag synchronously before the view is built.
		prefs.edit().putBoolean("haveBennSomewhereElse", true).commit();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		lighterType = this.getIntent().getIntExtra("lighter", 0);

		myLighter = new LighterView(this);
		myLighter.setOnTouchListener(this);
		setContentView(myLighter);

		// The listeners are set up after myLighter exists, because their callbacks call it.
		setOrientationParametersAndSmokeApperance();

		// shakeFeatures!
		setShakingDetector();

	}

	private void setShakingDetector() {
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mSensorManager.registerListener(mSensorListener, mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		mAccel = 0.00f;
		// Starting both readings at gravity makes the first delta small for a device at rest.
		mAccelCurrent = SensorManager.GRAVITY_EARTH;
		mAccelLast = SensorManager.GRAVITY_EARTH;
	}

	private void setOrientationParametersAndSmokeApperance() {
		this.myOrientationEventListener = new OrientationEventListener(this,
				SensorManager.SENSOR_DELAY_NORMAL) {

			@Override
			public void onOrientationChanged(int orientation) {

				// Adding the display rotation makes the angle relative to the current screen
				// orientation, and values over 360 wrap back.
				Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay();
				int curDegrees = 0;
				curDegrees = display.getRotation() == Surface.ROTATION_90 ? orientation + 90 : (display
						.getRotation() == Surface.ROTATION_180 ? orientation + 180 : (display
						.getRotation() == Surface.ROTATION_270 ? orientation + 270 : orientation));

				curDegrees = (curDegrees > 360 ? curDegrees - 360 : curDegrees);
				// Example: 30 degrees gives a tilt of -30, 100 gives -90, 200 gives 90, and 300
				// gives 359-300 = 59; values of 0, 360 or below 0 leave the tilt unchanged.
				if (curDegrees > 0
						&& curDegrees <= 90) {
					myLighter
							.setFlameTiltInDegrees(-curDegrees);
				} else if (curDegrees > 90
						&& curDegrees <= 180) {
					myLighter.setFlameTiltInDegrees(-90);
				} else if (curDegrees > 180
						&& curDegrees <= 270) {
					myLighter.setFlameTiltInDegrees(90);
				} else if (curDegrees > 270
						&& curDegrees < 360) {
					myLighter
							.setFlameTiltInDegrees(359 - curDegrees);
				}

			}
		};

		if (this.myOrientationEventListener.canDetectOrientation()) {
			this.myOrientationEventListener.enable();

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the render thread and relights the flash if it was on before the pause.
		myLighter.onResume();
		this.myOrientationEventListener.enable();
		// Any exception from registering again is ignored.
		try {
			mSensorManager
					.registerListener(mSensorListener, mSensorManager
							.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
							SensorManager.SENSOR_DELAY_NORMAL);
		} catch (Exception ex) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Input sources stop before the render thread is joined.
		mSensorManager.unregisterListener(mSensorListener);
		this.myOrientationEventListener.disable();
		myLighter.onPause();
	}

	// here if put more filter - even more smooth. Change values
	private final SensorEventListener mSensorListener = new SensorEventListener() {

		public void onSensorChanged(SensorEvent se) {
			float x = se.values[0];
			float y = se.values[1];
			float z = se.values[2];
			mAccelLast = mAccelCurrent;
			// Acceleration magnitude including gravity, about 9.8 m/s² at rest.
			mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
			float delta = mAccelCurrent - mAccelLast;
			// A decaying sum of changes in magnitude: at rest it fades toward 0, and a jump from
			// 9.8 to 20 adds 10.2, which passes the threshold of 8.
			mAccel = mAccel * 0.9f + delta; // perform low-cut filter
			if (mAccel > myLighter.getSHAKE_INSENSITIVITY()) {
				// A shake is reported only when the "shake" preference is on.
				if ((getSharedPreferences(getPackageName(),
						Context.MODE_PRIVATE).getBoolean("shake",
								false)))
					myLighter.setShaken(true);

			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

	};

	@Override
	public boolean onTouch(View v, MotionEvent me) {
		switch (me.getAction()) {

		case MotionEvent.ACTION_DOWN: {
			// Marks the finger as down before the hit tests, because setCircleRotate requires it.
			myLighter.setIfWeTakeOffFinger(false);

			downTouchX = me.getX();
			downTouchY = me.getY();
			downLastMoveX = me.getX();
			downLastMoveY = me.getY();
			ifWeCachedHead = myLighter.checkIfCachedHead(downTouchX,
					downTouchY);
			ifWeCachedCircle = myLighter.checkIfCachedCircle(downTouchX, downTouchY);
			// Passing the same y with justDown true resets the rotation to 0 without lighting
			// anything, so later moves measure from this point.
			if(ifWeCachedCircle)myLighter.setCircleRotate(downTouchY, me.getY(), true);
			break;
		}
		case MotionEvent.ACTION_MOVE: {

			// used to rotate head
			if (ifWeCachedHead) {
				// The drag distance in x and in y are added together, so diagonal drags toward the
				// top-left open the head fastest.
				myLighter.setHeadOpenedAngle((me.getX() - downLastMoveX)
						+ (me.getY() - downLastMoveY));
			}
			// used to rotate circle
			if (ifWeCachedCircle) {
				myLighter.setCircleRotate(downTouchY, me.getY(), false);
			}
			// Updated after both uses, so the head's next delta starts from this event.
			downLastMoveX = me.getX();
			downLastMoveY = me.getY();

			break;
		}

		case MotionEvent.ACTION_UP: {
			// Releasing lets drawHead snap the head and drops both grabs until the next
			// ACTION_DOWN.
			myLighter.setIfWeTakeOffFinger(true);
			ifWeCachedHead = false;
			ifWeCachedCircle = false;
			myLighter.setCanIMakeSound(true);

			break;
		}

		}
		// Returning true keeps the move and up events of this gesture coming to this listener.
		return true;
	}
}
