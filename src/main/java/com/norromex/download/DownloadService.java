/*
 * Runs downloads in the background for an Android app: started commands carry an ActionData
 * parcel, which is queued to a DownloadHandler on a dedicated worker looper. handleAction then
 * takes one of three paths by action code. Action 5 fetches a resource, decodes it with
 * ResourceDecoder, saves it and fetches a matching PNG thumbnail. Action 1 downloads a package
 * zip, unpacks it under pkgs/ and records it in local.json. Action 2 downloads an online JSON
 * config and, when its thumbnail date changes, downloads and unpacks the thumbnails under online/.
 * Every path reuses the temp file tmp/cur and reports progress and results through
 * "com.norromex.xuan.download-finished" broadcasts, where action 4 marks an in-progress update.
 */
package com.norromex.download;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.Log;

import com.norromex.xuan.R;
import com.norromex.xuan.UIApplication;
import com.norromex.xuan.common.ConfigState;
import com.norromex.xuan.common.PathHelper;
import com.norromex.xuan.ResourceDecoder;
import com.norromex.xuan.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A started-only service; work submitted through onStartCommand runs on one worker thread, so
 * tasks run one after another and can share the single temp file.
 */
public class DownloadService extends Service {
    /**
     * Looper of the HandlerThread created in onCreate; onDestroy quits it to end the worker
     * thread.
     */
    private Looper workerLooper;

    /**
     * Receives one Message per accepted start command, carrying the ActionData in obj and the
     * start id in arg1.
     */
    private DownloadHandler serviceHandler;

    /**
     * 标志服务是否处于运行状态
     */
    public static boolean isRunning = false;

    /**
     * 用来发出系统通知
     */
    private NotificationManager notificationManager;
    /**
     * SharedPreference，可以用来保存和读取数据
     */
    SharedPreferences preferences;



    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved before the prefix test.
     */
    private static boolean isInsideDirectory(String dirPath, String filePath) throws IOException {
        String base = new File(dirPath).getCanonicalPath();
        // The trailing separator keeps a sibling such as "/root/pkgsX/a" from matching base
        // "/root/pkgs".
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return new File(filePath).getCanonicalPath().startsWith(base);
    }

    /**
     * Unpacks every file entry of zipFile under dirPath, which must end with "/" because entry
     * names are appended directly; returns true only if the whole archive was read without an
     * IOException.
     */
    private boolean unzip(String dirPath, String zipFile) {
        boolean success = false;
        // The first broadcast uses action 4 with result -1, the same shape as the later percentage
        // updates, so receivers treat it as progress rather than a final result.
        Intent intent = new Intent("com.norromex.xuan.download-finished");
        intent.putExtra("action", 4);
        intent.putExtra("msg", "解压中");
        intent.putExtra("result", -1);
        intent.putExtra("retry", 0);

        sendBroadcast(intent);
        ZipInputStream mZipStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            InputStream fis = new FileInputStream(zipFile);
            mZipStream = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry mZipEntry = null;

            byte[] buffer = new byte[1024];
            int length = 0;
            String sepStr = "/";
            // The percentage base is the byte count available() reports for the zip file before
            // reading starts, while current counts decompressed bytes written.
            int available = fis.available();
            long current = 0;

            // Threshold percentage; a progress broadcast is sent only once the computed percentage
            // exceeds it.
            long index=0;

            while((mZipEntry = mZipStream.getNextEntry()) != null)
            {
                if(mZipEntry.isDirectory())
                {
                    mZipStream.closeEntry();
                    continue;
                }

                String entryName = mZipEntry.getName();
                String filePath = dirPath + entryName;
                // Any entry whose resolved path leaves dirPath aborts the whole extraction through
                // the IOException catch, so unzip returns false.
                if (!isInsideDirectory(dirPath, filePath)) {
                    throw new IOException("Invalid zip entry: " + entryName);
                }
                // Entry names use "/" as their separator, so the text up to the last "/" is the
                // parent directory to create; for "img/a.png" under "/r/pkgs/" that is
                // "/r/pkgs/img/".
                String directory = filePath.substring(0, filePath.lastIndexOf(sepStr) + 1);
                File file = new File(directory);
                file.mkdirs();
                fileOutputStream = new FileOutputStream(filePath);
                while((length = mZipStream.read(buffer)) != -1) {
                    // Throttles the broadcasts: with index 0 and percentage 3, one is sent and
                    // index becomes max(8, 3) = 8; if the percentage is 20 at the next send, index
                    // becomes max(16, 20) = 20.
                    if( current * 100 / available > index ) {
                        intent = new Intent("com.norromex.xuan.download-finished");
                        intent.putExtra("action", 4);
                        intent.putExtra("msg", "正在解析" + (current*100)/ available+"%");
                        intent.putExtra("result", -1);
                        intent.putExtra("retry", 0);
                        sendBroadcast(intent);
                        Log.e("dow",""+index);
                        index+=8;
                        index = Math.max(index,(current*100)/ available);
                    }
                    fileOutputStream.write(buffer, 0, length);
                    current+=length;
                }
                // Each entry's stream is closed here; the finally block only closes the one left
                // open when an exception interrupts an entry.
                fileOutputStream.close();
                mZipStream.closeEntry();
            }

            mZipStream.close();
            // success is set only after the entry loop ends normally.
            success = true;}catch(IOException e){e.printStackTrace();}
        finally {
            try {
                if (fileOutputStream != null) fileOutputStream.close();
                if (mZipStream != null) mZipStream.close();
            } catch (IOException e) {}
        }
        return success;

    }

    /**
     * 处理下载任务
     *
     * @Param data - 下载任务的详细内容
     */
    @SuppressWarnings("resource")
    public void handleAction(ActionData data) {
        // Final success flag; it becomes broadcast result 0 when true and -1 when false.
        boolean state = false;
        String DLManagerFolder = PathHelper.getRootPath();
        // The single temp file shared by actions 1 and 2; it is deleted after a switch that ends
        // without an exception.
        String tempFileName = DLManagerFolder + "tmp/cur";
        try {
            Log.d("DownloadAction", "=============begin=============(" + data.action
                    + ")");
            switch (data.action) {
                case 5:
                    ByteArrayOutputStream bo = new ByteArrayOutputStream();
                    int i = 0;
                    // Allows up to four attempts (i from 0 to 3); after the fourth failure the
                    // exception is rethrown to the outer catch.
                    while (i <= 3 && !state) {
                        HttpURLConnection con = null;
                        try {
                            // Clears any partial body left by a failed attempt, so only one
                            // complete response is kept.
                            bo.reset();
                            URL url = new URL(data.url);

                            con = (HttpURLConnection) url
                                    .openConnection();
                            con.setRequestMethod("GET");
                            con.connect();

                            InputStream in = con.getInputStream();

                            byte[] buffer = new byte[1024 * 10];
                            int len;
                            while ((len = in.read(buffer)) > 0) {
                                bo.write(buffer, 0, len);
                            }
                            state = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            ++i;
                            if (i > 3) {
                                throw new Exception(e);
                            }
                        } finally {
                            if (con != null) con.disconnect();
                        }
                    }
                    // Records how many attempts failed before success, which the final broadcast
                    // reports as "retry".
                    data.retry = i;
                    byte[] compressed = bo.toByteArray();
                    byte[] data1 = ResourceDecoder.decode(
                            UIApplication.nativeDecoder, UIApplication.aesKey,
                            compressed);
                    // Reset because state now means the decoded file was written; if decoding
                    // returns null, nothing is written and the result stays -1.
                    state = false;
                    if (data1 != null) {
                        try {
                            String filePath = data.filePath;
                            String dir = filePath.substring(0,
                                    filePath.lastIndexOf('/') + 1);
                            File de = new File(dir);
                            de.mkdirs();
                            try {
                                FileOutputStream fos = new FileOutputStream(
                                        filePath);
                                BufferedOutputStream bos = new BufferedOutputStream(
                                        fos);

                                bos.write(data1);
                                bos.close();
                                state = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                                throw new Exception(e);
                            }
                        } catch (Exception e) {
                            throw e;
                        }
                    }
                    try {
                        //generate thumb image
                        String thumb = data.filePath.replace("Gifs", "Thumbs");
                        File file = new File(thumb);
                        // An existing thumbnail is kept and not fetched again.
                        if(!file.exists()){
                            try {
                                // A thumbnail failure is rethrown to the outer catch after state
                                // is already true, so the temp-file delete is skipped but the
                                // final broadcast still reports result 0.
                                URL url =
                                        new URL(data.url.replace(".gif", ".png"));

                                HttpURLConnection con = (HttpURLConnection) url
                                        .openConnection();
                                con.setRequestMethod("GET");
                                con.connect();
                                InputStream in = con.getInputStream();
                                FileOutputStream fos = new FileOutputStream(
                                        thumb);
                                byte[] buffer = new byte[1024];
                                int len;
                                while ((len = in.read(buffer)) != -1) {
                                    fos.write(buffer, 0, len);
                                }
                                fos.close();
                                in.close();
                                con.disconnect();

                            } catch (Exception e) {
                                e.printStackTrace();
                                throw new Exception(e);
                            }
                        }
                    } catch (Exception e) {
                        throw e;
                    }
                    break;
                case 1:
                    // Download and unzip both use tempFileName, so the archive is unpacked
                    // straight from the temp file before it is deleted.
                    if (download(data.url, tempFileName, data)) {
                        if (unzip(DLManagerFolder + "pkgs/",
                                tempFileName)) {
                            String localFile = DLManagerFolder + "pkgs/"
                                    + "local.json";
                            String lStr = "";
                            JSONArray lArray = null;
                            // A missing or unparseable local.json is only logged, and the index is
                            // rebuilt from an empty array.
                            try {
                                String data2 = FileUtils.readFile(localFile);
                                JSONTokener jsonTokener = new JSONTokener(data2);
                                lArray = (JSONArray) jsonTokener.nextValue();
                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                            if (lArray == null) {
                                lArray = new JSONArray();
                            }
                            // Position of the existing record whose "name" equals data.engName, or
                            // -1 if there is none.
                            int index = -1;
                            for (int k = 0; k < lArray.length(); k++) {
                                JSONObject j = (JSONObject) lArray.get(k);
                                String local_name = j.getString("name");
                                if (local_name.compareTo(data.engName) == 0) {
                                    index = k;
                                    break;
                                }

                            }
                            // A new package is appended; a known one has its record replaced in
                            // place, so names stay unique in local.json.
                            if (index == -1) {
                                JSONObject o = new JSONObject();
                                o.put("name", data.engName);
                                o.put("name-zh_CN", data.chName);
                                o.put("modifyDate", data.modifyDate);
                                o.put("num", data.num);
                                lArray.put(o);
                            } else {
                                JSONObject o = new JSONObject();
                                o.put("name", data.engName);
                                o.put("name-zh_CN", data.chName);
                                o.put("modifyDate", data.modifyDate);
                                o.put("num", data.num);
                                lArray.put(index, o);
                            }
                            lStr = lArray.toString();
                            FileUtils.writeFile(localFile, lStr);
                            setMessage(getResources().getString(
                                            R.string.Plugin_install_success),
                                    getResources().getString(
                                            R.string.download_package_fail),
                                    data);
                            state = true;
                        } else {
                            setMessage(getResources()
                                            .getString(R.string.unzip_fail),
                                    getResources().getString(
                                            R.string.download_package_fail),
                                    data);
                        }
                    } else {
                        // Sent to the outer catch, which sets the download_file_fail message for
                        // action 1.
                        throw new Exception("Download failed!");
                    }
                    break;
                case 2:
                    // The config is downloaded into the temp file and read from there; the
                    // thumbnail archive later overwrites the same file.
                    if(download(data.url,tempFileName, data)){
                        String localFile = DLManagerFolder + "online/"
                                + "data.json";
                        File dir = new File(localFile.substring(0,
                                localFile.lastIndexOf('/') + 1));
                        dir.mkdirs();
                        try {
                            // The stored thumbnail date is compared with the new
                            // "thumbsModifyDate"; a thumbnail download happens only when the two
                            // differ.
                            String modifyDate = ConfigState.getThumbsModifyDate();
                            String json = FileUtils.readFile(tempFileName);
                            JSONTokener jsonTokener = new JSONTokener(json);
                            JSONObject j = (JSONObject) jsonTokener.nextValue();
                            String newModifyDate = j.getString("thumbsModifyDate");
                            String thumbsUrl = j.getString("thumbsUrl");
                            int state1 = j.getInt("state");
                            // The server's "state" value is stored in ConfigState before the date
                            // check, so it is updated even when the thumbnails are current.
                            ConfigState.getInstance().setState(state1);
                            // data.json under online/ is replaced only when the thumbnail date
                            // differs; otherwise the earlier copy stays.
                            if( newModifyDate.compareTo(modifyDate) != 0 ){
                                FileUtils.copyFile(new File(tempFileName), new File(localFile));
                                if(download(thumbsUrl,tempFileName, data)){
                                    if (unzip(DLManagerFolder + "online/", tempFileName)) {
                                        state = true;
                                    }else{
                                        // Leaves the switch with state false, skipping the state =
                                        // true below; the temp file is still deleted.
                                        break;
                                    }
                                }else{
                                    throw new Exception("Download failed!");
                                }
                            }
                            // Reached when the dates match or the thumbnails unpacked; parse
                            // errors and thumbnail download failures go to the catch below and
                            // leave state false.
                            state = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        throw new Exception("Download failed!");
                    }
                    break;
            }
            // Runs only when no exception escaped the switch, so a failed task can leave the temp
            // file behind.
            new File(tempFileName).delete();
            Log.d("DownloadAction", "=============done=============(" + data.action
                    + ")");
        } catch (Exception e) {
            setMessage(getResources().getString(R.string.download_file_fail),
                    getResources().getString(R.string.download_package_fail),
                    data);
        }
        Intent intent = new Intent("com.norromex.xuan.download-finished");
        intent.putExtra("action", data.action);
        intent.putExtra("msg", data.msg);
        intent.putExtra("url", data.url);
        // Result 0 means success and -1 failure, matching the -1 that progress broadcasts always
        // carry.
        intent.putExtra("result",
                state ? 0
                        : -1);
        // retry holds the failed attempts counted by case 5 or by download().
        intent.putExtra("retry", data.retry);
        if (data.engName != null)
            intent.putExtra("engName", data.engName);
        if (data.chName != null)
            intent.putExtra("chName", data.chName);
        sendBroadcast(intent);
    }

    /**
     * Only package installs (action 1) record a user-facing message; for other actions data.msg
     * stays as received.
     */
    void setMessage(String msg, String title, ActionData data) {
        if (data.action == 1) {
            data.msg = msg;
        }
    }

    /**
     * 下载文件
     *
     * @Param fileUrl - 下载地址
     * @Param fileName - 文件保存路径
     * @Param data - 下载任务的详细内容
     */
    public boolean download(String fileUrl, String fileName, ActionData data) {
        // Measures free space on external storage when it is mounted, otherwise on the app's data
        // directory path.
        final String path = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED) ? Environment
                .getExternalStorageDirectory().getAbsolutePath() : Environment
                .getDataDirectory().getAbsolutePath()
                + "/data/com.norromex.xuan";
        // Free space is computed once before any attempt, as available blocks times block size.
        final StatFs statFs = new StatFs(path);
        final long space = (long) statFs.getAvailableBlocks()
                * statFs.getBlockSize();

        URL url;
        Log.d("CURRENT URL", fileUrl);
        Log.d("CURRENT FILE", fileName);
        Log.d("SPACE", "" + space);
        // Creates the target's parent directory, meaning the text up to the last "/".
        String dir = fileName.substring(0, fileName.lastIndexOf('/') + 1);
        new File(dir).mkdirs();

        boolean state = false;
        int attempts = 0;

        // Up to four attempts (0 to 3); each exception increments both attempts and data.retry,
        // while lack of space breaks out with no retry.
        while (attempts <= 3 && state == false) {
            HttpURLConnection con = null;
            OutputStream output = null;
            try {

                url = new URL(fileUrl);
                con = (HttpURLConnection) url
                        .openConnection();
                // Only the connect phase has a 4000 ms limit; reads use the connection's default
                // timeout.
                con.setConnectTimeout(4000);
                con.setRequestMethod("GET");
                con.connect();
                // getContentLength() returns -1 when the server sends no length, so the space
                // check below always passes in that case.
                long file_size = con.getContentLength();

                Log.d("FILESIZE", "" + file_size);
                long workingSpace = space;
                if (workingSpace > file_size) {
                    InputStream input;
                    // An unknown length is replaced by 102400 bytes only for percentages; after
                    // 51200 bytes the message shows 50%.
                    file_size = file_size < 0L ? 102400L : file_size;
                    output = new FileOutputStream(new File(fileName));
                    input = con.getInputStream();
                    byte data1[] = new byte[10240];
                    int index = 0;
                    long total = 0;
                    do {
                        int count = input.read(data1);
                        if (count <= 0)
                            break;
                        // Progress broadcasts go out only for package downloads (action 1), at
                        // least 5 points apart; index jumps to the current percentage when
                        // progress moved further.
                        if (total * 100 / file_size > index && data.action == 1) {
                            Intent intent1 = new Intent("com.norromex.xuan.download-finished");
                            intent1.putExtra("action", 4);
                            intent1.putExtra("msg",
                                    "下载中"
                                            + (total * 100)
                                            / file_size + "%"
                            );
                            intent1.putExtra("result",
                                    state ? 0
                                            : -1);
                            intent1.putExtra("retry", data.retry);
                            if (data.engName != null)
                                intent1.putExtra("engName",
                                        data.engName);
                            if (data.chName != null)
                                intent1.putExtra("chName",
                                        data.chName);
                            sendBroadcast(intent1);
                            Log.e("dow",""+index);
                            index+=5;
                            index = Math.max(index,(int) ((total * 100) / file_size));
                        }
                        output.write(data1, 0, count);
                        total += count;
                    } while (true);
                    // A body shorter than the declared length counts as a failed attempt and is
                    // retried; with an unknown length (-1) this check never fires.
                    if (total < con.getContentLength())
                        throw new IOException("stream ended at " + total);
                    Log.e("dow", "finish");
                    output.close();
                    state = true;
                } else {
                    // Not enough space sets the no-leftspace message for action 1 and returns
                    // false at once.
                    setMessage(
                            getResources().getString(
                                    R.string.no_leftspace_file_fail), getResources()
                            .getString(R.string.download_package_fail), data);
                    con.disconnect();
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                ++attempts;
                ++data.retry;
            } finally {
                try {
                    if (output != null) output.close();
                } catch (IOException e) {}
                // Runs on every path, including the no-space break, so each attempt releases its
                // connection.
                if (con != null) con.disconnect();
            }
        }

        return state;
    }

    /**
     * Returns null, so the service cannot be bound and only accepts work through startService.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Sets isRunning so other code can see that the service exists without binding to it.
     */
    @Override
    public void onCreate() {
        isRunning = true;
        notificationManager = (NotificationManager) this
                .getSystemService(NOTIFICATION_SERVICE);

        // 启动工作线程
        HandlerThread handlerThread = new HandlerThread("ServiceStartArguments",
                1);
        // The thread must be started before getLooper(), which returns null for a thread that has
        // not started.
        handlerThread.start();

        // 指定该线程的Looper为工作线程
        workerLooper = handlerThread.getLooper();
        // 使用此Looper创建Handler
        serviceHandler = new DownloadHandler(this, workerLooper);

        preferences = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the looper ends the worker thread, and messages still queued are dropped
        // without running.
        workerLooper.quit();
        Log.d("SERVICE-DESTROY", "DESTORY");
        isRunning = false;
    }

    /**
     * Each valid command becomes one queued message, so tasks run in arrival order on the worker
     * thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is what a START_STICKY restart delivers when no start request is pending;
        // there is nothing to run, so this start id is stopped.
        if (intent == null) {
            stopSelf(startId);
            return Service.START_NOT_STICKY;
        }

        ActionData actionData = null;
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // The task must be a Parcelable ActionData stored under the "action" key; anything
            // else stops this start id.
            actionData = bundle
                    .getParcelable("action");

        }

        if (actionData != null) {
            // 发送消息到MessageQueue
            Message msg = serviceHandler.obtainMessage();
            // The start id goes along with the task so the handler side can tell which start
            // request the message belongs to.
            msg.arg1 = startId;
            msg.obj = actionData;
            serviceHandler.sendMessage(msg);
            // START_STICKY asks the system to recreate the service after it is killed, and that
            // restart arrives with the null intent handled above.
            return START_STICKY;
        } else {
            stopSelf(startId);
            return Service.START_NOT_STICKY;
        }

    }
}
