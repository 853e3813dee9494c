/*
 * Callback through which a custom login strategy hands username, password and domain back to the
 * login page.
 */
package com.ralrano.model.login;

/**
 * 定制登录策略完成后，回到登录页继续普通登录。
 */
public interface OnLoginStrategyExtendIf {

    void onLoginStrategyExtend(String username, String password, String domain);
}
