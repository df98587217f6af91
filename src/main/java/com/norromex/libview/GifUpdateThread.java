/*
 * Background loop that drives every registered GifView. About every 50 ms it visits each live,
 * attached view. When the view's data has changed it decodes the data into either a GifDecoder or
 * a static bitmap, under the view's lock. For animations it advances a frame once the frame's
 * delay has passed. It then posts a message so the main thread shows the result. Collected views
 * are dropped from the manager's list.
 */
package com.norromex.libview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/*
 * 后台线程：加载GifView的图片数据，并按帧延迟通知主线程刷新
 * */
class GifUpdateThread extends Thread {
	final GifViewManager manager;
	GifUpdateThread(GifViewManager m){
		super();
		manager=m;
	}

	@Override
	public void run() {
		while(true)
		{
			// Paused means no decoding and no messages. The loop only polls again every 200 ms.
			if(manager.paused)
			{
				//暂停时使用较长时间的休眠
				SystemClock.sleep(200);
				continue;
			}
			//以副本形式迭代
			for (Iterator i = new ArrayList(manager.gifViews).iterator(); i.hasNext();) 
            {
				WeakReference viewRef=(WeakReference)i.next();	
				GifView view=(GifView)viewRef.get();
				if(view==null)
				{
					manager.gifViews.remove(viewRef);
					Log.i("GifViewManager", String.format("0x%08X", viewRef.hashCode())+":GifView deleted by GC");
				    continue;
				}
				long now=(new Date()).getTime();
				
				// Views with no data or not attached to a window are skipped until both hold.
				if(view.gifBytes!=null&&view.getWindowToken() != null)
				{
					view.lock.lock();	
					try {
					// setGifImage clears pendingDecode, so new bytes discard the old result
					// exactly once.
					if(!view.pendingDecode)//保证该步骤执行一次
					{
						view.decoder=null;
						view.staticBitmap=null;
						view.lastFrameTime=0;
						view.pendingDecode=true;
					}
					//绘制同时不允许加载图片
					if(view.decoder==null&&view.staticBitmap==null)
					{
						if(GifDecoder.isGifData(view.gifBytes))
						{
							view.decoder=new GifDecoder();
				            view.decoder.setData(view.gifBytes);
						}
						else
						{
			            	// Non-GIF data is decoded as a plain image. Undecodable data becomes
			            	// an empty 10x10 bitmap.
			            	Bitmap bitmap=BitmapFactory.decodeByteArray(view.gifBytes, 0, view.gifBytes.length);
			            	if(bitmap==null)
			            		bitmap=Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
			            	//Bitmap 暂时未压缩
		        			view.staticBitmap=bitmap;
	            			
			            }
					}
					} catch (Exception | OutOfMemoryError e) {
						//解码失败时与无法解码的图片一样显示空图
						view.decoder=null;
						view.staticBitmap=Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
					} finally {
						view.lock.unlock();
					}
					//解码当前帧
					if(view.decoder!=null&&view.decoder.getFrameCursor()!=null)
					{
						// Frames are shown for at least 100 ms: example, a 40 ms delay is treated
						// as 100 ms.
						long duration=Math.max(view.decoder.getFrameCursor().delay,100);
						if(now-view.lastFrameTime>=duration)
						{
							 view.decoder.nextFrame();
						}
						else 
							continue;
					}
					else if(view.staticBitmap==null||view.lastFrameTime==0)
					{
						//该路已经执行完毕，只需要更新lastFrameTime
					}
					else
					{
						continue;
					}
				        
					view.lastFrameTime=now;
					//通知主线程进行绘制
					Handler handler=manager.handler;
					if(handler!=null)
					{
						 Message msg=handler.obtainMessage();
						 msg.what=0;
						 msg.obj=viewRef;
						 handler.sendMessage(msg);
					 }
				}
            }
			// The polling interval sets the timing resolution of every animation.
			SystemClock.sleep(50);
		}
	}    
}
