/*
 * Maps the running build's package name to per-build settings and credentials, and passes other
 * configuration lookups through to the application singleton. The host, domain, token,
 * request-helper and cache-database getters ask MPSApplication.instance() on every call and keep
 * no state in this class. The credential and feature methods compare a package name against the
 * public package constants in if-else chains, where the first match wins and a fallback covers no
 * match. The two share methods take the package as an argument, while the update-key, open-class
 * and last three key methods read it through getPackage(). The display name and several feature
 * flags come from Preferences keys, with config values or fixed defaults when a key is unset.
 */
package com.ralrano.oem.controller;

import android.text.TextUtils;

import com.ralrano.app.MPSApplication;
import com.ralrano.persistence.CacheDBManager;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;

public class AppConfig {
    public static final int HTTP_TIMEOUT = 180000;
    /**
     * Not final, like every package constant below, so assigning a new value at runtime changes
     * which branch of each lookup it matches. It is the first branch checked in both share lookups
     * and in the update-key lookup.
     */
    public static String PKG_BASE = "com.ralrano.phone";
    /**
     * Lookups match on the string value, not the constant's name. Prefixes differ between entries
     * ("ralrano" and "gikoomlp"), and some values do not echo their names, e.g. VW_PACKAGE ends
     * in ".vm" and LZ_PACKAGE ends in ".yxx". The value must equal the installed package name
     * exactly.
     */
    public static String GIKOO_PACAKAGE = "com.gikoomlp.phone.gikoo";
    public static String ITVALUE_PACKAGE = "com.ralrano.phone.itvalue";
    public static String HOMEINNS_PACKAGE = "com.gikoomlp.phone.homeinns";
    public static String ZIZHU_PACKAGE = "com.ralrano.phone.zizhu";
    public static String SIMO_PACKAGE = "com.gikoomlp.phone.simo";
    public static String XMZ_PACKAGE = "com.gikoomlp.phone.xmz";
    public static String SHYOUYOU_PACKAGE = "com.gikoomlp.phone.shyouyou";
    public static String WXY_PACKAGE = "com.gikoomlp.phone.wxy";
    public static String SJTU_PACKAGE = "com.ralrano.phone.sjtu";
    public static String PORTQHD_PACKAGE = "com.gikoomlp.phone.portqhd";
    public static String GIKOOSPACE_PACKAGE = "com.gikoomlp.phone.gikoospace";
    public static String EAGLE_PACKAGE = "com.ralrano.phone.eagle";
    public static String VW_PACKAGE = "com.gikoomlp.phone.vm";
    public static String HIALL_PACKAGE = "com.ralrano.phone.hiall";
    public static String BOLONI_PACKAGE = "com.ralrano.phone.boloni";
    public static String GJN_PACKAGE = "com.ralrano.phone.gjn";
    public static String QINGFENG_PACKAGE = "com.ralrano.phone.qingfeng";
    public static String LGXZ_PACKAGE = "com.ralrano.phone.lgxz";
    public static String XTE_PACKAGE = "com.gikoomlp.phone.xte";
    public static String EDUQX_PACKAGE = "com.ralrano.phone.eduqx";
    public static String CRTC_PACKAGE = "com.ralrano.phone.crtc";
    public static String YYZC_PACKAGE = "com.ralrano.phone.yyzc";
    public static String HISAP_PACKAGE = "com.ralrano.phone.hisap";
    public static String SZDS_PACKAGE = "com.ralrano.phone.szds";
    public static String KOOKO_PACKAGE = "com.ralrano.phone.kooko";
    public static String LENOVO_LOS_PACKAGE = "com.gikoomlp.phone.lenovo.los";
    public static String LOOKAHEAD_PACKAGE = "com.gikoomlp.phone.lookahead";
    public static String FS_PACKAGE = "com.gikoomlp.phone.fs";
    public static String ZHIDING_PACKAGE = "com.gikoomlp.phone.zhiding";
    public static String YOUYUE_PACKAGE = "com.ralrano.phone.youyue";
    public static String HILLSTONE_PACKAGE = "com.gikoomlp.phone.hillstone";
    public static String LEVOKE_PACKAGE = "com.ralrano.phone.levoke";
    public static String ZJ_PACKAGE = "com.ralrano.phone.zj";
    public static String LZ_PACKAGE = "com.ralrano.phone.yxx";
    public static String FSPM_PACKAGE = "com.gikoomlp.phone.fspm";
    public static String DFJZT_PACKAGE = "com.gikoomlp.phone.dfjzt";
    public static String RYBBABY_PACKAGE = "com.gikoomlp.phone.rybbaby";
    public static String RUNXIN_PACKAGE = "com.gikoomlp.phone.runxin";
    public static String LMDX_PACKAGE = "com.ralrano.phone.lmdx";
    public static String FORNET_PACKAGE = "com.gikoomlp.phone.fornet";
    public static String DFXY_PACKAGE = "com.ralrano.phone.df";
    public static String MANULA_PACKAGE = "com.gikoomlp.phone.manula";
    public static String NDYY_PACKAGE = "com.gikoomlp.phone.ndyy";
    public static String DAYU_PACKAGE = "com.ralrano.phone.dayu";
    public static String WUYUTAI_PACKAGE = "com.gikoomlp.phone.wuyutai";
    public static String KASIKORN_PACKAGE = "com.ralrano.phone.kasikorn";
    public static String AURORA_PACKAGE = "com.ralrano.phone.aurora";
    public static String NJWIWJ_PACKAGE = "com.ralrano.phone.njwiwj";
    public static String CFSAT_PACKAGE = "com.ralrano.phone.cfsat";
    public static String RAINIER_PACKAGE = "com.ralrano.phone.rainier";
    public static String HULI_PACKAGE = "com.ralrano.phone.huli";
    public static String DANGJIAN_PACKAGE = "com.ralrano.phone.dangjian";
    public static String SUNWAH_PACKAGE = "com.ralrano.phone.sunwah";
    public static String FINSCHOOL_PACKAGE = "com.ralrano.phone.finschool";
    public static String JSYX_PACKAGE = "com.ralrano.phone.jsyx";
    public static String ROMPY_PACKAGE = "com.ralrano.phone.rompy";
    public static String CMATC_PACKAGE = "com.ralrano.phone.cmatc";
    public static String TUANWEI_PACKAGE = "com.ralrano.phone.tuanwei";

    /**
     * Returns whatever config object the application holds at call time. Nothing is cached here,
     * so a config swapped inside MPSApplication is seen on the next call.
     */
    public static BaseConfig getConfig() {
        return MPSApplication.instance().getAppConfig();
    }

    /**
     * Every package-based lookup that takes no argument goes through this method. The share
     * methods take the package as a parameter, so they can be asked about a package other than the
     * running one.
     */
    public static String getPackage() {
        return MPSApplication.instance().getAppConfig().getAppPackageName();
    }

    /**
     * This getter and the host, domain and token getters below it each fetch the config anew and
     * read one field from it. None of them checks the result, so callers get exactly what the
     * config returns.
     */
    public static String getHost() {
        return MPSApplication.instance().getAppConfig().getAppHost();
    }

    public static String getHostV2() {
        return MPSApplication.instance().getAppConfig().getAppHostV2();
    }

    public static String getHostV3() {
        return MPSApplication.instance().getAppConfig().getAppHostV3();
    }

    public static String getCustomHost() {
        return MPSApplication.instance().getAppConfig().getAppCustomHost();
    }

    public static String getLiveHost() {
        return MPSApplication.instance().getAppConfig().getAppLiveHost();
    }

    public static String getLiveHost2() {
        return MPSApplication.instance().getAppConfig().getAppLiveHost2();
    }

    public static String getDomain() {
        return MPSApplication.instance().getAppConfig().getAppDomain();
    }

    /**
     * Comes from the current config object, not from Preferences like the user fields further
     * down.
     */
    public static String getToken() {
        return MPSApplication.instance().getAppConfig().getAppToken();
    }

    /**
     * Reads the stored flag and defaults to false when the "can_plan" key was never written, so a
     * fresh install has no plan permission.
     */
    public static boolean hasPlanPermission() {
        return Preferences.getBoolean("can_plan", false);
    }

    /**
     * The no-argument form lets the application pick its default helper. The tagged overload below
     * passes the caller's tag through unchanged.
     */
    public static VolleyRequestHelper getRequestHelper() {
        return MPSApplication.instance().getAppRequestHelper();
    }

    /**
     * Passes tag to the application, which decides what helper to return for it.
     */
    public static VolleyRequestHelper getRequestHelper(String tag) {
        return MPSApplication.instance().getAppRequestHelper(tag);
    }

    /**
     * Delegates to the application, so every caller shares whatever manager instance the
     * application returns.
     */
    public static CacheDBManager getDBManager() {
        return MPSApplication.instance().getDBManager();
    }

    /**
     * Builds the name to show for the current user from two stored preferences, most specific
     * first.
     */
    public static String getShowName() {
        String showName = Preferences.getString("real_name", "");
        String accountName = Preferences.getString("account_name", "");
        // The real name wins when present. If it is empty, the account name is used, even if that
        // is empty as well.
        if (GeneralTools.isEmpty(showName)) {
            showName = accountName;
        }
        // Only when both stored names are empty does the result become a single space. The method
        // therefore never returns the empty string, e.g. real_name "" and account_name "" give "
        // ", while real_name "" and account_name "abc" give "abc".
        if (GeneralTools.isEmpty(showName)) {
            showName = " ";
        }

        return showName;
    }



    /**
     * Picks the share app ID for the given package name. pkg must be non-null because equals is
     * called on it. The constants hold distinct values as declared, so at most one branch can
     * match and the order of branches does not change the result. A package added to this chain
     * needs a matching branch in getWXShareAppSecret; otherwise one method returns its own entry
     * and the other returns the default.
     */
    public static String getWXShareAppID(String pkg) {
        // Starts empty. Only the self-assigning branches further down return this initial value
        // unchanged.
        String appid = "";
        // Compares exact strings, so a package name that differs in case or has a suffix falls
        // through to the default branch.
        if (pkg.equals(PKG_BASE)) {
            appid = "YOUR_WX_APP_ID_BASE";
        } else if (pkg.equals(GIKOO_PACAKAGE)) {
            appid = "YOUR_WX_APP_ID_GIKOO";
        } else if (pkg.equals(ITVALUE_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_ITVALUE";
        } else if (pkg.equals(HOMEINNS_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_HOMEINNS";
        } else if (pkg.equals(ZIZHU_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_ZIZHU";
        } else if (pkg.equals(SIMO_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_SIMO";
        } else if (pkg.equals(XMZ_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_XMZ";
        } else if (pkg.equals(SHYOUYOU_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_SHYOUYOU";
        } else if (pkg.equals(WXY_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_WXY";
        }else if (pkg.equals(SJTU_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_SJTU";
        }else if (pkg.equals(PORTQHD_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_PORTQHD";
        } else if (pkg.equals(GIKOOSPACE_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_GIKOOSPACE";
        }else if (pkg.equals(EAGLE_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_EAGLE";
        }else if (pkg.equals(VW_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_VW";
        }
        else if (pkg.equals(HIALL_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_HIALL";
        } else if (pkg.equals(BOLONI_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_BOLONI";
        } else if (pkg.equals(GJN_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_GJN";
        } else if (pkg.equals(QINGFENG_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_QINGFENG";
        } else if (pkg.equals(LGXZ_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_LGXZ";
        }else if (pkg.equals(XTE_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_XTE";
        }else if (pkg.equals(EDUQX_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_EDUQX";
        }else if (pkg.equals(CRTC_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_CRTC";
        }else if (pkg.equals(YYZC_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_YYZC";
        }else if (pkg.equals(HISAP_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_HISAP";
        }else if (pkg.equals(SZDS_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_SZDS";
        }else if (pkg.equals(KOOKO_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_KOOKO";
        }else if (pkg.equals(LENOVO_LOS_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_LENOVO_LOS";
        }else if (pkg.equals(LOOKAHEAD_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_LOOKAHEAD";
        }else if (pkg.equals(FS_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_FS";
        }else if (pkg.equals(ZHIDING_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_ZHIDING";
        }else if (pkg.equals(YOUYUE_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_YOUYUE";
        }else if (pkg.equals(HILLSTONE_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_HILLSTONE";
        }else if (pkg.equals(LEVOKE_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_LEVOKE";
        }else if (pkg.equals(ZJ_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_ZJ";
        }else if (pkg.equals(LZ_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_LZ";
        }else if (pkg.equals(FSPM_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_FSPM";
        }else if (pkg.equals(DFJZT_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_DFJZT";
        }else if (pkg.equals(RYBBABY_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_RYBBABY";
        }else if (pkg.equals(RUNXIN_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_RUNXIN";
        }else if (pkg.equals(FORNET_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_FORNET";
        }else if (pkg.equals(DFXY_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_DFXY";
        }else if (pkg.equals(MANULA_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_MANULA";
        }else if (pkg.equals(NDYY_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_NDYY";
        }else if (pkg.equals(WUYUTAI_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_WUYUTAI";
        } else if (pkg.equals(KASIKORN_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_KASIKORN";
        }else if (pkg.equals(AURORA_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_AURORA";
        }else if (pkg.equals(NJWIWJ_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_NJWIWJ";
        }else if (pkg.equals(CFSAT_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_CFSAT";
        }else if (pkg.equals(RAINIER_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_RAINIER";
        }else if (pkg.equals(HULI_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_HULI";
        }
        else if (pkg.equals(DANGJIAN_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_GIKOOSPACE";
        }else if (pkg.equals(SUNWAH_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_SUNWAH";
        }
        else if (pkg.equals(FINSCHOOL_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_FINSCHOOL";
        }
        else if (pkg.equals(JSYX_PACKAGE)) {
            // Self-assignment keeps the initial empty string, so the JSYX package gets "" rather
            // than the default ID from the final else.
            appid = appid;
        }
        else if (pkg.equals(ROMPY_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_ROMPY";
        }else if (pkg.equals(DAYU_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_DAYU";
        }else if (pkg.equals(LMDX_PACKAGE)) {
            appid = "YOUR_WX_APP_ID_LMDX";
        }else if (pkg.equals(TUANWEI_PACKAGE)) {
            // As with JSYX, TUANWEI returns "" instead of reaching the default branch.
            appid = appid;
        } else {
            // Any package without a branch lands here, including CMATC_PACKAGE, which is declared
            // above but has no branch in this chain.
            appid = "YOUR_WX_APP_ID_DEFAULT";
        }

        return appid;
    }

    /**
     * Mirrors getWXShareAppID branch for branch, with the same non-null requirement on pkg and the
     * same first-match rule. Callers that need both values should pass the same package string to
     * both methods so the pair comes from matching branches.
     */
    public static String getWXShareAppSecret(String pkg) {
        // As in the ID lookup, this empty start value is returned only by the two self-assigning
        // branches below.
        String appsecret = "";
        if (pkg.equals(PKG_BASE)) {
            appsecret = "YOUR_WX_APP_SECRET_BASE";
        } else if (pkg.equals(GIKOO_PACAKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_GIKOO";
        } else if (pkg.equals(ITVALUE_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_ITVALUE";
        } else if (pkg.equals(HOMEINNS_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_HOMEINNS";
        } else if (pkg.equals(ZIZHU_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_ZIZHU";
        } else if (pkg.equals(SIMO_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_SIMO";
        } else if (pkg.equals(XMZ_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_XMZ";
        } else if (pkg.equals(SHYOUYOU_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_SHYOUYOU";
        } else if (pkg.equals(WXY_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_WXY";
        }else if (pkg.equals(SJTU_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_SJTU";
        }else if (pkg.equals(PORTQHD_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_PORTQHD";
        }  else if (pkg.equals(GIKOOSPACE_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_GIKOOSPACE";
        }else if (pkg.equals(EAGLE_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_EAGLE";
        }else if (pkg.equals(VW_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_VW";
        }
        else if (pkg.equals(HIALL_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_HIALL";
        } else if (pkg.equals(BOLONI_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_BOLONI";
        } else if (pkg.equals(GJN_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_BOLONI";
        } else if (pkg.equals(QINGFENG_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_QINGFENG";
        } else if (pkg.equals(LGXZ_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_LGXZ";
        }else if (pkg.equals(XTE_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_XTE";
        }else if (pkg.equals(EDUQX_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_EDUQX";
        }else if (pkg.equals(CRTC_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_CRTC";
        }else if (pkg.equals(YYZC_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_YYZC";
        }else if (pkg.equals(HISAP_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_HISAP";
        }else if (pkg.equals(SZDS_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_SZDS";
        }else if (pkg.equals(KOOKO_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_KOOKO";
        }else if (pkg.equals(LENOVO_LOS_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_LENOVO_LOS";
        }else if (pkg.equals(LOOKAHEAD_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_LOOKAHEAD";
        }else if (pkg.equals(FS_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_FS";
        }else if (pkg.equals(ZHIDING_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_ZHIDING";
        }else if (pkg.equals(YOUYUE_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_YOUYUE";
        }else if (pkg.equals(HILLSTONE_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_HILLSTONE";
        }else if (pkg.equals(LEVOKE_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_LEVOKE";
        }else if (pkg.equals(ZJ_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_ZJ";
        }else if (pkg.equals(LZ_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_LZ";
        }else if (pkg.equals(FSPM_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_FSPM";
        }else if (pkg.equals(DFJZT_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_DFJZT";
        }else if (pkg.equals(RYBBABY_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_RYBBABY";
        }else if (pkg.equals(RUNXIN_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_RUNXIN";
        }else if (pkg.equals(FORNET_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_FORNET";
        }else if (pkg.equals(DFXY_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_DFXY";
        }else if (pkg.equals(MANULA_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_MANULA";
        }else if (pkg.equals(NDYY_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_MANULA";
        }else if (pkg.equals(WUYUTAI_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_WUYUTAI";
        } else if (pkg.equals(KASIKORN_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_KASIKORN";
        }else if (pkg.equals(AURORA_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_AURORA";
        }else if (pkg.equals(NJWIWJ_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_NJWIWJ";
        }else if (pkg.equals(CFSAT_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_CFSAT";
        }else if (pkg.equals(RAINIER_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_RAINIER";
        }else if (pkg.equals(HULI_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_HULI";
        }else if (pkg.equals(DANGJIAN_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_DANGJIAN";
        }else if (pkg.equals(SUNWAH_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_SUNWAH";
        }else if (pkg.equals(FINSCHOOL_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_FINSCHOOL";
        }else if (pkg.equals(JSYX_PACKAGE)) {
            // Leaves the secret empty for JSYX, in line with the empty ID returned for the same
            // package.
            appsecret = appsecret;
        }else if (pkg.equals(ROMPY_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_ROMPY";
        }else if (pkg.equals(DAYU_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_DAYU";
        }else if (pkg.equals(LMDX_PACKAGE)) {
            appsecret = "YOUR_WX_APP_SECRET_LMDX";
        }else if (pkg.equals(TUANWEI_PACKAGE)) {
            // TUANWEI also keeps the empty secret, in line with its empty ID.
            appsecret = appsecret;
        }else {
            // Reached by any package not listed above, CMATC_PACKAGE among them, giving the shared
            // default secret.
            appsecret = "YOUR_WX_APP_SECRET_DEFAULT";
        }

        return appsecret;
    }

    /**
     * Unlike the share lookups, this method reads the running package itself and calls
     * getPackage() again for each comparison. Every call therefore goes back to the application
     * config until one branch matches.
     */
    public static String getTencetUpdateKey() {
        // Preset to the base key, so any package not listed below gets the base key rather than
        // null or an empty string.
        String key = "YOUR_TENCENT_UPDATE_KEY_BASE";
        // This branch assigns the same value as the preset. Removing it would not change the
        // result for PKG_BASE.
        if (getPackage().equals(PKG_BASE)) {
            key = "YOUR_TENCENT_UPDATE_KEY_BASE";
        } else if (getPackage().equals(HULI_PACKAGE)) {
            key = "YOUR_TENCENT_UPDATE_KEY_HULI";
        }else if (getPackage().equals(DANGJIAN_PACKAGE)) {
            key = "YOUR_TENCENT_UPDATE_KEY_DANGJIAN";
        }else if (getPackage().equals(FORNET_PACKAGE)) {
            key = "YOUR_TENCENT_UPDATE_KEY_FORNET";
        }else if (getPackage().equals(NJWIWJ_PACKAGE)) {
            key = "YOUR_TENCENT_UPDATE_KEY_NJWIWJ";
        }else if (getPackage().equals(HISAP_PACKAGE)) {
            key = "YOUR_TENCENT_UPDATE_KEY_HISAP";
        }else if (getPackage().equals(SUNWAH_PACKAGE)) {
            key = "YOUR_TENCENT_UPDATE_KEY_SUNWAH";
        }else if (getPackage().equals(FINSCHOOL_PACKAGE)) {
            key = "YOUR_TENCENT_UPDATE_KEY_FINSCHOOL";
        }else if (getPackage().equals(JSYX_PACKAGE)) {
            key = "YOUR_TENCENT_UPDATE_KEY_JSYX";
        }else if (getPackage().equals(ROMPY_PACKAGE)) {
            key = "YOUR_TENCENT_UPDATE_KEY_ROMPY";
        }else if (getPackage().equals(DAYU_PACKAGE)) {
            key = "YOUR_TENCENT_UPDATE_KEY_DAYU";
        }else if (getPackage().equals(LMDX_PACKAGE)) {
            key = "YOUR_TENCENT_UPDATE_KEY_LMDX";
        }else if (getPackage().equals(HOMEINNS_PACKAGE)) {
            // HOMEINNS is checked late in the chain, but the values are distinct, so its position
            // does not affect which key it gets.
            key = "YOUR_TENCENT_UPDATE_KEY_HOMEINNS";
        }else if (getPackage().equals(TUANWEI_PACKAGE)) {
            key = "YOUR_TENCENT_UPDATE_KEY_TUANWEI";
        }
        return key;
    }

    /**
     * Ten packages are hard-wired to true and never consult the stored flag. Every other package
     * depends on the "has_open_class" preference, which defaults to false when unset.
     */
    public static boolean isHasOpenClass() {
        boolean hasOpenClass = false;
        // Each comparison calls getPackage() again, so every check reads the current config rather
        // than a value captured at the start.
        if (getPackage().equals(CMATC_PACKAGE)) {
            hasOpenClass = true;
        }else if (getPackage().equals(MANULA_PACKAGE)) {
            hasOpenClass = true;
        }
        else if (getPackage().equals(PORTQHD_PACKAGE)) {
            hasOpenClass = true;
        }
        else if (getPackage().equals(LENOVO_LOS_PACKAGE)) {
            hasOpenClass = true;
        }else if (getPackage().equals(LZ_PACKAGE)) {
            hasOpenClass = true;
        }
        else if (getPackage().equals(ZJ_PACKAGE)) {
            hasOpenClass = true;
        }
        else if (getPackage().equals(DANGJIAN_PACKAGE)) {
            hasOpenClass = true;
        }
        else if (getPackage().equals(LMDX_PACKAGE)) {
            hasOpenClass = true;
        }
        else if (getPackage().equals(HOMEINNS_PACKAGE)) {
            hasOpenClass = true;
        }
        else if (getPackage().equals(TUANWEI_PACKAGE)) {
            hasOpenClass = true;
        }
        else {
            // Only packages missing from the list above reach this line. A stored true enables the
            // feature for them, and an unset key leaves it off.
            hasOpenClass = Preferences.getBoolean("has_open_class", false);
        }
        return hasOpenClass;
    }

    /**
     * Decides from the company domain, not the package. A value stored under "domain" takes
     * priority, and the config domain is used only when that value is missing.
     */
    public static boolean isMIHasOpenClass() {
        String companyDomain = Preferences.getString("domain", "");
        // TextUtils.isEmpty treats both null and "" as empty, so a missing preference and a blank
        // one both trigger the fallback.
        if(TextUtils.isEmpty(companyDomain)){
            companyDomain = AppConfig.getDomain();
        }
        // Exact, case-sensitive match against four domain values. For example, stored "" with
        // config domain "xmzj" gives true, while stored "mi" gives false even if the config domain
        // is "xmzj", because the stored value is not replaced.
        return companyDomain.equals("xmzj") || companyDomain.equals("xmzjpt") || companyDomain.equals("test") || companyDomain.equals("xmzmd");
    }

    /**
     * Uses the same domain resolution as isMIHasOpenClass. The accepted set is that method's four
     * values plus "mi".
     */
    public static boolean isMIHasWaterMark() {
        String companyDomain = Preferences.getString("domain", "");
        if(TextUtils.isEmpty(companyDomain)){
            companyDomain = AppConfig.getDomain();
        }
        // For example, domain "mi" gives true here but false in isMIHasOpenClass. Any domain
        // accepted there is also accepted here.
        return companyDomain.equals("xmzj") || companyDomain.equals("mi") || companyDomain.equals("xmzjpt") || companyDomain.equals("test") || companyDomain.equals("xmzmd");
    }

    /**
     * This method and the two after it are keyed on the same two packages. Each returns null for
     * every other package, so callers must handle null before using the value.
     */
    public static String getVhallAppKey() {

        if (getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
            return "YOUR_VHALL_APP_KEY_HOMEINNS";

        }else if (getPackage().equals(AppConfig.DFXY_PACKAGE)) {
            return "YOUR_VHALL_APP_KEY_DFXY";

        }else {
            // Null rather than an empty string, which lets callers tell an unconfigured build
            // apart from a configured value.
            return null;
        }
    }

    /**
     * Returns values only for HOMEINNS and DFXY, matching the package set of the key method above,
     * so the key and secret are either both present or both null.
     */
    public static String getVhallAppSecret() {

        if (getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
            return "YOUR_VHALL_APP_SECRET_HOMEINNS";
        }else if (getPackage().equals(AppConfig.DFXY_PACKAGE)) {
            return "YOUR_VHALL_APP_SECRET_DFXY";

        }else {
            return null;
        }
    }

    /**
     * Same two-package rule and null fallback as the two methods above. A package added to one of
     * these three methods needs the same branch in the other two, or it ends up with a partial set
     * of values.
     */
    public static String getVhallSecretKey() {
        if (getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
            return "YOUR_VHALL_SECRET_KEY_HOMEINNS";

        }else if (getPackage().equals(AppConfig.DFXY_PACKAGE)) {
            return "YOUR_VHALL_SECRET_KEY_DFXY";
        }else {
            return null;
        }
    }


}
