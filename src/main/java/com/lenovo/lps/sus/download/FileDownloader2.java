/*
 * Downloads one file over HTTP on its own background thread into saveDir/fileName, resuming from
 * any bytes already on disk by sending a Range header and appending to the file. Before
 * connecting, run compares the existing file with the expected size, keeps a per-URL failure count
 * in shared preferences, and sends a begin report when a report URL is set. Progress, completion
 * and failure go to the DownloadListener. cancel and stopDownload set a volatile flag that run
 * checks before the request and between reads. A run counts as successful only when the stream
 * ends and the byte total equals fileSize exactly; a failed run calls notifyDone after a
 * two-second pause.
 */
package com.lenovo.lps.sus.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.lps.sus.control.ReportSender;
import com.lenovo.lps.sus.util.Logger;
import com.lenovo.lps.sus.util.NetworkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class FileDownloader2 extends Thread {
	/**
	 * Volatile because cancel and stopDownload write it from another thread while run reads it.
	 */
	private volatile boolean stopped = false;

	private Context context;
	private String tag = null;
	private String url = null;
	private long fileSize = 0;
	private DownloadListener listener;
	private File saveDir = null;
	private String fileName = null;
	private String filePath = null;
	/**
	 * Kept within 0..4; each level adds one second to the six-second connect timeout.
	 */
	private int timeoutLevel = 0;
	private String reportUrl = null;

	public FileDownloader2(Context context, int level, String tag,
			String url, long fileSize, File saveDir,
			String fileName, String reportUrl, DownloadListener listener) {
        this.context = context;
        this.listener = listener;
        // Out-of-range levels fall back to 0: level 7 gives 0 and a 6000 ms connect timeout, while
        // level 3 gives 9000 ms.
        this.timeoutLevel = level < 0 || level >= 5 ? 0 : level;

        this.tag = tag;
        if (this.tag == null) {
            this.tag = "SUSDownloadManager";
        }
        this.url = url;
        this.fileSize = fileSize;
        this.saveDir = saveDir;
        this.fileName = fileName;
        // saveDir must not be null here, or the constructor throws NullPointerException.
        this.filePath = saveDir.toString() + "/" + this.fileName;
        this.reportUrl = reportUrl;
	}

	private void notifyComplete(String path, int failnum, long downloadTime,
			long downloadSize, String downLoadType, long downloadFileSize) {
		// Both notify helpers do nothing while no listener is set.
		if (listener != null)
			listener.notifyComplete(path, failnum, downloadTime, downloadSize,
                    downLoadType, downloadFileSize);
	}

	private void notifyDone(boolean stopped) {
		if (listener != null)
			listener.notifyDone(stopped);
	}

	public void cancel() {
		// The flag is only seen at the next check, so a read that is already blocked runs until it
		// returns or times out.
		stopped = true;
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	public void stopDownload() {
		stopped = true;
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		// An empty path returns without telling the listener anything.
		if (filePath == null
				|| (filePath != null && filePath.length() == 0))
			return;

		SharedPreferences sharedPreferences = context.getSharedPreferences(
		        "SUS_IDENTIFICATIONFILE", Context.MODE_PRIVATE);
		String downloadURLBefore = sharedPreferences.getString(
		        "SUS_IDENTIFICATIONFILE_DOWNLOADURL", null);
		int failnum = sharedPreferences.getInt("SUS_DOWNLOAD_FAIL_NUM", 0);
		// The failure count belongs to the stored URL and restarts at 0 when the URL changes.
		if (downloadURLBefore == null || !downloadURLBefore.equals(url)) {
			failnum = 0;
		}

		String downLoadType = "CONTINUEDL";
		if (filePath != null) {
			File fileCheck = new File(filePath);
			if (fileCheck.exists()) {
				long checkSize = fileCheck.length();

				// A file of exactly fileSize completes at once with zero time and size. A larger
				// file is deleted and the count reset. A shorter one counts as a retry: for
				// fileSize 1000, 400 bytes on disk and a stored count of 2, failnum becomes 3.
				if (checkSize == fileSize) {
					notifyComplete(filePath, failnum, 0, 0,
                            "CONTINUEDL", checkSize);
					return;
				} else if (checkSize > fileSize) {
					fileCheck.delete();
					failnum = 0;
				} else {
					failnum++;
				}
			} else {
				failnum = 0;
			}
		}

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("SUS_IDENTIFICATIONFILE_DOWNLOADURL", url);
		editor.putInt("SUS_DOWNLOAD_FAIL_NUM", failnum);
		// commit writes synchronously before any network work, so the next run sees this attempt's
		// count even if this one fails.
		editor.commit();

		long tInit = System.currentTimeMillis();
		long bytesSoFar = 0;
		long bytesTotal = 0;
		long downloadSizeBefore = 0;

		HttpClient httpClient = null;
		// 491 is the default failure result; only a clean end of stream sets 200, and 400 and 193
		// also end as failures.
		int downloadStatusCode = 491;
		HttpGet httpGet = null;
		FileOutputStream fos = null;
		InputStream input = null;
		try {
			byte[] buffer = new byte[2048];

			boolean exsitData = false;
			long sizeExisted = 0;
			if (filePath != null) {
				// The file is checked again after the possible delete; a positive length makes
				// this a resume, with bytesSoFar starting at the size on disk.
				File existingFile = new File(filePath);
				if (existingFile.exists()) {
					sizeExisted = existingFile.length();
					if (sizeExisted > 0) {
						downloadSizeBefore = sizeExisted;
						bytesSoFar = sizeExisted;
						exsitData = true;
					}
				}
			}

			if (exsitData == false) {
				downLoadType = "FIRSTDL";
			}

			if (this.reportUrl != null && this.reportUrl.length() > 0) {
				// The fail count, download type and pre-existing size go out as query parameters
				// on a separate ReportSender thread.
				String tempUrl = this.reportUrl + "&fnum=" + failnum
						+ "&dtype=" + downLoadType + "&dlfsize="
						+ downloadSizeBefore;
				ReportSender rp = new ReportSender(tempUrl);
				rp.start();
				Logger.info("SUS",
	                    "generateReportDownloadBeginURL! reportDownloadBeginUrl="
	                    + tempUrl);
			}

			if (listener != null) {
				// Initial progress is sent only when fileSize is positive and not already
				// exceeded.
				if (this.fileSize > 0 && this.fileSize >= bytesSoFar)
					listener.notifyProgress(
					        bytesSoFar > 0 ? bytesSoFar : 0,
					        this.fileSize,
	                        downLoadType, true);
			}

			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					6000 + timeoutLevel * 1000);
			HttpConnectionParams.setSoTimeout(httpParameters, 10000);
			httpClient = new DefaultHttpClient(httpParameters);
			if (!this.stopped) {
				httpGet = new HttpGet(url);

				// For 400 bytes on disk this sends "bytes=400-", asking for the rest of the file.
				if (exsitData) {
                    httpGet.addHeader("Range", "bytes="
                            + bytesSoFar + "-");
				}

				bytesTotal = 0;
				HttpResponse httpResponse = null;
				try {
					// Every failure below aborts the request and leaves httpResponse null, so
					// response handling is skipped and the run ends as a failure.
					httpResponse = httpClient.execute(httpGet);
				} catch (IllegalArgumentException iae) {
					Logger.info("SUS",
                            "Arg exception trying to execute request for "
                            + url + " : " + iae);
					if (httpGet != null) {
						httpGet.abort();
						httpGet = null;
					}
					downloadStatusCode = 400;
				} catch (SocketException se) {
					Logger.info("SUS",
                            "timeout exception trying to execute request for "
                            + url + " : " + se);

					if (httpGet != null) {
						httpGet.abort();
						httpGet = null;
					}
					downloadStatusCode = 491;
				} catch (IOException ioe) {
					if (NetworkUtil.isNetworkAvailable(context)) {
						Logger.debug("SUS",
                                "Execute Failed " + url + ", Net Up");
					} else {
						Logger.debug("SUS",
                                "Execute Failed " + url + ", Net Down");
					}

					if (httpGet != null) {
						httpGet.abort();
						httpGet = null;
					}
					downloadStatusCode = 491;
				} catch (Exception e) {
					Logger.info("SUS",
                            "Exception trying to execute request for "
                            + url + " : " + e);
					if (httpGet != null) {
						httpGet.abort();
						httpGet = null;
					}
					downloadStatusCode = 491;
				}

				if (httpResponse != null) {
					int statusCode = httpResponse.getStatusLine()
							.getStatusCode();

					if (statusCode == HttpStatus.SC_SERVICE_UNAVAILABLE) {
						Logger.debug("SUS", "got HTTP response code 503");
						httpGet.abort();
						httpGet = null;
						downloadStatusCode = 193;
					} else if ((!exsitData && statusCode == HttpStatus.SC_OK)
							|| (exsitData && statusCode == HttpStatus.SC_PARTIAL_CONTENT)) {
						Logger.debug("SUS", "received response for " + url);

						Header header = httpResponse
								.getFirstHeader("Content-Length");
						String contentLength = null;
						if (header != null) {
							contentLength = header.getValue();
							if (contentLength != null) {
								// A mismatch is only logged. A non-numeric header throws
								// NumberFormatException, which the outer RuntimeException handler
								// turns into 491. With fileSize 1000 and 400 bytes on disk, a
								// length of 600 matches.
								int contentLengthInt = Integer.parseInt(contentLength);
								if ((contentLengthInt + bytesSoFar) != this.fileSize) {
									Logger.error("SUS",
                                            "fileSize error!!! fileSize=%d"
                                                    + this.fileSize
                                                    + ";"
                                                    + " contentLength=%d" + contentLengthInt);
								}
							}
						}

						int bytesRead = 0;
						long bytesTotalLast = 0;

						try {
							input = httpResponse.getEntity().getContent();
						} catch (IOException e) {
							if (NetworkUtil.isNetworkAvailable(context))
								Logger.debug("SUS", "Get Failed "
										+ url + ", Net Up");
							else
								Logger.debug("SUS", "Get Failed "
										+ url + ", Net Down");
							if (httpGet != null) {
								httpGet.abort();
								httpGet = null;
							}
						}

						if (input != null) {
							// Each pass checks the stop flag, reads, tests for end of stream,
							// opens the output if needed, writes and then reports progress.
							while (true) {
								if (stopped) {
									if (httpGet != null) {
										httpGet.abort();
										httpGet = null;
									}
									break;
								}

								try {
									bytesRead = input.read(buffer);
								} catch (IOException e) {
									if (NetworkUtil.isNetworkAvailable(context))
										Logger.debug("SUS", "Read Failed "
												+ url + " Net Up");
									else
										Logger.debug("SUS", "Read Failed "
												+ url + ", Net Down");
									httpGet.abort();
									httpGet = null;
									break;
								}

								if (bytesRead == -1) {
									Logger.info("SUS", "download end!,"
											+ "bytesRead=" + bytesRead
											+ "; bytesSoFar=" + bytesSoFar
											+ "; headerContentLength="
											+ contentLength + ", for "
											+ url);

									// A stream that ends short of fileSize leaves the status at
									// 491, keeping the partial file for a later resume.
									if (bytesSoFar == this.fileSize) {
										Logger.debug("SUS", "download completed for " + url);
										downloadStatusCode = 200;
									} else if (bytesSoFar > this.fileSize) {
										Logger.error("SUS",
		                                        "download fail!!! bytesSoFar="
		                                                + bytesSoFar + "; mFileSize="
		                                                + this.fileSize + ". for " + url);
									}
									break;
								}

								if (fos == null) {
									try {
										// Opened on the first data in append mode, so the bytes
										// already on disk stay ahead of the ranged response. A
										// failure to open or write breaks out with the status
										// still 491.
										fos = new FileOutputStream(filePath, true);
									} catch (IOException ioe) {
										break;
									}
								}

								try {
									fos.write(buffer, 0, bytesRead);
									bytesSoFar += bytesRead;
								} catch (IOException ioe) {
									break;
								}

								if (listener != null) {
									// report progress once more than 1/128 of the file arrived since the last report
									long bytesSinceReport = bytesSoFar - bytesTotalLast;
									// bytesTotal counts only this run's bytes and is reported as
									// the downloaded size, while bytesSoFar includes what was on
									// disk.
									bytesTotal += bytesRead;
									// Shifting left by 7 multiplies by 128: with fileSize
									// 1,280,000 a report fires once more than 10,000 bytes have
									// arrived since the last one.
									if (bytesSinceReport >= 0
											&& (bytesSinceReport << 7) > fileSize) {
										listener.notifyProgress(bytesSoFar, fileSize,
		                                        downLoadType, false);
										bytesTotalLast = bytesSoFar;
									}
								}
							}
						}
					} else {
						// Any other status, including 503 handled above, ends without reading the
						// body.
						Logger.info("SUS",
								"http error " + statusCode
										+ " for download " + url);
						Header header = httpResponse.getFirstHeader("Content-Length");
						String strContentLength = null;
						if (header != null) {
							strContentLength = header.getValue();
						}
						if (httpGet != null) {
							httpGet.abort();
						}
					}
				}
			}
		} catch (RuntimeException e) {
			// This also catches unchecked failures from parsing and the HTTP client, so the run
			// still reaches the result handling.
			Logger.info("SUS", "Exception for " + url + e.toString());
			downloadStatusCode = 491;
		} finally {
			// Runs on every path, aborting any request still open and closing the stream and the
			// file.
			if (httpGet != null) {
				httpGet.abort();
			}
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					// ignored
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Logger.debug("SUS",
							"exception when closing the file after download : " + e);
				}
			}
		}

		int code = 491;
		// A 200 status alone is not enough; the byte count on disk must also match.
		if (bytesSoFar == this.fileSize
				&& 200 == downloadStatusCode) {
			code = 200;
		}

		if (code == 200) {
			long tNow = System.currentTimeMillis();
			// Reports elapsed milliseconds, this run's bytes, the download type and the size that
			// was on disk before.
			notifyComplete(filePath, failnum, tNow - tInit,
                    bytesTotal, downLoadType, downloadSizeBefore);
		} else {
			// Only an overrun file is deleted so the next run starts fresh; a short file is kept
			// for resuming.
			if (bytesSoFar > this.fileSize) {
				if (filePath != null) {
					File file = new File(filePath);
					if (file.exists())
						file.delete();
				}

				Logger.error("SUS",
                        "download fail!!! delete the file! path2fileName="
                        + this.filePath);
			}
			try {
				// An interrupt during the pause is only logged and notifyDone still follows.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				Logger.debug("SUS",
                        "exception when sleeping the thread : " + e);
			}
			// Passing the flag lets the listener tell a cancel apart from a failure.
			notifyDone(this.stopped);
		}
	}
}
