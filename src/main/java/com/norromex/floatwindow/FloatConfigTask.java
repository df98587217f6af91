/*
 * Downloads float.json from the server's base address in the background and passes the text to
 * FloatConfig on the UI thread. Text is cached under "json" only after it parses. A non-empty
 * "offer" is then broadcast as the "type" extra of notifyAction.
 */
package com.norromex.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.norromex.utility.FileUtil;
import com.norromex.utility.UpdateConfig;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches float.json off the UI thread; on success it is cached, applied, and its offered app type
 * is broadcast with notifyAction.
 */
class FloatConfigTask extends AsyncTask<Void, Void, String> {
	final Context context;

	FloatConfigTask(Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(Void... params) {
		// Any failure, including a 5-second connect or read timeout, returns null. apply rejects
		// null, so the config already loaded and the cached copy stay as they were.
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(UpdateConfig.getServerUrl()
					+ "float.json").openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			return new String(FileUtil.readStream(connection.getInputStream()), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(String json) {
		if (!FloatConfig.apply(json)) {
			return;
		}
		FloatConfig.prefs(context).edit().putString("json", json).commit();
		String offer = FloatConfig.getOffer();
		if (offer != null && offer.length() > 0) {
			context.sendBroadcast(new Intent(FloatConfig.notifyAction).putExtra("type", offer));
		}
	}
}
