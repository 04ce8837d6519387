/*
 * Starts an artifact download and returns the loader handling it, or null when nothing was
 * started. Without storage permission on a device needing runtime permissions, it only asks for
 * the missing permissions, so the caller must call again once they are granted. With permission,
 * the current account decides the path: trusting all certificates selects ManualDownloadLoader,
 * otherwise the system download service wrapped in ManagerDownloadLoader. The caller's callbacks
 * are wrapped in forwarders that match each loader's interfaces.
 */
package com.lanneren.jenkins.android.network.download;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.lanneren.jenkins.android.network.model.Account;
import com.lanneren.jenkins.android.storage.AccountStore;
import com.lanneren.jenkins.android.util.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A manager for artifact download to either use android's default download manager or a manual one.
 * If the active account does not trust all certificates, then use android's default one.
 * If it does, then download the file manually.
 */
public class DownloadManager {

    /**
     * Decide which download manager is used.
     */
    public static DownloadLoader downloadArtifact(Activity activity, String url, String filename, ManagerDownloadLoader.DownloadReadyCallback readyCallback, ManualDownloadLoader.DownloadStatusUpdateCallback statusCallback,ManualDownloadLoader.NoActiveAccount noActiveAccount) {
        DownloadLoader downloadLoader = null;

        // Before runtime permissions exist, install-time grants suffice, so the download starts
        // directly.
        if (!PermissionHelper.requiresRuntimePermissions()) {
            downloadLoader = doTheDownload(activity, url, filename, readyCallback, statusCallback,noActiveAccount);
        } else if (PermissionHelper.hasStoragePermissions()) {
            downloadLoader = doTheDownload(activity, url, filename, readyCallback, statusCallback,noActiveAccount);
        } else {
            // No download starts on this path and null is returned.
            requestNeededPermissions(activity);
        }

        return downloadLoader;
    }

    private static DownloadLoader doTheDownload(Activity activity, String url, String filename, ManagerDownloadLoader.DownloadReadyCallback downloadReadyCallback, ManualDownloadLoader.DownloadStatusUpdateCallback updateCallback,ManualDownloadLoader.NoActiveAccount noActiveAccount) {
        final Account account = AccountStore.getCurrentAccount();
        DownloadLoader loader = null;

        if(account!=null) {
            if (account.isTrustAllCerts()) {
                // Manually download the file
                ManualDownloadLoader manualDownloadLoader = new ManualDownloadLoader(new ManualReadyForwarder(downloadReadyCallback), new ManualStatusForwarder(updateCallback));

                manualDownloadLoader.startDownload(url, filename);

                loader = manualDownloadLoader;
            } else {
                // Use the built-in download manager
                android.app.DownloadManager downloadManager = (android.app.DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                // The class name clashes with the system service, hence the fully qualified
                // android.app.DownloadManager.
                ManagerDownloadLoader managerDownloadLoader = new ManagerDownloadLoader(downloadManager, new ManagerReadyForwarder(downloadReadyCallback), new ManagerStatusForwarder(updateCallback));

                managerDownloadLoader.startDownload(activity, url, filename);

                loader = managerDownloadLoader;
            }
        }else{
            // With no current account no loader is built, and the caller is told through this
            // callback before getting null.
            noActiveAccount.onNoActiveAccount();
            return loader;
        }

        return loader;
    }

    /**
     * Request the needed storage permissions.
     */
    private static void requestNeededPermissions(Activity activity) {
        if (PermissionHelper.requiresRuntimePermissions()) {
            int readResult = activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int writeResult = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            List<String> listPermissionsNeeded = new ArrayList<>();

            if (readResult != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (writeResult != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (!listPermissionsNeeded.isEmpty()) {
                // Only the still ungranted permissions are requested, using request code 0. Any
                // result arrives in the activity's permission callback.
                activity.requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 0);
            }
        }
    }
}
