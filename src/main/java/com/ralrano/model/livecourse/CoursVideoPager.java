/*
 * Shows the details of one live course and reports progress on a linked task. onCreate reads the
 * task and course ids from the intent extras, wires the views, and, unless the extras say
 * otherwise, sends a PUT with a ratio of 100 for the task. It then GETs the course details. The
 * GET response is stored in allData and a handler message writes the name, times, link and
 * description into the views. A successful ratio PUT notifies whichever task-list screens have
 * registered listeners and clears any pending ratio. A failed PUT stores the ratio in
 * NetStateService. The copy button puts the shown link on the clipboard.
 */
package com.ralrano.model.livecourse;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.listeners.OnSingleTaskChangedListener;
import com.ralrano.model.main.MPSClassCourseFragment;
import com.ralrano.model.task.MPSTaskFragment;
import com.ralrano.model.task.MPSTaskFragmentForHomeinns;
import com.ralrano.model.task.MPSTaskFragmentForLvmi;
import com.ralrano.model.task.TaskSearchPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.services.NetStateService;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CoursVideoPager extends BaseActivity {

    /**
     * The only message the handler acts on; it tells the handler to fill the views from allData.
     */
    private static final int INIT_DATA = 0;
    public static final String TAG = "CoursVideoPager";
    private ImageButton back;
    private Button copyBtn;
    private TextView courseTitleTxt;
    private TextView classStartTime;
    private TextView classEndTime;
    private TextView courseDes;
    private TextView cvLink;
    private Context context;
    /**
     * Course detail JSON; the GET listener writes it and the handler reads it.
     */
    private JSONObject allData;
    private String taskID;
    private String liveCourseID;
    private VolleyRequestHelper mRequestHelper;
    /**
     * When this is null or empty, a successful ratio PUT notifies no task-list screens.
     */
    private String mTaskRootId;
    private boolean mIsFireTask;
    /**
     * The ratio sent for the task; nothing in this class changes it from 100.
     */
    private int submitRatio = 100;
    /**
     * Set from the "live_course_ratio_false" extra; when true, no ratio is sent on open.
     */
    private boolean liveCourseRatioFalse = false;
  //上传ratio成功吧ratio当前的值也传回来
    private void submitRatio() {
        // Sends the ratio as a form parameter; both listeners use taskID and submitRatio, so these
        // fields must be set before this call.
        Map<String, String> params = new HashMap<String, String>();
        params.put("ratio", String.valueOf(submitRatio));
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Screens are notified only when a task root id exists, but any non-null response
                // clears the pending ratio.
                if (null != response) {
                    if (!GeneralTools.isEmpty(mTaskRootId)) {
                        // Each of the five task-list screens exposes a static proxy whose
                        // getListener may return null when that screen has not registered, so each
                        // result is checked on its own.
                        OnSingleTaskChangedListener singleTaskListener = (OnSingleTaskChangedListener) MPSTaskFragment.listeners
                                .getListener();
                        if (singleTaskListener != null) {
                            // A fire task gets a silent config update that carries the ratio and
                            // task id; any other task is reported as changed by its root id.
                            if (mIsFireTask) {
                                singleTaskListener.onSingleTaskConfigChanged(false, true,
                                        submitRatio, taskID);// 静默更新
                            } else {
                                singleTaskListener.onSingleTaskChanged(mTaskRootId);
                            }
                        }
                        // 给任务监听的事件传递changed事件
                        OnSingleTaskChangedListener singleTaskListenerForHomeinns = (OnSingleTaskChangedListener) MPSTaskFragmentForHomeinns.listeners
                                .getListener();
                        if (singleTaskListenerForHomeinns != null) {
                            if (mIsFireTask) {
                                singleTaskListenerForHomeinns.onSingleTaskConfigChanged(false, true,
                                        submitRatio, taskID);// 静默更新
                            } else {
                                singleTaskListenerForHomeinns.onSingleTaskChanged(mTaskRootId);
                            }
                        }
                        // 给任务监听的事件传递changed事件
                        OnSingleTaskChangedListener singleTaskListenerForLvmi = (OnSingleTaskChangedListener) MPSTaskFragmentForLvmi.listeners
                                .getListener();
                        if (singleTaskListenerForLvmi != null) {
                            if (mIsFireTask) {
                                singleTaskListenerForLvmi.onSingleTaskConfigChanged(false, true,
                                        submitRatio, taskID);// 静默更新
                            } else {
                                singleTaskListenerForLvmi.onSingleTaskChanged(mTaskRootId);
                            }
                        }
                      //通知classCourse类型的任务
                        OnSingleTaskChangedListener singleTaskListenerForClass = (OnSingleTaskChangedListener) MPSClassCourseFragment.listeners
                                .getListener();
                        if (singleTaskListenerForClass != null) {
                            if (mIsFireTask) {
                                singleTaskListenerForClass.onSingleTaskConfigChanged(false, true,
                                        submitRatio, taskID);// 静默更新
                            } else {
                                singleTaskListenerForClass.onSingleTaskChanged(mTaskRootId);
                            }
                        }
                      //通知TaskSearchPager中的任务
                        OnSingleTaskChangedListener singleTaskListenerForSearch = (OnSingleTaskChangedListener) TaskSearchPager.listeners
                                .getListener();
                        if (singleTaskListenerForSearch != null) {
                            if (mIsFireTask) {
                                singleTaskListenerForSearch.onSingleTaskConfigChanged(false, true,
                                        submitRatio, taskID);// 静默更新
                            } else {
                                singleTaskListenerForSearch.onSingleTaskChanged(mTaskRootId);
                            }
                        }
                    }
                    // Removes any ratio for this task that an earlier failed PUT stored in
                    // NetStateService.
                    NetStateService.removePendingRatio(taskID);
                }

            }
        };
        // A failed PUT stores the ratio under taskID in NetStateService, and a later successful
        // PUT removes it.
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // 如果不成功则把该任务加入到未成功的list中，记录一下
                NetStateService.putPendingRatio(taskID, submitRatio);

            }
        };
        // For taskID "42" the URL is host + "notification/user-task/42/".
        mRequestHelper.getJSONObject4Put(AppConfig.getHost() + "notification/user-task/" + taskID
                + "/", params, AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come first because initUI looks up views, and initUI must come
        // before initData because it sets mRequestHelper and liveCourseID.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_video);
        initUI();
        initData();
    }

    private void initData() {
        // A non-null response is stored and handed to the handler through INIT_DATA; a null
        // response is ignored without a message.
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    allData = response;
                    if (allData != null) {
                        handler.sendEmptyMessage(INIT_DATA);
                    } else {
                        GeneralTools.showToast(CoursVideoPager.this,
                                ralrano.core.R.string.get_data_fail);
                    }
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only 401 and 403 get the token-expired alert. Every other error, including ones
                // with no network response, shows the load-failure toast.
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(CoursVideoPager.this);
                        return;
                    }
                }
                GeneralTools.showToast(CoursVideoPager.this,
                        ralrano.core.R.string.get_data_fail);
            }
        };
        // For liveCourseID "15" this requests host + "course/livecourse/15/".
        String c_api = AppConfig.getHost() + "course/livecourse/" + liveCourseID + "/";
        mRequestHelper.getJSONObject4Get(c_api, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    private void initUI() {
        // Must come before submitRatio below and before initData, because both send requests
        // through this helper.
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        context = this;
        // The intent must carry extras; absent string keys give null and absent boolean keys give
        // false, so by default the ratio is sent and the task is not treated as a fire task.
        Bundle bundle = this.getIntent().getExtras();
        mTaskRootId = bundle.getString("task_root_id");
        mIsFireTask = bundle.getBoolean("task_is_fire");
        taskID = bundle.getString("task_id");
        liveCourseID = bundle.getString("live_course_id");
        liveCourseRatioFalse = bundle.getBoolean("live_course_ratio_false");
        courseTitleTxt = (TextView) findViewById(R.id.course_title);
        classStartTime = (TextView) findViewById(R.id.cv_start_time);
        classEndTime = (TextView) findViewById(R.id.cv_end_time);
        courseDes = (TextView) findViewById(R.id.course_video_description);
        copyBtn = (Button) findViewById(R.id.copy_btn);
        cvLink = (TextView) findViewById(R.id.cv_link);
        back = (ImageButton) findViewById(R.id.course_video_back);
        // The ratio is sent once per onCreate, before the course details are requested.
        if(!liveCourseRatioFalse)
        submitRatio();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a second tap that comes too quickly after the first.
                if (GKUtils.isFastDoubleClick()) {
                    return;
                }
                CoursVideoPager.this.finish();
            }
        });

        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GKUtils.isFastDoubleClick()) {
                    return;
                }
                // The success toast appears before the copy is made, using the link text currently
                // shown.
                GeneralTools.showToast(CoursVideoPager.this,
                        ralrano.core.R.string.course_video_copy_success);
                copy(cvLink.getText().toString().trim(), context);
            }
        });

    }

    /**
     * 复制文本到系统剪贴板
     */
    @SuppressWarnings("deprecation")
    public static void copy(String copyStr, Context mcontext) {
        // copyStr must be non-null; it is trimmed again before it is stored through the deprecated
        // setText of android.content.ClipboardManager.
        ClipboardManager cm = (ClipboardManager) mcontext
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        cm.setText(copyStr.trim());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Bound to the looper of the thread that creates the activity; optString gives an empty string
     * for any missing key, so absent fields show blank.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INIT_DATA:
                    courseTitleTxt.setText(allData.optString("name"));
                    classStartTime.setText(allData.optString("begin_time"));
                    classEndTime.setText(allData.optString("end_time"));
                    cvLink.setText(allData.optString("trial_url"));
                    courseDes.setText(allData.optString("description"));
                    break;
                default:
                    break;
            }
        }

    };
}
