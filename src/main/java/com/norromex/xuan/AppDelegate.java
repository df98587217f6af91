/*
 * Application delegate that sets up AppConfig as updateConfig before the base startup and then
 * repairs locally saved state. It moves coins saved in MONEY_INFO into the balance, restores each
 * item flagged true in the same preferences, and clears the online check date when the download
 * directory is missing.
 */
package com.norromex.xuan;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norromex.app.AppDelegateBase;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AppDelegate extends AppDelegateBase {

	private void setGold(int gold) {
		SharedPreferences.Editor editor = getInstance().getSharedPreferences("MONEY_INFO", Context.MODE_PRIVATE).edit();
		editor.putInt("gold", gold);
		editor.commit();
	}
	
	private int getGold() {
		SharedPreferences sharedPreferences = getInstance().getSharedPreferences("MONEY_INFO", Context.MODE_PRIVATE);
		return sharedPreferences.getInt("gold", 0);
	}
	
	@Override
	public void onCreate() {
		AppConfig.initConfig();
		updateConfig = new AppConfig();
		super.onCreate();
		// 转存本地保存的金币并清零
		int gold = getGold();
		// Only balances from 1 to 999 are moved; larger values stay in MONEY_INFO. The local value
		// is zeroed after adding, so it is not added again on the next launch.
		if (gold > 0 && gold < 1000 ) {
			addGold(gold);
			setGold(0);
		}
		
		// MONEY_INFO mixes the int gold entry with boolean item flags. getBoolean on a key of
		// another type, such as gold, throws ClassCastException, and the inner catch absorbs it so
		// the loop goes on to the next key.
		try { 
			SharedPreferences sharedPreferences = getInstance().getSharedPreferences("MONEY_INFO", Context.MODE_PRIVATE);
			Map map = sharedPreferences.getAll();
			Set set = map.keySet();
			Iterator iter = set.iterator();
			while(iter.hasNext()){
				String key = (String) iter.next(); 
				try { 
					if (sharedPreferences.getBoolean(key, false)) {
						restoreItem(key);
					}
				} 
				catch (Throwable t) {
					
				}
			}
		}
		catch (Throwable t) {
			
		}
		
		// 如果下载目录存在同名文件，先删除
		File fontDir = new File(AppConfig.getDownloadDir());
		// When the download path is not a directory, the lastCheckOnlineDate preference is
		// removed, and a plain file occupying that path is deleted.
		if (!fontDir.isDirectory()) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()); 
			settings.edit().remove("lastCheckOnlineDate").commit();
			if (fontDir.exists() && !fontDir.isDirectory()) {
				fontDir.delete();
			}
		}
	}

}
