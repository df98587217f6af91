/*
 * Service that downloads an update APK and can open it for installation. Each start builds a
 * DownloadInfo from the intent extras. When external storage is mounted, it picks a uniquely named
 * file in the configured download directory. It then posts a downloading notification keyed by the
 * DownloadInfo's hash and hands the work to a new DownloadThread. installApk opens the system
 * package installer for a finished file.
 */
package com.norromex.utility.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.norromex.utility.R;
import com.norromex.utility.UpdateConfig;

import java.io.File;

/**
 * 后台服务，用于apk的下载
 */
public class UpdateService extends Service {

	Handler handler = new UpdateHandler(this);

	private void startDownload(DownloadInfo info) {
		new DownloadThread(UpdateService.this, info).start();
	}

	final void installApk(DownloadInfo info) {
		// 从Service启动Activity需要FLAG_ACTIVITY_NEW_TASK
		if (info.apkFile.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(
					Uri.parse("file://" + info.apkFile.toString()),
					"application/vnd.android.package-archive");
			startActivity(intent);
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.d("UpdateService", "oncreate");
	}

	// 当服务启动的时候，调用此方法
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restarted service can receive a null intent; with no extras to use, it stops itself
		// and asks not to be restarted.
		if (intent == null) {
			stopSelf(startId);
			return Service.START_NOT_STICKY;
		}
		DownloadInfo info = new DownloadInfo(UpdateService.this);
		info.appName = intent.getStringExtra("appName");
		info.url = intent.getStringExtra("url");
		info.packageName = intent.getStringExtra("packageName");
		String sdcardState = Environment.getExternalStorageState();
		// apkFile and downloadDir are set only when external storage is mounted.
		if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
			String downloadDirPath = UpdateConfig.getDownloadDir();
			info.downloadDir = new File(downloadDirPath);
			String savePath = info.downloadDir.getPath();
			// Appending the current time in milliseconds gives each download its own file name, so
			// repeated downloads don't overwrite one another.
			String fileName = info.appName + System.currentTimeMillis() + ".apk";
			info.apkFile = new File(savePath, fileName);
		}
		info.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		info.notification = new Notification();
		info.intent = new Intent(this, UpdateService.class);
		info.pendingIntent = PendingIntent.getActivity(this, 0, info.intent, 0);
		info.notification.tickerText = info.appName;
		info.notification.contentIntent = info.pendingIntent;
		info.notification.icon = R.drawable.ic_launcher;
		info.notification.contentView = new RemoteViews(info.packageName,
				R.layout.view_downloading_notify);

		// Using the DownloadInfo's hash as the id gives each download its own notification.
		info.notificationManager.notify(info.hashCode(), info.notification);
		startDownload(info);
		return super.onStartCommand(intent, flags, startId);
	}

}
