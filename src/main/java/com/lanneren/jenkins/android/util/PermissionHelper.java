package com.lanneren.jenkins.android.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.lanneren.jenkins.android.JenkinsApp;

/**
 * Checks the storage permissions that artifact downloads need.
 */
public final class PermissionHelper {

    private PermissionHelper() {
    }

    /**
     * From Android 6.0 (SDK 23) on, storage permissions are granted at runtime.
     */
    public static boolean requiresRuntimePermissions() {
        // Below this SDK, permissions declared in the manifest are granted at install, so no
        // request is needed.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * True when reading and writing external storage are both granted to the app.
     */
    public static boolean hasStoragePermissions() {
        JenkinsApp app = JenkinsApp.getInstance();
        // A download needs both permissions, so one missing counts as not granted.
        return ContextCompat.checkSelfPermission(app, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(app, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when either storage permission is missing.
     */
    public static boolean arePermissionsMissing() {
        return !hasStoragePermissions();
    }
}
