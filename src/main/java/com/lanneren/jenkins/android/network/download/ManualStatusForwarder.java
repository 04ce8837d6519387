/*
 * Wraps a ManualDownloadLoader status callback and hands each progress array to it unchanged,
 * keeping the manual path's callback separate.
 */
package com.lanneren.jenkins.android.network.download;

/**
 * Status forwarder.
 */
final class ManualStatusForwarder implements ManualDownloadLoader.DownloadStatusUpdateCallback{
	final ManualDownloadLoader.DownloadStatusUpdateCallback statusCallback;


	/**
	 * Construct status forwarder.
	 * @param statusCallback statusCallback
	 */
	ManualStatusForwarder(ManualDownloadLoader.DownloadStatusUpdateCallback statusCallback){
		this.statusCallback=statusCallback;
	}


	@Override
	public void onStatusUpdate(Integer[] status) {
		this.statusCallback.onStatusUpdate(status);
	}
}
