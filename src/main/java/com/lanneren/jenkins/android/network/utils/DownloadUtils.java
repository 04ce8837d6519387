package com.lanneren.jenkins.android.network.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.lanneren.jenkins.android.network.model.ArtifactNode;

import java.io.File;

/**
 * Names downloaded artifacts in the public Downloads directory and hands a downloaded file on to
 * other apps.
 */
public class DownloadUtils {

    /**
     * Actions, by their index in R.array.file_actions_apk; the non-APK array file_actions is the
     * same list without its first entry, so its index is one less.
     */
    static final int ACTION_INSTALL = 0;
    /**
     * Changing the order of either array shifts these indexes and the +1 in ArtifactActionListener
     * with it.
     */
    static final int ACTION_OPEN = 1;
    static final int ACTION_SHARE = 2;

    private static final String APK_TYPE = "application/vnd.android.package-archive";

    /**
     * The build number goes in front of the artifact's name, e.g. "12_app.apk", so each build's
     * file is kept apart and an existing one is known to be that build's.
     */
    public static String getTargetFilename(ArtifactNode artifact, int buildNumber) {
        // The same build and artifact always give the same name, so a second request finds the
        // earlier file, e.g. build 12 gives "12_app.apk" both times.
        return buildNumber + "_" + artifact.getFilename();
    }

    /**
     * The file in the public Downloads directory, where both download loaders write.
     */
    public static File getTargetFile(String filename) {
        // Only builds the path; this does not create the directory or the file.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename);
    }

    /**
     * Installs, opens or shares a downloaded file through a chooser titled with the job's name.
     *
     * @param action index in R.array.file_actions_apk (0 install, 1 open, 2 share); any other value
     *               does nothing
     */
    public static void handleProceedExistingFile(Context context, File file, String title, int action) {
        // A file: URI pointing straight at the public Downloads path.
        Uri uri = Uri.fromFile(file);
        Intent intent;
        switch (action) {
            case ACTION_INSTALL:
                // The APK type is set whatever the extension, so action 0 is only meant for APK
                // files.
                intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, APK_TYPE);
                break;
            case ACTION_OPEN:
                intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, getMimeType(file));
                break;
            case ACTION_SHARE:
                // A send intent carries the file as a stream extra, not as the intent's data.
                intent = new Intent(Intent.ACTION_SEND).setType(getMimeType(file));
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.putExtra(Intent.EXTRA_SUBJECT, file.getName());
                break;
            default:
                return;
        }
        // A chooser makes the user pick a target app every time, even when a default is set.
        context.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * The MIME type for the file's extension, or the wildcard type when it is unknown.
     */
    private static String getMimeType(File file) {
        String name = file.getName();
        // With no dot, lastIndexOf gives -1 and the whole name is used: "README" becomes "readme",
        // while "12_app.apk" gives "apk". MimeTypeMap looks up lower-case extensions, hence the
        // lower-casing.
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // The wildcard type lets any app offer to handle an unknown file.
        return type != null ? type : "*/*";
    }
}
