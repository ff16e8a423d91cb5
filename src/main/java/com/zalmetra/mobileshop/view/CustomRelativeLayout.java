/*
 * A RelativeLayout that reports each size change to one optional listener, passing only the new
 * and old heights. Width changes still trigger the callback, but the widths are not passed on.
 */
package com.zalmetra.mobileshop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CustomRelativeLayout extends RelativeLayout {
	public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public CustomRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomRelativeLayout(Context context) {
		super(context);
	}
	
	/**
	 * Replaces any earlier listener; passing null stops the callbacks.
	 */
	public void setOnSizeChangeListener(SizeChangeListener l)
	{
		sizeChangeListener=l;
	}
	
	public interface SizeChangeListener
	{
		public void onSizeChanged2(	int h,int oldh);
	}
	
	private SizeChangeListener sizeChangeListener;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Runs after the super call, so RelativeLayout has handled the change before the listener
		// hears of it.
		if(sizeChangeListener!=null)
		{
			sizeChangeListener.onSizeChanged2(h,oldh);
		}
	}
}
