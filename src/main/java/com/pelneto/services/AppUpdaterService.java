/*
 * Downloads an update APK from one of the mirror URLs in UpdateInfo, checks its SHA-256 against
 * the expected hash, and posts a notification that opens the installer. Each start cancels any
 * running download and network receiver. verifyAndResume then uses the version and hash kept in
 * SharedPreferences to reuse a finished file, resume a partial one or start over. DownloadTask
 * fetches with a Range header, reports percent progress to one shared notification, and on failure
 * moves to the next URL or waits for ConnectivityReceiver. The service stops itself once the
 * install notification is shown or every URL has failed.
 */
package com.pelneto.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.pelneto.R;
import com.pelneto.data.AppConfig;
import com.pelneto.data.UpdateInfo;
import com.pelneto.net.ProgressResponseBody;
import com.pelneto.util.ListUtils;

import okio.BufferedSink;
import okio.Okio;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AppUpdaterService extends Service {
    private static final String TAG = "AppUpdaterService";

    private Context context;
    /**
     * Holds the downloaded version, its expected hash and the last progress percent, so they
     * survive service restarts; the file name includes the package name.
     */
    private SharedPreferences prefs;

    private String packageName;
    /**
     * Computed once in onCreate and used with the same tag by every notification, so each new one
     * replaces the previous one.
     */
    private int notificationId;
    /**
     * A single builder shared by the progress and install notifications, so a setting made for one
     * carries over unless it is overwritten.
     */
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;

    private UpdateInfo updateInfo;
    private DownloadTask downloadTask;
    private ExecutorService executor;
    /**
     * Id of the latest start command; startDownload passes this field, not its own argument, to a
     * new DownloadTask.
     */
    private int startId;
    private ConnectivityReceiver networkReceiver;

    /**
     * Position in updateInfo.getUrls() of the mirror in use; currentUrl is null when the list is
     * empty, and doInBackground treats that as a failed mirror.
     */
    private int urlIndex;
    private String currentUrl;

    @Override
    public void onCreate() {
        Log.d(TAG, "AppUpdater service created");

        context = this;
        packageName = context.getPackageName();
        prefs = context.getSharedPreferences(packageName + "_AppUpdaterService", Context.MODE_PRIVATE);
        // CRC32 of the package name plus a fixed offset; the int addition wraps on overflow, and
        // the same package always gets the same id.
        notificationId = computeCrc32(packageName) + 65214;
        notificationBuilder = new NotificationCompat.Builder(context);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Download tasks run on this pool through executeOnExecutor instead of AsyncTask's default
        // executor.
        executor = Executors.newCachedThreadPool();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "AppUpdater service destroyed");
        unregisterNetworkReceiver();
        // cancel(true) interrupts the task's thread; the task checks isCancelled at each step and
        // then returns without retrying.
        cancelDownloadTask();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "AppUpdater service received new work item");
        // A new start replaces earlier work, so the old receiver and task are dropped before the
        // new UpdateInfo is read.
        unregisterNetworkReceiver();
        cancelDownloadTask();

        this.startId = startId;
        // Requires a non-null intent carrying "updateInfo". START_REDELIVER_INTENT makes the
        // system deliver the last intent again after the process is killed, so the restarted
        // service resumes with the same data.
        this.updateInfo = intent.getParcelableExtra("updateInfo");
        selectFirstUrl();

        verifyAndResume(startId);

        return START_REDELIVER_INTENT;
    }

    private void cancelDownloadTask() {
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
    }

    /**
     * No stored version means a fresh download. A stored version that differs clears the saved
     * percent, deletes the old file and downloads. The same version with no file clears the
     * percent and downloads. The same version with a file posts the install notification when the
     * hashes match and otherwise downloads again.
     */
    private void verifyAndResume(int startId) {
        String storedVersion = prefs.getString("update_version", "");
        String currentVersion = updateInfo.getVersion();

        // The path is built from the stored version, so after a version change it points at the
        // old APK, which is the file deleted below.
        String filename = buildApkFilename(AppConfig.APP_NAME, storedVersion);
        String path = getDownloadPath(filename);

        Log.d(TAG, String.format("StoredUpdateVersion=%s, CurrentUpdateVersion=%s",
                storedVersion, currentVersion));
        Log.d(TAG, String.format("DownloadedAPKFilename=%s, DownloadedAPKPath=%s",
                filename, path));

        if (!TextUtils.isEmpty(storedVersion)) {
            if (TextUtils.equals(storedVersion, currentVersion)) {
                Log.d(TAG, "Stored, update app versions match");
                boolean downloadedAPKExists = new File(path).exists();

                if (downloadedAPKExists) {
                    Log.d(TAG, "Current update version downloaded APK found");

                    String storedHash = prefs.getString("update_sha256_hash", "");
                    String computedHash = computeSha256(path);

                    Log.d(TAG, String.format("StoredSHA256Hash=%s, ComputedSHA256Hash=%s",
                            storedHash, computedHash));

                    if (TextUtils.equals(storedHash, computedHash)) {
                        Log.d(TAG, "Stored and computed hashes match");
                        showInstallNotification(path);
                        stopSelf(startId);
                    } else {
                        Log.d(TAG, "Stored and computed hashes don't match");
                        // The mismatched file stays on disk; DownloadTask takes its length as the
                        // resume offset for the Range request.
                        startDownload(startId);
                    }
                } else {
                    Log.d(TAG, "Current update version downloaded APK not found");
                    prefs.edit().remove("update_percent_finished").apply();
                    startDownload(startId);
                }
            } else {
                Log.d(TAG, "Stored, update app versions don't match");
                prefs.edit().remove("update_percent_finished").apply();
                deleteApk(path);
                startDownload(startId);
            }
        } else {
            Log.d(TAG, "No previously stored version present");
            startDownload(startId);
        }
    }

    static String hashFile(String filePath) {
        return computeSha256(filePath);
    }

    /**
     * getValue returns the unsigned 32-bit checksum in a long; the cast keeps the low 32 bits, so
     * the result can be negative.
     */
    private static int computeCrc32(String data) {
        byte[] bytes = data.getBytes();
        Checksum cs = new CRC32();
        cs.update(bytes, 0, bytes.length);
        return (int) cs.getValue();
    }

    /**
     * Reads the file in 8 KB chunks through its channel and returns the digest as 64 lowercase hex
     * characters. Any error, such as a missing file, is logged and gives null, which
     * TextUtils.equals does not match with a non-null hash.
     */
    private static String computeSha256(String filePath) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            ByteBuffer buffer = ByteBuffer.allocate(8192);

            FileInputStream fis = new FileInputStream(filePath);
            FileChannel fc = fis.getChannel();

            while (fc.read(buffer) > 0) {
                ((Buffer) buffer).flip();
                digest.update(buffer);
                ((Buffer) buffer).clear();
            }
            fc.close();

            byte[] sha256Bytes = digest.digest();

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < sha256Bytes.length; i++) {
                // %02x keeps the leading zero, so every byte gives exactly two characters; for
                // example 0x0a gives "0a".
                sb.append(String.format("%02x", sha256Bytes[i]));
            }
            return sb.toString();
        } catch (Exception e) {
            Log.d(TAG, "SHA256 hash generation error", e);
            return null;
        }
    }

    /**
     * Example: name "App" and version "1.2" give "App-1.2.apk"; the callers pass
     * AppConfig.APP_NAME, not the package name.
     */
    private String buildApkFilename(String packageName, String updateVersion) {
        return String.format("%s-%s.apk", packageName, updateVersion);
    }

    private String getDownloadPath(String filename) {
        File downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        String fullPath = String.format("%s/%s", downloadDir.getAbsolutePath(), filename);
        return fullPath;
    }

    /**
     * Returns true only when a path was given and File.delete removed the file.
     */
    private boolean deleteApk(String apkPath) {
        if (!TextUtils.isEmpty(apkPath)) {
            Log.d(TAG, String.format("Deleting downloaded APK at %s", apkPath));
            File apkFile = new File(apkPath);
            return apkFile.delete();
        }
        return false;
    }

    /**
     * The receiver keeps the start id, so its later verifyAndResume call belongs to the same
     * command.
     */
    private void registerNetworkReceiver(int startId) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        networkReceiver = new ConnectivityReceiver(startId);
        registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * Errors are swallowed: onReceive unregisters the receiver itself and leaves this field set,
     * so the second unregister here throws and is ignored.
     */
    private void unregisterNetworkReceiver() {
        if (networkReceiver == null) {
            return;
        }
        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
        }
        networkReceiver = null;
    }

    /**
     * Only a connected Wi-Fi or mobile network counts; any other connected type returns false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = (activeNetwork != null) && activeNetwork.isConnected();

        if (isConnected) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        }

        return false;
    }

    /**
     * Also saves the percent, so a later onPreExecute starts the bar where this download left off.
     */
    private void updateProgressNotification(long progressPercent) {
        notificationBuilder.setProgress(100, (int) progressPercent, false);
        notificationManager.notify(TAG, notificationId, notificationBuilder.build());

        prefs.edit().putInt("update_percent_finished", (int) progressPercent).apply();
    }

    /**
     * Sets up the ongoing progress notification; updateProgressNotification later changes only the
     * progress value on the same builder.
     */
    private void showDownloadProgress(int progress) {
        String title = AppConfig.APP_NAME + " update" + " download";
        String message = "Download in Progress";

        notificationBuilder.setSmallIcon(R.drawable.ic_stat_notifications);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);
        notificationBuilder.setColor(ContextCompat.getColor(context, R.color.primaryColor));

        notificationBuilder.setTicker(title);
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setOngoing(true);
        notificationBuilder.setProgress(100, progress, false);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_launcher);
            notificationBuilder.setLargeIcon(icon);
        }

        notificationManager.notify(TAG, notificationId, notificationBuilder.build());
    }

    private void showInstallNotification(String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            return;
        }

        String title = AppConfig.APP_NAME + " update" + " is ready";
        String message = "Touch" + " to install";

        // The installer reads the file through the app's FileProvider (authority
        // "<package>.fileprovider"), since a file:// URI may not leave the app.
        Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
        notificationIntent.setDataAndType(FileProvider.getUriForFile(context, packageName + ".fileprovider", new File(apkPath)),
                "application/vnd.android.package-archive");
        // Gives the installer read access to the content URI; FLAG_IMMUTABLE keeps the pending
        // intent from being altered by whoever fires it.
        notificationIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        notificationBuilder.setSmallIcon(R.drawable.ic_stat_notifications);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);
        notificationBuilder.setColor(ContextCompat.getColor(context, R.color.primaryColor));

        notificationBuilder.setContentIntent(pIntent);
        notificationBuilder.setTicker(title);
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setOngoing(true);
        // setProgress(0, 0, false) removes the progress bar that the shared builder kept from the
        // download phase.
        notificationBuilder.setProgress(0, 0, false);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_launcher);
            notificationBuilder.setLargeIcon(icon);
        }

        notificationManager.notify(TAG, notificationId, notificationBuilder.build());

        Log.d(TAG, "Showing install update notification");
    }

    private void cancelNotification() {
        notificationManager.cancel(TAG, notificationId);
    }

    /**
     * Runs on every start, so each new UpdateInfo begins again with its first mirror.
     */
    private void selectFirstUrl() {
        urlIndex = 0;

        if (ListUtils.isNotEmpty(updateInfo.getUrls())) {
            currentUrl = updateInfo.getUrls().get(urlIndex);
        } else {
            currentUrl = null;
        }
    }

    /**
     * Moves to the next mirror and starts it; after the last mirror, or with no list, the service
     * stops for this start id. Example: with 3 URLs and urlIndex 2, 2 < 2 is false, so it stops.
     */
    private void tryNextUrl(int startId) {
        Log.d(TAG, "Trying to download update from next url");

        if (ListUtils.isNotEmpty(updateInfo.getUrls())) {
            if (urlIndex < (updateInfo.getUrls().size() - 1)) {
                urlIndex++;
                currentUrl = updateInfo.getUrls().get(urlIndex);

                startDownload(startId);
                return;
            }
        }
        stopSelf(startId);
    }

    /**
     * With no Wi-Fi or mobile network nothing is fetched; a receiver waits and calls
     * verifyAndResume once one connects.
     */
    private void startDownload(int startId) {
        if (isNetworkAvailable()) {
            Log.d(TAG, "Network available, starting download task");
            downloadTask = new DownloadTask(currentUrl,
                    updateInfo.getVersion(),
                    this.startId);
            downloadTask.executeOnExecutor(executor);
        } else {
            Log.d(TAG, "Network unavailable, enabling reconnection callback");
            registerNetworkReceiver(startId);
        }
    }

    /**
     * Runs one download attempt from a single URL into the versioned APK file. It returns that
     * file on success and null on every failure or cancel, after failure paths have already chosen
     * the next step.
     */
    private class DownloadTask extends AsyncTask<Void, Long, File> {
        String url;
        String version;
        int startId;

        /**
         * Bytes already on disk, sent as the start of the Range; set to 0 when the server answers
         * 200 with the full body.
         */
        long resumeOffset;
        File targetFile;
        String fileName;
        /**
         * Cleared once onProgressUpdate sees the task cancelled, so later progress updates are
         * ignored.
         */
        boolean active;

        /**
         * Throttle state: the notification updates only after more than 500 ms. Both start at 0,
         * so the first callback just measures now minus 0, and the second one updates.
         */
        long lastUpdateTime;
        long elapsedSinceUpdate;

        public DownloadTask(String packageUrl,
                            String packageVersion,
                            int startId) {
            this.url = packageUrl;
            this.version = packageVersion;
            this.startId = startId;

            // Sets the file and offset when the task is constructed, before it is executed.
            prepare();
        }

        private void prepare() {
            this.active = true;
            this.fileName = buildApkFilename(AppConfig.APP_NAME, this.version);
            this.targetFile = new File(getDownloadPath(this.fileName));

            // Example: a partial file of 3000000 bytes gives the header "bytes=3000000-".
            this.resumeOffset = targetFile.exists() ? targetFile.length() : 0;
        }

        @Override
        protected void onPreExecute() {
            // The saved percent lets a resumed download start the bar at its earlier value instead
            // of 0.
            int progress = prefs.getInt("update_percent_finished", 0);
            showDownloadProgress(progress);
        }

        @Override
        protected File doInBackground(Void... params) {
            // An empty URL, as when the list was empty, counts as a failed mirror and moves on.
            if (TextUtils.isEmpty(this.url)) {
                cancelNotification();
                tryNextUrl(startId);
                return null;
            }

            Interceptor progressResponseInterceptor = new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    Response response = chain.proceed(request);

                    ProgressResponseBody.DownloadProgressListener listener = new ProgressResponseBody.DownloadProgressListener() {
                        @Override
                        public void onProgress(long bytesRead, long speed, long contentLength, boolean done) {
                            // Counts bytes already on disk as done: if contentLength is the full
                            // size, resumeOffset 400, 100 bytes read and a length of 1000 give 500
                            // * 100 / 1000 = 50.
                            long currentPercent = (resumeOffset + bytesRead) * 100 / contentLength;
                            publishProgress(currentPercent);
                        }
                    };

                    ProgressResponseBody progressBody = new ProgressResponseBody(response.body(), listener);
                    progressBody.parseContentRange(response.headers());

                    return response.newBuilder()
                            .body(progressBody)
                            .build();
                }
            };

            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .addNetworkInterceptor(progressResponseInterceptor);

            OkHttpClient client = builder.build();

            try {
                // Cancellation is checked before the request and again after the response, so a
                // cancel during either step stops the task before anything is written.
                if (isCancelled()) {
                    Log.d(TAG, "Download task cancelled, request not made yet, not proceeding further in doInBackground");
                    return null;
                }

                Log.d(TAG, String.format("Trying to download APK from %s starting from byteRange %s",
                        url,
                        Long.valueOf(resumeOffset)));
                Request request = new Request.Builder()
                        .url(this.url)
                        .addHeader("Range", String.format("bytes=%s-", Long.valueOf(resumeOffset)))
                        .build();

                Response response = client.newCall(request).execute();

                if (isCancelled()) {
                    Log.d(TAG, "Download task cancelled, request made and response started, not proceeding further in doInBackground");
                    response.body().close();
                    return null;
                }

                if ((response.code() == 200) || (response.code() == 206)) {
                    BufferedSink output;

                    // a full response restarts the file, a partial one appends to it
                    if (response.code() == 200) {
                        resumeOffset = 0;
                        output = Okio.buffer(Okio.sink(targetFile));
                    } else {
                        output = Okio.buffer(Okio.appendingSink(targetFile));
                    }

                    // writeAll streams the whole body; if the transfer breaks, the bytes that
                    // reached the file stay there for the next attempt's resume offset.
                    output.writeAll(response.body().source());
                    output.close();

                    response.body().close();
                    return targetFile;
                }

                // Any status other than 200 or 206 treats this mirror as failed.
                Log.d(TAG, String.format("Download success, but response code is %s",
                        Integer.valueOf(response.code())));

                response.body().close();
                cancelNotification();
                tryNextUrl(startId);
                return null;
            } catch (IOException e) {
                Log.d(TAG, "IOException", e);

                if (isCancelled()) {
                    Log.d(TAG, "Download task cancelled, handling IOException, not proceeding further in doInBackground");
                    return null;
                }

                // A failure with no network waits for reconnection and keeps the same mirror; with
                // a network up, the next mirror is tried.
                cancelNotification();
                boolean isNetworkAvailable = isNetworkAvailable();

                Log.d(TAG, String.format("Is network available? %s", isNetworkAvailable));

                if (!isNetworkAvailable) {
                    Log.d(TAG, "Network failed when downloading, enabling reconnection callback");
                    registerNetworkReceiver(startId);
                } else {
                    tryNextUrl(startId);
                }
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "IllegalArgumentException", e);

                if (isCancelled()) {
                    Log.d(TAG, "Download task cancelled, handling IllegalArgumentException, not proceeding further in doInBackground");
                    return null;
                }

                cancelNotification();
                tryNextUrl(startId);
            } catch (Exception e) {
                // Any other exception is only logged, and the task returns null.
                Log.d(TAG, "Exception", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(File data) {
            // Every null result has already been handled inside doInBackground, by a retry, a wait
            // or no further step.
            if (data == null) {
                Log.d(TAG, String.format("DownloadPostExecute data is null, %s",
                        isCancelled() ? "task was cancelled" : "download must have failed"));
                return;
            }

            String downloadedSHA256Hash = updateInfo.getSha256Hash();

            // The version and expected hash are saved before the check, and they are what
            // verifyAndResume compares a file on disk against on a later start.
            prefs.edit().putString("update_version", version).apply();
            prefs.edit().putString("update_sha256_hash", downloadedSHA256Hash).apply();
            prefs.edit().remove("update_percent_finished").apply();

            String downloadedAPKPath = data.getAbsolutePath();
            String computedSHA256Hash = hashFile(downloadedAPKPath);

            Log.d(TAG, String.format("DownloadedSHA256Hash=%s, ComputedSHA256Hash=%s",
                    downloadedSHA256Hash,
                    computedSHA256Hash));

            if (TextUtils.equals(downloadedSHA256Hash, computedSHA256Hash)) {
                Log.d(TAG, "Downloaded, computed hashes match");

                // A task cancelled after finishing does not post the install notification, and it
                // still stops the service below.
                if (isCancelled()) {
                    Log.d(TAG, "Task cancelled, not showing install notification");
                } else {
                    showInstallNotification(downloadedAPKPath);
                }
            } else {
                Log.d(TAG, "Downloaded, computed hashes don't match");
                deleteApk(downloadedAPKPath);

                // The file is refused; the next mirror, if any, is tried (the same mirror would
                // serve the same file again).
                if (!isCancelled()) {
                    cancelNotification();
                    tryNextUrl(startId);
                    return;
                } else {
                    Log.d(TAG, "Task cancelled, not triggering re-download");
                }
            }
            // Reached after the install notification or after a cancelled task with a mismatched
            // hash.
            stopSelf(startId);
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            // ignore progress callbacks once the task has been cancelled
            if (!active) {
                return;
            }

            // The first update after cancellation hides the notification and sets active to false,
            // so later updates stop at the check above.
            if (isCancelled()) {
                active = false;
                cancelNotification();
                return;
            }

            if ((values != null) && (values.length > 0)) {
                if (elapsedSinceUpdate > 500) {
                    Log.d(TAG, String.format("Download %s%% complete", values[0]));
                    updateProgressNotification(values[0]);

                    lastUpdateTime = System.currentTimeMillis();
                    elapsedSinceUpdate = 0;
                } else {
                    elapsedSinceUpdate = System.currentTimeMillis() - lastUpdateTime;
                }
            }
        }

        @Override
        protected void onCancelled(File file) {
            Log.d(TAG, String.format("Download task for %s cancelled, hiding notification", url));
            cancelNotification();
        }
    }

    /**
     * Waits for connectivity broadcasts. It acts only once Wi-Fi or mobile is connected, then
     * unregisters itself and runs the whole check again, so a partial file resumes from its
     * length.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        private int startId;

        public ConnectivityReceiver(int startId) {
            this.startId = startId;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Network change receiver, onReceive triggered");

            if (isNetworkAvailable()) {
                // Unregistering at once keeps repeated broadcasts from starting several downloads.
                context.unregisterReceiver(this);
                verifyAndResume(this.startId);
            }
        }
    }
}
