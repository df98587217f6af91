package com.norromex.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.norromex.app.AppDelegateBase;

import java.util.Collections;
import java.util.Set;

/**
 * Settings kept in SharedPreferences "APP_SETTINGS". Free mode only hides the prices.
 */
public class AppSettings {
	public static final String PREFS = "APP_SETTINGS";
	private static final AppSettings instance = new AppSettings();

	public static AppSettings getInstance() {
		return instance;
	}

	private SharedPreferences prefs() {
		return AppDelegateBase.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** 1: a tapped pack becomes the template; 2: a tapped locked pack asks to be unlocked. */
	public int getDownloadMode() {
		return prefs().getInt("download_mode", 1);
	}

	public boolean isPriceVisible() {
		return prefs().getBoolean("price_visible", true);
	}

	public boolean isFreeMode() {
		return prefs().getBoolean("free_mode", false);
	}

	/** Folders of the packs that are free for a while. */
	public Set<String> getLimitedFree() {
		return prefs().getStringSet("limited_free", Collections.<String>emptySet());
	}
}
