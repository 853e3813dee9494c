/*
 * Share screen for a video notice. It reads a ShareModel, a playback position and a notice id from
 * the launch extras, shows the title and description, and builds a web link and thumbnail for
 * sharing. Each WEIXIN or WEIXIN_CIRCLE tap first posts a share report to the server, then shares
 * the link through the Umeng ShareAction. Back, from the button or the system key, restarts
 * MPSVideoPlayerPager with the same extras kept in the static bundle and finishes this activity.
 * Activity results are forwarded to UMShareAPI.
 */
package com.ralrano.model.media;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.share.ShareModel;
import ralrano.core.utils.CoreUtils;
import ralrano.core.utils.EncryptUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class VideoSharePager extends BaseActivity implements View.OnClickListener{

    public static final String TAG = VideoSharePager.class.getSimpleName();

	/**
	 * Static, so all instances share the position of the most recent launch; it serves as the
	 * frame offset in a generated thumbnail URL.
	 */
	private static long curPos;

	private ImageView mBackBtn;

	private TextView mShareTitle;
	private TextView mShareDescription;
	private TextView mShareLinkSave;
	private View mShareGapLine;

	private LinearLayout mShareToIwegoLayout;
	private ImageView mShareToWeixin;
	private ImageView mShareToWeixinCircle;
	private ImageView mShareToIwego;

	private ShareModel mModel;

    /**
     * Static and passed back unchanged to MPSVideoPlayerPager when leaving; only the value from
     * the latest onCreate survives.
     */
    private static Bundle bundle;

    private String mWXSharePic;
    private String mWXTitle;
    private String mWXDescription;
    /**
     * Stays null if building the link in initViews throws, for example when the host has no api/v1
     * segment.
     */
    private String mWXShareLink;

    private VolleyRequestHelper mRequestHelper;

    private String token;
    private String noticeId;

    /**
     * Intent extra keys; initData reads SHARE_VIDEO_CURPOS, SHARE_ENTITY and SHARE_NOTICE_ID.
     */
    public interface Config {
		public static final String SHARE_VIDEO_CURPOS = "share_video_curpos";
		public static final String SHARE_VIDEO_URL = "share_video_url";
		public static final String SHARE_ENTITY = "share_entity";
		public static final String SHARE_STYLE_ID = "share_style_id";
		public static final String SHARE_NOTICE_ID = "share_notice_id";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_share_pager);
		// initData has to run first, because initViews reads mModel, curPos and noticeId to build
		// the share data.
		initData();
		initViews();
	}

	private void initData() {
		this.token = Preferences.getString("token", "");
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // Requires the launch intent to carry extras; otherwise getExtras returns null and the
        // next line throws.
        bundle = getIntent().getExtras();
        // Missing keys give 0 for the position and null for the model and the notice id.
        curPos = bundle.getLong(Config.SHARE_VIDEO_CURPOS);

		mModel = (ShareModel) bundle.getSerializable(Config.SHARE_ENTITY);

		this.noticeId = bundle.getString(Config.SHARE_NOTICE_ID);
	}

    /**
     * Returns the plain text between <body> and </body>, or null if either marker is missing or
     * source is null, since the exception is caught before text is assigned; for example,
     * <body><p>Hi<script>x</script></p></body> gives Hi.
     */
    public String convertHtmlToText(String source) {
        String text = null;
        try {
            text = source.substring(source.indexOf("<body>"), source.indexOf("</body>"));
            String regEx_script = "<[\\s]*?script[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?script[\\s]*?>";
            // 定义script的正则表达式{或<script[^>]*?>[\\s\\S]*?<\\/script>
            String regEx_style = "<[\\s]*?style[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?style[\\s]*?>"; // 定义style的正则表达式{或<style[^>]*?>[\\s\\S]*?<\\/style>
            String regEx_html = "<[^>]+>"; // 定义HTML标签的正则表达式
            // After closed tags are gone, this removes a tag left unclosed, so abc<di becomes abc.
            String regEx_html1 = "<[^>]+";
            // Script and style blocks are removed with their content first; stripping generic tags
            // before this would leave their inner code behind as text.
            Pattern p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
            Matcher m_script = p_script.matcher(text);
            text = m_script.replaceAll(""); // 过滤script标签
            Pattern p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
            Matcher m_style = p_style.matcher(text);
            text = m_style.replaceAll(""); // 过滤style标签
            Pattern p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
            Matcher m_html = p_html.matcher(text);
            text = m_html.replaceAll(""); // 过滤html标签
            Pattern p_html1 = Pattern.compile(regEx_html1, Pattern.CASE_INSENSITIVE);
            Matcher m_html1 = p_html1.matcher(text);
            text = m_html1.replaceAll(""); // 过滤html标签
         } catch (Exception e) {
            System.err.println("Html2Text: " + e.getMessage());
        }
        return text;// 返回文本字符串

	}

    private void initViews() {
    	mBackBtn = (ImageView)this.findViewById(R.id.backBtn);
    	mShareTitle = (TextView) this.findViewById(ralrano.core.R.id.shareTitle);
    	mShareDescription = (TextView) this.findViewById(ralrano.core.R.id.shareDescription);
    	mShareLinkSave = (TextView) this.findViewById(ralrano.core.R.id.shareLinkSave);
    	mShareGapLine = this.findViewById(ralrano.core.R.id.shareGapLine);
    	mShareToWeixin = (ImageView) this.findViewById(ralrano.core.R.id.shareToWeixin);
    	mShareToWeixinCircle = (ImageView) this.findViewById(ralrano.core.R.id.shareToWeixinCircle);
    	mShareToIwego = (ImageView) this.findViewById(ralrano.core.R.id.shareToIwego);
    	mShareToIwegoLayout = (LinearLayout) this.findViewById(ralrano.core.R.id.shareToIwegoLayout);

    	mBackBtn.setOnClickListener(this);
    	mShareToWeixin.setOnClickListener(this);
    	mShareToWeixinCircle.setOnClickListener(this);
    	mShareToIwego.setOnClickListener(this);

        // Only the package equal to HOMEINNS_PACKAGE gets the red selectors and red divider; every
        // other package gets the blue set and #28aac0.
        if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)){
            mShareToWeixin.setBackgroundResource(ralrano.core.R.drawable.share_wx_red_selector);
            mShareToWeixinCircle.setBackgroundResource(ralrano.core.R.drawable.share_wxcircle_red_selector);
            mBackBtn.setImageResource(ralrano.core.R.drawable.share_back_red_selector);
            mShareGapLine.setBackgroundColor(Color.RED);
        } else {
            mShareToWeixin.setBackgroundResource(ralrano.core.R.drawable.share_wx_blue_selector);
            mShareToWeixinCircle.setBackgroundResource(ralrano.core.R.drawable.share_wxcircle_blue_selector);
            mBackBtn.setImageResource(ralrano.core.R.drawable.share_back_blue_selector);
            mShareGapLine.setBackgroundColor(Color.parseColor("#28aac0"));
        }
        mShareToIwegoLayout.setVisibility(View.GONE);

    	if (null != mModel) {
    		try{
	    		// With no picture URL, the thumbnail is the video URL plus a frame query; for
	    		// curPos 42 the suffix is ?vframe/jpg/offset/42/w/120/h/80.
	    		if(TextUtils.isEmpty(mModel.getPic())){
	    			mWXSharePic = mModel.getUrl()+"?vframe/jpg/offset/"+curPos+"/w/120/h/80";
	    		} else {
	    			mWXSharePic = mModel.getPic();
	    		}

				// The converted Spanned is shown in both the description and link-save views, and
				// its plain toString becomes the shared title and description.
				Spanned desc = CoreUtils.convertHtmlToText(mModel.getDescription());
				Spanned title = CoreUtils.convertHtmlToText(mModel.getTitle());

				mShareDescription.setText(desc);
				mShareLinkSave.setText(desc);
				mShareTitle.setText(title);

				mWXTitle = title.toString();
				mWXDescription = desc.toString();
				String host = AppConfig.getHost();
				// Keeps the host up to, but not including, api/v1; if that segment is absent,
				// indexOf is -1, substring throws and the catch leaves mWXShareLink null.
				String wechatshare_url = host.substring(0, host.indexOf("api/v1"));
				StringBuilder wsu = new StringBuilder(wechatshare_url);
				wsu.append("wechat/share/notice-share.html?id=" + noticeId + "&cover=");
				// The cover URL is URL-encoded, so its own ? and / characters stay inside one
				// query value.
				wsu.append(URLEncoder.encode(mWXSharePic, "UTF-8"));

				mWXShareLink = wsu.toString();

    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }

	@Override
	public void onClick(View view) {
		// Taps that GKUtils.isFastDoubleClick flags are dropped before any branch runs.
		if (GKUtils.isFastDoubleClick()) {
			return;
		}

		if (view == mBackBtn) {
			Intent intent = new Intent(this, MPSVideoPlayerPager.class);
			intent.putExtras(bundle);
			this.startActivity(intent);
			this.finish();
		} else if (view == mShareToWeixin) {
			try{
				// The report is sent first and its result is not awaited; 6 and 7 are the platform
				// codes listed on shareReport.
				shareReport(6);
				doShare(SHARE_MEDIA.WEIXIN);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (view == mShareToWeixinCircle) {
			try{
				shareReport(7);
				doShare(SHARE_MEDIA.WEIXIN_CIRCLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (view == mShareToIwego) {
			MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
			builder.setTitle(null);
			builder.setMessage(this.getString(ralrano.core.R.string.share_to_app));
			builder.setOnPositiveClickListener(this.getString(ralrano.core.R.string.go_back), new MPSAlertInterface.PositiveClickListener() {

				@Override
				public void onPositiveClick(Dialog dialog) {
					dialog.dismiss();
				}
			});
			builder.setOnNegativeClickListener(this.getString(ralrano.core.R.string.share_cat_friends), new MPSAlertInterface.NegativeClickListener() {

				@Override
				public void onNegativeClick(Dialog dialog) {
					dialog.dismiss();
					// If starting the launch intent for that package fails, for example when no
					// such intent is found, the catch shows the install toast instead.
					Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
					try {
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(VideoSharePager.this, VideoSharePager.this.getString(ralrano.core.R.string.share_install_app), Toast.LENGTH_SHORT).show();
					}

				}
			});
			builder.create().show();
		}
	}

    /**
     * @param platform WX = 6, WX_CIRCLE = 7
     * */
    private void shareReport(int platform) {

    	String host = AppConfig.getHost();
    	String requestUrl = host + "social/sharenotice/";

    	// Success only logs the response; sharing does not depend on it.
    	Response.Listener<JSONObject> rl = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.v("sample", "share dialog response:" + response);
			}
		};

		Response.ErrorListener el = new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null && error.networkResponse != null) {
					int errorCode = error.networkResponse.statusCode;

					// Only 401 and 403 trigger the token-expired alert; other errors, and failures
					// without a network response, are ignored.
					if (errorCode == 401 || errorCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(VideoSharePager.this);
					}
				}
			}
		};
    	HashMap<String, Object> jsonParams = new HashMap<String, Object>();
		jsonParams.put("object_id", this.noticeId);
		jsonParams.put("content_type", "notice");
    	jsonParams.put("platform", platform);
    	// The token goes out only as its MD5 digest, together with the notice id and the
    	// content_type notice.
    	jsonParams.put("md5", EncryptUtil.getMD5String(this.token));
    	mRequestHelper.getJSONObject4PostWithJsonParam(
    			requestUrl,
    			jsonParams,
    			AppConfig.HTTP_TIMEOUT,
    			true,
    			rl,
    			el);
    }


	/**
	 * Same as the back button: the player restarts with the saved extras and this screen finishes.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, MPSVideoPlayerPager.class);
		intent.putExtras(bundle);
		this.startActivity(intent);
		this.finish();
	}
	
	/**执行分享**/
	private void doShare(final SHARE_MEDIA share_media){
		//umeng share
		UMShareListener umShareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
            }

            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }
        };
		// Uses the link, title, description and picture built in initViews, which may still be
		// null if that step threw.
		UMWeb web =  new UMWeb(mWXShareLink);
        web.setTitle(mWXTitle);
        web.setThumb(new UMImage(this, mWXSharePic));
        web.setDescription(mWXDescription);

		// Every callback on the listener is empty, so share results trigger no action here.
		new ShareAction(VideoSharePager.this).setPlatform(share_media).withMedia(web).setCallback(umShareListener).share();
	}

	/**
	 * Forwards activity results to UMShareAPI so the share started by doShare can receive the
	 * reply.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

    }

}
