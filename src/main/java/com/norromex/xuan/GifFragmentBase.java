/*
 * Previews text in an animated font template and exports it as a GIF. The subclass sets editText
 * before calling onCreateView, which picks the first stored template, attaches a text watcher and
 * creates a handler. Ticks of that handler, started in onResume and stopped in onPause, call
 * advanceFrame to replace each character with an image of the current frame. exportGif uses
 * measureText and renderText to lay the same characters out in rows of up to four cells, encodes
 * one image per frame, and caches the result in gifBytes and thumbBytes.
 */
package com.norromex.xuan;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.norromex.libgif.GifEncoder;
import com.norromex.utility.StorageUtil;
import com.norromex.xuan.font.FontPack;
import com.norromex.xuan.font.FontSource;
import com.norromex.xuan.font.SwitchMode;
import com.norromex.xuan.font.XuanStorage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public abstract class GifFragmentBase extends Fragment {
	/**
	 * Set by the subclass in onCreateView, so it holds the most recently created fragment.
	 */
	public static GifFragmentBase instance = null;
	protected EditText editText;
	
	/**
	 * The last value passed to setTemplate, compared by folder to skip repeats; template is the
	 * pack actually drawn, and it changes only for downloaded or packaged sources.
	 */
	protected FontPack currentTemplate = null;
	protected FontPack template;
	protected LinkedList recentList = new LinkedList();
	
	/**
	 * Encoded GIF of the current text and template; while it is non-null, exportGif returns
	 * without re-encoding.
	 */
	public byte[] gifBytes = null;
	public byte[] thumbBytes = null;
	protected Handler handler;
	/**
	 * Frame drawn by the preview, advanced on each tick and wrapped modulo template.frameCount.
	 */
	protected int frameIndex = 0;

	/* 读取历史 */
	private void loadRecent() {
		// Iterates over a copy so names can be removed from HomeViewList.recentNames mid-loop;
		// each while loop removes every duplicate of a name, not just the first.
		AssetManager am= getActivity().getAssets();
		ArrayList<String> old = new ArrayList<String>();
		old.addAll(HomeViewList.recentNames);
		for (String name : old) {
			// An absolute path is kept only while its file still exists.
			if (name.startsWith("/")) {
				try {
					if (!(new File(name).exists())) {
						while(HomeViewList.recentNames.remove(name));
					}
				} catch (Exception e) {
				}
				continue;
			}
			try {
				if (name.startsWith("Sounds")) {
					while(HomeViewList.recentNames.remove(name));
					continue;
				}
				// Any other name must have a bundled thumbnail: the part from the first '/' is
				// appended to "Thumbs", e.g. "a/b.gif" checks "Thumbs/b.gif", and a missing asset
				// drops the name.
				am.open("Thumbs" + name.substring(name.indexOf('/'))).close();
			} catch (IOException e) {
				while(HomeViewList.recentNames.remove(name));
			}
		}
		
		List filter = new ArrayList();
		for (String name : HomeViewList.recentNames) {
			if (name.startsWith("Sounds")) {
				continue;
			}
			filter.add(name);
		}
		
		recentList.clear();
		for (int i = 0; i < filter.size(); i++) {
			String name = (String)filter.get(i);
			try {
				/* 兼容旧版的名称存入的数据 */
				if (name.indexOf('_') != -1 && !name.contains("hotGifs")) {
					// e.g. "a_b" becomes "ab"; names containing "hotGifs" keep their underscores.
					name = name.replace("_", "");
				}
				recentList.add(name);
			} catch (Exception e) {
				int slash = name.lastIndexOf("/");
				int prevSlash = name.lastIndexOf("/", slash-1);
				String folder = name.substring(prevSlash+1, slash);
			}
		}
		if (recentList.size() > 0) {
			String name = (String)recentList.get(0);
			if (name.indexOf('_') != -1 && !name.contains("hotGifs")) {
				name = name.replace("_", "");
			}
		}
	}
	
	/**
	 * Draws character i of text on a fresh width-by-height bitmap over a background. sequence is
	 * the character's position among non-newline characters and frame is the animation frame;
	 * together with the template's switch modes they pick the color, size, position and
	 * background.
	 */
	protected Bitmap renderFrame(int width, int height, Editable text,
			int i, int sequence, int frame) {
		Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bm);
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		int textSize = 0;
		float VPos = 0;
		float HPos = 0;
		paint.setTypeface(template.font.typeface);
		paint.setTextAlign(Paint.Align.CENTER);
		// One random value per call, so in RANDOM mode every array is indexed by the same number
		// for this character.
		int random = Math.abs(new Random().nextInt());
		
		if (template.textSwitch == SwitchMode.RANDOM) {
			paint.setColor(template.textColors[random % template.textColors.length]);
			textSize = template.textSizes[random % template.textSizes.length];
			VPos = template.textVPos[random % template.textVPos.length];
			HPos = template.textHPos[random % template.textHPos.length];
		} else if (template.textSwitch == SwitchMode.SEQUENCE) {
			paint.setColor(template.textColors[sequence % template.textColors.length]);
			textSize = template.textSizes[sequence % template.textSizes.length];
			VPos = template.textVPos[sequence % template.textVPos.length];
			HPos = template.textHPos[sequence % template.textHPos.length];
		} else if (template.textSwitch == SwitchMode.SEQUENCE_PLUS_FRAME) {
			// The index is sequence modulo the option plus option times frame; with option 2,
			// sequence 3 and frame 1 it is 1 + 2 = 3, then wrapped by each array's length.
			if (template.textSwitchOption > 1) {
				paint.setColor(template.textColors[(sequence % template.textSwitchOption + template.textSwitchOption * frame) % template.textColors.length]);
				textSize = template.textSizes[(sequence % template.textSwitchOption + template.textSwitchOption * frame) % template.textSizes.length];
				VPos = template.textVPos[(sequence % template.textSwitchOption + template.textSwitchOption * frame) % template.textVPos.length];
				HPos = template.textHPos[(sequence % template.textSwitchOption + template.textSwitchOption * frame) % template.textHPos.length];
			} else {
				// With option 0 or 1 the index is option times frame plus sequence, e.g. option 1,
				// frame 2, sequence 3 gives 5.
				paint.setColor(template.textColors[(template.textSwitchOption * frame + sequence) % template.textColors.length]);
				textSize = template.textSizes[(template.textSwitchOption * frame + sequence) % template.textSizes.length];
				VPos = template.textVPos[(template.textSwitchOption * frame + sequence) % template.textVPos.length];
				HPos = template.textHPos[(template.textSwitchOption * frame + sequence) % template.textHPos.length];
			}
		} else if (template.textSwitch == SwitchMode.SAME) {
			// SAME indexes the text arrays by frame without wrapping, so each needs an entry for
			// every frame; the background branch below wraps by length.
			paint.setColor(template.textColors[frame]);
			textSize = template.textSizes[frame];
			VPos = template.textVPos[frame];
			HPos = template.textHPos[frame];
		}
		if (template.bgSwitch == SwitchMode.RANDOM) {
			canvas.drawBitmap(template.backgrounds[random % template.backgrounds.length], 0,  0, paint);
		} else if (template.bgSwitch == SwitchMode.SEQUENCE) {
			canvas.drawBitmap(template.backgrounds[sequence % template.backgrounds.length], 0,  0, paint);
		} else if (template.bgSwitch == SwitchMode.SEQUENCE_PLUS_FRAME) {
			if (template.bgSwitchOption > 1) {
				canvas.drawBitmap(template.backgrounds[(sequence % template.bgSwitchOption + template.bgSwitchOption * frame) % template.backgrounds.length],
						0, 0, paint);
			} else {
				canvas.drawBitmap(template.backgrounds[(template.bgSwitchOption * frame + sequence) % template.backgrounds.length],
						0, 0, paint);
			}
		} else if (template.bgSwitch == SwitchMode.SAME) {
			canvas.drawBitmap(template.backgrounds[frame % template.backgrounds.length],
					0, 0, paint);
		} 

		paint.setTextSize(textSize);
			
		paint.setTextAlign(Paint.Align.CENTER);
		Rect rect = new Rect();
		paint.getTextBounds(text.toString(), 0, text.length(), rect);			
		// The glyph is centred horizontally at width*HPos; rect.top of the whole text is normally
		// negative, so subtracting half of it moves the baseline down by half the ascent, roughly
		// centring it on height*VPos.
		canvas.drawText(text, i, i + 1, width * HPos, -rect.top / 2 + height * VPos, paint);
		return bm;
	}
	
	/* 多行文本的文字渲染 */
	protected Bitmap renderText(int frame, Rect rect) {
		// Returns null for empty text or an empty rect, which exportGif reports as nothing
		// entered; otherwise draws each character's cell into one bitmap of the size measureText
		// gave.
		int length = editText.getText().length(); 
		/* 生成所有字的位图 */
		Editable text = editText.getText();
		Bitmap cache = null;
		if (rect.width() == 0 || rect.height() == 0 || length == 0) {
			return null;
		}

		int width = template.backgrounds[0].getWidth();
		int height = template.backgrounds[0].getHeight();
		cache = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(cache);
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		// fontIndex is the column and starts at -1 so the first character lands in column 0; after
		// column 3 the next character wraps to a new row, and a newline resets the column.
		int fontIndex = -1, sequence = 0, line = 0;
		for (int i = 0; i < length; i++) {
			if (text.charAt(i) == '\n') {
				line++;
				fontIndex = -1;
				continue;
			}
			if (fontIndex == 3) {
				line++;
				fontIndex = 0;
			} else {
				fontIndex++;
			}
			// sequence counts only non-newline characters, as in advanceFrame, so the preview and
			// the GIF pick the same styles.
			Bitmap bm = renderFrame(width, height, text, i, sequence++, frame);
			canvas.drawBitmap(bm, fontIndex * width, line * height, paint);
		}
		return cache;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		// editText must already be set, since a watcher is attached to it here; the first stored
		// template becomes the starting one, and null is returned so the subclass supplies its own
		// root view.
		template = (FontPack) XuanStorage.getInstance().localXuans.get(0);
		editText.addTextChangedListener(new InputTextWatcher(this));
		handler = new Handler(new TickCallback(this));
		return null;
	}

	public abstract void onTemplateChanged(FontPack template);

	public void setTemplate(FontPack template) {
		// Acts only when either template is null or the folder names differ, so selecting the same
		// pack again does nothing.
		if (currentTemplate == null || template == null ||
				currentTemplate.folder.compareTo(template.folder) != 0) {
			currentTemplate = template;
			/* 如果上次显示的也是最近文件夹，不重复读取 */
			if (template == null) {
				// A null template only clears the current one; there is nothing to load.
			} else if (template.source == FontSource.RECENT) {
				// A RECENT pack only refreshes recentList; the drawn template stays as it was.
				loadRecent();
			} else if (template.source == FontSource.DOWNLOADED) {
				applyTemplate(template);
			} else if (template.source == FontSource.PACKAGED) {
				applyTemplate(template);
			}
			
			onTemplateChanged(template);
		}
	}

	/* 让所有文字用一个模版 */
	private void applyTemplate(FontPack template) {
		// Rewinds the preview to frame 0 and drops the cached GIF so the next export re-encodes
		// with this template.
		this.template = template;
		this.frameIndex = 0;
		editText.setSelection(0);
		this.gifBytes = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the preview tick: TickCallback reposts message 0 every 500 ms, and onPause
		// removes it to stop the loop.
		handler.sendEmptyMessageDelayed(0, 500);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		handler.removeMessages(0);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	protected void advanceFrame() {
		int length = editText.getText().length(); 
		Editable text = editText.getText();
		// Old image spans are removed first so they don't pile up across ticks; each non-newline
		// character then gets an ImageSpan of its rendering for frameIndex, which animates the
		// text inside the edit box.
		Object[] spans = editText.getText().getSpans(0, length, Object.class);
		for (int j = 0; j < spans.length; j++) {
			Object span = spans[j];
			if (span instanceof ImageSpan) {
				text.removeSpan(span);
			}
		}
		int width = template.backgrounds[0].getWidth();
		int height = template.backgrounds[0].getHeight();
		int sequence = 0;
		for (int i = 0; i < length; i++) {
			if (text.charAt(i) == '\n') {
				continue;
			}
			Bitmap bm = renderFrame(width, height, text, i, sequence++, frameIndex);
			// Sets the density the span's drawable uses to size this bitmap.
			bm.setDensity(240);
			editText.getText().setSpan(new ImageSpan(getActivity(), bm), i, i + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		frameIndex = (frameIndex + 1) % template.frameCount;
	}
	
	/* 测量文本的宽高 */
	protected Rect measureText() {
		// Follows the same column and wrap rules as renderText; e.g. "abcde" fills columns 0-3 of
		// row 0 and column 0 of row 1, giving right 4*width and bottom 2*height.
		Rect rect = new Rect();
		int width = template.backgrounds[0].getWidth();
		int height = template.backgrounds[0].getHeight();
		int length = editText.getText().length(); 
		Editable text = editText.getText();
		int fontIndex = -1, line = 0; // 从0开始算
		for (int i = 0; i < length; i++) {
			if (text.charAt(i) == '\n') {
				line++;
				fontIndex = -1;
				continue;
			}
			if (fontIndex == 3) {
				line++;
				fontIndex = 0;
			} else {
				fontIndex++;
			}
			if (rect.right < fontIndex) {
				rect.right = fontIndex;
			}
		}
		/* 加上最后一位 */
		rect.right = (rect.right + 1) * width;
		// line counts newlines and wraps, so one more row covers the last line; empty text still
		// yields one cell, which renderText rejects by length.
		line++;
		rect.bottom = line * height;
		return rect;
	}
	
	/* 生成GIF到文件 */
	public void exportGif() {
		// The cached GIF is reused as is; applyTemplate sets it back to null.
		if (this.gifBytes != null) {
			return;
		}
		/* 处理GIF */
		this.clearTempFiles();
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppDelegate.getInstance());
		// The index stored in preferences grows by one per export, so each export writes new
		// names, e.g. a stored 4 gives cur5.gif and thumb5.png.
		int idx = prefs.getInt("gif_tmp_index", 0);
		idx++;
		
		String tmp = String.format("%s/cur%d.gif", StorageUtil.getTempDir(), idx);
		String thumbPath = String.format("%s/thumb%d.png", StorageUtil.getTempDir(), idx);
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("gif_tmp_index", idx);
		editor.commit();
		
		FileOutputStream output = null;
		try {
			output= new FileOutputStream(tmp);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			Toast.makeText(getActivity(), "错误：无法写入临时文件，请试试重启手机", Toast.LENGTH_LONG).show();
			return;
		}
		
		GifEncoder encoder = new GifEncoder();
		// The same number as the preview's 500 ms tick.
		encoder.setDelay(500);
		encoder.setRepeat(0);
		encoder.setDispose(0);
		
		encoder.start(output);
		
		Rect rect = measureText();
		// Each frame is the whole text grid drawn with that frame's styles; an empty result ends
		// the export, closing the file and clearing both caches.
		for (int frame = 0; frame < template.frameCount; frame++) {
			Bitmap bm = renderText(frame, rect);
			if (bm == null) {
				gifBytes = null;
				thumbBytes = null;
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Toast.makeText(getActivity(), "请输入些东西哦~", Toast.LENGTH_SHORT).show();
				return;
			}
			// Only frame 0 becomes the thumbnail.
			if (frame == 0) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.PNG, 100, buf);
				thumbBytes = buf.toByteArray();
				
				int scaleDown = 1;
				// While the PNG is 32767 bytes or more, it is decoded with inSampleSize scaleDown
				// and recompressed; each pass starts from the previous result, so reductions
				// compound, and the first pass, at 1, only re-encodes.
				while (thumbBytes.length >= 32767) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = scaleDown;
					opts.inScaled = false;
					Bitmap bmp2 = BitmapFactory.decodeByteArray(thumbBytes, 0, thumbBytes.length, opts);
					buf = new ByteArrayOutputStream();
					bmp2.compress(Bitmap.CompressFormat.PNG, 100, buf);
					thumbBytes = buf.toByteArray();
					scaleDown++;
				}
				
				/* 保存缩略图 */
				FileOutputStream fos;
				try {
					fos = new FileOutputStream(thumbPath);
					fos.write(thumbBytes);
					fos.close();
				} catch (IOException e) {
				}
				Log.e("", "scaleDown=" + scaleDown + " size=" + thumbBytes.length);
			}
			
			encoder.addFrame(bm);
		}
		
		encoder.finish();
		
		try {
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Read back from the temp file only after encoding finishes and the stream is closed.
		this.gifBytes = com.norromex.utility.FileUtil.readBytes(tmp);		
	}

	/**
	 * Deletes the plain files directly inside the tmp folder under the base path; subfolders and
	 * their contents are left in place.
	 */
	public void clearTempFiles() {
		File dir = new File(AppConfig.getBasePath()+"tmp");
		if (dir.isDirectory()) {
			File[] child = dir.listFiles();
			for (int i = 0; i < child.length; i++) {
				if (child[i].isFile() && child[i].exists()) {
					child[i].delete();
				}
			}
		}
	}
}
