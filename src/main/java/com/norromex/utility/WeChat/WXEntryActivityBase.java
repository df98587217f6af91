package com.norromex.utility.WeChat;

import android.app.Activity;
import android.os.Bundle;

/**
 * The activity WeChat starts; the app decides in launchHome where to go.
 */
public abstract class WXEntryActivityBase extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		launchHome();
	}

	protected abstract void launchHome();
}
