/*
 * Turns raw whiteboard message text into listener calls: handleMessage parses the JSON, reads the
 * inner "whiteboard" object and its "subcommand", converts the payload to a bean with Gson and
 * calls the matching WhiteBoardListener method. Document paging keeps state across messages:
 * openfile stores each file's folder and page count in SharedPrefs, and later pageturn messages
 * read them back when they lack them, so an openfile for a file should come before its pageturns.
 * The folder and page of the last paging command are also kept in fields. A message that fails to
 * parse produces no callback.
 */
package com.obnelor.graffitiview.whiteboard;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.obnelor.graffitiview.bean.AddGraffitiBean;
import com.obnelor.graffitiview.bean.ChatMsgBody;
import com.obnelor.graffitiview.bean.LockBean;
import com.obnelor.graffitiview.bean.MusicOrderBean;
import com.obnelor.graffitiview.bean.OpenWebCommandBean;
import com.obnelor.graffitiview.bean.PositionXYBean;
import com.obnelor.graffitiview.bean.TextWhiteBoardBean;
import com.obnelor.graffitiview.bean.WebTurnCommandBean;
import com.obnelor.graffitiview.bean.WhiteBoardBean;
import com.obnelor.graffitiview.util.Logger;
import com.obnelor.graffitiview.util.SharedPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 白板指令的数据对象转化
 */
public class WhiteBoardMessageDispatcher implements WhiteBoardModel {

    /**
     * 消息的分局 Model处理层
     */
    public WhiteBoardMessageDispatcher(Context context) {
        // Only sets up helpers; no folder or page is known until the first openfile or pageturn
        // message arrives.
        this.context = context;
        musicPlayers = new HashMap<>();
        gson = new Gson();
        mediaPlayer = null;
        fileIds = new ArrayList<>();
        soundPlayers = new HashMap<>();
        chatMessages = new ArrayList<>();


    }
    private Gson gson;

    private List<ChatMsgBody> chatMessages;

    private MediaPlayer mediaPlayer;

    private Context context;

    /**
     * Falls back to a fixed folder name when the fileid is "1" or no folder is known.
     */
    private String fileDir;//文件夹ID

    private int currentPage;//当前页

    private ArrayList<String> fileIds;

    /**
     * Only set by a pageturn message whose inner object has exactly three keys.
     */
    private String pageUrl;//当前页图片地址

    private Map<String, MediaPlayer> soundPlayers;

    private Map<String, MediaPlayer> musicPlayers;

    /**
     * Expects JSON text with an object under "whiteboard" holding a string "subcommand"; an
     * unknown subcommand or objtype produces no callback.
     */
    @Override
    public void handleMessage(final String data, final WhiteBoardListener listener) {
        if (null == gson) {
            gson = new Gson();
        }
        JSONObject json;


        // Any exception, from malformed JSON, a missing key or a non-numeric fileid, is caught and
        // printed, so that message reaches no listener method.
        try {

            json = new JSONObject(data);

            Logger.info("白板消息:" + data);

            JSONObject whiteboard = json.getJSONObject("whiteboard");

            String subcommand = whiteboard.getString("subcommand");

            if (subcommand.equals("openfile")) {

                WhiteBoardBean message = gson.fromJson(whiteboard.toString(), WhiteBoardBean.class);

                String docserver = message.getDocserver();

                String fileid = message.getFileid();

                int pageNum;

                // Fileid "1" means a blank document: it gets the fixed fallback folder and ten
                // pages, whatever the message says.
                if (fileid.equals("1")) {// 空白文件夹

                    fileDir = "IdHYwoLGnCVXctW";
                    pageNum = 10;
                } else {
                    pageNum = message.getPagenum();

                    fileDir = message.getFiledir();
                    // An empty or missing filedir also falls back to the fixed folder, so the URL
                    // below never has an empty folder segment.
                    if (TextUtils.isEmpty(fileDir)) {
                        fileDir = "IdHYwoLGnCVXctW";

                    }

                }

                currentPage = message.getCurrentpage();

                // Both values are saved per fileid so that later pageturn messages, which may omit
                // them, can recover them: the folder under "filedir" plus the fileid, the page count
                // under the fileid plus "pagenum"; for example, fileid "25" gives "filedir25" and "25pagenum".
                SharedPrefs.put(context, "filedir" + fileid, fileDir);//ID文件夹

                SharedPrefs.put(context, fileid + "pagenum", pageNum);//将fileid与pageNum作为键值对保存

                // For example, folder "abc" and page 3 give docserver followed by "abc/3.jpg"; no
                // separator is inserted between docserver and the folder.
                String imgUrl = docserver + fileDir + "/" + currentPage + ".jpg";

                Logger.info("openfile " + imgUrl);

                listener.pageTurn(imgUrl, currentPage, pageNum, fileDir, message);

            } else if (subcommand.equals("pageturn")) {// 翻页指令

                // Unlike openfile, pageturn takes the document server from the shared server
                // config, not from the message.
                String docserver = com.obnelor.graffitiview.graffitiViewDraw.ServerConfig.getDocServer();

                int length = whiteboard.length();

                // Three keys in the inner object means the message carries no filedir, so the
                // folder is read back from what openfile saved for this fileid; any other key
                // count uses the message's own filedir.
                if (length == 3){//当pageturn指令只有3个参数是，filedir为空，用filed控制
                    WhiteBoardBean message = gson.fromJson(whiteboard.toString(), WhiteBoardBean.class);
                    // Integer.valueOf throws on a non-numeric fileid, which ends handling in the
                    // catch below.
                    int fileid = Integer.valueOf(message.getFileid());

                    if (fileid == 1) {// 空白文件夹

                        fileDir = "IdHYwoLGnCVXctW";
                        message.setFiledir(fileDir);

                    } else {

                        fileDir = SharedPrefs.get(context, "filedir" + fileid, "").toString();
                        if (TextUtils.isEmpty(fileDir)) {
                            fileDir = "IdHYwoLGnCVXctW";

                        }

                        // The resolved folder is written into the bean so the view sees the same
                        // folder as the filedir argument.
                        message.setFiledir(fileDir);

                    }

                    currentPage = message.getCurrentpage();

                    // Defaults to 1 when openfile never saved a count for this fileid.
                    int Sfpagenum = (int) SharedPrefs.get(context, fileid + "pagenum", 1);

                    int fpagenum;

                    // A page count of 0 or 1 in the message is treated as absent and the saved
                    // count is used; for example, saved 12 with message pagenum 1 gives 12, while
                    // message pagenum 8 gives 8.
                    if (message.getPagenum() == 0 || message.getPagenum() == 1) {

                        fpagenum = Sfpagenum;

                    } else {

                        fpagenum = message.getPagenum();

                    }


                    pageUrl = docserver + fileDir + "/" + currentPage + ".jpg";

                    Logger.info("ModelImpl切换教材pageturn指令 " + pageUrl);

                    listener.pageTurn(pageUrl, currentPage, fpagenum, fileDir, message);


                } else {
                    // Same steps as the three-key case except that the folder comes from the
                    // message; for a fileid other than 1 the bean keeps its own filedir, which may
                    // be empty even when the fallback folder is passed as filedir.
                    WhiteBoardBean message = gson.fromJson(whiteboard.toString(), WhiteBoardBean.class);

                    int fileid = Integer.valueOf(message.getFileid());

                    if (fileid == 1) {// 空白文件夹

                        fileDir = "IdHYwoLGnCVXctW";
                        message.setFiledir(fileDir);

                    } else {

                        fileDir = message.getFiledir();
                        if (TextUtils.isEmpty(fileDir)) {
                            fileDir = "IdHYwoLGnCVXctW";

                        }

                    }

                    currentPage = message.getCurrentpage();

                    int Sfpagenum = (int) SharedPrefs.get(context, fileid + "pagenum", 1);

                    int fpagenum;

                    if (message.getPagenum() == 0 || message.getPagenum() == 1) {

                        fpagenum = Sfpagenum;

                    } else {

                        fpagenum = message.getPagenum();

                    }


                    String imgUrl = docserver + fileDir + "/" + currentPage + ".jpg";

                    Logger.info("ModelImpl收到翻页指令 RUL - " + imgUrl);
                    Logger.info("ModelImpl收到翻页指令 page - " + currentPage + "||" + fpagenum);

                    listener.pageTurn(imgUrl, currentPage, fpagenum, fileDir, message);

                }


            } else if (subcommand.equals("removeall")) {
                //清空画布
                listener.removeAll();

            } else if (subcommand.equals("lock")) {
                //画板禁用
                listener.lock(gson.fromJson(whiteboard.toString(), LockBean.class));

            } else if (subcommand.equals("audio")) {

                listener.playMusic(gson.fromJson(whiteboard.toString(), MusicOrderBean.class));

            } else if (subcommand.equals("addobject")) {
                //添加笔迹
                String objtype = whiteboard.getString("objtype");
                // Pen and shape objects are parsed from the inner object, while text is parsed
                // from the whole message into the wrapper bean.
                if (objtype.equals("pen")) {
                    listener.paintLine(gson.fromJson(whiteboard.toString(), WhiteBoardBean.class));

                } else if (objtype.equals("text")) {
                    //添加文字
                    Logger.info("输入文字 -" + data);

                    TextWhiteBoardBean.MessageBean bean = gson.fromJson(data, TextWhiteBoardBean.MessageBean.class);

                    if (bean != null) {
                        listener.paintText(bean);
                    }

                } else if (objtype.equals("shape")) {
                    //添加形状
                    listener.paintShape(gson.fromJson(whiteboard.toString(), WhiteBoardBean.class));
                }
            } else if (subcommand.equals("removeobject")) {

                // The inner object is passed on as JSON text, leaving the view to pick out what to
                // remove.
                listener.removeObject(whiteboard.toString());

            } else if (subcommand.equals("textchanged")) {
                Logger.info("文字修改 -" + data);

                // Parsed from the whole message; only the object id and the new string are passed
                // on.
                TextWhiteBoardBean.MessageBean bean = gson.fromJson(data, TextWhiteBoardBean.MessageBean.class);

                int objId = bean.getWhiteboard().getObjid();
                bean.getWhiteboard().getObjdata().getFontsize();
                String text = bean.getWhiteboard().getObjdata().getString();

                listener.changeText(objId, text);

            } else if (subcommand.equals("pointer")) {//讲解模式(红点轨迹)
                String infoString = json.getString("whiteboard");

                listener.pointer(gson.fromJson(infoString, PositionXYBean.class));

            } else if (subcommand.equals("openweb")) {
                //打开网页
                listener.openWeb(gson.fromJson(data, OpenWebCommandBean.MessageBean.class));

            } else if (subcommand.equals("webturn")) {
                // 翻页
                Logger.errorTagged("webturn", data);

                listener.webTurn(gson.fromJson(data, WebTurnCommandBean.MessageBean.class));
            } else if (subcommand.equals("addgraffiti")) {//涂鸦笔的属性

                // As with openweb and webturn, this bean is built from the whole message rather
                // than the inner object.
                listener.addGraffiti(gson.fromJson(data, AddGraffitiBean.MessageBean.class));

            } else if (subcommand.equals("removegraffiti")) {//删除某一个出鸦笔
                // getInt throws when a key is missing or not numeric, which is caught below and
                // skips the call.
                listener.removeGraffiti(whiteboard.getInt("fileid"), whiteboard.getInt("currentpage"), whiteboard.getInt("objid"));

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
