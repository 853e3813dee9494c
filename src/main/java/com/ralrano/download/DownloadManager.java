package com.ralrano.download;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The download queue of course videos and PDFs. Each download is kept, by file key name and URL,
 * until it finishes, fails or is removed.
 */
public class DownloadManager {

	private final List<DownloadInfo> mDownloadInfoList = new ArrayList<DownloadInfo>();
	private final Context mContext;

	DownloadManager(Context appContext) {
		mContext = appContext;
	}

	public int getDownloadInfoListCount() {
		return mDownloadInfoList.size();
	}

	/**
	 * Starts downloading url to target. The callback gets the progress; the entry leaves the queue
	 * once the download finished or failed.
	 */
	public void addNewDownload(String url, String fileName, String target, boolean autoResume,
			boolean autoRename, final RequestCallBack<File> callback) throws DbException {
		final DownloadInfo info = new DownloadInfo(url, fileName, target);
		RequestCallBack<File> wrapper = new RequestCallBack<File>() {
			@Override
			public void onStart() {
				if (callback != null) callback.onStart();
			}

			@Override
			public void onCancelled() {
				if (callback != null) callback.onCancelled();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				if (callback != null) callback.onLoading(total, current, isUploading);
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				mDownloadInfoList.remove(info);
				if (callback != null) callback.onSuccess(responseInfo);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				mDownloadInfoList.remove(info);
				if (callback != null) callback.onFailure(error, msg);
			}
		};
		mDownloadInfoList.add(info);
		info.handler = new HttpUtils().download(url, target, autoResume, autoRename, wrapper);
	}

	/** The queue position of the download with this file key name and URL, or -1. */
	public int getDownloadInfoIndex(String fileName, String url) throws DbException {
		for (int i = 0; i < mDownloadInfoList.size(); i++) {
			DownloadInfo info = mDownloadInfoList.get(i);
			if (info.fileName.equals(fileName) && info.url.equals(url)) {
				return i;
			}
		}
		return -1;
	}

	/** Stops the download at this position and drops it from the queue; -1 does nothing. */
	public void removeDownload(int index) throws DbException {
		if (index < 0 || index >= mDownloadInfoList.size()) {
			return;
		}
		DownloadInfo info = mDownloadInfoList.remove(index);
		if (info.handler != null) {
			info.handler.cancel();
		}
	}

	/** Stops every running download (the service is going away). */
	public void stopAllDownload() {
		for (DownloadInfo info : mDownloadInfoList) {
			if (info.handler != null) {
				info.handler.cancel();
			}
		}
		mDownloadInfoList.clear();
	}

	private static class DownloadInfo {
		final String url;
		final String fileName;
		final String fileSavePath;
		HttpHandler<File> handler;

		DownloadInfo(String url, String fileName, String fileSavePath) {
			this.url = url;
			this.fileName = fileName;
			this.fileSavePath = fileSavePath;
		}
	}
}
