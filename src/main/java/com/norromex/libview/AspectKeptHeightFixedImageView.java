/*
 * Sizes an ImageView from its bitmap's aspect ratio and a fixed layout height. onMeasure derives
 * the width from the height stored in the layout params and from the last bitmap given to
 * setImageBitmap, and FIT_XY scale type stretches the image to exactly that box.
 */
package com.norromex.libview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class AspectKeptHeightFixedImageView extends ImageView {

	/**
	 * Kept by setImageBitmap so onMeasure can read the bitmap's real size; stays null until a
	 * bitmap is set.
	 */
	private Bitmap imageBitmap=null;
	private ViewGroup.LayoutParams layoutParams=null;
	
	public AspectKeptHeightFixedImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_XY);
	}

	public AspectKeptHeightFixedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_XY);
	}

	public AspectKeptHeightFixedImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.FIT_XY);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {		
    	// Both specs are passed on as EXACTLY, so the parent's height is kept and only the width
    	// is derived.
    	int height = MeasureSpec.getSize(heightMeasureSpec);
    	int width=0;
    	if(layoutParams==null)
    		layoutParams=getLayoutParams();
    	if(imageBitmap!=null)
    		width=layoutParams.height*imageBitmap.getWidth()/imageBitmap.getHeight();    	
    	super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
    			MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
	@Override
	public void setImageBitmap(Bitmap bm)
	{
		super.setImageBitmap(bm);
		imageBitmap=bm;
	}

}
