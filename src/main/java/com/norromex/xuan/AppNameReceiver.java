package com.norromex.xuan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * FloatConfig names an app to offer: HomeViewFloat shows its dialog.
 */
class AppNameReceiver extends BroadcastReceiver {
	final HomeViewFloat activity;

	AppNameReceiver(HomeViewFloat activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.showFloatDialog(intent.getStringExtra("type"));
	}
}
