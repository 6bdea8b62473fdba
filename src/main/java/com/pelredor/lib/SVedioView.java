/*
 * Adds to VideoView the one-argument constructor for code and the attribute form that layout
 * inflation calls.
 */
package com.pelredor.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/** The video view of SVedioScreen. */
public class SVedioView extends VideoView
{
	public SVedioView(Context context)
	{
		super(context);
	}

	public SVedioView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
