/*
 * Animates a view's bottom margin linearly from a start value to an end value. Each animation step
 * writes the new margin into the view's layout params and sets them back, so the layout is redone.
 */
package com.norromex.libview;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class BottomMarginAnimation extends Animation{
	
	View view;
	int startMargin;
	int endMargin;
	
	public BottomMarginAnimation(View v,int start,int end)
	{
		this.view=v;
		this.startMargin=start;
		this.endMargin=end;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// The view must sit in a RelativeLayout, or this cast throws.
		RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)view.getLayoutParams();
		// Example: start 0, end 100, interpolatedTime 0.5 gives a margin of 50.
		lp.bottomMargin=(int)(startMargin+(endMargin-startMargin)*interpolatedTime);
		view.setLayoutParams(lp);
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
	}

	@Override
	public boolean willChangeBounds() {
		// Returning true tells the framework that the view's bounds change during the animation.
		return true;
	}

}
