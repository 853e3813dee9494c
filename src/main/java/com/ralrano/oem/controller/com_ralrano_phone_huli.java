/*
 * Config for com.ralrano.phone.huli; it shares the "care" domain, so its hosts match the care
 * config.
 */
package com.ralrano.oem.controller;

public class com_ralrano_phone_huli extends BaseConfig {

    public com_ralrano_phone_huli()
    {
        initConfig();
    }

    @Override
    public void initConfig() {
        setAppPackageName("com.ralrano.phone.huli");
        changeDomainAndHost("care");
    }
}
