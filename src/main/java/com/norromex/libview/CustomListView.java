/*
 * Draws a highlight bitmap over one row of a ListView and slides it to a new row when the focus
 * changes. setFocusIndex finds the target row's position in content coordinates, which means
 * scroll offset plus child top. It then either jumps there or starts a FocusYAnimation, which
 * keeps calling setFocusStartY. dispatchDraw turns currentFocusY back into screen space and
 * stretches the bitmap over the matched row. A row is found by its view id being focusIndex+1, so
 * rows must carry that id.
 */
package com.norromex.libview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.norromex.utility.R;

public class CustomListView extends ListView {

	/**
	 * -1 means no focus has been set yet, so the first setFocusIndex call jumps instead of
	 * animating.
	 */
	private int focusIndex=-1;
	/**
	 * Negative means unknown. dispatchDraw then takes the row's current position instead.
	 */
	private int currentFocusY=-100000;
	private Bitmap indicatorBitmap;
	
	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		indicatorBitmap=BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.ring_notice);
	}
	/**
	 * 绘制指示框
	 */
	@Override
    protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if(indicatorBitmap==null||indicatorBitmap.isRecycled())
			return;
		//计算当前滚动位移
		int childCount=getChildCount();
		// The content offset is estimated from the first visible row's height, which assumes all
		// rows share that height.
		int topScollOffset=0;
		if(childCount>0)
        {
            View v = getChildAt(0);
            topScollOffset=-v.getTop();
            topScollOffset += getFirstVisiblePosition()*v.getHeight();
        }
		//确定焦点位置
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if(child!=null&&child.getId()==focusIndex+1)
			{
				int l=child.getLeft();
				int t=child.getTop();
				int w=child.getWidth();
				int h=child.getHeight();
				if(currentFocusY<0)
					currentFocusY=topScollOffset+t;
				//绘制指示框
				int dy=currentFocusY+(h-h)/2-topScollOffset;
				Paint p=new Paint();				
			    p.setFilterBitmap(true); 						
				canvas.drawBitmap(indicatorBitmap, 
						new Rect(0, 0, indicatorBitmap.getWidth(), indicatorBitmap.getHeight()),
						new Rect(l, dy, l+w, dy+h),p);
				break;
			}
		}		
    }	
	public int getFocusIndex() {
		return focusIndex;
	}
	/**
	 * 设置焦点索引
	 * @param focusIndex
	 */
	public void setFocusIndex(int focusIndex) {
		if(indicatorBitmap==null||indicatorBitmap.isRecycled())
			return;
		//计算当前滚动位移
		int childCount=getChildCount();
		int topScollOffset=0;
		if(childCount>0)
        {
            View v = getChildAt(0);
            topScollOffset=-v.getTop();
            topScollOffset += getFirstVisiblePosition()*v.getHeight();
        }
		//确定焦点位置
		int focusY=-100000;
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if(child!=null&&child.getId()==focusIndex+1)
			{
				focusY=topScollOffset+child.getTop();
				break;
			}
		}
		if(this.focusIndex==-1)
		{
			//第一次显示，不相对动画
			this.focusIndex=focusIndex;
			setFocusStartY(focusY);
		}
		else
		{
			this.focusIndex=focusIndex;
			// Cancels any running move so the new animation starts from wherever currentFocusY
			// currently is.
			clearAnimation();
			FocusYAnimation fa=new FocusYAnimation(this, currentFocusY, focusY);
			fa.setDuration(300);
			setAnimation(fa);
		}
	}
	/**
	 * 设置焦点位移
	 * @param focusY
	 */
	public void setFocusStartY(int focusY)
	{
		// Holds the y in content coordinates. invalidate makes dispatchDraw redraw the indicator
		// there.
		currentFocusY=focusY;
		invalidate();
	}
}
