package com.lenovo.lps.sus.download;

/** What FileDownloader2 tells about a download. */
public interface DownloadListener {

    /** Bytes so far out of total; first is true for the report before any byte is read. */
    void notifyProgress(long bytesSoFar, long total, String downLoadType, boolean first);

    /** The whole file is at path. downLoadType is FIRSTDL or CONTINUEDL. */
    void notifyComplete(String path, int failnum, long downloadTime, long downloadSize, String downLoadType,
                        long downloadFileSize);

    /** The download ended without the whole file; stopped tells whether it was cancelled. */
    void notifyDone(boolean stopped);
}
