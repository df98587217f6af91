/*
 * Dialog button handler that, for any button pressed, asks the stored fragment to start
 * downloading the stored font name with the stored online flag.
 */
package com.norromex.xuan;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {
	final boolean online;
	final String fontName;
	final FontListFragmentBase fragment;
	
	DialogClickListener(FontListFragmentBase host, String name, boolean isOnline) {
		fragment = host;
		fontName = name;
		online = isOnline;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.startDownload(fontName, online);
	}
	
}
