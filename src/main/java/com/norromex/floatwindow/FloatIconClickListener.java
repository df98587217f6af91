package com.norromex.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.norromex.xuan.HomeViewFloat;

/**
 * Opens the float home screen, or tells it to close while it is open.
 */
class FloatIconClickListener implements View.OnClickListener {
	final Context context;

	FloatIconClickListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		if (HomeViewFloat.current != null) {
			context.sendBroadcast(new Intent(FloatConfig.finishAction));
		} else {
			Intent intent = new Intent(context, HomeViewFloat.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
