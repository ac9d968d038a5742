package com.synero;

import android.view.View;

class ViewConvertCutExactClosure1x1 implements Runnable
{
	final View.OnTouchListener touchListener;
	
	ViewConvertCutExactClosure1x1(View.OnTouchListener touchListener)
	{
		this.touchListener = touchListener;
	}
	
	@Override
	public void run()
	{
	}
}
