/*
 * Adapts a ManagerDownloadLoader ready callback to the manual loader's ready interface, passing
 * each path through unchanged.
 */
package com.lanneren.jenkins.android.network.download;

/**
 * Ready forwarder.
 */
final class ManualReadyForwarder implements ManualDownloadLoader.ManualDownloadReadyCallback{
	final ManagerDownloadLoader.DownloadReadyCallback readyCallback;


	/**
	 * Construct the ready forwarder.
	 * @param readyCallback readyCallback
	 */
	ManualReadyForwarder(ManagerDownloadLoader.DownloadReadyCallback readyCallback){
		this.readyCallback = readyCallback;
	}


	@Override
	public void onDownloadReady(String path) {
		this.readyCallback.onDownloadReady(path);
	}
}
