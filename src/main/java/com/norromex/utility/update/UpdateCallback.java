/*
 * Reports a finished update check: whether it succeeded and whether a newer version exists.
 */
package com.norromex.utility.update;

public interface UpdateCallback {

	public void onCheckFinished(boolean success, boolean hasUpdate);

}
