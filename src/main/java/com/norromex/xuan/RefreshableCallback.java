package com.norromex.xuan;

/**
 * An activity told when a pack has been downloaded.
 */
public interface RefreshableCallback {
	public void onRefresh();
}
