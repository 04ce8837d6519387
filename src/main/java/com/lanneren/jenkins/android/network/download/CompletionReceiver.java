/*
 * Receives download-complete broadcasts and acts only on the one whose id equals the loader's
 * currentDownloadId. For that download it queries the system DownloadManager by id, calls the
 * loader's ready callback with a null path if the status is successful, then unregisters itself
 * from the activity. Broadcasts for other ids are ignored and leave the receiver registered.
 */
package com.lanneren.jenkins.android.network.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

/**
 * Notifies the loader when its download has completed successfully.
 */
class CompletionReceiver extends BroadcastReceiver{
	final ManagerDownloadLoader loader;
	final Activity activity;


	CompletionReceiver(ManagerDownloadLoader loader,Activity activity) {
		this.loader=loader;
		this.activity=activity;
	}


	@Override
	public void onReceive(Context context, Intent intent) {
        // A broadcast without the extra yields 0, which is then compared like any other id.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

        if (downloadId != loader.currentDownloadId) {
            Log.v("DOWNLOAD_MANAGER", "Ingnoring unrelated download " + downloadId);
            return;
        }

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(loader.currentDownloadId);

        DownloadManager dm = loader.downloadManagerWeakReference.get();
        Cursor c = dm.query(query);
        if (c.moveToFirst()) {
            int columnIndex = c
                    .getColumnIndex(DownloadManager.COLUMN_STATUS);
            if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                // Null is passed because no local file path is read from the cursor.
                loader.downloadReadyCallback.onDownloadReady(null);
            }
        }
        c.close();
        // The download has ended, whether it succeeded, failed or was removed.
        activity.unregisterReceiver(this);
    }
}
