/*
 * Process-wide holder of the GifView registry, the main-thread Handler and the one update thread
 * that serves every GifView. GifViews add weak references through register, GifUpdateThread reads
 * and prunes that list, and GifFrameHandler receives its messages through the Handler.
 */
package com.norromex.libview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GifViewManager {
	/**
	 * Created on the first getInstance call and kept from then on. Later activities reuse it.
	 */
	private static GifViewManager instance=null;//全局唯一的管理器
	
	/**
	 * Read by the update thread on every pass. true suspends all decoding and redraws.
	 */
	boolean paused=false;
	//新线程，用于更新GifView
	private GifUpdateThread updateThread = null;
    Handler handler=null;
    /**
     * Synchronized because views register on the main thread while the update thread removes them.
     */
    List gifViews=Collections.synchronizedList(new ArrayList());
    
	protected GifViewManager(Context context)
	{
		// Bound to the main looper, so GifFrameHandler always runs on the UI thread.
		handler = new Handler(context.getMainLooper(), new GifFrameHandler());
		updateThread = new GifUpdateThread(this);
		updateThread.start();
	}
	
	public static GifViewManager getInstance(Activity activity)
	{
		// The check is not synchronized, so it relies on getInstance being called only from one
		// thread, such as the main thread.
		if(instance==null)
		{
			instance=new GifViewManager(activity);
		}
		return instance;
	}
	public void register(GifView view)
	{
		// A weak reference, so registration alone does not keep a view from being collected.
		WeakReference reference=new WeakReference(view);
		Log.d("GifViewManager", String.format("0x%08X", reference.hashCode())+":New GifView");
		gifViews.add(reference);
	}
	
}
