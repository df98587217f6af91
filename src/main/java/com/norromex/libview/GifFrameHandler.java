/*
 * Runs on the main thread and pushes a GifView's current image into the view when the update
 * thread posts message 0 with a weak reference to it. A decoder's current bitmap is used first,
 * otherwise the static bitmap.
 */
package com.norromex.libview;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class GifFrameHandler implements Handler.Callback {
	@Override
	public boolean handleMessage(Message msg) { 
		if(msg.what==0)
		{
			// The weak reference lets a view that has already been collected be skipped.
			GifView view=(GifView)((WeakReference)msg.obj).get();
			if(view!=null)
			{
				//decoder不为空表示GIF可以动画化
				if(view.decoder!=null)
					view.setImageBitmap(view.decoder.getCurrentBitmap());
				else if(view.staticBitmap!=null)
					view.setImageBitmap(view.staticBitmap);	
			}			
		}		
		// Returning false lets the Handler go on to its own handleMessage after this callback.
		return false;
	}  
}
