package com.ralrano.model.login;

import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSWaitDialog;

/**
 * 登录页随OEM定制包变化的策略：布局、界面调整以及特殊的登录方式。
 *
 * @param <T> 登录页
 */
public interface LoginStrategyIf<T> {

    /** 定制的登录页布局，0 表示用默认布局。 */
    int getCustomLayout();

    /** 按定制包调整登录页界面。 */
    void onUIChangeStrategy(T pager);

    /** ITVALUE 包的登录：先到合作方登录，成功后交给 onLoginStrategyExtendIf 继续登录。 */
    void onITValueLoginStrategy(T pager, String username, String password, String domain, MPSWaitDialog dialog,
                                VolleyRequestHelper volleyRequestHelper, OnLoginStrategyExtendIf onLoginStrategyExtendIf);

    /** KOOKO 包的登录：先同步账号，成功后交给 onLoginStrategyExtendIf 继续登录。 */
    void onKookoLoginStrategy(T pager, String username, String password, String domain, MPSWaitDialog dialog,
                              VolleyRequestHelper volleyRequestHelper, OnLoginStrategyExtendIf onLoginStrategyExtendIf);
}
