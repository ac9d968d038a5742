/*
 * Runnable that keeps the View.OnTouchListener passed to its constructor in a final field.
 */
package com.synero;

import android.view.View;

class ViewConvertCutExactTouchRunnable implements Runnable
{
	final View.OnTouchListener touchListener;
	
	ViewConvertCutExactTouchRunnable(View.OnTouchListener touchListener)
	{
		this.touchListener = touchListener;
	}
	
	@Override
	public void run()
	{
	}
}
