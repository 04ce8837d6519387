/*
 * Wraps a caller's ready callback as a ManagerDownloadLoader.DownloadReadyCallback and hands each
 * path on to it unchanged, including a null path.
 */
package com.lanneren.jenkins.android.network.download;

/**
 * Ready forwarder.
 */
final class ManagerReadyForwarder implements ManagerDownloadLoader.DownloadReadyCallback {
    final ManagerDownloadLoader.DownloadReadyCallback readyCallback;


    /**
     * Construct the ready forwarder.
     * @param readyCallback readyCallback
     */
    ManagerReadyForwarder(ManagerDownloadLoader.DownloadReadyCallback readyCallback) {
        this.readyCallback = readyCallback;
    }


    @Override
    public void onDownloadReady(String path) {
        this.readyCallback.onDownloadReady(path);
    }
}
