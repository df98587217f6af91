/*
 * Stores the half-screen checkbox in a private HALF_SCREEN preference file and opens help. It also
 * runs an update check whose result comes back to onCheckFinished.
 */
package com.norromex.xuan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.norromex.utility.update.UpdateCallback;
import com.norromex.utility.update.UpdateChecker;

/**
 * Half-screen opening from WeChat, help, and the update check.
 */
public class SettingsActivity extends Activity
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, UpdateCallback {
	UpdateChecker checker = null;

	/**
	 * Each call returns the same named file; EntryTest shows the WeChat entry opening
	 * HomeViewFromWeixin once this flag is set.
	 */
	private SharedPreferences halfScreenPrefs() {
		return getSharedPreferences("HALF_SCREEN", Context.MODE_PRIVATE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_settings);
		CheckBox halfScreen = (CheckBox) findViewById(R.id.half_screen);
		// The saved state is applied before the listener is attached, so restoring it does not
		// write the preference back.
		halfScreen.setChecked(halfScreenPrefs().getBoolean("half_screen", false));
		halfScreen.setOnCheckedChangeListener(this);
		findViewById(R.id.button_help).setOnClickListener(this);
		findViewById(R.id.button_check_update).setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		halfScreenPrefs().edit().putBoolean("half_screen", checked).commit();
	}

	@Override
	public void onClick(View v) {
		// Every click that is not on help comes from the update button and starts a new checker.
		if (v.getId() == R.id.button_help) {
			startActivity(new Intent(this, HelpActivity.class));
		} else {
			// Kept in a field because onCheckFinished needs this checker to show its dialog.
			checker = new UpdateChecker(this);
			checker.checkUpdate(this);
		}
	}

	@Override
	public void onCheckFinished(boolean success, boolean hasUpdate) {
		// A found update shows its dialog whatever success is. Otherwise the toast tells an
		// up-to-date result apart from a failed check.
		if (hasUpdate) {
			checker.showUpdateDialog();
		} else {
			Toast.makeText(this, success ? "已经是最新版本" : "检查更新失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	}
}
