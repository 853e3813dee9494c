/*
 * Config for com.ralrano.phone: initConfig reads the saved "domain" preference, falls back to
 * "test" when it is empty, and builds release hosts from that domain.
 */
package com.ralrano.oem.controller;

import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.Preferences;

public class com_ralrano_phone extends BaseConfig {

    public com_ralrano_phone()
    {
        initConfig();
    }

    @Override
    public void initConfig() {
        setAppPackageName("com.ralrano.phone");
        /* 优先使用保存的域名，没有时使用默认域名 */
        String domain = Preferences.getString("domain", "");
        if (GeneralTools.isEmpty(domain)) {
            domain = "test";
        }
        changeDomainAndHost(domain);
    }

}
