/*
 * Acts as the app's process-wide hub for shared singletons: the Application instance itself, a
 * lazily opened cache database manager, an OEM configuration object loaded by reflection from the
 * package name, Volley request helpers and queue, and the image loader. onCreate only records the
 * instance; initSDK must be called separately to configure logging, downloads, push, sharing,
 * crash reporting and live video. getRequestQueue builds the Volley queue from the static
 * instance, so onCreate has to run first. Request helpers come in two kinds: one shared helper for
 * untagged calls and one cached helper per distinct tag.
 */
package com.ralrano.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import cn.dreamtobe.filedownloader.OkHttp3Connection;
import cn.jpush.android.api.JPushInterface;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.blankj.utilcode.util.Utils;
import com.ralrano.common.http.WithoutRetryPolicy;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.oem.controller.BaseConfig;
import com.ralrano.persistence.CacheDBManager;
import com.ralrano.utils.BrandUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.bugly.Bugly;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.vhall.business.VhallSDK;
import com.vhall.httpclient.api.VHNetApi;
import com.vhall.httpclient.core.IVHNetLogCallback;
import com.vhall.httpclient.core.VHGlobalConfig;

public class MPSApplication extends Application {

    public static final String TAG = "GikooVolleyPatterns";

    /**
     * Holds the library's singleton, so initImageLoader, which configures
     * ImageLoader.getInstance(), sets up this same object that onLowMemory later clears.
     */
    private static ImageLoader imageLoader = ImageLoader.getInstance();


    private static MPSApplication instance;
    /**
     * Starts false; nothing in this class reads or writes it.
     */
    public static boolean hasShowSuperGuide;

    private CacheDBManager mDBManager;
    /**
     * Opens the manager only on first access; later calls return the same opened manager.
     */
    public CacheDBManager getDBManager() {
        if (mDBManager == null) {
            mDBManager = CacheDBManager.getInstance(this);
            mDBManager.open();
        }
        return mDBManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before getRequestQueue runs, since the queue is built from this static field
        // rather than from this.
        instance = this;
    }

    public void initSDK() {
        Utils.init(this);
        initImageLoader(getApplicationContext());
        initOEMConfig();

        FileDownloadLog.NEED_LOG = true;
        FileDownloader.setupOnApplicationOnCreate(this)
                .connectionCreator(new OkHttp3Connection.Creator())
                .connectionCountAdapter(new FileDownloadHelper.ConnectionCountAdapter() {
                    @Override
                    public int determineConnectionCount(int downloadId, String url, String path, long totalLength) {
                        // Every download uses a single connection whatever its URL, path or total
                        // length.
                        return 1;
                    }
                });


        // Fetches and opens the manager directly, replacing whatever getDBManager may already have
        // stored.
        mDBManager = CacheDBManager.getInstance(this);
        mDBManager.open();

        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        // Logs the push registration ID at error level so it shows in filtered logcat output.
        Log.e("JPushRegistrationId", JPushInterface.getRegistrationID(this));

        UMShareAPI.get(this);
        // Share credentials are looked up per package, so each OEM build gets its own values.
        PlatformConfig.setWeixin(AppConfig.getWXShareAppID(AppConfig.getPackage()), AppConfig.getWXShareAppSecret(AppConfig.getPackage()));
        Bugly.init(getApplicationContext(), AppConfig.getTencetUpdateKey(), false);
        Log.e("哈哈","当前package是 "+AppConfig.getPackage());

        VHGlobalConfig globalConfig = new VHGlobalConfig.Builder()
                .setEnableLog(false) // 是否启用log日志
                .setLogTag("saas_50")
                .setVHNetLogCallback(new IVHNetLogCallback() {
                    @Override
                    public void log(String tag, String s) {
                        Log.i("url message", s);
                    }
                }).build();

        VHNetApi.getNetApi().setGlobalConfig(globalConfig);
        // The live-video SDK starts only in the main process (whose name equals the package name)
        // and only for the two listed packages; secondary processes and other packages skip it.
        if(this.isAppProcess() &&
                (AppConfig.getPackage().
                        equals(AppConfig.HOMEINNS_PACKAGE) || AppConfig.getPackage().
                        equals(AppConfig.DFXY_PACKAGE))){
            Log.e("微吼","微吼初始化");
            VhallSDK.init(this,AppConfig.getVhallAppKey(),AppConfig.getVhallAppSecret());
            VhallSDK.setLogEnable(true);
        }
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so that classes in secondary dex files
        // can be loaded.
        MultiDex.install(this);
    }

    // 低内存的时候执行
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        imageLoader.clearMemoryCache();
    }

    /**
     * Returns null until onCreate has run.
     */
    public synchronized static MPSApplication instance() {
        return instance;
    }

    private BaseConfig appConfig;

    /**
     * While the reflective load keeps failing, each call retries it and still returns null.
     */
    public BaseConfig getAppConfig() {
        if (appConfig == null) {
            initOEMConfig();
        }
        return appConfig;
    }


    /**
     * Derives the config class from the package name: segments after the third are appended with
     * underscores, so "com.ralrano.phone.abc" loads com_ralrano_phone_abc. A package of three or
     * fewer segments loads com_ralrano_phone. If loading fails, appConfig stays null.
     */
    public void initOEMConfig() {
        String package_name = this.getPackageName();
        String[] array = package_name.split("\\.");
        String class_name = "com_ralrano_phone";
        if (array.length > 3) {
            for (int i = 3; i < array.length; i++) {
                class_name = class_name + "_" + array[i];
            }
        }
        try {
            // The target class must extend BaseConfig and have a public no-argument constructor. A
            // missing class, a failed construction or a wrong type is caught below and only
            // printed.
            Class<?> c = Class.forName("com.ralrano.oem.controller." + class_name);
            appConfig = (BaseConfig) c.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static VolleyRequestHelper requestHelper;

    /**
     * Keyed by tag and never cleared here, so it grows by one helper per distinct tag ever
     * requested; a null tag is accepted as a key.
     */
    private static final Map<String, VolleyRequestHelper> taggedHelpers = new HashMap<>();

    /**
     * APP主要请求
     *
     * @return VolleyRequestHelper
     */
    public VolleyRequestHelper getAppRequestHelper() {
        // Always returns the one shared helper, with its tag reset to null.
        return initRequestHelper();
    }


    /**
     * APP主要请求,自定义标签
     *
     * @return VolleyRequestHelper
     * @param tag 标签名称
     */
    public VolleyRequestHelper getAppRequestHelper(String tag) {
        // Repeated calls with an equal tag return the same cached helper.
        return initRequestHelper(tag);
    }

    /**
     * TAG使用默认TAG，<code>MPSApplication.TAG</code>
     * @return VolleyRequestHelper
     */
    private VolleyRequestHelper initRequestHelper() {
        // Double-checked creation: the unlocked test skips locking once the helper exists, and the
        // locked test stops two threads from both creating one.
        if (requestHelper == null) {
            synchronized (VolleyRequestHelper.class) {
                if (requestHelper == null) {
                    requestHelper = new VolleyRequestHelper(this);
                }
            }
        }

        // This shared helper serves untagged calls only; tagged calls get their own helper per
        // tag, so this call keeps its tag cleared.
        requestHelper.setVolleyTag(null);

        return requestHelper;
    }

    /**
     * TAG使用默认TAG，<code>MPSApplication.TAG</code>
     * @param tag 标签名称
     */
    private VolleyRequestHelper initRequestHelper(String tag) {
        // The lookup and insert happen under the map's lock, so two threads asking for the same
        // new tag end up sharing one helper.
        synchronized (taggedHelpers) {
            VolleyRequestHelper helper = taggedHelpers.get(tag);
            if (helper == null) {
                helper = new VolleyRequestHelper(this, tag);
                taggedHelpers.put(tag, helper);
            }

            // Each tag has its own helper; the tag is set again on every call.
            helper.setVolleyTag(tag);

            return helper;
        }
    }

    /**
     * Volley请求队列
     **/
    private static RequestQueue volleyRequestQueue;

    /**
     * Volley请求队列初始化
     *
     * @return volleyRequestQueue
     */
    private RequestQueue getRequestQueue() {
        if (volleyRequestQueue == null) {
            volleyRequestQueue = Volley.newRequestQueue(instance);
        }
        return volleyRequestQueue;
    }
    /**
     * 加入Volley请求队列
     *
     * @param req            请求
     * @param tag            请求TAG标签
     * @param timeoutMs 超时时间
     * @param shouldRetry    是否重试
     */
    protected <T> void addToRequestQueue(Request<T> req, String tag, int timeoutMs,
                                         boolean shouldRetry) {
        // A null request is dropped silently without logging or queueing.
        if (req == null) {
            return;
        }
        Log.e("请求url",req.getUrl());
        // A null or empty tag falls back to the class's TAG constant, so untagged requests share
        // one tag and can be cancelled together.
        req.setTag(!GeneralTools.isEmpty(tag) ? tag : MPSApplication.TAG);
        // A zero or negative timeout, for example -1, is replaced by AppConfig.HTTP_TIMEOUT;
        // positive values pass through unchanged.
        if (timeoutMs <= 0) {
            timeoutMs = AppConfig.HTTP_TIMEOUT;
        }
        if (shouldRetry) {
            // Retrying requests use the given timeout with Volley's default retry count and
            // backoff multiplier.
            req.setRetryPolicy(new DefaultRetryPolicy(timeoutMs,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        } else {
            // Non-retrying requests get WithoutRetryPolicy in place of Volley's default policy.
            req.setRetryPolicy(new WithoutRetryPolicy());
        }
        getRequestQueue().add(req);
    }

    /**
     * 取消全部指定Tag的HTTP请求
     *
     * @param TAG 请求标签
     */
    protected void cancelPendingRequests(Object TAG) {
        // If no request was ever queued the queue does not exist yet, so there is nothing to
        // cancel.
        if (volleyRequestQueue != null) {
            volleyRequestQueue.cancelAll(TAG);
        }
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * 对Universal Image Loader进行初始化
     *
     * @param context
     */
    public static void initImageLoader(Context context) {
        // Loader threads run at priority NORM_PRIORITY - 2, i.e. 3. Only one decoded size per
        // image is kept in memory, disk cache files are named by MD5 of the URI, and LIFO ordering
        // loads the most recently queued images first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }



    //demo01账号判断,仅限华为平台使用
    public boolean isDemo01() {
        // On any other brand this returns false without reading preferences.
        if (BrandUtils.isHuaWei()) {
            // A missing username reads as empty and therefore does not match.
            String username = Preferences.getString("username", "");
            if ("demo01".equals(username)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Secondary processes are named after the package with a suffix, so they do not match and
     * return false; an unknown process name also returns false.
     */
    public boolean isAppProcess() {
        String processName = getCurrentProcessName();
        if (processName != null && processName.equalsIgnoreCase(getPackageName())) {
            return true;
        }
        return false;
    }

    public String getCurrentProcessName() {

        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Scans the running processes linearly for the entry whose pid matches this process.
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            try {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached when no running process entry has this process's pid.
        return null;
    }

    /**
     * Starts false; nothing in this class reads or writes it.
     */
    public static boolean mAppIsBackgroud = false;
}
