/*
 * Shows either a decoded GIF or a single static bitmap on a transparent SurfaceView drawn above
 * the window. The GIF path decodes every frame up front through GifDecoder and then starts a
 * DrawThread. The static path leaves decoder null and decodes one bitmap with BitmapFactory.
 * drawFrame paints whatever frameBitmap holds: it clears the surface, draws an optional background
 * drawable, then fits the bitmap inside the padded area. When decoder exists, drawFrame holds
 * decoder.lock for the whole paint, so GifDecoder.release, which takes the same lock, cannot
 * recycle frames mid-draw. Each new image goes through release first, which stops the thread
 * before the old decoder is freed.
 */
package com.norromex.libgif;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.norromex.xuan.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * GifView extends SurfaceView to support GIF
 */
public class GifView extends SurfaceView
{
	/**
	 * Null while a static image or nothing is shown; non-null means drawFrame locks its lock.
	 */
	GifDecoder decoder= null;
	Bitmap frameBitmap = null;
	/**
	 * release sets this false before joining drawThread and back to true afterwards, so the next
	 * thread starts with it true.
	 */
	boolean running = true;
	boolean restartPending = false;
	private DrawThread drawThread = null;
	private Context context = null;
	private boolean initialized = false;

	View backgroundView = null;
	private WaitMode imageType = WaitMode.WAIT_FINISH;
	SurfaceHolder holder = null;
	Matrix matrix = new Matrix();
	Paint bitmapPaint = new Paint();
	Paint clearPaint = new Paint();
	Drawable backgroundDrawable = null;
	/**
	 * Degrees, from the second styled attribute; when nonzero, drawing is shrunk to 0.6 of the
	 * view and shifted down.
	 */
	int rotation;

	public GifView(Context context)
	{
		super(context);
		this.context = context;
		this.init();
	}

	public GifView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GifView);
		backgroundDrawable = a.getDrawable(0);
		rotation = a.getInt(1, 0);
		a.recycle();
		this.init();
	}

	private void init()
	{
		// Putting the surface on top with a transparent format lets cleared pixels show whatever
		// lies beneath the view.
		setZOrderOnTop(true);
		this.getHolder().setFormat(PixelFormat.TRANSPARENT);
		// CLEAR mode wipes the surface at the start of every drawFrame, since a locked canvas may
		// still hold the previous frame.
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		this.getHolder().addCallback(new SurfaceCallback(this));
	}

	Handler handler = new DrawHandler(this);

	/**
	 * Posts an empty message to handler; nothing happens if handler is null.
	 */
	final void requestRedraw()
	{
		if (handler != null) {
			Message msg = handler.obtainMessage();
			handler.sendMessage(msg);
		}
	}

	final void drawFrame()
	{
		if (holder == null) {
			return;
		}

		if (decoder != null) {
			decoder.lock.lock();
		}

		// The do-while(false) lets the null and recycled checks skip painting but still reach the
		// unlock below.
		do {
			if (frameBitmap == null) {
				break;
			}
			if (frameBitmap.isRecycled()) {
				break;
			}
			Canvas canvas = holder.lockCanvas();
			canvas.drawPaint(clearPaint);

			int yOffset = 0;
			float scale = 0.6f;
			if (rotation != 0) {
				// For a 400-pixel-wide view at 30 degrees: 400 × 0.6 × sin(30°) = 120, so
				// everything moves down 120 pixels.
				yOffset = (int) (getWidth() * scale * Math.sin(Math.abs(rotation) / 180.f * Math.PI));
			}

			if (backgroundDrawable != null) {
				int count = canvas.save();
				// The background is stretched on each axis separately to fill the draw area, then
				// rotated about the origin.
				int drawWidth = (int) (getWidth() * (rotation == 0 ? 1.f : scale));
				int drawHeight = (int) (getHeight() * (rotation == 0 ? 1.f : scale));
				float scaleX = (float) drawWidth / backgroundDrawable.getIntrinsicWidth();
				float scaleY = (float) drawHeight / backgroundDrawable.getIntrinsicHeight();
				matrix.setScale(scaleX, scaleY, 0, 0);
				matrix.postRotate(rotation);
				if (yOffset != 0) {
					matrix.postTranslate(0, yOffset);
				}
				canvas.concat(matrix);
				bitmapPaint.setFilterBitmap(true);
				backgroundDrawable.setBounds(0, 0, backgroundDrawable.getIntrinsicWidth(), backgroundDrawable.getIntrinsicHeight());
				backgroundDrawable.draw(canvas);
				canvas.restoreToCount(count);
			}

			int count = canvas.save();

			// Get the outer frame size and consider the padding.
			int s = (int) (getWidth() * (rotation == 0 ? 1.f : scale)) - getPaddingLeft() - getPaddingRight();
			int t = (int) (getHeight() * (rotation == 0 ? 1.f : scale)) - getPaddingTop() - getPaddingBottom();

			// Calculate the image size and the required scale ratio.
			float bmpW = frameBitmap.getWidth();
			float bmpH = frameBitmap.getHeight();
			float sX = s / bmpW;
			float sY = t / bmpH;

			// Scale and move the image.
			float scale2 = sX;
			float pX;
			float pY;
			// The smaller axis scale wins, so the bitmap fits and is centred on the other axis.
			// For a 500×300 area and a 100×100 bitmap: sX=5, sY=3, scale 3, pX=(500−300)/2=100,
			// pY=0.
			if (sX < sY) {
				pX = getPaddingLeft();
				pY = getPaddingTop() + (t - bmpH * sX) / 2f;
			} else {
				scale2 = sY;
				pX = getPaddingLeft() + (s - bmpW * sY) / 2f;
				pY = getPaddingTop();
			}
			matrix.setScale(scale2, scale2, 0, 0);
			matrix.postTranslate(pX, pY);
			// Rotation comes after scaling and translation and turns about the canvas origin, not
			// the bitmap centre.
			matrix.postRotate(rotation);
			if (yOffset != 0) {
				matrix.postTranslate(0, yOffset);
			}

			canvas.concat(matrix);
			bitmapPaint.setFilterBitmap(true);
			canvas.drawBitmap(frameBitmap, 0, 0, bitmapPaint);
			canvas.restoreToCount(count);

			holder.unlockCanvasAndPost(canvas);
		} while (false);

		if (decoder != null) {
			decoder.lock.unlock();
		}
	}

	/**
	 * Decodes the whole stream on the calling thread before a draw thread is started.
	 */
	private void setGifDecoderImage(InputStream stream)
	{
		release();
		decoder = new GifDecoder();
		decoder.decodeStream(stream);
		if (drawThread == null) {
			drawThread = new DrawThread(this);
			drawThread.start();
		}
	}

	/**
	 * The thread is joined before decoder.release, so frames are recycled only after drawing has
	 * stopped; frameBitmap is recycled last.
	 */
	public void release()
	{
		if (decoder != null) {
			running = false;
			if (drawThread != null) {
				try {
					drawThread.join();
				} catch (InterruptedException e) {}
			}
			drawThread = null;
			running = true;
			decoder.release();
			decoder = null;
		}
		if (frameBitmap != null && !frameBitmap.isRecycled()) {
			frameBitmap.recycle();
		}
	}

	public void clearRestartPending()
	{
		if (restartPending) {
			restartPending = false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}

	@Override
	protected Parcelable onSaveInstanceState()
	{
		return super.onSaveInstanceState();
	}

	public void setAsBackground(View view)
	{
		this.backgroundView = view;
	}

	public void setGifImage(int resId)
	{
		setGifDecoderImage(this.getResources().openRawResource(resId));
	}

	public void setGifImage(InputStream stream)
	{
		setGifDecoderImage(stream);
	}

	/**
	 * Ignored once a decoder exists.
	 */
	public void setGifImageType(WaitMode type)
	{
		if (decoder == null) {
			imageType = type;
		}
	}

	/**
	 * isGif consumes the first bytes, so the file is closed and opened again to give the decoder a
	 * stream from the start. All exceptions are swallowed.
	 */
	public void setImage(File f)
	{
		if (f != null && f.exists() && f.isFile()) {
			try {
				FileInputStream is = new FileInputStream(f);
				if (null != is) {
					boolean isGif = GifDecoder.isGif(is);
					is.close();
					if (isGif) {
						this.setGifImage(new FileInputStream(f));
						clearRestartPending();
					} else {
						try (FileInputStream fs = new FileInputStream(f)) {
							this.setStaticImage(fs);
						}
					}
				}
			} catch (Exception e) {
				;
			}
		}
	}

	public void setImage(InputStream is)
	{
		if (null != is) {
			try {
				// mark位置并判断是否为gif, 修改流的位置；不支持mark/reset的流需要包装
				if (!is.markSupported()) {
					is = new BufferedInputStream(is);
				}
				// The 100-byte read limit covers the three bytes isGif reads; reset rewinds so the
				// decoder sees the full header.
				is.mark(100);
				boolean isGif = GifDecoder.isGif(is);
				is.reset();
				if (isGif) {
					setGifImage(is);
					clearRestartPending();
				} else {
					setStaticImage(is);
				}
			} catch (Exception e) {}
		}
	}

	/**
	 * Releases any GIF decoder, then decodes a single bitmap into frameBitmap and asks for a
	 * redraw.
	 */
	public void setStaticImage(InputStream is)
	{
		Log.e("sf", "setStaticImage");
		this.release();
		try {
			frameBitmap = BitmapFactory.decodeStream(is);
			requestRedraw();
		} catch (Exception ex) {
			;
		}
	}

	/**
	 * Decodes only the first GIF frame and starts no draw thread. decoder stays set, so drawFrame
	 * still takes its lock.
	 */
	public void setThumbImage(FileInputStream stream)
	{
		if (null != stream) {
			try {
				// FileInputStream 不支持 mark/reset，需要包装
				InputStream in = stream.markSupported() ? stream : new BufferedInputStream(stream);
				// mark位置并判断是否为gif
				in.mark(100);
				boolean isGif = GifDecoder.isGif(in);
				in.reset();
				if (isGif) {
					release();
					decoder = new GifDecoder();
					decoder.decodeFirstFrame(in);
					frameBitmap = decoder.getFrame(0);
					requestRedraw();
				} else {
					setStaticImage(in);
				}
			} catch (Exception e) {}
		}
	}
}
