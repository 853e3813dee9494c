/*
 * Config for com.ralrano.phone.tuanwei, with all hosts built from the fixed "tuanwei" domain.
 */
package com.ralrano.oem.controller;

public class com_ralrano_phone_tuanwei extends BaseConfig {
    public com_ralrano_phone_tuanwei()
    {
        initConfig();
    }

    @Override
    public void initConfig() {
        setAppPackageName("com.ralrano.phone.tuanwei");
        changeDomainAndHost("tuanwei");
    }
}
