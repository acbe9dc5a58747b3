/*
 * Drives MainActivity and its GameSurface under Robolectric as a user would: touching Play,
 * pressing gas or brake, tilting, backing out and sharing the result. It checks the start page,
 * controls, traffic, points, crashes, ads and lifecycle. The game keeps state in static fields, so
 * each test first resets them as a fresh process would. After Play the race is drawn by GameThread
 * on its own thread, which locks the surface holder around each draw. Tests that step the physics
 * therefore hold that same lock, keeping the loop out, and call onDraw themselves, so the number
 * of frames is exact. The static helpers are shared with FileUploadTest and Start.
 */
package draridor.carracingdesert;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private GameSurface game;

	/** Robolectric decodes no audio: it is told how long the raw sounds are. */
	static void giveSoundsMediaInfo() {
		// ShadowMediaPlayer takes durations in milliseconds: 32000 for the motor and 1000 for the
		// coin, both with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://draridor.carracingdesert/" + R.raw.motor), new ShadowMediaPlayer.MediaInfo(32000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://draridor.carracingdesert/" + R.raw.coin), new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** As in a new process: the game keeps its state in static fields. */
	static void newProcess() {
		MainActivity.game = null;
		MainActivity.page = 0;
		// These fields are not visible from here, so reflection sets them to the values a new
		// process starts with.
		ReflectionHelpers.setStaticField(GameSurface.class, "total_point", 0);
		ReflectionHelpers.setStaticField(GameSurface.class, "max_point", 1000);
		ReflectionHelpers.setStaticField(GameSurface.class, "crash_step", 0);
		ReflectionHelpers.setStaticField(GameSurface.class, "acc_index", -1);
		GameSurface.p5000 = false;
		giveSoundsMediaInfo();
	}

	@Before
	public void launch() {
		newProcess();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void close() {
		controller.pause().stop().destroy();
	}

	static void touch(View view, int action, float x, float y) {
		// Down and event time are both now, and metaState is 0; the event is recycled once it has
		// been dispatched.
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 100 times at 50 ms, about five seconds, then asserts, so a timeout fails the
		// test instead of passing silently.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	/** Touches the Play half of the start picture, as a user does. */
	static void touchPlay(Activity activity) {
		touch(activity.findViewById(R.id.imageView1), MotionEvent.ACTION_DOWN, 10, 10);
		// Idling runs the work that Play posts to the main looper, including the surface-created
		// callback that starts the race.
		shadowOf(getMainLooper()).idle();
	}

	/** Plays and waits for the race's first frame. */
	private void play() throws InterruptedException {
		touchPlay(activity);
		game = MainActivity.game;
		// The first frame is drawn on the game's own thread, so the test polls until traffic
		// appears.
		waitFor(() -> !game.cars.isEmpty());
	}

	private void gas(int action) {
		// The gas pedal is the bottom-right corner, 20 px in from each edge; the brake is the
		// matching bottom-left point used further down.
		touch(game, action, game.width - 20, game.height - 20);
	}

	private void frames(int count) {
		// A single canvas serves every frame, because the screen shadow only draws into a bitmap
		// and does nothing on unlock.
		Canvas canvas = game.getHolder().lockCanvas();
		for (int i = 0; i < count; i++)
			game.onDraw(canvas);
	}

	private CarResources sounds() {
		// The private crx field holds the motor and coin players that the sound assertions read.
		return ReflectionHelpers.getField(game, "crx");
	}

	private static int totalPoints() {
		return ReflectionHelpers.getStaticField(GameSurface.class, "total_point");
	}

	private Car car(int road_line, int x_pos, long s, int vector) {
		// The car goes straight into game.cars, so the next onDraw moves, scores or crashes it
		// like generated traffic.
		Car car = new Car(game, 0, road_line, 15, s, 5, 0, x_pos, vector, false, 1);
		game.cars.add(car);
		return car;
	}

	@Test
	public void launchShowsTheStartPage() {
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(MainActivity.game.interstitial.isLoaded());

		assertEquals("Fix this position and touch Play", ((TextView) activity.findViewById(R.id.textView111)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.progressBar1).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView1).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.imageView2).getVisibility());
		LinearLayout mainLayout = (LinearLayout) activity.findViewById(R.id.mainLayout);
		assertTrue(mainLayout.getChildAt(mainLayout.getChildCount() - 1) instanceof AdView);
	}

	@Test
	public void playStartsTheRace() throws InterruptedException {
		play();

		assertEquals(1, MainActivity.page);
		// Showing the interstitial clears its loaded flag, so false here means Play showed it.
		assertFalse("the interstitial is shown", game.interstitial.isLoaded());
		ViewGroup race = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertSame(game, race.getChildAt(0));
		assertTrue(race.getChildAt(1) instanceof AdView);
		gas(MotionEvent.ACTION_DOWN);
		waitFor(() -> game.getDistance() > 0);

		// recreated in the same process, the activity races on a surface of its own
		controller.recreate();
		activity = controller.get();
		game = MainActivity.game;
		assertSame(activity, game.context);
		assertSame(game, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		waitFor(() -> !game.cars.isEmpty());
	}

	@Test
	public void gasSpeedsUpReleaseIdlesBrakeSlows() throws InterruptedException {
		play();
		// Holding the holder's lock stops GameThread from drawing between the test's own frames.
		synchronized (game.getHolder()) {
			game.cars.clear();
			assertFalse(sounds().motor.isPlaying());
			gas(MotionEvent.ACTION_DOWN);
			// ShadowBitmap records which drawable the pedal bitmap came from, which shows the
			// pressed image is in place.
			assertEquals(R.drawable.gas_pressed, shadowOf((Bitmap) ReflectionHelpers.getField(game, "gas")).getCreatedFromResId());
			assertTrue(sounds().motor.isPlaying());
			// At GameThread.FPS 24, 48 frames are two seconds of gas.
			frames(48);
			assertTrue(game.player.v > 5);
			assertTrue(game.getDistance() > 100);

			double v = game.player.v;
			gas(MotionEvent.ACTION_UP);
			assertEquals(R.drawable.gas, shadowOf((Bitmap) ReflectionHelpers.getField(game, "gas")).getCreatedFromResId());
			frames(3);
			// Speed lost over three frames without gas; braking must lose more over the same three
			// frames.
			double idling = v - game.player.v;
			assertTrue(idling > 0);

			v = game.player.v;
			touch(game, MotionEvent.ACTION_DOWN, 20, game.height - 20);
			assertEquals(R.drawable.drag_pressed, shadowOf((Bitmap) ReflectionHelpers.getField(game, "drag")).getCreatedFromResId());
			frames(3);
			assertTrue(v - game.player.v > idling);
		}
	}

	@Test
	public void tiltSteersTheCarOnTheRoad() throws InterruptedException {
		play();
		SensorEventBuilder tilt = SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		synchronized (game.getHolder()) {
			game.cars.clear();
			game.player.v = 10;
			int x = game.player.x_pos;
			// An x value of -2 steers toward larger x_pos with a positive rotation, and +2 the
			// other way. After 100 more frames the car must sit exactly on the max_x or min_x
			// clamp.
			activity.onSensorChanged(tilt.setValues(new float[] {-2, 1, 9.8f}).build());
			frames(1);
			assertTrue(game.player.x_pos > x);
			assertTrue(game.player.rotate > 0);
			frames(100);
			assertEquals(game.max_x, game.player.x_pos);

			activity.onSensorChanged(tilt.setValues(new float[] {2, 1, 9.8f}).build());
			frames(1);
			assertTrue(game.player.rotate < 0);
			frames(100);
			assertEquals(game.min_x, game.player.x_pos);
		}
	}

	@Test
	public void trafficComesBothWaysAndBrakesBehindACar() throws InterruptedException {
		play();
		synchronized (game.getHolder()) {
			assertTrue(game.cars.stream().anyMatch(car -> car.vector == 1));
			assertTrue(game.cars.stream().anyMatch(car -> car.vector == -1));

			// Start prints distance divided by 20 as metres, so this puts the player 4000 m on;
			// one frame later there must be traffic ahead going both ways.
			game.player.s = 4000 * 20;
			frames(1);
			assertTrue(game.cars.stream().filter(car -> car.s > game.getDistance()).anyMatch(car -> car.vector == 1));
			assertTrue(game.cars.stream().filter(car -> car.s > game.getDistance()).anyMatch(car -> car.vector == -1));

			game.cars.clear();
			// The road centre plus a quarter of its width gives the middle of the right half; for
			// a width of 800 and a road of 400 that is 500.
			int lane3 = game.width / 2 + game.getRoadWidth() / 4;
			Car ahead = car(3, lane3, game.getDistance() + 3000, 1);
			// The car two car heights behind in the same lane must brake (drag true), while the
			// one in front must not.
			Car behind = car(3, lane3, game.getDistance() + 3000 - game.getCarHeight() * 2, 1);
			frames(1);
			assertTrue(behind.drag);
			assertFalse(ahead.drag);
		}
	}

	@Test
	public void passingEarnsPointsByLaneAndCrashesTakeThemOff() throws InterruptedException {
		play();
		synchronized (game.getHolder()) {
			game.cars.clear();
			// Two car heights behind the player counts as passed: a lane 3 car gives 100 points, a
			// lane 2 car at the player's x gives 1000 more (1100), and an oncoming lane 1 car
			// gives 2000 more (3100).
			long behind = game.getDistance() - game.getCarHeight() * 2;
			car(3, game.width / 2 + game.getRoadWidth() / 4, behind, 1);
			frames(1);
			assertEquals(100, totalPoints());
			assertTrue(sounds().coin.isPlaying());

			car(2, game.player.x_pos + 10, behind, 1);
			frames(1);
			assertEquals(1100, totalPoints());

			Car oncoming = car(1, game.width / 2 - game.getRoadWidth() / 4 + game.getRoadWidth() / 15, behind, -1);
			// The player is moved to min_x, next to the oncoming car, and the test also checks the
			// car stayed in lane 1 rather than being moved.
			game.player.x_pos = game.min_x;
			frames(1);
			assertEquals(1, oncoming.road_line);
			assertEquals(3100, totalPoints());

			game.cars.clear();
			// A car only 60 ahead at the player's x is a crash, which takes 300 off the points:
			// 3100 becomes 2800.
			car(2, game.player.x_pos, game.getDistance() + 60, 1);
			frames(1);
			assertEquals(2800, totalPoints());
		}
	}

	@Test
	public void crashPushesApartAndEverySecondShowsTheInterstitial() throws InterruptedException {
		play();
		synchronized (game.getHolder()) {
			// Loading sets the flag, so after the first crash it stays set, and after the second
			// crash showing the ad clears it.
			game.interstitial.loadAd(new AdRequest.Builder().build());
			game.cars.clear();
			game.player.v = 10;
			Car first = car(2, game.player.x_pos, game.getDistance() + 95, 1);
			frames(1);
			assertTrue(first.crashed);
			assertTrue(game.player.v < 10);
			// The crash slows the player below 10 and pushes the car ahead by more than one car
			// height.
			assertTrue(first.s - game.getDistance() > game.getCarHeight());
			assertTrue(game.interstitial.isLoaded());

			game.cars.clear();
			car(2, game.player.x_pos, game.getDistance() + 95, 1);
			frames(1);
			assertFalse(game.interstitial.isLoaded());
		}
	}

	@Test
	public void pauseStopsEngineAndAccelerometerResumeListens() throws InterruptedException {
		play();
		gas(MotionEvent.ACTION_DOWN);
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// Playing registers the activity as accelerometer listener. Pause must stop the motor,
		// unregister the listener and release the wake lock, and resume must register and acquire
		// again.
		assertTrue(shadowOf(sensors).hasListener(activity));

		controller.pause();
		assertFalse(sounds().motor.isPlaying());
		assertFalse(shadowOf(sensors).hasListener(activity));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		controller.resume();
		assertTrue(shadowOf(sensors).hasListener(activity));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void backAsksBeforeExit() {
		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to exit?", shadowOf(dialog).getMessage().toString());
		// The negative button only closes the dialog; the positive one kills the process, which
		// ShadowProcess records.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void shareResultReturnsToTheStartPageAndPlayStartsANewRace() throws InterruptedException {
		play();
		// The loop thread is captured first so the test can check that sharing ends it. Sharing
		// also clears MainActivity.game and brings back the start page; the next Play must build a
		// new surface in the content view.
		Thread loop = ReflectionHelpers.getField(game, "mainLoop");
		GameSurface first = game;

		activity.share_result();
		shadowOf(getMainLooper()).idle();
		assertFalse(loop.isAlive());
		assertNull(MainActivity.game);
		assertEquals("Fix this position and touch Play", ((TextView) activity.findViewById(R.id.textView111)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView1).getVisibility());

		play();
		assertNotNull(game);
		assertNotSame(first, game);
		assertSame(game, ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0));
	}
}
