package com.norromex.app;

/**
 * Told which pack the user chose, by its folder, once it may be used.
 */
public interface OnSelectListener {
	public void onTemplateSelected(String folder);
}
