/*
 * Overrides the WeChat entry activity's home-launch step: a stored half-screen flag picks which of
 * two home activities to start, each given the incoming intent's extras plus a fromWeixin marker,
 * and then this activity closes.
 */
package com.norromex.xuan.wxapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.norromex.utility.WeChat.WXEntryActivityBase;
import com.norromex.xuan.AppDelegate;
import com.norromex.xuan.HomeView;
import com.norromex.xuan.HomeViewFromWeixin;

public class WXEntryActivity extends WXEntryActivityBase {

	// Opens the half-screen or full home view, passing on the WeChat extras
	@Override
	protected void launchHome(){
		SharedPreferences sp = AppDelegate.getInstance().getSharedPreferences("HALF_SCREEN", Context.MODE_PRIVATE);
		// The flag defaults to false when never stored, so HomeView is the fallback.
		boolean half = sp.getBoolean("half_screen", false);
		if (half) {
			Intent intent = new Intent(this,HomeViewFromWeixin.class);
			intent.putExtras(getIntent());
			// Added after copying the extras, so it overwrites any incoming extra with the same
			// key.
			intent.putExtra("fromWeixin", true);
			startActivity(intent);
		}else{
			Intent intent = new Intent(this,HomeView.class);
			intent.putExtras(getIntent());
			intent.putExtra("fromWeixin", true);
			startActivity(intent);
		}

		// Removes this entry activity from the back stack, so Back from home does not return here.
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
