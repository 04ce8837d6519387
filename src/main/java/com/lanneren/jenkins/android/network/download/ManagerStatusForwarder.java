/*
 * Adapts a ManualDownloadLoader status callback to the manager loader's status interface, so both
 * loader kinds report progress arrays through the same callback.
 */
package com.lanneren.jenkins.android.network.download;

/**
 * Status forwarder.
 */
final class ManagerStatusForwarder implements ManagerDownloadLoader.DownloadStatusUpdateCallback {
    final ManualDownloadLoader.DownloadStatusUpdateCallback statusCallback;


    /**
     * Construct status forwarder.
     * @param statusCallback statusCallback
     */
    ManagerStatusForwarder(ManualDownloadLoader.DownloadStatusUpdateCallback statusCallback) {
        this.statusCallback = statusCallback;
    }


    @Override
    public void onStatusUpdate(Integer[] status) {
        this.statusCallback.onStatusUpdate(status);
    }
}
