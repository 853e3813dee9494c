// Stand-in for the VHall HTTP client (not served): its log callback.
package com.vhall.httpclient.core;

public interface IVHNetLogCallback {
    void log(String tag, String msg);
}
