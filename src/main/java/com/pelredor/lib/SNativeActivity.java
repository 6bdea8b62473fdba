/*
 * Hosts the native engine and shows the wait screen while the engine loads. onCreate stores itself
 * in SUtility.gCurActivity, loads the script library and shows the wait screen;
 * SUtility.clearBackground later dismisses that screen and sets vWait to null. Each lifecycle
 * callback calls super and then the matching SSDK method, so the SDK sees every step after the
 * platform has handled it.
 */
package com.pelredor.lib;

import android.app.NativeActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;

import java.util.Locale;

/**
 * The game's activity: the native engine runs in it. It shows the wait screen until the engine
 * clears it and hands every lifecycle call on to SSDK.
 */
public class SNativeActivity extends NativeActivity
{
	/**
	 * Null once the wait screen is cleared; other code checks for null before using it.
	 */
	SWait vWait = null ;

	/**
	 * Non-null exactly while an accelerometer listener is registered.
	 */
	private SensorEventListener mAccListener = null ;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set before anything else, so SUtility calls made during the rest of onCreate already
		// reach this activity.
		SUtility.gCurActivity = this ;
		try
		{
			// A missing library throws UnsatisfiedLinkError, an Error; it is printed and the
			// activity still shows its wait screen.
			System.loadLibrary( "script" );
		}
		catch (Exception e) { e.printStackTrace(); }
		catch (Error e)     { e.printStackTrace(); }

		vWait = new SWait( this );
		vWait.show();
		SSDK.onCreate( savedInstanceState );
		Log.d( "SOG" , "SNativeActivity created" );
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		SSDK.onStart();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		SSDK.onRestart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		SSDK.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		SSDK.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		SSDK.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		SSDK.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		SSDK.onSaveInstanceState( outState );
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		SSDK.onConfigChged( newConfig );
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		SSDK.onActivityResult( requestCode , resultCode , data );
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		SSDK.onNewIntent( intent );
	}

	/** Starts or stops sending the accelerometer's readings to the engine. */
	public void reqAccSensor( boolean bOn )
	{
		SensorManager mgr = (SensorManager) getSystemService( Context.SENSOR_SERVICE );
		if ( bOn )
		{
			// A second request to turn on adds no second listener.
			if ( mAccListener == null )
			{
				mAccListener = new SensorEventListener()
				{
					public void onSensorChanged( SensorEvent event )
					{
						// Locale.US keeps '.' as the decimal mark for the engine's script;
						// readings 0.1, 9.81 and 0 become
						// "OnPlayerEvent.AccChged(0.100000,9.810000,0.000000)".
						SUtility.excFromUIThread( String.format(Locale.US, "OnPlayerEvent.AccChged(%f,%f,%f)", event.values[0] , event.values[1] , event.values[2] ) );
					}
					public void onAccuracyChanged( Sensor sensor, int accuracy )
					{
					}
				};
				mgr.registerListener( mAccListener , mgr.getDefaultSensor( Sensor.TYPE_ACCELEROMETER ) , SensorManager.SENSOR_DELAY_GAME );
			}
		}
		else if ( mAccListener != null )
		{
			mgr.unregisterListener( mAccListener );
			// Clearing the field lets a later call register a fresh listener.
			mAccListener = null ;
		}
	}
}
