/*
 * Shows one open-ended question and either collects an answer (typed text plus any number of
 * uploaded images, one video and one voice recording) or displays an answer already given.
 * onCreate parses the "question" argument into mQuestionEntity, inflates the view once and wires
 * every listener. Captured or picked media goes through getUploadToken, which fetches an upload
 * token from the host; uploadExamResouce then sends the file, and its completion callback passes
 * the returned URL to uploadImage, uploadVideo or uploadMP3, which store it on mQuestionEntity and
 * refresh the preview. mType selects the mode: 0 and 1 are editable, 0 also pauses and resumes the
 * host's countdown around outside screens and uploads, 2 shows a scored answer from the question
 * JSON and 3 shows a survey answer read-only. Each change goes through notifyAnswerStatusChanged
 * to the host, and getAnswerObject turns the entity into the JSON that is submitted.
 */
package com.ralrano.model.exam;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.TestTopicAdapter;
import com.ralrano.model.media.MPSImagesShowPager;
import com.ralrano.model.media.MPSVideoCapturePager;
import com.ralrano.model.media.MPSVideoPlayerPager;
import com.ralrano.modules.SDCardChildBean;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.persistence.Constants;
import com.ralrano.phone.R;
import com.ralrano.utils.GKImageUtils;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.MPSImageLoader;
import com.ralrano.utils.QiNiuUploadHelper;
import com.ralrano.utils.QuestionEntity;
import com.ralrano.utils.RecMicToMp3;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSCustom1BDialog;
import ralrano.core.component.MPSProgressDialog;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.RoundedImageView;
import ralrano.core.imgresizer.ImageResizer;
import ralrano.core.imgresizer.opers.ResizeMode;
import ralrano.core.utils.EncryptUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own views and for the chooser dialog's buttons; onClick
 * tells them apart by comparing the clicked view with each field.
 */
public class MPSExamOpenFragment extends Fragment implements  View.OnClickListener{
    /**
     * Request code for the local video selector; its result carries a parcelable under "video".
     */
    public  final static int CHOSE_VIDEO = 8;
    public final static String TAG = MPSExamOpenFragment.class.getSimpleName();

    /**
     * Request codes for the image pager (IMAGE_FRESH), the camera (TYPE_IMAGE) and the video
     * capture screen (TYPE_VIDEO); onActivityResult switches on them together with CHOSE_VIDEO,
     * PHOTOZOOM and PHOTORESOULT, so all six values must stay distinct.
     */
    public final static int IMAGE_FRESH = 0x4;
    public final static int TYPE_IMAGE = 0x6;
    public final static int TYPE_VIDEO = 0x7;

    //其他播放器的参数
    public static final String VIDEO_STRING_URL = "video_url";

    /**
     * Read from the "isShowAnswer" argument; only mode 2 uses it, to decide whether the
     * correct-answer text is visible.
     */
    private boolean mIsShowAnswer;
    private TextView mTitle;
    private EditText mEditText;
    private ImageButton mImageUpload;
    private TextView mImgNum;
    private RoundedImageView mImageShow;

    private  LinearLayout mPreviewLayout;
    private  RelativeLayout mUploadLayout;

    private  RelativeLayout mAnswerLayout;
    private  TextView mAnswerTv;
    private  TextView mRightAnswerTv;
    private  ImageView mAnswerIcon;


    private GridView mTitleGridView;

    private TextView mRecordTime;
    private ImageButton mRecordUpload;
    private ImageView mPlayAnim;
    private ImageView mRecordDeleteBtn;

    private ImageView mVideoDeleteBtn;
    private ImageButton mVideoUpload;
    private ImageView mVideoShow;//视频的第一帧
    private ImageView mVideoPlay;//大的播放按钮

    /**
     * PHOTOZOOM marks a gallery pick whose URI is handed on to the crop screen; PHOTORESOULT marks
     * the crop result, which is read back from IMAGE_FILE_LOCATION.
     */
    public  final static int PHOTOZOOM = 9;
    private final static int PHOTORESOULT = 10;
    private final String IMAGE_UNSPECIFIED = "image/*";
    private Button mFromGallery;
    private Button mFromCamera;
    private View mImageChoseView;

    /**
     * Working list of uploaded image URLs; after each change it is passed to mQuestionEntity as
     * its image list, and its size drives the count badge and the eight-image limit in onClick.
     */
    private List<QuestionEntity.imageUrl> mImageList;
    private MPSCustom1BDialog mCustomDialog;
    /**
     * The camera/gallery chooser is shared by images and video; this flag, set by the button that
     * opened it, decides what its two buttons launch.
     */
    private boolean mIsChoseImge = false;

    //问卷的回答
    private JSONObject surveyAnswerObject;


    //数据类
    private QuestionEntity mQuestionEntity;
    /**
     * 0 and 1 are editable answers, 2 shows a scored answer, 3 shows a survey answer; several
     * methods branch on these values.
     */
    private int mType;//题目类型

    /**
     * Raw question JSON; mode 2 reads my_answer, my_score, comment_words, answer and
     * my_answer_material from it.
     */
    private JSONObject mJsonObject;//保存相关数据

    //图片上传要用到
    private String mImageName;
    /**
     * Output file of the crop screen, set by startPhotoZoom before it starts the crop.
     */
    private String IMAGE_FILE_LOCATION;

    //录音控件
    private RecMicToMp3 mRecMicToMp3;

    /**
     * A single fixed file on external storage; each new recording overwrites it, and playRecord
     * plays the same path.
     */
    private String recordFilePath;

    /**
     * Seconds counted by mTimeTask for the current recording; reset to 0 when a recording starts
     * and stored as the recording's duration by uploadMP3.
     */
    private int recordCountTime = 0;
    /**
     * mTimeTask shows a countdown from 10 seconds before this limit and stops the recorder when it
     * is reached.
     */
    private final static int MAX_DURATION_SECONDS = 120; // 最大录制时间为2分钟

    //录音功能时使用
    private ImageView mRecordingIcon;
    private TextView mCountDownTv;

    /**
     * Background of the recording icon, started on long press and reset to its first frame when
     * recording stops.
     */
    private AnimationDrawable mRecordAnimator;

    /**
     * Posts mTimeTask once a second; a Handler built with no arguments is bound to the looper of
     * the thread that constructs the fragment.
     */
    private Handler mTimeHandler = new Handler();

    /**
     * mTiming keeps mTimeTask rescheduling itself; mSecond counts the seconds of the running
     * recording for the time limit.
     */
    private boolean mTiming;
    private int mSecond;

    /**
     * When true at the end of recording, the handler shows a cancel toast instead of uploading.
     */
    private boolean mIsCancelRecord = false;

    private MediaPlayer mPlayer;
    /**
     * Set while the local recording is playing, so playRecord ignores taps until playback
     * completes.
     */
    private boolean mIsPlayRecord = false;
    private AnimationDrawable mPlayAnimator;

    /**
     * Maximum text length, raised to 1000 for one package in setAnswerData; mMinLenth is the
     * required minimum, with 0 meaning no minimum.
     */
    int mMaxInput = 512;
    public int mMinLenth = 0;

    private VolleyRequestHelper mRequestHelper;
    private MPSWaitDialog mDialog;
    private MPSProgressDialog mProgressDialog;

    /**
     * The host activity captured in onCreate and used as the Context for views, dialogs and
     * toasts.
     */
    private Activity mContent;

    /**
     * Inflated once in onCreate and returned by each onCreateView, so all view fields keep
     * pointing at the same widgets.
     */
    private RelativeLayout mRootLayout;

    /**
     * Shows how many characters are still allowed.
     */
    private TextView mLessText;

    /**
     * The host, set in onAttach only when the activity implements the interface; it stays null
     * otherwise, and the calls guarded by a null check then skip.
     */
    private ExamOrSurveyActionListener mListener;

    /**
     * Fragments are re-created through a public no-argument constructor, so state comes only from
     * the arguments bundle.
     */
    public MPSExamOpenFragment(){
    }

    /**
     * Takes the host as the listener only when it implements ExamOrSurveyActionListener; any other
     * activity leaves mListener null.
     */
    @Override
    public void onAttach(Activity activity) {
        try{
            if(activity != null){
                if(activity instanceof ExamOrSurveyActionListener){
                    mListener = (ExamOrSurveyActionListener) activity;
                }
            }
        } catch (Exception e){
            throw new ClassCastException(activity.toString() + " must implement ExamOrSurveyActionListener");
        }
        super.onAttach(activity);
    }

    /**
     * Reads "question" (JSON text), "type" and "isShowAnswer" from the arguments, and in mode 3
     * also "survey_answer". A parse error is printed and swallowed. Because the layout is built
     * here rather than in onCreateView, init and setAnswerData run once per fragment instance, not
     * once per view creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContent = getActivity();
        Bundle bundle = getArguments();
        if( bundle != null){
            String JSONString = bundle.getString("question");
            mType = bundle.getInt("type");
            mIsShowAnswer = bundle.getBoolean("isShowAnswer");
            try{
                mJsonObject = new JSONObject(JSONString);
                mQuestionEntity = GeneralTools.getJsontoQuestionEntity(mJsonObject);
                // An empty survey answer marks the question as not done; a present one is parsed
                // and merged into the entity.
                if(mType == 3){
                    String answer = bundle.getString("survey_answer");
                    if(!TextUtils.isEmpty(answer)){
                        surveyAnswerObject = new JSONObject(answer);
                        putSurveyAnswerToQuestion();
                    } else {
                        mQuestionEntity.setIfHasDo(false);
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        mRootLayout = (RelativeLayout) LayoutInflater.from(mContent).inflate(R.layout.v4_exam_open_fragment, null);

        // init must run first: setAnswerData uses the views that init looks up.
        init();
       setAnswerData();
    }

    /**
     * 将问卷的回答填入题目
     */
    private void putSurveyAnswerToQuestion() {
        try{
            mQuestionEntity.setIfHasDo(true);
            JSONArray array = surveyAnswerObject.optJSONArray("answers");
            String questionId;
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                questionId = object.optString("question_id");
                if(mQuestionEntity.get_QuesitonID().equals(questionId)){
                    String answerContent = object.optString("answers");
                    mQuestionEntity.setOpenAnswer(answerContent);
                    //素材信息
                    JSONArray materialArray = object.optJSONArray("materials");
                    if(materialArray != null && materialArray.length() > 0 ){
                        for(int index = 0; index < materialArray.length(); index ++){
                            int type = materialArray.optJSONObject(index).optInt("category");
                            String url = materialArray.optJSONObject(index).optString("url");
                            int duration = materialArray.optJSONObject(index).optInt("duration");
                            switch (type){
                                case 1:
                                    mQuestionEntity.setVideoUrl(url);
                                    break;
                                case 2:
                                    mQuestionEntity.setRecordUrl(url);
                                    mQuestionEntity.setRecordTime(duration);
                                    break;
                                case 3:
                                    if(mQuestionEntity.getImageUrls() == null){
                                        mQuestionEntity.setImageUrls(new ArrayList<QuestionEntity.imageUrl>());
                                    }
                                    mQuestionEntity.getImageUrls().add(mQuestionEntity.new imageUrl(url));
                                    break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Closes the chooser dialog so it is not left showing over a paused screen.
     */
    @Override
    public void onPause() {
        if(mCustomDialog != null && mCustomDialog.isShowing()){
            mCustomDialog.dismiss();
        }
        super.onPause();
    }

    /**
     * Releases the player used for local playback and clears the playing flag.
     */
    @Override
    public void onDestroy() {
        if(mPlayer != null){
            mPlayer.release();
            mPlayer = null;
        }
        mIsPlayRecord = false;
        super.onDestroy();
    }

    /**
     * Returns the same layout every time, so it is first detached from any previous parent; adding
     * a view that already has a parent throws IllegalStateException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup parent = (ViewGroup) mRootLayout.getParent();
        if(parent != null){
            parent.removeView(mRootLayout);
        }
        return mRootLayout;
    }

    /**
     * Creates the request helper and dialogs, looks up every view, fills the question's own image
     * grid and title, sets the initial preview visibility and prepares the recorder. Cancelling
     * the wait dialog cancels the pending request.
     */
    private void init(){
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        mDialog = new MPSWaitDialog(mContent, R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
            }
        });
        mProgressDialog = new MPSProgressDialog(mContent, false, null);

        mImageList = new ArrayList<>( );

        // The recording icon's background must be an AnimationDrawable, or this cast fails; the
        // same holds for the playback icon below.
        mRecordingIcon = (ImageView) mRootLayout.findViewById(R.id.up_to_send_img);
        mRecordAnimator = (AnimationDrawable) mRecordingIcon.getBackground();
        mCountDownTv = (TextView) mRootLayout.findViewById(R.id.record_countdown_tv);

        mTitle = (TextView) mRootLayout.findViewById(R.id.topic_content_open);
        mTitleGridView = (GridView) mRootLayout.findViewById(R.id.topic_imgs_open);

        mEditText = (EditText) mRootLayout.findViewById(R.id.answer_content);
        mEditText.setLongClickable(false);

        mImageUpload = (ImageButton) mRootLayout.findViewById(R.id.image_upload);
        mImgNum = (TextView) mRootLayout.findViewById(R.id.uploaded_img_num);
        mImageShow = (RoundedImageView) mRootLayout.findViewById(R.id.image_show);

        //获取显示视频短片和上传按钮
        mVideoUpload = (ImageButton) mRootLayout.findViewById(R.id.video_upload);
        mVideoShow = (ImageView) mRootLayout.findViewById(R.id.video_short);
        mVideoPlay = (ImageView) mRootLayout.findViewById(R.id.play_video_btn);
        mVideoDeleteBtn = (ImageView) mRootLayout.findViewById(R.id.delete_video_btn);

        // 录音
        mRecordUpload = (ImageButton) mRootLayout.findViewById(R.id.record_upload);
        mRecordTime = (TextView) mRootLayout.findViewById(R.id.record_duration);
        mPlayAnim = (ImageView) mRootLayout.findViewById(R.id.plan_play_animator);
        mPlayAnimator = (AnimationDrawable) mPlayAnim.getBackground();
        mRecordDeleteBtn = (ImageView) mRootLayout.findViewById(R.id.delete_record_btn);

        mImageChoseView = LayoutInflater.from(mContent).inflate(R.layout.head_dialog, null);

        mLessText = (TextView) mRootLayout.findViewById(R.id.text_less);

        mFromGallery = (Button) mImageChoseView.findViewById(R.id.from_gallery);
        mFromCamera = (Button) mImageChoseView.findViewById(R.id.from_camare);
        mFromGallery.setOnClickListener(this);
        mFromCamera.setOnClickListener(this);

        // The question's own images fill the grid; a tap hands the item's category, ID and URL to
        // ExamOrSurveyOpenMedia to open it.
        List<QuestionEntity.QuestionImage> imageList = mQuestionEntity.getQuestionImages();

        if (imageList != null && imageList.size()  > 0 ) {
            TestTopicAdapter imageAdapter = new TestTopicAdapter(mContent, imageList);
            mTitleGridView.setAdapter(imageAdapter);
            mTitleGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    QuestionEntity.QuestionImage model = (QuestionEntity.QuestionImage) parent.getItemAtPosition(position);
                    ExamOrSurveyOpenMedia.getInstance(mDialog,  mRequestHelper).openMedia(mContent, model.getImageCategory(), model.getImageID(), model.getImageUrl());
                }
            });
        }

        mPreviewLayout = (LinearLayout) mRootLayout.findViewById(R.id.upload_ll);
        // Modes 1 and 3 show only a prefix and the title; the others also append the question's
        // score through the answer_single format.
        if(mType ==1 || mType == 3){
            mTitle.setText(mContent.getString(R.string.answer_subjective_other2) + " " + mQuestionEntity.get_Title() );
        } else {
            mTitle.setText(mContent.getString(R.string.answer_subjective_other) + " " + mQuestionEntity.get_Title() + String.format(mContent.getString(R.string.answer_single), mQuestionEntity.get_Score()));
        }

        mUploadLayout = (RelativeLayout) mRootLayout.findViewById(R.id.upload_layout);
        // In modes 0 and 1 the preview row starts hidden; notifyAnswerStatusChanged shows it once
        // any media is attached.
        if(mType == 1 || mType == 0){
            mPreviewLayout.setVisibility(View.GONE);
        } else {
            mPreviewLayout.setVisibility(View.VISIBLE);
        }


        mAnswerLayout = (RelativeLayout) mRootLayout.findViewById(R.id.exam_answer_layout);
        mAnswerTv = (TextView) mRootLayout.findViewById(R.id.exam_answer_tv);
        mRightAnswerTv = (TextView) mRootLayout.findViewById(R.id.exam_right_answer_tv);
        mAnswerIcon = (ImageView) mRootLayout.findViewById(R.id.exam_answer_img);
        // 录音文件路径
        recordFilePath = Environment.getExternalStorageDirectory() + "/gikoo_exam_record.mp3";
        // 录音初始化
        mRecMicToMp3 = new RecMicToMp3(recordFilePath, 8000);

        initRecord();
    }

    /**
     * Plays the local recording file, reusing the player after reset. prepare blocks until the
     * file is ready. The completion listener clears the playing flag and returns the animation to
     * its first frame, so the next tap can play again.
     */
    private void playRecord() {
        if (mIsPlayRecord) {
            return;
        }
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        } else {
            mPlayer.reset();
        }
        try {
            if (mPlayAnimator != null) {
                mPlayAnimator.start();
            }
            mPlayer.setDataSource(Environment.getExternalStorageDirectory() + "/gikoo_exam_record.mp3");
            mPlayer.prepare();
            mPlayer.start();
            mIsPlayRecord = true;
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mIsPlayRecord = false;
                    mPlayAnimator.selectDrawable(0);
                    mPlayAnimator.stop();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True from a long press on the record button until the finger lifts; onClick refuses every
     * action while it is set.
     */
    private boolean mIsLongClickRecord;
    /**
     * Attaches all click, long-press, touch and text listeners and, for modes 2 and 3, fills the
     * view with the stored answer. Errors while reading the stored answer are printed and stop the
     * filling at that point.
     */
    private void setAnswerData(){
        mImageShow.setOnClickListener(this);
        mImageUpload.setOnClickListener(this);

        //视频处监听
        mVideoDeleteBtn.setOnClickListener(this);
        mVideoShow.setOnClickListener(this);
        mVideoUpload.setOnClickListener(this);

        //录音处的监听
        mRecordTime.setOnClickListener(this);
        mRecordTime.setVisibility(View.GONE);
        mPlayAnim.setVisibility(View.GONE);
        mRecordDeleteBtn.setVisibility(View.GONE);
        mRecordDeleteBtn.setOnClickListener(this);

        // Locales other than Chinese get the English-labelled record button; the touch handler
        // keeps that choice when it swaps in the pressed image.
        if(!GeneralTools.isZh(mContent)){
            mRecordUpload.setImageResource(R.drawable.ic_v4_do_voice_en);
        }
        // Holding the button starts recording. The recorder reports the start through the handler
        // set in initRecord, which starts the one-second timer. In mode 0 the host's countdown is
        // paused.
        mRecordUpload.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mRecordingIcon.setVisibility(View.VISIBLE);
                mListener.isLongClickRecord(true);
                mIsLongClickRecord = true;
                mRecMicToMp3.start();

                if((mListener != null) && (mType == 0)){
                    mListener.pauseCountDown();
                }

                startAudioRecordAnim();
                mIsCancelRecord = false;

                return true;

            }
        });

        // Handles press and release around the long press. Gestures with more than one pointer are
        // consumed and ignored. Returning false for single-pointer events lets the button's own
        // long-click detection still run.
        mRecordUpload.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getPointerCount() != 1) {
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A press clears the duration only while no recording is stored;
                        // uploadMP3 sets it for a new recording.
                        if(TextUtils.isEmpty(mQuestionEntity.getRecordUrl())){
                            mQuestionEntity.setRecordTime(0);
                        }
                        // Stops the parent from taking the gesture as a scroll while the button is
                        // held.
                        mRecordUpload.getParent().requestDisallowInterceptTouchEvent( true );
                        if(!GeneralTools.isZh(mContent)){
                             mRecordUpload.setImageResource(R.drawable.ic_v4_do_voice_en_pre);
                        } else {
                            mRecordUpload.setImageResource(R.drawable.ic_v4_do_voice_cn_pre);
                        }
                        break;
                    // Releasing stops the recorder, which posts the end message; initRecord's
                    // handler then uploads the file unless the recording was cancelled.
                    case MotionEvent.ACTION_UP:
                        mRecordUpload.getParent().requestDisallowInterceptTouchEvent( false );
                        mRecordingIcon.setVisibility(View.GONE);
                        mIsCancelRecord = false;
                        mIsLongClickRecord = false;
                        mRecMicToMp3.stop();
                        mListener.isLongClickRecord(false);

                        stopAudioRecordAnim();
                        if(!GeneralTools.isZh(mContent)){
                            mRecordUpload.setImageResource(R.drawable.ic_v4_do_voice_en);
                        } else {
                            mRecordUpload.setImageResource(R.drawable.ic_v4_do_voice_cn);
                        }
                        break;
                }
                return false;
            }
        });



        mMinLenth = mQuestionEntity.get_EditLenth();
        // Keeps the answer within mMaxInput, stores the trimmed text on the entity and updates the
        // remaining-count label. For example, a paste that makes the text 530 characters long with
        // a limit of 512 deletes characters 512 to 529, shows the limit toast and leaves 0
        // remaining.
        TextWatcher textWatcher = new TextWatcher() {
             private int startEdit ;
             private int endEdit ;

             // The sequence passed to beforeTextChanged; when its length is above the limit, the
             // character before the cursor is removed and the text is set again with the cursor
             // restored.
             private CharSequence temp;
             @Override
             public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                 temp = charSequence;
             }

             @Override
             public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

             }

             @Override
             public void afterTextChanged(Editable editable) {
                 //限制输入框的输入最大长度
                 if(editable.length() > mMaxInput){
                     editable.delete(mMaxInput, editable.length());
                     Toast limitToast = Toast.makeText(mContent, mContent.getString(R.string.answer_subjective_tips_limit), Toast.LENGTH_SHORT);
                     limitToast.setGravity(Gravity.CENTER, 0, 0);
                     limitToast.show();
                 }
                 try{
                     startEdit = mEditText.getSelectionStart();
                     endEdit = mEditText.getSelectionEnd();

                     if (temp.length() > mMaxInput) {

                         Toast toast = Toast.makeText(mContent,
                                 mContent.getString(R.string.answer_subjective_tips_limit),
                                 Toast.LENGTH_SHORT);
                         toast.setGravity(Gravity.CENTER, 0, 0);
                         toast.show();
                         editable.delete(startEdit - 1, endEdit);
                         int tempSelection = endEdit;
                         mEditText.setText(editable);
                         mEditText.setSelection(tempSelection);
                     }
                     // The stored answer is trimmed, so text made only of spaces counts as no
                     // answer in getQuestionHasDo.
                     mQuestionEntity.setSubAnswer(editable.toString().trim());
                     mLessText.setText(mMaxInput - editable.length() + "");

                 }catch (Exception e){
                     e.printStackTrace();
                 }
                 notifyAnswerStatusChanged();
             }
         };

        // Only the editable modes get the watcher and the length hint. The watcher reads mMaxInput
        // on each change, so the larger limit set just after it is added still applies.
        if(mType == 0 || mType == 1){
            mEditText.addTextChangedListener(textWatcher);
            if(AppConfig.getPackage().equals(AppConfig.NJWIWJ_PACKAGE)){
                mLessText.setVisibility(View.VISIBLE);
                mLessText.setText("1000");
                mMaxInput = 1000;
            }
            // With a minimum set, the hint names both the maximum and the minimum length;
            // otherwise only the maximum.
            if(mMinLenth > 0){
                mEditText.setHint(getString(R.string.exam_input_less2,  mMaxInput, mMinLenth));
            } else {
                mEditText.setHint(getString(R.string.exam_input_less, mMaxInput));
            }

        }


        try{
            switch (mType){
                // Mode 2 shows the submitted answer read-only, hides the upload row and colours
                // the score line by whether my_score is above 0; any score of 0 or less is shown
                // as 0.
                case 2:
                    mAnswerLayout.setVisibility(View.VISIBLE);
                    mUploadLayout.setVisibility(View.GONE);
                    mEditText.setText(mJsonObject.optString("my_answer"));
                    mEditText.setEnabled(false);
                    int myScore = mJsonObject.optInt("my_score");

                    if( myScore > 0 ){
                        mAnswerIcon.setImageResource(R.drawable.ic_v4_exam_answer_right);
                        mAnswerTv.setTextColor(Color.parseColor("#1ca7c6"));
                        mAnswerTv.setText(getString(R.string.task_exam_socre_new, myScore));
                    } else {
                        mAnswerIcon.setImageResource(R.drawable.ic_v4_exam_answer_error);
                        mAnswerTv.setTextColor(Color.parseColor("#F56F0E"));
                        mAnswerTv.setText(getString(R.string.task_exam_socre_new, 0));
                    }

                    if(mIsShowAnswer){
                        mRightAnswerTv.setVisibility(View.VISIBLE);
                    }else {
                        mRightAnswerTv.setVisibility(View.INVISIBLE);
                    }

                    String comment = mJsonObject.optString("comment_words");
                    // An empty comment, or the literal text "null", shows only the correct answer;
                    // otherwise the comment is appended after a blank line.
                    if( TextUtils.isEmpty(comment) || "null".equals(comment)){
                        mRightAnswerTv.setText(getString(R.string.exam_the__open_right_answer) + mJsonObject.optString("answer"));
                    } else {
                        mRightAnswerTv.setText(getString(R.string.exam_the__open_right_answer) + mJsonObject.optString("answer") + "\n\n评语：" + comment);
                    }


                    // Each submitted material is restored by category: 1 video with its thumbnail,
                    // 2 recording with its duration, 3 image. The image list is rebuilt from
                    // scratch.
                    JSONArray mySupArray = mJsonObject.optJSONArray("my_answer_material");
                    mImageList.clear();
                    for(int i = 0 ; i< mySupArray.length(); i++ ){
                        int type = mySupArray.getJSONObject(i).optInt("category");
                        String url = mySupArray.getJSONObject(i).optString("url");

                        if(type == 1 ){
                            mQuestionEntity.setVideoUrl(url);
                            MPSImageLoader.showHttpImage(url + "?vframe/jpg/offset/1/w/75/h/75", mVideoShow);
                            mVideoShow.setVisibility(View.VISIBLE);
                            mVideoPlay.setVisibility(View.VISIBLE);
                        } else if(type == 2){
                            int duration =  mySupArray.getJSONObject(i).optInt("duration");
                            mRecordTime.setVisibility(View.VISIBLE);
                            mPlayAnim.setVisibility(View.VISIBLE);
                            // Durations are shown as the number followed by a space and a double
                            // quote, e.g. 15 becomes 15 ".
                            mRecordTime.setText(duration + " \"");
                            mPlayAnim.setVisibility(View.VISIBLE);
                            mQuestionEntity.setRecordUrl(url);
                            mQuestionEntity.setRecordTime(duration);
                        } else if(type == 3) {
                            QuestionEntity.imageUrl image = new QuestionEntity().new imageUrl();
                            image.setImageUrl(url) ;
                            mImageList.add(image);
                        }
                    }
                    // The first image becomes the thumbnail, and the badge shows how many there
                    // are.
                    if(mImageList.size() > 0){
                        mQuestionEntity.setImageUrls(mImageList);
                        MPSImageLoader.showHttpImage(mImageList.get(0).getImageUrl(), mImageShow);
                        mImgNum.setVisibility(View.VISIBLE);
                        mImgNum.setText( mImageList.size() + "");
                        mImageShow.setVisibility(View.VISIBLE);
                    }

                    break;
                // Mode 3 displays what putSurveyAnswerToQuestion put on the entity, read-only,
                // without the upload row.
                case  3:
                    mUploadLayout.setVisibility(View.GONE);
                    mEditText.setText(mQuestionEntity.getOpenAnswer());
                    mEditText.setEnabled(false);
                    if(!TextUtils.isEmpty(mQuestionEntity.getVideoUrl())){
                        MPSImageLoader.showHttpImage(mQuestionEntity.getVideoUrl() + "?vframe/jpg/offset/1/w/75/h/75", mVideoShow);
                        mVideoShow.setVisibility(View.VISIBLE);
                        mVideoPlay.setVisibility(View.VISIBLE);
                    }

                    if(!TextUtils.isEmpty(mQuestionEntity.getRecordUrl())){
                        mRecordTime.setVisibility(View.VISIBLE);
                        mPlayAnim.setVisibility(View.VISIBLE);
                        mRecordTime.setText(mQuestionEntity.getRecordTime() + " \"");
                    }

                    if(mQuestionEntity.getImageUrls() != null && mQuestionEntity.getImageUrls().size() > 0){
                        mImageList.addAll(mQuestionEntity.getImageUrls());
                        MPSImageLoader.showHttpImage(mImageList.get(0).getImageUrl(), mImageShow);
                        mImgNum.setVisibility(View.VISIBLE);
                        mImgNum.setText( mImageList.size() + "");
                        mImageShow.setVisibility(View.VISIBLE);
                    }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 判断这一题是否有做过
     * @return true - 有做过，false - 没做过
     */
    public boolean getQuestionHasDo(){
        if(mQuestionEntity == null) return false;
        if(!TextUtils.isEmpty(mQuestionEntity.getSubAnswer()) ||
                 !TextUtils.isEmpty(mQuestionEntity.getVideoUrl()) ||
                 !TextUtils.isEmpty(mQuestionEntity.getRecordUrl()) ||
                (mQuestionEntity.getImageUrls() != null && !mQuestionEntity.getImageUrls().isEmpty() )){
            return true;
        }
        return false;
    }

    /**
     * True when there is no minimum or the stored text is at least mMinLenth long. With a minimum
     * of 10, "abc" gives false; with a minimum above 0 and no text stored, it is also false.
     */
    public  boolean getQuestionLessEdit(){
        if(mMinLenth == 0) return true;
        if(mQuestionEntity != null &&
                mQuestionEntity.getSubAnswer() != null &&
                mQuestionEntity.getSubAnswer().length() >= mMinLenth) return true;

        return false;
    }

    /**
     * 当前的答题状态变动时，需要响应
     * 包括文字，图片，录音，视频的变动
     */
    private  void notifyAnswerStatusChanged(){
        if( mType == 1 || mType == 0 ) {
            int visibility =
                    (TextUtils.isEmpty(mQuestionEntity.getVideoUrl()) &&
                            TextUtils.isEmpty(mQuestionEntity.getRecordUrl()) &&
                            (mQuestionEntity.getImageUrls() == null || mQuestionEntity.getImageUrls().isEmpty()) ) ?
                            View.GONE : View.VISIBLE;
            mPreviewLayout.setVisibility(visibility);
        }
        if(mListener != null){
            mListener.currentQuestionAnswered(getQuestionHasDo());
        }
        if(mType == 1 && mListener != null){
            mListener.questionAnswerChanged();
        }
    }

    /**
     * Builds the submission object: "question" holds the ID, "answers" holds the text (empty when
     * none) and "materials" holds the video first, then the recording with its duration, then each
     * image in list order. The passed JSON is parsed only when no entity exists yet. On a
     * JSONException the keys already added are returned.
     */
    public JSONObject getAnswerObject(JSONObject jsonObject){
        JSONObject questionObj = new JSONObject();
        try{
            if(mQuestionEntity == null){
                mQuestionEntity = GeneralTools.getJsontoQuestionEntity(jsonObject);
            }
            questionObj.put("question", mQuestionEntity.get_QuesitonID());
            if(TextUtils.isEmpty(mQuestionEntity.getSubAnswer())){
                questionObj.put("answers", "");
            } else {
                questionObj.put("answers", mQuestionEntity.getSubAnswer());
            }
            JSONArray materialsArray = new JSONArray();
            JSONObject obj;

            //视频路径
            if(! TextUtils.isEmpty(mQuestionEntity.getVideoUrl())){
                obj = new JSONObject();
                obj.put("type", 2);
                obj.put("category",1); //1-视频,2-录音,3-图片
                obj.put("url", mQuestionEntity.getVideoUrl());
                materialsArray.put(obj);
            }

            //录音路径
            if(! TextUtils.isEmpty(mQuestionEntity.getRecordUrl())){
                obj = new JSONObject();
                obj.put("type", 6);
                obj.put("category",2); //1-视频,2-录音,3-图片
                obj.put("url", mQuestionEntity.getRecordUrl());
                obj.put("duration", mQuestionEntity.getRecordTime());

                materialsArray.put(obj);
            }

            if(mQuestionEntity.getImageUrls() != null){
                List<QuestionEntity.imageUrl> list = mQuestionEntity.getImageUrls();
                for(int i = 0; i < list.size(); i ++){
                    obj = new JSONObject();
                    obj.put("type", 7);
                    obj.put("category", 3); //1-视频,2-录音,3-图片
                    obj.put("url", list.get(i).getImageUrl());
                    materialsArray.put(obj);
                }
            }
            questionObj.put("materials", materialsArray);
        } catch (JSONException e){
            e.printStackTrace();
        }

        return questionObj;
    }

    /**
     * 按屏幕尺寸缩放图片
     */
    private String reduceImage( String path){

        File file = new File(path);

        if(!file.exists()) {
            GeneralTools.showToast(getActivity(), R.string.mps_qa_pic_not_exist);
            return "";
        }

        int screenWidth = GeneralTools.getScreenWidth(getActivity());
        int screenHeight = GeneralTools.getScreenHeight(getActivity());

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int pacSrcWidth = options.outWidth;
        int pacSrcHeight = options.outHeight;

        Bitmap thumBitmap = null;
        double wScale = pacSrcWidth / (double) screenWidth;
        double hScale = pacSrcHeight / (double) screenHeight;

        if (wScale > hScale) {
            thumBitmap = ImageResizer.resize(file, screenWidth, screenHeight, ResizeMode.FIT_TO_WIDTH);
        } else {
            thumBitmap = ImageResizer.resize(file, screenWidth, screenHeight, ResizeMode.FIT_TO_HEIGHT);
        }

        // A non-zero degree makes the saved copy be rotated first by that many degrees.
        int degree = GKImageUtils.getImageRoateDegree(path);



        String filePath = "";
        if(thumBitmap != null) {
            if(degree != 0){
                filePath = GKImageUtils.saveBitmap(GKImageUtils.rotateImage(degree, thumBitmap), Constants.GIKOO_PRIVATE_DIR + "images/", file.getName());
            }else {
                filePath = GKImageUtils.saveBitmap(thumBitmap, Constants.GIKOO_PRIVATE_DIR + "images/", file.getName());
            }
        }

        return filePath;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, capture or crop changes nothing.
        if(resultCode == Activity.RESULT_CANCELED){
            // Only the camera, recorder, gallery and crop screens paused the countdown before
            // they opened.
            if((mListener != null) && (mType == 0) && requestCode != IMAGE_FRESH && requestCode != CHOSE_VIDEO){
                mListener.resumeCountDown();
            }
            return;
        }
        // Each result either starts an upload through getUploadToken (image type 0, video type 1)
        // or updates the image list directly. The upload path itself pauses the countdown and
        // resumes it when the upload ends.
        switch 	(requestCode){
            case IMAGE_FRESH:
                // The image pager returns the entity with the images that remain after viewing.
                // The list is replaced from it; if it is now empty, the thumbnail and badge hide
                // and the entity's list becomes null, otherwise the last image becomes the
                // thumbnail.
                QuestionEntity receiveQuestion = new QuestionEntity();
                receiveQuestion = (QuestionEntity) data.getSerializableExtra("image_refresh_data");
                mImageList.clear();
                mImageList.addAll(receiveQuestion.getImageUrls());

                mQuestionEntity.setImageUrls(mImageList);
                mImgNum.setText(mImageList.size() + "");

                if(mImageList.size() == 0){
                    mImgNum.setVisibility(View.INVISIBLE);
                    mImageShow.setVisibility(View.INVISIBLE);
                    mQuestionEntity.setImageUrls(null);
                } else {
                    MPSImageLoader.showHttpImage(mImageList.get(mImageList.size()-1).getImageUrl(), mImageShow);
                }
                notifyAnswerStatusChanged();
                if((mListener != null) && (mType == 0)){
                    mListener.resumeCountDown();
                }
                break;
            case TYPE_IMAGE://拍照返回
                // The camera wrote its photo to external storage under mImageName; it is resized
                // before upload, and a failed resize only resumes the countdown.
                String imageName = Environment.getExternalStorageDirectory() + mImageName;
                // 标记要上传的是图片
                String reImageName = reduceImage(imageName);
                if(TextUtils.isEmpty(reImageName)){
                    if((mListener != null) && (mType == 0)){
                        mListener.resumeCountDown();
                    }
                    break;
                }
                // 弹进度框
                mProgressDialog.show();
                mProgressDialog.setMax(100);
                mProgressDialog.setProgress(0);
                mProgressDialog.setProgressTip("0%");
                getUploadToken(reImageName,0);
                break;
            case TYPE_VIDEO:
                // The capture screen returns the recorded file's path; without a path nothing is
                // uploaded and the countdown resumes.
                String videoPath = data.getStringExtra("video-path");
                if(!TextUtils.isEmpty(videoPath)){
                    // 弹进度框
                    mProgressDialog.show();
                    mProgressDialog.setMax(100);
                    mProgressDialog.setProgress(0);
                    mProgressDialog.setProgressTip("0%");
                    getUploadToken(videoPath,1);
                } else if((mListener != null) && (mType == 0)){
                    mListener.resumeCountDown();
                }
                notifyAnswerStatusChanged();
                break;
            case PHOTOZOOM:
                // A gallery image is first cropped; the crop result comes back as PHOTORESOULT.
                startPhotoZoom(data.getData());
                break;
            case PHOTORESOULT:
                // The cropped file is uploaded as it is, with no resize.
                File file = new File(IMAGE_FILE_LOCATION);
                if(file.exists()) {
                    mProgressDialog.show();
                    mProgressDialog.setMax(100);
                    mProgressDialog.setProgress(0);
                    getUploadToken(IMAGE_FILE_LOCATION, 0);
                }
                break;
            case CHOSE_VIDEO:
                // The selected video's real path is uploaded; the countdown is paused here because
                // opening the selector did not pause it.
                SDCardChildBean videoBean = data.getParcelableExtra("video");
                if(videoBean != null){
                    //选择了要上传的本地视频
                    // 弹进度框
                    mProgressDialog.show();
                    mProgressDialog.setMax(100);
                    mProgressDialog.setProgress(0);
                    mProgressDialog.setProgressTip("0%");
                    if((mListener != null) && (mType == 0)){
                        mListener.pauseCountDown();
                    }
                    getUploadToken(videoBean.getRealPath(),1);
                }
                break;
            default:
                super.onActivityResult(requestCode,resultCode,data);
                break;
        }
    }

    /**
     * Resizes an image to fit a width of 256, rotates it by the reported degree when non-zero and
     * saves it under the private images directory. Returns the original path when the file is
     * missing, when an exception occurs or as the result when no bitmap is produced.
     */
    private String dealImage( String path){
        try{
            File file = new File(path);
            String filePath = path;
            if(!file.exists()) {
                GeneralTools.showToast(getActivity(), R.string.mps_qa_pic_not_exist);
                return path;
            }

            Bitmap thumBitmap = ImageResizer.resize(file,  256, 256, ResizeMode.FIT_TO_WIDTH);
            int degree = GKImageUtils.getImageRoateDegree(path);
            if(thumBitmap != null) {
                if(degree != 0){
                    filePath = GKImageUtils.saveBitmap(GKImageUtils.rotateImage(degree, thumBitmap), Constants.GIKOO_PRIVATE_DIR + "images/", file.getName());
                }else {
                    filePath = GKImageUtils.saveBitmap(thumBitmap, Constants.GIKOO_PRIVATE_DIR + "images/", file.getName());
                }
            }
            return filePath;
        } catch (Exception e){
            e.printStackTrace();
        }

        return path;
    }


    /**
     * First step of every upload: asks the host for a token with a GET to "util/uptoken/", then
     * passes it on to uploadExamResouce. type follows the file through to onCompletion: 0 image, 1
     * video, 2 recording. Any failure here resumes the countdown, closes both dialogs and shows a
     * toast.
     */
    private void getUploadToken(String filePath, final int type){
        final String localPath = filePath;
        if((mListener!= null) &&(mType == 0)){
            mListener.pauseCountDown();
        }
        mDialog.show();
        String url = AppConfig.getHost() + "util/uptoken/";
        Response.Listener<JSONObject> listener= new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                JSONObject jsonObject = response;
                // A reply without a "detail" object is treated as a failed request.
                if(jsonObject != null && null !=jsonObject.optJSONObject("detail") ){
                    String token = jsonObject.optJSONObject("detail").optString("token");
                    uploadExamResouce(token,localPath, type);
                } else {
                    if((mListener!= null) && (mType == 0)){
                        mListener.resumeCountDown();
                    }
                    mProgressDialog.dismiss();
                    GeneralTools.showToast(getActivity(), R.string.super_get_upload_failed);
                }

            }
        };

        Response.ErrorListener errorListener= new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if((mListener!= null) && (mType == 0)){
                    mListener.resumeCountDown();
                }
                mDialog.dismiss();
                mProgressDialog.dismiss();
                GeneralTools.showToast(getActivity(), R.string.super_get_upload_failed);

            }
        };

        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }


    /**
     * Sends the file to storage with the token and reports progress on the progress dialog the
     * caller opened. Error and cancel close it, resume the countdown and show the upload-failed
     * toast; completion passes the returned URL to the handler chosen by type.
     */
    private void uploadExamResouce(String token, String filePath, final int type){
        // Storage key: MD5 of the app token and the time, plus the file's extension, taken from
        // the last ".", e.g. ".mp3".
        String key = EncryptUtil.getMD5String(AppConfig.getToken() + System.currentTimeMillis()) + filePath.substring(filePath.lastIndexOf("."));
        QiNiuUploadHelper.getInstance().upload(filePath, key, token, new QiNiuUploadHelper.UploadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress) {
                mProgressDialog.setProgress(progress);
                // Multiplying by 100 and dividing by 100 leaves the value unchanged, so the tip
                // shows the raw progress, e.g. 37 becomes "37%".
                int currentSize = Math.round(progress * 1.0f * 100  / 100);
                mProgressDialog.setProgressTip(currentSize + "%");

            }

            @Override
            public void onError() {
                mProgressDialog.dismiss();

                if((mListener != null) && (mType == 0)){
                    mListener.resumeCountDown();
                }
                Toast.makeText(mContent, R.string.upload_video_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled() {
                mProgressDialog.dismiss();
                if((mListener != null) && (mType == 0)){
                    mListener.resumeCountDown();
                }
                Toast.makeText(mContent, R.string.upload_video_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCompletion(String urlString) {
                mProgressDialog.dismiss();
                if((mListener != null) && (mType == 0)){
                    mListener.resumeCountDown();
                }
                if( type == 0 ){
                    uploadImage(urlString);
                } else  if(type == 1) {
                    uploadVideo(urlString);
                } else if(type == 2) {
                    uploadMP3(urlString);
                }
            }
        });
    }

    /**
     * Adds the new URL to the list and shows it as the thumbnail, so the thumbnail is always the
     * newest image.
     */
    private void uploadImage(String url){
        GeneralTools.dazhi("图片返回地址--->" + url);
        QuestionEntity.imageUrl image = new QuestionEntity().new imageUrl();
        image.setImageUrl(url);
        mImageList.add(image);
        mQuestionEntity.setImageUrls(mImageList);
        MPSImageLoader.showHttpImage(url, mImageShow);
        mImgNum.setVisibility(View.VISIBLE);
        mImgNum.setText(mImageList.size() + "");
        mImageShow.setVisibility(View.VISIBLE);

        notifyAnswerStatusChanged();
    }

    /**
     * A single video slot: a new upload replaces the stored URL and shows the thumbnail, play and
     * delete controls.
     */
    private void uploadVideo(String videoUrl){
        mQuestionEntity.setVideoUrl(videoUrl);
        //用第一帧作为展示图
        MPSImageLoader.showHttpImage(videoUrl + "?vframe/jpg/offset/1/w/75/h/75", mVideoShow);
        mVideoShow.setVisibility(View.VISIBLE);
        mVideoDeleteBtn.setVisibility(View.VISIBLE);
        mVideoPlay.setVisibility(View.VISIBLE);
        notifyAnswerStatusChanged();
    }

    /**
     * Stores the recording's URL and measured length. A recording released before the first
     * one-second tick has recordCountTime 0 and is recorded as 1 second, shown as 1 ".
     */
    private void uploadMP3(String mp3Url){
        mRecordTime.setVisibility(View.VISIBLE);
        mPlayAnim.setVisibility(View.VISIBLE);
        mRecordDeleteBtn.setVisibility(View.VISIBLE);
        if (recordCountTime == 0) {
            recordCountTime = 1;
        }
        if((mListener != null) && (mType == 0)) {
            mListener.resumeCountDown();
        }
        mRecordTime.setText(recordCountTime + " \"");

        mQuestionEntity.setRecordUrl(mp3Url);
        mQuestionEntity.setRecordTime(recordCountTime);

        notifyAnswerStatusChanged();
    }

    /**
     * Reacts to the recorder's messages: 0 means recording started, 1 means it ended, anything
     * else means failure. Clearing mTiming on end or failure stops mTimeTask from rescheduling,
     * and the countdown label is hidden and emptied.
     */
    private void initRecord(){
        mRecMicToMp3.setHandle(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0: // 录音开始
                        Toast.makeText(mContent, R.string.record_start_record, Toast.LENGTH_SHORT).show();
                        // Resets both counters and schedules the first tick one second later.
                        recordCountTime = 0;
                        mTiming = true;
                        mSecond = 0;
                        mTimeHandler.postDelayed(mTimeTask, 1000);
                        break;
                    case 1: // 录音结束
                        if (mIsCancelRecord) {
                            Toast.makeText(mContent, R.string.record_cancel_record, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContent, R.string.record_stop_record, Toast.LENGTH_SHORT).show();

                            // 要上传的时语音
                            // 弹进度框
                            mProgressDialog.show();
                            mProgressDialog.setMax(100);
                            getUploadToken(recordFilePath,2);
                        }
                        mTiming = false;
                        mCountDownTv.setVisibility(View.GONE);
                        mCountDownTv.setText(null);

                        break;
                    default:
                        Toast.makeText(mContent, R.string.record_failed, Toast.LENGTH_SHORT).show();
                        mTiming = false;
                        mCountDownTv.setVisibility(View.GONE);
                        mCountDownTv.setText(null);
                        break;
                }
            }
        });
    }

    /**
     * Runs once a second while mTiming is set, rescheduling itself first. From second 110 the icon
     * is replaced by the seconds remaining, e.g. 115 shows 5. At 120 it stops the recorder, whose
     * end message then uploads the file as on a normal release.
     */
    private Runnable mTimeTask = new Runnable() {

        @Override
        public void run() {
            if (mTiming) {
                mTimeHandler.postDelayed(this, 1000);
                mSecond++;
                recordCountTime++;
                if (mSecond >= MAX_DURATION_SECONDS - 10) {
                    mRecordingIcon.setVisibility(View.GONE);
                    mCountDownTv.setVisibility(View.VISIBLE);
                    mCountDownTv.setText((MAX_DURATION_SECONDS - mSecond) + "");
                }
                if (mSecond == MAX_DURATION_SECONDS) {
                    mRecMicToMp3.stop();
                    stopAudioRecordAnim();
                    mCountDownTv.setVisibility(View.GONE);
                    mCountDownTv.setText(null);
                }
            }
        }
    };


    /**
     * The dialog is built once around the shared chooser view; later calls toggle it, closing it
     * if it is showing and opening it otherwise.
     */
    protected void showChoseDialog(){
        if(mCustomDialog == null){
            MPSCustom1BDialog.Builder builder = new MPSCustom1BDialog.Builder(mContent);
            builder.setCustomView(mImageChoseView);
            builder.setOnPositiveClickListener(R.string.edit_user_photo_cancel, new MPSAlertInterface.PositiveClickListener() {
                @Override
                public void onPositiveClick(Dialog dialog) {
                    dialog.dismiss();
                }
            });
            mCustomDialog = builder.create();
            mCustomDialog.show();
        } else {
            if(mCustomDialog.isShowing()){
                mCustomDialog.dismiss();
            } else {
                mCustomDialog.show();
            }
        }
    }


    /**
     * Asks the system crop screen for a square 256 by 256 JPEG written to a fixed temporary file.
     * return-data is false, so onActivityResult reads the result from IMAGE_FILE_LOCATION rather
     * than from the intent.
     */
    public void startPhotoZoom(Uri uri) {
        IMAGE_FILE_LOCATION = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gikoo_temp.jpg";
        Uri outputUri = Uri.fromFile(new File(IMAGE_FILE_LOCATION));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 256);
        intent.putExtra("outputY", 256);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("output", outputUri);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, PHOTORESOULT);
    }

    /**
     * Ignores rapid repeat taps, taps after the fragment has left its activity and any tap during
     * a held recording, then acts on the clicked view.
     */
    @Override
    public void onClick(View v) {
        if(GKUtils.isFastDoubleClick()) return;
        if(getActivity() == null || getActivity().isFinishing() || !isAdded()) return;
        if( mIsLongClickRecord){
            Toast.makeText(getActivity(), R.string.exam_is_recording, Toast.LENGTH_SHORT).show();
            return;
        }

       // Opens the image pager with the entity; modes 2 and 3 open it for viewing only. Its result
       // (IMAGE_FRESH) reloads the list, since images may have been removed there.
       if(v == mImageShow){
           Intent intent = new Intent();
           intent.putExtra("question_entity", mQuestionEntity);
           intent.setClass(mContent, MPSImagesShowPager.class);
           if(mType == 2 || mType == 3){
               intent.putExtra("isPreview", true );
               intent.putExtra("isCheckAnswer", true);
           }
           startActivityForResult(intent,IMAGE_FRESH);
       } else if(v == mImageUpload){
           // At most eight images: with eight already uploaded the size is above 7 and the limit
           // toast shows; with seven the chooser opens for an eighth.
           if( mImageList.size() > 7 ){
               Toast.makeText(mContent, mContent.getString(R.string.super_course_pictures_max), Toast.LENGTH_SHORT).show();
           } else {
               mIsChoseImge = true;
               mFromCamera.setText(R.string.edit_user_photo_camera);
               showChoseDialog();
           }
       } else if(v == mVideoUpload ){
            mIsChoseImge = false;
            mFromCamera.setText(R.string.image_video);
            showChoseDialog();
        } else  if(v == mVideoShow){
            // Plays the uploaded video from its network URL; nothing happens while no video is
            // stored.
            if(!TextUtils.isEmpty(mQuestionEntity.getVideoUrl())){
                // 进入视频播放器
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString(VIDEO_STRING_URL, mQuestionEntity.getVideoUrl() );
                bundle.putString("play_type", "network");
                bundle.putBoolean("update_ratio_able", false);
                intent.putExtras(bundle);
                intent.setClass(mContent, MPSVideoPlayerPager.class);
                startActivity(intent);
            }
        } else if(v == mVideoDeleteBtn){
            // Deleting clears the URL to "", which getQuestionHasDo and getAnswerObject treat as
            // no video.
            mVideoShow.setVisibility(View.INVISIBLE);
            mVideoPlay.setVisibility(View.INVISIBLE);
            mVideoDeleteBtn.setVisibility(View.INVISIBLE);
            mQuestionEntity.setVideoUrl("");
            notifyAnswerStatusChanged();
        } else if(v == mRecordTime){
            // In modes 2 and 3 the recording is played from its URL in the player's MP3-only mode;
            // otherwise the local file that was just recorded is played.
            if( mType == 2 || mType == 3){
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString(VIDEO_STRING_URL, mQuestionEntity.getRecordUrl() );
                bundle.putBoolean("update_ratio_able", false);
                bundle.putBoolean("save_history_play", false);
                bundle.putBoolean("only_mp3", true);
                intent.putExtras(bundle);
                intent.setClass(getActivity(), MPSVideoPlayerPager.class);
                startActivity(intent);
            }else {
                playRecord();
            }
        } else if(v == mRecordDeleteBtn){
            // Stops local playback before clearing the recording, and clears the playing flag so
            // playRecord can start again.
            if(mPlayer != null && mPlayer.isPlaying() ){
                mPlayer.stop();
            }
            mIsPlayRecord = false;
            mRecordTime.setVisibility(View.GONE);
            mPlayAnim.setVisibility(View.GONE);
            mRecordDeleteBtn.setVisibility(View.GONE);
            mQuestionEntity.setRecordUrl("");
            notifyAnswerStatusChanged();
       } else if(v == mFromCamera){
           if( mIsChoseImge){
               // The photo file is named after the current time; onActivityResult rebuilds the
               // same path from mImageName.
               mImageName = "/" + getStringToday() + ".jpg";
               Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
               intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), mImageName)));
               startActivityForResult(intent, TYPE_IMAGE);
               if((mListener != null) && (mType == 0)){
                  mListener.pauseCountDown();
               }
           }else {
               if((mListener != null) && (mType == 0)){
                   mListener.pauseCountDown();
               }
               startActivityForResult(new Intent(mContent,MPSVideoCapturePager.class),TYPE_VIDEO);
           }
       } else if(v == mFromGallery){
           if( mIsChoseImge ) {
               Intent intent = new Intent(Intent.ACTION_PICK, null);
               intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
               startActivityForResult(intent, PHOTOZOOM);
               if((mListener != null) && (mType == 0)){
                   mListener.pauseCountDown();
               }
           }else {
               // The local video selector is opened without pausing the countdown; it is paused
               // when a video comes back.
               Intent intent = new Intent(mContent,MPSSelectLocalResourcePager.class);
               intent.putExtra("isVideo",true);
               startActivityForResult(intent,CHOSE_VIDEO);
           }
       }
    }


    /**
     * 开始播放录音动画
     */
    private void startAudioRecordAnim() {
        // The animation plays while the record button is held; stopAudioRecordAnim resets it to
        // its first frame.
        if (mRecordAnimator != null) {
            mRecordAnimator.start();
        }
    }

    /**
     * 停止播放录音动画
     */
    private void stopAudioRecordAnim() {
        if (mRecordAnimator != null && mRecordAnimator.isRunning()) {
            mRecordAnimator.selectDrawable(0);
            mRecordAnimator.stop();
        }
    }

    /**
     * Formats the current time as year-month-day-hour-minute-second joined by hyphens, with the
     * hour in 12-hour form.
     */
    public String getStringToday() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss");
        return formatter.format(currentTime);
    }

}
