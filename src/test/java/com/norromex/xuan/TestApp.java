package com.norromex.xuan;

import com.norromex.xuan.font.FontStorage;
import com.norromex.xuan.font.XuanStorage;

/**
 * The app as the tests run it, each test a fresh start on a device with external storage: the
 * server stand-in is up and the app's setting points at it before the app starts.
 */
public class TestApp extends AppDelegate {

	@Override
	public void onCreate() {
		try {
			TestSupport.startServer();
			TestSupport.registerStorage();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		XuanStorage.freeInstance();
		FontStorage.freeInstance();
		super.onCreate();
	}
}
