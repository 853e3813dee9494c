package com.obnelor.graffitiview.graffitiHandleInterface;

/**
 * 白板事件回调（由课堂界面实现）
 */
public interface OnGraffitiHandleListener {
    /** 页码变化 */
    void onPageNumberChange(int fileId, int currentPage, int pageNums);

    /** 页面图片载入状态：true 为载入完成 */
    void onLoadingStatus(boolean loaded);

    /** 本人白板锁定/解锁 */
    void onWhiteBoardLock(boolean lock);

    /** 某用户白板锁定/解锁（巡课看到） */
    void onWhiteBoardLock(boolean lock, int userid);

    /** 需要发给其他成员的白板数据 */
    void onWhiteBoardData(String data);

    /** 白板操作：10001 切换到某个文件，Constants.WHITE_BOARD_OPERATION_TYPE_WEB 打开网页课件 */
    void onWhiteBoardOperation(int operation, String data);

    /** 音频状态：play/stop，当前位置与总长（毫秒） */
    void onMusicOperation(String action, int currentTime, int totalTime);

    /** 切换到了另一份课件 */
    void onWhiteBoardUpLoad(String fileId, String fileName, String fileDir, int currentPage, int pageNums);
}
