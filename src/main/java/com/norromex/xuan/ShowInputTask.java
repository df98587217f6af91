/*
 * Focuses the editor's EditText and asks the input method to show the soft keyboard. It returns
 * quietly when the editor is not there.
 */
package com.norromex.xuan;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Brings up the soft keyboard for the editor.
 */
class ShowInputTask implements Runnable {
	final HomeViewBase base;

	ShowInputTask(HomeViewBase base) {
		this.base = base;
	}

	@Override
	public void run() {
		// The fragment or its EditText may not exist yet, or may be gone, by the time this runs.
		if (base.gifFragment == null || base.gifFragment.editText == null) {
			return;
		}
		base.gifFragment.editText.requestFocus();
		InputMethodManager imManager = (InputMethodManager) base.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT marks the request as not made directly by the user.
		imManager.showSoftInput(base.gifFragment.editText, InputMethodManager.SHOW_IMPLICIT);
	}
}
