/*
 * All methods are static, and the class keeps no fields beyond constants; the only state it
 * touches is SharedPreferences and the push library. parseServerTime is the single date reader
 * behind convertStr2Millis, the expiry helpers and GKUtils.getFormatDate, so changing the formats
 * it accepts changes all of them. Server text is normalised by formatReturnValue, which folds the
 * literal "null" into "". The org.json helpers use opt* lookups, so a missing key gives a default
 * instead of an exception. The picture helpers only start system activities; the result comes back
 * to the calling Activity's onActivityResult under the given request code.
 */
package com.ralrano.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralrano.app.MPSApplication;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.phone.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers shared by the whole app: empty checks, toasts, the debug log, network state,
 * screen sizes, date/time and size formats, picture pick/crop intents, head images and the
 * question parser of exams and surveys.
 */
public class GeneralTools {

    private static final String TAG = "GeneralTools";

    /** prefs file that records which local videos are decrypted at the moment */
    private static final String DECRYPT_PREF = "video_decrypt_status.pref";

    /**
     * Whitespace-only text is not empty here: " " returns false.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /** true when any of the given texts is null or empty */
    public static boolean isAnyEmpty(CharSequence... strs) {
        // A null array counts as empty, but a call with no arguments at all returns false.
        if (strs == null) {
            return true;
        }
        for (CharSequence str : strs) {
            if (isEmpty(str)) {
                return true;
            }
        }
        return false;
    }

    /** 调试日志 */
    public static void dazhi(String msg) {
        // String.valueOf turns a null msg into the text "null" before it is logged.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void showToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String msg) {
        // An empty message is dropped, so no blank toast appears.
        if (context == null || isEmpty(msg)) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId, int gravity) {
        if (context == null) {
            return;
        }
        Toast toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        // The toast is placed by gravity alone, with no x or y offset.
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    /* ------------------- 网络 ------------------- */

    public static boolean isNetworkConnected() {
        // The application instance is used instead of a caller context, so this works anywhere
        // once MPSApplication has been created.
        ConnectivityManager cm = (ConnectivityManager) MPSApplication.instance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, and that case reads
        // as offline.
        return info != null && info.isConnected();
    }

    public static boolean isWifiNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only the WIFI type counts; a connected mobile or other network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /* ------------------- 屏幕 ------------------- */

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive results to the nearest pixel: 3 dp at density
        // 1.5 is 4.5, which becomes 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        // The display metrics follow the current orientation, so width and height swap when the
        // screen turns.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the platform has no such dimension, and that case yields a
        // height of 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Moves the view vertically from fromY to toY in 500 ms. keepAtEnd keeps it at toY afterwards.
     */
    public static void slideview(View view, float fromY, float toY, Context context, boolean keepAtEnd) {
        // The offsets are in pixels, relative to the view's own position; a view animation moves
        // only the drawing, not the view's layout bounds.
        TranslateAnimation animation = new TranslateAnimation(0, 0, fromY, toY);
        animation.setDuration(500);
        animation.setFillAfter(keepAtEnd);
        view.startAnimation(animation);
    }

    /* ------------------- 应用信息 ------------------- */

    public static String getVersion(Context context) {
        try {
            // A missing package (NameNotFoundException) or any other failure gives "".
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** 系统语言是否为中文 */
    public static boolean isZh(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale != null && locale.getLanguage().startsWith("zh");
    }

    /** 推送开关：按设置里的 can_push 开启或停止推送 */
    public static void initPush(Context context) {
        // The default of true keeps push enabled until the setting is explicitly stored as false;
        // the application context is passed so no Activity is handed to the push library.
        if (Preferences.getBoolean("can_push", true)) {
            JPushInterface.resumePush(context.getApplicationContext());
        } else {
            JPushInterface.stopPush(context.getApplicationContext());
        }
    }

    /* ------------------- 格式 ------------------- */

    public static boolean checkPhoneNumber(String phone) {
        // Exactly 11 digits starting with 1; spaces, dashes or a country prefix make it fail.
        return phone != null && Pattern.matches("^1\\d{10}$", phone);
    }

    public static boolean isEmailFormat(String email) {
        // The domain needs at least one dot, so "a@b" fails, while "a.b+c@d-e.f" passes.
        return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
    }

    public static boolean isChinese(char c) {
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        // Also true for CJK punctuation, general punctuation and half/full-width forms, so a
        // full-width Latin letter counts as Chinese.
        return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION;
    }

    /** 7 -> "07" */
    public static String intTo2String(int value) {
        // Only 0 to 9 get the leading zero: -3 stays "-3" and 123 stays "123".
        return value < 10 && value >= 0 ? "0" + value : String.valueOf(value);
    }

    /** 秒数 -> "mm:ss" */
    public static String formatMediaTime(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        // Minutes are not folded into hours: 3725 seconds gives "62:05".
        return intTo2String(seconds / 60) + ":" + intTo2String(seconds % 60);
    }

    public static String getFormatFileSize(long size) {
        // DecimalFormat uses the default locale's symbols, so the decimal separator can be a comma
        // on some devices.
        DecimalFormat df = new DecimalFormat("#0.00");
        // Steps are powers of 1024: 1536 gives "1.50KB"; a negative size falls into this branch,
        // for example "-5B".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /** A value the server left out ("null" or empty) shows as "". */
    public static String formatReturnValue(String value) {
        if (isEmpty(value) || "null".equals(value)) {
            return "";
        }
        return value;
    }

    /** 半角转全角，使文字排版整齐 */
    public static String ToDBC(String input) {
        // input must not be null.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // A plain space becomes the ideographic space U+3000; tabs and other control
            // characters stay as they are.
            if (c[i] == ' ') {
                c[i] = '\u3000';
            } else if (c[i] > 32 && c[i] < 127) {
                c[i] = (char) (c[i] + 65248);
            }
        }
        return new String(c);
    }

    /** Server time ("yyyy-MM-dd HH:mm:ss", "yyyy-MM-ddTHH:mm:ss…" or "yyyy-MM-dd") -> millis; 0 when unreadable. */
    public static long convertStr2Millis(String time) {
        Date date = parseServerTime(time);
        // 0 stands for "unreadable", so a time at the epoch itself cannot be told apart from a
        // missing one.
        return date == null ? 0 : date.getTime();
    }

    static Date parseServerTime(String time) {
        // The server may send the literal text "null" for a missing time.
        if (isEmpty(time) || "null".equals(time)) {
            return null;
        }
        // The T of an ISO-style time becomes a space, and cutting to 19 characters drops fractions
        // and zone suffixes such as ".123Z"; what remains is read in the device's default time
        // zone.
        String t = time.trim().replace('T', ' ');
        if (t.length() > 19) {
            t = t.substring(0, 19);
        }
        // DateFormat.parse(String) ignores trailing text, so the longest pattern must come first;
        // otherwise "yyyy-MM-dd" would accept a full timestamp and lose the clock time.
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String p : patterns) {
            try {
                return new SimpleDateFormat(p, Locale.getDefault()).parse(t);
            } catch (ParseException e) {
                // next pattern
            }
        }
        return null;
    }

    /** 剩余天数文字（如"剩余3天"），没有截止时间或已过期时为null */
    public static String getExpiredLeftTime(Context context, String expiredTime) {
        // Unreadable times give 0, which makes left negative, so they return null as well.
        long left = convertStr2Millis(expiredTime) - System.currentTimeMillis();
        if (convertStr2Millis(expiredTime) == 0 || left <= 0) {
            return null;
        }
        long day = 24L * 60 * 60 * 1000;
        // Rounds up to whole days: 1 hour left gives 1 day, and 24 hours plus 1 ms gives 2.
        long days = (left + day - 1) / day;
        return "剩余" + days + "天";
    }

    /** true when no days-left text applies (no expiry time, or already expired) */
    public static boolean getLeftDaysVisible(String expiredTime) {
        long millis = convertStr2Millis(expiredTime);
        // True exactly when getExpiredLeftTime returns null, apart from time passing between the
        // two calls.
        return millis == 0 || millis <= System.currentTimeMillis();
    }

    /* ------------------- JSON ------------------- */

    public static <T> T convertJsonToObject(String json, Class<T> clazz) {
        try {
            // Malformed JSON or a type mismatch gives null instead of an exception; Gson also
            // returns null for null json.
            return new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The rows of a paged answer: the array under key ("results" when key is null). */
    public static ArrayList<JSONObject> getResponseList(JSONObject response, String key) {
        ArrayList<JSONObject> list = new ArrayList<JSONObject>();
        if (response == null) {
            return list;
        }
        // optJSONArray yields null when the key is missing or not an array, and that case gives an
        // empty list.
        JSONArray array = response.optJSONArray(key == null ? "results" : key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Entries that are not objects are skipped, so a list index may differ from the
                // array index.
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    /** the src addresses of the <img> tags in html */
    public static ArrayList<String> getCompleteUrl(String html) {
        ArrayList<String> urls = new ArrayList<String>();
        if (html == null) {
            return urls;
        }
        // The value ends at a quote, whitespace or '>', so unquoted src values work but a quoted
        // value with a space is cut at the space; relative paths are returned as written.
        java.util.regex.Matcher m = Pattern.compile("<img[^>]*?src\\s*=\\s*[\"']?([^\"'\\s>]+)",
                Pattern.CASE_INSENSITIVE).matcher(html);
        while (m.find()) {
            urls.add(m.group(1));
        }
        return urls;
    }

    /** real_name, else the account name */
    public static String getMemberName(JSONObject json) {
        if (json == null) {
            return "";
        }
        // optString returns "" for a missing key, and formatReturnValue turns a "null" value into
        // "", so each fallback is tried only when the earlier field is blank.
        String name = formatReturnValue(json.optString("real_name"));
        if (isEmpty(name)) {
            name = formatReturnValue(json.optString("account_name"));
        }
        if (isEmpty(name)) {
            name = formatReturnValue(json.optString("username"));
        }
        return name;
    }

    /**
     * Question of an exam or survey -> QuestionEntity. Server types 1 single, 2 multiple, 3 open,
     * 4 judge, 5 sort become 5, 6, 7, 8, 9. Options come from "candidate" ({id, text, order,
     * is_correct, images}); the question's own pictures from "images" ({id, title, category, type, url}).
     */
    public static QuestionEntity getJsontoQuestionEntity(JSONObject json) {
        // json must not be null; every other missing field takes its opt* default.
        QuestionEntity entity = new QuestionEntity();
        entity.set_QuesitonID(json.optString("id"));
        // A missing type becomes 0 + 4 = 4.
        entity.set_Type(json.optInt("type") + 4);
        entity.set_Title(json.optString("title"));
        entity.set_Score(json.optInt("score"));
        entity.set_EditLenth(json.optInt("min_length"));
        JSONArray images = json.optJSONArray("images");
        if (images != null) {
            ArrayList<QuestionEntity.QuestionImage> list = new ArrayList<QuestionEntity.QuestionImage>();
            for (int i = 0; i < images.length(); i++) {
                JSONObject img = images.optJSONObject(i);
                if (img == null) {
                    continue;
                }
                // QuestionImage is an inner class, so each image is created bound to this entity.
                QuestionEntity.QuestionImage image = entity.new QuestionImage();
                image.setImageID(img.optString("id"));
                image.setImageTilte(img.optString("title"));
                image.setImageCategory(img.optInt("category"));
                image.setType(img.optInt("type"));
                image.setImageUrl(img.optString("url"));
                list.add(image);
            }
            entity.setQuestionImages(list);
        }
        ArrayList<OptionEntity> options = new ArrayList<OptionEntity>();
        StringBuilder right = new StringBuilder();
        StringBuilder rightName = new StringBuilder();
        JSONArray candidates = json.optJSONArray("candidate");
        if (candidates != null) {
            for (int i = 0; i < candidates.length(); i++) {
                JSONObject c = candidates.optJSONObject(i);
                if (c == null) {
                    continue;
                }
                OptionEntity option = new OptionEntity();
                option.setOptionID(c.optString("id"));
                // The server's 1-based "order" becomes 0-based; without it the array position is
                // used, and skipped null entries still count toward that position.
                option.set_OptionOrder(c.has("order") ? c.optInt("order") - 1 : i);
                option.set_OptionValue(c.optString("text"));
                JSONArray optionImages = c.optJSONArray("images");
                if (optionImages != null) {
                    for (int j = 0; j < optionImages.length(); j++) {
                        JSONObject img = optionImages.optJSONObject(j);
                        if (img != null) {
                            option.getImageUrls().add(new OptionEntity.ImageUrl(img.optString("id"),
                                    img.optInt("category"), img.optString("url")));
                        }
                    }
                }
                // Correct ids and letters are collected in option order: correct options with
                // order 1 and 3 give ids "x,z" and letters "A,C", since order 0 plus 65 is 'A'.
                if (c.optBoolean("is_correct")) {
                    if (right.length() > 0) {
                        right.append(",");
                        rightName.append(",");
                    }
                    right.append(option.getOptionID());
                    rightName.append((char) (option.get_OptionOrder() + 65));
                }
                options.add(option);
            }
        }
        // The options list is set even when "candidate" is missing, so it is empty rather than
        // absent.
        entity.setOptions(options);
        entity.set_RightOption(right.toString());
        entity.set_RightOptionName(rightName.toString());
        return entity;
    }

    /**
     * Answer of the invite-again request: opens the SMS composer for the member in info
     * ({real_name, phone}) with the link and password of detail.
     */
    public static void dealNetData(JSONObject detail, String[] info, Context context) {
        // info must hold at least the name at index 0 and the phone at index 1.
        String realName = info[0];
        String phone = info[1];
        String appLink = detail.optString("applink");
        if (isEmpty(appLink)) {
            // A fixed link is used when the answer carries no applink.
            appLink = "http://links.example/r/406/";
        }
        // When the answer has no account, the member's phone is used as the account.
        String account = detail.optString("account", phone);
        // Positional format arguments, in this order: name, link, phone, password, account.
        String message = String.format(context.getString(ralrano.core.R.string.invite_message_3),
                realName, appLink, phone, detail.optString("password"), account);
        InviteTools.inviteStep2(phone, message, context);
    }

    /* ------------------- 头像 ------------------- */

    /** Shows the first character of name on the text view that stands in for a missing head image. */
    public static void showDefaultHeader(TextView view, String name, boolean round) {
        if (view == null) {
            return;
        }
        // The first character is uppercased; an empty name or the literal "null" shows no text but
        // still gets the background.
        String text = isEmpty(name) || "null".equals(name) ? "" : name.substring(0, 1).toUpperCase();
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        // Without round, the drawable keeps GradientDrawable's default rectangle shape.
        bg.setColor(AppColorConfig.TEXT_COLOR);
        if (round) {
            bg.setShape(GradientDrawable.OVAL);
        }
        view.setBackgroundDrawable(bg);
    }

    /** Head image when there is one, else the initial already set on nameView. */
    public static void setUserHeader(String url, ImageView imageView, TextView nameView) {
        // The image view and the name view swap visibility, so exactly one of them is shown.
        if (isEmpty(url) || "null".equals(url)) {
            imageView.setVisibility(View.GONE);
            nameView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.GONE);
            // The same default icon is passed for all three placeholder slots.
            MPSImageLoader.showHttpImage(url, imageView, R.drawable.user_default_icon,
                    R.drawable.user_default_icon, R.drawable.user_default_icon);
        }
    }

    /* ------------------- 图片选择与裁剪 ------------------- */

    public static void getPicFromGallery(Context context, int requestCode) {
        // context must be an Activity, since it is cast to one to start the picker.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public static void getPicFromCamera(Context context, Uri output, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the picture to output, so the caller reads it from
        // there instead of from the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /** 系统裁剪，结果在返回 Intent 的 "data" 中（正方形，300x300） */
    public static void cropSystem(Uri uri, int requestCode, Activity activity) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // Square crop at 1:1, and return-data asks for the cropped bitmap in the result intent
        // rather than a file.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /** 系统裁剪到 output，宽高比 width:height */
    public static void cropSystem(Uri uri, Uri output, int requestCode, Activity activity, int width, int height) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        // The aspect values double as the output size in pixels, so width and height must be the
        // wanted pixel size, not a reduced ratio.
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        // No bitmap comes back in the intent; the JPEG is written to output.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", "JPEG");
        activity.startActivityForResult(intent, requestCode);
    }

    /** file:// picture -> its content:// uri in the media store (added when missing) */
    public static Uri getImageContentUri(Context context, Uri uri) {
        if (uri == null || !"file".equals(uri.getScheme())) {
            return uri;
        }
        String filePath = uri.getPath();
        // The media store is searched by the file's path in the DATA column.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        // The finally closes the cursor even when a match returns early.
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (new File(filePath).exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            Uri inserted = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (inserted != null) {
                return inserted;
            }
        }
        return uri;
    }

    /* ------------------- 文件 ------------------- */

    public static boolean deleteDirectory(String path) {
        // Deletion is depth first: the contents go before their folder. Failures of single files
        // are not reported.
        File dir = new File(path);
        if (!dir.exists()) {
            return false;
        }
        // listFiles returns null when path is a plain file, so that file is deleted by the final
        // delete and the method returns true.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteDirectory(f.getAbsolutePath());
                } else {
                    f.delete();
                }
            }
        }
        // Only this final delete decides the result, so any entry left inside makes it false.
        return dir.delete();
    }

    /** Whether the local video at path is decrypted at the moment (EncryptUtil toggles it in place). */
    public static boolean hasDecrypted(Context context, String path) {
        // The key is the path string itself, so the same file under another path form is a
        // different entry; unknown paths read as not decrypted.
        return context.getSharedPreferences(DECRYPT_PREF, Context.MODE_PRIVATE).getBoolean(path, false);
    }

    public static void setDecryptedStatus(Context context, String path, boolean decrypted) {
        SharedPreferences.Editor editor = context.getSharedPreferences(DECRYPT_PREF, Context.MODE_PRIVATE).edit();
        // commit writes to disk on the calling thread before it returns.
        editor.putBoolean(path, decrypted).commit();
    }
}
