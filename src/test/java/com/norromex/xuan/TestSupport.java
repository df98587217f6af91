package com.norromex.xuan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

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

	/** Mounts external storage with free space, as a device has it. */
	public static void registerStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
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
