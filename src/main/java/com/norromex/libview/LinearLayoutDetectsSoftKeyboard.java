/*
 * LinearLayout that guesses whether the soft keyboard is shown each time it is measured. It
 * compares its offered height with the screen height minus the status bar and reports the result
 * to an optional listener before measuring normally.
 */
package com.norromex.libview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearLayoutDetectsSoftKeyboard extends LinearLayout {	
     // 软键盘状态监听类
    public LinearLayoutDetectsSoftKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
        	int height= MeasureSpec.getSize(heightMeasureSpec);
    		// The context must be an Activity. Any failure here is swallowed so that measuring
    		// still happens.
    		Activity act = (Activity) getContext();
    		Rect outRect=new Rect();
    		act.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
    		// The top of the visible frame is taken as the status bar height.
    		int statusBarHeight = outRect.top;
    		int screenHeight=act.getWindowManager().getDefaultDisplay().getHeight();
    		// Example: a 1920 screen, a 60 status bar and an offered height of 1000 give 860,
    		// which is over 128, so the keyboard counts as visible.
    		int diff=(screenHeight-statusBarHeight)-height;
    		if(keyboardListener!=null)
    			keyboardListener.onVisibilityChanged(diff>128?true:false);
        } catch (Throwable e) {
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
    private SoftKeyboardListener keyboardListener;
    public void setListener(SoftKeyboardListener listener)
    {
    	keyboardListener=listener;
    }
}
