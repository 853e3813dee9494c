/*
 * Sits between the message model and the view: handleMessage hands raw message text to a
 * WhiteBoardMessageDispatcher with this presenter as listener, and each listener callback the
 * model makes is forwarded, mostly unchanged, to the matching WhiteBoardView method. The presenter
 * keeps no whiteboard state of its own; paging state lives in the dispatcher and in SharedPrefs.
 */
package com.obnelor.graffitiview.whiteboard;

import android.content.Context;

import com.obnelor.graffitiview.bean.AddGraffitiBean;
import com.obnelor.graffitiview.bean.LockBean;
import com.obnelor.graffitiview.bean.MusicOrderBean;
import com.obnelor.graffitiview.bean.OpenWebCommandBean;
import com.obnelor.graffitiview.bean.PositionXYBean;
import com.obnelor.graffitiview.bean.TextWhiteBoardBean;
import com.obnelor.graffitiview.bean.WebTurnCommandBean;
import com.obnelor.graffitiview.bean.WhiteBoardBean;
import com.obnelor.graffitiview.util.Logger;

/**
 * 控制类（P）层
 */
public class WhiteBoardPresenter implements CursorLocation, WhiteBoardListener{

    private WhiteBoardView view;

    private WhiteBoardModel model;

    private Context context;

    public WhiteBoardPresenter(Context context, WhiteBoardView view){
        this.view = view;
        this.context = context;
        // Each presenter creates its own dispatcher, so the folder and page fields are per
        // presenter, while saved folders and page counts in SharedPrefs are shared through the
        // context.
        model = new WhiteBoardMessageDispatcher(context);
    }
    @Override
    public void removeAll(){
        view.doRemoveAll();

    }
    @Override
    public void removeGraffiti(int fileid, int currentpage, int objid){
        view.removeGraffiti(fileid, currentpage, objid);

    }
    @Override
    public void changeText(int objId, String text) {
        Logger.info("----paintChangeText----");
        view.doPaintTextChange(objId, text);
    }

    @Override
    public void addGraffiti(AddGraffitiBean.MessageBean data){
        view.addGraffiti(data);
    }
    @Override
    public void lock(LockBean data){
        view.doLock(data);

    }
    @Override
    public void playMusic(MusicOrderBean data){
        view.doMusic(data);

    }
    @Override
    public void openWeb(OpenWebCommandBean.MessageBean data){
        view.openWeb(data);

    }
    @Override
    public void pointer(PositionXYBean data){
        view.doPointer(data);

    }
    @Override
    public void paintText(TextWhiteBoardBean.MessageBean data){
        view.doPaintText(data);

    }
    @Override
    public void webTurn(WebTurnCommandBean.MessageBean data){
        view.webTurn(data);

    }
    @Override
    public void paintLine(WhiteBoardBean data){
        view.doPaintLine(data);

    }

    @Override
    public void handleMessage(String data) {
        // The model invokes this presenter's callbacks, and through them the view, before this
        // call returns.
        model.handleMessage(data, this);

    }

    @Override
    public void pageTurn(String imgUrl , int currentPage , int Fpagenum , String filedir, WhiteBoardBean data) {
        Logger.info("----Pageturn----");
        // The image URL is not passed on; the view receives only the page, page count, folder and
        // bean.
        view.doPageturn(currentPage, Fpagenum , filedir, data);
    }

    @Override
    public void paintShape(WhiteBoardBean bean){
        view.doPaintShape(bean);
    }



    @Override
    public void removeObject(String jsonobject){
        view.doRemoveobject(jsonobject);
    }


}
