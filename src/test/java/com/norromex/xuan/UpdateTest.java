/*
 * Tests the update path: HomeView's daily check on WiFi showing the update dialog, UpdateService
 * downloading the APK with progress and an install intent, downloads that fail on a missing file
 * or a cut-off body, a restart with a null intent, and the UpdateChecker callback. startOnWifi
 * sets WiFi before a HomeView start; updateDialog finds the dialog by title; settle idles for a
 * fixed time where nothing should appear; notification and notificationText read the first posted
 * notification's custom view.
 */
package com.norromex.xuan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.Service;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norromex.utility.UpdateConfig;
import com.norromex.utility.update.UpdateChecker;
import com.norromex.utility.update.UpdateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * WiFi is set before the activity is built, since the check runs during start-up.
	 */
	private HomeView startOnWifi(boolean wifiOn) {
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(wifiOn);
		HomeView home = Robolectric.buildActivity(HomeView.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/**
	 * Searches every shown dialog, not only the latest, so that another dialog shown afterwards
	 * does not hide it.
	 */
	private AlertDialog updateDialog() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			CharSequence title = shadowOf((AlertDialog) dialog).getTitle();
			if (title != null && title.toString().equals("发现新版本")) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	/**
	 * About 500 ms of real time with looper idles; used where the test expects nothing to happen,
	 * since waitFor would only time out.
	 */
	private void settle() throws Exception {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void homeChecksOncePerDayOnWifi() throws Exception {
		startOnWifi(true);
		TestSupport.waitFor(() -> updateDialog() != null);
		AlertDialog dialog = updateDialog();
		assertEquals("新版本有更多字体，现在更新吗？", shadowOf(dialog).getMessage().toString());
		assertEquals("更新", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("以后再说", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.dismiss();
		ShadowDialog.reset();

		startOnWifi(true);
		settle();
		assertNull(updateDialog());

		// Removing the stored check time makes the check due again; with WiFi off there is still
		// no dialog, so WiFi is required.
		PreferenceManager.getDefaultSharedPreferences(app).edit().remove("last_update_time").commit();
		startOnWifi(false);
		settle();
		assertNull(updateDialog());
	}

	private UpdateService runService(Intent intent) {
		UpdateService service = Robolectric.buildService(UpdateService.class, intent).create().get();
		service.onStartCommand(intent, 0, 1);
		return service;
	}

	private Notification notification() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getAllNotifications().get(0);
	}

	private String notificationText() {
		// contentView is a RemoteViews; applying it into a FrameLayout inflates real views that
		// can be read.
		return ((TextView) notification().contentView.apply(app, new FrameLayout(app))
				.findViewById(com.norromex.utility.R.id.notify_text)).getText().toString();
	}

	@Test
	public void confirmedUpdateIsDownloadedAndInstalled() throws Exception {
		startOnWifi(true);
		TestSupport.waitFor(() -> updateDialog() != null);
		updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());

		UpdateService service = runService(start);
		// Either an install activity or a failure text ends the wait, so a failed download fails
		// the asserts below instead of waitFor's 400 rounds of 25 ms.
		TestSupport.waitFor(() -> shadowOf(service).peekNextStartedActivity() != null
				|| notificationText().contains("失败"));
		File[] apks = new File(UpdateConfig.getDownloadDir()).listFiles();
		assertEquals(1, apks.length);
		// The saved name is "Xuan", digits, ".apk", and its bytes equal the file the server
		// serves.
		assertTrue(apks[0].getName().matches("Xuan\\d+\\.apk"));
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/xuan.apk").toPath()), Files.readAllBytes(apks[0].toPath()));
		ProgressBar progress = (ProgressBar) notification().contentView.apply(app, new FrameLayout(app))
				.findViewById(com.norromex.utility.R.id.notify_progress);
		assertEquals(100, progress.getProgress());
		assertEquals("Xuan 下载完成", notificationText());
		Intent install = shadowOf(service).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apks[0].getPath(), install.getData().getPath());
	}

	@Test
	public void failedDownloadLeavesNoApkAndSaysSo() throws Exception {
		Intent intent = new Intent(app, UpdateService.class).putExtra("appName", "Xuan")
				.putExtra("url", UpdateConfig.getServerUrl() + "missing.apk").putExtra("packageName", app.getPackageName());
		runService(intent);
		TestSupport.waitFor(() -> notificationText().contains("失败"));
		// After a failed download the directory holds no file at all.
		assertEquals(0, new File(UpdateConfig.getDownloadDir()).list().length);

		HttpServer cut = TestSupport.cutOffServer();
		try {
			((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
			// That server announces 20000 bytes and sends 10000, so a truncated body must count as
			// failure, with no file kept and no install started.
			UpdateService service = runService(intent.putExtra("url", "http://127.0.0.1:" + cut.getAddress().getPort() + "/xuan.apk"));
			TestSupport.waitFor(() -> shadowOf(service).peekNextStartedActivity() != null
					|| notificationText().matches(".*(失败|完成).*"));
			assertEquals("Xuan 下载失败，请稍后再试", notificationText());
			assertEquals(0, new File(UpdateConfig.getDownloadDir()).list().length);
			assertNull(shadowOf(service).peekNextStartedActivity());
		} finally {
			cut.stop(0);
		}
	}

	@Test
	public void serviceRestartedWithoutItsIntentStops() {
		UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
		// Restarted without an intent, the service returns START_NOT_STICKY and stops itself.
		assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, Service.START_FLAG_RETRY, 1));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	/**
	 * initConfig runs first so the check uses the current xuan.server address; null in result[0]
	 * means the callback has not run yet.
	 */
	private Boolean[] check() throws Exception {
		AppConfig.initConfig();
		final Boolean[] result = new Boolean[2];
		new UpdateChecker(app).checkUpdate((success, hasUpdate) -> {
			result[0] = success;
			result[1] = hasUpdate;
		});
		TestSupport.waitFor(() -> result[0] != null);
		return result;
	}

	@Test
	public void checkUpdateTellsWhetherThereIsANewerVersion() throws Exception {
		// The default server offers a newer version, and a successful check stores
		// kLastCheckedDate.
		assertArrayEquals(new Boolean[] {true, true}, check());
		assertNotNull(PreferenceManager.getDefaultSharedPreferences(app).getString("kLastCheckedDate", null));

		File data = Files.createTempDirectory("same").toFile();
		Files.write(new File(data, "update.json").toPath(), "{\"version\": \"1\"}".getBytes());
		// A server whose update.json says version 1 gives success with no update.
		StubServer same = new StubServer(0, data);
		System.setProperty("xuan.server", same.address());
		try {
			assertArrayEquals(new Boolean[] {true, false}, check());
			same.stop();
			// With that server stopped, the check reports failure and no update.
			assertArrayEquals(new Boolean[] {false, false}, check());
		} finally {
			same.stop();
			// Points xuan.server back at the shared server for the tests that follow.
			TestSupport.startServer();
		}
	}
}
