package com.norromex.app;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norromex.floatwindow.FloatWindowService;
import com.norromex.utility.StorageUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Base of the home screens: how the screen was started, the unlock dialog, the ad and sending the
 * GIF on to WeChat or back to the app that asked for it.
 */
public abstract class AdableFragmentActivity extends FragmentActivity {
	/** Started from WeChat (extra "fromWeixin"). */
	public boolean embeddedMode = false;
	/** Started to pick a picture (ACTION_GET_CONTENT or ACTION_PICK). */
	public boolean pickerMode = false;
	public boolean shareMode = false;
	public boolean sendMode = false;

	/** The unlock dialog, while it shows. */
	AlertDialog selector = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		embeddedMode = intent.getBooleanExtra("fromWeixin", false);
		pickerMode = Intent.ACTION_GET_CONTENT.equals(intent.getAction())
				|| Intent.ACTION_PICK.equals(intent.getAction());
		shareMode = intent.getBooleanExtra("shareMode", false);
		sendMode = intent.getBooleanExtra("sendMode", false);
		initViews();
	}

	public abstract void initViews();

	public void onDataChanged() {
	}

	public void onStatusChanged() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void showAd(RelativeLayout container, View adView) {
		if (container != null && adView != null) {
			adView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Offers once to turn the float window on while it is off; returns whether it asked.
	 */
	public boolean showDialogIfNeeded(DialogInterface.OnClickListener listener) {
		SharedPreferences prefs = getSharedPreferences(FloatWindowService.PREFS, MODE_PRIVATE);
		if (FloatWindowService.isEnabled(this) || prefs.getBoolean("asked", false)) {
			return false;
		}
		prefs.edit().putBoolean("asked", true).commit();
		new AlertDialog.Builder(this).setTitle("悬浮窗")
				.setMessage("打开悬浮窗，在别的应用里也能随时做炫字")
				.setPositiveButton("打开", listener)
				.setNegativeButton("不用了", null).show();
		return true;
	}

	public void dismissSelector() {
		if (selector != null) {
			selector.dismiss();
			selector = null;
		}
	}

	/**
	 * Writes the GIF into the temp folder and hands it on: back to the caller in picker mode,
	 * otherwise to WeChat.
	 */
	public void sendGif(byte[] gif, byte[] thumb, String folder) {
		if (gif == null) {
			return;
		}
		File file = new File(StorageUtil.getTempDir(), folder + ".gif");
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(gif);
			out.close();
		} catch (IOException e) {
			Toast.makeText(this, "错误：无法写入临时文件，请试试重启手机", Toast.LENGTH_LONG).show();
			return;
		}
		Uri uri = Uri.fromFile(file);
		if (pickerMode) {
			setResult(RESULT_OK, new Intent().setData(uri));
			finish();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/gif");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setPackage("com.tencent.mm");
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "没有找到微信，请先安装微信", Toast.LENGTH_LONG).show();
			return;
		}
		if (embeddedMode) {
			finish();
		}
	}
}
