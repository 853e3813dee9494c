// Stand-in for the VHall live SDK (not served): the webinar-info callback.
package com.vhall.business.data.source;

import com.vhall.business.data.WebinarInfo;

public interface WebinarInfoDataSource {
    interface LoadWebinarInfoCallback {
        void onWebinarInfoLoaded(String webinarId, WebinarInfo webinarInfo);

        void onError(int errorCode, String errorMsg);
    }
}
