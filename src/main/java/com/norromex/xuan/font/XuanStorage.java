/*
 * Lazily built singleton that lists FontPack entries in the same way the font lists are built.
 * loadXuans first collects the packaged presets and then the packs from the saved localXuans.json
 * into localXuans. It removes repeated folders and appends the online.json "items" whose name is
 * not yet present. Finally it orders availableXuans so that unlocked folders come before locked
 * ones. addLocalXuan saves a pack and rebuilds both lists when the pack's bitmaps load as
 * downloaded.
 */
package com.norromex.xuan.font;

import android.util.Log;

import com.norromex.app.AppDelegateBase;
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

public class XuanStorage {

    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    static XuanStorage instance = null;

    public List  localXuans;
    public List  availableXuans;

    static public XuanStorage getInstance() {
    	if (XuanStorage.instance == null) {
    		// The font singleton is created, with its lists loaded, before any pack is loaded
    		// here.
    		FontStorage.getInstance();

    		XuanStorage.instance = new XuanStorage();
    		XuanStorage.instance.loadXuans();
    		Log.e("life", "XuanStorage.getInstance()");
    	}
    	return XuanStorage.instance;
    }

    static public void freeInstance() {
    	XuanStorage.instance = null;
    	Log.e("life", "XuanStorage.freeInstance()");
    }

    /**
     * Matches on folder and searches availableXuans only.
     */
    public FontPack findXuan(String name) {
    	for (Iterator iter = availableXuans.iterator(); iter.hasNext(); ) {
    		FontPack item = (FontPack)iter.next();
    		if (item.folder.equals(name)) return item;
    	}
    	return null;
    }

    /**
     * Unlike addLocalFont, this reloads both lists after saving, so availableXuans includes the
     * new pack at once.
     */
    public boolean addLocalXuan(FontPack item) {
    	item.loadBitmaps();
		if (item.source == FontSource.DOWNLOADED) {
     		if (!localXuans.contains(item)) localXuans.add(0, item);
    		saveLocalXuans();
    		loadXuans();
    		return true;
    	}
    	return false;
    }

    public String getLocalXuansPath() {
    	return AppConfig.getFilePath("pkgs/") + "localXuans.json";
    }

    /**
     * Packs whose toMap returns null are skipped; errors are logged and swallowed.
     */
    public void saveLocalXuans() {
    	if (localXuans == null) return;
    	String path = getLocalXuansPath();
    	try {
    		List list = new ArrayList();
    		for (Iterator iter = localXuans.iterator(); iter.hasNext(); ) {
                FontPack item = (FontPack)iter.next();
    			Map map = item.toMap();
    			if (map != null) list.add(map);
    		}
            FileUtil.writeFile(path, JsonUtil.toJson(list).toString());
    	}
    	catch (Exception e) {
    		Log.e("XuanStorage", "save");
    	}
    }

    public void loadXuans() {
    	List list = new ArrayList(); 
    	// Presets come first, and presets that loadPackaged cannot build are dropped.
    	for (int i = 0; i < FontPack.presets.size(); i++) {
    		FontPack xuan = FontPack.loadPackaged(FontPack.presets.get(i).name);
    		if (xuan != null) list.add(xuan);
    	}

    	String path = getLocalXuansPath();
		// Downloaded packs follow the presets; a read or parse failure prints its stack trace and
		// keeps only the presets.
		if (new File(path).exists()) {
	    	try {
		        String text = FileUtil.readFile(path);
 	            List outList = JsonUtil.parseList(new JSONArray(text));
	            if (outList != null) {
	            	int count = outList.size();
	          		for (int i = 0; i < count; i++) {
	            		FontPack item = FontPack.loadDownloaded((Map)outList.get(i));
	            		if (item != null) list.add(item);
	            	}
	            }
	    	}
	    	catch (Exception e) {
	    		e.printStackTrace();
	    	}
		}
    	localXuans = list;

    	// The first pack seen for each folder wins, so a preset hides a saved pack with the same
    	// folder; for example, folders [a, b, a] become [a, b]. localXuans itself keeps the
    	// repeats.
    	Map list_dict = new HashMap();
    	list = new ArrayList(); 
    	for (Iterator iter = localXuans.iterator(); iter.hasNext(); ) {
    		FontPack item = (FontPack)iter.next();
    		if (!list_dict.containsKey(item.folder)) {
    			list.add(item);
    			list_dict.put(item.folder, item);
    		}

    	}

    	path = AppConfig.getDataDir() + "online.json";
    	if (new File(path).exists()) {
	    	try {
	            String text = FileUtil.readFile(path);
	            Map map = JsonUtil.parseMap(text);
	            if (map != null) {
	                String urlBase = MapHelper.getString(map, "urlBase");
	                String thumbsUrl = MapHelper.getString(map, "thumbsUrl");
	            	List outList = MapHelper.getList(map, "items");
	            	// If the "items" key is absent, outList is null and the resulting exception is
	            	// caught; online packs added before an exception stay in the list.
	            	int count = outList.size();
	            	for (int i = 0; i < count; i++) {
		            	map = (Map)outList.get(i);
		            	String name = MapHelper.getString(map, "name");
		            	// Online entries are checked by their "name" against the folder keys
		            	// collected above and are then stored under that name.
		            	if (!list_dict.containsKey(name)) {
		            		FontPack item = FontPack.parseOnline(map);
		            		if (item != null) {
		            			// For example, urlBase "base/" and folder "k1" give "base/k1.zip"
		            			// and a thumbnail of thumbsUrl + "k1.png".
		            			item.downloadUrl = urlBase + item.folder + ".zip";
		            			item.imageUrl = thumbsUrl + item.folder + ".png";
		            			list.add(item);
				    			list_dict.put(name, item);
		    	            }
		            	}
	            	}
	            }
	    	}
	    	catch (Exception e) {
	    	}
    	}

    	// Two passes keep the relative order inside each group; for example, [a locked, b
    	// unlocked, c locked] becomes [b, a, c].
    	List logicals = new ArrayList();
    	int i;
    	for (i = 0; i < list.size(); i++) {
    		FontPack item = (FontPack)list.get(i);
    		if (AppDelegateBase.isUnlocked(item.folder)) logicals.add(item);
    	}
       	for (i = 0; i < list.size(); i++) {
    		FontPack item = (FontPack)list.get(i);
    		if (!AppDelegateBase.isUnlocked(item.folder)) logicals.add(item);
       	}
    	availableXuans = logicals;
    }

}
