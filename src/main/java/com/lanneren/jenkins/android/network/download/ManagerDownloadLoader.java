package com.lanneren.jenkins.android.network.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import com.lanneren.jenkins.android.crypto.PasswordCipher;
import com.lanneren.jenkins.android.network.model.Account;
import com.lanneren.jenkins.android.storage.AccountStore;
import com.lanneren.jenkins.app.R;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Use the default android download loader to download.
 */
public class ManagerDownloadLoader extends DownloadLoader {

    /**
     * Held weakly, so every get() may return null once the system service is released.
     */
    WeakReference<DownloadManager> downloadManagerWeakReference;
    private DownloadManager.Request request;
    DownloadReadyCallback downloadReadyCallback;
    DownloadStatusUpdateCallback downloadStatusUpdateCallback;
    /**
     * Set by enqueue. CompletionReceiver and cancelDownload use it to pick out this download.
     */
    long currentDownloadId;


    /**
     * Constuctor manager downloadloader.
     */
    public ManagerDownloadLoader(DownloadManager downloadManager, DownloadReadyCallback downloadReadyCallback, DownloadStatusUpdateCallback downloadStatusUpdateCallback) {
        this.downloadManagerWeakReference = new WeakReference<>(downloadManager);
        this.downloadReadyCallback = downloadReadyCallback;
        this.downloadStatusUpdateCallback = downloadStatusUpdateCallback;
    }

    /**
     * Start download.
     */
    public void startDownload(Activity activity, String url, String filename) {
        downloadArtifactUsingDownloadManager(activity, url, filename);
    }

    @Override
    public void cancelDownload() {
        DownloadManager dm = this.downloadManagerWeakReference.get();
        // Removing the download also stops it. The notification change afterwards affects only the
        // request object, not the removed download.
        dm.remove(this.currentDownloadId);
        this.request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
    }

    /**
     * Downloading artifact using the downloadmanager
     *
     * @param activity the acitivity that triggered the download
     * @param url      the url to use for the download
     * @param filename the filename
     */
    private void downloadArtifactUsingDownloadManager(Activity activity, String url,
                                                      String filename) {
        // Register for receiving notification when the file is downloaded
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        CompletionReceiver receiver = new CompletionReceiver(this, activity);
        // Registered before enqueue, so an early completion broadcast is not missed. It is
        // unregistered when this download's completion broadcast arrives.
        activity.registerReceiver(receiver, filter);

        Uri uri = Uri.parse(url);
        this.request = new DownloadManager.Request(uri).setDestinationUri(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename)));

        Account account = AccountStore.getCurrentAccount();

        // The username serves as the login, and the stored password is decrypted with a key made
        // from the base URL and username. The header is added only if both are non-empty.
        String username = account.getUsername();
        String encryptedPassword = account.getPassword();

        if (username != null && !username.equals("") && encryptedPassword != null && !encryptedPassword.equals("")) {
            String password = PasswordCipher.decrypt(encryptedPassword, PasswordCipher.createKey(account.getBaseUrl(), account.getUsername()));

            this.request.addRequestHeader(activity.getString(R.string.authorization),
                    getB64Auth(username, password));
        }

        currentDownloadId = this.downloadManagerWeakReference.get().enqueue(this.request);

        startUpdateProgressThread(currentDownloadId);
    }

    /**
     * Generates a base64 authentication string.
     *
     * @param login    the login
     * @param password the password
     * @return a base64 authentication string
     */
    @SuppressWarnings("CharsetObjectCanBeUsed")
    private String getB64Auth(String login, String password) {
        String source = login + ":" + password;
        // NO_WRAP keeps the value on one line, because a line break would corrupt the HTTP header.
        // getBytes uses the platform default charset.
        return "Basic " + Base64.encodeToString(source.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Start a thread to update the progress
     *
     * @param downloadId the download id
     */
    public void startUpdateProgressThread(final long downloadId) {
        new Thread(new ProgressPoller(this, downloadId)).start();
    }

    /**
     * Callback for the download state.
     */
    public interface DownloadReadyCallback {
        /**
         * Called when the download is ready.
         *
         * @param filePath file path, may be null
         */
        void onDownloadReady(String filePath);
    }

    /**
     * Callback for the download progress.
     */
    public interface DownloadStatusUpdateCallback {
        /**
         * Sync status.
         *
         * @param status status
         */
        void onStatusUpdate(Integer[] status);
    }
}
