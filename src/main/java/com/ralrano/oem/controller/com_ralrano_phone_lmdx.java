/*
 * Config for com.ralrano.phone.lmdx, with all hosts built from the fixed "lumi" domain.
 */
package com.ralrano.oem.controller;

public class com_ralrano_phone_lmdx extends BaseConfig {

    public com_ralrano_phone_lmdx()
    {
        initConfig();
    }

    @Override
    public void initConfig() {
        setAppPackageName("com.ralrano.phone.lmdx");
        changeDomainAndHost("lumi");
    }

}
