/*
 * Holds a single static DownloadManager, built on the first request, and starts this service at
 * the same moment so a service runs while downloads go on. On destroy every download is cancelled
 * and the manager is dropped, so the next request builds a new one.
 */
package com.ralrano.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the app's process alive while downloads run and holds the one DownloadManager.
 */
public class DownloadService extends Service {

	private static DownloadManager DOWNLOAD_MANAGER;

	public static DownloadManager getDownloadManager(Context appContext) {
		if (DOWNLOAD_MANAGER == null) {
			// The application context keeps the manager from holding on to an activity.
			DOWNLOAD_MANAGER = new DownloadManager(appContext.getApplicationContext());
			appContext.startService(new Intent(appContext, DownloadService.class));
		}
		return DOWNLOAD_MANAGER;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		if (DOWNLOAD_MANAGER != null) {
			DOWNLOAD_MANAGER.stopAllDownload();
			DOWNLOAD_MANAGER = null;
		}
		super.onDestroy();
	}
}
