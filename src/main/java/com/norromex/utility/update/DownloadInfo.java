/*
 * Holds the state of one APK download: what to fetch and where to put it, plus the notification
 * objects the handler rewrites as DownloadThread reports.
 */
package com.norromex.utility.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import java.io.File;

/**
 * One APK download of UpdateService and its notification.
 */
class DownloadInfo {
	final UpdateService service;
	String appName;
	String url;
	String packageName;
	File downloadDir;
	File apkFile;
	NotificationManager notificationManager;
	Notification notification;
	Intent intent;
	PendingIntent pendingIntent;

	DownloadInfo(UpdateService service) {
		this.service = service;
	}
}
