/*
 * Turns each progress message into the row text for that pack's folder and redraws the list once
 * the adapter exists.
 */
package com.norromex.xuan;

import android.os.Handler;
import android.os.Message;

/**
 * Puts DownloadUtil's progress into the pack's row.
 */
class DownloadProgressCallback implements Handler.Callback {
	final FontListFragmentBase fragment;

	DownloadProgressCallback(FontListFragmentBase fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Any what other than 0 counts as unzipping; for example, what 1 with arg1 40 gives "解压中
		// 40%".
		fragment.downloadStatus.put(msg.obj, (msg.what == 0 ? "下载中 " : "解压中 ") + msg.arg1 + "%");
		if (fragment.adapter != null) {
			fragment.adapter.notifyDataSetChanged();
		}
		return true;
	}
}
