/*
 * Describes one font skin: a font plus background images, text sizes, colours, positions and
 * switch modes for backgrounds and text. Packs come from three routes. loadPackaged copies a
 * built-in entry of presets and reads its images from app assets. parseOnline builds a pack from a
 * key/value map, and loadDownloaded runs parseOnline and then reads images from the pack folder on
 * storage. toMap writes a downloaded pack back using the keys parseOnline reads, loadBitmaps
 * promotes a pack to DOWNLOADED once its images decode from disk, and the source field picks the
 * path showIn takes.
 */
package com.norromex.xuan.font;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ImageView;

import com.norromex.xuan.AppConfig;
import com.norromex.xuan.AppDelegate;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FontPack {

	/** 是否可用 **/
	public boolean enabled = true;

	public List pending = new LinkedList();

	public List recent = new LinkedList();

	/** 字体名称 */
	public String nameZh;

	/** 包名 */
	public String folder;

	public String downloadUrl;

	/** 预览图地址 */
	public String imageUrl;

	/** 字体包大小 */
	public int size;

	/** 背景切换方式 */
	public SwitchMode bgSwitch;

	/** 字体切换方式 */
	public SwitchMode textSwitch;

	/** 背景切换方式 */
	public int bgSwitchOption;

	/** 字体切换方式 */
	public int textSwitchOption;

	/** 字的大小 */
	public Integer[] textSizes;

	/** 字的颜色 */
	public Integer[] textColors;

	/** 字的横向位置 */
	public Float[] textHPos;

	/** 字的纵向位置 */
	public Float[] textVPos;

	/** 背景数量 */
	public int bgCount;

	/** 动画帧数量 **/
	public int frameCount;

	/** 是否选中 **/
	public boolean selected = false;

	/** 字体 */
	public FontItem font;

	/** 来源 */
	public FontSource source;

	/** 背景图 */
	public Bitmap[] backgrounds;

	/** 价格 **/
	public int price;

	/** 装入内置皮肤 */
	public static FontPack loadPackaged(String folder) {
		// Looks for the preset whose name equals folder; if none matches, the loop ends and the
		// method returns null.
		for (int i = 0; i < presets.size(); i++) {

			if (!presets.get(i).name.equals(folder))
				continue;

			FontPack font = new FontPack();
			font.source = FontSource.PACKAGED;
			font.textSizes = presets.get(i).textSizes;
			font.nameZh = presets.get(i).nameZh;
			font.folder = presets.get(i).name;
			font.bgSwitch = presets.get(i).bgSwitch;
			font.textSwitch = presets.get(i).textSwitch;
			font.bgSwitchOption = presets.get(i).bgSwitchOption;
			font.textSwitchOption = presets.get(i).textSwitchOption;
			font.textColors = presets.get(i).textColors;
			font.textVPos = presets.get(i).textVPos;
			font.textHPos = presets.get(i).textHPos;
			font.frameCount = presets.get(i).frameCount;
			font.bgCount = presets.get(i).bgCount;
			// One slot per background, each filled from an asset named name_index.png, e.g.
			// qiqiu_0.png.
			font.backgrounds = new Bitmap[font.bgCount];
			font.price = presets.get(i).price;

			for (int j = 0; j < font.bgCount; j++) {
				try {
					font.backgrounds[j] = BitmapFactory.decodeStream(AppDelegate
							.getInstance().getAssets()
							.open(presets.get(i).name + "_" + j + ".png"));
				} catch (IOException e) {
					// A single unreadable background asset rejects the whole pack rather than
					// leaving a null slot.
					return null;
				}
			}

			font.font = FontStorage.getInstance().findFont(
					presets.get(i).fontName);

			if (font.font == null)
				return null;

			// A pack is rejected both when its font is not found and when that font is still in
			// the ONLINE state.
			if (font.font.state == FontState.ONLINE)
				return null;

			return font;
		}
		return null;
	}

	/** 装入已下载皮肤 */
	public static FontPack loadDownloaded(Map map) {
		// parseOnline already returns null for a font that is not found or for zero frames or
		// backgrounds, so font.font is non-null below.
		FontPack font = parseOnline(map);
		if (font == null)
			return font;

		font.source = FontSource.DOWNLOADED;
		font.backgrounds = new Bitmap[font.bgCount];

		// One path per background index in the pack folder; any read failure discards the pack.
		String[] bmpFile = font.bitmapPaths();

		for (int i = 0; i < font.bgCount; i++) {
			try {
				font.backgrounds[i] = BitmapFactory
						.decodeStream(new FileInputStream(bmpFile[i]));
			} catch (IOException e) {
				return null;
			}
		}

		// Same rule as loadPackaged: a pack whose font is still ONLINE is not returned.
		if (font.font.state == FontState.ONLINE)
			return null;

		return font;
	}

	/**
	 * Picks the unit from the base-1024 logarithm: for 1536, log(1536)/log(1024) is about 1.06, so
	 * z is 1, the unit is K and the result is 1.5K. Index z - 1 into KMGTPE is at least 0 because
	 * values below 1024 returned earlier.
	 */
	public static String formatSize(long v) {
		// 小于 1K 时没有对应的单位
		if (v < 1024)
			return v + "B";
		int z = (int) (Math.log(v) / Math.log(1024));
		String str = "KMGTPE";
		String unit = "" + (str.charAt(z - 1));
		return String.format("%.1f%s", v / Math.pow(1024, z), unit);
	}

	/**
	 * Shows the preview that matches source: the asset folder.png, the file folder.png inside the
	 * downloaded pack folder, or imageUrl fetched by ImageLoader. Other sources leave the view
	 * unchanged, and load errors are only printed.
	 */
	public void showIn(Context context, ImageView iv) {
		switch (source) {
		case PACKAGED:
			try {
				AssetManager asset = context.getAssets();
				if (null != asset) {
					iv.setImageBitmap(BitmapFactory.decodeStream(asset
							.open(this.folder + ".png")));
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			break;
		case DOWNLOADED:
			try {
				iv.setImageBitmap(BitmapFactory
						.decodeStream(new FileInputStream(AppConfig
								.resolvePath("pkgs/xuans/" + folder + "/")
								+ folder + ".png")));
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case ONLINE:
			try {
				ImageLoader loader = ImageLoader.getInstance();
				// Cancels any earlier display task bound to this view, so a reused view does not
				// end up showing a previous pack's image.
				loader.cancelDisplayTask(iv);
				loader.displayImage(imageUrl, iv);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Decodes backgrounds from the pack folder and marks the pack DOWNLOADED only if every file
	 * decodes without an IOException. On a failure it returns with source unchanged and
	 * backgrounds partly filled. A pack that is already DOWNLOADED is left as is.
	 */
	public void loadBitmaps() {
		if (source == FontSource.DOWNLOADED)
			return;

		this.backgrounds = new Bitmap[this.bgCount];
		String[] bmpFile = this.bitmapPaths();
		for (int i = 0; i < this.bgCount; i++) {
			try {
				this.backgrounds[i] = BitmapFactory.decodeStream(new FileInputStream(	bmpFile[i]));
			} catch (IOException e) {
				return;
			}
		}

		this.source = FontSource.DOWNLOADED;
	}

	/**
	 * Returns null for any source other than DOWNLOADED. The keys match those parseOnline reads,
	 * so the map can be passed back through loadDownloaded.
	 */
	public Map toMap() {
		if (source != FontSource.DOWNLOADED)
			return null;
		Map skin = new HashMap();

		MapHelper.putValue(skin, "name", this.folder);
		MapHelper.putValue(skin, "name-zh_CN", this.nameZh);
		MapHelper.putValue(skin, "bg_switch", this.bgSwitch.value);
		MapHelper.putValue(skin, "text_switch", this.textSwitch.value);
		MapHelper.putValue(skin, "bg_switch_option", this.bgSwitchOption);
		MapHelper.putValue(skin, "text_switch_option", this.textSwitchOption);

		MapHelper.putValue(skin, "size", this.size);
		MapHelper.putValue(skin, "frames", this.frameCount);
		MapHelper.putValue(skin, "bg_count", this.bgCount);
		MapHelper.putValue(skin, "font", this.font.name);
		MapHelper.putValue(skin, "price", this.price);

		List txt_colors = new ArrayList();
		for (int i = 0; i < this.textColors.length; i++) {
			// Colours are written as eight hex digits after 0x, e.g. white (-1) becomes
			// 0xFFFFFFFF; parseOnline strips the prefix and parses back through long to the same
			// int.
			txt_colors.add(String.format("0x%08X", this.textColors[i]));
		}
		MapHelper.putValue(skin, "text_colors", txt_colors);

		List txt_sizes = new ArrayList();
		for (int i = 0; i < this.textSizes.length; i++) {
			txt_sizes.add(this.textSizes[i]);
		}
		MapHelper.putValue(skin, "text_sizes", txt_sizes);

		List txt_vlines = new ArrayList();
		for (int i = 0; i < this.textVPos.length; i++) {
			txt_vlines.add(this.textVPos[i]);
		}
		MapHelper.putValue(skin, "text_v_pos", txt_vlines);

		List txt_hlines = new ArrayList();
		for (int i = 0; i < this.textHPos.length; i++) {
			txt_hlines.add(this.textHPos[i]);
		}
		MapHelper.putValue(skin, "text_h_pos", txt_hlines);

		return skin;
	}

	/**
	 * Built once when the class loads; loadPackaged searches it by name.
	 */
	public static ArrayList<FontSpec> presets = buildPresets();

	/**
	 * For folder qiqiu and bgCount 3 this gives the resolved pkgs/xuans/qiqiu/ directory followed
	 * by qiqiu_0.png, qiqiu_1.png and qiqiu_2.png.
	 */
	public String[] bitmapPaths() {
		String[] bmpFile = new String[bgCount];
		for (int i = 0; i < bgCount; i++) {
			bmpFile[i] = AppConfig.resolvePath("pkgs/xuans/" + folder + "/")
					+ folder + "_" + i + ".png";
		}
		return bmpFile;
	}

	/**
	 * Assigns presets as well as returning it, so calling it again replaces the list. Each entry's
	 * name, xiaoxiong through zongzi, is both the key loadPackaged matches and the prefix of its
	 * asset images. Every entry names the font default.
	 */
	public static ArrayList<FontSpec> buildPresets() {
		presets = new ArrayList<FontSpec>();
		presets.add(new FontSpec("小熊体", new Integer[] { 30, 32 }, new Float[] {
				0.5f, 0.5f }, new Float[] { 0.5f, 0.5f }, "xiaoxiong",
				"default", new Integer[] { Color.argb(255, 229, 199, 126),
						Color.argb(255, 255, 255, 255) }, 2, 2, 1,
				SwitchMode.SAME, SwitchMode.SAME, 0, 0, 200));

		presets.add(new FontSpec("脚印字体", new Integer[] { 30, 34 },
				new Float[] { 0.32f, 0.32f }, new Float[] { 0.5f, 0.5f },
				"jiaoyin", "default", new Integer[] {
						Color.argb(255, 227, 25, 208),
						Color.argb(255, 227, 25, 208) }, 2, 2, 1,
				SwitchMode.SEQUENCE, SwitchMode.SEQUENCE_PLUS_FRAME, 0, 1, 200));

		presets.add(new FontSpec("气球字体", new Integer[] { 28, 30 },
				new Float[] { 0.20f, 0.20f }, new Float[] { 0.5f, 0.5f },
				"qiqiu", "default", new Integer[] {
						Color.argb(255, 20, 20, 20),
						Color.argb(255, 20, 20, 90) }, 2, 3, 1,
				SwitchMode.SEQUENCE, SwitchMode.SEQUENCE_PLUS_FRAME, 0, 1, 200));

		presets.add(new FontSpec("卡片字体", new Integer[] { 30, 34 },
				new Float[] { 0.45f, 0.45f }, new Float[] { 0.5f, 0.5f },
				"kapian", "default", new Integer[] {
						Color.argb(255, 255, 255, 255), // 0xFFFFFFFF
						Color.argb(255, 255, 255, 255) }, 2, 4, 1,
				SwitchMode.SEQUENCE, SwitchMode.SEQUENCE_PLUS_FRAME, 0, 1, 200));

		// Within each entry the size, position and colour arrays have equal length; this entry
		// uses three.
		presets.add(new FontSpec("奶瓶字体", new Integer[] { 29, 31, 33 },
				new Float[] { 0.68f, 0.68f, 0.68f }, new Float[] { 0.48f,
						0.48f, 0.48f }, "naiping", "default", new Integer[] {
						Color.argb(255, 227, 25, 208),
						Color.argb(255, 227, 25, 208),
						Color.argb(255, 227, 25, 208) }, 3, 3, 1,
				SwitchMode.SAME, SwitchMode.SAME, 0, 0, 200));

		presets.add(new FontSpec("兔兔字体", new Integer[] { 30, 32 }, new Float[] {
				0.64f, 0.64f }, new Float[] { 0.5f, 0.5f }, "tutu", "default",
				new Integer[] { Color.argb(255, 255, 255, 255),
						Color.argb(255, 255, 255, 255) }, 2, 2, 1,
				SwitchMode.SAME, SwitchMode.SAME, 0, 0, 200));
						
		presets.add(new FontSpec("粽子体", new Integer[] { 30, 30, 30,30 },
				new Float[] { 0.50f, 0.50f,0.50f,0.50f }, new Float[] { 0.52f, 0.48f, 0.48f,0.52f },
				"zongzi", "default", new Integer[] {
						Color.argb(255, 255, 255, 150),Color.argb(255, 255, 255, 150),Color.argb(255, 255, 255, 150),Color.argb(255, 255, 255, 150) }, 2, 4, 1,
				SwitchMode.SEQUENCE_PLUS_FRAME, SwitchMode.SEQUENCE_PLUS_FRAME, 2, 2, 200));

		return presets;
	}

	/**
	 * Any Throwable during parsing, such as a ClassCastException from a list element of an
	 * unexpected type, makes the method return null instead of throwing. It also returns null when
	 * frames or bg_count is zero or FontStorage finds no font by that name.
	 */
	public static FontPack parseOnline(Map root) {
		try {
			FontPack font = new FontPack();
			font.source = FontSource.ONLINE;
			font.nameZh = MapHelper.getString(root, "name-zh_CN");
			font.folder = MapHelper.getString(root, "name");
			// fromValue returns null for a code that has no SwitchMode, including 0, the default
			// passed to getInt.
			font.bgSwitch = SwitchMode.fromValue(MapHelper.getInt(root,
					"bg_switch", 0));
			font.textSwitch = SwitchMode.fromValue(MapHelper.getInt(root,
					"text_switch", 0));
			font.size = MapHelper.getInt(root, "size", 0);

			List colors = MapHelper.getList(root, "text_colors");
			font.textColors = new Integer[colors.size()];
			int idx = 0;
			for (String c : (List<String>) colors) {
				// A colour that fails to parse stays 0 instead of aborting the pack. For
				// 0xFFE5C77E, substring(2) leaves FFE5C77E, which is parsed as a long and narrowed
				// to the int colour; going through long lets values above 0x7FFFFFFF parse.
				font.textColors[idx] = 0;
				try {
					font.textColors[idx] = (int) Long.parseLong(
							c.substring(2), 16);
				} catch (Throwable e) {

				}
				idx++;
			}

			List sizes = MapHelper.getList(root, "text_sizes");
			font.textSizes = new Integer[sizes.size()];
			idx = 0;
			for (Integer s : (List<Integer>) sizes) {
				font.textSizes[idx] = s;
				idx++;
			}

			List vPos = MapHelper.getList(root, "text_v_pos");
			font.textVPos = new Float[vPos.size()];
			idx = 0;
			// Position elements are read as Double and narrowed to float.
			for (Double v : (List<Double>) vPos) {
				font.textVPos[idx] = v.floatValue();
				idx++;
			}

			List hPos = MapHelper.getList(root, "text_h_pos");
			font.textHPos = new Float[hPos.size()];
			idx = 0;
			for (Double v : (List<Double>) hPos) {
				font.textHPos[idx] = v.floatValue();
				idx++;
			}

			font.bgSwitchOption = MapHelper.getInt(root, "bg_switch_option", 0);
			font.textSwitchOption = MapHelper.getInt(root, "text_switch_option", 0);
			font.frameCount = MapHelper.getInt(root, "frames", 0);

			font.bgCount = MapHelper.getInt(root, "bg_count", 0);

			font.price = MapHelper.getInt(root, "price", 0);

			// A pack with no frames or no backgrounds is rejected.
			if (font.frameCount == 0 || font.bgCount == 0) {
				return null;
			}

			font.font = FontStorage.getInstance().findFont(
					MapHelper.getString(root, "font"));

			if (font.font == null)
				return null;
			return font;
		} catch (Throwable e) {

		}
		return null;
	}

	/**
	 * Adds the font's own size while the font is still ONLINE. E.g. a 512000-byte pack with a
	 * 1048576-byte font totals 1560576 bytes, shown as 1.5M.
	 */
	public String sizeText() {
		long sz = size;
		if (font.state == FontState.ONLINE)
			sz += font.size;
		return FontPack.formatSize(sz);
	}
}
