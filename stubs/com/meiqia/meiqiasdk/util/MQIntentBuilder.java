// Stand-in for the MeiQia customer-service chat SDK (com.meiqia.meiqiasdk, not served by any registry):
// builds the Intent of the chat screen, carrying the customer id and client details as extras.
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.content.Intent;

import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import java.util.HashMap;
import java.util.Map;

public class MQIntentBuilder {
    public static final String CUSTOMIZED_ID = "customizedId";
    public static final String CLIENT_INFO = "clientInfo";

    private final Intent mIntent;

    public MQIntentBuilder(Context context) {
        mIntent = new Intent(context, MQConversationActivity.class);
    }

    public MQIntentBuilder setCustomizedId(String customizedId) {
        mIntent.putExtra(CUSTOMIZED_ID, customizedId);
        return this;
    }

    public MQIntentBuilder setClientInfo(Map<String, String> clientInfo) {
        mIntent.putExtra(CLIENT_INFO, new HashMap<String, String>(clientInfo));
        return this;
    }

    public Intent build() {
        return mIntent;
    }
}
