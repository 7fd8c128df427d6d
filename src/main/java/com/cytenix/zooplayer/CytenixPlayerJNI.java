/*
 * Declares the static native entry points through which the Java activity and input code drive the
 * native player. It covers setup with a data path and asset manager, attaching and detaching the
 * drawing surface, rendering frames, teardown, and the forwarding of back, trigger, touch, tap,
 * key, pinch, fling, sensor and orientation input.
 */
package com.cytenix.zooplayer;

import android.content.res.AssetManager;
import android.view.Surface;

public class CytenixPlayerJNI 
{
	public static native void create(AssetManager newAssetMgr);
	public static native void destroy();
	public static native void initWindow(Surface surface);
	public static native void termWindow();
	public static native void renderOneFrame();
	public static native void setUserDataPath(String dataPath);
    /**
     * Returns true when native code handled the back press, in which case MainActivity skips the
     * default back behaviour.
     */
    public static native boolean onBackPressedConsumed();
    public static native void onTriggerEvent(String trigger, String value);

    public static native void onTouchEvent(int id, int state, int x, int y);
	public static native void onTapEvent(int id, float x, float y);
	public static native void onKeyEvent(int event, int code);
	public static native void onScaleEvent(float ratio);
	public static native void onFlingEvent(float x1, float y1, float x2, float y2, float velocityX, float velocityY);
	public static native void onSensorEvent(int sensortype, float x, float y, float z);
	public static native void onOrientationChangedEvent(int orientation);
}
