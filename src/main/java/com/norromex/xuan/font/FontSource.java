/*
 * Where a pack comes from; FontPack picks its loading and display path by this.
 */
package com.norromex.xuan.font;

public enum FontSource {
	ONLINE,
	DOWNLOADED,
	PACKAGED,
	PACKAGED_SOUND,
	RECENT
}
