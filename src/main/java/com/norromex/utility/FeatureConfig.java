package com.norromex.utility;

public class FeatureConfig {
	private static final FeatureConfig instance = new FeatureConfig();

	public static FeatureConfig getInstance() {
		return instance;
	}

	/** Installed apps can earn offer-wall gold, so the balance is re-read after each install. */
	public boolean trackApkInstalls() {
		return true;
	}
}
