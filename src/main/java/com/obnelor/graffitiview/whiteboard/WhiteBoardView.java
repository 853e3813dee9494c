/*
 * Display side of the whiteboard: the presenter calls these methods, one per command kind, after
 * the dispatcher has parsed each message, and implementations carry out the command on screen.
 */
package com.obnelor.graffitiview.whiteboard;

import com.obnelor.graffitiview.bean.AddGraffitiBean;
import com.obnelor.graffitiview.bean.LockBean;
import com.obnelor.graffitiview.bean.MusicOrderBean;
import com.obnelor.graffitiview.bean.OpenWebCommandBean;
import com.obnelor.graffitiview.bean.PositionXYBean;
import com.obnelor.graffitiview.bean.TextWhiteBoardBean;
import com.obnelor.graffitiview.bean.WebTurnCommandBean;
import com.obnelor.graffitiview.bean.WhiteBoardBean;

/**
 * 视图层
 */
public interface WhiteBoardView {


    void removeGraffiti(int fileid, int currentpage, int objid);

    void doPaintText(TextWhiteBoardBean.MessageBean data);//输入文字

    void doPaintLine(WhiteBoardBean data);//输入笔迹

    void doLock(LockBean data);//是否锁屏

    void doPointer(PositionXYBean data);//讲解模式的红点

    void doMusic(MusicOrderBean data);//音频控制

    void addGraffiti(AddGraffitiBean.MessageBean data);//涂鸦笔属性

    void doRemoveAll();//清空画布

    void openWeb(OpenWebCommandBean.MessageBean data);//网页

    void webTurn(WebTurnCommandBean.MessageBean bean);//网页翻页

    /**
     * filedir is never empty here, since the dispatcher substitutes a fixed folder; Fpagenum is
     * the message's count or the one saved at openfile.
     */
    void doPageturn(int currentPage, int Fpagenum, String filedir, WhiteBoardBean data);//翻页指令

    void doPaintShape(WhiteBoardBean bean);

    void doPaintTextChange(int objId, String text);

    void doRemoveobject(String jsonObject);

}
