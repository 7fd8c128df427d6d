/*
 * Hosts the native player in a SurfaceView and drives it from a Runnable that keeps re-posting
 * itself on a main-thread Handler. Once a valid surface appears, an init task sets up the native
 * player with a data path and asset manager. The render loop then attaches the surface on its
 * first pass and, on later passes, renders a frame and dispatches engine triggers. The flags
 * paused, initOGRE and wndCreate are shared by lifecycle callbacks, surface callbacks and the
 * loop. Key, touch and back input is forwarded to native.
 */
package com.cytenix.zooplayer;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cytenix.zooplayer.triggers.ITriggerManager;
import com.cytenix.zooplayer.triggers.OpenWebsiteTriggerListener;
import com.cytenix.zooplayer.triggers.TriggerEvent;
import com.cytenix.zooplayer.triggers.TriggerManager;

public class MainActivity extends Activity
{
	static
	{
		// Runs once when the class initialises, so every native method called later already has
		// its code loaded.
		System.loadLibrary("CytenixEngine");
		System.loadLibrary("CytenixPlayer");
		
		Log.d("zooplayer", "after load library");
	}

	private InputManager inputManager;
    private ITriggerManager triggerManager;

	/**
	 * Created in onCreate on the main thread; every deferred native call in this class is posted
	 * here and runs in posting order.
	 */
	protected Handler handler = null;
	protected SurfaceView surfaceView = null;
	/**
	 * Surface from the latest valid surfaceCreated, set to null in surfaceDestroyed; the renderer
	 * waits for it before attaching.
	 */
	protected Surface lastSurface = null;
    private Runnable renderer = null;
	/**
	 * While true, a renderer pass returns without re-posting itself, which ends the loop.
	 */
	private boolean paused = false;
	/**
	 * Set when native create runs and cleared in surfaceDestroyed, so the next surfaceCreated runs
	 * create again.
	 */
	private boolean initOGRE = false;
	private AssetManager assetMgr = null;
	/**
	 * True once initWindow has attached lastSurface to native.
	 */
	boolean wndCreate = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d("zooplayer", "onCreate");
		handler = new Handler();

		inputManager = new InputManager(this);
        triggerManager = new TriggerManager();
        triggerManager.addTriggerListener("openWebsite", new OpenWebsiteTriggerListener(this));
		// sysInit builds a fresh SurfaceView and content view each time it runs, here and again
		// from onResume.
		sysInit();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		paused = true;
		Log.d("zooplayer", "onDestroy");
		Runnable r = new Runnable()
		{
			public void run()
			{
                handler.removeCallbacks(renderer);
				// Posted rather than run directly, so it runs after any task already queued, such
				// as termWindow, and removes the renderer pass first.
				CytenixPlayerJNI.destroy();
			}	
		};
		handler.post(r);	
	}
	
	@Override
	protected void onPause() 
	{
		Log.d("zooplayer", "onPause");
		super.onPause();
        handler.removeCallbacks(renderer);
        // Together with removeCallbacks this stops the loop: a renderer pass still queued returns
        // early instead of drawing.
        paused = true;

		inputManager.onPause();	
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Orientation is forwarded only after native create has run. Before that, the renderer
		// sends the current orientation itself right after initWindow.
		if (initOGRE) 
		{
			inputManager.onOrientationChanged(newConfig.orientation);
		 	Log.d("zooplayer", "configuration changed");
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		Log.d("zooplayer", "onResume");
		paused = false;

		sysInit();
		
		inputManager.onResume();	
	}

	private native TriggerEvent[] getEngineTriggers();

	private static String getDataDir(Context context) throws Exception 
	{
		    return context.getPackageManager()
		            .getPackageInfo(context.getPackageName(), 0)
		            .applicationInfo.dataDir;
	}
	
	private void sysInit()
	{	
		final Runnable initRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				if(!initOGRE)
				{
					initOGRE = true;					
					String dataDir = "";
					try
					{
						dataDir = getDataDir(getApplicationContext());
						Log.d("zooplayer", "UserDataDir = " + dataDir);
					}
					catch (Exception e)
					{
						Log.d("zooplayer", e.toString());
					}
					// If the data directory lookup throws, the initial empty value is still sent,
					// so setUserDataPath always runs before create.
					CytenixPlayerJNI.setUserDataPath(dataDir);
					if (assetMgr == null)
						assetMgr = getResources().getAssets();
					CytenixPlayerJNI.create(assetMgr);
					
					renderer = new Runnable()
					{
						@Override
						public void run()
						{
							if (paused)
								return;

							// The first pass that finds a surface only attaches it and sends the
							// orientation; frames start on the next pass.
							if (!wndCreate && lastSurface != null)
							{
								wndCreate = true;
								CytenixPlayerJNI.initWindow(lastSurface);
								inputManager.onOrientationChanged(getResources().getConfiguration().orientation);
								handler.post(this);
							}
							else
							{
								// This branch also runs while no surface exists. No frame is drawn
								// then, but triggers are still polled and the loop keeps going.
								if (initOGRE && wndCreate)
								{
									CytenixPlayerJNI.renderOneFrame();	
								}
								
								triggerManager.processTriggers(getEngineTriggers());
                                // Re-posting at once keeps the loop running as often as the main
                                // looper allows, interleaved with input and lifecycle messages.
                                handler.post(this);
                            }
						}
					};
					handler.post(renderer);
				}
			}
		};
		surfaceView = new SurfaceView(this);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback()
        {
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width,	int height)
			{
			}
			@Override
			public void surfaceCreated(SurfaceHolder holder)
			{
				Log.d("zooplayer","test 8");
				// An invalid surface is ignored, so initialisation waits for a later
				// surfaceCreated.
				if(holder.getSurface() != null && holder.getSurface().isValid())
				{
					Log.d("zooplayer","test 9");
					lastSurface = holder.getSurface();
					// Posted so it runs after this callback returns; it does nothing if native
					// create has already run.
					handler.post(initRunnable);
				}				
			}
			@Override
			public void surfaceDestroyed(SurfaceHolder holder)
			{
				// Nothing is detached unless both create and initWindow have run.
				if(!initOGRE || !wndCreate)
					return;
				// Flags are cleared at once so pending renderer passes stop drawing and the next
				// surface triggers create and initWindow again, while termWindow itself is queued
				// on the handler.
				initOGRE = false;
				wndCreate = false;
				lastSurface = null;
				Runnable r = new Runnable()
				{
					public void run()
					{
						Log.d("zooplayer","test 10");
						CytenixPlayerJNI.termWindow();
					}
				};
				handler.post(r);	
			}			
		});
		setContentView(surfaceView);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
        // Native always sees the key first, and the default handling still runs afterwards.
        CytenixPlayerJNI.onKeyEvent(KeyEvent.ACTION_DOWN, keyCode);

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
        CytenixPlayerJNI.onKeyEvent(KeyEvent.ACTION_UP, keyCode);

		return super.onKeyUp(keyCode, event);
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // InputManager always returns false, so the activity's default touch handling runs for
        // every event.
        return inputManager.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed()
    {
        if (!CytenixPlayerJNI.onBackPressedConsumed())
    	    super.onBackPressed();
    }
}
