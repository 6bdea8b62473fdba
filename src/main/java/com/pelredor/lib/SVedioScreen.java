/*
 * Plays a video from a path in a full-screen dialog, then runs a completion callback and closes
 * itself. Normal completion, a playback error, a failure during setup, a user stop by long click
 * and suspend() all end in triggerCallback. The bStoped flag lets that method act only once. When
 * the caller allows user stopping, the first tap shows a hint image and arms the long click. A
 * later long click pauses the video, runs the user-stop callback and then takes the same finishing
 * path.
 */
package com.pelredor.lib;

import android.app.Activity;
import android.app.Dialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.io.File;

import tw.com.soltadex.mk.android.master.R;

/**
 * Built on the UI thread by a caller that passes the video path and callbacks, and closes itself
 * once it has run them.
 */
public class SVedioScreen extends Dialog {
	
	Activity ctx;
	Runnable rCallback;
	Runnable rUserStopCallback;
	
	/**
	 * Set by the first triggerCallback, so rCallback runs and dismissal is scheduled at most once.
	 * It also disarms long click and suspend.
	 */
	boolean bStoped = false;
	
	SVedioView pVideo;
	MediaPlayer pMedia;
	boolean bCanUserStop = true;
	/**
	 * False until the first tap, so a long click made before the hint was shown is ignored.
	 */
	boolean bEnableLongTouch = false;
	
	String szPath;
	
    public SVedioScreen(Activity av, Runnable callback, String szVedioPath, boolean bParamCanUserStop, Runnable userStopCallback) {
        super(av, R.style.Translucent_NoTitle);
		szPath = szVedioPath;
		ctx = av;
		rCallback = callback;
		rUserStopCallback = userStopCallback;
		bCanUserStop = bParamCanUserStop;
		setOwnerActivity(av);
    }
    
    /**
     * Posts rCallback to SUtility.gCurActivity's UI thread, then hides the video and dismisses 100
     * ms later through a Handler on the calling thread's looper. bStoped is set at once, so a
     * second call within that 100 ms does nothing.
     */
    public void triggerCallback()
    {
    	if(!bStoped)
    	{
    		if(rCallback != null)
    		{
    			SUtility.gCurActivity.runOnUiThread(rCallback);
    		}
        	new Handler().postDelayed(new Runnable(){
				@Override
				public void run() {
					if(pVideo != null)
					{
						pVideo.setVisibility(View.INVISIBLE);
					}
					
					dismiss();
				}}, 100);
        	
    		bStoped = true;
    	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        try{
        	setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }catch(Exception e)
    	{
    		e.printStackTrace();
    	}catch(Error e)
    	{
    		e.printStackTrace();
    	}
        
        try
        {
        	 // Android requires window features to be requested before setContentView, so this
        	 // must stay above the layout inflation.
        	 requestWindowFeature(Window.FEATURE_NO_TITLE); 
             getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        	 
        	 setContentView(R.layout.vedio);
        	 
        	 pVideo = this.findViewById(R.id.VedioView);
        	 {
        		 Log.d("SOG", String.format("Vediopath:%s", szPath));
        	 }
        	 
             pVideo.setVideoURI(Uri.parse(szPath));
             pVideo.setOnCompletionListener(new OnCompletionListener(){

          		@Override
          		public void onCompletion(MediaPlayer mp) {
          			triggerCallback();
          		}
        		 
        	 });
             
             pVideo.setOnErrorListener(new OnErrorListener(){
            	 	@Override
           		 	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

                	Log.d("SOG", "vedio play failed");
                	handelError();
                    
                    // Returning true marks the error as handled, so the player raises no error
                    // dialog of its own.
                    return true; //do not change the return value, if it was changed:dialog will popup again.....!!!!!!!!!!!!!!!!!!!!!
                    
           		}
           		 
           	 });
             
             // Without user stopping, neither listener is set, so taps and long clicks on the main
             // layout do nothing.
             if(bCanUserStop)
             {
            	// long click event
             	findViewById(R.id.vediomain).setOnClickListener(
             			new View.OnClickListener()
             			{
							@Override
							public void onClick(View v) {
								// first click shows the long-click hint and enables stopping by long click
								if(!bEnableLongTouch)
								{
									View pClickImage = SVedioScreen.this.findViewById(R.id.longclick);
									if(pClickImage != null)
									{
										pClickImage.setVisibility(View.VISIBLE);
										// Removing and re-adding the hint with its own layout
										// params makes it the RelativeLayout's last child, so it
										// draws over the video.
										RelativeLayout r = SVedioScreen.this.findViewById(R.id.vediomain);
										RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)pClickImage.getLayoutParams();
										r.removeView(pClickImage);
										r.addView(pClickImage, param);
										r.postInvalidate();
									}
									bEnableLongTouch = true;
								}
							}	
             			}
             			);
             	
             	
             	findViewById(R.id.vediomain).setOnLongClickListener(
            			 new OnLongClickListener()
            			 {
							@Override
							public boolean onLongClick(View v) {

								// Returning false when unarmed or already stopped leaves the long
								// press unconsumed.
								if(bEnableLongTouch && !bStoped)
								{
									if(pVideo != null) 
										pVideo.pause();
							    	// The user-stop callback is run or queued on the UI thread
							    	// ahead of rCallback, which triggerCallback posts next.
							    	if(rUserStopCallback != null)
							    	{
							    		SUtility.gCurActivity.runOnUiThread(rUserStopCallback);
							    	}
							    	triggerCallback();
							    	return true;
								}
								return false;
							}
            				 
            			 });
             }
             
        	 // The hint starts hidden on every path, and the first tap reveals it.
        	 View pClickImage = findViewById(R.id.longclick);
        	 if(pClickImage != null)
        	 {
        		 pClickImage.setVisibility(View.INVISIBLE);
        	 }
             
             readGameSettings();
             
             // Playback is started 50 ms after onCreate through a posted runnable rather than
             // directly.
             new Handler().postDelayed(new Runnable()
             {
				@Override
				public void run() {
					pVideo.start();
				}     
             }, 50);
             
             pVideo.requestFocus();
             
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        	// Any failure while setting up ends the screen through triggerCallback, so the
        	// caller's callback still runs and the dialog is dismissed.
        	handelError();
        }
        catch(Error e)
        {
        	e.printStackTrace();
        	handelError();
        }
     
    }
    
    // reads the game settings ini; the reader itself is not kept
    public void readGameSettings()
    {
    	try{
    		
    		new SIniReader(SUtility.getDataPath() + File.separator + "gamesettings.ini", SSDK.Language);
    	}
    	catch(Error e)
    	{
    		e.printStackTrace();
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    public void handelError()
    {
    	triggerCallback();
    }
    
    /**
     * Left empty so the back key cannot close the video; stopping is only through the long click.
     */
    @Override
    public void onBackPressed(){
    }
    
    /**
     * Pauses and finishes through triggerCallback. Once stopped, or before onCreate has found the
     * video view, it does nothing.
     */
    public void suspend()
    {
    	if(!bStoped && pVideo != null)
    	{
    		pVideo.pause();
    		
    		triggerCallback();
    	}
    }
    
    public void resume()
    {
    }
    
}
