/*
 * When a dialog button is pressed, asks FloatWindowUtil to show the floating window and, if that
 * returns true, sets homeView.backPressed.
 */
package com.norromex.xuan;

import android.content.DialogInterface;

import com.norromex.floatwindow.FloatWindowUtil;

class PermissionDialogListener implements android.content.DialogInterface.OnClickListener {
	final HomeView homeView;

	PermissionDialogListener(HomeView homeView) {
		this.homeView = homeView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		boolean result = FloatWindowUtil.showFloatWindow(homeView);
		if (result) {
			homeView.backPressed = true;
		}
	}
}
