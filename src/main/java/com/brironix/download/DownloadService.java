package com.brironix.download;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.brironix.ncc.R;
import com.brironix.ui.tablet.MyItemActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import springer.journal.utils.ActionConstants;
import springer.journal.utils.UtilsFunctions;

/**
 * Runs each download intent one at a time on the IntentService worker thread, reports progress
 * through notifications and local broadcasts, and sends a start, complete, cancelled or failed
 * status for each file.
 */
public class DownloadService extends IntentService implements ActionConstants {

    public DownloadService()
    {
        super("Downloader");
        this.mIsStopped = false;
    }

    public DownloadService(String name)
    {
        super("Downloader");
        this.mIsStopped = false;
    }

    private static final String TAG = "DownloadService";

    public static final int DOWNLOAD_START = 107;

    private NotificationManager mNotificationManager = null;

    /**
     * Vibration pattern in milliseconds: start at once, vibrate 100, pause 200, vibrate 300. It is
     * reused by both the progress and the completion notifications.
     */
    private long[] mVibrate = new long[] { 0, 100, 200, 300 };

    public static final int ACTIVITY_REQUEST_CODE = 101;

    // 連続して通知を出すため、それぞれのＩＤを定義します。
    public static final int DOWNLOADING_NOTIFY_ID = 102;

    public static final int DOWNLOAD_COMPLETE_NOTIFY_ID = 103;

    public static final int DOWNLOAD_FAILED_NOTIFY_ID = 109;

    public static final int DOWNLOAD_FAILED = 104;

    public static final int DOWNLOAD_COMPLETE = 106;

    public static final int DOWNLOAD_PROGRESS = 105;

    public static final int DOWNLOAD_CANCELLED = 108;

    /* Notification instance */
    private Notification mNotification = null;

    private LocalBroadcastManager mManager = null;

    public volatile boolean mIsStopped = false;

    /**
     * Start of the one-second throttle window used by updateProgress. It is set when the service
     * is built, so the first progress update only goes out after more than a second has passed.
     */
    private long mElapseTime = System.currentTimeMillis();

    @Override
    public void onCreate() {
        super.onCreate();

        mManager = LocalBroadcastManager.getInstance(getApplicationContext());
        this.mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // An intent without extras is dropped silently, with no notification and no broadcast.
        if (extras != null) {
            // Get data
            String url = extras.getString("download_url");
            String storage_path = extras.getString("storage_location");
            String file_name = extras.getString("file_name");

            Log.v(TAG, "OnHandleIntent for file "+file_name+" from activity ");

            try {
                
                Log.v(TAG, "started downloading video " + url);
                showProgressNotification(file_name);
                
                // START is sent after the progress notification is posted, so receivers see the
                // download begin while the ongoing notification is already showing.
                sendBroadcaste(DOWNLOAD_START, file_name, storage_path);
                boolean isDownloadComplete = downloadAndSave(url, file_name,storage_path);
                // A false result covers two cases: a non-OK HTTP status and a stop through
                // mIsStopped. Both are reported as CANCELLED, not FAILED.
                if (isDownloadComplete) {
                    showDownloadCompleteNotification(file_name);
                    sendBroadcaste(DOWNLOAD_COMPLETE, file_name, storage_path);
                } else {
                    Log.v(TAG, "Download cancelled");
                    sendBroadcaste(DOWNLOAD_CANCELLED, file_name, storage_path);
                }

                // Cancel existing Downloading Notification
                mNotificationManager.cancel(DOWNLOADING_NOTIFY_ID);

            } catch (MalformedURLException e) {
                // A bad URL is only found after showProgressNotification has posted the progress
                // notification. The cancel below clears it in this case too.
                e.printStackTrace();
                /* Can not create URL = Bad url, hence download can not proceed */
                // Cancel existing Downloading Notification
                mNotificationManager.cancel(DOWNLOADING_NOTIFY_ID);
                sendBroadcaste(DOWNLOAD_FAILED, file_name, storage_path);

            } catch (IOException e) {
                e.printStackTrace();
                // Cancel existing Downloading Notification
                mNotificationManager.cancel(DOWNLOADING_NOTIFY_ID);
                sendBroadcaste(DOWNLOAD_FAILED, file_name, storage_path);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.v(TAG, "Download service destroyed");
        mNotificationManager.cancel(DOWNLOADING_NOTIFY_ID);
        // Setting this flag is what ends an active read loop in downloadAndSave. The loop checks
        // it once per buffer chunk.
        mIsStopped = true;
    }

    /**
     * Send broadcaste using information and action. Use LocalBroadcastMamager
     * along with IntentFilter to receive the broadcaste
     * 
     * @param action_code
     * @param file_name
     * @param storage_path
     */
    private void sendBroadcaste(int action_code, String file_name, String storage_path) {
        Intent mIntent = new Intent(ACTION_FILE_DOWNLOADER);
        mIntent.putExtra("download_status", action_code);
        mIntent.putExtra("file_name", file_name);
        mIntent.putExtra("storage_path", storage_path);
        mManager.sendBroadcast(mIntent);
    }

    /**
     * Progress broadcasts carry no file name or path, so receivers cannot tell which file the
     * numbers belong to.
     */
    private void sendBroadcaste(int action_code, int perc,
            long totalSize, long downlaodedSize) {

        Intent mIntent = new Intent(ACTION_FILE_DOWNLOADER);
        mIntent.putExtra("download_status", action_code);

        mIntent.putExtra("progress", perc);
        mIntent.putExtra("total_length", totalSize);
        mIntent.putExtra("downloaded_length", downlaodedSize);

        mManager.sendBroadcast(mIntent);
    }

    /**
     * Download the file and save it in the given storage directory. Returns
     * false if the server does not answer with HTTP OK or the download is
     * stopped, true once the whole stream is written.
     * 
     * @throws IOException
     * @throws MalformedURLException
     */
    public boolean downloadAndSave(String mUrl, String fileName, String mPath)
            throws MalformedURLException, IOException {

        boolean downloadStatus = false;

        URL url = new URL(mUrl);
        HttpURLConnection httpConnection = (HttpURLConnection) (url
                .openConnection());
        httpConnection.connect();
        int responseCode = httpConnection.getResponseCode();

        // File URL is valid and file can be find on server
        if (responseCode == HttpURLConnection.HTTP_OK) {
            // The file name is joined under mPath as given. An existing file is removed first, so
            // a failed or stopped download leaves a partial file in its place.
            File dest = new File(mPath, fileName);
            // Delete file if already exist
            if (dest.exists()) {
                dest.delete();
            }
            FileOutputStream fos = new FileOutputStream(dest.getPath());
            InputStream stream = httpConnection.getInputStream();
            int lenghtOfFile = httpConnection.getContentLength();
            int totalRead = 0;
            int percentage = 0;
            // Reads in 50 KB chunks. mIsStopped is checked, and progress may be reported, once per
            // chunk.
            byte data[] = new byte[50 * 1024];
            int count = stream.read(data);
            while (count != -1) {

                if (mIsStopped) {

                    fos.close();
                    stream.close();
                    httpConnection.disconnect();
                    // The partial file stays on disk when the download is stopped.
                    return false;
                }

                totalRead += count;
                fos.write(data, 0, count);
                count = stream.read(data);

                // Multiplies in long so large files do not overflow int. For example, 30,000,000
                // bytes read times 100, divided by 60,000,000, gives 50. A missing length (-1) or
                // a zero length gives 0%.
                percentage = lenghtOfFile > 0 ? (int) (((long) totalRead * 100) / lenghtOfFile) : 0;

                // Called after the next read, so the last chunk's progress is counted before the
                // loop sees -1. With the one-second throttle, 100% may never be broadcast.
                updateProgress(percentage, lenghtOfFile, totalRead);
            }
            fos.close();
            stream.close();
            httpConnection.disconnect();

            downloadStatus = true;
        }

        return downloadStatus;
    }

    /**
     * Show download complete notification
     * 
     * @param file_name
     */
    private void showDownloadCompleteNotification(String file_name) {

        // Notification
        mNotification = new Notification();
        // Builds a new Notification, which replaces mNotification. Any progress update that
        // follows would change this completion notification instead of the progress one.
        mNotification.icon = R.drawable.ic_launcher;

        Intent backIntent = new Intent(this,MyItemActivity.class);
        backIntent.putExtra(MyItemActivity.KEY_TAB_INDEX, MyItemActivity.TAB_VIDEOS);
        backIntent.putExtra("file_name", file_name);

        // Pending Intent
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                ACTIVITY_REQUEST_CODE, backIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        // Auto-cancel removes the notification when tapped. The tap opens MyItemActivity on tab 1
        // with the file name. FLAG_UPDATE_CURRENT makes the newest file name replace the extras of
        // earlier pending intents with request code 101.
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotification.vibrate = mVibrate;
        mNotification.defaults |= Notification.DEFAULT_SOUND;

        mNotification.setLatestEventInfo(getApplicationContext(), "Springer ",
                getResources().getString(R.string.download_complete_message),
                contentIntent);

        // 第一引数のIDで通知を識別して、同じIDを指定すると通知は上書きされます。
        mNotificationManager.notify(DOWNLOAD_COMPLETE_NOTIFY_ID,
                mNotification);
    }

    /**
     * Limits notification and broadcast updates to at most one per second, whatever the chunk
     * rate. Updates inside the window are dropped, not queued.
     */
    private void updateProgress(int perc, long totalSize, long downloadedSize) {

        long currenTime = System.currentTimeMillis();
        /* Time elapse between previous and current time */
        long difference = currenTime - mElapseTime;

        /** If time elaspe is more than one second */
        /**
         * This is take to handle the flow of the download. Rather than sending
         * a single broadcaste for each downloaded chunk, it will just send the
         * broadcast for each second
         */
        if (difference > 1000) {

            updateNotificationProgress(perc, totalSize, downloadedSize);
            sendBroadcaste(DOWNLOAD_PROGRESS,perc,totalSize,downloadedSize);

            /* make time elaspe value to current time */
            mElapseTime = currenTime;
        }
    }

    /**
     * Progress updates reuse the ongoing notification under the same ID, so the notification is
     * replaced rather than stacked.
     */
    private void updateNotificationProgress(int perc, long totalSize,
            long downloadedSize) {
        /* Instance Notification instance is not null */
        if (mNotification != null) {

            /* No vibration or sound on progress updates */
            mNotification.vibrate = null;
            mNotification.sound = null;

            String mLeftData = UtilsFunctions.createDownloadProgressString(totalSize, downloadedSize);
            mNotification.contentView.setTextViewText(R.id.txtLeft, mLeftData);
            // An unknown length (-1) shows an indeterminate bar. Otherwise the bar runs from 0 to
            // 100.
            mNotification.contentView.setProgressBar(R.id.downloadProgressBar,
                    100, perc, totalSize < 0);

            // 第一引数のIDで通知を識別して、同じIDを指定すると通知は上書きされます。
            mNotificationManager
                    .notify(DOWNLOADING_NOTIFY_ID, mNotification);
        }
    }

    /**
     * Show Progress notification with percentage of downloading data
     * 
     * @param filename
     */

    private void showProgressNotification(String filename) {
        // Notification
        mNotification = new Notification();

        mNotification.icon = R.drawable.ic_launcher;

        RemoteViews rv = new RemoteViews(getPackageName(),
                R.layout.notification_download_running_layout);

        // Pending Intent
        PendingIntent mIntent = PendingIntent.getActivity(
                getApplicationContext(), 111, new Intent(),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // カスタムレイアウトを設定する
        mNotification.contentIntent = mIntent;
        mNotification.contentView = rv;
        // Ongoing means the user cannot swipe it away. It is only removed by the cancel calls in
        // onHandleIntent and onDestroy.
        mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
        mNotification.vibrate = mVibrate;
        mNotification.sound = Uri.parse("android.resource://" + getPackageName()
                + "/" + R.raw.download_sound);
        mNotification.contentView.setTextViewText(R.id.txtTitle, "Downloading " + filename);

        // 第一引数のIDで通知を識別して、同じIDを指定すると通知は上書きされます。
        mNotificationManager
                .notify(DOWNLOADING_NOTIFY_ID, mNotification);
    }
}
