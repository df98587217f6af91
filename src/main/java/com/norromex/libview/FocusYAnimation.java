/*
 * Animation that moves a CustomListView's focus indicator. Each step interpolates a y between the
 * start and end values and hands it to setFocusStartY, which stores it and redraws.
 */
package com.norromex.libview;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FocusYAnimation extends Animation{
	
	CustomListView listView;
	int startY;
	int endY;
	
	/**
	 * 创建listview焦点移动动画
	 * @param start
	 * @param end
	 */
	public FocusYAnimation(CustomListView v,int start,int end)
	{
		this.listView=v;
		this.startY=start;
		this.endY=end;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Example: startY 100, endY 300, interpolatedTime 0.25 gives 150.
		int cy=(int)(startY+(endY-startY)*interpolatedTime);
		listView.setFocusStartY(cy);
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}

}
