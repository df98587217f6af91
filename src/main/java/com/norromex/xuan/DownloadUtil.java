/*
 * Downloads a URL to a file and extracts a zip archive. Both report progress to an optional
 * Handler as messages with what 0 for download or 1 for unzip, arg1 the percent and obj the
 * caller's name. downloadFile writes to a ".tmp" file beside the target and renames it only after
 * the whole body has arrived, retrying attempts that fail. unzipFile streams each file entry under
 * storePath and skips directories and entries whose canonical path falls outside storePath's
 * directory.
 */
package com.norromex.xuan;

import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloadUtil {
	public static boolean downloadFile(String urlstr,String path,Handler handler,String name){
		File file=null;
		URL url=null;
		HttpURLConnection connection=null;
		FileOutputStream outputStream=null;
		int count=0;
		boolean success=false;

		// Free space is measured on external storage when it is mounted, else on the app's data
		// directory; casting to long before multiplying keeps blocks times block size from
		// overflowing int.
		boolean sdMounted=android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); 
		String dir;
		if(sdMounted){
			dir=android.os.Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		}else{
			dir=android.os.Environment.getDataDirectory().getAbsolutePath()
					+ "/data/" + "com.norromex.xuan";
		}
		StatFs stat = new StatFs(dir);
		long bAvail = (long)stat.getAvailableBlocks() * stat.getBlockSize();

		path=path+".tmp";
		// Everything up to and including the last '/', e.g. "/sdcard/a/b.zip.tmp" gives
		// "/sdcard/a/", created so the output stream can open.
		String filePath = path.substring(0, path.lastIndexOf('/') + 1);
		File finalFilePath = new File(filePath);
		finalFilePath.mkdirs();
		
		// count runs 0 to 3, so there are up to four attempts; an exception ends only the current
		// attempt, while too little space breaks out at once.
		while(count <= 3 && success == false){
			try {
				url = new URL(urlstr);
				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(4* 1000);
				connection.setRequestMethod("GET");
				connection.connect();

				long size= connection.getContentLength();
				// getContentLength gives -1 when unknown, which passes the space check and is then
				// replaced by 102400 so the percentage never divides by zero or a negative.
				if(bAvail>size){
					if(size<0){size=102400;}
					file = new File(path);
					outputStream = new FileOutputStream(file);
					InputStream inputStream = connection.getInputStream();
					
					byte[] buffer = new byte[10240];
					int len, percent = 0;
					long done = 0;
					
					while((len = inputStream.read(buffer)) > 0 ){
						// Progress is reported only when it passes the last step; percent then
						// rises by at least 5, e.g. percent 0 at 30% sends 30 and sets percent to
						// max(5, 30) = 30.
						if(done*100/size>percent){
							if(handler!=null){
								Message m = handler.obtainMessage();
								m.what=0;
								m.arg1=(int) (done*100/size);
								m.obj=name;
								handler.sendMessage(m);
								
							}
							Log.e("dow."+name,""+percent);
							percent+=5;
							percent=Math.max(percent, (int)(done*100/size));
							Thread.sleep(10);
						}
						outputStream.write(buffer, 0, len);
						done += len;
					}
					// A stream that ends short of the announced length is a failed attempt.
					if(done<connection.getContentLength()){throw new IOException("stream ended at "+done);}
					
					success = true;
					// Trimming the four ".tmp" characters restores the requested path.
					file.renameTo(new File(path.substring(0, path.length()-4)));
					
					outputStream.close();
				}else{
					connection.disconnect();
					break;
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on every attempt, so a stream left open by a failure mid-download is
				// closed; closing an already closed stream has no effect.
				try { if(outputStream!=null){outputStream.close();} } catch (IOException e) {}
				if(connection!=null){connection.disconnect();}
			}
			count++;
		}
		
		return success;
	}

	public static boolean unzipFile(String storePath, String filePath, Handler pbHandler, String name) {
		boolean success = false;
		ZipInputStream is = null;
		FileOutputStream fos = null;
		try {
			FileInputStream fis = new FileInputStream(filePath);
			// The archive's remaining byte count serves as the progress total.
			int compressed = fis.available();
			is = new ZipInputStream(new BufferedInputStream(fis));
			ZipEntry entry;
			byte[] buffer = new byte[1024*10];
			int count=0;
			long done=0;
			int percent = 0;
			while((entry = is.getNextEntry()) != null) {
				
				// storePath is joined by plain concatenation, e.g. "/a/b/" and entry "c/d.png"
				// give "/a/b/c/d.png".
				String outputFileName = storePath + entry.getName();
				if (!entry.isDirectory() && isInsideStorePath(storePath, outputFileName)) {
					String outputDir = outputFileName.substring(0, outputFileName.lastIndexOf('/') + 1);
					
					File dir = new File(outputDir);
					dir.mkdirs();

					// Scales uncompressed bytes read back to compressed bytes so done tracks
					// position in the archive; e.g. 1000 compressed over 4000 uncompressed gives
					// 0.25, so a 10240-byte read adds 2560.
					float compressRate = (float)entry.getCompressedSize()/(float)entry.getSize();
					fos = new FileOutputStream(outputFileName);
					while((count = is.read(buffer)) != -1) {
						// Same throttling as the download, with a minimum step of 8.
						if(done*100/compressed>percent){
							if(pbHandler!=null){
								Message m = pbHandler.obtainMessage();
								m.what=1;
				    			m.arg1=((int)(done*100/compressed));
								m.obj=name;
				    			pbHandler.sendMessage(m);
							}
				    		Log.e("unz."+name,""+percent);
				    		percent+=8;
				    		percent=Math.max(percent, (int)(done*100/compressed));
				    		
				    	}
						fos.write(buffer, 0, count);
						done+=count*compressRate;
					}
					fos.close();
				}
				is.closeEntry();
			}
			is.close();
			// Reached only when every entry was read without an IOException.
			success = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) fos.close();
				if (is != null) is.close();
			} catch (IOException e) {}
		}
		return success;
	}

	private static boolean isInsideStorePath(String storePath, String outputFileName) throws IOException {
		// Canonical paths resolve ".." and symlinks, so an entry such as "../x" lands outside base
		// and fails startsWith; the trailing separator stops "/a/bc" matching base "/a/b".
		String base = new File(storePath.substring(0, storePath.lastIndexOf('/') + 1)).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		String target = new File(outputFileName).getCanonicalPath();
		return target.startsWith(base);
	}

}
