/*
 * Config for com.ralrano.phone.care, pointing its hosts at the fixed "care" release domain.
 */
package com.ralrano.oem.controller;

public class com_ralrano_phone_care extends BaseConfig {


    public com_ralrano_phone_care()
    {
        initConfig();
    }

    @Override
    public void initConfig() {
        setAppPackageName("com.ralrano.phone.care");
        changeDomainAndHost("care");
    }

}
