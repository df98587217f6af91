package com.norromex.xuan;

/**
 * The app as the tests run it, on a device with external storage: the server stand-in is up and
 * the app's setting points at it before the app starts.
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
		super.onCreate();
	}
}
