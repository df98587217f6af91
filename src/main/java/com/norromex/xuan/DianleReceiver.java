/*
 * Acts only on the package-specific add_score.success broadcast. It shows a long toast and prints
 * a message built from the app_name, number and name extras, then asks AppDelegate to refresh the
 * score. Other actions are ignored.
 */
package com.norromex.xuan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class DianleReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();		
		if(action.equals(context.getPackageName() + ".action.add_score.success")) {
			String unit_name = intent.getStringExtra("name");
			String amount = intent.getStringExtra("number");
			String app_name = intent.getStringExtra("app_name");	
			Toast.makeText(context, app_name + "成功激活,赠送" + amount + unit_name, Toast.LENGTH_LONG).show();
			System.out.println(app_name + "成功激活,赠送" + amount + unit_name);
			AppDelegate.refreshScore();		
		}			

	}

}
