package com.norromex.floatwindow;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class FloatWindowUtil {

	/**
	 * Turns the float window on and starts its service. Without the permission to draw over other
	 * apps it asks for it instead and returns false.
	 */
	public static boolean showFloatWindow(Activity activity) {
		if (!FloatWindowService.canDrawOverlays(activity)) {
			activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:" + activity.getPackageName())));
			return false;
		}
		FloatWindowService.prefs(activity).edit().putBoolean("enabled", true).commit();
		FloatWindowService.ensureRunning(activity);
		return true;
	}
}
