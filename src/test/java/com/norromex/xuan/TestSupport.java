package com.norromex.xuan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import com.norromex.xuan.font.FontPack;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;

import stubs.StubServer;

/**
 * What the tests share: the server stand-in on a free port of this machine, with the app's setting
 * pointed at it, free space on the device, and waiting for the app's background work.
 */
public class TestSupport {
	static StubServer server;

	/** Starts the server once, and points the app's setting at it. */
	public static String startServer() throws Exception {
		if (server == null) {
			server = new StubServer(0, new File("stubs/data"));
		}
		System.setProperty("xuan.server", server.address());
		return server.address();
	}

	/** A server on this machine that announces 20000 bytes and cuts the connection after 10000. */
	public static HttpServer cutOffServer() throws IOException {
		HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		cut.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 20000);
			exchange.getResponseBody().write(new byte[10000]);
			exchange.close();
		});
		cut.start();
		return cut;
	}

	/** Mounts external storage with free space, as a device has it. */
	public static void registerStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
	}

	/**
	 * Starts an activity as the launcher or another app would, with WiFi off so that the daily
	 * update check stays out of the way, and runs its start-up work.
	 */
	public static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		return launch(type, intent).get();
	}

	public static HomeView startHome() {
		return start(HomeView.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	/** The pack list's row of the folder, as the adapter draws it. */
	public static View row(HomeViewBase home, String folder) {
		for (int i = 0; i < home.fontListFragment.adapter.getCount(); i++) {
			if (((FontPack) home.fontListFragment.adapter.fonts.get(i)).folder.equals(folder)) {
				return home.fontListFragment.adapter.getView(i, null, null);
			}
		}
		throw new AssertionError(folder);
	}

	public static AlertDialog latestDialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	public static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public interface Condition {
		boolean holds();
	}

	/** Runs the main looper until the condition holds, for background threads to finish. */
	public static void waitFor(Condition condition) throws InterruptedException {
		for (int i = 0; i < 400 && !condition.holds(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!condition.holds()) {
			throw new AssertionError("timed out");
		}
	}
}
