/*
 * Callback that receives the keyboard visibility guessed on each layout measure.
 */
package com.norromex.libview;

public interface SoftKeyboardListener {
	public void onVisibilityChanged(boolean visable);
}
