/*
 * Shows a full-screen waiting dialog that ignores the first press of the back key. onCreate
 * inflates the wait layout, forces software layers and creates the STinyGame shower once. The
 * first time the window gains focus, unless configureForBlank ran first, a 1280:720 area is fitted
 * inside the screen. The comment text, progress bar, small progress text and notice text are
 * positioned within that area, the text views are published to SUtility statics, and the shower is
 * prepared and started. setTxtP and regRunable both work through the shower's hMainHandler, so
 * they rely on onCreate having created the shower.
 */
package com.pelredor.lib;

import android.app.Activity;
import android.app.Dialog;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tw.com.soltadex.mk.android.master.R;

/**
 * Expects onCreate to run before setTxtP or regRunable, and layout happens on window focus rather
 * than in onCreate.
 */
class SWait extends Dialog{
	
	/**
	 * Keeps the focus-driven layout and the shower start to a single run, even though window focus
	 * can be gained many times.
	 */
	public boolean bUIPrepared = false;
	/**
	 * Set by configureForBlank; while true, onWindowFocusChanged skips the layout and never starts
	 * the shower.
	 */
	public boolean bForBlank = false;
	/**
	 * Width and height of the reference frame; only their ratio is used, to fit the show area into
	 * the screen.
	 */
	public int SAT_BACK_WIDTH = 1280;
    public int SAT_BACK_HEIGHT = 720;
    public int SAT_DEFAULT_WAITTIME = 1000;
    public int SAT_MAX_WAITTIME = 1000 * 60 * 60;
    
    /**
     * The runnable last registered through regRunable, kept so it can be removed from the shower's
     * handler when replaced.
     */
    private Runnable curRunable;
    
    private STinyGame shower;
    
	public SWait(Activity av)
	{
		super(av, R.style.Translucent_NoTitle);
		setOwnerActivity(av);
	}
	
	/**
	 * Removes the previously registered runnable from the shower's handler before storing the new
	 * one. Nothing is removed if no shower exists yet. The new runnable is returned so callers can
	 * post it in the same expression.
	 */
	public Runnable regRunable(Runnable newRunable)
    {
    	if(curRunable != null && shower != null)
    	{
    		shower.hMainHandler.removeCallbacks(curRunable);
    	}
    	curRunable = newRunable;
    	
    	return curRunable;
    }
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        
        try
        {
   		 requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        
        try{
    		View main = getWindow().getDecorView();
        	if(main != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        		main.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}catch(Error e)
    	{
    		e.printStackTrace();
    	}
   		
   		setContentView(R.layout.wait);
   		
   		View base = findViewById(R.id.mainframe);
   		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        	base.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
   		
   		ProgressBar progress = findViewById(R.id.n_process);
   		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        	progress.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
   		
   		RelativeLayout view = findViewById(R.id.n_show);
   		if(view != null)
		{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				view.setAlpha(1f);
			else
				view.setVisibility(View.VISIBLE);
		}
	 
   		// The shower and the volume-stream setting are created only once, even if onCreate runs
   		// again on the same dialog.
   		if(shower == null)
   		{
   			shower = new STinyGame();
   			setVolumeControlStream(AudioManager.STREAM_MUSIC);
   		}
	   		
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        catch(Error e)
        {
        	e.printStackTrace();
        }
     
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
       // Only the first press is consumed. Repeat events from holding the key still reach Dialog's
       // default handling.
       if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
           return true;
       }
       return super.onKeyDown(keyCode, event);
    }
   
   @Override
   public void onWindowFocusChanged(boolean hasFocus){

   	super.onWindowFocusChanged(hasFocus);
   	
	// Requires focus, no earlier layout and no blank mode.
	if(!bForBlank && hasFocus && !bUIPrepared)
   	{
		View base = findViewById(R.id.mainframe);
		
   	   	final DisplayMetrics dm = SUtility.gCurActivity.getApplicationContext().getResources().getDisplayMetrics();
  	   	int screenWidth = dm.widthPixels;
  	   	int screenHeight = dm.heightPixels;
		SUtility.chgViewWidth(base, screenWidth);
		SUtility.chgViewHight(base, screenHeight);
  		base.measure(0,0);
  		
		View sublayout = findViewById(R.id.n_show);
		int nShowX, nShowY, nShowWidth, nShowHeight;
		// Letterboxes a 1280:720 area. For a 2340x1080 screen (ratio 2.17 ≥ 1.78), the height is
		// 1080, the width is 1080*1280/720 = 1920, x is (2340-1920)/2 = 210 and y is 0. For
		// 1024x768, the width is 1024, the height is 576 and y is 96.
		if((float)screenWidth / screenHeight >= (float)SAT_BACK_WIDTH / SAT_BACK_HEIGHT)
		{
			nShowHeight = screenHeight;
			nShowWidth = nShowHeight * SAT_BACK_WIDTH / SAT_BACK_HEIGHT;
			nShowX = (screenWidth - nShowWidth) / 2;
			nShowY = 0;
		}
		else
		{
			nShowWidth = screenWidth;
			nShowHeight = nShowWidth * SAT_BACK_HEIGHT / SAT_BACK_WIDTH;
			nShowX = 0;
			nShowY = (screenHeight - nShowHeight) / 2;
		}

		SUtility.chgViewWidth(sublayout, nShowWidth);
		SUtility.chgViewHight(sublayout, nShowHeight);
		sublayout.measure(0,0);
		SUtility.chgViewRXY(sublayout, nShowX, nShowY);
		Log.d("SOG", String.format("nShowWidth:%d nShowHeight:%d SceenX:%d SceenY:%d ShowDX:%d ShowDY:%d", 
				nShowWidth, nShowHeight, screenWidth, screenHeight, nShowX, nShowY));
	
		View pSmallProgTxt = findViewById(R.id.n_smallprogress);
		// One and a half times the small progress text's measured width, used as the left and
		// right margin for the comment text and the progress bar.
		int nSmallPrgWidth = pSmallProgTxt.getMeasuredWidth() * 3 / 2;
		View pCommentTxt = findViewById(R.id.n_commentTxt);
		SUtility.gCommentView = (TextView)pCommentTxt;
		int nCommonTxtHight = pCommentTxt.getMeasuredHeight();
		// The comment text is placed at 552/575 of the show height, pulled up if it would overflow
		// the bottom. For height 720, 397440/575 gives 691, and a 40-pixel text moves it up to
		// 680.
		int nTxtPosPre = nShowHeight * 552 / 575;
		if(nShowHeight - nTxtPosPre < nCommonTxtHight)
		{
			nTxtPosPre = nShowHeight - nCommonTxtHight;
		}
		SUtility.chgViewWidth(pCommentTxt, nShowWidth - nSmallPrgWidth * 2);
		int nCommonTxtPosX = nSmallPrgWidth;
		SUtility.chgViewRXY(pCommentTxt, nShowX + nCommonTxtPosX, nShowY + nTxtPosPre);
		Log.d("SOG", String.format("pCommentTxt nTxtPosPre:%d nCommonTxtPosX:%d", 
				nTxtPosPre, nCommonTxtPosX));

		View pProgress = findViewById(R.id.n_process);
		int nProgressHight = pProgress.getMeasuredHeight();
		// The progress bar sits one comment-text height above the comment text.
		int nProcesssY = nTxtPosPre - nCommonTxtHight;
		int nProgressWidth = nShowWidth - nSmallPrgWidth * 2;
		SUtility.chgViewWidth(pProgress, nProgressWidth);
		int nProgressX = nSmallPrgWidth;
		SUtility.chgViewRXY(pProgress, nShowX + nProgressX, nShowY + nProcesssY);

		TextView mtxtview = findViewById(R.id.n_mainTxt);
		if(mtxtview != null)
		{
			mtxtview.setVisibility(View.INVISIBLE);
		}
		
		SUtility.gNoticeView = mtxtview;
		SUtility.bStopDetail = false;
        if(SUtility.gNoticeView.getVisibility() == View.INVISIBLE)
        {
        	SUtility.gNoticeView.setVisibility(View.VISIBLE);
        }
        
        SUtility.gNoticeView.setText(SUtility.gCurActivity.getApplicationContext().getString(R.string.update_launchgame));
		
		// The small progress text sits just right of the progress bar's end, at the same y.
		SUtility.chgViewRXY(pSmallProgTxt, nShowX + nProgressX + nProgressWidth, nShowY + nProcesssY);
		TextView pNoticText = findViewById(R.id.n_mainTxt);
		SUtility.chgViewWidth(pNoticText, nShowWidth - nSmallPrgWidth * 2);

		// The notice text is placed above the progress bar, offset by the bar's measured height.
		SUtility.chgViewRXY(pNoticText, nShowX + nCommonTxtPosX, nShowY + nProcesssY - nProgressHight);
		Log.d("SOG", String.format("progressX:%d nProcesssY:%d nProgressWidth:%d nSmallPrgWidth:%d", 
				nProgressX, nProcesssY, nProgressWidth, nSmallPrgWidth));
		// The shower starts only after all views are positioned, and bUIPrepared is set only after
		// that.
		shower.Prepare(getContext(), getWindow(), findViewById(R.id.n_show), findViewById(R.id.n_commentTxt));
		shower.Start();
		
		bUIPrepared = true;
   	}
   }
   
	
   /**
    * Hides the texts, both progress bars and the show area. bForBlank stops a later focus event
    * from laying them out or starting the shower.
    */
   public void configureForBlank()
   {
   	try
   	{
   		bForBlank = true;
   		TextView txtview = findViewById(R.id.textView);
   		if(txtview != null)
   		{
   			txtview.setVisibility(View.INVISIBLE);
   		}
   		TextView mtxtview = findViewById(R.id.n_mainTxt);
		if(mtxtview != null)
		{
			mtxtview.setVisibility(View.INVISIBLE);
		}
		
		ProgressBar progress = findViewById(R.id.progressBar);
		if(progress != null)
		{
			progress.setVisibility(View.INVISIBLE);
		}
		ProgressBar progress_p = findViewById(R.id.n_process);
		if(progress_p != null)
		{
			progress_p.setVisibility(View.INVISIBLE);
		}
		RelativeLayout view = findViewById(R.id.n_show);
		if(view != null)
		{
				view.setVisibility(View.INVISIBLE);
		}
   	}catch(Exception e)
   	{
   		e.printStackTrace();
   	}catch(Error e)
   	{
   		e.printStackTrace();
   	}
   }
   
   /**
    * Each call posts its own stepping chain on the shower's handler and does not cancel earlier
    * ones. A target below the current progress, or a missing shower or handler, makes the call do
    * nothing.
    */
   public void setTxtP(final int nDestP)
   {
	   try{
		   final ProgressBar progress = findViewById(R.id.n_process);
		   int nOldP = progress.getProgress();
		   if(nDestP >= nOldP && shower != null && shower.hMainHandler != null)
		   {
			   // steps the progress bar towards nDestP every 100 ms
			   Runnable pExc = new Runnable()
			   {
				   public void run()
				   {
					   try{
							SNativeActivity pNv = (SNativeActivity)SUtility.gCurActivity;
							// A step first checks that the SNativeActivity's vWait is set; if it
							// is cleared, the chain stops without touching the bar.
							if(pNv.vWait != null)
							{
								ProgressBar progress = findViewById(R.id.n_process);
								int nCurP = progress.getProgress();
								if(nCurP <= nDestP)
								{
									// Gaps over 35 are halved, smaller ones close by 1 per 100 ms
									// step. Example: from 10 to 80 it goes 45, 46, 47 and so on.
									if(nDestP - nCurP > 35)
									{
										nCurP = (nDestP + nCurP) / 2;
									}
									else
									{
										nCurP = nCurP + 1;
									}
									// Caps the progress at 100.
									if(nCurP > 100)
									{
										if(nCurP == 100)
										{
											return;
										}
										nCurP = 100;
									}
									progress.setVisibility(View.VISIBLE); 
									
									progress.setProgress(nCurP);
									
									// Reposts itself every 100 ms until the bar reaches nDestP,
									// then the chain ends.
									if(nCurP < nDestP)
									{
										shower.hMainHandler.postDelayed(this, 100);
									}
								}
							}
					   }catch(Exception e)
					   {
						   e.printStackTrace();
					   }catch(Error e)
					   {
						   e.printStackTrace();
					   }
				   }
			   };
			   shower.hMainHandler.postDelayed(pExc, 100);
		   }
	   }catch(Exception e)
	   {
		 e.printStackTrace();  
	   }catch(Error e)
	   {
		  e.printStackTrace(); 
	   }
	   
   }
	
}
