/*
 * Holds the static state shared by the game shell, chiefly gCurActivity set by SNativeActivity,
 * and the bridge calls between Java and the native engine. Calls that touch the UI post to
 * gCurActivity's UI thread; uploads run on their own threads. Most calls print their exceptions
 * and errors rather than throwing, and all except the view-size helpers need gCurActivity to be
 * set first.
 */
package com.pelredor.lib;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevel.helper.utils.Helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shared state of the game shell and the calls between the Java side and the native engine.
 */
public class SUtility
{
	/**
	 * Set by SNativeActivity.onCreate; the methods below read it without checking, so they need it
	 * set first.
	 */
	static public Activity				gCurActivity		= null ;
	static public LocationManager		gLocationManager	= null ;
	static public TextView				gCommentView		= null ;
	static public TextView				gNoticeView			= null ;
	static public boolean				bStopDetail			= false ;

	/** Native entry points: the engine's log, and its script runner. */
	public static native void nativeLog    (String msg) ;
	/**
	 * Bound only after SNativeActivity has loaded the "script" library; before that a call throws
	 * UnsatisfiedLinkError.
	 */
	public static native void nativeExcScript (String script) ;

	/** Runs the script in the engine on the UI thread of the current activity. */
	static public void excFromUIThread( final String script )
	{
		try
		{
			gCurActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// Errors from the engine, including a missing native binding, are printed
						// rather than thrown on the UI thread.
						nativeExcScript( script );
					}
					catch (Exception e) { e.printStackTrace(); }
					catch (Error e)     { e.printStackTrace(); }
				}
			});
		}
		catch (Exception e) { e.printStackTrace(); }
		catch (Error e)     { e.printStackTrace(); }
	}

	static public void screenWakeOn( final boolean bOn )
	{
		try
		{
			gCurActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Window flags are changed on the UI thread, which owns the window; true keeps
					// the screen on and false lets it sleep again.
					if ( bOn )
						gCurActivity.getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
					else
						gCurActivity.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
				}
			});
		}
		catch (Exception e) { e.printStackTrace(); }
		catch (Error e)     { e.printStackTrace(); }
	}

	/** Dismisses the game activity's wait screen; SWait stops its progress once vWait is gone. */
	static public void clearBackground()
	{
		try
		{
			gCurActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// The cast requires the current activity to be SNativeActivity.
					SNativeActivity pNv = (SNativeActivity) gCurActivity ;
					if ( pNv.vWait != null )
					{
						pNv.vWait.dismiss();
						// Setting vWait to null both marks the screen as cleared and makes a
						// second call do nothing.
						pNv.vWait = null ;
					}
				}
			});
		}
		catch (Exception e) { e.printStackTrace(); }
		catch (Error e)     { e.printStackTrace(); }
	}

	/** Posts the file's bytes to szURL on a background thread; after HTTP 200 it deletes the file when bDelete is set. */
	static public void backgroundUploadTo( final String szFile , final String szURL , final boolean bDelete )
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					File file = new File( szFile );
					// The buffer is sized from the file's length cast to int; a missing file gives
					// length 0, and the FileInputStream then throws, which is printed.
					byte[] data = new byte[(int) file.length()];
					FileInputStream fis = new FileInputStream( file );
					try
					{
						// read can return fewer bytes than asked, so the loop keeps reading until
						// the buffer is full or the file ends early.
						for ( int n = 0 ; n < data.length ; )
						{
							int r = fis.read( data , n , data.length - n );
							if ( r < 0 ) break ;
							n += r ;
						}
					}
					finally { fis.close(); }

					HttpURLConnection connection = (HttpURLConnection) new URL( szURL ).openConnection();
					connection.setDoOutput( true );
					connection.setRequestMethod( "POST" );
					connection.setRequestProperty( "Content-Type" , "application/octet-stream" );
					OutputStream out = connection.getOutputStream();
					out.write( data );
					out.close();
					// Reading the response code waits for the server's reply before the connection
					// is closed.
					int nCode = connection.getResponseCode();
					connection.disconnect();
					Log.d( "SOG" , String.format( "upload %s to %s: %d" , szFile , szURL , nCode ) );
					// A response other than 200 keeps the file, so a later call can upload it
					// again.
					if ( nCode == HttpURLConnection.HTTP_OK && bDelete )
					{
						file.delete();
					}
				}
				catch (Exception e) { e.printStackTrace(); }
				catch (Error e)     { e.printStackTrace(); }
			}
		}).start();
	}

	static public void UploadReportByType( String szType , boolean bDelete )
	{
		String szLogPath = gCurActivity.getSharedPreferences( "global", Context.MODE_PRIVATE).getString( "LogPath" , "" );
		// With LogPath ".../files/log" and type "error" this uploads ".../files/log/error.log" to
		// the config's "report.url".
		backgroundUploadTo( szLogPath + File.separator + szType + ".log" , Helper.getOKConfigContentByKey( gCurActivity , "report.url" ) , bDelete );
	}

	static public String getDataPath()
	{
		// Returns "" if the launcher has never stored DataPath.
		return gCurActivity.getSharedPreferences( "global", Context.MODE_PRIVATE).getString( "DataPath" , "" );
	}

	static public void chgViewWidth( View view , int nWidth )
	{
		// Needs a view that already has layout params, such as one added to a parent; setting the
		// params back makes it lay out again.
		ViewGroup.LayoutParams param = view.getLayoutParams();
		param.width = nWidth ;
		view.setLayoutParams( param );
	}

	static public void chgViewHight( View view , int nHeight )
	{
		ViewGroup.LayoutParams param = view.getLayoutParams();
		param.height = nHeight ;
		view.setLayoutParams( param );
	}

	static public void chgViewRXY( View view , int nX , int nY )
	{
		// The cast needs the view to sit in a RelativeLayout; the margins act as its x and y
		// offsets from the parent's top left.
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) view.getLayoutParams();
		param.leftMargin = nX ;
		param.topMargin  = nY ;
		view.setLayoutParams( param );
	}
}
