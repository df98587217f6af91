/*
 * Runs one download on its own thread and posts each outcome to service.handler, with info as the
 * message object. The notification is therefore updated on the main looper.
 */
package com.norromex.utility.update;

import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches info.url into info.apkFile through a ".tmp" file, reporting to the service's handler:
 * what 0 progress (arg1 percent), 1 done, 2 failed, also when the stream ends short of the
 * announced length (the partial file is deleted).
 */
class DownloadThread extends Thread {
	final UpdateService service;
	final DownloadInfo info;

	DownloadThread(UpdateService service, DownloadInfo info) {
		this.service = service;
		this.info = info;
	}

	private void report(int what, int percent) {
		Message message = service.handler.obtainMessage(what, percent, 0, info);
		service.handler.sendMessage(message);
	}

	@Override
	public void run() {
		File tmp = null;
		try {
			info.downloadDir.mkdirs();
			// Writing to a side file means a failed or cut-off download never leaves a partial
			// file at apkFile's path.
			tmp = new File(info.apkFile.getPath() + ".tmp");
			HttpURLConnection connection = (HttpURLConnection) new URL(info.url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			long size = connection.getContentLength();
			InputStream in = connection.getInputStream();
			FileOutputStream out = new FileOutputStream(tmp);
			byte[] buffer = new byte[8192];
			long done = 0;
			int len, percent = 0;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
				done += len;
				// A progress message goes out only when the whole percent rises. With size 200000,
				// after 1999 bytes percent is still 0, and at 2000 it becomes 1. An unknown length
				// of -1 sends no progress.
				if (size > 0 && done * 100 / size > percent) {
					percent = (int) (done * 100 / size);
					report(0, percent);
				}
			}
			out.close();
			in.close();
			// When the length is unknown, size is -1 and this check always passes.
			if (done < size) {
				throw new java.io.IOException("cut off at " + done + " of " + size + " bytes");
			}
			if (!tmp.renameTo(info.apkFile)) {
				throw new java.io.IOException("rename failed");
			}
			report(1, 100);
		} catch (Exception e) {
			e.printStackTrace();
			if (tmp != null) {
				tmp.delete();
			}
			report(2, 0);
		}
	}
}
