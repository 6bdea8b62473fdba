/*
 * Runs a background Android service that loads a fixed list of native libraries from a stored
 * library path and passes the stored data path to the native reload entry. trigger then drives
 * native work on a self-reposting timer, calling breathe on each tick and schedule on every fifth
 * tick. timeStartup sets the tick interval and starts that chain. The running instance is kept in
 * the static g_Service, which the static notification and path helpers dereference, so onCreate
 * must run before they are used. Paths are read from the shared preferences file named global.
 */
package com.pelredor.lib;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

import tw.com.soltadex.mk.android.master.R;

public class SService extends Service 
{
	
	/**
	 * Set in onCreate; every static helper dereferences it, so calling one before the service is
	 * created throws inside it.
	 */
	static SService g_Service = null ;
	/**
	 * Read by trigger as milliseconds; it holds 60 until timeStartup replaces it with a seconds
	 * value times 1000.
	 */
	static int g_TimeBreatheInterval = 60 ;
	SReciever mReceiver = null ;
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		Log.d("SOG Service" , "service OnStartup command");
		// START_STICKY asks the system to recreate the service after its process is killed.
		return START_STICKY ;
	}
	
	@Override
	public void onCreate() 
	{
		Log.d("SOG" , "sog service startuping");
		g_Service = this ;
		
		String dataChk = getDataPath();
		// An empty stored data path means setup has not finished, so no library is loaded, no
		// native state is reloaded and no receiver is registered.
		if ( dataChk.length() == 0 ) 
		{
			Log.d("SOG" , "sog service startup without install complete");
		}
		else
		{
			try {
		        LinkedList<String> lModuleList = new LinkedList<String>();
		        lModuleList.add("gnustl_shared");
		        lModuleList.add("compress");
		        lModuleList.add("script");
		        lModuleList.add("iconv");
		        lModuleList.add("curl");
		        lModuleList.add("push");
		        
		        
		        for( Iterator<String> it = lModuleList.iterator (); it.hasNext(); )
		        {
		        	String lCurModule = it.next();
		        	// A file under the stored LibPath is preferred, for example
		        	// <LibPath>/libcurl.so; if it is absent, System.loadLibrary looks up the same
		        	// name in the app's own library directory.
		        	String lTryModule = getLibPath() + File.separator + "lib" + lCurModule + ".so" ;
		        	Log.d( "Service Loading" , lTryModule );
		        	
		        	File file = new File( lTryModule );
		        	if( ! file.exists() )
		        	{
		        		 System.loadLibrary( lCurModule );
		        	}
		        	else
		        	{
		        		 System.load( lTryModule );
		        	}
		        }
		        
		        Log.d("SOG" , "sog service reloading");
		        // A failure in any load above skips this reload, the tick receiver and the crash
		        // handler through the outer catch.
		        reload( getDataPath() );
		        try{
					IntentFilter filter = new IntentFilter( Intent.ACTION_TIME_TICK );
					mReceiver = new SReciever();
					// The TIME_TICK broadcast arrives once a minute and is delivered only to
					// receivers registered in code, as here.
					registerReceiver(mReceiver, filter);
		        } catch (Exception e) {
					e.printStackTrace();
				}
				catch (Error e) { e.printStackTrace(); }
				
		        
		        // Replaces the process-wide handler, so an uncaught exception on any thread
		        // restarts this service instead of going through the default crash handling.
		        Thread.setDefaultUncaughtExceptionHandler(new CrashRestartHandler( getApplicationContext() ));
				Log.d("SOG" , "sog service startup when crash");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			catch (Error e) { e.printStackTrace(); }
		}
	}
	private class CrashRestartHandler implements Thread.UncaughtExceptionHandler
	{

		  private Context m_context;
		  private CrashRestartHandler(Context context)
		  {
		      m_context = context;
		  }

		  @Override
		  public void uncaughtException(Thread thread, Throwable exception)
		  {
			  	// Asks the system to start this service again before the current process is
			  	// killed.
			  	Intent i = new Intent();
		        i.setClass( getApplicationContext() , SService.class);
		        getApplicationContext().startService(i);	        
		       
		        android.os.Process.killProcess( android.os.Process.myPid());  
		        System.exit(10); 
		  }
	}
	
	/** Native entry points. */
	public static native void reload    (String datapath) ;
	public static native void breathe   () ;
	public static native void schedule  () ;
	
	/**
	 * Used only to post the trigger chain and ignores messages; it is created on the thread that
	 * constructs the service, so each tick runs there.
	 */
	Handler mHandler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
		};
	};
	
	static long g_ScheduleCounter = 0 ;
	/**
	 * The counter is tested before it is incremented, so values 0, 5 and 10 run schedule, which
	 * means it runs on the first tick and on every fifth tick after.
	 */
	static final int g_ScheduleTimes    = 5 ;
	public void trigger()
	{
		try 
		{
			Log.d("SOG" , "sog service breathe begin");
			if( ( g_ScheduleCounter % g_ScheduleTimes ) == 0 )
			{
				schedule();
			}
			g_ScheduleCounter++;
			breathe();
			Log.d("SOG" , "sog service breathe end");
		} catch (Exception e) {
			e.printStackTrace();
		}
		catch (Error e) { e.printStackTrace(); }
		
		// Reposts even after a failed tick, so each call to trigger starts a chain that does not
		// stop by itself, and calling timeStartup twice runs two chains.
		mHandler.postDelayed(new Runnable() 
		{
			@Override
			public void run() {
				trigger();				
			}
		}, g_TimeBreatheInterval );
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returns no binder; clients only start the service.
		return null;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return false ;
	}
    
	@Override
	public void onDestroy() 
    {
		Log.d("SOG" , "sog service shutdown");
		// Null when onCreate skipped registration, for example because no data path was stored or
		// registration threw.
		if ( mReceiver != null )
		{
			unregisterReceiver( mReceiver );
			mReceiver = null ;
		}
	}
    
	public static boolean isGameRunning()
    {
        return false ;
    }
    static final int g_MinNotifyInterval = 600  ;
    /**
     * A fixed id, so each notification replaces the previous one and clearAllNotify cancels it.
     */
    static final int g_NotificationId    = 6666 ;
    
    public static void notification(String szTitle, String szMessage, long lTime) 
    {
		try {
			boolean bIsMyApp = false ;
			ActivityManager activityManager = (ActivityManager)g_Service.getSystemService(ACTIVITY_SERVICE);
			// Only the foreground task is checked; if its top activity is SNativeActivity, the
			// notification is dropped.
			List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);

			for (ActivityManager.RunningTaskInfo taskInfo : runningTasks) 
			{
				if ( taskInfo.topActivity.getClassName().equals("com.pelredor.lib.SNativeActivity") && taskInfo.numRunning >= 1 ) 
				{
					bIsMyApp = true ;
				}
			}
			
			// No notification while the game is in front.
			if ( bIsMyApp )
				return ;

			NotificationManager nm = (NotificationManager) g_Service.getSystemService (Context.NOTIFICATION_SERVICE);
			if ( nm != null )
			{
				String szContent 		= szMessage ;
				String szImgURL         = "" ;
				try
				{
					// szMessage may be plain text or JSON; plain text fails to parse and is shown
					// as is.
					JSONObject jsonMessage = new JSONObject(szMessage) ;
					// optString returns an empty string for an absent ImgURL, so any valid JSON
					// gives a path ending in a separator, opening it fails below and the picture
					// stays null.
					String szJSONImgURL = jsonMessage.optString("ImgURL");
					if( szJSONImgURL != null )
					{
						szImgURL = getDataPath() + File.separator + szJSONImgURL ;
						// For example, {"Txt":"Hi"} shows Hi, while JSON without Txt shows the raw
						// JSON text.
						szContent = jsonMessage.optString("Txt", null);
						if( szContent  == null )
							szContent = szMessage ;
							
					}
				}
				catch (Exception e)
				{
					szContent = szMessage ;
				}
				
				FileInputStream  fis = null  ;
				Bitmap 			 remote_picture = null ;
				if( szImgURL.length() != 0 )
				{
					try {
						fis = new FileInputStream(szImgURL);
					    remote_picture = BitmapFactory.decodeStream(fis);
					    fis.close();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				
				Intent notificationIntent 	= new Intent( g_Service , SLaunchActivity.class );
				// Tapping the notification opens SLaunchActivity in a new task that is not kept in
				// the history.
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				PendingIntent contentIntent = PendingIntent.getActivity( g_Service , 0	, notificationIntent , 0 );
				 
				Notification lNotification ; 
				
				// Three cases: big-picture style on API 16 or higher when an image was decoded,
				// the plain builder on API 11 or higher, and the legacy constructor below that.
				if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) 
				{
					if( ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) && remote_picture != null )
					{
						 lNotification = new Notification.BigPictureStyle(
				          new Notification.Builder( g_Service )
			                .setContentTitle(szTitle)
			                .setContentText(szContent)
			                .setAutoCancel(true)
			                .setContentIntent(contentIntent)
			                .setDefaults(Notification.DEFAULT_ALL)
			                .setPriority(Notification.PRIORITY_MAX)
			                .setSmallIcon(R.drawable.ic_launcher)
			        	).bigPicture(remote_picture).bigLargeIcon(BitmapFactory.decodeResource(g_Service.getApplicationContext().getResources(), R.drawable.ic_launcher)).setBigContentTitle(szContent).build();
					}
					else
					{
						
						lNotification = new Notification.Builder( g_Service )
						.setContentTitle(szTitle)
						.setContentText(szContent)
						.setContentIntent(contentIntent)
						.setAutoCancel(true)
						.setSmallIcon(R.drawable.ic_launcher)
						.setDefaults(Notification.DEFAULT_ALL)
						.build();
					}
				}
				else
				{
					lNotification = new Notification( R.drawable.ic_launcher, szContent, System.currentTimeMillis() );
					lNotification.flags	    |= Notification.FLAG_AUTO_CANCEL ;
					lNotification.defaults 	|= Notification.DEFAULT_SOUND ;
					lNotification.setLatestEventInfo( g_Service , g_Service.getResources().getString(R.string.app_name) , szContent , contentIntent );
				}
				
				nm.notify( g_NotificationId , lNotification );
			}

		} catch ( Exception e ) 
		{
			e.printStackTrace();
		}
		catch (Error e) { e.printStackTrace(); }
    }
    
    public static String getDataPath()
    {
    	// Returns an empty string when the key is absent, which onCreate treats as setup not
    	// finished.
    	return g_Service.getSharedPreferences( "global", Context.MODE_PRIVATE).getString( "DataPath" , "" );
    }
    
    public static String getLibPath()
    {
    	return g_Service.getSharedPreferences( "global", Context.MODE_PRIVATE).getString( "LibPath" , "" );
    }
    
    public static String getLogPath()
    {
    	return g_Service.getSharedPreferences( "global", Context.MODE_PRIVATE).getString( "LogPath" , "" );
    }
    
    public static void clearAllNotify()
    {
    	try
    	{
    		NotificationManager nm = (NotificationManager) g_Service.getSystemService (Context.NOTIFICATION_SERVICE) ;
    		if ( nm != null ) 
    		{
    			nm.cancel( g_NotificationId ) ;
    		}
    	}
		catch (Exception e) { e.printStackTrace(); }
		catch (Error e) { e.printStackTrace(); }
    }
	
    static public void timeStartup( int nBreatheInterval ) 
    {    
    	// The argument is in seconds, so for example 2 becomes 2000 ms between ticks.
    	g_TimeBreatheInterval = nBreatheInterval * 1000 ;
        // Before the service exists, only the interval is stored and no chain starts.
        if( g_Service != null )
        {
        	g_Service.trigger();
        }
    }
}
