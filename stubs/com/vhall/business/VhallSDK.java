// Stand-in for the VHall live SDK (not served; a sign-in and video host): sign-in always succeeds for a
// non-empty account, and a broadcast gets the webinar info of the id and token it is given.
package com.vhall.business;

import android.content.Context;

import com.vhall.business.data.UserInfo;
import com.vhall.business.data.WebinarInfo;
import com.vhall.business.data.source.UserInfoDataSource;
import com.vhall.business.data.source.WebinarInfoDataSource;

public class VhallSDK {
    private static String sAppKey;
    private static UserInfo sUser;

    /**
     * appSecret is dropped in this stub.
     */
    public static void init(Context context, String appKey, String appSecret) {
        sAppKey = appKey;
    }

    public static void setLogEnable(boolean enable) {
    }

    /**
     * The password is never checked here and the callback runs at once; the real SDK signs the
     * account in against the VHall server.
     */
    public static void login(String account, String password, UserInfoDataSource.UserInfoCallback callback) {
        if (account == null || account.isEmpty()) {
            callback.onError(-1, "account is empty");
            return;
        }
        UserInfo info = new UserInfo();
        info.user_id = account;
        info.account = account;
        info.nick_name = account;
        info.avatar = "";
        sUser = info;
        callback.onSuccess(info);
    }

    public static void logout() {
        sUser = null;
    }

    public static boolean isLogin() {
        return sUser != null;
    }

    public static void initBroadcast(String broId, String broToken, String broName,
                                     WebinarInfoDataSource.LoadWebinarInfoCallback callback) {
        if (broId == null || broId.isEmpty() || broToken == null || broToken.isEmpty()) {
            callback.onError(-1, "webinar id or token is empty");
            return;
        }
        WebinarInfo info = new WebinarInfo();
        info.webinar_id = broId;
        info.join_id = broId;
        info.vss_token = broToken;
        info.vss_room_id = broId;
        callback.onWebinarInfoLoaded(broId, info);
    }
}
