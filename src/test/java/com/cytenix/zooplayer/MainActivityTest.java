/*
 * Drives MainActivity through Robolectric's activity controller and main looper, and checks what
 * reaches the engine by reading back the messages logged under the CytenixEngine tag, in order.
 * The helpers supply what the test environment lacks: createSurface hands a holder with a real
 * Surface to the view's callbacks, touch builds multi-pointer MotionEvents, and passes and
 * runUntil step the looper one task at a time so the frame loop can be observed. The two shadow
 * sensors are registered before each test so the activity can find them.
 */
package com.cytenix.zooplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSurfaceView;

/** MainActivity's work, read from what the engine stand-in logs under the tag CytenixEngine. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * JUnit makes a new test instance per test, so each test gets a fresh controller and activity.
	 */
	private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
	private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
	/**
	 * Shadow sensors belong to no manager until addSensors registers them.
	 */
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private final Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
	private ShadowSensorManager sensors;
	/**
	 * Kept across calls so every event of one gesture carries the time of its ACTION_DOWN, which
	 * gesture detection measures from.
	 */
	private long downTime;

	@Before
	public void addSensors()
	{
		// Registering them with the application's sensor manager lets the activity's lookups by
		// type return these two instances.
		sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
		sensors.addSensor(accelerometer);
		sensors.addSensor(gravity);
	}

	private List<String> engine(String prefix)
	{
		// Keeps log order; an empty prefix matches every message.
		return ShadowLog.getLogsForTag("CytenixEngine").stream().map(log -> log.msg)
				.filter(msg -> msg.startsWith(prefix)).collect(Collectors.toList());
	}

	/** The window system's part: the current SurfaceView's callbacks get a holder with a valid surface. */
	private Surface createSurface(MainActivity activity)
	{
		// A Surface backed by a SurfaceTexture is valid, unlike the surface of a plain
		// FakeSurfaceHolder, which anInvalidSurfaceLeavesTheEngineUnset relies on.
		Surface surface = new Surface(new SurfaceTexture(false));
		SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder()
		{
			@Override public Surface getSurface() { return surface; }
		};
		// activity.surfaceView is read at call time, so after a resume replaces the view the
		// callbacks of the new view are the ones called.
		for (SurfaceHolder.Callback callback : holderOf(activity.surfaceView).getCallbacks())
			callback.surfaceCreated(holder);
		return surface;
	}

	private static ShadowSurfaceView.FakeSurfaceHolder holderOf(SurfaceView view)
	{
		return ((ShadowSurfaceView) shadowOf(view)).getFakeSurfaceHolder();
	}

	private void passes(int count)
	{
		// Runs exactly count tasks whatever they are, for tests that assert an exact sequence of
		// messages.
		for (int i = 0; i < count; i++)
			looper.runOneTask();
	}

	/** Steps the main looper until the engine logs one more message that starts with prefix. */
	private void runUntil(String prefix)
	{
		// The cap of 20 tasks keeps a loop that never logs from hanging; the test then fails on
		// its own assertions.
		int before = engine(prefix).size();
		for (int i = 0; i < 20 && engine(prefix).size() == before; i++)
			looper.runOneTask();
	}

	private MainActivity started()
	{
		// setup runs create, start, resume and makes the activity visible; the surface and one
		// rendered frame follow.
		MainActivity activity = controller.setup().get();
		createSurface(activity);
		runUntil("renderOneFrame");
		return activity;
	}

	/** Pointers get ids 0, 1, ... in the order of their coordinates. */
	private void touch(MainActivity activity, int action, float... xy)
	{
		// Robolectric's uptime follows the looper clock, so waitMillis moves it forward too.
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN)
			downTime = now;
		// xy holds x,y pairs: four floats give two pointers, and a trailing odd value is ignored.
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < properties.length; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// The trailing arguments set metaState, buttonState, x and y precision of 1, deviceId,
		// edgeFlags, source and flags.
		activity.dispatchTouchEvent(MotionEvent.obtain(downTime, now, action, properties.length, properties, coords,
				0, 0, 1, 1, 0, 0, 0, 0));
	}

	private static Configuration rotated(MainActivity activity, int orientation)
	{
		// Copies the current configuration so only the orientation differs and the live one is
		// left unchanged.
		Configuration configuration = new Configuration(activity.getResources().getConfiguration());
		configuration.orientation = orientation;
		return configuration;
	}

	private void waitMillis(long millis)
	{
		// Advances the clock and runs every task due in that span, which lets tap, double-tap and
		// long-press timeouts expire.
		looper.idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void startCreatesTheEngineOnAValidSurfaceThenBindsAndRenders()
	{
		MainActivity activity = controller.setup().get();
		assertEquals("com.cytenix.zooplayer.GPAHurling", activity.getPackageName());
		assertEquals("GPA Hurling", activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
		Surface surface = createSurface(activity);
		// Four tasks give two rounds of the loop, each rendering one frame and then polling for
		// triggers.
		passes(4);
		// 1 is Configuration.ORIENTATION_PORTRAIT, the default orientation here.
		assertEquals(List.of("setUserDataPath " + activity.getApplicationInfo().dataDir, "create assets",
				"initWindow " + surface, "onOrientationChangedEvent 1", "renderOneFrame", "getEngineTriggers 0",
				"renderOneFrame", "getEngineTriggers 0"), engine(""));
	}

	@Test
	public void anInvalidSurfaceLeavesTheEngineUnset()
	{
		MainActivity activity = controller.setup().get();
		for (SurfaceHolder.Callback callback : holderOf(activity.surfaceView).getCallbacks())
			callback.surfaceCreated(new ShadowSurfaceView.FakeSurfaceHolder());
		// An idle looper means the invalid surface posted no work at all.
		assertTrue(looper.isIdle());
		assertEquals(List.of(), engine(""));
	}

	@Test
	public void pauseStopsTheLoopAndANewSurfaceAfterResumeCreatesAndBindsAgain()
	{
		MainActivity activity = started();
		SurfaceView first = activity.surfaceView;
		controller.pause();
		assertTrue(looper.isIdle());
		// Pausing leaves no sensor listener registered.
		assertEquals(List.of(), sensors.getListeners());
		for (SurfaceHolder.Callback callback : holderOf(first).getCallbacks())
			callback.surfaceDestroyed(holderOf(first));
		runUntil("termWindow");
		controller.resume();
		// Resuming builds a new SurfaceView rather than reusing the first.
		assertNotSame(first, activity.surfaceView);
		assertTrue(sensors.hasListener(sensors.getListeners().get(0), accelerometer));
		assertTrue(sensors.hasListener(sensors.getListeners().get(0), gravity));
		createSurface(activity);
		runUntil("initWindow");
		controller.pause().stop().destroy();
		runUntil("destroy");
		// Only lifecycle calls are kept: assets are created on each start, the window ends once
		// when the first surface goes, and destroy comes last.
		assertEquals(List.of("create assets", "termWindow", "create assets", "destroy"),
				engine("").stream().filter(msg -> msg.matches("create.*|termWindow|destroy")).collect(Collectors.toList()));
		assertEquals(2, engine("initWindow").size());
	}

	@Test
	public void touchesReachTheEngineWithStateAndTruncatedCoordinates()
	{
		MainActivity activity = controller.setup().get();
		// Puts pointer index 1 into the action bits, so the POINTER_DOWN and POINTER_UP below
		// refer to the second pointer.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(activity, MotionEvent.ACTION_DOWN, 120.7f, 45.2f);
		touch(activity, MotionEvent.ACTION_POINTER_DOWN | second, 120.7f, 45.2f, 300.9f, 310f);
		touch(activity, MotionEvent.ACTION_MOVE, 130f, 50f, 320.4f, 330f);
		touch(activity, MotionEvent.ACTION_POINTER_UP | second, 130f, 50f, 320.4f, 330f);
		touch(activity, MotionEvent.ACTION_UP, 130f, 50f);
		touch(activity, MotionEvent.ACTION_CANCEL, 130f, 50f);
		// Each message is pointer id, action (0 down, 1 up, 2 move, 3 cancel) and coordinates cut
		// toward zero, e.g. 120.7 becomes 120 and 320.4 becomes 320; pointer down and up report
		// only the pointer that changed, while a move reports every pointer.
		assertEquals(List.of("onTouchEvent 0 0 120 45", "onTouchEvent 1 0 300 310", "onTouchEvent 0 2 130 50",
				"onTouchEvent 1 2 320 330", "onTouchEvent 1 1 320 330", "onTouchEvent 0 1 130 50", "onTouchEvent 0 3 130 50"), engine(""));
	}

	@Test
	public void tapsLongPressAndFlingReachTheEngine()
	{
		MainActivity activity = controller.setup().get();
		touch(activity, MotionEvent.ACTION_DOWN, 100f, 200f);
		touch(activity, MotionEvent.ACTION_UP, 100f, 200f);
		// The second-long gaps keep each gesture apart: a single tap, then two taps 100 ms apart
		// reported as one double tap, then a press held one second reported as a long press; the
		// kinds come out as 0, 1 and 2.
		waitMillis(1000);
		touch(activity, MotionEvent.ACTION_DOWN, 150f, 250f);
		touch(activity, MotionEvent.ACTION_UP, 150f, 250f);
		waitMillis(100);
		touch(activity, MotionEvent.ACTION_DOWN, 150f, 250f);
		touch(activity, MotionEvent.ACTION_UP, 150f, 250f);
		waitMillis(1000);
		touch(activity, MotionEvent.ACTION_DOWN, 50f, 60f);
		waitMillis(1000);
		touch(activity, MotionEvent.ACTION_UP, 50f, 60f);
		waitMillis(1000);
		assertEquals(List.of("onTapEvent 0 100 200", "onTapEvent 1 150 250", "onTapEvent 2 50 60"), engine("onTap"));

		touch(activity, MotionEvent.ACTION_DOWN, 100f, 100f);
		// Six moves 10 ms apart sweep from x 150 to 400, a fast swipe to the right.
		for (float x = 150; x <= 400; x += 50)
		{
			waitMillis(10);
			touch(activity, MotionEvent.ACTION_MOVE, x, 100f);
		}
		touch(activity, MotionEvent.ACTION_UP, 400f, 100f);
		String[] fling = engine("onFling").get(0).split(" ");
		// Fields are start x and y, end x and y, then x and y velocity; y never changes, so its
		// velocity is exactly 0.
		assertEquals("onFlingEvent 100 100 400 100", String.join(" ", List.of(fling).subList(0, 5)));
		assertTrue(Float.parseFloat(fling[5]) > 0 && Float.parseFloat(fling[6]) == 0);
	}

	@Test
	public void aPinchSendsTheGrowingScaleFactor()
	{
		MainActivity activity = controller.setup().get();
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(activity, MotionEvent.ACTION_DOWN, 100f, 100f);
		touch(activity, MotionEvent.ACTION_POINTER_DOWN | second, 100f, 100f, 300f, 300f);
		// The span between the two pointers grows from about 283 to 460 and then 636, so each
		// reported factor is at least 1 and the last is the largest.
		touch(activity, MotionEvent.ACTION_MOVE, 50f, 50f, 375f, 375f);
		touch(activity, MotionEvent.ACTION_MOVE, 0f, 0f, 450f, 450f);
		List<Float> factors = engine("onScaleEvent").stream().map(msg -> Float.parseFloat(msg.split(" ")[1]))
				.collect(Collectors.toList());
		assertTrue(factors.size() >= 2 && factors.get(factors.size() - 1) > factors.get(0) && factors.get(0) >= 1);
	}

	@Test
	public void sensorReadingsReachTheEngine()
	{
		controller.setup();
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0.5f, 9.75f, 0}).build());
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[] {0, 9.5f, 1.25f}).build());
		// 1 and 9 are the values of Sensor.TYPE_ACCELEROMETER and Sensor.TYPE_GRAVITY.
		assertEquals(List.of("onSensorEvent 1 0.5 9.75 0", "onSensorEvent 9 0 9.5 1.25"), engine(""));
	}

	@Test
	public void keysReachTheEngineAndStillReachTheActivity()
	{
		MainActivity activity = controller.setup().get();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// 0 and 1 are the down and up actions, and 4 is KEYCODE_BACK.
		assertEquals(List.of("onKeyEvent 0 4", "onKeyEvent 1 4"), engine("onKey"));
		// The engine sees the key, yet the back key still finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backNotConsumedByTheEngineFinishesTheActivity()
	{
		MainActivity activity = controller.setup().get();
		activity.onBackPressed();
		assertEquals(List.of("onBackPressedConsumed false"), engine(""));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void orientationReachesTheEngineOnlyOnceItExists()
	{
		MainActivity activity = controller.setup().get();
		controller.configurationChange(rotated(activity, Configuration.ORIENTATION_LANDSCAPE));
		// With no surface yet there is no engine, so the rotation is not forwarded.
		assertEquals(List.of(), engine("onOrientation"));
		createSurface(activity);
		runUntil("initWindow");
		controller.configurationChange(rotated(activity, Configuration.ORIENTATION_PORTRAIT));
		// The same activity means the configuration change did not recreate it.
		assertSame(activity, controller.get());
		// The 2 is the landscape orientation sent once the engine exists; the 1 is the later
		// rotation.
		assertEquals(List.of("onOrientationChangedEvent 2", "onOrientationChangedEvent 1"), engine("onOrientation"));
	}

	@Test
	public void anOpenWebsiteTriggerFromTheEngineOpensTheAddress()
	{
		MainActivity activity = started();
		CytenixPlayerJNI.onTriggerEvent("openWebsite", "example.com/match");
		runUntil("getEngineTriggers");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.com/match", intent.getDataString());

		// An address that no installed app handles is dropped, and the loop goes on.
		shadowOf(activity.getApplication()).checkActivities(true);
		CytenixPlayerJNI.onTriggerEvent("openWebsite", "market://details?id=hurling");
		runUntil("getEngineTriggers 1");
		int frames = engine("renderOneFrame").size();
		runUntil("renderOneFrame");
		assertEquals(frames + 1, engine("renderOneFrame").size());
	}
}
