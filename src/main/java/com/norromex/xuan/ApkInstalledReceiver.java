package com.norromex.xuan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * An installed app may have earned offer-wall gold: the balance is read again.
 */
class ApkInstalledReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AppDelegate.refreshScore();
	}
}
