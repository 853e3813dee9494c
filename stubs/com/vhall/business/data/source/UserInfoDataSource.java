// Stand-in for the VHall live SDK (not served): the sign-in callback.
package com.vhall.business.data.source;

import com.vhall.business.data.UserInfo;

public interface UserInfoDataSource {
    interface UserInfoCallback {
        void onSuccess(UserInfo userInfo);

        void onError(int errorCode, String errorMsg);
    }
}
