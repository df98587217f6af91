package com.norromex.libgif;

import android.graphics.Bitmap;

import com.squareup.gifencoder.DisposalMethod;
import com.squareup.gifencoder.ImageOptions;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Animated GIF writer over com.squareup.gifencoder. The first frame sets the picture's size.
 */
public class GifEncoder {
	private int delay = 0;
	private int repeat = 0;
	private int dispose = 0;
	private OutputStream out = null;
	private com.squareup.gifencoder.GifEncoder encoder = null;

	/** Delay of each frame in milliseconds. */
	public void setDelay(int ms) {
		delay = ms;
	}

	/** Times to play the animation again; 0 repeats for ever. */
	public void setRepeat(int count) {
		repeat = count;
	}

	/** GIF disposal code: 0 unspecified, 1 keep, 2 restore to background, 3 restore to previous. */
	public void setDispose(int code) {
		dispose = code;
	}

	public boolean start(OutputStream os) {
		out = os;
		encoder = null;
		return out != null;
	}

	public boolean addFrame(Bitmap bitmap) {
		if (out == null || bitmap == null) {
			return false;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			if (encoder == null) {
				encoder = new com.squareup.gifencoder.GifEncoder(out, width, height, repeat);
			}
			encoder.addImage(pixels, width, new ImageOptions().setDelay(delay, TimeUnit.MILLISECONDS)
					.setDisposalMethod(DisposalMethod.values()[dispose]));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public boolean finish() {
		if (encoder == null) {
			return false;
		}
		try {
			encoder.finishEncoding();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
