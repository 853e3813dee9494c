/*
 * Wraps the textbook server's endpoints: hash check, upload, conversion state and attaching a file
 * to a room. Each public method starts a new thread that calls post. post sends either a form or
 * the raw file bytes to ServerConfig's API URL plus a path, and parses the reply as JSON. Results
 * and errors both reach the listener on that worker thread, so listeners that touch views must
 * switch threads themselves. md5 gives the lowercase hex digest used as FileHash.
 */
package com.obnelor.graffitiview.api;

import com.obnelor.graffitiview.graffitiHandleInterface.OnAttachTextBookListener;
import com.obnelor.graffitiview.graffitiHandleInterface.OnCheckFileHashListener;
import com.obnelor.graffitiview.graffitiHandleInterface.OnGetTextBookStateListener;
import com.obnelor.graffitiview.graffitiHandleInterface.OnUpLoadTextBookListener;
import com.obnelor.graffitiview.graffitiViewDraw.ServerConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * 课件接口：检查、上传、转换状态、接入。请求在后台线程，回调也在该线程。
 */
public class TextBookApi {

    /** 计算文件的 MD5；服务器上没有时回调需要上传的文件路径 */
    public static void checkFileHash(final String filePath, final OnCheckFileHashListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // optBoolean gives false when "Result" is missing, so a reply without it
                    // counts the same as false.
                    JSONObject r = post("live/CheckFileHash", "FileHash=" + md5(new File(filePath)), null);
                    if (!r.optBoolean("Result")) {
                        // The listener hears only about a file to upload. When the reply's Result
                        // is true it gets no call.
                        listener.onFileCheck(filePath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any failure (unreadable file, network error, reply not JSON) the file is
                    // treated as needing upload.
                    listener.onFileCheck(filePath);
                }
            }
        }).start();
    }

    public static void upload(final String filePath, final String fileIdentifiedCode, final String userId, final String roomId,
                              final String output, final OnUpLoadTextBookListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(filePath);
                try {
                    String hash = md5(file);
                    // onStartUpload fires after the whole file has been hashed and before any
                    // bytes are sent.
                    listener.onStartUpload(file.getName(), output, hash);
                    // The name and code are URL-encoded because they go into the query string.
                    // userId, roomId and output are put in as given, and the file itself is the
                    // POST body.
                    String query = "FileName=" + URLEncoder.encode(file.getName(), "UTF-8") + "&FileHash=" + hash
                            + "&Code=" + URLEncoder.encode(fileIdentifiedCode, "UTF-8") + "&UserID=" + userId
                            + "&RoomID=" + roomId + "&Output=" + output;
                    JSONObject r = post("live/UploadTextBook?" + query, null, file);
                    // Progress is reported only once, as 100 of 100, after the whole post has
                    // returned.
                    listener.onUploadProgress(file.getName(), 100, 100);
                    // Success is the reply's "Result" flag, and the full reply text goes along for
                    // the caller to read.
                    listener.onUpladFinish(file.getName(), r.optBoolean("Result"), r.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    // String.valueOf turns a null exception message into the text "null".
                    listener.onUpladFinish(file.getName(), false, String.valueOf(e.getMessage()));
                }
            }
        }).start();
    }

    public static void getTextBookState(final int fileId, final String outputType, final OnGetTextBookStateListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject r = post("live/GetTextBookState", "FileID=" + fileId + "&Output=" + outputType, null);
                    // State is 2 when the reply lacks it. The error path also uses 2, passing
                    // outputType as the extension argument and the exception message as the code
                    // argument.
                    listener.onTextBookState(r.optInt("State", 2), r.optString("FileHash"), r.optString("FileExt"), r.optString("code"));
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onTextBookState(2, "", outputType, String.valueOf(e.getMessage()));
                }
            }
        }).start();
    }

    public static void attachTextBook(final int userid, final int roomId, final String fileid, final String filedir,
                                      final OnAttachTextBookListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject r = post("live/AttachTextBook", "UserID=" + userid + "&RoomID=" + roomId + "&FileID=" + fileid
                            + "&FileDir=" + URLEncoder.encode(filedir, "UTF-8"), null);
                    // Success is the reply's Result flag. On failure the listener gets false and
                    // the exception message.
                    listener.onAttach(r.optBoolean("Result"), r.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onAttach(false, String.valueOf(e.getMessage()));
                }
            }
        }).start();
    }

    /** POST 表单或文件内容到接口，回复为 JSON 对象 */
    static JSONObject post(String path, String form, File file) throws Exception {
        // No timeouts are set, so a stalled server holds the worker thread as long as the
        // connection's defaults allow.
        HttpURLConnection c = (HttpURLConnection) new URL(ServerConfig.getApiUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // A null file selects form mode, in which case form must be non-null or the write throws
        // NullPointerException.
        c.setRequestProperty("Content-Type", file == null ? "application/x-www-form-urlencoded" : "application/octet-stream");
        OutputStream out = c.getOutputStream();
        if (file != null) {
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
        } else {
            out.write(form.getBytes("UTF-8"));
        }
        out.close();
        // A non-200 status reads the error stream, so a JSON error body still comes back as a
        // result. If getErrorStream is null, the body stays empty and parsing "" throws
        // JSONException.
        InputStream in = c.getResponseCode() == 200 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        try {
            while (in != null && (n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            c.disconnect();
        }
        // The reply must be a JSON object. Anything else throws to the calling thread's catch.
        return new JSONObject(body.toString("UTF-8"));
    }

    static String md5(File file) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
        } finally {
            in.close();
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : md.digest()) {
            // Each digest byte becomes two lowercase hex digits, so the result is always 32
            // characters. A negative byte prints its low 8 bits, so (byte) -1 gives "ff".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
