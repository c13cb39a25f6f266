package com.wellebex.filegmu;

/**
 * Told of a download's progress and end; called on the download's thread.
 */
public interface IFileDownloadCallback {

	/**
	 * All three run on the download thread, so UI work has to be posted to the main thread.
	 */
	void onDownloadProcess(int total, int totalFileLength, boolean finished);

	void onDownloadFinish(boolean result, String info, String path);

	void onDownloadFail(String errorCode, String errorInfo);
}
