/*
 * Bridges the native activity to a plugin SDK through one shared PluginInterface. Lifecycle calls
 * are forwarded to it, and init, login, logout, pay and exit hand it listeners whose results go
 * back to the script side as command strings through SUtility.excFromUIThread. Login state is kept
 * in the static gUserId and gToken, which are set on login success and cleared on logout or
 * account switch. onResume and onPause forward only after init has set gSDKInited, while the other
 * lifecycle calls forward unconditionally. feedback dispatches JSON commands from the script side,
 * including starting and stopping location updates.
 */
package com.pelredor.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appmaster.AMJAVAInterface;
import com.taltevel.helper.Listener;
import com.taltevel.helper.PluginInterface;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SSDK
{
	static public String 				TAG       			= "DBM";     
	/**
	 * The no-argument constructor binds this handler to the looper of the thread that loads the
	 * class, and the login retry in mLoginCallback posts its delayed run here.
	 */
	static public Handler				gSDKHandler			= new Handler() ;
	/**
	 * Set by init and checked only by onResume and onPause.
	 */
	static public boolean               gSDKInited			= false ;
	/**
	 * Filled from the userId and token fields of a successful login result, and reset to null on
	 * logout success or account switch.
	 */
	static public String                gUserId				= null ;
	static public String                gToken				= null ;
	static public String                Language			= "BIG5" ;
	
	/**
	 * A single plugin instance shared by every static method and created when the class loads, so
	 * the lifecycle calls that skip the gSDKInited check reach it even before init.
	 */
	static private PluginInterface    mPluginInterface    =  new PluginInterface();
	/**
	 * Holds the listener registered by the EnableLocation command so that DisableLocation can pass
	 * the same object to removeUpdates.
	 */
	static private LocationListener   mLocationListener   =  null ;
    static public boolean onCreate (Bundle savedInstanceState) 
    {
 	   	return true ;
    }
    
    static public void onResume ()
    {
    	// Both Exception and Error are caught and printed here and in the other forwarding
    	// methods, so a failure inside the plugin, including a linkage error, does not propagate
    	// to the activity.
    	try
    	{
    		// Skipped until init has run, so a resume before init reaches no plugin code.
    		if ( gSDKInited )
    			 mPluginInterface.onResume();
    	}
    	catch (Exception e) { e.printStackTrace();  }
    	catch (Error e)     { e.printStackTrace(); }
    }
    
    static public void onPause ()
    {
    	try
    	{
    		if ( gSDKInited )
   		         mPluginInterface.onPause();
    	}
    	catch (Exception e) { e.printStackTrace();   }
    	catch (Error e)     { e.printStackTrace(); }
    }
    
    static public void onStop ()
    {
    	try
    	{
    		 // Forwarded without checking gSDKInited, unlike onResume and onPause.
    		 mPluginInterface.onStop();
    	}
    	catch (Exception e) { e.printStackTrace();   }
    	catch (Error e)     {  e.printStackTrace();  }
    }
    
    static public void onStart ()
    {
    	try
    	{
    		 mPluginInterface.onStart();
    	}
    	catch (Exception e) { e.printStackTrace();   }
    	catch (Error e)     { e.printStackTrace();  }
    }
    
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	try
    	{
    	   mPluginInterface.onActivityResult(requestCode, resultCode, data);
    	}
    	catch (Exception e) { e.printStackTrace();  }
    	catch (Error e)     { e.printStackTrace(); }
    }
    
    public static void onNewIntent(Intent intent) 
    {
    	try {
    		mPluginInterface.onNewIntent(intent);
    	}
    	catch (Exception e) { e.printStackTrace(); }
    	catch (Error e)     { e.printStackTrace(); }
    }
    
    public static void onDestroy()
    {
    	try
    	{
    		 mPluginInterface.onDestroy();
    	}
    	catch (Exception e) { e.printStackTrace(); }
    	catch (Error e)     { e.printStackTrace(); }
    }
    
    public static void onConfigChged (Configuration newConfig)
    {
    }
    
    public static void onSaveInstanceState (Bundle oSaveBundle)
    {
    }
    
    /**
     * The activity and ext arguments are not used; the plugin is initialized with
     * SUtility.gCurActivity and a JSON string carrying only the gameId field.
     */
    static public void init( Activity activity , String ext ) 
    {
    	try
    	{
    		// Set before TALTEVELInit, so the flag is true even if the init call throws.
    		gSDKInited = true ;
    		JSONObject jsonObject = new JSONObject();
    		// The string passed on is {"gameId":"2213"}.
    		jsonObject.put("gameId", "2213");
    		
    	    // This listener also carries the account callbacks, which run whenever the plugin
    	    // reports a switch or logout, not only during init.
    	    mPluginInterface.TALTEVELInit(SUtility.gCurActivity,jsonObject.toString(), new Listener.InitListener() {
    			
    			@Override
    			public void onSwitchAccountSuccess(String result) {
    				Log.i(TAG, "onSwitchAccountSuccess:" + result);
    				// Both fields are cleared before the script side is told to leave, so the
    				// stored login does not outlive the account.
    				gUserId = null ;
    				gToken  = null ;
    				SUtility.excFromUIThread("OnSdkEvent.Leave()");
    			}
    			
    			@Override
    			public void onSwitchAccountFailed(int code) 
    			{
    				Log.i(TAG, "onSwitchAccountFailed:" + code);
    			}
    			
    			@Override
    			public void onLogoutSuccess() {
    				Log.i(TAG, "onLogoutSuccess");
    				gUserId = null ;
    				gToken  = null ;
    				SUtility.excFromUIThread("OnSdkEvent.Leave()");
    			}
    			
    			@Override
    			public void onInitSuccess(String result) {
    				Log.i(TAG, "onInitSuccess:" + result);
    			}
    			
    			@Override
    			public void onInitFailed() {
    				Log.i(TAG, "onInitFailed:");
    			}
    		});
    		Log.d( TAG , "SDK Initing..." );
    	}
    	catch (Exception e) { e.printStackTrace(); }
    	catch (Error e)     { e.printStackTrace(); }   	
    }  

    /**
     * Keep the arguments of the last login call so the delayed retry in mLoginCallback can repeat
     * the same request.
     */
    static public String      mTmpSParam = "" ;
    static public Activity    mTmpAParam = null ;
    static public void login( Activity activity , String ext ) 
    {
    	try
    	{
    		Log.d( TAG , "login...." );
	        SUtility.nativeLog( "SDKLog: Request login" );
	    	mTmpAParam = activity ;
	    	mTmpSParam = ext ;
	    	// The result arrives through the shared mLoginCallback, not through a listener created
	    	// for this call.
	    	mPluginInterface.TALTEVELLogin( activity , ext , mLoginCallback );
    	}
    	catch (Exception e) { e.printStackTrace(); }
    	catch (Error e)     { e.printStackTrace();  }
    	  
    }
    static public void logout( String ext )
    {
    	try
    	{
    		// This listener only logs; gUserId and gToken are cleared by the onLogoutSuccess of
    		// the listener passed at init.
    		mPluginInterface.TALTEVELLogout( SUtility.gCurActivity , ext  , new Listener.LogoutListener() {
    			@Override
    			public void onLogoutSuccess() {
    				Log.d(TAG, "onLogoutSuccess:" );
    			}
    		} );
    	}
    	catch (Exception e) { e.printStackTrace(); }
    	catch (Error e)     { e.printStackTrace();   }
    } 
    static public void setAuth(String token , String userName ) 
    {
    	
    }
    
    /**
     * Of the nine arguments, only amount, customInfo, productName, productId and ext reach the
     * plugin; orderId, productDesc, rate and notifyURL are not passed on.
     */
    static public void pay( String orderId, String amount, String customInfo , String productName , String productDesc , String productId , String rate  , String notifyURL  , String ext )
    {
    	try
    	{
    	   // Payment results are only logged and nothing is reported back to the script side.
    	   mPluginInterface.TALTEVELPay( SUtility.gCurActivity , amount , customInfo , productName , productId , ext , new Listener.PayListener() {
    			
    			@Override
    			public void onPaySuccess(String result) {
    				Log.i(TAG, "onPaySuccess:");
    			}
    			
    			@Override
    			public void onPayFailed() {
    				Log.i(TAG, "onPayFailed:");
    			}
    			
    			@Override
    			public void onPayCancel() {
    				Log.i(TAG, "onPayCancel:");
    			}
    		});
    	}
    	catch (Exception e) { e.printStackTrace();  }
    	catch (Error e)     { e.printStackTrace(); }
    }
    
    static public void userCenter( String ext ) 
    {
    	try
    	{
    		mPluginInterface.TALTEVELUserCenter( SUtility.gCurActivity , ext );
    	}
    	catch (Exception e) { e.printStackTrace(); }
    	catch (Error e)     { e.printStackTrace(); }
    }
    
    static public void enterBBS( String ext )
    {
    }

    public static void onRestart()
    {
    	try
    	{
    		mPluginInterface.onRestart();
    	}
    	catch (Exception e) { e.printStackTrace(); }
    	catch (Error e)     { e.printStackTrace(); }
    }

    /**
     * Dispatches on the Cmd field of a JSON string, and a Cmd matching no branch does nothing.
     */
    static public void feedback( String parameter ) 
    {
    	try {
    		JSONObject jsonMessage = new JSONObject(parameter) ;
    		// optString returns an empty string when Cmd is absent, so the equals checks below
    		// never see null.
    		String     sCmd = jsonMessage.optString("Cmd");
    		
    		Log.d( TAG, sCmd );
    		
    		if    ( sCmd.equals("TriggerWeb")  ) 
    		{
    			Log.d( TAG, "TriggerWeb" );
    			String lParam = jsonMessage.optString("URL");     			
    			Intent intent= new Intent(); 
    			intent.setAction(Intent.ACTION_VIEW); 
    			// Opens the URL with whichever app handles ACTION_VIEW for it.
    			Uri content_url = Uri.parse( lParam ); 
    			intent.setData(content_url); 
    			SUtility.gCurActivity.startActivity(intent);    			
    		}
    		else if ( sCmd.equals("ScreenOn") )
    		{
    			String lParam = jsonMessage.optString("On");   
    			// parseInt throws on anything but an integer string, including an absent field
    			// read as an empty string; 1 turns the setting on and any other integer turns it
    			// off.
    			if ( Integer.parseInt(lParam) == 1 )
    			{
    				Log.d( TAG, "ScreenOn" );
    				SUtility.screenWakeOn ( true );
    			}
    			else
    			{
    				Log.d( TAG, "ScreenOff" );
    				SUtility.screenWakeOn ( false );
    			}
    		}
    		else if ( sCmd.equals("AccSensorOn") )
    		{
    			String lParam = jsonMessage.optString("On");  
    			// The cast requires the current activity to be an SNativeActivity; any other type
    			// throws ClassCastException into the outer catch.
    			if ( Integer.parseInt(lParam) == 1 )
    			{
    				Log.d( TAG, "AccSensorOn" );
    				((SNativeActivity) SUtility.gCurActivity).reqAccSensor( true );
    			}
    			else
    			{
    				Log.d( TAG, "AccSensorOff" );
    				((SNativeActivity) SUtility.gCurActivity).reqAccSensor( false );
    			}
    		}
    		else if ( sCmd.equals("ClearBackground")) 
    		{
    			SUtility.clearBackground();
    		}
    		else if ( sCmd.equals("BackGroundUpload")) 
    		{
    			String szFilePath = jsonMessage.optString("FilePath");
    			String szURLPath  = jsonMessage.optString("URLPath");
    			SUtility.backgroundUploadTo ( szFilePath , szURLPath , false );
    		}
    		else if ( sCmd.equals("ReportByType")) 
    		{
    			String szType  = jsonMessage.optString("Type");
    			SUtility.UploadReportByType ( szType , true );
    		}   
    		else if ( sCmd.equals("EnterGame")) 
    		{
    			Log.d( TAG, "EnterGame" );
    			// The whole JSON string, Cmd included, is handed to the plugin, and CreateRole
    			// below does the same.
    			mPluginInterface.TALTEVELEnterGame( parameter );
    		} 
    		else if ( sCmd.equals("ViewPage")) 
    		{
    			Log.d( TAG, "ViewPage" );
    			AMJAVAInterface.showMain();
    			Log.d( TAG, "ViewPage Done" );
    		} 
    		else if ( sCmd.equals("CreateRole")) 
    		{
    			Log.d( TAG, "CreateRole" );
    			// This inner try means a plugin failure here is only printed and does not report
    			// LocationFailed through the outer catch.
    			try
    			{
    				mPluginInterface.TALTEVELCreateRole( parameter );    				
    			}
    			catch (Exception e) { e.printStackTrace(); }
    	    	catch (Error e)     { e.printStackTrace(); }
    		}
    		else if ( sCmd.equals("EnableLocation"))
    		{
    			String szEnable	= jsonMessage.optString("Enable"); 
    			String szType	= jsonMessage.optString("Type");
    			String szIntval	= jsonMessage.optString("Interval");
    			String szOffset	= jsonMessage.optString("Offset");
    			
    			// Only the string "1" enables; any other value, including an absent field,
    			// disables.
    			if ( szEnable.equals("1") )
    			{
    				Log.d( TAG, "EnableLocation" );
    				// A non-null manager means updates are already registered, so a second enable
    				// adds no listener and its Type, Interval and Offset have no effect.
    				if (  SUtility.gLocationManager == null )
    				{
    					
    					LocationManager mgr = (LocationManager) SUtility.gCurActivity.getSystemService(Context.LOCATION_SERVICE);
    					// For example, Type gps with GPS switched off requests network updates,
    					// while a provider name other than gps or network is used as given without
    					// checking.
    					String curType = szType ;
    					
    					// If gps position is not avaliable, change provider to network.
    					if( szType.equals("gps") && ! mgr.isProviderEnabled( szType ) )
    					{
    						 curType = "network" ;
    					}
    					else
        				// If network position is not avaliable, change provider to gps.
        				if( szType.equals("network") && ! mgr.isProviderEnabled( szType ) )
        				{
        					 curType = "gps" ;
        				}    					
    					
    					
    					// The interval is in milliseconds and the offset is the minimum distance
    					// in metres. Both must be integer strings or parseInt throws. Callbacks
    					// run on the main looper. The manager is stored only once the request is
    					// made, so an enable that throws leaves the next one free to register.
    					mgr.requestLocationUpdates(curType,
    							Integer.parseInt(szIntval), Integer.parseInt(szOffset),mLocationListener = new LocationListener()
    					{
    						public void onLocationChanged(Location location){
    							// Locale.US keeps a dot as the decimal separator; for example,
    							// latitude 25.5, longitude 121.25 and altitude 0 produce
    							// OnPlayerEvent.LocationChged(25.500000,121.250000,0.000000).
    							SUtility.excFromUIThread( String.format(Locale.US, "OnPlayerEvent.LocationChged(%f,%f,%f)", (float)location.getLatitude() ,(float) location.getLongitude() ,(float) location.getAltitude() ) );
    				        };
    					    public void onStatusChanged( String provider, int status, Bundle extras )
    					    {
    					    	SUtility.excFromUIThread( String.format("OnPlayerEvent.LocationStatusChged( '%s' , %d )", provider ,status ) );
    					    };
    					    public void onProviderEnabled(String provider){
    					    	// 1 marks the provider being switched on and 0 marks it being
    					    	// switched off.
    					    	SUtility.excFromUIThread( "OnPlayerEvent.LocationEnabled(1)" );
    					    };
    					    public void onProviderDisabled(String provider){
    					    	SUtility.excFromUIThread( "OnPlayerEvent.LocationEnabled(0)" );
    					    };
    					},Looper.getMainLooper());
    					SUtility.gLocationManager = mgr ;
    				}
    			}
    			else
    			{
    				Log.d( TAG, "DisableLocation" );
    				if (  SUtility.gLocationManager != null )
    				{
    					// Removing the listener stops the updates, and clearing the reference lets the
    					// next enable register again.
    					SUtility.gLocationManager.removeUpdates( mLocationListener );
    					SUtility.gLocationManager = null ;
    				}
    			}
    		}
    		
		} catch (Exception e) {
			// Reached by a failure in any branch, such as bad JSON or a non-integer On, not only
			// by the location commands.
			SUtility.excFromUIThread( "OnPlayerEvent.LocationFailed()" );
			e.printStackTrace();
		}
    	catch (Error e)            { e.printStackTrace();  }

    }   
    /**
     * Returns 1 once the exit request is handed to the plugin and 0 if that call throws; whether
     * the user confirms the exit arrives later through the listener.
     */
    public static int deinit()
    {
    	try
    	{
    		mPluginInterface.TALTEVELExit( SUtility.gCurActivity, new  Listener.ExitListener() {
				
				@Override
				public void onExitSuccess() {
					Log.i(TAG, "onExitSuccess:");
					// Only a confirmed exit is reported to the script side; a cancel is just
					// logged.
					SUtility.excFromUIThread( "OnSdkEvent.UserExit()" );
				}
				
				@Override
				public void onExitCancel() {
					Log.i("LK_Platform", "onExitCancel:");
				}
			});
    		return 1 ;
    	}
    	catch (Exception e)  { e.printStackTrace();  }
    	catch (Error e)      { e.printStackTrace(); }
    	return  0;
    }
    
    /// Receives the login results; a failure with code -1 retries the login after 3 seconds.
    public static Listener.LoginListener mLoginCallback = new Listener.LoginListener()
	{
		@Override
		public void onLoginCancel()
		{
			Log.i(TAG, "onLoginCancel:");
			SUtility.excFromUIThread( "OnSdkEvent.LoginCancel()" );
		}

		@Override
		public void onLoginSuccess(String result) 
		{
			Log.d(TAG, "onLoginSuccess" );
	        SUtility.nativeLog( "SDKLog: LoginFinish" );
			try {
				// getString throws when userId or token is absent, so a partial result leaves the
				// stored values and the script side unchanged.
				JSONObject jsonParser = new JSONObject(result);
			    String lUserId = jsonParser.getString("userId");
			    String lToken = jsonParser.getString("token");
			    gUserId = lUserId ;
			    gToken  = lToken ;
			    // For example, userId 42 with token abc sends OnSdkEvent.Notify('42=abc').
			    String lTmpScript = String.format("OnSdkEvent.Notify('%s=%s')", lUserId , lToken );
			    SUtility.excFromUIThread( lTmpScript );
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onloginFailed(int code)
		{
			Log.i("LK_Platform", "onloginFailed:"+code);
			// Only code -1 schedules a retry, reusing the arguments saved by the last login call,
			// so each -1 result schedules another attempt; the failure is reported to the script
			// side for every code.
			if(code == -1)
				try{
					// The retry runs 3000 ms later on gSDKHandler's thread.
					gSDKHandler.postDelayed(new Runnable() 
					{
						@Override
						public void run() 
						{
							 SUtility.nativeLog( "SDKLog: Try reconnect login" );
	   					     mPluginInterface.TALTEVELLogin( mTmpAParam , mTmpSParam , mLoginCallback );
						}
					}, 3000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				catch (Error e) { e.printStackTrace(); }
			
			// For example, code -1 sends OnSdkEvent.LoginFailedResult([[-1]]).
			String lTmpScript = String.format("OnSdkEvent.LoginFailedResult([[%d]])", code);
			SUtility.excFromUIThread( lTmpScript );
		}
		
		
	};

}
