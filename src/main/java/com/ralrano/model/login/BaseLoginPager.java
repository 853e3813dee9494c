/*
 * Runs the login screen. It inflates a layout chosen by LoginStrategyImpl, binds the input fields
 * and buttons, and sends taps on those controls to onClick, which checks the input and starts the
 * matching request. Password login, deep-link token login, live-service login, verification-code
 * requests and two password-reset flows all go through the shared mRequestHelper. Each shows
 * mDialog while it waits, and its Volley listeners close that dialog before reading the JSON
 * reply. A successful login stores user data in Preferences, reports device info, then opens
 * either the password-change page or the main page and closes this screen through finishActivity,
 * which also stops the verification-code timers. Many branches test AppConfig.getPackage(), so the
 * same class serves several packaged variants with different fields, endpoints and messages.
 */
package com.ralrano.model.login;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.app.MPSApplication;
import com.ralrano.listeners.MPSMonitorProxy;
import com.ralrano.model.admin.create.SuperCreateHtmlSeePager;
import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.model.privacy.PrivacyWebActivity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.AlertHelper;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.LoginTools;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.vhall.business.VhallSDK;
import com.vhall.business.data.UserInfo;
import com.vhall.business.data.source.UserInfoDataSource;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.utils.EncryptUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so one onClick handles every bound button and text link. It
 * implements VerifyCodeTimerCallback so the countdown hooks near the end of the class can disable,
 * relabel and re-enable mGetCodeBtn.
 */
public class BaseLoginPager extends BaseActivity implements View.OnClickListener, VerifyCodeTimerCallback {

    /**
     * Used as the log tag and also passed to AppConfig.getRequestHelper, so it names this screen's
     * request helper as well.
     */
    public static final String TAG = BaseLoginPager.class.getSimpleName();
    /**
     * Request code for QuickExperiencePager; onActivityResult closes the login screen when that
     * page comes back with RESULT_OK.
     */
    public static final int QUICK_EXPERIENCE_CODE = 0;
    /**
     * Static proxy built for the VerifyCodeTimerCallback interface and shared by all instances.
     * The activity adds itself in initViews and removes itself in onDestroy, so it is registered
     * only while the activity is alive.
     */
    public static MPSMonitorProxy listeners = new MPSMonitorProxy(VerifyCodeTimerCallback.class);

    /*** 存储引用 volley request object */
    private VolleyRequestHelper mRequestHelper;

    /**
     * Wait dialog shown during every request in this class. It is built in initViews with a cancel
     * hook that calls cancelRequest on mRequestHelper.
     */
    private MPSWaitDialog mDialog;

    /**
     * The value -1 means no reset method is known yet. A successful doFindPasswordRequest reply
     * sets it from its "method" field. Together with mFindPasswordAddress, it lets a repeated
     * reset tap for the same account and domain open FindPasswordPager without a new request.
     */
    private int mFindPasswordMethod = -1;
    /**
     * Address from the last successful reset reply. The generic flow reads it from "address"; the
     * Homeinns flow reads it from "email".
     */
    private String mFindPasswordAddress;

    /**
     * Account and domain of the last generic reset request started from onClick. They are compared
     * with the current input to decide whether the cached method and address still apply.
     */
    private String mPreAccount, mPreDomain;

    protected RelativeLayout mRootLayout;
    /**
     * Opened with an ACTION_VIEW intent when mPowerByBtn is tapped. Being protected, it can be
     * reassigned from a subclass before that tap.
     */
    protected String mPowerByUri = "http://www.vendor.example";
    protected ImageView mLoginLogo, mLoginBottomLogo;                                // LOGO 标题控件
    protected ImageView mPowerByBtn;                                                // “Powered by” 图标按钮
    protected LinearLayout mUserAndPsdLayout; // 用户名密码输入框布局

    protected RelativeLayout mUserNameInputLayout; // 用户名输入框布局
    protected View mUserNameIcon, mUserNameLine;                                    // 用户名图标, 分隔线
    protected EditText mUserNameEdit;                                                // 用户名输入框
    private ImageView mUserNameResetBtn;

    protected RelativeLayout mPasswordInputLayout; // 密码输入框布局
    protected View mPasswordIcon, mPasswordLine;                                    // 密码图标, 分隔线
    protected EditText mPasswordEdit;                                                // 密码输入框
    private ImageView mPasswordResetBtn;

    protected TextView mTuanweiRegister;
    protected TextView mForgotTuanwei;

    protected RelativeLayout mDomainInputLayout;            // 公司域名输入框布局
    protected ImageView mDomainIcon;                                                // 域名图标
    protected View mDomainLine;                                                    // 域名下划线
    protected EditText mDomainEdit;                                                // 域名输入框
    private ImageView mDomainResetBtn;

    protected Button mLoginBtn;                                                        // 登录控件
    protected CheckBox mTermsCheckbox;
    protected TextView mTermsTv;
    protected TextView mPrivacyTv;
    protected Button mRegisterBtn;                                                    // 注册按钮
    protected Button mPreviewBtn;                                                        // 体验按钮
    protected LinearLayout mCostomLayout;                // 人工服务（客服）
    protected TextView mCostomTv;
    protected View mCostomLine;

    protected LinearLayout mFindPasswordBtn;
    protected TextView mFindPasswordText;
    protected View mFindPasswordLine;

    protected TextView mHomeinnsLoginTip;

    protected LinearLayout mLenovoEmailLayout;

    /**
     * Shown only for the KOOKO package; tapping it opens a registration page inside
     * SuperCreateHtmlSeePager.
     */
    private TextView mKookoRegisterBtn;
    /**
     * initViews does not look this up. onClick compares it with the tapped view to request a
     * verification code, and the three timer callbacks enable, disable and relabel it.
     */
    protected TextView mGetCodeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设定Activity的布局
        int layoutId = LoginStrategyImpl.getInstance().getCustomLayout();
        // A custom layout id of 0 falls back to base_login_pager. Any custom layout must supply
        // every id that initViews uses without a null check. Only mForgotTuanwei and
        // mTuanweiRegister are null-checked there, and mDomainInputLayout is null-checked in
        // onClick.
        setContentView(layoutId == 0 ? R.layout.base_login_pager : layoutId);

        // Resets app-wide flags each time the login screen is created. The live-service flag stays
        // false until loginLiveServe completes a live-SDK login and sets it to true.
        MPSApplication.hasShowSuperGuide = false;
        Preferences.putBoolean("vhall_logined", false);

        //初始化各种view
        initViews();
        // Runs after initViews so every view field is already bound when the strategy adjusts the
        // UI for the current package.
        LoginStrategyImpl.getInstance().onUIChangeStrategy(this);
        //UI初始化信息
        mUserNameEdit.setText(Preferences.getString("username", null));
        // Moves the cursor to the end of the prefilled username saved by an earlier login; with no
        // saved name the field stays empty and the cursor sits at 0.
        mUserNameEdit.setSelection(mUserNameEdit.length());

        GeneralTools.dazhi("init push BaseLoginPager onCreate");
        // Calls the push SDK's setAlias with the application context; the callback only logs the
        // returned status and alias.
        JPushInterface.setAlias(this.getApplicationContext(), "", new TagAliasCallback() {
            @Override
            public void gotResult(int status, String alias, Set<String> tags) {
                Log.v("JPush", "init push response, status:" + status + " ,obj:" + alias);
                GeneralTools.dazhi("init push BaseLoginPager--->" + alias);
            }
        });
        //取消之前的所有推送通知
        JPushInterface.clearAllNotifications(getApplicationContext());
        // Handles a deep link on first launch. onNewIntent repeats the same call for links
        // delivered to an already running instance.
        getQueryToken(getIntent());

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The URI is only logged here; getQueryToken below does the actual work on it.
        if (intent.getData() != null) {
            GeneralTools.dazhi("onNewIntent 获取的URI参数-----》由Schema打开的活动画面\n" + "url=" + intent.getData().toString());
        }
        getQueryToken(intent);
    }

    /**
     * 从 Schema 打开的链接中取出 token 并登录
     */
    private void getQueryToken(Intent intent) {
        // Token login from a deep link applies only to the Homeinns package and only when the
        // intent carries a data URI. Every other package ignores the link completely.
        if (AppConfig.HOMEINNS_PACKAGE.equals(AppConfig.getPackage())) {
            if (intent != null && intent.getData() != null) {
                Uri data = intent.getData();
                String url = data.toString();
                String scheme = data.getScheme();
                String authority = data.getAuthority();
                String host = data.getHost();
                int port = data.getPort();
                String path = data.getPath();
                String query = data.getQuery();
                // Reads the "token" query parameter. A missing parameter gives null, which is
                // still passed to doLoginWithHmsToken below.
                String qToken = data.getQueryParameter("token");
                // 去掉 token 两端的引号
                if (!TextUtils.isEmpty(qToken) && qToken.contains("\"")) {
                    // If the value contains any double quote, the first and last characters are
                    // dropped once each, whatever they are. For example, a token written as "abc"
                    // with quotes on both ends becomes abc.
                    qToken = qToken.substring(1);
                    qToken = qToken.substring(0, qToken.length() - 1);
                }
                // This rebuilt URL is only logged; it is never sent anywhere.
                String finalPath = scheme + "://" + host + ":" + port + "/" + path + "?" + query;

                GeneralTools.dazhi("获取的URI参数-----》由Schema打开的活动画面" + "\nurl=" + url + "\nfinalPath=" + finalPath + "\ntoken=" + qToken);
                // The domain is fixed to "homeinns" for token logins, independent of what the
                // domain field holds.
                doLoginWithHmsToken(qToken, "homeinns");
            }
        }
    }

    /**
     * 初始化各种View控件
     */
    private void initViews() {

        // Registering here pairs with removeListener in onDestroy; without the removal the static
        // proxy would keep a reference to a finished activity.
        listeners.addListener(this);
        // The helper is fetched once and reused by every request method, as well as by the
        // dialog's cancel hook.
        mRequestHelper = AppConfig.getRequestHelper(TAG); // 存储引用
        // 等待Dialog
        mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true,
                new MPSWaitDialog.OnDialogCancelListener() {
                    @Override
                    public void onCancel() {
                        // Cancelling the wait dialog cancels requests held by this helper. The
                        // success and error listeners of a cancelled request are not expected to
                        // run, so no toast follows a user cancel.
                        mRequestHelper.cancelRequest();
                    }
                });

        mRootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        // White background only for the base and SUNWAH packages; other packages keep the layout's
        // background.
        if (AppConfig.PKG_BASE.equals(AppConfig.getPackage()) || AppConfig.SUNWAH_PACKAGE.equals(AppConfig.getPackage())) {
            mRootLayout.setBackgroundColor(Color.WHITE);
        }
        mPowerByBtn = (ImageView) findViewById(R.id.powered_by_btn);            // “Powered by” 图标按钮

        mLoginLogo = (ImageView) findViewById(R.id.login_logo);                    // LOGO 标题控件
        mLoginBottomLogo = (ImageView) findViewById(R.id.login_bottom_logo);    // LOGO 地址控件
        mLoginBtn = (Button) findViewById(R.id.login_btn);                        // 登录按钮
        mTermsCheckbox = (CheckBox) findViewById(R.id.login_terms_checkbox);
        mTermsTv = (TextView) findViewById(R.id.tv_login_terms);
        mPrivacyTv = (TextView) findViewById(R.id.tv_login_privacy);
        mRegisterBtn = (Button) findViewById(R.id.register_btn);                // 注册按钮
        mPreviewBtn = (Button) findViewById(R.id.preview_btn);                // 体验看看
        mCostomLayout = (LinearLayout) findViewById(R.id.go_to_customer);        // 人工服务（客服）
        mCostomTv = (TextView) findViewById(R.id.go_to_customer_text);//客服文本
        mCostomLine = findViewById(R.id.go_to_customer_line);
        mHomeinnsLoginTip = (TextView) findViewById(R.id.homeinns_login_tip);
        mTuanweiRegister = (TextView) findViewById(R.id.tuanwei_register);

        // The customer-service entry is hidden for the LMDX package.
        if (AppConfig.LMDX_PACKAGE.equals(AppConfig.getPackage())) { // 该包不显示人工服务（客服）功能
            mCostomLayout.setVisibility(View.GONE);
        }

        mUserAndPsdLayout = (LinearLayout) findViewById(R.id.user_and_psd_layout);    // 用户名密码输入框父布局

        mUserNameInputLayout = (RelativeLayout) findViewById(R.id.user_input_layout);
        mUserNameIcon = findViewById(R.id.login_user_icon);                            // 用户名图标
        mUserNameEdit = (EditText) findViewById(R.id.login_user_input);                // 用户名输入框
        mUserNameLine = findViewById(R.id.login_user_line);                            // 用户名下划线
        mUserNameResetBtn = (ImageView) findViewById(R.id.user_reset_btn);

        mPasswordInputLayout = (RelativeLayout) findViewById(R.id.psd_input_layout);
        mPasswordIcon = findViewById(R.id.login_psd_icon);                            // 密码图标
        mPasswordEdit = (EditText) findViewById(R.id.login_psd_input);                // 密码输入框
        mPasswordLine = findViewById(R.id.login_psd_line);                            // 密码下划线
        mPasswordResetBtn = (ImageView) findViewById(R.id.psd_reset_btn);

        mForgotTuanwei = (TextView) findViewById(R.id.tuanwei_forgot);
        mDomainInputLayout = (RelativeLayout) findViewById(R.id.domain_input_layout);//公司id输入框布局
        mDomainIcon = (ImageView) findViewById(R.id.login_domain_icon);                //公司id图标
        mDomainEdit = (EditText) findViewById(R.id.login_domain_input);            //公司输入框
        mDomainLine = findViewById(R.id.login_domain_line);                        //公司id输入框下划线
        mDomainResetBtn = (ImageView) findViewById(R.id.domain_reset_btn);

        mFindPasswordBtn = (LinearLayout) findViewById(R.id.find_psd_btn);
        mFindPasswordText = (TextView) findViewById(R.id.find_psd_text);
        mFindPasswordLine = findViewById(R.id.find_psd_line);

        mLenovoEmailLayout = (LinearLayout) findViewById(R.id.email_layout);

        mKookoRegisterBtn = (TextView) findViewById(R.id.kooko_register_text);//注册入口
        // The KOOKO register link is shown for that package and explicitly hidden for all others,
        // whatever the layout declares.
        if (AppConfig.KOOKO_PACKAGE.equals(AppConfig.getPackage())) {
            mKookoRegisterBtn.setVisibility(View.VISIBLE);
        } else {
            mKookoRegisterBtn.setVisibility(View.GONE);
        }
        // 添加事件监听
        mUserNameResetBtn.setOnClickListener(this);
        // All three reset buttons share onClick, which clears the matching field. The text
        // watchers added at the end of initViews then hide the emptied field's button.
        mPasswordResetBtn.setOnClickListener(this);
        mDomainResetBtn.setOnClickListener(this);

        mPowerByBtn.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);

        // The terms checkbox is the only writer of isReadPrivacy. onClick refuses to log in until
        // it has been checked at least once and is still checked.
        mTermsCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isReadPrivacy) {
                Log.e(TAG, "onCheckedChanged: " + isReadPrivacy);
                BaseLoginPager.this.isReadPrivacy = isReadPrivacy;
            }
        });
        mTermsTv.setOnClickListener(this);
        mPrivacyTv.setOnClickListener(this);

        mRegisterBtn.setOnClickListener(this);
        mPreviewBtn.setOnClickListener(this);
        mCostomLayout.setOnClickListener(this);
        mFindPasswordBtn.setOnClickListener(this);
        // findViewById returns null when the chosen layout lacks an id, so these two optional
        // views get a listener only when present.
        if (mForgotTuanwei != null) {
            mForgotTuanwei.setOnClickListener(this);
        }
        mKookoRegisterBtn.setOnClickListener(this);
        if (mTuanweiRegister != null) {
            mTuanweiRegister.setOnClickListener(this);
        }

        // edittext内容监听器, 以控制清空按钮是否显示
        mUserNameEdit.addTextChangedListener(new OnEditInputWatcher(mUserNameResetBtn));
        // Each watcher owns one reset button and toggles its visibility on every edit. That
        // includes edits made by setText, such as the username prefill in onCreate.
        mPasswordEdit.addTextChangedListener(new OnEditInputWatcher(mPasswordResetBtn));
        mDomainEdit.addTextChangedListener(new OnEditInputWatcher(mDomainResetBtn));
    }

    /**
     * Boxed Boolean set only by the checkbox listener. It starts false, so login is blocked until
     * the user ticks the terms box.
     */
    private Boolean isReadPrivacy = false;

    /**
     * 页面控件点击事件
     */
    @Override
    public void onClick(View v) {
        // The fast-click guard runs before any branch, so a rapid second tap on any control here
        // is dropped.
        if (GKUtils.isFastDoubleClick()) {
            return;
        }
        if (v == mLoginBtn) {
            // The privacy check comes first: an unticked box stops login even when offline or with
            // empty fields.
            if (!isReadPrivacy) {
                GeneralTools.showToast(this, ralrano.core.R.string.login_read_tip);
                return;
            }
            if (!GeneralTools.isNetworkConnected()) {
                GeneralTools.showToast(this, ralrano.core.R.string.common_network_disable);
                return;
            }

            // Username and domain are trimmed and lowercased, while the password is only trimmed.
            // For example, " Alice " logs in as "alice", but password case is kept.
            String username = mUserNameEdit.getText().toString().trim().toLowerCase();//用户名
            String password = mPasswordEdit.getText().toString().trim();              //密码
            String domain = mDomainEdit.getText().toString().trim().toLowerCase();    //公司id

            // 1、判断三个编辑框是否为空,为空则吐丝提示
            if (mDomainInputLayout != null && mDomainInputLayout.getVisibility() == View.VISIBLE) {
                // Which fields are required depends on the layout. When the domain row is visible,
                // all three fields are needed, and the ZHIDING package shows its own message.
                // Otherwise only username and password are checked, and an empty domain falls back
                // to AppConfig.getDomain() below.
                if (GeneralTools.isAnyEmpty(username, password, domain)) {
                    if (AppConfig.ZHIDING_PACKAGE.equals(AppConfig.getPackage())) {
                        GeneralTools.showToast(this, ralrano.core.R.string.login_all_input_empty_zhiding);
                    } else {
                        GeneralTools.showToast(this, ralrano.core.R.string.login_all_input_empty);
                    }
                    return;
                }
            } else {
                if (GeneralTools.isAnyEmpty(username, password)) {
                    GeneralTools.showToast(this, ralrano.core.R.string.login_oem_input_empty);
                    return;
                }
            }
            //切换域名
            if (password.endsWith("#*#*")) {
                // A password ending in "#*#*" is treated as a domain-switch command instead of a
                // login. The text between "*#*#" and "#*#*" becomes the new domain. For example,
                // "*#*#abc#*#*" gives indexOf values 0 and 7, so substring(4, 7) is "abc". No
                // login request is sent.
                String newDomain = password.substring(password.indexOf("*#*#") + 4, password.indexOf("#*#*"));
                newDomain = newDomain.trim();
                AppConfig.getConfig().changeDomainAndHost(newDomain);
                GeneralTools.showToast(this, "切换到域名" + newDomain);
                return;
            }
            // 2、判断公司ID框是否为空, 为空则用默认的公司ID(域名)
            if (!GeneralTools.isEmpty(domain)) {
                // A typed domain is applied to the global AppConfig before any request is built. A
                // blank one leaves the config unchanged and uses its current domain.
                AppConfig.getConfig().changeDomainAndHost(domain);
            } else {
                domain = AppConfig.getDomain();
            }
            // ITVALUE and KOOKO packages hand the checked input, the dialog and the helper to
            // their strategy. The strategy calls back into doLogin through OnLoginStrategyExtendIf
            // when it wants the standard login to proceed. All other packages log in directly.
            if (AppConfig.ITVALUE_PACKAGE.equals(AppConfig.getPackage())) {
                LoginStrategyImpl.getInstance().onITValueLoginStrategy(this, username, password, domain, mDialog, mRequestHelper, new OnLoginStrategyExtendIf() {
                    @Override
                    public void onLoginStrategyExtend(String username, String password, String domain) {
                        doLogin(username, password, domain);
                    }
                });
            } else if (AppConfig.KOOKO_PACKAGE.equals(AppConfig.getPackage())) {
                LoginStrategyImpl.getInstance().onKookoLoginStrategy(this, username, password, domain, mDialog, mRequestHelper, new OnLoginStrategyExtendIf() {
                    @Override
                    public void onLoginStrategyExtend(String username, String password, String domain) {
                        doLogin(username, password, domain);
                    }
                });
            } else { //其他公司业务
                doLogin(username, password, domain);
            }
        } else if (v == mKookoRegisterBtn) {

            // The register page is loaded without appending either token to the URL, since no user
            // is logged in at this point.
            Intent intent = new Intent(this, SuperCreateHtmlSeePager.class);
            intent.putExtra("html_url", "http://register.customer.example/21c/site/register/index");
            intent.putExtra("html_append_token", false);
            intent.putExtra("html_append_accesstoken", false);
            startActivity(intent);

        } else if (v == mFindPasswordBtn || v == mForgotTuanwei) {

            // Reset needs the network, a username and a domain, checked in that order, each with
            // its own toast.
            if (!GeneralTools.isNetworkConnected()) {
                GeneralTools.showToast(this, ralrano.core.R.string.common_network_disable);
                return;
            }

            String domain;
            // The domain comes from the field only when its row is visible. Otherwise it is the
            // configured default, so the domain check below can only fail when the visible field
            // is blank.
            if (mDomainInputLayout != null && mDomainInputLayout.getVisibility() == View.VISIBLE) {//机构id输入框布局
                domain = mDomainEdit.getText().toString().trim();       //待提交数据，机构id
            } else {
                domain = AppConfig.getDomain();
            }
            String username = mUserNameEdit.getText().toString().trim();//用户名

            // Unlike the login branch, neither value is lowercased. This means the comparison with
            // mPreAccount and mPreDomain is case-sensitive on the trimmed text.
            if (GeneralTools.isEmpty(username)) {
                GeneralTools.showToast(this, ralrano.core.R.string.find_psd_username_empty);
                return;
            }
            if (GeneralTools.isEmpty(domain)) {
                GeneralTools.showToast(this, ralrano.core.R.string.find_psd_domain_empty);
                return;
            }
            // Homeinns always uses its own GET reset endpoint and skips the cached-address
            // shortcut below.
            if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
                doFindPasswordRequestHomeinns(username, domain);
            } else {
                // Same account and domain as the last reset: if a method and address were cached
                // by a successful reply, open the verification page directly and do not restart
                // its timer. Otherwise repeat the request.
                if (username.equals(mPreAccount) && domain.equals(mPreDomain)) {
                    // 有必要的数据时, 直接跳到验证页面
                    if (mFindPasswordMethod != -1 && !TextUtils.isEmpty(mFindPasswordAddress)) {
                        // find_password_start_timer is false here because the code was already
                        // sent by the earlier request that filled the cache.
                        Intent intent = new Intent(this, FindPasswordPager.class);
                        intent.putExtra("find_password_start_timer", false);
                        if (AppConfig.HOMEINNS_PACKAGE.equals(AppConfig.getPackage())) {
                            intent.putExtra("find_password_method", 2);
                        } else {
                            intent.putExtra("find_password_method", mFindPasswordMethod);
                        }
                        intent.putExtra("find_password_address", mFindPasswordAddress);
                        intent.putExtra("find_password_account", username);
                        intent.putExtra("find_password_domain", domain);
                        startActivity(intent);
                        overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
                    } else {
                        doFindPasswordRequest(username, domain);
                    }
                } else {
                    // New account or domain: remember it before the request, so the next tap with
                    // the same input can use whatever the reply caches.
                    mPreAccount = username;
                    mPreDomain = domain;
                    doFindPasswordRequest(username, domain);
                }
            }

        } else if (v == mRegisterBtn) {//用户注册
            // The VW package opens its own registration page; every other package opens
            // MPSRegisterPager.
            Intent intent = new Intent();
            if (AppConfig.VW_PACKAGE.equals(AppConfig.getPackage())) {
                intent.setClass(this, MPS_VWRegisterPager.class);
            } else {
                intent.setClass(this, MPSRegisterPager.class);
            }
            startActivity(intent);
        } else if (v == mTuanweiRegister) {
            TuanweiRegisterPager.open(this);
        } else if (v == mUserNameResetBtn) {//清空用户名
            // Clearing a field triggers its OnEditInputWatcher, which then hides the matching
            // reset button.
            mUserNameEdit.setText(null);
        } else if (v == mPasswordResetBtn) {//清空密码
            mPasswordEdit.setText(null);
        } else if (v == mDomainResetBtn) {//编辑公司id时清空
            mDomainEdit.setText(null);
        } else if (v == mPreviewBtn) {
            // Opened for a result so a successful quick-experience flow can close this screen
            // through onActivityResult.
            Intent intent = new Intent(this, QuickExperiencePager.class);
            startActivityForResult(intent, QUICK_EXPERIENCE_CODE);
            // 切换动画
            overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
        } else if (v == mPowerByBtn) {//版权点击
            // Opens mPowerByUri with ACTION_VIEW, leaving the choice of handler to the system.
            Uri gikooUri = Uri.parse(mPowerByUri);
            Intent intent = new Intent(Intent.ACTION_VIEW, gikooUri);
            startActivity(intent);
        } else if (v == mCostomLayout) {//点击去客服人员
            // Builds the profile passed to the customer-service chat from the configured show name
            // and from saved preferences. Values missing from preferences are sent as empty
            // strings.
            Map<String, String> clientInfo = new HashMap<>();
            clientInfo.put("name", AppConfig.getShowName());
            clientInfo.put("avatar", Preferences.getString("icon", ""));
            clientInfo.put("tel", Preferences.getString("phone", ""));
            clientInfo.put("账号", Preferences.getString("username", ""));

            try {
                // Adds a "from" entry made of the app name and version name. If the package lookup
                // fails, only the stack trace is printed and the chat still opens without that
                // entry.
                PackageInfo packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
                String currentVersion = packageInfo.versionName;
                clientInfo.put("来自", getString(com.vhall.ims.R.string.app_name) + " V" + currentVersion);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Launches the customer-service SDK's chat screen with the collected client info.
            startActivity(new MQIntentBuilder(this).setClientInfo(clientInfo).build());
        } else if (v == mGetCodeBtn) {
            String username = mUserNameEdit.getText().toString().trim().toLowerCase();//用户名
            //预检验手机号格式
            boolean matc = false;
            // An empty username skips the pattern and counts as invalid.
            if (username.length() > 0) {
                // The pattern requires exactly 11 digits starting with 1. For example,
                // "12345678901" passes, while "0123456789" (wrong start, 10 digits) and
                // "1234567890a" fail and show the wrong-phone toast.
                Pattern p = Pattern.compile("^[1]\\d{10}$"); //检验手机号码的格式
                Matcher m = p.matcher(username);
                matc = m.matches();
            }
            if (!matc) {
                GeneralTools.showToast(this, ralrano.core.R.string.register_phone_wrong);
                return;
            }
            // Only a matching number reaches the request; the countdown starts in getCode's
            // success listener, not here.
            getCode(username);
        } else if (v == mPrivacyTv) {
            // The privacy and terms links both open PrivacyWebActivity, differing only in the URL
            // extra.
            startPrivacyWebActivity("https://static.platform.example/app/product/privacy/");
        } else if (v == mTermsTv) {
            startPrivacyWebActivity("https://static.platform.example/app/product/terms/");
        }

    }

    /**
     * Shared launcher for the privacy and terms texts; the target page reads the page to show from
     * the "url" extra.
     */
    private void startPrivacyWebActivity(String url) {
        Intent intent = new Intent(this, PrivacyWebActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * 点击登录,进行登录请求
     */
    private void doLogin(final String username, final String password, final String domain) {
        // The username and domain are logged, but the password is not included in this log line.
        GeneralTools.dazhi("登陆后数据-----》" + "username " + username + " domain " + domain);
        Map<String, String> params = new HashMap<String, String>();
        // The LMDX package logs in with a verification code. The code typed into the password
        // field is sent unchanged as auth_code under "account", and the request goes to the lumi
        // endpoint chosen at the end of the method.
        if (AppConfig.LMDX_PACKAGE.equals(AppConfig.getPackage())) { // 该包使用验证码认证
            params.put("account", username); // loginName
            params.put("auth_code", password); // password
            params.put("domain", domain);

            params.put("auth", "token");
            params.put("platform", "mlp");

            params.put("client_version", GeneralTools.getVersion(this));
            params.put("device_name", android.os.Build.MODEL);
            params.put("os", "1");
            params.put("os_version", android.os.Build.VERSION.SDK_INT + "");

        } else {// 系统自带认证
            params.put("username", username); // loginName
            // Other packages send the username plus a password passed through
            // EncryptUtil.buildECBString, together with the username joined to a fixed suffix. The
            // encrypted value therefore depends on the username as well as the password.
            params.put("password", EncryptUtil.buildECBString(username + "ENCRYPTION_SALT_PLACEHOLDER", password));  //加密
            params.put("domain", domain);
            params.put("auth", "token");
            params.put("platform", "mlp");
            params.put("client_version", GeneralTools.getVersion(this));
            params.put("device_name", android.os.Build.MODEL);
            params.put("os", "1");
            params.put("os_version", android.os.Build.VERSION.SDK_INT + "");
        }

        // The dialog is shown before the listeners are built; both listeners dismiss it first
        // thing.
        mDialog.show();
        // A null response only closes the dialog and shows nothing.
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                if (response != null) {
                    GeneralTools.dazhi("登陆后数据-----》" + response.toString());
                    // A missing "code" defaults to 0, so a reply without that field takes the
                    // success path.
                    int code = response.optInt("code", 0);
                    if (code == 0) {
                        // extra_info is optional. When present, its access_token is stored for the
                        // KOOKO flows; when absent, the stored value is left as it was.
                        JSONObject extraObj = response.optJSONObject("extra_info");
                        if (extraObj != null) {
                            Preferences.putString("kooko_access_token", extraObj.optString("access_token"));
                        }
                        // Saves the login result with the typed username, password and domain,
                        // then clears the token-expired flag so later screens treat the session as
                        // fresh.
                        LoginTools.saveUserInfoOnLoginSuccessed(response, username, password, domain, false);
                        Preferences.putBoolean("do_token_expired", false);
                        LoginStrategyImpl.getInstance().doReportDeviceInfoRequest(BaseLoginPager.this, mRequestHelper);
                        // approved_status 为 10 或 20 时需要先修改密码
                        int changeType = response.optInt("approved_status");
                        // An approved_status of 10 or 20 forces a password change before the main
                        // page and passes the status as change_type. Any other value, including a
                        // missing one that reads as 0, goes to MPSMainPager.
                        if (10 == changeType ||
                                20 == changeType) {
                            Intent intent = new Intent();
                            intent.putExtra("change_type", changeType);
                            intent.setClass(BaseLoginPager.this, ChangePasswordPager.class);
                            startActivity(intent);
                        } else { // 正向登录流程
                            Preferences.putBoolean("is_first_login", false);
                            Intent intent = new Intent(BaseLoginPager.this, MPSMainPager.class);
                            startActivity(intent);
                        }
                        // Runs on both branches, so the login screen never stays under the next
                        // page. It also stops all verification timers.
                        finishActivity();
                    } else {
                        // On failure, "detail" is expected to hold a JSON string with a "msg"
                        // field. If it does not parse, a generic login-failed toast is shown
                        // instead.
                        String detail = response.optString("detail");
                        try {
                            JSONObject detObj = new JSONObject(detail);
                            GeneralTools.showToast(BaseLoginPager.this, detObj.optString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            GeneralTools.showToast(BaseLoginPager.this, ralrano.core.R.string.login_failed);
                        }
                    }
                }
            }
        };

        // Shared error shape used by the login requests: 401 or 403 shows the token-expired alert;
        // 400 with a non-empty "detail" shows it in a one-button dialog. Every other case,
        // including a 400 whose body cannot be parsed, ends in the generic toast at the bottom.
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                if (null != error) {
                    if (null != error.networkResponse) {
                        int errorCode = error.networkResponse.statusCode;
                        if (errorCode == 401 || errorCode == 403) {
                            LogicUtils.getInstance().showAlertAfterTokenExpired(BaseLoginPager.this);
                            return;
                        } else if (errorCode == 400) {
                            try {
                                // Decodes the raw 400 body as UTF-8 JSON; any failure here is
                                // caught and falls through to the generic toast.
                                String json = new String(error.networkResponse.data, "UTF-8");

                                String detail = new JSONObject(json).optString("detail");
                                if (!TextUtils.isEmpty(detail)) {
                                    MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(BaseLoginPager.this);
                                    builder.setTitle(ralrano.core.R.string.dialog_general_title);
                                    builder.setMessage(detail);
                                    builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
                                        @Override
                                        public void onPositiveClick(Dialog dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Reached for timeouts or no connection (no networkResponse) and for status codes
                // other than 400, 401 and 403.
                GeneralTools.showToast(BaseLoginPager.this, ralrano.core.R.string.login_failed);
            }
        };
        // The endpoint matches the parameter set chosen at the top: code login for LMDX, password
        // login for all others.
        if (AppConfig.LMDX_PACKAGE.equals(AppConfig.getPackage())) {
            GeneralTools.dazhi("登录接口----》" + AppConfig.getHost() + "user/lumi/login_by_code");
            mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHost() + "user/lumi/login_by_code", params, AppConfig.HTTP_TIMEOUT, false, successListener, errorListener);
        } else {
            GeneralTools.dazhi("登录接口----》" + AppConfig.getHost() + "user/login/");
            mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHost() + "user/login/", params, AppConfig.HTTP_TIMEOUT, false, successListener, errorListener);

        }
    }

    /**
     * 通过HmsToken登录
     *
     * @param hmsToken
     */
    private void doLoginWithHmsToken(final String hmsToken, final String domain) {
        // Token login used by deep links. It sends only the token and domain, and reuses the same
        // post-login steps as doLogin.
        GeneralTools.dazhi("登陆后数据-----》" + "hmsToken " + hmsToken + " domain " + domain);
        Map<String, String> params = new HashMap<String, String>();
        params.put("hms_token", hmsToken); // hms token
        params.put("domain", domain);
        mDialog.show();
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                if (response != null) {
                    GeneralTools.dazhi("登陆后数据-----》" + response.toString());
                    // A non-zero code shows a fixed failure toast; like doLogin, a missing code
                    // counts as success.
                    if (response.optInt("code", 0) != 0) {
                        GeneralTools.showToast(BaseLoginPager.this, "登录失败，请重试！");
                        return;
                    }
                    // 存储用户数据
                    JSONObject extraObj = response.optJSONObject("extra_info");
                    if (extraObj != null) {
                        Preferences.putString("kooko_access_token", extraObj.optString("access_token"));
                    }
                    // No username or password exists in this flow, so both are saved as null
                    // alongside the domain.
                    LoginTools.saveUserInfoOnLoginSuccessed(response, null, null, domain, false);
                    Preferences.putBoolean("do_token_expired", false);

                    LoginStrategyImpl.getInstance().doReportDeviceInfoRequest(BaseLoginPager.this, mRequestHelper);

                    // approved_status 为 10 或 20 时需要先修改密码
                    int changeType = response.optInt("approved_status");
                    // Same password-change rule as doLogin: status 10 or 20 opens
                    // ChangePasswordPager, anything else opens the main page.
                    if (10 == changeType ||
                            20 == changeType) {
                        Intent intent = new Intent();
                        intent.putExtra("change_type", changeType);
                        intent.setClass(BaseLoginPager.this, ChangePasswordPager.class);
                        startActivity(intent);
                    } else { // 正向登录流程
                        Preferences.putBoolean("is_first_login", false);
                        Intent intent = new Intent(BaseLoginPager.this, MPSMainPager.class);
                        startActivity(intent);
                    }
                    finishActivity();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                if (null != error) {
                    if (null != error.networkResponse) {
                        int errorCode = error.networkResponse.statusCode;
                        if (errorCode == 401 || errorCode == 403) {
                            LogicUtils.getInstance().showAlertAfterTokenExpired(BaseLoginPager.this);
                            return;
                        } else if (errorCode == 400) {
                            try {
                                String json = new String(error.networkResponse.data, "UTF-8");
                                // Unlike doLogin's listener, this one logs the raw 400 body before
                                // parsing it.
                                GeneralTools.dazhi("登录接口 msg----》" + json);
                                String detail = new JSONObject(json).optString("detail");
                                if (!TextUtils.isEmpty(detail)) {
                                    MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(BaseLoginPager.this);
                                    builder.setTitle(ralrano.core.R.string.dialog_general_title);
                                    builder.setMessage(detail);
                                    builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
                                        @Override
                                        public void onPositiveClick(Dialog dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Failures here use a literal message instead of the login_failed string resource
                // used by doLogin.
                GeneralTools.showToast(BaseLoginPager.this, "登录失败，请重试！");
            }
        };
        GeneralTools.dazhi("登录接口----》" + AppConfig.getHost() + "user/login_hms/");
        // Posts to the login_hms endpoint on the current host, which onClick may have changed
        // through the domain field.
        mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHost() + "user/login_hms/", params, AppConfig.HTTP_TIMEOUT, false, successListener, errorListener);
    }


    /**
     * 直播系统登陆
     */
    private void loginLiveServe(final String username, final String password, final String domain, final JSONObject respBefore) {
        // Two-step login for the live service. It first posts the credentials to the live host,
        // then logs into the live SDK with the account number from the reply. The earlier login
        // reply, respBefore, is stored only after both steps succeed.
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username); // loginName
        params.put("password", EncryptUtil.buildECBString(username + "ENCRYPTION_SALT_PLACEHOLDER", password));  //加密
        params.put("domain", domain);
        // The dialog is closed as soon as the first reply arrives, so it is not visible during the
        // SDK login that follows.
        mDialog.show();
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                if (response != null) {
                    GeneralTools.dazhi("登陆后数据-----》" + response.toString());
                    try {
                        // Uses getInt, so a reply without "code" or without detail.msg throws
                        // JSONException. That is caught below, only printed, and the user sees no
                        // message.
                        int code = response.getInt("code");
                        if (code == 0) {
                            // The live account is read as an integer from detail.msg and converted
                            // to a string for the SDK login.
                            int vhallAccount = response.getJSONObject("detail").getInt("msg");
                            GeneralTools.dazhi("登陆后数据 vhallAccount -----》" + vhallAccount);
                            // Logs into the live SDK with that account and a fixed password; the
                            // result arrives asynchronously in the callback.
                            VhallSDK.login("" + vhallAccount, "VHALL_PASSWORD_PLACEHOLDER", new UserInfoDataSource.UserInfoCallback() {
                                @Override
                                public void onSuccess(UserInfo userInfo) {
                                    GeneralTools.dazhi("VHall登陆后-----》" + userInfo.account + " " + userInfo.avatar + " " + userInfo.nick_name + " " + userInfo.user_id);
                                    // 存储用户数据
                                    Preferences.putBoolean("vhall_logined", true);
                                    GeneralTools.dazhi("登陆后数据-----》" + respBefore.toString());
                                    JSONObject extraObj = respBefore.optJSONObject("extra_info");
                                    if (extraObj != null) {
                                        Preferences.putString("kooko_access_token", extraObj.optString("access_token"));
                                    }
                                    // The stored user data comes from respBefore, the earlier main
                                    // login reply, not from this live-service reply.
                                    LoginTools.saveUserInfoOnLoginSuccessed(respBefore, username, password, domain, false);
                                    Preferences.putBoolean("do_token_expired", false);

                                    LoginStrategyImpl.getInstance().doReportDeviceInfoRequest(BaseLoginPager.this, mRequestHelper);

                                    // approved_status 为 10 或 20 时需要先修改密码
                                    int changeType = respBefore.optInt("approved_status");
                                    if (10 == changeType ||
                                            20 == changeType) {
                                        Intent intent = new Intent();
                                        intent.putExtra("change_type", changeType);
                                        intent.setClass(BaseLoginPager.this, ChangePasswordPager.class);
                                        startActivity(intent);
                                    } else { // 正向登录流程
                                        Preferences.putBoolean("is_first_login", false);
                                        Intent intent = new Intent(BaseLoginPager.this, MPSMainPager.class);
                                        startActivity(intent);
                                    }
                                    finishActivity();
                                }

                                @Override
                                public void onError(int i, String s) {
                                    GeneralTools.dazhi("Vhall登陆失败-----》" + i + " " + s);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                if (null != error) {
                    if (null != error.networkResponse) {
                        int errorCode = error.networkResponse.statusCode;
                        if (errorCode == 401 || errorCode == 403) {
                            LogicUtils.getInstance().showAlertAfterTokenExpired(BaseLoginPager.this);
                            return;
                        } else if (errorCode == 400) {
                            try {
                                String json = new String(error.networkResponse.data, "UTF-8");

                                String detail = new JSONObject(json).optString("detail");
                                if (!TextUtils.isEmpty(detail)) {
                                    MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(BaseLoginPager.this);
                                    builder.setTitle(ralrano.core.R.string.dialog_general_title);
                                    builder.setMessage(detail);
                                    builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
                                        @Override
                                        public void onPositiveClick(Dialog dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                GeneralTools.showToast(BaseLoginPager.this, ralrano.core.R.string.login_failed);
            }
        };

        GeneralTools.dazhi("登录接口----》" + AppConfig.getLiveHost() + "live/login/");
        // Uses AppConfig.getLiveHost() rather than the main host used by the other login requests.
        mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getLiveHost() + "live/login/", params, AppConfig.HTTP_TIMEOUT, false, successListener, errorListener);

    }

    private void getCode(String phone) {
        // Requests an SMS verification code for a phone number that onClick has already checked
        // against the 11-digit pattern.
        Map<String, String> params = new HashMap<String, String>();
        params.put("account", phone);
        mDialog.show();
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                if (response != null) {
                    GeneralTools.dazhi("获取验证码后数据-----》" + response.toString());
                    // The outer "code" defaults to 0 when missing; the result of the send itself
                    // is in detail.code.
                    int code = response.optInt("code");
                    JSONObject detail = response.optJSONObject("detail");
                    // A reply without a detail object is treated as failure even when the outer
                    // code is 0.
                    if (detail == null) {
                        GeneralTools.showToast(BaseLoginPager.this, "获取验证码失败，请稍后重试");
                        return;
                    }
                    int status = detail.optInt("code");
                    // Success needs both the outer code and detail.code to be 0. Status 817 means
                    // the request was rate-limited; any other status shows the generic failure
                    // toast.
                    if (code == 0) {
                        if (status == 0) {
                            GeneralTools.showToast(BaseLoginPager.this, ralrano.core.R.string.quick_ex_get_mask_ok_phone);
                            // Stops any running countdown before starting a new one, so repeated
                            // successes restart from the beginning instead of running two timers.
                            VerifyCodeTimerHelper.getInstance().stopGetCodeTimer();
                            VerifyCodeTimerHelper.getInstance().startGetCodeTimer();
                        } else if (status == 817) {
                            GeneralTools.showToast(BaseLoginPager.this, "获取验证码频繁，请稍后重试");
                        } else {
                            GeneralTools.showToast(BaseLoginPager.this, "获取验证码失败，请稍后重试");
                        }
                    } else {
                        GeneralTools.showToast(BaseLoginPager.this, "获取验证码失败，请稍后重试");
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                // Every transport error shows the same message; status codes are not inspected
                // here.
                GeneralTools.showToast(BaseLoginPager.this, "获取验证码失败，请稍后重试");
            }
        };
        // LMDX uses its own code endpoint; other packages use user/authcode/.
        if (AppConfig.LMDX_PACKAGE.equals(AppConfig.getPackage())) {
            GeneralTools.dazhi("获取验证码----》" + AppConfig.getHost() + "user/lumi/code");
            mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHost() + "user/lumi/code", params, AppConfig.HTTP_TIMEOUT, false, successListener, errorListener);
        } else {
            GeneralTools.dazhi("获取验证码----》" + AppConfig.getHost() + "user/authcode/");
            mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHost() + "user/authcode/", params, AppConfig.HTTP_TIMEOUT, false, successListener, errorListener);
        }
    }

    /**
     * 请求忘记密码
     */
    private void doFindPasswordRequest(final String username, final String domain) {
        // Dismiss then show resets a dialog that may still be open from an earlier step. The null
        // check is kept here and in both listeners of this method.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog.show();
        }
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                if (response == null) {
                    GeneralTools.showToast(BaseLoginPager.this, ralrano.core.R.string.find_psd_failed);
                    return;
                }
                // Codes 40203, 40399, 40307 and 0 are handled. Any other code only closes the
                // dialog and leaves the screen unchanged.
                int code = response.optInt("code");
                if (code == 40203) { // 用户不存在
                    GeneralTools.showToast(BaseLoginPager.this, ralrano.core.R.string.find_psd_user_not_exist);
                } else if (code == 40399) { // 超过3次
                    // The account has gone past the allowed number of reset attempts; the alert
                    // has no action beyond closing.
                    AlertHelper.show1BAlert(BaseLoginPager.this, ralrano.core.R.string.find_psd_account_more_three,
                            null, ralrano.core.R.string.dialog_btn_confirm, ralrano.core.R.string.dialog_general_title);
                } else if (code == 40307) { // 联系管理员
                    // Confirming this alert opens FindPasswordPager with method 1, editing enabled
                    // and no timer. The page then works without a cached address.
                    AlertHelper.show1BAlert(BaseLoginPager.this,
                            ralrano.core.R.string.find_psd_contract_admin_tips,
                            new MPSAlertInterface.PositiveClickListener() {

                                @Override
                                public void onPositiveClick(Dialog dialog) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(BaseLoginPager.this, FindPasswordPager.class);
                                    intent.putExtra("find_password_start_timer", false);
                                    intent.putExtra("find_password_start_edit", true);
                                    intent.putExtra("find_password_method", 1);
                                    intent.putExtra("find_password_account", username);
                                    intent.putExtra("find_password_domain", domain);
                                    startActivity(intent);
                                    // 切换动画
                                    overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
                                }
                            }, ralrano.core.R.string.dialog_btn_confirm, ralrano.core.R.string.dialog_general_title);
                } else if (code == 0) {

                    // A success reply without "detail" is reported as failure, and the cached
                    // method and address are left untouched.
                    JSONObject detailObj = response.optJSONObject("detail");
                    if (detailObj == null) {
                        GeneralTools.showToast(BaseLoginPager.this, ralrano.core.R.string.find_psd_failed);
                        return;
                    }
                    // These two fields are cached here. The next tap with the same account and
                    // domain reuses them and skips the request.
                    mFindPasswordMethod = detailObj.optInt("method");
                    mFindPasswordAddress = detailObj.optString("address");

                    // 验证成功, 切到验证页面
                    Intent intent = new Intent(BaseLoginPager.this, FindPasswordPager.class);
                    // The timer starts on the verification page because this reply has just sent a
                    // new code.
                    intent.putExtra("find_password_start_timer", true);
                    intent.putExtra("find_password_method", mFindPasswordMethod);
                    intent.putExtra("find_password_address", mFindPasswordAddress);
                    intent.putExtra("find_password_account", username);
                    intent.putExtra("find_password_domain", domain);
                    startActivity(intent);
                    // 切换动画
                    overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                if (null != error) {
                    if (null != error.networkResponse) {
                        int errorCode = error.networkResponse.statusCode;
                        // 401 or 403 shows the token-expired alert. A 400 is reported as "user
                        // does not exist". Anything else shows the generic reset-failed toast.
                        if (errorCode == 401 || errorCode == 403) {
                            LogicUtils.getInstance().showAlertAfterTokenExpired(BaseLoginPager.this);
                            return;
                        } else if (errorCode == 400) {
                            GeneralTools.showToast(BaseLoginPager.this, ralrano.core.R.string.find_psd_user_not_exist);
                            return;
                        }
                    }
                }
                GeneralTools.showToast(BaseLoginPager.this, ralrano.core.R.string.find_psd_failed);
            }
        };
        // 参数
        Map<String, String> params = new HashMap<>();
        // Sent as JSON to the V3 host's resetpasswd endpoint; account and domain are the raw
        // trimmed values from onClick.
        params.put("account", username);
        params.put("domain", domain);
        // 请求
        mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHostV3() + "user/resetpasswd/",
                params, AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);
    }

    /**
     * 请求忘记密码（定制接口）
     */
    private void doFindPasswordRequestHomeinns(final String username, final String domain) {
        // Homeinns reset request. It uses a GET on the custom host and caches only the address,
        // not the method; the page is always opened with method 2.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog.show();
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Unlike the generic flow, this listener dismisses the dialog without checking
                // whether it is showing.
                mDialog.dismiss();

                if (response == null) {
                    GeneralTools.showToast(BaseLoginPager.this, ralrano.core.R.string.find_psd_failed);
                    return;
                }
                // Only codes 40203, 40307 and 0 are handled. There is no attempt-limit branch, and
                // the 40307 alert opens no further page.
                int code = response.optInt("code");
                if (code == 40203) { // 用户不存在
                    GeneralTools.showToast(BaseLoginPager.this, ralrano.core.R.string.find_psd_user_not_exist);
                } else if (code == 40307) { // 联系管理员
                    AlertHelper.show1BAlert(BaseLoginPager.this,
                            ralrano.core.R.string.find_psd_contract_admin_tips_homeinns,
                            null, ralrano.core.R.string.dialog_btn_confirm, ralrano.core.R.string.dialog_general_title);
                } else if (code == 0) {

                    JSONObject detailObj = response.optJSONObject("detail");
                    if (detailObj == null) {
                        GeneralTools.showToast(BaseLoginPager.this, ralrano.core.R.string.find_psd_failed);
                        return;
                    }
                    // The address is read from "email" rather than "address". Because onClick
                    // never takes the cached path for this package, this cached value is not
                    // reused.
                    mFindPasswordAddress = detailObj.optString("email");

                    // 验证成功, 切到验证页面
                    Intent intent = new Intent(BaseLoginPager.this, FindPasswordPager.class);
                    intent.putExtra("find_password_start_timer", true);
                    // Method 2 is fixed for this package, matching the value onClick uses for
                    // Homeinns.
                    intent.putExtra("find_password_method", 2);
                    intent.putExtra("find_password_address", mFindPasswordAddress);
                    intent.putExtra("find_password_account", username);
                    intent.putExtra("find_password_domain", domain);
                    startActivity(intent);
                    // 切换动画
                    overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same status handling as doFindPasswordRequest: 401 or 403 means expired, 400
                // means unknown user, and anything else is a generic failure.
                mDialog.dismiss();

                if (null != error) {
                    if (null != error.networkResponse) {
                        int errorCode = error.networkResponse.statusCode;
                        if (errorCode == 401 || errorCode == 403) {
                            LogicUtils.getInstance().showAlertAfterTokenExpired(BaseLoginPager.this);
                            return;
                        } else if (errorCode == 400) {
                            GeneralTools.showToast(BaseLoginPager.this, ralrano.core.R.string.find_psd_user_not_exist);
                            return;
                        }
                    }
                }
                GeneralTools.showToast(BaseLoginPager.this, ralrano.core.R.string.find_psd_failed);
            }
        };
        // 参数
        Map<String, String> params = new HashMap<>();
        // The domain is fixed to "homeinns", whatever the domain field holds.
        params.put("login_name", username);
        params.put("domain", "homeinns");
        // 请求
        String findPasswordUrl = AppConfig.getCustomHost() + "user/homeinns/resetpassword/get_validate_key/" + "?login_name=" + Uri.encode(username) + "&domain=homeinns";
        // The login name is URL-encoded into the query string. The request is a GET, and the
        // params map above is not passed to it.
        mRequestHelper.getJSONObject4Get(findPasswordUrl, AppConfig.HTTP_TIMEOUT, false, successListener, errorListener);
    }

    /**
     * 验证码倒计时回调
     */
    @Override
    public void onTimerStart() {
        // A countdown has started: the button is disabled and greyed until onTimerFinish.
        mGetCodeBtn.setEnabled(false);
        mGetCodeBtn.setTextColor(Color.parseColor("#959595"));
    }

    @Override
    public void onTimerTick(long l) {
        // Each tick repeats the disabled state, so the button stays locked even if it was
        // re-enabled elsewhere mid-countdown.
        mGetCodeBtn.setEnabled(false);
        mGetCodeBtn.setTextColor(Color.parseColor("#959595"));
        // Shows the remaining value with an "S" suffix, for example 42 becomes "42S". Locale.CHINA
        // keeps digit formatting independent of the device locale.
        String shows = String.format(Locale.CHINA, "%dS", l);
        mGetCodeBtn.setText(shows);
    }

    @Override
    public void onTimerFinish() {
        // Restores the enabled button, white text and the original "get code" label once the
        // countdown ends.
        mGetCodeBtn.setEnabled(true);
        mGetCodeBtn.setTextColor(Color.WHITE);
        mGetCodeBtn.setText(ralrano.core.R.string.quick_ex_get_mask);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the quick-experience request code is handled. RESULT_OK closes this screen and
        // stops the timers; any other result leaves the login screen open.
        if (requestCode == QUICK_EXPERIENCE_CODE) {
            if (resultCode == RESULT_OK) {
                finishActivity();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * 自定义edittext的工具类 内容发生变化监听
     */
    class OnEditInputWatcher implements TextWatcher {
        /**
         * The reset button whose visibility follows this field's text. The watcher keeps no other
         * state.
         */
        private ImageView resetBtn;

        public OnEditInputWatcher(ImageView resetBtn) {
            this.resetBtn = resetBtn;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The button shows while the field has at least one character and hides when it is
            // empty.
            if (s == null) {
                return;
            }
            if (s.length() > 0) {
                resetBtn.setVisibility(View.VISIBLE);
            } else {
                resetBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Single exit point after a successful login or quick experience. It stops the
     * quick-experience, find-password and get-code timers before finish(), so no countdown keeps
     * running after the screen closes.
     */
    private void finishActivity() {
        VerifyCodeTimerHelper.getInstance().stopQuickExperienceTimer();
        VerifyCodeTimerHelper.getInstance().stopFindPasswordTimer();
        VerifyCodeTimerHelper.getInstance().stopGetCodeTimer();
        finish();
    }


    @Override
    protected void onDestroy() {
        // Unregisters from the static proxy before the base class tears down; this pairs with
        // addListener in initViews.
        listeners.removeListener(this);
        super.onDestroy();
    }
}
