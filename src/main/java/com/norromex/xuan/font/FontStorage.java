/*
 * Lazily built singleton that holds two font lists. loadFonts fills localFonts with the fonts from
 * the saved JSON file followed by the packaged fonts. It then fills availableFonts with the
 * entries in online.json that are not already local, followed by the local fonts. addLocalFont
 * loads an item's typeface and, if the item is now downloaded, puts it at the front of localFonts
 * and rewrites the saved file. findFont searches availableFonts only.
 */
package com.norromex.xuan.font;

import android.util.Log;

import com.norromex.utility.FileUtil;
import com.norromex.utility.JsonUtil;
import com.norromex.xuan.AppConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class FontStorage {

    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    static FontStorage instance = null;

    public List	  localFonts;
    public List	  availableFonts;

    /**
     * The first call builds the instance and loads both lists before returning it; after
     * freeInstance, the next call rebuilds everything from disk.
     */
    static public FontStorage getInstance() {
    	if (FontStorage.instance == null) {
    		FontStorage.instance = new FontStorage();
    		FontStorage.instance.loadFonts();
    		Log.e("life", "FontStorage.getInstance()");
    	}
    	return FontStorage.instance;
    }

    static public void freeInstance() {
        FontStorage.instance = null;
    	Log.e("life", "FontStorage.freeInstance()");
    }

    public FontItem findFont(String name) {
    	for (Iterator iter = availableFonts.iterator(); iter.hasNext(); ) {
    		FontItem item = (FontItem)iter.next();
    		if (item.name.equals(name)) return item;
    	}
    	return null;
    }

    /**
     * FontItem does not override equals, so contains only skips the same object instance.
     * availableFonts is left as it was until loadFonts runs again.
     */
    public boolean addLocalFont(FontItem item) {
    	item.loadTypeface();
    	if (item.state == FontState.DOWNLOADED) {
    		if (!localFonts.contains(item)) localFonts.add(0, item);
    		saveLocalFonts();
    		return true;
    	}
    	return false;
    }

    public String getLocalFontsPath() {
    	return AppConfig.getFilePath("pkgs/") + "localFonts.json";
    }

    /**
     * Only entries whose toMap is non-null are written; any failure while building or writing the
     * JSON is logged and swallowed.
     */
    public void saveLocalFonts() {
    	if (localFonts == null) return;
    	String path = getLocalFontsPath();
    	try {
    		List list = new ArrayList();
    		for (Iterator iter = localFonts.iterator(); iter.hasNext(); ) {
                FontItem item = (FontItem)iter.next();
    			Map map = item.toMap();
    			if (map != null) list.add(map);
    		}
            FileUtil.writeFile(path, JsonUtil.toJson(list).toString());
    	}
    	catch (Exception e) {
    		Log.e("FontStorage", "save");
    	}
    }

    public void loadFonts() {
    	List list = new ArrayList(); 

    	Map localNames = new HashMap();
    	for (int i = 0; i < FontItem.packagedChineseNames.length; i++) {
    		localNames.put(FontItem.packagedNames[i], true);
    	}

    	String path = getLocalFontsPath();
		// A missing or unreadable saved file leaves only the packaged fonts; saved entries whose
		// .ttf file is gone are dropped by loadDownloaded.
		if (new File(path).exists()) {
	    	try {
	            String text = FileUtil.readFile(path);
	            List outList = JsonUtil.parseList(new JSONArray(text));
	            if (outList != null) {
	            	int count = outList.size();
	            	for (int i = 0; i < count; i++) {
	            		FontItem item = FontItem.loadDownloaded((Map)outList.get(i));
	            		if (item != null) list.add(item);
	            	}
	            }   
	    	}
	    	catch (Exception e) {
	    	}
		}

    	// Packaged fonts are appended after the downloaded ones, so saved fonts come first in
    	// localFonts.
    	for (int i = 0; i < FontItem.packagedChineseNames.length; i++) {
    		list.add(FontItem.findPackaged(FontItem.packagedNames[i]));
    	}
    	localFonts = list;

    	// Indexing local fonts by name lets the online pass below skip any font already held
    	// locally.
    	Map localFonts_dict = new HashMap();
    	for (Iterator iter = localFonts.iterator(); iter.hasNext(); ) {
    		FontItem item = (FontItem)iter.next();
    		localFonts_dict.put(item.name, item);
    	}

    	list = new ArrayList(); 
    	Map nameDict = new HashMap();
    	path = AppConfig.getDataDir() + "online.json";
    	if (new File(path).exists()) {
	    	try {
	            String text = FileUtil.readFile(path);
            	Map map = JsonUtil.parseMap(text);
            	if (map != null) {
            		String urlBase = MapHelper.getString(map, "urlBase");
            		List outList = MapHelper.getList(map, "fonts");
            		// If the "fonts" key is absent, outList is null and the resulting exception is
            		// caught; online items added before an exception stay in the list.
            		int count = outList.size();
            		for (int i = 0; i < count; i++) {
		            	map = (Map)outList.get(i);
		            	String name = MapHelper.getString(map, "name");
		            	if (!localFonts_dict.containsKey(name)) {
		            		FontItem item = FontItem.parseOnline(map);
		            		if (item != null) {
		            			// For example, urlBase "base/" and name "kai" give
		            			// "base/fonts/kai.zip".
		            			item.downloadUrl = urlBase + "fonts/" + item.name + ".zip";
		            			list.add(item);
				            	nameDict.put(name, item);
		    	            }
		            	}
            		}
    	        }
	    	}
	    	catch (Exception e) {
	    	}
    	}

    	// Local fonts are appended after the online ones, skipping any name recorded in nameDict,
    	// so online entries lead availableFonts.
    	for (Iterator iter = localFonts.iterator(); iter.hasNext(); ) {
    		FontItem item = (FontItem)iter.next();
    		if (!nameDict.containsKey(item.name)) list.add(item);
    	}

    	availableFonts = list;
    }

}
