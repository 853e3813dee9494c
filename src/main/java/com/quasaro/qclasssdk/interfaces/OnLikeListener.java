/*
 * Member list callbacks: like a user by id, or act on a menu operation id.
 */
package com.quasaro.qclasssdk.interfaces;

/**
 * 成员列表中的操作：给某人点赞、打开对某人的操作菜单
 */
public interface OnLikeListener {
    void setLike(String userid);

    void onMenuClick(String operationId);
}
