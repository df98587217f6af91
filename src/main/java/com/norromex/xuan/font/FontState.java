/*
 * Tells where a font comes from: online, downloaded, or bundled.
 */
package com.norromex.xuan.font;

public enum FontState {ONLINE, DOWNLOADED, PACKAGED};
