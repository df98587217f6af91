/*
 * Holds a packaged pack's settings in final fields, each set once by the constructor. The arrays
 * are stored as passed, so anyone still holding them sees later changes to their elements.
 */
package com.norromex.xuan.font;

/**
 * A packaged pack as FontPack.buildPresets lists it; its name is also the prefix of its assets.
 */
public class FontSpec {
	public final String nameZh;
	public final Integer[] textSizes;
	public final Float[] textVPos;
	public final Float[] textHPos;
	public final String name;
	public final String fontName;
	public final Integer[] textColors;
	public final int frameCount;
	public final int bgCount;
	public final int version;
	/**
	 * The two switch modes, each with its option, decide which background and text each frame
	 * uses; ComposeTest traces the background cases.
	 */
	public final SwitchMode bgSwitch;
	public final SwitchMode textSwitch;
	public final int bgSwitchOption;
	public final int textSwitchOption;
	public final int price;

	/**
	 * Fifteen values are passed by position, so swapping two of the same type, such as frameCount
	 * and bgCount or the two Float arrays, still compiles.
	 */
	public FontSpec(String nameZh, Integer[] textSizes, Float[] textVPos, Float[] textHPos,
			String name, String fontName, Integer[] textColors, int frameCount, int bgCount,
			int version, SwitchMode bgSwitch, SwitchMode textSwitch, int bgSwitchOption,
			int textSwitchOption, int price) {
		this.nameZh = nameZh;
		this.textSizes = textSizes;
		this.textVPos = textVPos;
		this.textHPos = textHPos;
		this.name = name;
		this.fontName = fontName;
		this.textColors = textColors;
		this.frameCount = frameCount;
		this.bgCount = bgCount;
		this.version = version;
		this.bgSwitch = bgSwitch;
		this.textSwitch = textSwitch;
		this.bgSwitchOption = bgSwitchOption;
		this.textSwitchOption = textSwitchOption;
		this.price = price;
	}
}
