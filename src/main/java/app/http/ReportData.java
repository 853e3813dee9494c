/*
 * Flat holder for every field of one access statistic. toJson turns it into a JSON object by
 * reflection, so any public field added here appears in the report under its own name with no
 * other code.
 */
package app.http;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;

/** One access statistic as it is reported: the device, the network and the attempt. */
public class ReportData {
    public String deviceId;
    public String model;
    public String osVersion;
    public String sdkVersion;
    public String channel;
    public int networkType;
    public String wifiName;
    public String apnName;
    public String networkDetail;
    public int networkAvailable;
    public String host;
    public String ip;
    public int resultCode;
    public String errorMsg;
    public String errorType;
    public int jumpCount;
    public int connectTime;
    public int jumpType;
    public int readTime;
    public int totalTime;
    public int elapsed;
    public long requestLength;
    public String requestId;
    public String url;
    public long responseLength;
    public String jumpUrl;
    public int errorFlag;
    public String resolvedIp;
    public String contentType;
    public String sampleRate;
    public int retryIndex;
    public int notResolved;
    public int notLastTry;
    public int isDebug;
    public int secure;
    public int slow;
    public String accessHost;
    public String lastIp;
    public int maxRetry;

    /** Every field under its own name. */
    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        // getFields lists only public fields, inherited ones included. Their order is not fixed,
        // which does not matter for a JSON object.
        for (Field f : ReportData.class.getFields()) {
            try {
                // int and long fields are boxed. A null value, such as an unset String, makes
                // JSONObject.put remove the key, so such fields are missing from the output rather
                // than present as null.
                o.put(f.getName(), f.get(this));
            } catch (IllegalAccessException | JSONException e) {
                // a field that cannot be read is left out
            }
        }
        return o;
    }
}
