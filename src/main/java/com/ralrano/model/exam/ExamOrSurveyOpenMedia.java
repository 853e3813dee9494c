/*
 * Opens media from an exam or survey question on an Activity. Video, audio-only playback and
 * single images start viewer screens through Intents, and image documents go to
 * PDFImageOpenHelper. openPDFDocument opens a PDF by id: it uses a stored manlist when there is
 * one, otherwise it fetches, saves and opens the manlist. When that request fails or returns
 * nothing, download fetches a .gkp description for the image pager, or opens the PDF by URL.
 * openMedia is the only place that sets mContext, which the other methods read.
 */
package com.ralrano.model.exam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.model.media.MPSGestureImagePager;
import com.ralrano.model.media.MPSPDFImgPager;
import com.ralrano.model.media.MPSVideoPlayerPager;
import com.ralrano.model.media.PDFConfig;
import com.ralrano.model.media.PDFImageOpenHelper;
import com.ralrano.model.media.PDFManlist;
import com.ralrano.model.media.PDFOpenHelper;
import com.ralrano.model.media.PDFParams;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import gikoomlp.core.pdf.PDFGkp;

import ralrano.core.R;
import ralrano.core.component.MPSWaitDialog;

import org.json.JSONObject;
import com.ralrano.oem.controller.AppConfig;

public class ExamOrSurveyOpenMedia {

    /**
     * Set on every openMedia call, even when that call then returns early; the PDF paths and
     * download's listeners read it later.
     */
    private Activity mContext = null;
    /**
     * Shown before the manlist request and dismissed by whichever listener ends the chain,
     * possibly one of download's.
     */
    private MPSWaitDialog mDialog = null;
    private VolleyRequestHelper mRequestHelper = null;

    private ExamOrSurveyOpenMedia(final MPSWaitDialog waitDialog,VolleyRequestHelper requestHelper) {
        this.mDialog  = waitDialog;
        this.mRequestHelper = requestHelper;
    }

    /**
     * Each call gives a new instance holding the caller's dialog and request helper. None is kept
     * in a static field, so a finished screen is not held.
     */
    public static ExamOrSurveyOpenMedia getInstance(final MPSWaitDialog waitDialog,VolleyRequestHelper requestHelper) {
       return new ExamOrSurveyOpenMedia(waitDialog,requestHelper);
    }

    /**
     * type selects the viewer: 1 is network video; 2 is audio-only playback in the same player,
     * with ratio updates and history saving off; 3 is an image; 4 is an image document. Any other
     * value does nothing.
     */
    public void openMedia(Activity context, int type, String title, final String url) {
        this.mContext = context;
        // The assignment above runs first, so a finishing Activity still replaces the stored
        // context.
        if (mContext == null || mContext.isFinishing()) {
            return;
        }
        if (1 == type) {
            Intent _intent2 = new Intent();
			Bundle _bundle2 = new Bundle();
			_bundle2.putString("video_url", url);
			_bundle2.putString("play_type", "network");
			_intent2.putExtras(_bundle2);
			_intent2.setClass(mContext, MPSVideoPlayerPager.class);
			mContext.startActivity(_intent2);
        } else if (2 == type) {
            Intent _intent2 = new Intent();
			Bundle _bundle2 = new Bundle();
			_bundle2.putString("video_url", url);
			_bundle2.putBoolean("update_ratio_able", false);
			_bundle2.putBoolean("save_history_play",false);
			_bundle2.putBoolean("only_mp3", true);
			_intent2.putExtras(_bundle2);
			_intent2.setClass(mContext, MPSVideoPlayerPager.class);
			mContext.startActivity(_intent2);
        } else if (4 == type) {
        	// title and url are passed on; the other arguments are fixed here.
        	PDFImageOpenHelper.openIMGDocument(mContext, mDialog, mRequestHelper, "",  false, title, url, 0, false);
        } else if (3 == type) {
            Intent _intent2 = new Intent(mContext, MPSGestureImagePager.class);
            _intent2.putExtra("image_path", url);
            _intent2.putExtra("image_type", 1);
            mContext.startActivity(_intent2);
        }
    }

    private void openPDFDocument(final String pdfId, final String baseUrl) {
        if (mContext == null || mContext.isFinishing()) {
            return;
        }

        // Both baseUrl and pdfId must be non-empty; otherwise a dialog reports missing parameters
        // and nothing is requested.
        if (GeneralTools.isAnyEmpty(baseUrl,pdfId)) {
            PDFOpenHelper.showDialog(mContext, R.string.pdf_params_null);
            return;
        }

        // A manlist saved earlier under pdfId skips the network and opens through the else branch
        // below.
        String _manlistContent = PDFOpenHelper.getManlistContent(mContext,pdfId);
        if (GeneralTools.isEmpty(_manlistContent)) {
            if (!GeneralTools.isNetworkConnected()) {
                PDFOpenHelper.showDialog(mContext, R.string.common_network_disable);
                return;
            }
            // A null response, or an error with no network response, goes to download without
            // being dismissed here, so download's listeners dismiss it.
            mDialog.show();
            final Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (null != response) {
                        mDialog.dismiss();
                        // Saving the raw response under pdfId makes the next call for this id take
                        // the cached branch.
                        PDFOpenHelper.saveManlistContent(mContext, pdfId, response.toString());
                        GeneralTools.dazhi("pdf配置内容---》" + response.toString());
                        PDFManlist _pdfManlist = GeneralTools.convertJsonToObject(response.toString(), PDFManlist.class);
                        PDFParams _param = new PDFParams(baseUrl,_pdfManlist,null,false,pdfId,false,false);
                        PDFOpenHelper.openDocument(mContext, _param, false, null, PDFConfig.Direct.None);
                    } else {
                        download(baseUrl);
                    }
                }
            };

            final Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error != null && error.networkResponse != null) {
                        mDialog.dismiss();
                        int statusCode = error.networkResponse.statusCode;
                        // A 401 or 403 status shows the token-expired alert and stops; any other
                        // status, or no network response, falls back to download.
                        if (statusCode == 401 || statusCode == 403) {
                            LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
                            return;
                        }
                    }
                    download(baseUrl);
                }
            };

            // The manlist comes from baseUrl with .manlist appended, so doc/a becomes
            // doc/a.manlist.
            mRequestHelper.getJSONObject4Get(
                    baseUrl + ".manlist",
                    AppConfig.HTTP_TIMEOUT,
                    true,
                    successListener,
                    errorListener);
        } else {
            GeneralTools.dazhi("保存的pdf配置内容---》" + _manlistContent);
            PDFManlist _pdfManlist = GeneralTools.convertJsonToObject(_manlistContent, PDFManlist.class);
            PDFParams _param = new PDFParams(baseUrl,_pdfManlist,null,false,pdfId,false,false);
            PDFOpenHelper.openDocument(mContext, _param, false, null, PDFConfig.Direct.None);
        }
    }
    /**下载JSON数据*/
    protected void download(final String url){
        final Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissed before the context check, so the dialog closes even when the Activity
                // is finishing.
                mDialog.dismiss();
                if (mContext == null || mContext.isFinishing()) {
                    return;
                }
                if (null == response) {
                    return;
                }
                try {
                    // A response that fails to convert, or converts to null, opens nothing;
                    // exceptions are caught and printed.
                    PDFGkp _pdfGkp = GeneralTools.convertJsonToObject(response.toString(), PDFGkp.class);
                    if (_pdfGkp != null) {
                        Intent _intent = new Intent(mContext, MPSPDFImgPager.class);
                        _intent.putExtra("pdf_gkp", _pdfGkp);
                        _intent.putExtra("pdf_update_ratio_flag",false);
                        mContext.startActivity(_intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
     // 错误监听器
        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                if (mContext == null || mContext.isFinishing()) {
                    return;
                }
                // An error that carries an HTTP response other than 401/403 opens the PDF from url
                // without a suffix. An error without a response shows the invalid-URL dialog.
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
                        return;
                    }
                    PDFOpenHelper.openPDFByUrl(mContext, url);
                } else {
                    PDFOpenHelper.showDialog(mContext, R.string.invalid_url);
                }
            }
        };
        // Same base as the manlist request, now with .gkp appended, so doc/a becomes doc/a.gkp.
        mRequestHelper.getJSONObject4Get(
                url + ".gkp",
                AppConfig.HTTP_TIMEOUT,
                false,
                successListener,
                errorListener);
    }

}
