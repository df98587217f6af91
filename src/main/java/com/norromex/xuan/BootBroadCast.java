/*
 * Makes sure the floating-window service is running for every broadcast received, whatever its
 * action.
 */
package com.norromex.xuan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norromex.floatwindow.FloatWindowService;

public class BootBroadCast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		FloatWindowService.ensureRunning(context);
	}

}
