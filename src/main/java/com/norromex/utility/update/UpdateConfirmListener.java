/*
 * Starts UpdateService to download the new build when the update dialog's positive button is
 * tapped. It passes the app name, the owner's updateInfo url and the package name as extras, which
 * UpdateService reads under the same keys.
 */
package com.norromex.utility.update;

import android.content.DialogInterface;
import android.content.Intent;

// 确认更新，启动下载服务
class UpdateConfirmListener implements DialogInterface.OnClickListener {

	final UpdateChecker owner;

	UpdateConfirmListener(UpdateChecker owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		String url = (String) owner.updateInfo.get("url");

		Intent intent = new Intent(owner.context, UpdateService.class);
		intent.putExtra("appName", owner.appName);
		intent.putExtra("url", url);
		intent.putExtra("packageName", owner.context.getPackageName());

		owner.context.startService(intent);
	}

}
