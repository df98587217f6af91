/*
 * Shows the help layout with its close button wired to HelpCloseListener. Pause and resume are
 * reported to the Umeng analytics agent so session time is tracked.
 */
package com.norromex.xuan;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;

public class HelpActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_help);
		Button buttonReturn = (Button) findViewById(R.id.button_close);
		buttonReturn.setOnClickListener(new HelpCloseListener(this));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Each onPause report pairs with the onResume report below.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
