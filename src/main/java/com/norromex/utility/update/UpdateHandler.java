package com.norromex.utility.update;

import android.app.Notification;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norromex.utility.R;

/**
 * Shows DownloadThread's reports in the notification; when the APK is there it is installed, and
 * the service stops once the download has ended either way.
 */
class UpdateHandler extends Handler {
	final UpdateService service;

	UpdateHandler(UpdateService service) {
		super(Looper.getMainLooper());
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		DownloadInfo info = (DownloadInfo) msg.obj;
		String text;
		if (msg.what == 0) {
			text = info.appName + " 下载中 " + msg.arg1 + "%";
		} else if (msg.what == 1) {
			text = info.appName + " 下载完成";
		} else {
			text = info.appName + " 下载失败，请稍后再试";
		}
		info.notification.contentView.setTextViewText(R.id.notify_text, text);
		info.notification.contentView.setProgressBar(R.id.notify_progress, 100, msg.arg1, false);
		if (msg.what != 0) {
			info.notification.flags |= Notification.FLAG_AUTO_CANCEL;
		}
		info.notificationManager.notify(info.hashCode(), info.notification);
		if (msg.what == 1) {
			service.installApk(info);
		}
		if (msg.what != 0) {
			service.stopSelf();
		}
	}
}
