package com.pelredor.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * What the wait screen shows while the game loads; its handler runs the wait screen's progress.
 */
public class STinyGame
{
	/**
	 * Bound to the main looper whichever thread builds this object, so everything posted to it
	 * runs on the UI thread.
	 */
	public Handler			hMainHandler	= new Handler( Looper.getMainLooper() ) ;

	private Context			mContext ;
	private Window			mWindow ;
	private RelativeLayout	mLayout ;
	private TextView		mCommentView ;

	public void Prepare( Context context , Window window , RelativeLayout layout , TextView commentView )
	{
		mContext		= context ;
		mWindow			= window ;
		mLayout			= layout ;
		mCommentView	= commentView ;
	}

	public void Start()
	{
		// Does nothing when Prepare has not been called.
		if ( mLayout != null )
		{
			mLayout.setVisibility( View.VISIBLE );
		}
	}
}
