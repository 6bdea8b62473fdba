package com.pelredor.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Starts SService again on every TIME_TICK, so that it keeps running. */
public class SReciever extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Every other action is ignored.
		if ( Intent.ACTION_TIME_TICK.equals( intent.getAction() ) )
		{
			// Starting a running service creates no second instance. It only delivers another
			// onStartCommand.
			context.startService( new Intent( context , SService.class ) );
		}
	}
}
