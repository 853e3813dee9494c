/*
 * Installs itself as the process-wide default uncaught-exception handler and, on a crash, writes a
 * report to a log file on external storage, then ends the process. init must run first: it stores
 * the Context that collectPackageInfo reads and keeps the previous default handler. On a crash,
 * handleException fills extraInfo with package and device lines, and saveCrashLog writes them
 * followed by the stack trace. uncaughtException then waits three seconds and kills the process.
 */
package com.obnelor.graffitiview.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler{

    public static final String TAG = "CrashHandler";
    /**
     * The handler that was the default before init ran; it is used only when handleException
     * returns false, which happens only for a null throwable.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    // CrashHandler实例
    private static CrashHandler instance = new CrashHandler();

    Context context;
    /**
     * Lines written ahead of the stack trace. Being a HashMap, their order in the log is not
     * fixed. Entries stay between calls, and a repeated key overwrites the old value.
     */
    private Map<String, String> extraInfo = new HashMap<>();

    /**
     * Gives the fixed file name "crash-eclass_SDK.log", so each saved crash replaces the previous
     * file.
     */
    private String sdkName = "eclass_SDK";


    // 获取CrashHandler实例 ,单例模式
    public static CrashHandler getInstance() {
        return instance;
    }
    private CrashHandler() {}


    /**
     * Returns true for every non-null throwable, even when writing the log fails, because
     * saveCrashLog's result is ignored.
     */
    private boolean handleException(Throwable ex) {
        if (ex==null)
            return false;

        // Starts a thread that prepares its own Looper and blocks in Looper.loop; nothing here
        // quits that loop, so the thread runs until the process is killed.
        new Thread(){
            @Override
            public void run() {
                Looper.prepare();
                Looper.loop();
            }
        }.start();

        // 收集设备参数信息
        collectPackageInfo(context);
        // 保存日志文件
        saveCrashLog(ex);

        return true;
    }

    /**
     * Returns the file name on success, or null if writing threw. The name is also returned when
     * storage is not mounted, even though nothing was written.
     */
    private String saveCrashLog(Throwable ex) {

        StringBuffer sb =new StringBuffer();
        for (Map.Entry<String, String> entry : extraInfo.entrySet()) {
            sb.append(entry.getKey()+"="+entry.getValue()+"\n");
        }
        StringWriter wr = new StringWriter();
        PrintWriter printWriter = new PrintWriter(wr);
        ex.printStackTrace(printWriter); // 把所有的异常信息（包括cause）写入writer中
        printWriter.close();
        sb.append(wr.toString());
        String fileName = "crash-" + sdkName + ".log";
        try {
            // The file is written only while external storage is mounted; otherwise the report is
            // dropped silently.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String path =  Environment.getExternalStorageDirectory().getAbsolutePath() +"/"+"EclassSDKCrash"+"/";
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Opening without append truncates any existing file of the same name.
                FileOutputStream fos =  new FileOutputStream(path +fileName);
                // getBytes uses the platform default charset to encode the Chinese labels.
                fos.write(sb.toString().getBytes());
                fos.close();
            }
            return fileName;
        } catch (Exception e) {
            Log.e(TAG, "an error occured while writing file...", e);
        }
        return null;
    }
    /**
     * The current default must be read before it is replaced; reversing these lines would make
     * defaultHandler point back to this object.
     */
    public void init(Context ctx) {
        context=ctx;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    // 用来收集设备信息,与app无关哦
    public String collectDeviceInfo()
    {
        // Builds newline-separated "label:value" lines from static Build fields only, so it needs
        // no Context.
        StringBuffer sb =new StringBuffer();
        sb.append("主板：" + android.os.Build.BOARD);
        sb.append("\n系统启动程序版本号：" + android.os.Build.BOOTLOADER);
        sb.append("\n系统定制商：" + android.os.Build.BRAND);
        sb.append("\ncpu指令集：" + android.os.Build.CPU_ABI);
        sb.append("\ncpu指令集2：" + android.os.Build.CPU_ABI2);
        sb.append("\n设置参数："+ android.os.Build.DEVICE);
        sb.append("\n显示屏参数："+Build.DISPLAY);
        sb.append("\n无线电固件版本："+android.os.Build.getRadioVersion());
        sb.append("\n硬件识别码："+android.os.Build.FINGERPRINT);
        sb.append("\n硬件名称："+android.os.Build.HARDWARE);
        sb.append("\nHOST:"+android.os.Build.HOST);
        sb.append("\n修订版本列表："+android.os.Build.ID);
        sb.append("\n硬件制造商："+android.os.Build.MANUFACTURER);
        sb.append("\n版本："+android.os.Build.MODEL);
        sb.append("\n硬件序列号："+android.os.Build.SERIAL);
        sb.append("\n手机制造商："+android.os.Build.PRODUCT);
        sb.append("\n描述Build的标签："+android.os.Build.TAGS);
        sb.append("\nTIME:"+android.os.Build.TIME);
        sb.append("\nbuilder类型："+android.os.Build.TYPE);
        sb.append("\nUSER:"+android.os.Build.USER);
        sb.append("\nSDK版本:"+android.os.Build.VERSION.SDK_INT);
        return sb.toString();
    }

    /**
     * If the package lookup fails, only the device-info entry is added; the version, time and
     * fixed SDK entries are skipped.
     */
    public void collectPackageInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // Uses a two-digit year and the device's default time zone.
            String time = new SimpleDateFormat("yy-MM-dd HH:mm:ss").format(new Date());
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                extraInfo.put("versionName", versionName);
                extraInfo.put("versionCode", versionCode);
                extraInfo.put("CrashCatchTime", time);
                extraInfo.put("SDK_VERSION", "1.4.0");
                extraInfo.put("PackageTime:IM|LIVE|WHITEBOARD", "20180524|20180524|20180524");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "an error occured when collect package info", e);
        }
        try {
            // The key itself ends in a newline, so saveCrashLog writes it as "设备信息：", a newline,
            // "=", then the device lines. The info is built a second time for the debug log.
            extraInfo.put("设备信息：\n", collectDeviceInfo());
            Log.d(TAG, "设备信息：\n" + collectDeviceInfo());
        } catch (Exception e) {
            Log.e(TAG, "an error occured when collect crash info", e);
        }
    }


    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        // If handleException returns false but no previous handler exists, control falls through
        // to the sleep-and-kill path below.
        if (!handleException(ex) && defaultHandler != null) {
            //如果我们没有处理则让系统默认的异常处理器来处理
            defaultHandler.uncaughtException(thread, ex);
            return;
        }
        try {
            // An interruption only cuts the pause short; the process is still killed.
            Thread.sleep(3*1000);
        } catch (InterruptedException e) {
            Log.e(TAG, "error : ", e);
        }
        android.os.Process.killProcess(android.os.Process.myPid());

        // Runs only if killProcess has not already ended the process.
        System.exit(1);
    }




}
