package com.lanneren.jenkins.android.network.download;

import android.app.DownloadManager;
import android.database.Cursor;

/**
 * Polls the download manager and reports progress changes until the download ends.
 */
class ProgressPoller implements Runnable{
	final ManagerDownloadLoader loader;
	final long downloadId;

	ProgressPoller(ManagerDownloadLoader loader,long downloadId){
		this.loader=loader;
		this.downloadId=downloadId;
	}


	@Override
	public void run() {
		// Polls without any sleep. The loop ends on success or failure, or when the download or
		// the manager is gone (a cancelled download is removed), or the manager answers no cursor.
		boolean downloading = true;
        int progress = 0;
        int prevProgress = progress;

        while (downloading) {
            DownloadManager.Query q = new DownloadManager.Query();
            q.setFilterById(downloadId);

            DownloadManager dm = loader.downloadManagerWeakReference.get();
            if (dm == null)
                break;

            Cursor cursor = dm.query(q);
            if (cursor == null)
                break;

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                long bytes_downloaded = cursor.getLong(cursor
                        .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                long bytes_total = cursor.getLong(cursor
                        .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                int dl_status = cursor.getInt(cursor
                        .getColumnIndex(DownloadManager.COLUMN_STATUS));

                if (dl_status == DownloadManager.STATUS_SUCCESSFUL || dl_status == DownloadManager.STATUS_FAILED) {
                    downloading = false;
                }

                if (bytes_total > 0) {
                    // Multiplying by 100L avoids int overflow. For example, 50 of 200 bytes gives
                    // 25. An unknown total reports 1.
                    progress = (int) ((bytes_downloaded * 100L) / bytes_total);
                } else {
                    progress = 1;
                }

                // Only changes are reported, and the callback runs on this background thread.
                if (progress != prevProgress) {
                    loader.downloadStatusUpdateCallback.onStatusUpdate(new Integer[]{progress});
                    prevProgress = progress;
                }
            } else {
                downloading = false;
            }

            cursor.close();
        }
	}
}
