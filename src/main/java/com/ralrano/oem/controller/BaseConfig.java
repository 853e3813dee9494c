package com.ralrano.oem.controller;

import com.ralrano.utils.Preferences;

public abstract class BaseConfig {
    /**
     * myapp config
     */
    protected String appPackageName;
    /**
     * Set by changeDomainAndHost or setAppDomain; the host setters do not update it, so it can
     * differ from the hosts.
     */
    protected String appDomain;
    protected String appHost;
    protected String appHostV2;
    protected String appHostV3;
    protected String appCustomHost;
    protected String appLiveHost;
    protected String appLiveHost2;
    /**
     * getAppToken does not read this field.
     */
    protected String appToken;
    protected String oemInfo;

    /**
     * Each subclass shown calls this from its constructor, so the hosts are set once the object
     * exists.
     */
    public abstract void initConfig();

    /**
     * Stores the domain and points all hosts at the release environment.
     *
     * @param domain
     */
    @SuppressWarnings("unused")
    public void changeDomainAndHost(String domain) {
        appDomain = domain;
        switchToReleaseEnv(domain);
    }

    /**
     * Sets all six hosts, including the two live hosts.
     */
    private void switchToReleaseEnv(String domain) {
        /* Release Env */
        appHost = "http://" + domain + ".release.example/api/v1/";
        appHostV2 = "http://" + domain + ".release.example/api/v2/";
        appHostV3 = "http://" + domain + ".release.example/api/v3/";
        appCustomHost = "http://" + domain + ".release.example/api/custom/";
        appLiveHost = "http://" + domain + ".release.example/gk_live/";
        appLiveHost2 = "http://" + domain + ".release.example/live/";
    }

    /**
     * Sets only the four API hosts, so the live hosts keep whatever values they had; the staging
     * and private variants behave the same way.
     */
    @SuppressWarnings("unused")
    private void switchToDev1Env(String domain) {
        /* Dev Env */
        appHost = "http://" + domain + ".dev1.example/api/v1/";
        appHostV2 = "http://" + domain + ".dev1.example/api/v2/";
        appHostV3 = "http://" + domain + ".dev1.example/api/v3/";
        appCustomHost = "http://" + domain + ".dev1.example/api/custom/";
    }

    @SuppressWarnings("unused")
    private void switchToStagingEnv(String domain) {
        /* Staging Env */
        appHost = "http://" + domain + ".staging.example/api/v1/";
        appHostV2 = "http://" + domain + ".staging.example/api/v2/";
        appHostV3 = "http://" + domain + ".staging.example/api/v3/";
        appCustomHost = "http://" + domain + ".staging.example/api/custom/";
    }

    private void switchToStaging1Env(String domain) {
        appHost = "http://" + domain + ".staging1.example/api/v1/";
        appHostV2 = "http://" + domain + ".staging1.example/api/v2/";
        appHostV3 = "http://" + domain + ".staging1.example/api/v3/";
        appCustomHost = "http://" + domain + ".staging1.example/api/custom/";
    }

    private void switchToPrivateEnv(String domain) {
        /* Private Env */
        appHost = "http://" + domain + ".private.example/api/v1/";
        appHostV2 = "http://" + domain + ".private.example/api/v2/";
        appHostV3 = "http://" + domain + ".private.example/api/v3/";
        appCustomHost = "http://" + domain + ".private.example/api/custom/";
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public String getAppDomain() {
        return appDomain;
    }

    public void setAppDomain(String appDomain) {
        this.appDomain = appDomain;
    }

    public String getAppHost() {
        return appHost;
    }

    public void setAppHost(String appHost) {
        this.appHost = appHost;
    }

    public String getAppHostV2() {
        return appHostV2;
    }

    public void setAppHostV2(String appHostV2) {
        this.appHostV2 = appHostV2;
    }

    public String getAppHostV3() {
        return appHostV3;
    }

    public void setAppHostV3(String appHostV3) {
        this.appHostV3 = appHostV3;
    }

    public String getAppCustomHost() {
        return appCustomHost;
    }

    public void setAppCustomHost(String appCustomHost) {
        this.appCustomHost = appCustomHost;
    }

    public String getOemInfo() {
        return oemInfo;
    }

    public void setOemInfo(String oemInfo) {
        this.oemInfo = oemInfo;
    }

    public String getAppLiveHost() {
        return appLiveHost;
    }

    public void setAppLiveHost(String appLiveHost) {
        this.appLiveHost = appLiveHost;
    }

    public String getAppLiveHost2() {
        return appLiveHost2;
    }

    public void setAppLiveHost2(String appLiveHost2) {
        this.appLiveHost2 = appLiveHost2;
    }

    /**
     * Ignores appToken and reads the "token" preference on each call, with "" passed as the
     * fallback, so a token saved later is picked up without reconfiguring.
     */
    public String getAppToken() {
        return Preferences.getString("token", "");
    }
}
