/*
 * Background download of one font pack, queued and run in order by its fragment. onPreExecute
 * marks the key as downloading and looks up the pack. doInBackground fetches and unzips it.
 * onPostExecute registers the result with both storages, refreshes the UI and starts the next task
 * in the fragment's queue.
 */
package com.norromex.xuan;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.norromex.utility.AppSettings;
import com.norromex.utility.UpdateConfig;
import com.norromex.xuan.font.FontPack;
import com.norromex.xuan.font.FontState;
import com.norromex.xuan.font.FontStorage;
import com.norromex.xuan.font.XuanStorage;

import java.io.File;

class FontDownloadTask extends AsyncTask<Void, Void, Boolean> {
	protected FontPack font;
	final FontListFragmentBase fragment;
	final String fontKey;
	
	FontDownloadTask(FontListFragmentBase view, String key) {
		fragment = view;
		fontKey = key;
	}
	
	protected Boolean downloadFont(Void... params) {
		// Both downloads reuse this one temporary file: each download overwrites it, and it is
		// deleted afterwards.
		String path = UpdateConfig.getDownloadDir() + "/" + font.folder + ".tmp";
		boolean isOk = true;
		boolean downloadFont = false;
		
		try {
			// an online font is fetched first; only one of the two downloads reports progress
			if (font.font.state == FontState.ONLINE) {
				downloadFont = true;
				isOk = DownloadUtil.downloadFile(font.font.downloadUrl, path, fragment.handler, font.folder);
				if (isOk)
					isOk = DownloadUtil.unzipFile(AppConfig.getBasePath() + "pkgs/fonts/", path, fragment.handler, font.folder);
			}
			
			if (isOk) {
				// This pack download runs for every font that gets this far. When the base font
				// was already fetched, it receives a null handler.
				isOk = DownloadUtil.downloadFile(font.downloadUrl, path, downloadFont ? null : fragment.handler, font.folder);
				
				if (isOk)
					isOk = DownloadUtil.unzipFile(AppConfig.getBasePath() + "pkgs/xuans/", path, downloadFont ? null : fragment.handler, font.folder);
			}
		} catch (Exception e) {
			e.printStackTrace();
			isOk = false;
		}
		
		// Deletion runs after success, failure or a caught exception alike, so no temporary file
		// is left behind.
		new File(path).delete();
		
		return isOk;
	}
	
	/**
	 * Runs on the UI thread. The status entry is cleared first, so the rows redrawn below no
	 * longer show progress text.
	 */
	protected void onDownloadFinished(Boolean result) {
		Activity host = fragment.getActivity();
		
		if (fragment.downloadStatus.containsKey(font.folder))
			fragment.downloadStatus.remove(font.folder);

		if (result) {
			// Because of &&, addLocalXuan is only tried when addLocalFont succeeds. If either
			// fails, a parse-error toast asks the user to download again.
			if (FontStorage.getInstance().addLocalFont(font.font) && XuanStorage.getInstance().addLocalXuan(font)) {
				if (host != null) {
					fragment.refreshList();
					if (host instanceof RefreshableCallback)
						((RefreshableCallback)host).onRefresh();
				}
			} else {
				if (host != null)
					Toast.makeText(host, "解析错误，请重新下载", Toast.LENGTH_SHORT).show();
			}
			
			// Notifying the adapter and focusing the font happen even when registration failed.
			// Only download mode 1 auto-selects the new font.
			if (host != null) {
				fragment.adapter.notifyDataSetChanged();

				fragment.focusFont(font);
				if (AppSettings.getInstance().getDownloadMode() == 1
						&& fragment.callback != null)
					fragment.callback.onFontSelected(font);
			}
		} else if (host != null) {
			Toast.makeText(host, "下载错误，请重试", Toast.LENGTH_SHORT).show();
			fragment.adapter.notifyDataSetChanged();
		}
		
		// downloadTasks works as a FIFO queue whose head is this finished task. Removing it and
		// executing the new head keeps downloads one at a time.
		fragment.downloadTasks.remove(0);
		if (fragment.downloadTasks.size() > 0) {
			((AsyncTask) fragment.downloadTasks.get(0)).execute(new Void[0]);
		}		
	}
	
	@Override
	protected void onPreExecute() {
		// Seeds the progress text at 0% before work starts. The pack lookup happens here, so
		// doInBackground reads font without looking it up again.
		fragment.downloadStatus.put(fontKey, "下载中 0%");
		font = XuanStorage.getInstance().findXuan(fontKey);
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		return downloadFont(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onDownloadFinished(result);
	}
}
