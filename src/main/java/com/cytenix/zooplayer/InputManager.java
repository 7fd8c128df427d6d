/*
 * Turns accelerometer and gravity readings, raw multi-touch events, gestures and pinch scaling
 * from the owning activity into static calls on the native player. The activity must call onResume
 * and onPause to register and unregister the sensor listener, and must hand its touch events to
 * onTouchEvent. That method sends raw pointer data to native first, then feeds the same event to
 * the gesture and scale detectors, whose callbacks send the higher-level tap, fling and scale
 * events.
 */
package com.cytenix.zooplayer;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Routes sensor, raw touch, gesture and pinch input from one activity into the native player
 * through CytenixPlayerJNI.
 */
public class InputManager implements SensorEventListener,
									  GestureDetector.OnGestureListener,
									  GestureDetector.OnDoubleTapListener,
									  ScaleGestureDetector.OnScaleGestureListener
{
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	private Sensor mGravity;
	private GestureDetectorCompat mDetector;
	private ScaleGestureDetector mScaleDetector;

	private MainActivity mainActivity = null;
	
	InputManager(MainActivity activity)
	{
		mSensorManager = (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE);
		// getDefaultSensor returns null when the device has no sensor of that type, so either
		// field may be null.
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mGravity = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
		mDetector = new GestureDetectorCompat(activity, this);
		// The double-tap listener must be set explicitly, otherwise onDoubleTap and
		// onSingleTapConfirmed never fire. The single tap is only confirmed once the double-tap
		// timeout has passed.
		mDetector.setOnDoubleTapListener(this);
		mScaleDetector = new ScaleGestureDetector(activity, this);
		mainActivity = activity;
	}

	void onPause()
	{
		// Unregisters this listener from every sensor at once, so accelerometer and gravity events
		// both stop until onResume registers them again.
		mSensorManager.unregisterListener(this);
	}

	void onResume()
	{
		mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		mSensorManager.registerListener(this, mGravity, SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
		// Do something here if sensor accuracy changes.
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// The Android sensor type constant goes to native unchanged, for example
		// TYPE_ACCELEROMETER is 1, with values[0], values[1] and values[2] as x, y and z.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
		{
			CytenixPlayerJNI.onSensorEvent(Sensor.TYPE_ACCELEROMETER, event.values[0], event.values[1], event.values[2]);
		}
		if (event.sensor.getType() == Sensor.TYPE_GRAVITY)
		{
            CytenixPlayerJNI.onSensorEvent(Sensor.TYPE_GRAVITY, event.values[0], event.values[1], event.values[2]);
		}
		if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE)
		{
			CytenixPlayerJNI.onSensorEvent(Sensor.TYPE_GYROSCOPE, event.values[0], event.values[1], event.values[2]);
		}
	}

	/**
	 * Touch state codes sent to native: 0 down, 1 up, 2 move, 3 cancel. Coordinates are the
	 * pointer at the action index, or each pointer on move, truncated to whole pixels, e.g. 120.7
	 * becomes 120.
	 */
	boolean onTouchEvent(MotionEvent event)
	{
        // A secondary finger down and the first finger down are both reported as ACTION_DOWN, so
        // native sees each finger's press under its own pointer id.
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN || event.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
        	CytenixPlayerJNI.onTouchEvent(event.getPointerId(event.getActionIndex()), MotionEvent.ACTION_DOWN, (int)event.getX(event.getActionIndex()), (int)event.getY(event.getActionIndex()));
        }

        else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP || event.getActionMasked() == MotionEvent.ACTION_UP)
        {
        	CytenixPlayerJNI.onTouchEvent(event.getPointerId(event.getActionIndex()), MotionEvent.ACTION_UP, (int)event.getX(event.getActionIndex()), (int)event.getY(event.getActionIndex()));
        }

        else if (event.getActionMasked() == MotionEvent.ACTION_MOVE)
        {
        	// A move has no single action index, so every active pointer is reported. With two
        	// fingers down, each move produces two calls, one per pointer id.
        	for (int i = 0; i < event.getPointerCount(); i++)
        		CytenixPlayerJNI.onTouchEvent(event.getPointerId(i), MotionEvent.ACTION_MOVE, (int)event.getX(i), (int)event.getY(i));
        }
        else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL)
        {
        	CytenixPlayerJNI.onTouchEvent(event.getPointerId(event.getActionIndex()), MotionEvent.ACTION_CANCEL, (int)event.getX(event.getActionIndex()), (int)event.getY(event.getActionIndex()));
        }
        // Raw touches reach native before the detectors see the event, so native receives a
        // finger's down before any tap, fling or scale it leads to.
        mDetector.onTouchEvent(event);

		mScaleDetector.onTouchEvent(event);
		// Returning false makes MainActivity fall through to the default touch handling as well.
		return false;
	}

	@Override public boolean onDown(MotionEvent event)
	{
		Log.d("zooplayer", "onDown: " + event.toString());
		return false;
	}

	@Override public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY)
	{
		Log.d("zooplayer", "onFling: " + event1.toString() + event2.toString());
		// Passes the start point of the gesture from event1 and the current point from event2,
		// with velocities in pixels per second along each axis.
		CytenixPlayerJNI.onFlingEvent(event1.getX(), event1.getY(), event2.getX(), event2.getY(), velocityX, velocityY);
		return false;
	}

	@Override public void onLongPress(MotionEvent event)
	{
		Log.d("zooplayer", "onLongPress: " + event.toString());
        // Tap kind codes sent to native are 0 for a confirmed single tap, 1 for a double tap and 2
        // for a long press. Unlike raw touches, these coordinates stay as floats.
        CytenixPlayerJNI.onTapEvent(2, event.getX(), event.getY());
	}

	@Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		Log.d("zooplayer", "onScroll: " + e1.toString() + e2.toString());
		return false;
	}

	@Override public void onShowPress(MotionEvent event)
	{
		Log.d("zooplayer", "onShowPress: " + event.toString());
	}
	@Override public boolean onSingleTapUp(MotionEvent event)
	{
		Log.d("zooplayer", "onSingleTapUp: " + event.toString());
		return false;
	}

	@Override public boolean onDoubleTap(MotionEvent event)
	{
		Log.d("zooplayer", "onDoubleTap: " + event.toString());
        CytenixPlayerJNI.onTapEvent(1, event.getX(), event.getY());
		return false;
	}

	@Override public boolean onDoubleTapEvent(MotionEvent event)
	{
		Log.d("zooplayer", "onDoubleTapEvent: " + event.toString());
		return false;
	}

	@Override public boolean onSingleTapConfirmed(MotionEvent event)
	{
		Log.d("zooplayer", "onSingleTapConfirmed: " + event.toString());
        CytenixPlayerJNI.onTapEvent(0, event.getX(), event.getY());
		return false;
	}

	@Override public boolean onScaleBegin(ScaleGestureDetector detector)
	{
		Log.d("zooplayer", "onScaleBegin: " + detector.toString());
		// Returning true lets the detector go on delivering onScale for this pinch. With false it
		// would ignore the rest of the gesture.
		return true;
	}

	@Override public void onScaleEnd(ScaleGestureDetector detector)
	{
		Log.d("zooplayer", "onScaleEnd: " + detector.getScaleFactor());
	}

	@Override public boolean onScale(ScaleGestureDetector detector)
	{
		Log.d("zooplayer", "onScale: " + detector.getScaleFactor());
		// Because onScale returns false, the detector never accepts a step and keeps measuring
		// from the span at onScaleBegin. Each factor is therefore relative to the start of the
		// pinch: fingers spreading from 200 to 300 pixels report 1.5.
		CytenixPlayerJNI.onScaleEvent(detector.getScaleFactor());
		return false;
	}

	public void onOrientationChanged(int newOrientation) {
		// Receives Configuration.orientation values, sent by MainActivity right after the window
		// is attached and on each later configuration change.
		CytenixPlayerJNI.onOrientationChangedEvent(newOrientation);
	}

}
