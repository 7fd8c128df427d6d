package com.cytenix.zooplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

/** The jobs of MainActivity, read from what the engine stand-in logs under the tag CytenixEngine. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
	private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private final Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
	private ShadowSensorManager sensors;
	private long downTime;

	@Before
	public void addSensors()
	{
		sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
		sensors.addSensor(accelerometer);
		sensors.addSensor(gravity);
	}

	private List<String> engine(String prefix)
	{
		return ShadowLog.getLogsForTag("CytenixEngine").stream().map(log -> log.msg)
				.filter(msg -> msg.startsWith(prefix)).collect(Collectors.toList());
	}

	/** The window system's part: the current SurfaceView's callbacks get a holder with a valid surface. */
	private Surface createSurface(MainActivity activity)
	{
		Surface surface = new Surface(new SurfaceTexture(false));
		SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder()
		{
			@Override public Surface getSurface() { return surface; }
		};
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
		for (int i = 0; i < count; i++)
			looper.runOneTask();
	}

	private MainActivity started()
	{
		MainActivity activity = controller.setup().get();
		createSurface(activity);
		passes(3);
		return activity;
	}

	/** Pointers get ids 0, 1, ... in the order of their coordinates. */
	private void touch(MainActivity activity, int action, float... xy)
	{
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN)
			downTime = now;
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
		activity.dispatchTouchEvent(MotionEvent.obtain(downTime, now, action, properties.length, properties, coords,
				0, 0, 1, 1, 0, 0, 0, 0));
	}

	private void waitMillis(long millis)
	{
		looper.idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void startCreatesTheEngineOnAValidSurfaceThenBindsAndRenders()
	{
		MainActivity activity = controller.setup().get();
		assertEquals("GPA Hurling", activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
		Surface surface = createSurface(activity);
		passes(4);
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
		assertTrue(looper.isIdle());
		assertEquals(List.of(), engine(""));
	}
}
