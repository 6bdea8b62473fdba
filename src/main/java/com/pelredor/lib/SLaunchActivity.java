/*
 * Runs once at launch to store the data, library and log paths in the "global" preferences, then
 * starts SService and SNativeActivity and closes itself. It writes a key only when the key is
 * missing, so values already stored stay the same on later launches.
 */
package com.pelredor.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.io.File;

/**
 * The game's launcher: writes the paths the engine and SService read, starts SService and the
 * game's activity, and closes.
 */
public class SLaunchActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SharedPreferences pref = getSharedPreferences( "global", MODE_PRIVATE );
		SharedPreferences.Editor editor = pref.edit();
		// Writes only missing keys, so a path set on an earlier launch, or by other code, is never
		// overwritten.
		if ( !pref.contains( "DataPath" ) )
			editor.putString( "DataPath" , getFilesDir().getAbsolutePath() );
		String szLibPath = getApplicationInfo().nativeLibraryDir ;
		if ( !pref.contains( "LibPath" ) )
			editor.putString( "LibPath" , szLibPath == null ? "" : szLibPath );
		if ( !pref.contains( "LogPath" ) )
			editor.putString( "LogPath" , getFilesDir().getAbsolutePath() + File.separator + "log" );
		// commit writes synchronously, so the paths are saved before the service and game activity
		// start and read them.
		editor.commit();
		Log.d( "SOG" , "launch DataPath:" + pref.getString( "DataPath" , "" ) );

		startService( new Intent( this , SService.class ) );
		startActivity( new Intent( this , SNativeActivity.class ) );
		// Finishing leaves only the game activity on the back stack.
		finish();
	}
}
