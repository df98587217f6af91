/*
 * Clears the fragment's cached GIF and thumbnail bytes after every edit, so the next export
 * renders again instead of reusing old output.
 */
package com.norromex.xuan;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * New text needs a new GIF: the exported one is dropped.
 */
class InputTextWatcher implements TextWatcher {
	final GifFragmentBase fragment;

	InputTextWatcher(GifFragmentBase fragment) {
		this.fragment = fragment;
	}

	/**
	 * Only the finished text matters, so the earlier hooks do nothing.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		fragment.gifBytes = null;
		fragment.thumbBytes = null;
	}
}
