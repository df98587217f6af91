package com.norromex.app;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.norromex.libview.PurchaseRequest;
import com.norromex.utility.AppSettings;
import com.norromex.utility.UpdateConfig;
import com.norromex.utility.update.UpdateChecker;
import com.norromex.xuan.font.FontPack;
import com.norromex.xuan.font.XuanStorage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import stubs.AdBanner;
import stubs.OfferWall;

/**
 * The application: gold (held by the offer wall), unlocked packs and the activity that hears about
 * changes to either.
 */
public class AppDelegateBase extends Application {
	static AppDelegateBase instance = null;
	/** Unlocked pack folders, bought or restored. */
	static final String UNLOCKED_PREFS = "UNLOCKED_ITEMS";

	/** The last balance read from the wallet. */
	public static int score = 0;

	public float density = 1;
	public UpdateConfig updateConfig;
	AdableFragmentActivity activity = null;

	public static AppDelegateBase getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance.getApplicationContext();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		density = getResources().getDisplayMetrics().density;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		refreshScore();
	}

	public void addGold(int gold) {
		OfferWall.award(this, gold);
		refreshScore();
	}

	public static void refreshScore() {
		score = OfferWall.getBalance(getContext());
		if (instance.activity != null) {
			instance.activity.onStatusChanged();
		}
	}

	static SharedPreferences unlocked() {
		return getContext().getSharedPreferences(UNLOCKED_PREFS, Context.MODE_PRIVATE);
	}

	static void unlock(String folder) {
		unlocked().edit().putBoolean(folder, true).commit();
	}

	/** A pack bought in an old version becomes unlocked. */
	public void restoreItem(String key) {
		unlock(key);
	}

	public static boolean isUnlocked(String folder) {
		return unlocked().getBoolean(folder, false) || isLimitedFree(folder);
	}

	public static boolean isLimitedFree(String folder) {
		return AppSettings.getInstance().getLimitedFree().contains(folder);
	}

	/** A limited-free pack that has been used stays unlocked when the offer ends. */
	public static void markUsed(String folder) {
		if (isLimitedFree(folder)) {
			unlock(folder);
		}
	}

	/**
	 * True when the pack may be used. Otherwise the unlock dialog is shown and false returned; its
	 * confirm button spends the price and then hands the pack to request.listener.
	 */
	public static boolean checkPurchase(AdableFragmentActivity activity, String folder, int price,
			PurchaseRequest request) {
		if (isUnlocked(folder)) {
			return true;
		}
		FontPack pack = XuanStorage.getInstance().findXuan(folder);
		String name = pack != null ? pack.nameZh : folder;
		activity.dismissSelector();
		activity.selector = new AlertDialog.Builder(activity)
				.setTitle("解锁" + name)
				.setMessage("解锁「" + name + "」需要" + price + "金币，你现在有"
						+ OfferWall.getBalance(activity) + "金币。")
				.setPositiveButton("解锁", new UnlockClickListener(activity, request))
				.setNegativeButton("取消", null).create();
		activity.selector.show();
		return false;
	}

	public static boolean isAdDisabled() {
		return false;
	}

	/** Puts the banner into the container, once. */
	public static void attachAd(ViewGroup container) {
		if (container != null && container.getChildCount() == 0) {
			AdBanner.attach(container);
		}
	}

	/**
	 * The activity hears onDataChanged once its fragments' views exist, and onStatusChanged after
	 * each refreshScore.
	 */
	public void attachActivity(AdableFragmentActivity activity) {
		this.activity = activity;
		new Handler(Looper.getMainLooper()).post(new DataChangedTask(activity));
		new UpdateChecker(activity).checkOncePerDay();
	}
}
