/*
 * Downloads a PDF from the URL in the intent extra "url" with FileDownloader into the app cache,
 * then shows it in a PDFView. onCreate starts the download task and keeps it in mTask, completed()
 * hides the loading text and calls show(), and onDestroy pauses the task. Download and render
 * errors both end as a message in the loading text view.
 */
package com.ralrano.model.media;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.ralrano.app.BaseActivity;
import com.ralrano.phone.R;
import com.ralrano.utils.GeneralTools;

import java.io.File;

/**
 * Shows a PDF given by URL (extra "url"), as PDFOpenHelper.openPDFByUrl opens it: the file is
 * downloaded to cache/pdf/ and shown page by page, with "page/count" in the title bar. No
 * encryption and no progress report.
 */
public class PdfActivity extends BaseActivity {

    private PDFView mPDFView;
    private TextView mTitle;
    private TextView mLoading;
    private BaseDownloadTask mTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_activity);
        mPDFView = (PDFView) findViewById(R.id.pdf_view);
        mTitle = (TextView) findViewById(R.id.pdf_title);
        mLoading = (TextView) findViewById(R.id.pdf_loading);
        ImageView back = (ImageView) findViewById(R.id.pdf_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String url = getIntent().getStringExtra("url");
        // With no URL the toast shows and the activity closes; return keeps the download code
        // below from running.
        if (GeneralTools.isEmpty(url)) {
            GeneralTools.showToast(this, R.string.pdf_open_http_failed);
            finish();
            return;
        }
        // The cache file is named after the URL's last path segment, so a path ending /docs/a.pdf
        // saves to cache/pdf/a.pdf, and two URLs with the same last segment share one file.
        final File file = new File(getCacheDir(), "pdf/" + Uri.parse(url).getLastPathSegment());
        mTask = FileDownloader.getImpl().create(url).setPath(file.getAbsolutePath())
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void completed(BaseDownloadTask task) {
                        mLoading.setVisibility(View.GONE);
                        show(file);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        // The loading view stays visible and only its text changes.
                        mLoading.setText(R.string.pdf_download_failed);
                    }
                });
        mTask.start();
    }

    @Override
    protected void onDestroy() {
        // Pausing stops a transfer that is still running when the screen closes.
        if (mTask != null) {
            mTask.pause();
            mTask = null;
        }
        super.onDestroy();
    }

    private void show(File file) {
        // Horizontal swiping with snap and fling moves one whole page per gesture.
        mPDFView.fromFile(file)
                .swipeHorizontal(true)
                .pageSnap(true)
                .pageFling(true)
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int nbPages) {
                        mTitle.setText("1/" + nbPages);
                    }
                })
                .onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {
                        // page is zero-based: the first page of a five-page file shows as 1/5.
                        mTitle.setText((page + 1) + "/" + pageCount);
                    }
                })
                .onError(new OnErrorListener() {
                    @Override
                    public void onError(Throwable t) {
                        // Made visible again because completed() hid it before rendering began.
                        mLoading.setVisibility(View.VISIBLE);
                        mLoading.setText(R.string.pdf_open_failed);
                    }
                })
                .load();
    }
}
