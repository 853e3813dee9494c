/*
 * Opens a PDF described by PDFParams in the in-app viewer, downloading it first when no encrypted
 * copy exists. openDocument looks on external storage for an acme-encrypt- file named after the
 * pdf id. If it is there, the file goes straight to decryption; otherwise the file is downloaded
 * from the base URL with DownloadManager, encrypted, then decrypted. EncryptListener and
 * DecryptListener carry the original arguments through these asynchronous steps. Only
 * DecryptListener.onCompleted starts MPSPDFPager, optionally finishes the calling activity and
 * fires OpenedListener. The other static helpers keep per-document manlist text in shared
 * preferences, show one-button alerts and open a viewer by URL.
 */
package com.ralrano.model.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.ralrano.download.DownloadManager;
import com.ralrano.download.DownloadService;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.utils.GKSDCardUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import ralrano.core.R;
import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.conceal.GKEncyptUtils;

import java.io.File;

public class PDFOpenHelper {

    /**
     * Relative to the external storage root; for a package named p it yields
     * Android/data/p/files/pdf/, and both the plain and the encrypted file names are appended to
     * it.
     */
    public static final String PDF_SAVE_PATH = "Android/data/" + AppConfig.getPackage() + "/files/pdf/";
    public static final String SUFFIX_INDEX="_suffix_index";
    public static final String SUFFIX_PAGE="_suffix_page";

    /**
     * Static and reassigned on every download in openDocument, so all calls share whichever
     * manager was fetched last.
     */
    private static DownloadManager mDownloadManager;
    /**
     * Called after the viewer activity has been started and after the optional finish of the
     * calling activity.
     */
    public interface OpenedListener{
        void opened();
    }
    /**
     * Same as the six-argument form, with no OpenedListener.
     */
    public static synchronized void openDocument(final Context context, final PDFParams params, final boolean closeBaseContext, final Activity shouldCloseActicity, PDFConfig.Direct direct){
        openDocument(context,params,closeBaseContext,shouldCloseActicity,direct,null);
    }
    /**
     * @param direct shouldCloseActicity only needs to be set when closeBaseContext is true
     */
    public static synchronized void openDocument(final Context context, final PDFParams params, final boolean closeBaseContext, final Activity shouldCloseActicity, PDFConfig.Direct direct, final OpenedListener listener){
        // The pdf id alone names both files, so params with the same id share one download; for id
        // 12 the plain file is 12.pdf and the encrypted one is acme-encrypt-12.pdf.
        String pdfId = params.getPdfId();
        String fileName =  pdfId +".pdf" ;
        String path = PDF_SAVE_PATH;
        File targetEncryptFile = new File(Environment.getExternalStorageDirectory(), path + "acme-encrypt-" + fileName);
        // An existing encrypted copy skips the SD card check, the wait dialog and the download.
        if (targetEncryptFile.exists()) {
            GKEncyptUtils.decrypt(targetEncryptFile, new DecryptListener(context, params, closeBaseContext, shouldCloseActicity, direct, listener));
        } else { // 未加密，可能暂时也未下载
            // Checked only on the download path, because the download writes to external storage.
            if (!GKSDCardUtils.isSDCardAvailable()) {
                showDialog(context, R.string.pdf_sdcard_disable);
                return;
            }
            mDownloadManager = DownloadService.getDownloadManager(context);
            // Shown for the whole download and dismissed on success, on failure or on a
            // DbException.
            final MPSWaitDialog dialog = new MPSWaitDialog(context, R.string.pdf_dialog_loading, false, null);
            dialog.show();
            try {
                // A leftover plain copy is deleted before the download, so no stale file sits at
                // the target path.
                final File fileD = new File(Environment.getExternalStorageDirectory(), path + fileName);
                if (fileD.exists()) {
                    fileD.delete();
                }
                // Results arrive later through this callback and openDocument returns at once, so
                // the synchronized lock covers only this setup, not the download or the crypto
                // steps.
                mDownloadManager.addNewDownload(params.getBaseUrl(), fileName, fileD.getAbsolutePath(), true, false, new RequestCallBack<File>() {
                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        // The plain download is handed to encryption, and EncryptListener then
                        // decrypts and opens it; exceptions here are only printed and no alert is
                        // shown.
                        try {
                            dialog.dismiss();
                            GKEncyptUtils.encypt(fileD, new EncryptListener(context, params, closeBaseContext, shouldCloseActicity, direct, listener));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        try {
                            dialog.dismiss();
                            // Removes the stored manlist text for this pdf id, so no entry remains
                            // for a document that failed to download.
                            removeSavedManlistContent(context, params.getPdfId());
                            // 下载失败
                            showDialog(context, R.string.pdf_download_failed);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
            } catch (DbException e) {
                // addNewDownload can throw before any callback runs, so the wait dialog has to be
                // dismissed here as well.
                e.printStackTrace();
                dialog.dismiss();
                showDialog(context, R.string.pdf_download_failed);
            }

        }

    }

    /**
     * Chooses the slide pair by direction before finishing; any other direction, including null,
     * finishes with the default transition, and exceptions are printed and swallowed.
     */
    private static synchronized void closeBaseActivity(PDFConfig.Direct direct,Activity activity) {
        try {
            if (direct == PDFConfig.Direct.ToPrevious) {
                activity.overridePendingTransition(com.ralrano.phone.R.anim.pdf_slide_left_in,com.ralrano.phone.R.anim.pdf_slide_right_out);
            } else if (direct == PDFConfig.Direct.ToNext) {
                activity.overridePendingTransition(com.ralrano.phone.R.anim.pdf_slide_right_in,com.ralrano.phone.R.anim.pdf_slide_left_out);
            }
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries the open arguments across the asynchronous encryption step. Only onCompleted
     * continues the chain; onStart does nothing and onError tells the user.
     */
    static class EncryptListener implements GKEncyptUtils.GKEncryptListener {
        private Context context;
        private PDFParams params;
        private boolean closeBaseContext;
        private Activity shouldCloseActicity;
        private PDFConfig.Direct direct;
        private OpenedListener listener;

        /**
         * Holds the same six values as openDocument, so the chain can resume after encryption
         * finishes.
         */
        public EncryptListener(Context context, PDFParams pdfParams, boolean closeBaseContext, Activity shouldCloseActicity, PDFConfig.Direct direct,OpenedListener listener) {
            this.context = context;
            this.params = pdfParams;
            this.closeBaseContext = closeBaseContext;
            this.shouldCloseActicity = shouldCloseActicity;
            this.direct = direct;
            this.listener = listener;
        }

        @Override
        public void onStart(File file) {

        }

        @Override
        public void onError(String msg) {
            // 加密出错
            showDialog(context, R.string.pdf_download_failed);
        }

        @Override
        public void onCompleted(File file) {
            // Passes the encrypted result straight to decryption, which reaches the viewer through
            // the same DecryptListener used when an encrypted file already exists.
            GKEncyptUtils.decrypt(file, new DecryptListener(context, params, closeBaseContext, shouldCloseActicity, direct, listener));
        }
    }


    /**
     * Last step of every openDocument path: on error it shows the download-failed alert, and on
     * completion it launches the viewer.
     */
    static class DecryptListener implements GKEncyptUtils.GKEncryptListener {

        private Context context;
        private PDFParams params;
        private boolean closeBaseContext;
        private Activity shouldCloseActicity;
        private PDFConfig.Direct direct;
        private OpenedListener listener;

        public DecryptListener(Context context, PDFParams pdfParams, boolean closeBaseContext, Activity shouldCloseActicity, PDFConfig.Direct direct,OpenedListener listener) {
            this.context = context;
            this.params = pdfParams;
            this.closeBaseContext = closeBaseContext;
            this.shouldCloseActicity = shouldCloseActicity;
            this.direct = direct;
            this.listener = listener;
        }

        @Override
        public void onStart(File file) {

        }

        @Override
        public void onError(String msg) {
            showDialog(context, R.string.pdf_download_failed);
        }

        @Override
        public void onCompleted(final File file) {
            Log.e("PDF参数",params.toString()+" "+file.getAbsolutePath());
            // setClass makes the intent explicit to MPSPDFPager, while the file Uri stays as its
            // data; the params travel as the Serializable extra pdf_params.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
            intent.setClass(context, MPSPDFPager.class);
            intent.putExtra("pdf_params", params);
            context.startActivity(intent);
            // The caller is finished only when the flag and the activity are both set, and only
            // after the viewer has been started.
            if (closeBaseContext && shouldCloseActicity != null) {
                closeBaseActivity(direct, shouldCloseActicity);
            }
            if(listener!=null){
                listener.opened();
            }
        }
    }

    /**
     * Stores the text under the key <package>.<pdfId> in the private pdf_manlist.pref file; commit
     * writes it before returning.
     */
    public static void saveManlistContent(Context context, String pdfId, String content) {
        SharedPreferences pref = context.getSharedPreferences("pdf_manlist.pref", Context.MODE_PRIVATE);
        String key = AppConfig.getPackage()+"."+pdfId;
        pref.edit().putString(key, content).commit();
    }

    /**
     * Returns null when nothing was saved for this id or when the entry was removed after a failed
     * download.
     */
    public static String getManlistContent(Context context, String pdfId){
        SharedPreferences pref = context.getSharedPreferences("pdf_manlist.pref", Context.MODE_PRIVATE);
        String key = AppConfig.getPackage()+"."+pdfId;
        return pref.getString(key,null);
    }

    public static void removeSavedManlistContent(Context context, String pdfId) {
        SharedPreferences pref = context.getSharedPreferences("pdf_manlist.pref", Context.MODE_PRIVATE);
        String key = AppConfig.getPackage()+"."+pdfId;
        pref.edit().remove(key).commit();
    }

    /**
     * One-button alert with the general title and a message taken from a string resource; confirm
     * only dismisses it.
     */
    public static void showDialog(Context context, int msgId) {
        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(context);
        builder.setTitle(R.string.dialog_general_title);
        builder.setMessage(msgId);
        builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {

            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Same alert with a literal text: the title argument becomes the message body, and the heading
     * stays dialog_general_title.
     */
    public static void showDialog(Context context, String title) {
        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(context);
        builder.setTitle(R.string.dialog_general_title);
        builder.setMessage(title);
        builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {

            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Starts PdfActivity with the raw URL in the url extra, skipping the download and encryption
     * path.
     */
    public static void openPDFByUrl(Context context,String url){
        Intent intent = new Intent (context, PdfActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
}
