package com.lanneren.jenkins.android.network.download;

/**
 * Base class for download loaders.
 */
public abstract class DownloadLoader {

	/**
	 * Cancel download.
	 */
	public abstract void cancelDownload();
}
