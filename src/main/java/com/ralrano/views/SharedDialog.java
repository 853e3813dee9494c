/*
 * Shows a share sheet for a ShareModel: a close button, two buttons that send a web link through
 * the Umeng social SDK to SHARE_MEDIA.WEIXIN or WEIXIN_CIRCLE, and an entry that offers to open
 * another installed app. onCreate picks a landscape or portrait layout, sizes and tints the
 * window, and copies the model's title and description into views and into whitespace-free strings
 * for the share card. onClick then closes the dialog, or posts a share report to the server
 * through Volley and hands the link to Umeng via doShare. The success callback given to the
 * constructor fires only when Umeng reports a result; getShareLinkUrl is a static helper that
 * builds such links.
 */
package com.ralrano.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.model.admin.create.SuperCreateHtmlSeePager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.share.OnDialogCloseListener;
import ralrano.core.share.ReportParams;
import ralrano.core.share.ShareModel;
import ralrano.core.utils.CoreUtils;
import ralrano.core.utils.EncryptUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 *分享对话框
 */

public class SharedDialog extends Dialog implements DialogInterface.OnKeyListener, View.OnClickListener {
    public static final String TAG = "SharedDialog";

    // 微信分享
    private ImageView mShareToWeixin;
    // 微信朋友圈分享
    private ImageView mShareToWeixinCircle;
    // 返回应用分享
    private LinearLayout mShareToIwegoLayout;
    private ImageView mShareToIwego;

    // 标题
    private TextView mShareTitle;
    // 描述
    private TextView mShareDescription;
    // 保存链接
    private TextView mShareLinkSave;
    // 关闭按钮
    private ImageView mCloseBtn;

    private View mShareGapLine;

    /**
     * Title and description with all whitespace removed; filled in onCreate and read by doShare,
     * and left null when the model is null.
     */
    private String mWXTitle;

    private String mWXDescription;

    private Activity mContext;

    private ShareModel mModel;

    /**
     * Supplies the report URL, object id and token for shareReport; when null no report is sent.
     */
    private ReportParams reportParams;

    /**
     * Sent as content_type in the report; the constructor overwrites this default with its
     * shareStyle argument, even a null one.
     */
    private String mShareStyle = "notice";

    /**
     * When set, the close button hands the dialog to this listener instead of dismissing it.
     */
    private OnDialogCloseListener mListener;//关闭监听

    /**
     * Public switch: setting it to false makes shareReport return before building any request.
     */
    public boolean SHARE_REPORT_ENABLE = true;

    /**
     * Integer codes for share targets; the click handlers pass the literals 6 and 7, which equal
     * TENCENT_WEIXIN and WEIXIN_CIRCLE.
     */
    public interface Platform{
        public int SINA_WEIBO = 1;
        public int Q_ZONE = 2;
        public int TENCENT_WEIBO = 3;
        public int WANGYI_WEIBO = 4;
        public int RENRENWANG = 5;
        public int TENCENT_WEIXIN = 6;//微信账号
        public int WEIXIN_CIRCLE = 7;//微信朋友圈

    }
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * dialog.
     */
    private Handler mHandler = new Handler();
    private SuperCreateHtmlSeePager.OnShareSuccessListener mSucessListener;//分享成功回调
    private VolleyRequestHelper mRequestHelper ;

    public SharedDialog(
            Activity context,
            ShareModel model,
            ReportParams reportParams,
            String shareStyle,
            OnDialogCloseListener listener,
            SuperCreateHtmlSeePager.OnShareSuccessListener sucessListener) {//分享成功回调
        super(context, R.style.MPS_AlertDialogTheme);
        mContext = context;
        mListener = listener;
        mModel = model;
        this.reportParams = reportParams;
        mShareStyle = shareStyle;
        mSucessListener = sucessListener;
        mRequestHelper = AppConfig.getRequestHelper(TAG);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Only landscape and portrait pick a layout; any other orientation value sets no content
        // view.
        int orientatin = mContext.getResources().getConfiguration().orientation;
        if (orientatin == Configuration.ORIENTATION_LANDSCAPE){
            setContentView(ralrano.core.R.layout.shared_dialog_horizontal);
        }else if(orientatin == Configuration.ORIENTATION_PORTRAIT){
            setContentView(ralrano.core.R.layout.shared_dialog);
        }

        // Outside taps do not close the dialog.
        setCanceledOnTouchOutside(false);

        setOnKeyListener(this);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.3f;
        getWindow().setAttributes(params);

        int widthOffset = mContext.getResources().getDimensionPixelOffset(R.dimen.mps_alert_dialog_width_offset);
        //屏幕尺寸
        int screenWidth = mContext.getWindowManager().getDefaultDisplay().getWidth();
        // Width is screen width minus the dimension offset; for example a 1080-pixel screen with a
        // 100-pixel offset gives 980 pixels.
        getWindow().getAttributes().width = screenWidth - widthOffset;

        mCloseBtn =  (ImageView) findViewById(ralrano.core.R.id.closeBtn);

        mShareGapLine = findViewById(ralrano.core.R.id.shareGapLine);
        // 标题
        mShareTitle = (TextView) findViewById(ralrano.core.R.id.shareTitle);
        // 描述
        mShareDescription = (TextView) findViewById(ralrano.core.R.id.shareDescription);
        // 保存链接
        mShareLinkSave = (TextView) findViewById(ralrano.core.R.id.shareLinkSave);
        // 微信分享
        mShareToWeixin = (ImageView) findViewById(ralrano.core.R.id.shareToWeixin);
        // 微信朋友圈分享
        mShareToWeixinCircle = (ImageView) findViewById(ralrano.core.R.id.shareToWeixinCircle);
        // 返回到应用
        mShareToIwego = (ImageView) findViewById(ralrano.core.R.id.shareToIwego);
        // 返回到应用布局
        mShareToIwegoLayout = (LinearLayout) findViewById(ralrano.core.R.id.shareToIwegoLayout);

        mCloseBtn.setOnClickListener(this);

        mShareToWeixin.setOnClickListener(this);
        mShareToWeixinCircle.setOnClickListener(this);
        mShareToIwego.setOnClickListener(this);

        // The package equal to AppConfig.HOMEINNS_PACKAGE gets red button drawables and a red
        // divider; any other package gets the blue set and a #28aac0 divider.
        if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)){
            mShareToWeixin.setBackgroundResource(ralrano.core.R.drawable.share_wx_red_selector);
            mShareToWeixinCircle.setBackgroundResource(ralrano.core.R.drawable.share_wxcircle_red_selector);
            mCloseBtn.setImageResource(ralrano.core.R.drawable.share_close_red_selector);
            mShareGapLine.setBackgroundColor(Color.RED);
        }else {
            mShareToWeixin.setBackgroundResource(ralrano.core.R.drawable.share_wx_blue_selector);
            mShareToWeixinCircle.setBackgroundResource(ralrano.core.R.drawable.share_wxcircle_blue_selector);
            mCloseBtn.setImageResource(ralrano.core.R.drawable.share_close_blue_selector);
            mShareGapLine.setBackgroundColor(Color.parseColor("#28aac0"));
        }


        // The return-to-app row starts hidden each time the dialog is created.
        mShareToIwegoLayout.setVisibility(View.GONE);


        if (mModel != null){
            // A null title becomes the empty string before HTML conversion; the description is
            // passed on without that check.
            Spanned titleText = CoreUtils.convertHtmlToText(mModel.getTitle() == null ? "" : mModel.getTitle());
            // 标题
            mShareTitle.setText(titleText);
            // Every branch of the alternation can match empty text, and \s already covers tabs and
            // line breaks, so every whitespace character is removed, spaces between words
            // included; " Hello  World\n" becomes "HelloWorld".
            mWXTitle = titleText.toString().trim().replaceAll("\\s*|\\t*|\\r*|\\n*|", "");
            // 描述
            Spanned descriptionText = CoreUtils.convertHtmlToText(mModel.getDescription());
            mShareDescription.setText( descriptionText);
            // 去除描述中的换行符号，作为微信分享的内容
            mWXDescription = descriptionText.toString().trim().replaceAll("\\s*|\\t*|\\r*|\\n*|", "");

            // The save-link view shows the description text, not the link.
            mShareLinkSave.setText(descriptionText);
        }

    }


    @Override
    public void onClick(View v) {
        //防止快速点击
        if (GKUtils.isFastDoubleClick()){
            return;
        }

        if (v == mCloseBtn){
            // The close is posted to mHandler and runs after 10 ms; with a listener, the listener
            // receives the dialog and decides, otherwise the dialog is dismissed.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mListener != null){
                        mListener.onClose(SharedDialog.this);
                    }else {
                        SharedDialog.this.dismiss();
                    }
                }
            }, 10);
        } else if (v == mShareToWeixin){//微信
            // Reporting and sharing share one try, so an exception from shareReport also skips
            // doShare; exceptions are swallowed and the dialog is dismissed either way.
            try{
                shareReport(6, mShareStyle);
                doShare(mContext, SHARE_MEDIA.WEIXIN);
            }catch (Exception e){
            }
            this.dismiss();
        }else if (v == mShareToWeixinCircle){//微信朋友圈
            try{
                shareReport(7, mShareStyle);
                doShare(mContext, SHARE_MEDIA.WEIXIN_CIRCLE);
            }catch (Exception e){
            }
            this.dismiss();
        }else if (v == mShareToIwego){
            // The share dialog is dismissed before the follow-up alert is built, so the alert is
            // shown on its own over mContext.
            dismiss();
            MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(mContext);
            builder.setTitle(null);

            builder.setMessage(mContext.getString(ralrano.core.R.string.share_to_app));
            // The positive button only closes the alert; the negative button is the one that tries
            // to start the other app.
            builder.setOnPositiveClickListener(mContext.getString(ralrano.core.R.string.go_back),
                    new MPSAlertInterface.PositiveClickListener() {

                        @Override
                        public void onPositiveClick(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
            builder.setOnNegativeClickListener(mContext.getString(ralrano.core.R.string.share_cat_friends),
                    new MPSAlertInterface.NegativeClickListener() {

                        @Override
                        public void onNegativeClick(Dialog dialog) {
                            dialog.dismiss();
                            try {
                                // 检查是否安装了微信客户端
                                Intent intent = mContext.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(mContext,
                                        mContext.getString(ralrano.core.R.string.share_install_app),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Builds a UMWeb card from the model's share link, the cleaned title and description and a
     * thumbnail, then shares it on the given platform; only onResult acts, calling the success
     * listener when one was given.
     */
    private void doShare(final Activity activity, SHARE_MEDIA platform){
        UMShareListener shareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                //分享开始
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                //分享成功
                if (mSucessListener != null) {
                    mSucessListener.onSuccess();
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                //分享失败
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                //分享取消
            }
        };
        UMWeb web = new UMWeb(mModel.getShareLink());
        web.setTitle(mWXTitle);//标题
        // Thumbnail order: a picture URL that is non-null and does not end in "null", then a
        // non-zero resource id, then the app's launcher icon.
        if(mModel.getPic() != null && !mModel.getPic().endsWith("null")){
            web.setThumb(new UMImage(mContext, mModel.getPic()));  //缩略图
        }else if( mModel.getResourceId() != 0){
            web.setThumb(new UMImage(mContext, mModel.getResourceId()));
        }else{
            web.setThumb(new UMImage(mContext, R.drawable.ic_launcher));
        }
        web.setDescription(mWXDescription);//描述
        // share() hands off to the SDK; outcomes arrive later through shareListener.
        new ShareAction(mContext).setPlatform(platform)
            .withMedia(web)
            .setCallback(shareListener)
            .share();

    }

    /**
     * 分享上报
     * @param platform
     */
    private void shareReport(int platform, String type){

        String shareStyle = type;

        // Nothing is sent when reporting is switched off or no ReportParams were given.
        if (!SHARE_REPORT_ENABLE )
            return;

        if (reportParams != null){
            String url =  reportParams.getReportUrl();

            String token = reportParams.getToken();

            Map<String,Object> params = new HashMap<String, Object>();

            params.put("object_id", reportParams.getId());

            params.put("content_type", shareStyle);

            params.put("platform", platform);

            // The token itself is not sent; only its MD5 digest from EncryptUtil goes in the md5
            // field.
            params.put("md5",EncryptUtil.getMD5String(token));

            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    // A successful response is only logged at verbose level.
                    Log.v("sample", "share dialog response:" + jsonObject);
                }
            };

            Response.ErrorListener errorLisener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error != null && error.networkResponse != null){
                        // Only 401 and 403 responses trigger the token-expired alert; other
                        // errors, and errors with no network response, are ignored.
                        if(error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403){

                            LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
                        }
                    }
                }
            };

            // The POST is queued and the method returns at once, so doShare starts without waiting
            // for the report.
            mRequestHelper.getJSONObject4PostWithJsonParam(url, params, AppConfig.HTTP_TIMEOUT, true, listener, errorLisener);
        }

    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consumes every key-up event, so the dialog's own key-up handling, including closing on
        // back, does not run; key-down events pass through.
        return event.getAction() == KeyEvent.ACTION_UP;
    }

    /**
     * 分享内容的url
     * @param type  ：资源类型
     * @param id    ：资源id
     * @param cover ：图片地址，可为null
     * @return url
     */
    public static String getShareLinkUrl(String type, String id, String cover) {
        StringBuffer url = new StringBuffer();
        try {
            String api = AppConfig.getHost();
            // The host is the part of AppConfig.getHost() before the first "api/v1"; the host must
            // contain that text, because a missing match makes substring throw and only
            // UnsupportedEncodingException is caught here.
            String host = api.substring(0, api.indexOf("api/v1"));
            url.append(host);

            // A null cover or the literal text "null" leaves the cover parameter out; type and id
            // are inserted without encoding. Example: type "course", id "42", no cover gives
            // <host>wechat/share/course-share.html?id=42, and cover "a b.jpg" adds &cover=a+b.jpg.
            if (cover == null || cover.equals("null")) {
                url.append("wechat/share/" + type + "-share.html?id=" + id);
            } else {
                // 不为空才拼接封面图片
                url.append("wechat/share/" + type + "-share.html?id=" + id + "&cover=");
                url.append(URLEncoder.encode(cover, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // 编码出错时不拼接封面图片，保证基本的分享链接
            url.append("wechat/share/" + type + "-share.html?id=" + id);
            e.printStackTrace();
        }

        return url.toString();
    }

}
