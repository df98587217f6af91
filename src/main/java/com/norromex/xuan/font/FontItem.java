/*
 * Models one font entry in one of three states and builds it from a bundled name, from a saved
 * map, or from an online listing map. parseOnline reads the name, the localized name and the size
 * from a map. loadDownloaded builds on parseOnline and adds a typeface read from the single path
 * that getFilePaths gives. toMap writes the same three keys back for downloaded entries only, so a
 * saved list can be read again by loadDownloaded.
 */
package com.norromex.xuan.font;

import android.graphics.Typeface;

import com.norromex.xuan.AppConfig;
import com.norromex.xuan.AppDelegate;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FontItem {

	/**
	 * These three arrays are parallel: index i of each describes the same bundled font, so they
	 * must keep the same length and order.
	 */
	static public String packagedNames[] = new String[] {"default"};
	static public int packagedSizes[] = new int[] {1};
	static public String packagedChineseNames[] = new String[] {"系统默认字体"};

	public String name;
	public String chineseName;
	public FontState state;
	public int size;
	public Typeface typeface;
	
	public String downloadUrl;

	public List callbacks = new LinkedList();
	public List pending = new LinkedList();
	public boolean loading = false;

	static public FontItem findPackaged(String name) {
		for (int i = 0; i < packagedNames.length; i++) {
			if (packagedNames[i].equals(name)) {
		    	FontItem item = new FontItem();
		    	item.state = FontState.PACKAGED;
		    	item.chineseName = FontItem.packagedChineseNames[i];
		        item.name = FontItem.packagedNames[i];
		        // The name "default" maps to the system typeface; any other packaged name loads
		        // "<name>.ttf" from the app assets.
		        if (item.name.equals("default")) {
		        	item.typeface = Typeface.DEFAULT;
		        }
		        else {
    			    item.typeface = Typeface.createFromAsset(AppDelegate.getContext().getAssets(), FontItem.packagedNames[i] + ".ttf");
    		    }
		    	return item;
			}
		}
    	return null;
	}

	/**
	 * Returns null when the map cannot be parsed or the font file is absent, so callers drop the
	 * entry instead of keeping one with no typeface.
	 */
	static public FontItem loadDownloaded(Map map) {
		FontItem item = FontItem.parseOnline(map);
        if (item != null) {
    		item.state = FontState.DOWNLOADED;
    		try {
        		File file = new File(item.getFilePaths()[0]);
    			if (!file.exists()) throw new FileNotFoundException();
    			item.typeface = Typeface.createFromFile(file);
    		}
    		catch (IOException e) {
    			item = null;
            }        	
        }
    	return item;
	}

	static public FontItem parseOnline(Map map) {
		FontItem item;
		// Any exception while reading the map, such as a null map, yields null rather than a
		// half-filled item; a size that is absent or not an Integer becomes 0.
		try {
	    	item = new FontItem();
	    	item.state = FontState.ONLINE;
	    	item.chineseName = MapHelper.getString(map, "name-zh_CN");
	        item.name = MapHelper.getString(map, "name");
	        item.size = MapHelper.getInt(map, "size", 0);
		}
		catch (Throwable e) {
			item = null;
		}
		return item;
	}

	/**
	 * Returns null for every state but DOWNLOADED, and saveLocalFonts skips null maps, so packaged
	 * and online entries are never written.
	 */
	public Map toMap() {
		Map out = null;
		if (state == FontState.DOWNLOADED) {
			out = new HashMap();
			MapHelper.putValue(out, "name", name);
			MapHelper.putValue(out, "name-zh_CN", chineseName);
			MapHelper.putValue(out, "size", size);
		}
		return out;
	}

	public String[] getFilePaths() {
		// For example, name "kai" gives the fonts folder path followed by "kai.ttf".
		String out[] = {AppConfig.getFilePath("pkgs/fonts/") + name + ".ttf"};
		return out;
	}

	/**
	 * Promotes the item to DOWNLOADED only when the file exists and loads; on failure the state
	 * and typeface stay as they were.
	 */
	public void loadTypeface() {
		if (state == FontState.DOWNLOADED) return;
		try {
    		File file = new File(getFilePaths()[0]);
			if (!file.exists()) throw new FileNotFoundException();
			typeface = Typeface.createFromFile(file);
    		state = FontState.DOWNLOADED;
		}
		catch (IOException e) {
        }
	}

}
