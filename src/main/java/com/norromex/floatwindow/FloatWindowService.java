/*
 * Runs while the float window is enabled in the "FLOAT_WINDOW" prefs and keeps one 48dp overlay
 * icon at the middle of the screen's right edge. The static instance lets hideFloatWindow and
 * showFloatWindow toggle that icon from anywhere. They do nothing when the service isn't alive or
 * no icon was added. The icon is created on the first start command that has overlay permission
 * and removed in onDestroy.
 */
package com.norromex.floatwindow;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.norromex.xuan.R;

/**
 * Keeps a small icon over other apps while the float window is on; a tap on it opens the float
 * home screen, or closes it while it is open.
 */
public class FloatWindowService extends Service {
	public static final String PREFS = "FLOAT_WINDOW";
	static FloatWindowService instance = null;
	ImageView icon = null;

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static boolean isEnabled(Context context) {
		return prefs(context).getBoolean("enabled", false);
	}

	static boolean canDrawOverlays(Context context) {
		// Below API 23 this permission is granted at install time, so no runtime check is made.
		return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
	}

	/** Runs the service while the float window is on. */
	public static void ensureRunning(Context context) {
		if (isEnabled(context)) {
			context.startService(new Intent(context, FloatWindowService.class));
		}
	}

	public static void hideFloatWindow(Context context) {
		if (instance != null && instance.icon != null) {
			instance.icon.setVisibility(View.GONE);
		}
	}

	public static void showFloatWindow(Context context) {
		if (instance != null && instance.icon != null) {
			instance.icon.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Repeated start commands reuse the existing icon. Without permission nothing is added,
		// and a later start tries again.
		if (icon == null && canDrawOverlays(this)) {
			int size = (int) (48 * getResources().getDisplayMetrics().density);
			// The icon is not focusable, so keys and text input stay with the app underneath. API
			// 26 and later require TYPE_APPLICATION_OVERLAY in place of TYPE_PHONE.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
					Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
							: WindowManager.LayoutParams.TYPE_PHONE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
			params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			icon = new ImageView(this);
			icon.setImageResource(R.drawable.ic_launcher);
			icon.setOnClickListener(new FloatIconClickListener(this));
			((WindowManager) getSystemService(WINDOW_SERVICE)).addView(icon, params);
		}
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (icon != null) {
			((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(icon);
			icon = null;
		}
		instance = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
