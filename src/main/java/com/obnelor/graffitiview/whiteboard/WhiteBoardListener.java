/*
 * Callbacks through which parsed whiteboard commands are delivered, one method per command kind;
 * WhiteBoardMessageDispatcher calls them from handleMessage and WhiteBoardPresenter implements
 * them by forwarding to the view.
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
 * 消息监听
 */
public interface WhiteBoardListener {


    void removeGraffiti(int fileid, int currentpage, int objid);

    void removeAll();//清屏
    void paintText(TextWhiteBoardBean.MessageBean data);

    void changeText(int objId, String text);

    void addGraffiti(AddGraffitiBean.MessageBean bean);

    void lock(LockBean bean);

    void playMusic(MusicOrderBean bean);

    void openWeb(OpenWebCommandBean.MessageBean data);

    void pointer(PositionXYBean bean);

    void webTurn(WebTurnCommandBean.MessageBean bean);

    void paintLine(WhiteBoardBean bean);

    /**
     * imgUrl joins docserver, folder, "/", page and ".jpg"; Fpagenum is the page count from the
     * message or the one saved when the file was opened.
     */
    void pageTurn(String imgUrl, int currentPage, int Fpagenum, String filedir, WhiteBoardBean bean);

    void paintShape(WhiteBoardBean bean);

    void removeObject(String jsonObject);

}
