/*
 * ImageView that shows GIF or other image bytes without doing any decoding itself. setGifImage
 * stores the bytes under a lock shared with GifUpdateThread. That thread fills decoder or
 * staticBitmap and timestamps frames, and GifFrameHandler applies the bitmaps on the main thread.
 * Every instance registers itself with the shared GifViewManager as it is built.
 */
package com.norromex.libview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norromex.utility.R;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class GifView extends ImageView {

	/**
	 * Shared with GifUpdateThread so that replacing the bytes and decoding them do not interleave.
	 */
	Lock lock=new ReentrantLock();
	/**
	 * false tells the update thread to throw away the previous decode before using gifBytes.
	 */
	boolean pendingDecode=false;
	byte[] gifBytes=null;
	
	GifDecoder decoder=null;
	Bitmap staticBitmap=null;//当格式为非动画格式时，该图片为view展示的图片
	/**
	 * Time in milliseconds of the last posted update. 0 means nothing has been posted since the
	 * data changed.
	 */
	long lastFrameTime=0;
	private boolean started=false;
	
	Drawable background=null;
	int rotation;

	public GifView(Context context) {
		super(context);
		registerWithManager(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		//注意此处为styleable集合名
		TypedArray a=context.obtainStyledAttributes(attrs, R.styleable.GifView);
		// Read from the GifView styleable but not used within this class.
		background=a.getDrawable(R.styleable.GifView_bg);
		rotation=a.getInt(R.styleable.GifView_rotate,0);
		a.recycle();//防止内存溢出
		registerWithManager(context);
	}
	
	private void registerWithManager(Context context)
	{		
		// The context must be an Activity, or this cast throws.
		GifViewManager manager = GifViewManager.getInstance((Activity) context);
		manager.register(this);
	}
	public void setGifImage(byte[] gifByte)
	{
		lock.lock();
		gifBytes=gifByte;
		// Set under the lock so that the update thread sees the new bytes and the reset flag
		// together.
		pendingDecode=false;//重新解码
		lock.unlock();
		// Clears the old image at once, until the update thread posts the new one.
		this.setImageBitmap(null);//清除
	}	
}
