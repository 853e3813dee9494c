/*
 * Runs one live classroom session. It reads an agreement string from the launching intent and may
 * first check a room password. It then sets up three helpers, each given that agreement and the
 * same constant string: GraffitiInstance for the whiteboard and web documents, IMHelper for chat
 * and signalling, and EasyLiveHelper for audio and video. Later behaviour is mostly driven by
 * their callbacks, many of which hop to the UI thread before touching views. Outgoing actions such
 * as page turns, music control, locks, talk limits and praise are built as command strings by a
 * helper and broadcast through IMHelper. A single Handler drives the class clock, the timer-bar
 * auto-hide and several polling runnables, and onDestroy clears it.
 */
package com.quasaro.qclasssdk.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.obnelor.graffitiview.bean.CatalogBean;
import com.obnelor.graffitiview.bean.ClockBean;
import com.obnelor.graffitiview.graffitiHandleInterface.OnGraffitiHandleListener;
import com.obnelor.graffitiview.graffitiViewDraw.GraffitiInstance;
import com.obnelor.graffitiview.graffitiHandleInterface.OnCheckFileHashListener;
import com.obnelor.graffitiview.graffitiHandleInterface.OnGetRemarksListener;
import com.obnelor.graffitiview.graffitiHandleInterface.OnGetTextBookStateListener;
import com.obnelor.graffitiview.graffitiHandleInterface.OnUpLoadTextBookListener;
import com.obnelor.graffitiview.interfaces.OnWBModeChangedListener;
import com.obnelor.graffitiview.interfaces.OnWebClickListener;
import com.obnelor.graffitiview.view.DrawableWebView;
import com.obnelor.talklive.easylive.base.EasyLiveHelper;
import com.obnelor.talklive.easylive.interfaces.OnDragFrameLayoutClickListener;
import com.obnelor.talklive.easylive.interfaces.OnListHandlerListener;
import com.obnelor.talklive.easylive.view.DragFrameLayout;
import com.obnelor.talklive.imsdk.base.IMHelper;
import com.obnelor.talklive.imsdk.bean.CourseRoomInfo;
import com.quasaro.qclasssdk.bean.FileInfo;
import com.obnelor.talklive.imsdk.bean.ChatMsgBean;
import com.obnelor.talklive.imsdk.interfaces.OnIMCommandListener;
import com.obnelor.talklive.imsdk.interfaces.OnIMHistoryListener;
import com.obnelor.talklive.imsdk.interfaces.OnIMListener;
import com.quasaro.qclasssdk.PromotedActionsLibrary;
import com.quasaro.qclasssdk.R;
import com.quasaro.qclasssdk.adapter.CatalogListAdapter;
import com.quasaro.qclasssdk.adapter.ChatHistoryAdapter;
import com.quasaro.qclasssdk.adapter.EmojiAdapter;
import com.quasaro.qclasssdk.adapter.OperationMenuAdapter;
import com.quasaro.qclasssdk.adapter.QuickAnswersAdapter;
import com.quasaro.qclasssdk.adapter.SortMemberAdapter;
import com.quasaro.qclasssdk.bean.ChatMsgBodybean;
import com.obnelor.talklive.imsdk.bean.MemberInfo;
import com.quasaro.qclasssdk.bean.OperationMenuBean;
import com.quasaro.qclasssdk.bean.SortMemberBean;
import com.quasaro.qclasssdk.fragment.VideoTextureFragment;
import com.quasaro.qclasssdk.interfaces.OnLikeListener;
import com.obnelor.graffitiview.util.DensityUtil;
import com.quasaro.qclasssdk.utils.FileUtil;
import com.obnelor.talklive.imsdk.utils.LogUtil;
import com.quasaro.qclasssdk.utils.SpUtils;
import com.quasaro.qclasssdk.utils.sort.CharacterParser;
import com.quasaro.qclasssdk.utils.sort.PinyinComparator;
import com.quasaro.qclasssdk.utils.sort.SortUtils;
import com.quasaro.qclasssdk.view.ClearEditText;
import com.quasaro.qclasssdk.view.ShaderProgressBar;
import com.quasaro.qclasssdk.view.TimerView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 课堂界面
 */
public class ClassroomActivity extends AppCompatActivity implements View.OnClickListener, OnGraffitiHandleListener, OnWBModeChangedListener, OnListHandlerListener, OnIMListener, OnLikeListener {

	/**
	 * Local and remote video slots. initView gives both the same width and a 4:3 height, and the
	 * local slot can be dragged inside mContainer by its touch listener.
	 */
	LinearLayout						mLlLocalVideoContainer, mLlRemoteVideoContainer;
	public static final int				CLIENT_ROLE_AUDIENCE                 = 2;
	private static final int			REQUEST_CODE_PERMISSION_OTHER        = 210;
	private static final int			REQUEST_CODE_SETTING                 = 300;
	/**
	 * Fetched lazily by playVideoStream; when it is already set, that method takes it as a sign
	 * that an earlier stream fragment may need removing.
	 */
	private FragmentManager				mFragmentManager;
	private ClearEditText				mFilterEdit;
	/**
	 * Set when the operation menu or the file dialog is shown; onIMUserLeaveGroup checks it to
	 * close the operation menu if the member it targets leaves.
	 */
	boolean								isOperationMenuDialog;
	/**
	 * Time of the last tap on the remote video slot, used to detect a second tap within 300 ms.
	 */
	private long						mRemoteClickLastTime;
	/**
	 * Set by onIMError for code 10000 and cleared by onIMJoinGroup; while true, sendChatMsg
	 * refuses to send.
	 */
	private boolean						isIMRegisterError;
	private int[]						imageIds                             = new int[13];
	TextView							mPageText;
	long								mClickLastTime;
	TextView							mTvLoadHistoryChat;
	ProgressBar							mPbLoadHistoryChat;
	private View						mViewDialogue, mViewMember;
	private RelativeLayout				mRlDialogue, mRlMember;
	/**
	 * User id the operation menu was last opened for, compared with the id of a leaving member.
	 */
	private String						mOperatedUserId;
	ProgressBar							mProgressBar;
	private ImageView					mIvEmoji, mIvCommonWord;
	EditText							mEtBody;
	private DragFrameLayout				mFlVideoStreamShow;
	private Button						mBtnSend, mBtnWbRefresh, mBtnWbRemarks;
	private LinearLayout				mLlView, mAllView, mLlBelowVideo, mLlDivide, mDmLayout;
	private TextView					mTvMessage, mTvRemarksContent;
	TextView							mTvMemberNumber, mTvMusicName, mTvMusicCurrentTime, mTvMusicDuration, mTvNameIndicator;
	FrameLayout							mGraffitiContainer, mFlLocalVideoViewContainer, mContainer, mFlRemoteVideoViewContainer;
	private FrameLayout					mImageWhiteBoard, mLlWhiteboard, mDm, mFlRemarks;
	TimerView							mTimerView;
	private RelativeLayout				mGrffitiLayout, mRlVideoIndicator;
	RelativeLayout						mRlMusic;
	ImageView							mArrowLeft, mArrowRight, mIvGif, mIvMessage, mIvMusicPlayPause;
	private ImageView					mRaiseHand, mIvMusicStop, mIvGuideClose;
	private LinearLayout				mLayoutInput, mLlMusic, mTextLayout, mLlGuideView;
	LinearLayout						mLlMusicControl, mLlVideoIndicator;
	SwipeRefreshLayout					mSwipeRefreshChat;
	ShaderProgressBar					mSpbMusic;
	DrawableWebView						mWebView;

	/**
	 * Dialogs kept in fields so that their own button handlers can dismiss them.
	 */
	AlertDialog							mOperationMenuDialog, mPwdAlertDialog, mInspectorSendMsgDialog, mInputPageDialog;
	FrameLayout							frameLayoutMenu;
	VideoTextureFragment				mVideoTextureFragment;
	CharacterParser						mCharacterParser;
	PinyinComparator					mPinyinComparator;

	List<CatalogBean>					mCatalogLists;
	Dialog								dialog;
	List<OperationMenuBean>				mOperationMenuBeanList;
	/**
	 * Pinyin-sorted copy of mUserInfoList, rebuilt by processMember, setLike and the join and
	 * leave callbacks; filterData narrows it for the adapter.
	 */
	List<SortMemberBean>				mSourceDateList;
	/**
	 * Members shown in the member list. Type 4 users are left out, except the local user when that
	 * user is type 4. Type 1 entries from the joined list, and the host on later joins, are
	 * inserted at index 0.
	 */
	List<MemberInfo.ListBean>			mUserInfoList;
	List<Map<String, Object>>			mEmojiData;
	/**
	 * Chat shown in the dialogue list; history pages are inserted at the front, live and own
	 * messages appended at the end.
	 */
	List<ChatMsgBodybean>				mChatMsgLists;
	/**
	 * mFileInfoList is the room's file list from IMHelper; mH5Lists holds the ppt-type files whose
	 * page count is "0", which open in web mode.
	 */
	List<FileInfo>						mH5Lists, mFileInfoList;
	ChatHistoryAdapter					mChatHistoryAdapter;
	SortMemberAdapter					mSortMemberAdapter;
	GraffitiInstance					mGraffitiInstance;
	PromotedActionsLibrary				promotedActionsLibrary;
	private CourseRoomInfo				mRoomInfo;
	/**
	 * Ids of type 2 members for the video indicator, with the local user's id first when it is one
	 * of them; mCurrentMultiVideoNum indexes into it.
	 */
	ArrayList<String>					mUserIdLists;
	CheckFileDirTask					mCheckFileDirTask;

	ListView							mLvChatMember;
	private ListView					mLvMember;
	/**
	 * member_pressed tells whether the member tab rather than the chat tab is showing, in which
	 * case incoming chat only lights mIvMessage. isNetCut blocks chat, page turns and most menu
	 * actions. isWebView selects the web commands for paging and refresh.
	 */
	boolean								mAnchor, member_pressed, IsPlaying, isLoading, isAnimatorPlay, isNetCut, isTimeStart, isLimitTalkALL, isLimitTalk, isMultiVideoSwitch, isWebView, isAccountLocked, isIMReconnected, isWhiteBoardUnlock, mNoMoreChatHistory;
	Context								mContext;
	public static final int				CHANNEL_PROFILE_LIVE_BROADCASTING	 = 1;
	private boolean						mVideoStreamShow, localMainViewFlag, isRemarksShow, mVideofullscreenflag;
	Gson									mGson;

	/**
	 * True while the timer bar is on screen; setAnimatorSet flips it when a slide ends.
	 */
	boolean								isTimerShow							 = true;
	/**
	 * Users of type 4 confirm once before their first message; the flag is cleared after they
	 * confirm.
	 */
	boolean								isInspectorFirstSendMsg				 = true;
	boolean								isVideoMode							 = true;
	boolean								isFrontCamera						 = true;
	/**
	 * mRemoteVideoContainerWidth is the video slot width computed in initView and reused when a
	 * slot leaves full screen. mHistoryChatPage counts the history pages requested so far.
	 */
	private int							mScreenWidth, mScreenHeight, mRemoteVideoContainerWidth, mHistoryChatPage;
	private String						agreement, mGroupId, mMusicCurrentPositionTime;
	String								mRoomName, mRoomRemarks, mFileDir, mMusicFileName;
	/**
	 * Role and room numbers come from CourseRoomInfo in initData. mRemoteStreamUid stays 0 until
	 * the first remote frame is decoded. mFileId, mCurrentPage and mPageNums describe the
	 * whiteboard file on screen.
	 */
	int									mMemberNumber, mCurrentMultiVideoNum, mUserID, mUserType, mRoomType, mHostID, mRemoteStreamUid, mAnchorID, mFileId, mCurrentPage, mPageNums;
	/**
	 * Compared with the current time when the host rejoins, and by the leave and stop-record
	 * runnables.
	 */
	long					            mAnchorLeaveChannelTime;

	private String						mUserName;

	/**
	 * Takes the agreement from the intent's data Uri when one is present, otherwise from the
	 * "agreement" extra that jumpToClassroomActivity sets. The layout is chosen by screen size
	 * class before initView, so its findViewById calls match that layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Uri data = getIntent().getData();
		if (data != null) {
			agreement = data.toString();
		}
		else {
			agreement = getIntent().getStringExtra("agreement");
		}

		LogUtil.e("tabDevices", isTabDevice() ? "Pad" : "Phone");
		setContentView(isTabDevice() ? R.layout.activity_course_pad : R.layout.activity_course_channel);
		initView();

		mContext = this;
		getPermission();

		mCharacterParser = CharacterParser.getInstance();
		mPinyinComparator = new PinyinComparator();

		// A non-empty password puts off initData, the listeners and the menu setup until the
		// correct password has been typed.
		String password = IMHelper.getPassword(agreement);
		if (!TextUtils.isEmpty(password)) {
			showPasswordDialog(password);
		}
		else {
			enterRoom();
		}
	}

	/**
	 * 进入课堂
	 */
	final void enterRoom() {
		// initData must run first, because it reads the role and room numbers that toolsMenu and
		// the checks below rely on.
		initData();
		initListener();
		toolsMenu();
		// Arms the five-second auto-hide of the timer bar.
		timerHandler.postDelayed(runnable, 5000);

		// The host, type 3 users outside room type 1 and type 2 users outside room type 3 keep
		// mContainer visible and get hideMenu. Everyone else has mContainer hidden and gets
		// showMenu. showOrHideMenu posts to the UI thread, so it takes effect after this method
		// returns.
		if (mUserID == mHostID) {
			showOrHideMenu(false);
			mContainer.setVisibility(View.VISIBLE);
		}
		else if (mUserType == 3 && mRoomType != 1) {
			showOrHideMenu(false);
			mContainer.setVisibility(View.VISIBLE);
		}
		else if (mUserType == 2 && mRoomType != 3) {
			showOrHideMenu(false);
			mContainer.setVisibility(View.VISIBLE);
		}
		else {
			mContainer.setVisibility(View.GONE);
			showOrHideMenu(true);
		}
	}

	/**
	 * Compares the typed text with the password from IMHelper. Only an exact match dismisses the
	 * dialog and enters the room; an empty entry or a mismatch only shows a toast. Cancel finishes
	 * the activity. Back is consumed and outside touches are disabled, so the dialog can only be
	 * left through its two buttons.
	 */
	private void showPasswordDialog(final String password) {
		View view = View.inflate(this, R.layout.dialog_input_pwd, null);
		final EditText edtPwd = view.findViewById(R.id.edt_pwd);
		TextView tvInputSure = view.findViewById(R.id.tv_input_sure);
		TextView tvInputCancel = view.findViewById(R.id.tv_input_cancel);
		tvInputSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String inputPwd = edtPwd.getText().toString();
				if (TextUtils.isEmpty(inputPwd)) {
					Toast.makeText(ClassroomActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
				}
				else if (!inputPwd.equals(password)) {
					Toast.makeText(ClassroomActivity.this, "密码错误，请重新输入", Toast.LENGTH_SHORT).show();
				}
				else {
					mPwdAlertDialog.dismiss();
					enterRoom();
				}
			}
		});
		tvInputCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPwdAlertDialog.dismiss();
				finish();
			}
		});
		mPwdAlertDialog = new AlertDialog.Builder(this).setView(view).show();
		mPwdAlertDialog.setCanceledOnTouchOutside(false);
		mPwdAlertDialog.setCancelable(false);
		mPwdAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});

	}

	/**
	 * Treats the large and xlarge screen size classes as tablets. The result picks the layout,
	 * which views exist, how the video slots are sized and how wide dialogs are, so every
	 * tablet-only view must be guarded by this check.
	 */
	final boolean isTabDevice() {
		return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * 播放视频流
	 *
	 * @param videoUrl
	 */
	public void playVideoStream(String videoUrl) {
		// Each call builds a new VideoTextureFragment with the url under the "videopath" argument.
		// If an earlier call already fetched the fragment manager, the fragment tagged
		// "videoStream" is removed before the replace. Tapping the drag frame stops playback.
		LogUtil.e("rtmp", videoUrl);
		mFlVideoStreamShow.setVisibility(View.VISIBLE);
		mVideoStreamShow = true;

		mVideoTextureFragment = new VideoTextureFragment();
		Bundle bundle = new Bundle();
		bundle.putString("videopath", videoUrl);
		mVideoTextureFragment.setArguments(bundle);
		if (mFragmentManager == null) {
			mFragmentManager = getFragmentManager();
		}
		else {
			Fragment videoStream = mFragmentManager.findFragmentByTag("videoStream");
			mFragmentManager.beginTransaction().remove(videoStream).commit();
		}
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		ft.replace(R.id.fl_video_stream_show, mVideoTextureFragment, "videoStream");
		ft.commit();

		mFlVideoStreamShow.setOnDragFrameLayoutClickListener(new OnDragFrameLayoutClickListener() {
			@Override
			public void onDragFrameLayoutClick(boolean bigWindow) {
				stopVideoStream();

			}
		});

	}

	/**
	 * 停止播放视频流
	 */
	public void stopVideoStream() {
		// Does nothing unless playVideoStream has set mVideoStreamShow. Otherwise it stops the
		// fragment's playback, drops the fragment reference and clears the frame's child views.
		if (mVideoStreamShow) {
			mFlVideoStreamShow.setVisibility(View.GONE);
			if (mVideoTextureFragment != null) {
				mVideoTextureFragment.stopVideoStream();
				mVideoTextureFragment = null;
			}
			mFlVideoStreamShow.removeAllViews();
		}

	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// Tablet-only controls are looked up only on tablets; on phones these fields stay null.
		if (isTabDevice()) {
			mIvCommonWord = (ImageView) findViewById(R.id.iv_common_word);

			mBtnWbRefresh = findViewById(R.id.btn_wb_refresh);
			mBtnWbRemarks = findViewById(R.id.btn_wb_remarks);
			mFlRemarks = findViewById(R.id.fl_remarks);
			mTvRemarksContent = findViewById(R.id.tv_remarks_content);
		}
		mIvGuideClose = findViewById(R.id.iv_guide_close);
		mLlGuideView = findViewById(R.id.ll_guide_view);

		mGraffitiContainer = findViewById(R.id.graffiti_container);
		mWebView = findViewById(R.id.webview);
		mProgressBar = findViewById(R.id.progress_bar);
		mGrffitiLayout = findViewById(R.id.grffiti_layout);
		mRaiseHand = (ImageView) findViewById(R.id.raise_hand);
		mArrowLeft = (ImageView) findViewById(R.id.arrow_left);
		mArrowRight = (ImageView) findViewById(R.id.arrow_right);
		mPageText = (TextView) findViewById(R.id.pageText);
		mIvGif = (ImageView) findViewById(R.id.iv_gif);

		mTvMusicName = (TextView) findViewById(R.id.tv_music_name);
		mTvMusicCurrentTime = (TextView) findViewById(R.id.tv_music_current_time);
		mTvMusicDuration = (TextView) findViewById(R.id.tv_music_duration);
		mSpbMusic = (ShaderProgressBar) findViewById(R.id.spb_music);
		mLlMusic = (LinearLayout) findViewById(R.id.ll_music);
		mIvMusicPlayPause = (ImageView) findViewById(R.id.iv_music_play_pause);
		mIvMusicStop = (ImageView) findViewById(R.id.iv_music_stop);
		mLlMusicControl = (LinearLayout) findViewById(R.id.ll_music_control);
		mRlMusic = findViewById(R.id.rl_music);
		mContainer = findViewById(R.id.container);
		mImageWhiteBoard = findViewById(R.id.image_White_Board);
		mLlWhiteboard = findViewById(R.id.ll_whiteboard);
		mLlDivide = (LinearLayout) findViewById(R.id.ll_divide);
		mFlRemoteVideoViewContainer = findViewById(R.id.fl_remote_video_view_container);
		mLlRemoteVideoContainer = (LinearLayout) findViewById(R.id.ll_remote_video_container);
		mFlLocalVideoViewContainer = findViewById(R.id.fl_local_video_view_container);
		mLlLocalVideoContainer = (LinearLayout) findViewById(R.id.ll_local_video_container);
		mRlVideoIndicator = findViewById(R.id.rl_video_indicator);
		mLlVideoIndicator = findViewById(R.id.ll_video_indicator);
		mFlVideoStreamShow = findViewById(R.id.fl_video_stream_show);
		mTvNameIndicator = (TextView) findViewById(R.id.tv_name_indicator);

		mTextLayout = (LinearLayout) findViewById(R.id.text_layout);
		mTvMessage = (TextView) findViewById(R.id.tv_message);
		mIvMessage = (ImageView) findViewById(R.id.iv_message);
		mViewDialogue = findViewById(R.id.view_dialogue);
		mRlDialogue = findViewById(R.id.rl_dialogue);
		mViewMember = findViewById(R.id.view_member);
		mRlMember = findViewById(R.id.rl_member);
		mTvMemberNumber = (TextView) findViewById(R.id.tv_member_number);
		mDmLayout = (LinearLayout) findViewById(R.id.dm_layout);
		mFilterEdit = findViewById(R.id.filter_edit);
		mDm = findViewById(R.id.dm);
		mSwipeRefreshChat = findViewById(R.id.swipe_refresh_chat);
		mLvChatMember = (ListView) findViewById(R.id.lv_chat_member);
		mLvMember = (ListView) findViewById(R.id.lv_member);
		mIvEmoji = (ImageView) findViewById(R.id.iv_emoji);
		mEtBody = (EditText) findViewById(R.id.et_body);
		mBtnSend = findViewById(R.id.btn_send);
		mLayoutInput = findViewById(R.id.layout_input);
		mLlBelowVideo = findViewById(R.id.ll_below_video);
		mLlView = (LinearLayout) findViewById(R.id.ll_view);
		mAllView = (LinearLayout) findViewById(R.id.all_view);
		mTimerView = findViewById(R.id.timerView);

		// The default display size in pixels drives the sizing of the video column below.
		WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		mScreenHeight = display.getHeight();
		mScreenWidth = display.getWidth();

		// On a tablet the slot height is 3/10 of the screen height and the width is 4/3 of that,
		// so 1200 px high gives 360 by 480. On a phone the width is a quarter of the screen width
		// and the height is 3/4 of that, so 1920 px wide gives 480 by 360.
		int videoContainerHeight;
		if (isTabDevice()) {
			videoContainerHeight = (int) (mScreenHeight * 3.0 / 5.0 / 2.0);
			mRemoteVideoContainerWidth = (int) (videoContainerHeight * 4.0 / 3.0);
		}
		else {
			mRemoteVideoContainerWidth = (int) (mScreenWidth * 1.0 / 4.0);
			videoContainerHeight = (int) (mRemoteVideoContainerWidth * 3.0 / 4.0);
		}

		// The column that holds the video slots takes the slot width.
		ViewGroup.LayoutParams layoutParamsView = mLlView.getLayoutParams();
		layoutParamsView.width = mRemoteVideoContainerWidth;
		mLlView.setLayoutParams(layoutParamsView);
		mLlView.invalidate();

		ViewGroup.LayoutParams remoteVideoContainerLp = mLlRemoteVideoContainer.getLayoutParams();
		remoteVideoContainerLp.height = videoContainerHeight;
		remoteVideoContainerLp.width = mRemoteVideoContainerWidth;
		mLlRemoteVideoContainer.setLayoutParams(remoteVideoContainerLp);
		mLlRemoteVideoContainer.invalidate();

		ViewGroup.LayoutParams localVideoContainerLp = mLlLocalVideoContainer.getLayoutParams();
		localVideoContainerLp.height = videoContainerHeight;
		localVideoContainerLp.width = mRemoteVideoContainerWidth;
		mLlLocalVideoContainer.setLayoutParams(localVideoContainerLp);
		mLlLocalVideoContainer.invalidate();

		// The indicator overlay gets the same size as the video slots.
		ViewGroup.LayoutParams mRlVideoIndicatorLp = mRlVideoIndicator.getLayoutParams();
		mRlVideoIndicatorLp.height = videoContainerHeight;
		mRlVideoIndicatorLp.width = mRemoteVideoContainerWidth;
		mRlVideoIndicator.setLayoutParams(mRlVideoIndicatorLp);
		mRlVideoIndicator.invalidate();
		mLlLocalVideoContainer.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));

		// Chat history setup uses mSwipeRefreshChat and mLvChatMember, so it runs after the
		// lookups above.
		initHistoryChat();
	}

	/**
	 * Both a pull on the swipe layout and a tap on the header row ask for the next history page,
	 * passing the current message count and a page size of 10. The spinner is cleared at once
	 * rather than when the data arrives. The header is added before setAdapter and takes list
	 * position 0.
	 */
	private void initHistoryChat() {
		mSwipeRefreshChat.setColorSchemeResources(android.R.color.holo_orange_light, android.R.color.holo_blue_bright, android.R.color.holo_green_light,
		        android.R.color.holo_red_light);
		mSwipeRefreshChat.setDistanceToTriggerSync(30);
		if (!mSwipeRefreshChat.isRefreshing()) {
			mSwipeRefreshChat.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

				@Override
				public void onRefresh() {
					getHistoryChatData(mChatMsgLists == null ? 0 : mChatMsgLists.size(), 10);
					mSwipeRefreshChat.setRefreshing(false);
				}
			});
		}
		View headerView = LayoutInflater.from(ClassroomActivity.this).inflate(R.layout.item_chat_headerview, null);
		mTvLoadHistoryChat = (TextView) headerView.findViewById(R.id.tv_load_history_chat);
		mPbLoadHistoryChat = (ProgressBar) headerView.findViewById(R.id.pb_load_history_chat);

		mTvLoadHistoryChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getHistoryChatData(mChatMsgLists == null ? 0 : mChatMsgLists.size(), 10);
			}
		});

		mLvChatMember.addHeaderView(headerView);

		mChatHistoryAdapter = new ChatHistoryAdapter(ClassroomActivity.this, mChatMsgLists);
		mLvChatMember.setAdapter(mChatHistoryAdapter);
		mLvChatMember.setSelection(mChatHistoryAdapter.getCount());
	}

	/**
	 * mHistoryChatPage is incremented before the request, so the first call asks for page 1, the
	 * next for page 2, and so on. The second argument is passed through unchanged. A null or empty
	 * result sets mNoMoreChatHistory and stops. Otherwise senders of type 4 are relabelled as
	 * system messages and the page goes to the front of mChatMsgLists in the order received. The
	 * adapter refresh runs on the UI thread and is skipped while the activity is finishing.
	 */
	final void getHistoryChatData(final int size, final int page) {
		IMHelper.getIMHistory(++mHistoryChatPage, page, new OnIMHistoryListener() {
			@Override
			public void onFailure(String msg) {
				LogUtil.e("chatHistory", msg);
			}

			@Override
			public void onSuccess(List<ChatMsgBean> list) {
				try {
					List<ChatMsgBodybean> historybodyLists = new ArrayList<>();

					if (list == null || list.size() == 0) {
						mNoMoreChatHistory = true;
						return;
					}
					mNoMoreChatHistory = false;

					for (ChatMsgBean bean : list) {
						if (bean.getUsertype() == 4) {
							bean.setUser("系统消息");
						}
						ChatMsgBodybean bodybean = new ChatMsgBodybean(bean.getUser(), bean.getText(), bean.getTime(), bean.getUsertype());
						historybodyLists.add(bodybean);
					}

					if (mChatMsgLists == null) {
						mChatMsgLists = new ArrayList<>();
					}
					mChatMsgLists.addAll(0, historybodyLists);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							if (!ClassroomActivity.this.isFinishing()) {
								mChatHistoryAdapter.updateData(mChatMsgLists);
								// If the list held fewer than ten messages before loading, this
								// jumps to position size + 1, counting the header as position 0.
								// With 4 earlier messages, position 5 is selected.
								if (size < 10) {
									mLvChatMember.setSelection(size + 1);
								}
							}
						}
					});
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 权限
	 */
	private void getPermission() {
		// 请求权限
		String[] permissions = new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
		                Manifest.permission.WRITE_EXTERNAL_STORAGE };
		List<String> mPermissionList = new ArrayList<>();
		mPermissionList.clear();
		for (int i = 0; i < permissions.length; i++) {
			if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
				mPermissionList.add(permissions[i]);
			}
		}
		if (mPermissionList.size() > 0) {
			ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[mPermissionList.size()]), 1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1) {
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
						Toast.makeText(this, "You denied the permission", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Shared Handler created on the main thread. Message 1 is the class clock tick: each tick
	 * advances the shown time and re-posts itself one second later, so one tick chain runs until
	 * message 1 is removed. The same handler carries the timer-bar auto-hide, the praise GIF hide,
	 * the file conversion poll and the host-leave runnables.
	 */
	final Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				updateView();
				timerHandler.sendEmptyMessageDelayed(1, 1000);
				break;
			}
		}
	};

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The whiteboard instance is bound to the graffiti container and given mWebView for web
		// mode before IMHelper.init. Role and room numbers are read from IMHelper synchronously
		// right after init. mAnchorID starts equal to the host id and is later handed to the
		// member adapter.
		mGraffitiInstance = new GraffitiInstance(this, mGraffitiContainer, agreement, "MFQlAbhVQAZCqaEZTs", this);
		mGraffitiInstance.enableWebMode(mWebView, this);

		IMHelper.init(this, agreement, "MFQlAbhVQAZCqaEZTs", this);
		mRoomInfo = IMHelper.getRoomDetailInfo();
		mUserName = mRoomInfo.getUserName();
		mRoomType = mRoomInfo.getRoomType();
		mRoomName = mRoomInfo.getRoomName();
		mHostID = mRoomInfo.getHostID();
		mUserID = mRoomInfo.getUserID();
		mUserType = mRoomInfo.getUserType();
		mAnchorID = mHostID;
		mFileInfoList = IMHelper.getFileInfoList();
		if (mH5Lists == null) {
			mH5Lists = new ArrayList<>();
		}

		// Catalog index 0 is always the default whiteboard, and room file i follows at index i +
		// 1; showFileDialog treats position 0 specially.
		mCatalogLists = new ArrayList<>();
		mCatalogLists.add(new CatalogBean("Default WhiteBoard", "IdHYwoLGnCVXctW", "10", 1, 1));
		if (mFileInfoList != null) {
			LogUtil.e("mFileInfoList", mFileInfoList.size() + "");
			for (int i = 0; i < mFileInfoList.size(); i++) {
				String fileName = mFileInfoList.get(i).getFileName();
				String fileDir;

				// Audio files get the same directory string as the default whiteboard entry
				// instead of their own directory.
				if (fileName.contains(".mp3") || fileName.contains(".wav") || fileName.contains(".wma")) {
					fileDir = "IdHYwoLGnCVXctW";
				}
				else if (!fileName.contains(".ppt") && !fileName.contains(".pptx") && !fileName.contains(".ppsx") || !mFileInfoList.get(i).getPageNums().equals("0")) {
					fileDir = mFileInfoList.get(i).getFileDir();
				}
				else {
					mH5Lists.add(mFileInfoList.get(i));
					fileDir = mFileInfoList.get(i).getFileDir();
				}

				String pageNums = mFileInfoList.get(i).getPageNums();
				int fileId = mFileInfoList.get(i).getFileID();
				CatalogBean catalogBean = new CatalogBean(fileName, fileDir, pageNums, 1, fileId);
				mCatalogLists.add(catalogBean);
			}
		}

		// Room types 1, 2 and 3 each pick a timer bar image; any other value keeps the layout's
		// default.
		switch (mRoomType) {
		case 1:
			mTimerView.setImage(R.drawable.bar_1_v_1_class);
			break;
		case 2:
			mTimerView.setImage(R.drawable.bar_small_class);
			break;
		case 3:
			mTimerView.setImage(R.drawable.bar_large_class);
			break;
		}

		// Passing this as the listener routes onLiveInitSuccess back here, and from it
		// joinChannel.
		EasyLiveHelper.init(this, agreement, "MFQlAbhVQAZCqaEZTs", this);

		// Remarks load asynchronously. On failure a fixed no-remarks resource string is stored, so
		// processRemarks always has text to show.
		mGraffitiInstance.getRemarks(new OnGetRemarksListener() {
			@Override
			public void onSuccess(final String remarks, int boardId) {
				mRoomRemarks = remarks;
			}

			@Override
			public void onFailed(int code, String msg) {
				LogUtil.e("getRemarks", msg);
				mRoomRemarks = getResources().getString(R.string.course_whiteboard_no_remarks);
			}

		});

	}

	@Override
	public void onClick(View v) {
		// Dispatches by id the clicks of the views registered in initListener.
		int viewId = v.getId();
		if (viewId == R.id.rl_dialogue) {
			processDialogue();
		}
		else if (viewId == R.id.rl_member) {
			processMember();
		}
		else if (viewId == R.id.iv_emoji) {
			processEmoji();
		}
		else if (viewId == R.id.btn_send) {
			processSendMsg();
		}
		else if (viewId == R.id.ll_remote_video_container) {
			// Two taps on the remote slot within 300 ms toggle full screen, while a slower tap
			// only records its time. Taps at 1000 ms and 1250 ms toggle it; taps at 1000 ms and
			// 1400 ms do not.
			final long clickCurrentTime = System.currentTimeMillis();
			long remoteTimeDiffer = clickCurrentTime - mRemoteClickLastTime;
			if (remoteTimeDiffer > 300) {
				// 超时间隔，更新最后点击时间
				mRemoteClickLastTime = clickCurrentTime;
			}
			else {
				// 双击
				processRemoteContainer();
			}
		}
		else if (viewId == R.id.arrow_left) {
			if (isNetCut) {
				Toast.makeText(ClassroomActivity.this, getResources().getString(R.string.course_detail_net_cannot_use), Toast.LENGTH_SHORT).show();
				return;
			}

			// The whiteboard gets a web or an image page command depending on the current mode,
			// together with mAnchor.
			if (isWebView) {
				mGraffitiInstance.turnPage("webprev", mAnchor);
			}
			else {
				mGraffitiInstance.turnPage("up", mAnchor);
			}
			// Arrow visibility is predicted from mCurrentPage here; mCurrentPage itself is only
			// reassigned by onPageNumberChange and the page dialog. At page 2 of 5 the previous
			// page is 1, so the right arrow shows and the left one hides. At page 1 the previous
			// page is 0 and nothing changes.
			final int prevPage = mCurrentPage - 1;

			LogUtil.e("arrow1", prevPage + "||" + mPageNums);
			if (prevPage <= mPageNums && prevPage >= 1) {
				mArrowRight.setVisibility(View.VISIBLE);
			}
			else {
				return;
			}
			if (prevPage == 1) {
				mArrowLeft.setVisibility(View.GONE);
			}
		}
		else if (viewId == R.id.arrow_right) {
			if (isNetCut) {
				Toast.makeText(ClassroomActivity.this, getResources().getString(R.string.course_detail_net_cannot_use), Toast.LENGTH_SHORT).show();
				return;
			}
			if (isWebView) {
				mGraffitiInstance.turnPage("webnext", mAnchor);
			}
			else {
				mGraffitiInstance.turnPage("down", mAnchor);
			}
			// Mirror of the left arrow. At page 4 of 5 the next page is 5, so the left arrow shows
			// and the right one hides. A next page outside 1..mPageNums leaves both arrows as they
			// are.
			int nextPage = mCurrentPage + 1;
			LogUtil.e("arrow2", nextPage + "||" + mPageNums);
			if (nextPage < 1 || nextPage > mPageNums) {
				return;
			}
			else {
				mArrowLeft.setVisibility(View.VISIBLE);
			}

			if (nextPage == mPageNums) {
				mArrowRight.setVisibility(View.GONE);
			}
		}
		else if (viewId == R.id.iv_music_play_pause) {
			processMusicPlayOrPause();
		}
		else if (viewId == R.id.iv_music_stop) {
			processMusicStop();
		}
		else if (viewId == R.id.iv_guide_close) {
			processGuideCloseClick();
		}
		else if (viewId == R.id.pageText) {
			processPageTextClick();
		}
		else if (viewId == R.id.rl_music) {
			setAnimatorSet();
		}

	}

	/**
	 * Opens a page-number dialog. Empty text, non-numeric text (the NumberFormatException is
	 * caught) or a number outside 1..mPageNums only shows a toast and keeps the dialog open. A
	 * valid number sends a "to" page command and updates the label and arrows directly, so 12 of
	 * 12 shows only the left arrow, and then closes the dialog.
	 */
	public void processPageTextClick() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_input_page, null);
		final EditText edtPage = view.findViewById(R.id.edt_page);
		TextView tvInputSure = view.findViewById(R.id.tv_input_sure);
		TextView tvInputCancel = view.findViewById(R.id.tv_input_cancel);
		tvInputSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strPage = edtPage.getText().toString();
				if (TextUtils.isEmpty(strPage)) {
					Toast.makeText(ClassroomActivity.this, "请输入跳转页数", Toast.LENGTH_SHORT).show();
					return;
				}
				else {
					try {
						int tempPage = Integer.parseInt(strPage);
						if (tempPage < 1 || tempPage > mPageNums) {
							Toast.makeText(ClassroomActivity.this, "请输入正确页数", Toast.LENGTH_SHORT).show();
							return;
						}
						else {
							mGraffitiInstance.turnPage("to", tempPage + "", mAnchor);
							mPageText.setText("the " + tempPage + "/" + mPageNums);
							mCurrentPage = tempPage;
							if (mCurrentPage <= 1) {
								mArrowLeft.setVisibility(View.INVISIBLE);
							}
							if (mCurrentPage > 1) {
								mArrowLeft.setVisibility(View.VISIBLE);
							}
							if (mCurrentPage < mPageNums) {
								mArrowRight.setVisibility(View.VISIBLE);
							}
							if (mCurrentPage >= mPageNums) {
								mArrowRight.setVisibility(View.INVISIBLE);
							}
						}
					}
					catch (Exception e) {
						Toast.makeText(ClassroomActivity.this, "请输入正确页数", Toast.LENGTH_SHORT).show();
						return;
					}
					mInputPageDialog.dismiss();
				}

			}
		});
		tvInputCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mInputPageDialog.dismiss();
			}
		});
		mInputPageDialog = new AlertDialog.Builder(this).setView(view).show();
		mInputPageDialog.setCanceledOnTouchOutside(true);
		mInputPageDialog.setCancelable(true);

	}

	/**
	 * Saves the flag that joinChannel reads, so the room type 2 guide is not shown again on later
	 * entries.
	 */
	private void processGuideCloseClick() {
		mLlGuideView.setVisibility(View.GONE);
		SpUtils.putBoolean(this, "enter_classroom_guide", true);
	}

	/**
	 * Finds the current audio file name by matching mFileId in the catalog; the last match wins,
	 * and no match leaves the name empty. The path is built under the download folder of external
	 * storage. Playback stops locally and a stop command at position 0 is broadcast as whiteboard
	 * data so other members follow.
	 */
	private void processMusicStop() {
		IsPlaying = false;
		mIvMusicPlayPause.setImageResource(R.drawable.selector_music_play);
		String fullMusicPath = "";
		String musicNameString = "";
		for (CatalogBean bean : mCatalogLists) {
			if (bean.getFileId() == mFileId) {
				musicNameString = bean.getFileName();
			}
		}
		fullMusicPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/" + musicNameString;

		mGraffitiInstance.musicStop(fullMusicPath);
		String musicCommand = mGraffitiInstance.doSendMusicCommand(0, mFileId, "stop");
		IMHelper.sendWhiteboardData(musicCommand);
	}

	/**
	 * IsPlaying is flipped first, so its new value chooses play or pause and the icon. The resume
	 * position is the whole-seconds string kept by onMusicOperation, so 30000 ms is stored as
	 * "30"; before any progress report it is 0. The same position goes into the local call and the
	 * broadcast command.
	 */
	private void processMusicPlayOrPause() {
		IsPlaying = !IsPlaying;
		mIvMusicPlayPause.setImageResource(IsPlaying ? R.drawable.selector_music_pause : R.drawable.selector_music_play);
		String fullMusicPath = "";
		String musicNameString = "";
		for (CatalogBean bean : mCatalogLists) {
			if (bean.getFileId() == mFileId) {
				musicNameString = bean.getFileName();
			}
		}
		fullMusicPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/" + musicNameString;

		int mediaCurrentPosition = 0;
		if (!TextUtils.isEmpty(mMusicCurrentPositionTime) && mMusicCurrentPositionTime != null) {
			mediaCurrentPosition = Integer.parseInt(mMusicCurrentPositionTime);
		}

		String musicCommand;
		if (IsPlaying) {
			mGraffitiInstance.musicPlay(fullMusicPath, mediaCurrentPosition);
			musicCommand = mGraffitiInstance.doSendMusicCommand(mediaCurrentPosition, mFileId, "play");
		}
		else {
			mGraffitiInstance.musicPause(fullMusicPath);
			musicCommand = mGraffitiInstance.doSendMusicCommand(mediaCurrentPosition, mFileId, "pause");
		}
		IMHelper.sendWhiteboardData(musicCommand);
	}

	/**
	 * 快捷回复
	 */
	final void showQuickAnswerDialog() {
		// Shows the preset answers from the quick_answers array in a 320 dp wide dialog. A chosen
		// answer goes through sendChatMsg, so all its checks apply, and then the dialog closes.
		AlertDialog.Builder builder = new AlertDialog.Builder(ClassroomActivity.this);
		String[] array = getResources().getStringArray(R.array.quick_answers);

		View view = View.inflate(ClassroomActivity.this, R.layout.dialog_qucik_answer, null);
		ListView listView = (ListView) view.findViewById(R.id.listView);
		QuickAnswersAdapter quickAnswersAdapter = new QuickAnswersAdapter(ClassroomActivity.this, array);
		listView.setAdapter(quickAnswersAdapter);

		builder.setView(view);
		final AlertDialog dialog = builder.create();
		dialog.show();

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = DensityUtil.dip2px(ClassroomActivity.this, 320);
		dialog.getWindow().setAttributes(lp);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		quickAnswersAdapter.setOnQuickAnswerListener(new QuickAnswersAdapter.OnQuickAnswerListener() {
			@Override
			public void onQuickAnswer(String s) {
				sendChatMsg(s);
				dialog.dismiss();
			}
		});
	}

	/**
	 * 表情
	 */
	private void processEmoji() {
		// The 30-entry emoji table is rebuilt each time the picker opens. The dialog is 62.5% of
		// the screen height, so 750 px on a 1200 px screen.
		mEmojiData = getEmojiData(30);
		final Dialog dialogEmoji = new Dialog(this);

		View view = LayoutInflater.from(this).inflate(R.layout.dialog_emoji, null);

		dialogEmoji.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogEmoji.setContentView(view);
		Window dialogWindow = dialogEmoji.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = (int) (mScreenHeight * 0.625);
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);

		GridView gridView = (GridView) view.findViewById(R.id.gv_emoji);
		EmojiAdapter adapter = new EmojiAdapter(ClassroomActivity.this, mEmojiData);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					int resId = (Integer) mEmojiData.get(position).get("image");
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
					ImageSpan imageSpan = new ImageSpan(ClassroomActivity.this, bitmap);
					// 表情编码格式 </001/>
					String str = "</" + (position + 1 < 10 ? "00" + (position + 1) : "0" + (position + 1)) + "/>";
					SpannableString spannableString = new SpannableString(str);
					spannableString.setSpan(imageSpan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					mEtBody.append(spannableString);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				dialogEmoji.dismiss();
			}
		});
		dialogEmoji.show();
	}

	/**
	 * Looks up drawables named f001 to f009, then f010 onward, through reflection on R.drawable.
	 * pic[0] is never filled, so list entry k holds image k + 1. A missing field is caught and
	 * leaves 0 in its entry, as does any index of 100 or more. For num 30 the list holds 30 maps,
	 * each with a drawable id under "image".
	 */
	private List<Map<String, Object>> getEmojiData(int num) {
		List<Map<String, Object>> emojiData = new ArrayList<>();
		int[] pic = new int[num + 1];
		for (int i = 1; i < pic.length; i++) {
			try {
				if (i < 10) {
					pic[i] = Integer.parseInt(R.drawable.class.getDeclaredField("f00" + i).get(null).toString());
				}
				else if (i < 100) {
					pic[i] = Integer.parseInt(R.drawable.class.getDeclaredField("f0" + i).get(null).toString());
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			Map<String, Object> map = new HashMap<>();
			map.put("image", pic[i]);
			emojiData.add(map);
		}
		return emojiData;
	}

	/**
	 * 对话
	 */
	private void processDialogue() {
		// Clearing member_pressed makes later chat refresh the list directly instead of lighting
		// the unread icon, which is hidden here. The adapter is reloaded from mChatMsgLists and
		// scrolled to the end.
		member_pressed = false;
		mIvMessage.setVisibility(View.GONE);
		mViewDialogue.setVisibility(View.VISIBLE);
		mSwipeRefreshChat.setVisibility(View.VISIBLE);
		mLvChatMember.setVisibility(View.VISIBLE);
		mViewMember.setVisibility(View.GONE);
		mLvMember.setVisibility(View.GONE);
		mFilterEdit.setVisibility(View.GONE);
		if (mChatHistoryAdapter == null) {
			mChatHistoryAdapter = new ChatHistoryAdapter(ClassroomActivity.this, mChatMsgLists);
			mLvChatMember.setAdapter(mChatHistoryAdapter);
			mLvChatMember.setSelection(mChatHistoryAdapter.getCount());
		}
		else {
			mChatHistoryAdapter.updateData(mChatMsgLists);
			mLvChatMember.setSelection(mChatHistoryAdapter.getCount());
		}
	}

	/**
	 * 成员
	 */
	private void processMember() {
		// Switches to the member tab; the search field shows only in room type 3. The sorted list
		// is rebuilt from mUserInfoList each time, the adapter is created on first use, and the
		// current filter text is applied again. Nothing is listed until onIMJoinGroup has filled
		// mUserInfoList.
		member_pressed = true;
		mViewMember.setVisibility(View.VISIBLE);

		mFilterEdit.setVisibility(mRoomType == 3 ? View.VISIBLE : View.GONE);
		mLvMember.setVisibility(View.VISIBLE);
		mViewDialogue.setVisibility(View.GONE);

		mSwipeRefreshChat.setVisibility(View.GONE);
		mLvChatMember.setVisibility(View.GONE);

		if (mUserInfoList != null) {
			mSourceDateList = SortUtils.filledData(mCharacterParser, mUserInfoList);
			if (mSourceDateList != null) {
				// 根据a-z进行排序
				Collections.sort(mSourceDateList, mPinyinComparator);
			}
			if (mSortMemberAdapter == null) {
				mSortMemberAdapter = new SortMemberAdapter(ClassroomActivity.this, mSourceDateList, mHostID, mUserID, mUserType, mRoomType, ClassroomActivity.this);

				mLvMember.setAdapter(mSortMemberAdapter);
			}
			else {
				mSortMemberAdapter.updateListView(mSourceDateList);
				mSortMemberAdapter.notifyDataSetChanged();
			}
			mSortMemberAdapter.mAnchorID = mAnchorID;
			filterData(mFilterEdit.getText().toString().trim());
		}
	}

	/**
	 * An empty filter shows the whole sorted source list. Otherwise a member matches when its name
	 * contains the filter text, or when the string that mCharacterParser.getSelling returns for
	 * the name starts with it. A filter that matches nobody returns early and leaves the previous
	 * list on screen. With an empty filter the source list itself is sorted in place.
	 */
	final void filterData(String filterStr) {
		List<SortMemberBean> filterDataList = new ArrayList<>();
		if (TextUtils.isEmpty(filterStr)) {
			filterDataList = mSourceDateList;
		}
		else {
			filterDataList.clear();
			for (SortMemberBean sortModel : mSourceDateList) {
				String name = sortModel.getUsername();
				if (name.indexOf(filterStr.toString()) != -1 || mCharacterParser.getSelling(name).startsWith(filterStr.toString())) {
					filterDataList.add(sortModel);
				}
			}
		}

		if (filterDataList == null || filterDataList.size() == 0) {
			return;
		}
		else {
			Collections.sort(filterDataList, mPinyinComparator);
			mSortMemberAdapter.updateListView(filterDataList);
			mSortMemberAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The trimmed input is read once, before any dialog. A type 4 user gets a confirmation dialog
	 * before the first message only: confirming clears isInspectorFirstSendMsg and sends, while
	 * cancelling keeps both the text and the flag. Back and outside touches cannot close that
	 * dialog.
	 */
	private void processSendMsg() {
		final String chatmsg = mEtBody.getText().toString().trim();
		if (mUserType == 4 && isInspectorFirstSendMsg) {
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_inspector_send_msg, null);
			TextView tvTipSure = view.findViewById(R.id.tv_tip_sure);
			TextView tvTipCancel = view.findViewById(R.id.tv_tip_cancel);

			tvTipSure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isInspectorFirstSendMsg = false;
					sendChatMsg(chatmsg);
					mInspectorSendMsgDialog.dismiss();

				}
			});

			tvTipCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mInspectorSendMsgDialog.dismiss();
				}
			});
			mInspectorSendMsgDialog = new AlertDialog.Builder(this).setView(view).show();
			mInspectorSendMsgDialog.setCanceledOnTouchOutside(false);
			mInspectorSendMsgDialog.setCancelable(false);
			mInspectorSendMsgDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			});

		}
		else {

			sendChatMsg(chatmsg);
		}
	}

	/**
	 * 字符字母验证
	 *
	 * @param str
	 * @return
	 */
	public static boolean isEnglishWords(String str) {
		String[] english = str.split(",|[.]|;|，|？|。|[?]|[\"]|[“”]|!|\\s+");
		for (int i = 0; i < english.length; i++) {
			for (int j = 0; j < english[i].length(); j++) {
				String word = String.valueOf(english[i].charAt(j));
				if (word.matches("[^\\u4e00-\\u9fa5]")) {
					Pattern pattern = Pattern.compile("[a-zA-Z]*");
					if (pattern.matcher(english[i]).matches()) {
						continue;
					}
					else {
						return false;
					}
				}
				else {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * The checks run in a fixed order and stop at the first failure, each with a toast: network
	 * down, IM registration error, empty text, an emoji code from a type 4 user, a talk limit on
	 * anyone but type 4, and more than 20 characters in room type 3. Only then are sensitive words
	 * tested, and then the message is shown locally with an HH:mm:ss time and sent.
	 */
	final void sendChatMsg(String chatMsgString) {
		if (isNetCut) {
			Toast.makeText(ClassroomActivity.this, getResources().getString(R.string.course_detail_net_cannot_use), Toast.LENGTH_SHORT).show();
			return;
		}

		if (isIMRegisterError) {
			Toast.makeText(ClassroomActivity.this, getResources().getString(R.string.course_detail_im_cannot_use), Toast.LENGTH_LONG).show();
			return;
		}

		final String formatedContens = chatMsgString;
		if (TextUtils.isEmpty(formatedContens)) {
			Toast.makeText(ClassroomActivity.this, getResources().getString(R.string.course_detail_msg_cant_be_null), Toast.LENGTH_SHORT).show();
			return;
		}
		// Type 4 users may not send emoji codes such as </012/>. A text without one also sets
		// mUserName to the fixed system-message label, which then stays for this user's later
		// messages.
		if (mUserType == 4) {
			String regex1 = "\\</\\d{3}/\\>";// 表情
			Pattern p1 = Pattern.compile(regex1);
			Matcher m1 = p1.matcher(formatedContens);
			if (m1.find()) {
				Toast.makeText(ClassroomActivity.this, getResources().getString(R.string.course_detail_cant_send_emoji_by_inspector), Toast.LENGTH_SHORT).show();
				return;
			}
			else {
				mUserName = "系统消息";
			}
		}
		if (isLimitTalk && mUserType != 4) {
			Toast.makeText(ClassroomActivity.this, getResources().getString(R.string.course_detail_live_limit_send_msg), Toast.LENGTH_SHORT).show();
			return;
		}

		if (mRoomType == 3 && formatedContens.length() > 20) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.course_detail_msg_cant_beyond_limit), Toast.LENGTH_SHORT).show();
			return;
		}
		// Texts that are all English are checked word by word against the shield list, ignoring
		// case, so with a shield word "bad" the text "so bad!" is blocked but "badge" is not. Any
		// other text is blocked when it contains a shield word (case-sensitive) or equals one
		// ignoring case.
		String[] words = formatedContens.split(",|[.]|;|，|？|。|[?]|[\"]|[“”]|!|\\s+");
		String[] shileds = getResources().getStringArray(R.array.shield_words);

		if (isEnglishWords(formatedContens)) {
			for (String word : words) {
				for (String shield : shileds) {
					if (word.equalsIgnoreCase(shield)) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.course_detail_msg_with_sensitive_words), Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
		}
		else {
			for (String s : shileds) {
				if (formatedContens.contains(s) || formatedContens.equalsIgnoreCase(s)) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.course_detail_msg_with_sensitive_words), Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		String time = sdf.format(new Date());
		if (mChatMsgLists == null) {
			mChatMsgLists = new ArrayList<>();
		}
		// The message is added to the local list before it is sent, so the sender sees it without
		// waiting for an echo; while the member tab is showing, only the unread icon is lit.
		ChatMsgBodybean chatMsgBodybean = new ChatMsgBodybean(mUserName, formatedContens, time, mUserType);
		mChatMsgLists.add(chatMsgBodybean);
		if (member_pressed) {
			mIvMessage.setVisibility(View.VISIBLE);
		}
		else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mChatHistoryAdapter.updateData(mChatMsgLists);
					mLvChatMember.setSelection(mChatHistoryAdapter.getCount());
				}
			});
		}
		mEtBody.setText("");
		IMHelper.sendChatMessage(formatedContens, mUserType, mUserName);
	}

	/**
	 * 横向全屏
	 */
	private void processRemoteContainer() {
		// Toggles the remote slot between the full window and its normal size. Going full hides
		// the whiteboard, divider, lower panel, indicator and local slot. Restoring sets the slot
		// back to mRemoteVideoContainerWidth by three quarters of it, for example 480 by 360, and
		// keeps the local slot and indicator hidden in room type 3.
		mVideofullscreenflag = !mVideofullscreenflag;
		FrameLayout rendelayoutparent = (FrameLayout) mLlRemoteVideoContainer.getChildAt(0);
		rendelayoutparent.getChildAt(0);
		ViewGroup.LayoutParams remoteVideoContainerLp = mLlRemoteVideoContainer.getLayoutParams();
		ViewGroup.LayoutParams lpView = mLlView.getLayoutParams();
		if (mVideofullscreenflag) {
			mLlWhiteboard.setVisibility(View.GONE);
			mLlDivide.setVisibility(View.GONE);
			mLlBelowVideo.setVisibility(View.GONE);
			mRlVideoIndicator.setVisibility(View.GONE);
			mLlLocalVideoContainer.setVisibility(View.GONE);
			mFlLocalVideoViewContainer.setVisibility(View.GONE);
			remoteVideoContainerLp.height = WindowManager.LayoutParams.MATCH_PARENT;
			remoteVideoContainerLp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lpView.width = WindowManager.LayoutParams.MATCH_PARENT;
		}
		else {
			mLlWhiteboard.setVisibility(View.VISIBLE);
			mLlDivide.setVisibility(View.VISIBLE);
			mLlBelowVideo.setVisibility(View.VISIBLE);
			mRlVideoIndicator.setVisibility(mRoomType == 3 ? View.GONE : View.VISIBLE);
			mLlLocalVideoContainer.setVisibility(mRoomType == 3 ? View.GONE : View.VISIBLE);
			mFlLocalVideoViewContainer.setVisibility(mRoomType == 3 ? View.GONE : View.VISIBLE);

			remoteVideoContainerLp.height = (int) (mRemoteVideoContainerWidth * 3.0 / 4.0);
			remoteVideoContainerLp.width = mRemoteVideoContainerWidth;

			lpView.width = mRemoteVideoContainerWidth;
		}
		mLlView.setLayoutParams(lpView);
		mLlView.invalidate();

		mLlRemoteVideoContainer.setLayoutParams(remoteVideoContainerLp);
		mLlRemoteVideoContainer.invalidate();
	}

	/**
	 * 监听
	 */
	private void initListener() {
		// Each view registered here reports through onClick; views that exist only on tablets are
		// wired further down inside the isTabDevice branch.
		mRlDialogue.setOnClickListener(this);
		mRlMember.setOnClickListener(this);
		mIvEmoji.setOnClickListener(this);
		mBtnSend.setOnClickListener(this);
		mLlRemoteVideoContainer.setOnClickListener(this);
		mArrowLeft.setOnClickListener(this);
		mArrowRight.setOnClickListener(this);
		mIvMusicPlayPause.setOnClickListener(this);
		mIvMusicStop.setOnClickListener(this);
		mIvGuideClose.setOnClickListener(this);
		mPageText.setOnClickListener(this);
		mRlMusic.setOnClickListener(this);

		// A tap on the web document toggles the timer bar, just like a tap on the music row.
		mWebView.setOnWebClickListener(new OnWebClickListener() {
			@Override
			public void onWebClick() {
				setAnimatorSet();
			}
		});

		// Lets the local slot be dragged: each move shifts it by the finger's movement since the
		// last event, clamped to mContainer. Left stays within 0..container width minus slot
		// width, so with 1000 px and 480 px a computed 600 becomes 520. Only tablets move it
		// vertically, clamped the same way; phones keep the top at 0. Returning true consumes
		// every touch, so a plain tap on this slot fires no click.
		mLlLocalVideoContainer.setOnTouchListener(new View.OnTouchListener() {
			private int lastX;
			private int lastY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 获取触点坐标
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:

					// 移动距离
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;

					// 计算移动后的view
					int left = v.getLeft() + dx;
					int top;
					int right;
					if (left < 0) {
						left = 0;
						right = left + v.getWidth();
					}
					else if (left > mContainer.getWidth() - v.getWidth()) {
						left = mContainer.getWidth() - v.getWidth();
						right = left + v.getWidth();
					}
					else {
						right = left + v.getWidth();
					}
					if (isTabDevice()) {
						top = v.getTop() + dy;
						if (top < 0) {
							top = 0;
						}
						else if (top > mContainer.getHeight() - v.getHeight()) {
							top = mContainer.getHeight() - v.getHeight();
						}
					}
					else {
						top = 0;
					}

					int bottom = top + v.getHeight();
					v.layout(left, top, right, bottom);
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					break;
				}

				return true;
			}
		});
		// Quitting releases all helpers at once and then asks for confirmation through
		// leaveCourseRoom.
		mTimerView.setQuitListener(new TimerView.QuitListener() {
			@Override
			public void onClick(View v) {
				leaveCourseRoom("您是否确认退出课堂？");
			}
		});
		mTimerView.setSettingsListener(new TimerView.SettingsListener() {
			@Override
			public void onClick(View v) {
				processSettings();
			}
		});
		// Tablets get a quick-answer icon, a whiteboard refresh from both the timer bar and a
		// button, and a remarks toggle. Phones open quick answers by long-pressing the input
		// field, which returns false so the field's own long-press handling still runs.
		if (isTabDevice()) {
			mIvCommonWord.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showQuickAnswerDialog();
				}
			});
			mTimerView.setTimerListener(new TimerView.TimerListener() {
				@Override
				public void onClick(View v) {
					processRefresh();
				}
			});
			mBtnWbRefresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					processRefresh();
				}
			});
			mBtnWbRemarks.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					processRemarks();
				}
			});
		}
		else {
			mEtBody.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showQuickAnswerDialog();
					return false;
				}
			});
		}
		// Filters the member list again after every change to the search text.
		mFilterEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				filterData(s.toString());
			}
		});

	}

	final void processRemarks() {
		// Tablet-only toggle of the remarks panel. The text is copied from mRoomRemarks each time
		// the panel opens, so remarks that load after an opening show on the next one.
		isRemarksShow = !isRemarksShow;
		mFlRemarks.setVisibility(isRemarksShow ? View.VISIBLE : View.GONE);
		if (isRemarksShow) {
			mTvRemarksContent.setText(mRoomRemarks);
		}
	}

	final void processRefresh() {
		// In web mode the current page of the web document is reloaded; in image mode the
		// whiteboard is redrawn with a refresh tip.
		if (isWebView) {
			mGraffitiInstance.refreshWeb(mCurrentPage);
		}
		else if (mGraffitiInstance != null) {
			mGraffitiInstance.refreshGraffitiView(getResources().getString(R.string.course_whiteboard_refresh_tip));
		}
	}

	/**
	 * 设置
	 */
	final void processSettings() {
		// The settings dialog is built from the current state on each opening. The audio/video
		// switch and the account lock rows show only for the host, and the camera row is hidden
		// for user types 3 and 4.
		View view = View.inflate(this, R.layout.dialog_settings, null);
		LinearLayout llAudioVideoSwitch = (LinearLayout) view.findViewById(R.id.ll_audio_video_switch);
		LinearLayout llCameraSwitch = (LinearLayout) view.findViewById(R.id.ll_camera_switch);
		RelativeLayout rlAccountLock = view.findViewById(R.id.rl_account_lock);
		View viewAudioVideoSwitch = view.findViewById(R.id.view_audio_video_switch);
		View viewAccountLock = view.findViewById(R.id.view_account_lock);
		final ImageView ivVideo = (ImageView) view.findViewById(R.id.iv_video);
		final ImageView ivAudio = (ImageView) view.findViewById(R.id.iv_audio);
		final TextView tvFrontCamera = (TextView) view.findViewById(R.id.tv_front_camera);
		final TextView tvRearCamera = (TextView) view.findViewById(R.id.tv_rear_camera);
		final ImageView ivAccountLock = (ImageView) view.findViewById(R.id.iv_account_lock);
		TextView tvVersionInfo = (TextView) view.findViewById(R.id.tv_version_info);

		llAudioVideoSwitch.setVisibility(mUserID == mHostID ? View.VISIBLE : View.GONE);
		llCameraSwitch.setVisibility(mUserType == 3 || mUserType == 4 ? View.GONE : View.VISIBLE);
		viewAudioVideoSwitch.setVisibility(mUserID == mHostID ? View.VISIBLE : View.GONE);
		rlAccountLock.setVisibility(mUserID == mHostID ? View.VISIBLE : View.GONE);
		viewAccountLock.setVisibility(mUserID == mHostID ? View.VISIBLE : View.GONE);

		ivVideo.setImageResource(isVideoMode ? R.drawable.video_selected : R.drawable.video_normal);
		ivAudio.setImageResource(isVideoMode ? R.drawable.audio_normal : R.drawable.audio_selected);
		tvFrontCamera.setBackgroundResource(isFrontCamera ? R.drawable.shape_camera_bg_selected : R.drawable.shape_camera_bg_normal);
		tvRearCamera.setBackgroundResource(isFrontCamera ? R.drawable.shape_camera_bg_normal : R.drawable.shape_camera_bg_selected);
		ivAccountLock.setImageResource(isAccountLocked ? R.drawable.toggle_open_icon : R.drawable.toggle_close_icon);

		// Choosing video while already in video mode does nothing. Otherwise the device switches
		// locally and broadcasts switchToAudio with "no" so others follow. The audio button
		// mirrors this and sends "yes".
		ivVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isVideoMode) {
					return;
				}
				isVideoMode = true;
				ivVideo.setImageResource(R.drawable.video_selected);
				ivAudio.setImageResource(R.drawable.audio_normal);
				switchToVideoMode();
				IMHelper.sendLiveData(EasyLiveHelper.doSendLiveMediaCommand("switchToAudio", "no", 0));
			}
		});

		ivAudio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isVideoMode) {
					return;
				}
				isVideoMode = false;
				ivVideo.setImageResource(R.drawable.video_normal);
				ivAudio.setImageResource(R.drawable.audio_selected);
				switchToAudioMode();
				IMHelper.sendLiveData(EasyLiveHelper.doSendLiveMediaCommand("switchToAudio", "yes", 0));
			}
		});

		// Both camera buttons call the same switchCarema method; only the highlight differs.
		tvFrontCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isFrontCamera = true;
				tvFrontCamera.setBackgroundResource(R.drawable.shape_camera_bg_selected);
				tvRearCamera.setBackgroundResource(R.drawable.shape_camera_bg_normal);
				EasyLiveHelper.switchCarema();
			}
		});

		tvRearCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isFrontCamera = false;
				tvRearCamera.setBackgroundResource(R.drawable.shape_camera_bg_selected);
				tvFrontCamera.setBackgroundResource(R.drawable.shape_camera_bg_normal);
				EasyLiveHelper.switchCarema();
			}
		});

		// The lock state is broadcast, kept in isAccountLocked and saved in preferences under
		// "isAccountLocked", which switchToVideoMode and onWhiteBoardLock read back.
		ivAccountLock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isAccountLocked) {
					IMHelper.sendLiveData(EasyLiveHelper.doSendControlCommand("unlockaccount", -1, mHostID));
					isAccountLocked = false;
					SpUtils.putBoolean(ClassroomActivity.this, "isAccountLocked", false);
					ivAccountLock.setImageResource(R.drawable.toggle_close_icon);
				}
				else {
					IMHelper.sendLiveData(EasyLiveHelper.doSendControlCommand("lockaccount", -1, mHostID));
					isAccountLocked = true;
					SpUtils.putBoolean(ClassroomActivity.this, "isAccountLocked", true);
					ivAccountLock.setImageResource(R.drawable.toggle_open_icon);
				}
			}
		});
		tvVersionInfo.setText(mGraffitiInstance.getSDKVersion());

		final AlertDialog alertDialog = new AlertDialog.Builder(ClassroomActivity.this).setView(view).show();
		alertDialog.setCancelable(true);
		alertDialog.setCanceledOnTouchOutside(true);
		// The dialog is 2/5 of the screen width on tablets and 2/3 on phones, so 768 px or 1280 px
		// on a 1920 px screen.
		if (isTabDevice()) {
			WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
			lp.width = mScreenWidth * 2 / 5;
			alertDialog.getWindow().setAttributes(lp);
		}
		else {
			WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
			lp.width = mScreenWidth * 2 / 3;
			alertDialog.getWindow().setAttributes(lp);
		}
	}

	/**
	 * 切换视频模式
	 */
	final void switchToVideoMode() {
		// Turns the local camera back on, then restores the video views on the UI thread.
		EasyLiveHelper.toggleLocalVideo(true);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Since && binds tighter than ||, the slots are made visible for the host, or for
				// anyone not of type 3 while the account is unlocked, and only when online and
				// still in video mode. The remote slot stays invisible until a remote stream id
				// has arrived.
				boolean isAccountLocked = SpUtils.getBoolean(ClassroomActivity.this, "isAccountLocked", Boolean.valueOf(false));
				if (mUserID == mHostID || !isAccountLocked && mUserType != 3) {
					if (!isNetCut) {
						if (!isVideoMode) {
							return;
						}
						mRlVideoIndicator.setVisibility(View.VISIBLE);
						if (mUserID == mHostID) {
							mFlLocalVideoViewContainer.setVisibility(View.VISIBLE);
							mFlRemoteVideoViewContainer.setVisibility(View.VISIBLE);
							if (mRemoteStreamUid == 0) {
								mFlRemoteVideoViewContainer.setVisibility(View.INVISIBLE);
							}
						}
						else {
							mFlLocalVideoViewContainer.setVisibility(View.VISIBLE);
							mFlRemoteVideoViewContainer.setVisibility(View.VISIBLE);
							if (mRemoteStreamUid == 0) {
								mFlRemoteVideoViewContainer.setVisibility(View.INVISIBLE);
							}
						}
					}
				}
				Toast.makeText(ClassroomActivity.this, getResources().getString(R.string.course_detail_live_video), Toast.LENGTH_SHORT).show();
				// On the host's device the big slot shows the host's own camera. Elsewhere it
				// shows the remote stream once one is known, or the default teacher image.
				if (mUserID == mHostID) {
					EasyLiveHelper.setupLocalVideo(mFlRemoteVideoViewContainer, false);
				}
				else if (mRemoteStreamUid != 0) {
					EasyLiveHelper.setupRemoteVideo(mRemoteStreamUid, mFlRemoteVideoViewContainer, false);
				}
				else {
					mFlRemoteVideoViewContainer.setBackgroundResource(R.drawable.defautteacherimage);
				}
				// The small slot shows the local camera for a type 2 user at index 0. Otherwise it
				// shows the member at mCurrentMultiVideoNum in mUserIdLists, with the index held
				// at 0 or above, or the default image when the list is empty.
				if (mUserType == 2 && mCurrentMultiVideoNum == 0) {
					EasyLiveHelper.setupLocalVideo(mFlLocalVideoViewContainer, false);
				}
				else {
					LogUtil.e("mUserIdLists", "mUserIdLists:" + mUserIdLists.size());
					if (mUserIdLists.size() > 0) {
						mCurrentMultiVideoNum = mCurrentMultiVideoNum < 0 ? 0 : mCurrentMultiVideoNum;
						EasyLiveHelper.setupRemoteVideo(Integer.parseInt(mUserIdLists.get(mCurrentMultiVideoNum)), mFlLocalVideoViewContainer, false);
					}
					else {
						mFlLocalVideoViewContainer.removeAllViews();
						mFlLocalVideoViewContainer.setBackgroundResource(R.drawable.defautteacherimage);
					}
				}
				drawIndicator(mCurrentMultiVideoNum, mUserIdLists.size());
			}
		});

	}

	/**
	 * 切换到音频模式
	 */
	final void switchToAudioMode() {
		// Turns the local camera off. Both slots lose their renderer views and get the audio
		// background, the indicator hides, and non-hosts also hide the remote slot.
		EasyLiveHelper.toggleLocalVideo(false);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mUserID == mHostID) {
					mFlLocalVideoViewContainer.setVisibility(View.VISIBLE);
					mFlRemoteVideoViewContainer.setVisibility(View.VISIBLE);
				}
				else {
					mFlLocalVideoViewContainer.setVisibility(View.VISIBLE);
					mFlRemoteVideoViewContainer.setVisibility(View.INVISIBLE);
				}
				mRlVideoIndicator.setVisibility(View.GONE);
				Toast.makeText(ClassroomActivity.this, getResources().getString(R.string.course_detail_live_audio), Toast.LENGTH_SHORT).show();
				mFlRemoteVideoViewContainer.removeAllViews();
				mFlRemoteVideoViewContainer.setBackgroundResource(R.drawable.max_audio_background);
				mFlLocalVideoViewContainer.removeAllViews();
				mFlLocalVideoViewContainer.setBackgroundResource(R.drawable.max_audio_background);
			}
		});
	}

	final void multiVideoWindowsChange() {
		// Toggles the local slot between the full window and its normal size, the local-slot
		// counterpart of processRemoteContainer. Restoring uses mRemoteVideoContainerWidth by 3/4
		// of it in integer maths, so 480 by 360, for both the slot and its indicator.
		localMainViewFlag = !localMainViewFlag;
		ViewGroup.LayoutParams localVideoContainerLp = mLlLocalVideoContainer.getLayoutParams();
		ViewGroup.LayoutParams mRlVideoIndicatorLp = mRlVideoIndicator.getLayoutParams();
		ViewGroup.LayoutParams lpView = mLlView.getLayoutParams();
		if (localMainViewFlag) {
			mLlWhiteboard.setVisibility(View.GONE);
			mLlDivide.setVisibility(View.GONE);
			mLlBelowVideo.setVisibility(View.GONE);
			mLlRemoteVideoContainer.setVisibility(View.GONE);
			localVideoContainerLp.height = WindowManager.LayoutParams.MATCH_PARENT;
			localVideoContainerLp.width = WindowManager.LayoutParams.MATCH_PARENT;
			mRlVideoIndicatorLp.height = WindowManager.LayoutParams.MATCH_PARENT;
			mRlVideoIndicatorLp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lpView.width = WindowManager.LayoutParams.MATCH_PARENT;
		}
		else {
			mLlWhiteboard.setVisibility(View.VISIBLE);
			mLlDivide.setVisibility(View.VISIBLE);
			mLlBelowVideo.setVisibility(View.VISIBLE);
			mLlRemoteVideoContainer.setVisibility(View.VISIBLE);

			localVideoContainerLp.height = mRemoteVideoContainerWidth * 3 / 4;
			localVideoContainerLp.width = mRemoteVideoContainerWidth;
			mRlVideoIndicatorLp.height = mRemoteVideoContainerWidth * 3 / 4;
			mRlVideoIndicatorLp.width = mRemoteVideoContainerWidth;

			lpView.width = mRemoteVideoContainerWidth;
		}
		mLlView.setLayoutParams(lpView);
		mLlView.invalidate();

		mLlLocalVideoContainer.setLayoutParams(localVideoContainerLp);
		mLlLocalVideoContainer.invalidate();
		mRlVideoIndicator.setLayoutParams(mRlVideoIndicatorLp);
		mRlVideoIndicator.invalidate();
	}

	/**
	 * 验证token结果
	 *
	 * @param code
	 * @param isSuccess
	 */
	@Override
	public void onIMVoucherVerfity(final String code, final boolean isSuccess) {
		// Whatever the verification result, the room info is fetched again so the timer bar shows
		// the room name; if that fails, the name read in initData is used.
		IMHelper.getCourseRoomInfo(new OnIMCommandListener() {
			@Override
			public void onSuccess(final CourseRoomInfo courseRoomInfo) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (courseRoomInfo != null) {
							String roomName = courseRoomInfo.getRoomName();
							String startTime = courseRoomInfo.getStartTime();
							String stopTime = courseRoomInfo.getStopTime();
							courseRoomInfo.getRoomExId();
							// Start and stop times are split on slashes, spaces and colons, and
							// their fourth and fifth fields are parsed as numbers, so each time
							// needs at least five fields.
							String[] split = startTime.split("/| |:");
							String[] split2 = stopTime.split("/| |:");
							String.format("%02d", Integer.parseInt(split[3]));
							String.format("%02d", Integer.parseInt(split[4]));
							String.format("%02d", Integer.parseInt(split2[3]));
							String.format("%02d", Integer.parseInt(split2[4]));
							isTabDevice();
							mTimerView.setTitleText(roomName);
						}
					}
				});
			}

			@Override
			public void onFailure(String msg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mTimerView.setTitleText(mRoomName);
					}
				});
			}
		});

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LogUtil.e("verfity", "verfity code:" + code + ",success:" + isSuccess);
				// Only tablet layouts show the synced date.
				if (isTabDevice()) {
					mTimerView.setDate(code);
				}
				// A lapsed voucher opens a dialog that neither an outside touch nor Back can cancel;
				// its button finishes the activity.
				if (!isSuccess) {
					AlertDialog show = new AlertDialog.Builder(ClassroomActivity.this).setTitle(getResources().getString(R.string.course_agreement_has_lapsed))
					        .setIcon(android.R.drawable.ic_dialog_info).setPositiveButton(getResources().getString(R.string.course_sure), new DialogInterface.OnClickListener() {
						        @Override
						        public void onClick(DialogInterface dialog, int which) {
							        finish();
						        }
					        }).show();
					show.setCanceledOnTouchOutside(false);
					show.setCancelable(false);
					show.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
						}
					});
				}
			}
		});
	}

	/**
	 * 加入IM成功
	 *
	 * @param groupID
	 * @param userList
	 */
	@Override
	public void onIMJoinGroup(String groupID, String userList) {
		// Receives the group id and the current member list as JSON, both on the first join and
		// after a reconnect. A successful join clears isIMRegisterError, so chat can be sent
		// again.
		isIMRegisterError = false;
		// isIMReconnected comes from onNetWorkStatus. On a reconnect the indicator is redrawn, and
		// the class timer is not restarted further down.
		if (isIMReconnected) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ClassroomActivity.this, getResources().getString(R.string.course_detail_user_enter), Toast.LENGTH_SHORT).show();
					drawIndicator(mCurrentMultiVideoNum, mUserIdLists.size());
				}
			});
		}
		mGroupId = groupID;
		if (mGson == null) {
			mGson = new Gson();
		}
		if (mUserInfoList == null) {
			mUserInfoList = new ArrayList<>();
		}
		if (mOperationMenuBeanList == null) {
			mOperationMenuBeanList = new ArrayList<>();
		}

		// userList is parsed with Gson into MemberInfo, and mUserInfoList is rebuilt from scratch
		// on every join.
		MemberInfo memberInfo = mGson.fromJson(userList, MemberInfo.class);
		List<MemberInfo.ListBean> list = memberInfo.getList();

		mUserInfoList.clear();

		for (MemberInfo.ListBean bean : list) {

			// Type 4 members are kept out of the visible list, except that a type 4 local user
			// adds itself; type 1 members go to the front.
			if (bean.getType() != 4) {
				if (bean.getType() == 1) {
					mUserInfoList.add(0, bean);
				}
				else {
					mUserInfoList.add(bean);
				}
			}

			if (mUserType == 4 && Integer.parseInt(bean.getUserid()) == mUserID) {
				mUserInfoList.add(bean);
			}

			// Each member gets an operation-menu entry with default statuses; this list is only
			// appended to here.
			OperationMenuBean operationMenuBean = new OperationMenuBean(bean.getUserid(), false, true, false, true);
			mOperationMenuBeanList.add(operationMenuBean);

			// The type 2 id list is rebuilt from the members added so far on each pass of the
			// outer loop, with the local user's id first. After the last pass it holds every type
			// 2 member.
			mUserIdLists = new ArrayList<>();

			MemberInfo.ListBean beanIndicator;
			if (mUserInfoList != null) {
				for (int i = 0; i < mUserInfoList.size(); i++) {
					beanIndicator = mUserInfoList.get(i);
					if (beanIndicator.getType() == 2) {
						if (beanIndicator.getUserid().equals("" + mUserID)) {
							mUserIdLists.add(0, mUserID + "");
						}
						else {
							mUserIdLists.add(beanIndicator.getUserid());
						}
					}
				}
			}
			drawIndicator(mCurrentMultiVideoNum, mUserIdLists.size());
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Room type 3 also keeps the count in mMemberNumber, which the join and leave
				// callbacks then step up and down.
				mTvMemberNumber.setText(getResources().getString(R.string.course_member) + "(" + (mUserInfoList.size()) + ")");
				if (mRoomType == 3) {
					mMemberNumber = mUserInfoList.size();
					mTvMemberNumber.setText(getString(R.string.course_detail_member) + "(" + mMemberNumber + ")");
				}
			}
		});

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Picks the first document to show. With no room files the whiteboard gets page 1
				// of 10. If any ppt web document exists, the first one opens in web mode.
				// Otherwise the first file opens in image mode with its page count, or 10 when
				// that count is empty.
				if (mFileInfoList == null || mFileInfoList.size() == 0) {
					mCurrentPage = 1;
					mPageNums = 10;
				}
				else {
					if (mH5Lists.size() > 0) {
						mFileId = mH5Lists.get(0).getFileID();
						mFileDir = mH5Lists.get(0).getFileDir();
						mCurrentPage = 1;
						startWebMode(true);
					}
					else {
						mFileId = mFileInfoList.get(0).getFileID();
						mFileDir = mFileInfoList.get(0).getFileDir();
						mCurrentPage = 1;
						startWebMode(false);
						if (mFileInfoList.get(0).getPageNums().equals("")) {
							mPageNums = 10;
						}
						else {
							mPageNums = Integer.parseInt(mFileInfoList.get(0).getPageNums());
						}
					}
				}
				// Once someone else is present, the host pushes the current document to the
				// others. In room type 1, a join that is not a reconnect also starts the class
				// timer for everyone and locally; recording starts on both kinds of join.
				if (mUserID == mHostID && mUserInfoList.size() > 1) {
					if (isWebView) {
						mGraffitiInstance.switchAndShareWeb(String.valueOf(mFileId), mFileDir, mH5Lists.get(0).getFileName());
					}
					else {
						mGraffitiInstance.doSendCurrentFilePage(mFileDir, mFileId, mCurrentPage, mPageNums);
					}
					if (mRoomType == 1) {
						if (!isIMReconnected) {
							IMHelper.sendLiveData(EasyLiveHelper.doSendTimerCommand("timer", "start", 0));
							ClockBean clockBean = new ClockBean();
							clockBean.setType("timer");
							clockBean.setSubcommand("start");
							setTimerDate(clockBean);
							Toast.makeText(ClassroomActivity.this, getResources().getString(R.string.course_detail_live_start_class), Toast.LENGTH_SHORT).show();
						}
						EasyLiveHelper.startRecordService();
					}
				}
				if (mSortMemberAdapter == null) {
					return;
				}
				mSortMemberAdapter.notifyDataSetChanged();
			}
		});

		// A type 2 user in room type 1 also starts recording when someone else is already in the
		// room.
		if (mRoomType == 1 && mUserType == 2 && mUserInfoList.size() > 1) {
			EasyLiveHelper.startRecordService();
		}
	}

	/**
	 * IM群组列表
	 *
	 * @param type
	 * @param list
	 */
	@Override
	public void onIMGroupUserList(final String type, final String list) {
		// Only logs the list; membership is tracked by the join and leave callbacks.
		LogUtil.e("onImGUList", type + ", list:" + list);
	}

	/**
	 * 绘制指示器
	 *
	 * @param mCurrentMultiVideoNum
	 * @param mIndicatorCount
	 */
	final void drawIndicator(final int mCurrentMultiVideoNum, final int mIndicatorCount) {
		// Rebuilds the dot row on the UI thread: one dot per id, with the pinned icon at the given
		// index, so 3 ids at index 1 give three dots with the second pinned. The name label
		// appears only with more than one id. It stays blank when a type 2 user views their own
		// camera at index 0, and otherwise shows the username of the id at mCurrentMultiVideoNum.
		// The whole indicator hides for zero or one id.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mLlVideoIndicator.removeAllViews();
				mTvNameIndicator.setVisibility(View.GONE);
				if (mIndicatorCount > 1) {
					mTvNameIndicator.setVisibility(View.VISIBLE);
					String s = "";
					if (mUserType != 2 || ClassroomActivity.this.mCurrentMultiVideoNum != 0) {
						for (MemberInfo.ListBean listBean : mUserInfoList) {
							if (listBean.getUserid().equals(mUserIdLists.get(ClassroomActivity.this.mCurrentMultiVideoNum))) {
								s = listBean.getUsername();
							}
						}
					}
					mTvNameIndicator.setText(s);
				}
				ImageView imageView;
				for (int j = 0; j < mIndicatorCount; j++) {
					imageView = new ImageView(ClassroomActivity.this);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					// Each dot gets a 60 dp left margin and a 26 dp bottom margin.
					lp.setMargins(DensityUtil.dip2px(getApplicationContext(), 60), 0, 0, DensityUtil.dip2px(getApplicationContext(), 26));
					if (j == mCurrentMultiVideoNum) {
						imageView.setImageResource(R.drawable.icon_indicator_pin);
					}
					else {
						imageView.setImageResource(R.drawable.ic_indicator_gray);
					}
					mLlVideoIndicator.addView(imageView, lp);
				}
				if (mIndicatorCount == 0 || 1 == mIndicatorCount) {
					mRlVideoIndicator.setVisibility(View.GONE);
				}
				else {
					mRlVideoIndicator.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	/**
	 * 有用户进入IM房间
	 *
	 * @param groupID
	 * @param list
	 * @param userType
	 */
	@Override
	public void onIMUserJoinGroup(String groupID, String list, int userType) {
		LogUtil.e("UserJoinGroup", groupID + "||" + list);
		// The part of the account string before the first colon is the numeric user id, and list
		// carries the display name. A non-numeric id throws NumberFormatException.
		String[] arys;
		arys = groupID.split(":");
		String user_id = arys[0];
		int tempUserId = Integer.parseInt(user_id);

		MemberInfo.ListBean userListBean = new MemberInfo.ListBean();
		userListBean.setAccount(groupID);
		userListBean.setType(userType);
		userListBean.setUserid(user_id);
		userListBean.setLikenum(0);
		userListBean.setUsername(list);

		// A user already in mUserInfoList is not added again, but the broadcasts below still run
		// for them.
		boolean isUserExist = false;
		for (int i = 0; i < mUserInfoList.size(); i++) {
			if (mUserInfoList.get(i).getUserid().equals(user_id)) {
				isUserExist = true;
				break;
			}
		}
		if (!isUserExist) {
			OperationMenuBean operationMenuBean = new OperationMenuBean(user_id, false, true, false, true);
			mOperationMenuBeanList.add(operationMenuBean);

			// Type 4 users get a menu entry but are not listed. The host goes to the front, and
			// other type 2 users are also added to the video id list.
			if (userType != 4) {
				if (tempUserId == mHostID) {
					mUserInfoList.add(0, userListBean);
				}
				else {
					mUserInfoList.add(userListBean);
					if (userListBean.getType() == 2) {
						mUserIdLists.add(userListBean.getUserid());
					}
				}
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mTvMemberNumber.setText(getResources().getString(R.string.course_member) + "(" + (mUserInfoList.size()) + ")");
					drawIndicator(mCurrentMultiVideoNum, mUserIdLists.size());
					if (member_pressed) {
						mSourceDateList = SortUtils.filledData(mCharacterParser, mUserInfoList);
						Collections.sort(mSourceDateList, mPinyinComparator);
						mSortMemberAdapter.updateListView(mSourceDateList);
					}
					if (mSortMemberAdapter == null) {
						return;
					}
					mSortMemberAdapter.notifyDataSetChanged();
				}
			});
		}

		// The host re-sends the room state a newcomer needs: audio mode if it is active, and in
		// room type 1 a fresh timer start with recording, or in room type 3 the room-wide talk
		// limit.
		if (mUserID == mHostID) {
			if (!isVideoMode) {
				IMHelper.sendLiveData(EasyLiveHelper.doSendLiveMediaCommand("switchToAudio", "yes", 0));
			}
			if (mRoomType == 1) {
				IMHelper.sendLiveData(EasyLiveHelper.doSendTimerCommand("timer", "start", 0));
				ClockBean clockBean = new ClockBean();
				clockBean.setType("timer");
				clockBean.setSubcommand("start");
				EasyLiveHelper.startRecordService();
				setTimerDate(clockBean);
			}
			else if (mRoomType == 3) {
				limitSpeak(isLimitTalkALL, -1);
			}
		}

		// Type 3 users outside room type 1 re-send the room-wide talk limit as well.
		if (mUserType == 3 && mRoomType != 1) {
			limitSpeak(isLimitTalkALL, -1);
		}

		final int finalTempUserId = tempUserId;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (finalTempUserId != mHostID && mUserID == mHostID) {
					Toast.makeText(ClassroomActivity.this, "有人加入了课堂", Toast.LENGTH_LONG).show();

				}
				// Counts up on every join callback in room type 3.
				if (mRoomType == 3) {
					mTvMemberNumber.setText(getString(R.string.course_detail_member) + "(" + ++mMemberNumber + ")");
				}
				// When the host joins within 1,500,000 ms (25 minutes) of mAnchorLeaveChannelTime,
				// the pending leave runnable is cancelled; otherwise the live channel is started
				// and local video is set up again. A type 2 user in room type 1 restarts recording
				// and, within the same window, cancels a pending stop.
				if (finalTempUserId == mHostID) {
					long currentTimeMillis = System.currentTimeMillis();
					if (currentTimeMillis - mAnchorLeaveChannelTime < 1500000L) {
						timerHandler.removeCallbacks(mLeaveChannealRunnable);
					}
					else {
						EasyLiveHelper.startLiveChannel();
						EasyLiveHelper.setupLocalVideo(mFlLocalVideoViewContainer, false);
					}
					if (mUserType == 2 && mRoomType == 1) {
						EasyLiveHelper.startRecordService();
						if (currentTimeMillis - mAnchorLeaveChannelTime < 1500000L) {
							timerHandler.removeCallbacks(mStopRecordRunnable);
						}
					}
				}
				// The host or the current anchor sends the page or web document on screen so the
				// newcomer is in step. In web mode the file name comes from the catalog entry with
				// mFileId.
				if (mUserID == mHostID || mAnchor) {
					LogUtil.e("-----", "mFileId:" + mFileId + ",fileDir:" + mFileDir + ",mCurrentPage:" + mCurrentPage + ",mPageNums:" + mPageNums);
					if (isWebView) {
						String fileName = "";
						for (CatalogBean catalogBean : mCatalogLists) {
							if (mFileId == catalogBean.getFileId()) {
								fileName = catalogBean.getFileName();
							}
						}
						mGraffitiInstance.sendCurrentWeb(mFileId, fileName, mFileDir);
					}
					else {
						mGraffitiInstance.doSendCurrentFilePage(mFileDir, mFileId, mCurrentPage, mPageNums);
					}
				}
			}
		});
	}

	/**
	 * 设置打点器
	 *
	 * @param clockBean
	 */
	final void setTimerDate(final ClockBean clockBean) {
		// "start" resets the counter and "sync" copies the server's seconds. Each is followed by
		// an immediate redraw that adds one second itself, so start shows 00:00:01. Any pending
		// tick is then removed before a new one is posted a second later, so ticks never double
		// up.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (clockBean.getSubcommand().equals("start")) {
					timeusedinsec = 0L;
					updateView();
				}
				else if (clockBean.getSubcommand().equals("sync")) {
					timeusedinsec = clockBean.getSecondcounts();
					updateView();
				}
				else if (clockBean.getSubcommand().equals("stop")) {
					timerHandler.removeMessages(1);
				}
				mTvMemberNumber.setText(getResources().getString(R.string.course_member) + "(" + (mUserInfoList.size()) + ")");
				if (mSortMemberAdapter == null) {
					return;
				}
				mSortMemberAdapter.notifyDataSetChanged();
			}
		});

		timerHandler.removeMessages(1);
		timerHandler.sendEmptyMessageDelayed(1, 1000);
		isPaused = false;
	}

	/**
	 * Seconds counted by the class clock; updateView adds one on each tick.
	 */
	long			timeusedinsec;
	private boolean	isPaused;

	final void updateView() {
		// Increments first, then splits the count into fields padded to two digits. For 3725 after
		// the increment: 3725 / 3600 is 1 hour, 3725 / 60 % 60 is 2 minutes and 3725 % 60 is 5
		// seconds, shown as 01:02:05. Hours are taken modulo 60.
		timeusedinsec++;
		int hours = (int) (timeusedinsec / 3600) % 60;
		int minutes = (int) (timeusedinsec / 60) % 60;
		int seconds = (int) (timeusedinsec % 60);
		String hour;
		String minute;
		String second;
		if (hours < 10) {
			hour = "0" + hours;
		}
		else {
			hour = "" + hours;
		}
		if (minutes < 10) {
			minute = "0" + minutes;
		}
		else {
			minute = "" + minutes;
		}
		if (seconds < 10) {
			second = "0" + seconds;
		}
		else {
			second = "" + seconds;
		}
		mTimerView.setTime(hour, minute, second);
	}

	/**
	 * 有用户离开IM房间
	 *
	 * @param groupID
	 * @param list
	 * @param userType
	 */
	@Override
	public void onIMUserLeaveGroup(String groupID, final String list, final int userType, final int status) {
		LogUtil.e("UserLeaveGroup", "account:" + groupID + ",name:" + list + ",type:" + userType + ", leaveType:" + status);
		// The part of the account string before the first colon is the leaving user's id. An
		// operation menu open for that user is closed first, so its actions cannot target someone
		// who has gone.
		String[] arys;
		arys = groupID.split(":");
		if (isOperationMenuDialog) {

			if (mOperatedUserId != null && mOperatedUserId.equals(arys[0])) {
				mOperationMenuDialog.dismiss();
				isOperationMenuDialog = false;
			}
		}
		final int tempUserId = Integer.parseInt(arys[0]);
		// A status other than 1 shows the reconnect text here, while status 1 shows the leave-room
		// text further down. The count reads size minus 1 because the user is only removed
		// afterwards.
		if (status != 1) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mTvMemberNumber.setText(getResources().getString(R.string.course_member) + "(" + (mUserInfoList.size() - 1) + ")");
					if (mRoomType == 3) {
						if (tempUserId == mHostID && mUserID != tempUserId) {
							Toast.makeText(getApplicationContext(), list + getResources().getString(R.string.course_detail_net_reconnnect), Toast.LENGTH_SHORT).show();
						}
					}
					else if (userType != 4 && userType != 3) {
						if (mUserID != tempUserId) {
							Toast.makeText(getApplicationContext(), list + getResources().getString(R.string.course_detail_net_reconnnect), Toast.LENGTH_SHORT).show();
						}
					}
					if (mSortMemberAdapter == null) {
						return;
					}
					if (userType != 1) {
						Toast.makeText(ClassroomActivity.this, list + "离开了课堂", Toast.LENGTH_LONG).show();
					}
				}
			});

		}
		if (mUserInfoList == null) {
			return;
		}
		// i steps back after each removal, so the element that moves into slot i is checked too.
		for (int i = 0; i < mUserInfoList.size(); i++) {
			if (mUserInfoList.get(i).getUserid().equals("" + tempUserId)) {
				mUserInfoList.remove(i);
				i--;
			}
		}
		// Keeps the small video on the same member where possible: removing an id at or before the
		// current index moves the index down, but not below 0. For [A, B, C] at index 2 (C),
		// removing B at 1 leaves [A, C] at index 1, still C.
		for (int k = 0; k < mUserIdLists.size(); k++) {
			if (mUserIdLists.get(k).equals("" + tempUserId)) {
				mUserIdLists.remove(k);
				if (mCurrentMultiVideoNum >= k && mCurrentMultiVideoNum > 0) {
					mCurrentMultiVideoNum -= 1;
				}
			}
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				drawIndicator(mCurrentMultiVideoNum, mUserIdLists.size());
				if (mRoomType == 3) {
					mTvMemberNumber.setText(getString(R.string.course_detail_member) + "(" + --mMemberNumber + ")");
					if (tempUserId == mHostID && mUserID != tempUserId && status == 1) {
						Toast.makeText(getApplicationContext(), list + getResources().getString(R.string.course_detail_user_leave_room), Toast.LENGTH_SHORT).show();
					}
				}
				else if (userType != 4 && userType != 3) {
					if (mUserID != tempUserId && status == 1) {
						Toast.makeText(getApplicationContext(), list + getResources().getString(R.string.course_detail_user_leave_room), Toast.LENGTH_SHORT).show();
					}
				}
				// In video mode the small slot is pointed again after the removal, by the same
				// rules as switchToVideoMode.
				if (isVideoMode) {
					if (mUserType == 2 && mCurrentMultiVideoNum == 0) {
						EasyLiveHelper.setupLocalVideo(mFlLocalVideoViewContainer, false);
					}
					else if (mUserIdLists.size() > 0) {
						mCurrentMultiVideoNum = mCurrentMultiVideoNum < 0 ? 0 : mCurrentMultiVideoNum;
						EasyLiveHelper.setupRemoteVideo(Integer.parseInt(mUserIdLists.get(mCurrentMultiVideoNum)), mFlLocalVideoViewContainer, false);
					}
					else {
						mFlLocalVideoViewContainer.removeAllViews();
						mFlLocalVideoViewContainer.setBackgroundResource(R.drawable.defautteacherimage);
					}
					drawIndicator(mCurrentMultiVideoNum, mUserIdLists.size());
				}
				for (int i = 0; i < mOperationMenuBeanList.size(); ++i) {
					if (mOperationMenuBeanList.get(i).getUseId().equals(tempUserId + "")) {
						mOperationMenuBeanList.remove(i);
					}
				}
				if (member_pressed) {
					mSourceDateList = SortUtils.filledData(mCharacterParser, mUserInfoList);
					Collections.sort(mSourceDateList, mPinyinComparator);
					mSortMemberAdapter.updateListView(mSourceDateList);
					mSortMemberAdapter.mAnchorID = mAnchorID;
				}
				if (mSortMemberAdapter == null) {
					return;
				}
				mSortMemberAdapter.notifyDataSetChanged();
			}
		});

		// When the host leaves, each non-host device runs StopLiveRunnable synchronously, releases
		// the live helper on the UI thread, and clears and hides the chat input.
		if (tempUserId == mHostID && mUserID != mHostID) {
			new StopLiveRunnable(this).run();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					EasyLiveHelper.destroy();
					if (mTextLayout.getVisibility() == View.VISIBLE) {
						mEtBody.setText("");
						mTextLayout.setVisibility(View.GONE);
						mIvEmoji.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	/**
	 * 收到消息
	 *
	 * @param msg
	 */
	@Override
	public void onIMReceiveChatMsg(String msg) {
		LogUtil.e("ChatMsg", msg);
		// Each message arrives as JSON and is parsed into ChatMsgBodybean, with type 4 senders
		// relabelled using the system_msg string. It is appended at once; the list refresh or the
		// unread icon, chosen by member_pressed, happens on the UI thread.
		if (mChatMsgLists == null) {
			mChatMsgLists = new ArrayList<>();
		}

		if (mGson == null) {
			mGson = new Gson();
		}
		ChatMsgBodybean chatMsgBean = mGson.fromJson(msg, ChatMsgBodybean.class);
		if (chatMsgBean.getUsertype() == 4) {
			chatMsgBean.setUser(getString(R.string.system_msg));
		}
		mChatMsgLists.add(chatMsgBean);
		LogUtil.e("ChatMsg", mChatMsgLists.size() + "---");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (member_pressed) {
					mIvMessage.setVisibility(View.VISIBLE);
				}
				else {
					mChatHistoryAdapter.updateData(mChatMsgLists);
					mLvChatMember.setSelection(mChatHistoryAdapter.getCount());
				}
			}
		});
	}

	/**
	 * 收到白板数据
	 *
	 * @param data
	 */
	@Override
	public void onIMReceiveWhiteBoardData(final String data) {
		LogUtil.e("WhiteBoardMsg", data);
		// Data that arrives before initData has created the whiteboard instance is dropped;
		// everything else is processed on the UI thread.
		if (mGraffitiInstance == null) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mGraffitiInstance.whiteBoardProcessData(data);

			}
		});

	}

	/**
	 * 收到直播数据
	 *
	 * @param data
	 */
	@Override
	public void onIMReceiveLiveData(final String data) {
		LogUtil.e("LiveMsg", data);
		// Live commands are handled by ChatMessageRunnable, run synchronously on the UI thread
		// with this activity and the raw data.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new ChatMessageRunnable(ClassroomActivity.this, data).run();
			}
		});

	}

	/// 点赞
	final void showGif() {
		// Plays the praise animation from the app's own drawable with Glide, through a resource
		// Uri, then hides it three seconds later via timerHandler.
		mIvGif.setVisibility(View.VISIBLE);
		Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.drawable.praise);
		Glide.with(ClassroomActivity.this).load(uri).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mIvGif);
		timerHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mIvGif.setVisibility(View.GONE);
			}
		}, 3000);
	}

	/**
	 * 离开课堂并提示
	 */
	final void leaveCourseRoom(String tip) {
		// Releases IM, live and whiteboard first, so the room is already left while the tip shows.
		// The dialog ignores Back and outside touches, and only its button finishes the activity.
		IMHelper.destroy();
		EasyLiveHelper.destroy();
		if (mGraffitiInstance != null) {
			mGraffitiInstance.destroy();
		}
		AlertDialog dialog = new AlertDialog.Builder(ClassroomActivity.this).setTitle(getResources().getString(R.string.course_tip)).setMessage(tip)
		        .setIcon(android.R.drawable.ic_dialog_info).setPositiveButton(getResources().getString(R.string.course_sure), new DialogInterface.OnClickListener() {

			        @Override
			        public void onClick(DialogInterface dialog, int which) {
				        ClassroomActivity.this.finish();
			        }
		        }).show();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * 顶号
	 *
	 * @param errorCode
	 */
	@Override
	public void onIMReuse(int errorCode) {
		// The account has been taken over elsewhere, so every helper is released and
		// leaveCourseRoom shows the change-account warning.
		LogUtil.e("IMReuse", errorCode + "");
		EasyLiveHelper.destroy();
		IMHelper.destroy();
		mGraffitiInstance.destroy();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				leaveCourseRoom(getResources().getString(R.string.course_warning_change_account));
			}
		});
	}

	/**
	 * IM错误信息
	 *
	 * @param errorCode
	 */
	@Override
	public void onIMError(int errorCode) {
		// Code -414 runs AccountLockedRunnable on the UI thread, and code 10000 marks IM
		// registration as failed until the next successful join. Other codes are ignored.
		switch (errorCode) {
		case -414:
			runOnUiThread(new AccountLockedRunnable(this));
			break;
		case 10000:
			isIMRegisterError = true;
			break;
		}
	}

	/**
	 * 锁定帐号
	 */
	private void showLockAccount() {
		// Sets isAccountLocked on the UI thread and tells the user, without touching the saved
		// preference.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				isAccountLocked = true;
				Toast.makeText(ClassroomActivity.this, "账号被锁定", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 状态
	 *
	 * @param isConnected
	 */

	@Override
	public void onNetWorkStatus(boolean isConnected) {
		// Both flags follow the latest report: isNetCut blocks chat, paging and most menu actions,
		// and isIMReconnected makes the next onIMJoinGroup treat the join as a reconnect.
		isNetCut = !isConnected;
		isIMReconnected = isConnected;
		LogUtil.e("=NET=", isConnected + "");
	}

	/**
	 *
	 * 绑定本地视频流
	 *
	 */
	final void joinChannel() {
		// Runs after the live helper reports it is ready. Outside room type 3, and for user types
		// other than 3 and 4, the local camera is bound: the host's into the big slot and everyone
		// else's into the small one.
		if (mRoomType != 3 && mUserType != 3 && mUserType != 4) {
			if (mUserID == mHostID) {
				EasyLiveHelper.setupLocalVideo(mFlRemoteVideoViewContainer, false);
			}
			else {
				EasyLiveHelper.setupLocalVideo(mFlLocalVideoViewContainer, false);
			}
		}

		if (isTabDevice() && mUserID == mHostID) {
			mBtnWbRemarks.setVisibility(View.VISIBLE);
		}

		// Room type 2 also shows the guide until processGuideCloseClick saves its flag. In room
		// type 3 only the host becomes anchor and renders itself in the big slot.
		switch (mRoomType) {
		case 2:
			mRlVideoIndicator.setVisibility(View.VISIBLE);
			boolean isFirst = SpUtils.getBoolean(this, "enter_classroom_guide", Boolean.valueOf(false));
			mLlGuideView.setVisibility(isFirst ? View.GONE : View.VISIBLE);
			break;
		case 1:
			mRlVideoIndicator.setVisibility(View.VISIBLE);
			break;
		case 3:
			if (mUserID == mHostID) { // 老师
				mAnchor = true;
				EasyLiveHelper.setupLocalVideo(mFlRemoteVideoViewContainer, false);
			}
			break;
		}

	}

	/**
	 *
	 * 远端视频首帧解码回调
	 *
	 */
	@Override
	public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
		// Records the remote stream uid that switchToVideoMode relies on. In room type 3 a
		// non-host binds its local camera into the small slot at this point, and both slots become
		// visible. In other room types the indicator is shown, except to type 2 users in room type
		// 1.
		LogUtil.e("=RemoteVideo=", uid + "");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				mRemoteStreamUid = uid; // 远程流id
				if (mRoomType == 1) { // 1v1
					if (mUserType != 2) { // 2：老师
						mRlVideoIndicator.setVisibility(View.VISIBLE);
					}
				}
				else if (mRoomType == 3) {

					if (mUserID != mHostID) {
						EasyLiveHelper.setupLocalVideo(mFlLocalVideoViewContainer, false);
						mFlLocalVideoViewContainer.setVisibility(View.VISIBLE);
					}

					mFlRemoteVideoViewContainer.setVisibility(View.VISIBLE);
				}
				else {
					mRlVideoIndicator.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 *
	 * 用户离线通知，用户id为老师id时处理
	 *
	 * @param uid
	 * @param reason
	 */
	@Override
	public void onUserOffline(int uid, int reason) {
		// Only the host going offline is handled: types 3 and 4 hide the stream frame, the big
		// slot loses its renderer, and MusicEndRunnable runs on the UI thread.
		if (uid == mHostID) { // 主播离线
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mUserType == 3 || mUserType == 4) {
						mFlVideoStreamShow.setVisibility(View.GONE);
					}
					mFlRemoteVideoViewContainer.removeAllViews();
				}
			});
			runOnUiThread(new MusicEndRunnable(this));
		}
	}

	/**
	 * 音视频初始化监听
	 */
	@Override
	public void onLiveInitSuccess() {
		// joinChannel touches views, so it is posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				joinChannel();
			}
		});
	}

	/**
	 * 当前页观察者，获取页码改变,以及文件id可以自己存储
	 *
	 * @param fileId
	 * @param currentPage
	 * @param pageNums
	 */
	@Override
	public void onPageNumberChange(int fileId, int currentPage, int pageNums) {
		// Called by the whiteboard instance when the page or file changes, and the main writer of
		// mFileId, mCurrentPage and mPageNums. mFileDir is looked up by id among the room files
		// and stays unchanged for files not in that list. The page count is also stored in the
		// matching catalog entry, so the file dialog shows it.
		mFileId = fileId;
		mCurrentPage = currentPage;
		mPageNums = pageNums;

		if (mFileInfoList != null && mFileInfoList.size() > 0) {
			for (FileInfo bean : mFileInfoList) {
				if (bean.getFileID() == mFileId) {
					mFileDir = bean.getFileDir();
				}
			}
		}

		for (CatalogBean bean : mCatalogLists) {
			if (bean.getFileId() == mFileId) {
				bean.setPageNums(String.valueOf(mPageNums));
			}
		}

		LogUtil.e("===", mPageNums + "||" + mCurrentPage);
		String pageTextString = getResources().getString(R.string.pageTextString);
		String pageText = String.format(pageTextString, mCurrentPage, mPageNums);
		mPageText.setText(pageText);
		// Arrow rules: page 1 of 1 hides both arrows, 1 of 5 shows only the right one, 5 of 5 only
		// the left one, and 3 of 5 both.
		if (mCurrentPage == 1) {
			mArrowLeft.setVisibility(View.GONE);
			mArrowRight.setVisibility(mPageNums == 1 ? View.GONE : View.VISIBLE);
		}
		else if (mCurrentPage == mPageNums) {
			mArrowLeft.setVisibility(View.VISIBLE);
			mArrowRight.setVisibility(View.GONE);
		}
		else {
			mArrowLeft.setVisibility(View.VISIBLE);
			mArrowRight.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoadingStatus(final boolean b) {
		// Shows the progress bar while the whiteboard reports loading, and afterwards makes it
		// invisible while keeping its space.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (b) {
					mProgressBar.setVisibility(View.VISIBLE);
				}
				else {
					mProgressBar.setVisibility(View.INVISIBLE);
				}
			}
		});

	}

	/**
	 * 收到其他人的锁定状态
	 *
	 * @param b
	 */
	@Override
	public void onWhiteBoardLock(final boolean b) {
		// A lock notice shows the tool menu for true and hides it for false.
		showOrHideMenu(b);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (b) {
					if (mUserID == mHostID || mUserType == 3) {
						return;
					}
					boolean isAccountLocked = SpUtils.getBoolean(ClassroomActivity.this, "isAccountLocked", Boolean.valueOf(false));
					if (isAccountLocked) {
						return;
					}
				}
			}
		});
	}

	/**
	 * 收到其他人的锁定状态
	 *
	 * @param b
	 * @param userid
	 */
	@Override
	public void onWhiteBoardLock(boolean b, int userid) {

		// Records the lock state for that user, so onMenuClick labels the next action as lock or
		// unlock.
		for (OperationMenuBean bean : mOperationMenuBeanList) {
			if (bean.getUseId().equals("" + userid)) {
				if (b) {
					bean.setLockStatus(true);
				}
				else {
					bean.setLockStatus(false);
				}
			}
		}
	}

	@Override
	public void onWhiteBoardData(String s) {
		// Whiteboard changes made locally are relayed to the room through IMHelper.
		IMHelper.sendWhiteboardData(s);
	}

	/**
	 * 收到开始动画的通知和音乐的控制
	 *
	 * @param operation
	 * @param data
	 */
	@Override
	public void onWhiteBoardOperation(int operation, final String data) {
		LogUtil.e("Operation", operation + "");
		// Operation 10000 toggles the timer bar and 10001 shows the music bar with the name in
		// data; any other value is only logged.
		switch (operation) {
		case 10000:
			setAnimatorSet();
			break;
		case 10001:
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mLlMusic.setVisibility(View.VISIBLE);
					mTvMusicName.setText(data);
				}
			});
			break;
		}
	}

	/**
	 * 音乐开始，停止，暂停，加载，以及音乐名称和时间展示
	 *
	 * @param src
	 * @param currentTime
	 * @param totalTime
	 */
	@Override
	public void onMusicOperation(final String src, final int currentTime, final int totalTime) {
		// Times arrive in milliseconds and are shown as mm:ss. The position is also kept in whole
		// seconds for the play command, so 75500 ms is stored as "75". Progress is a percentage:
		// 30000 of 120000 ms gives 25, and a total of 0 gives 0.
		final SimpleDateFormat sdfTotal = new SimpleDateFormat("mm:ss");
		SimpleDateFormat sdfCurrent = new SimpleDateFormat("ss");
		LogUtil.e("musicoperate", src + "||" + sdfTotal.format(currentTime) + "||" + sdfTotal.format(totalTime));

		mMusicCurrentPositionTime = String.valueOf(currentTime / 1000);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTvMusicName.setText(mMusicFileName);
				mTvMusicCurrentTime.setText(sdfTotal.format(currentTime));
				mTvMusicDuration.setText(sdfTotal.format(totalTime));
				int progress = totalTime > 0 ? (int) ((double) currentTime / (double) totalTime * 100) : 0;
				mSpbMusic.setSecondaryProgress(progress);
				mSpbMusic.setProgress(progress);
			}
		});
	}

	/**
	 * 上传文件后的文件信息（fileid，fileName，fileDir，currentpage，pageNums）
	 *
	 * @param fileId
	 * @param fileName
	 * @param fileDir
	 * @param currentPage
	 * @param pageNums
	 */
	@Override
	public void onWhiteBoardUpLoad(String fileId, String fileName, String fileDir, int currentPage, int pageNums) {
		// An uploaded file becomes the current file and is added to the catalog unless an entry
		// with the same id already exists. fileId must be a decimal integer string.
		mFileId = Integer.parseInt(fileId);
		mFileDir = fileDir;
		mCurrentPage = currentPage;
		mPageNums = pageNums;
		LogUtil.e("--1---", mFileId + "");
		if (mCatalogLists != null) {
			boolean flag = false;
			for (CatalogBean bean : mCatalogLists) {
				if (bean.getFileId() == Integer.parseInt(fileId)) {
					flag = true;
				}
			}
			if (!flag) {
				CatalogBean catalogBean = new CatalogBean(fileName, fileDir, pageNums + "", currentPage, Integer.parseInt(fileId));
				mCatalogLists.add(catalogBean);
			}
		}
	}

	@Override
	public void onWhiteBoardModeChange(final String mode) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The mode "IMG" means image mode and anything else means web mode. On tablets the
				// remarks button is visible only to the host in image mode and invisible
				// otherwise.
				startWebMode(!"IMG".equals(mode));
				if (isTabDevice()) {
					mBtnWbRemarks.setVisibility(mode.equals("IMG") && mUserID == mHostID ? View.VISIBLE : View.INVISIBLE);
				}
			}
		});
	}

	final void startWebMode(boolean isShowWeb) {
		// Exactly one of the graffiti container and the web view is visible; isWebView decides the
		// page commands, the refresh path and what is sent to newcomers.
		isWebView = isShowWeb;
		mGraffitiContainer.setVisibility(isShowWeb ? View.GONE : View.VISIBLE);
		mWebView.setVisibility(isShowWeb ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onBackPressed() {
		// The host's recording stops on any Back press. While isLoading is set, Back also releases
		// every helper and finishes; otherwise the default handling applies.
		if (mUserID == mHostID) {
			EasyLiveHelper.stopRecordService();
		}

		if (isLoading) {
			IMHelper.destroy();
			EasyLiveHelper.destroy();
			mGraffitiInstance.destroy();
			finish();
		}
		else {
			super.onBackPressed();
		}

	}

	@Override
	protected void onDestroy() {
		// Releases the IM, live and whiteboard helpers and stops a running conversion poll. It
		// also removes every pending message and runnable from timerHandler, so none fires after
		// destruction.
		super.onDestroy();

		LogUtil.e("onDestroy", "onDestroy");

		IMHelper.destroy();

		EasyLiveHelper.destroy();

		if (mGraffitiInstance != null) {
			mGraffitiInstance.destroy();
		}

		if (mCheckFileDirTask != null) {
			mCheckFileDirTask.stop();
		}

		timerHandler.removeCallbacksAndMessages(null);

	}

	/**
	 * 显示/隐藏menu
	 *
	 * @param show
	 */
	final void showOrHideMenu(final boolean show) {
		// Posted to the UI thread so helper callbacks can call it; before toolsMenu has created
		// the menu library it does nothing.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (promotedActionsLibrary != null) {
					if (show) {
						promotedActionsLibrary.showMenu();
					}
					else {
						promotedActionsLibrary.hideMenu();
					}
				}
			}
		});

	}

	/**
	 * menu条目点击
	 */
	private void toolsMenu() {
		// Builds the floating tool menu on mContainer; every action tag goes through the one
		// listener below.
		frameLayoutMenu = findViewById(R.id.container);
		promotedActionsLibrary = new PromotedActionsLibrary();
		promotedActionsLibrary.setup(getApplicationContext(), frameLayoutMenu);

		PromotedActionsLibrary.OnActionsListener listener = new PromotedActionsLibrary.OnActionsListener() {
			@Override
			public void onActionSelected(String tag) {
				switch (tag) {
				case "menu_revoke":
					// Every action except lock and limit-all first refuses to run while the
					// network is down. Undo enables redo and redo enables undo, and both pass
					// mAnchor to the whiteboard.
					if (isNetCut) {
						Toast.makeText(ClassroomActivity.this, getResources().getString(R.string.course_detail_net_cannot_use), Toast.LENGTH_SHORT).show();
						return;
					}
					promotedActionsLibrary.menuReveserRevocationButton.setEnabled(true);
					mGraffitiInstance.backToForward(false, mAnchor);
					LogUtil.e("aad", "menuRevokeButton");
					break;

				case "menu_reverse_revocation":
					if (isNetCut) {
						Toast.makeText(ClassroomActivity.this, getResources().getString(R.string.course_detail_net_cannot_use), Toast.LENGTH_SHORT).show();
						return;
					}
					promotedActionsLibrary.menuRevokeButton.setEnabled(true);
					mGraffitiInstance.backToForward(true, mAnchor);
					LogUtil.e("aad", "menu_reverse_revocation");

					break;

				case "menu_camera":
					if (isNetCut) {
						Toast.makeText(ClassroomActivity.this, getResources().getString(R.string.course_detail_net_cannot_use), Toast.LENGTH_SHORT).show();
						return;
					}
					showDailogcamera();

					break;

				case "menu_clear":
					if (isNetCut) {
						Toast.makeText(ClassroomActivity.this, getResources().getString(R.string.course_detail_net_cannot_use), Toast.LENGTH_SHORT).show();
						return;
					}
					mGraffitiInstance.eraseAll();

					break;

				case "menu_file":
					if (isNetCut) {
						Toast.makeText(ClassroomActivity.this, getResources().getString(R.string.course_detail_net_cannot_use), Toast.LENGTH_SHORT).show();
						return;
					}
					showFileDialog();

					break;

				case "menu_edit":
					if (isNetCut) {
						Toast.makeText(ClassroomActivity.this, getResources().getString(R.string.course_detail_net_cannot_use), Toast.LENGTH_SHORT).show();
						return;
					}
					// changeGraffitiMode returns the new text mode, and the edit icon shows as
					// checked when it is unlocked.
					boolean isUnlockText = mGraffitiInstance.changeGraffitiMode();
					BitmapDrawable bdEdit;
					if (isUnlockText) {
						bdEdit = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_menu_edit_check);

					}
					else {
						bdEdit = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_menu_edit_uncheck);
					}
					promotedActionsLibrary.meunEditButton.setImageDrawable(bdEdit);

					break;

				case "menu_lock":
					// The lock icon changes only when the lock call reports success, and is chosen
					// from the button's selected state.
					boolean isLockSucess = mGraffitiInstance.isLock(true);
					if (isLockSucess) {
						BitmapDrawable bdLock;
						if (promotedActionsLibrary.menuLockButton.isSelected()) {
							bdLock = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_menu_lock);
						}
						else {
							bdLock = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_menu_unlock);
						}
						promotedActionsLibrary.menuLockButton.setImageDrawable(bdLock);
					}

					break;
				case "menu_limitall":
					// Limit-all flips the room-wide talk limit, updates its icon and broadcasts
					// with user id -1, as every room-wide call to limitSpeak does.
					isLimitTalkALL = !isLimitTalkALL;
					BitmapDrawable bdLimitAll;
					if (isLimitTalkALL) {
						bdLimitAll = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_menu_limittall);
					}
					else {
						bdLimitAll = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_menu_allowtalk);
					}
					promotedActionsLibrary.menuLimitAllButton.setImageDrawable(bdLimitAll);
					limitSpeak(isLimitTalkALL, -1);

					break;

				// Any other tag disables undo and redo, enables the file button and restores the
				// whiteboard.
				default:
					promotedActionsLibrary.menuRevokeButton.setEnabled(false);
					promotedActionsLibrary.menuReveserRevocationButton.setEnabled(false);
					promotedActionsLibrary.menuFileButton.setEnabled(true);
					mGraffitiInstance.restore();

					break;
				}
			}
		};

		// Items depend on role. The host gets clear and file, plus lock in room type 1 or
		// limit-all otherwise, and undo and redo on tablets only; these start disabled.
		if (mUserID == mHostID) {
			if (isTabDevice()) {
				promotedActionsLibrary.addItemReveserRevocation(ContextCompat.getDrawable(getApplicationContext(), R.drawable.selector_ic_menu_reverse_revocation),
				        listener, "menu_reverse_revocation");
				promotedActionsLibrary.addItemRevoke(ContextCompat.getDrawable(getApplicationContext(), R.drawable.selector_ic_menu_revoke), listener, "menu_revoke");
				promotedActionsLibrary.menuRevokeButton.setEnabled(false);
				promotedActionsLibrary.menuReveserRevocationButton.setEnabled(false);
			}

			promotedActionsLibrary.addItemClear(ContextCompat.getDrawable(getApplicationContext(), R.drawable.selector_ic_menu_clear), listener, "menu_clear");
			promotedActionsLibrary.addItemFile(ContextCompat.getDrawable(getApplicationContext(), R.drawable.selector_ic_menu_file), listener, "menu_file");
			if (mRoomType == 1) {
				promotedActionsLibrary.addItemLock(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_menu_unlock), listener, "menu_lock");
				promotedActionsLibrary.menuLockButton.setEnabled(false);
				promotedActionsLibrary.menuLockButton.setSelected(true);

			}
			else {
				promotedActionsLibrary.addItemLimitAll(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_menu_allowtalk), listener, "menu_limitall");
				promotedActionsLibrary.menuLimitAllButton.setEnabled(false);
			}
			promotedActionsLibrary.menuFileButton.setEnabled(false);
			promotedActionsLibrary.menuClearButton.setEnabled(false);
		}

		// Type 3 users outside room type 1 get limit-all and file. Every user not of type 3 gets
		// edit and camera, and type 2 users also get file, so a host can match both this block and
		// the one above.
		if (mUserType == 3) {
			if (mRoomType != 1) {
				promotedActionsLibrary.addItemLimitAll(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_menu_allowtalk), listener, "menu_limitall");
				promotedActionsLibrary.addItemFile(ContextCompat.getDrawable(getApplicationContext(), R.drawable.selector_ic_menu_file), listener, "menu_file");
				promotedActionsLibrary.menuLimitAllButton.setEnabled(false);
				promotedActionsLibrary.menuFileButton.setEnabled(false);
			}
		}
		else {
			if (mUserType == 2) {
				promotedActionsLibrary.addItemFile(ContextCompat.getDrawable(getApplicationContext(), R.drawable.selector_ic_menu_file), listener, "menu_file");
				promotedActionsLibrary.menuFileButton.setEnabled(false);
			}
			promotedActionsLibrary.addItemEdit(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_menu_edit_uncheck), listener, "menu_edit");
			promotedActionsLibrary.addItem(ContextCompat.getDrawable(getApplicationContext(), R.drawable.selector_ic_menu_camera), listener, "menu_camera");
			promotedActionsLibrary.meunEditButton.setEnabled(false);
			promotedActionsLibrary.menuCameraButton.setEnabled(false);

		}

		promotedActionsLibrary.addMainItem(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_add_check));
		promotedActionsLibrary.mainImageButton.setEnabled(false);
		// The main button shows the graffiti tool layout if it was selected and hides it
		// otherwise, then flips its selected state.
		promotedActionsLibrary.mainImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (promotedActionsLibrary.mainImageButton.isSelected()) {
					mGrffitiLayout.setVisibility(View.VISIBLE);
				}
				else {
					mGrffitiLayout.setVisibility(View.GONE);
				}
				promotedActionsLibrary.mainImageButton.setSelected(!promotedActionsLibrary.mainImageButton.isSelected());

			}
		});

	}

	/**
	 * 点击文件弹出框条目
	 */
	final void showFileDialog() {
		// Lists the catalog in a dialog. Before the user picks, the entry for mFileId records the
		// current page, and the page count too unless it is 1, so opening that file again returns
		// to where it was left.
		ListView listView = new ListView(this);
		CatalogListAdapter adapter = new CatalogListAdapter(this, mCatalogLists);
		listView.setAdapter(adapter);
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(listView).show();
		isOperationMenuDialog = true;
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		for (CatalogBean bean : mCatalogLists) {
			if (mFileId == bean.getFileId()) {
				bean.setCurrentpage(mCurrentPage);
				if (mPageNums != 1) {
					bean.setPageNums(mPageNums + "");
				}
			}
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isNetCut) {
					Toast.makeText(ClassroomActivity.this, getResources().getString(R.string.course_detail_net_cannot_use), Toast.LENGTH_SHORT).show();
					return;
				}
				CatalogBean catalogBean = mCatalogLists.get(position);
				String fileName = catalogBean.getFileName();
				// Position 0 is the default whiteboard and always opens at page 1. Audio files
				// open no page: they become mFileId and load the music bar paused, ready for
				// processMusicPlayOrPause. Other files open at their stored current page.
				if (position == 0) {
					mGraffitiInstance.filePicture(1, fileName, catalogBean.getFileDir(), true, mAnchor);
				}
				else if (fileName.contains(".mp3") || fileName.contains(".wav") || fileName.contains(".wma")) {
					mFileId = catalogBean.getFileId();
					mMusicFileName = fileName;
					mLlMusic.setVisibility(View.VISIBLE);
					mRlMusic.setSelected(false);
					mTvMusicName.setText(fileName);
					mIvMusicPlayPause.setImageResource(R.drawable.selector_music_play);
				}
				else {
					mGraffitiInstance.filePicture(catalogBean.getCurrentpage(), fileName, catalogBean.getFileDir(), false, mAnchor);
				}
				dialog.dismiss();

			}
		});

	}

	public void showDailogcamera() {
		// Only one sheet is shown at a time. The upload button is hidden unless the user is type 3
		// or the host, and the sheet sits at the bottom, raised 20 px.
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
		View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);
		Button choosePhoto = (Button) inflate.findViewById(R.id.choosePhoto);
		Button takePhoto = (Button) inflate.findViewById(R.id.takePhoto);
		Button btn_upload = (Button) inflate.findViewById(R.id.btn_upload);
		Button btn_cancel = (Button) inflate.findViewById(R.id.btn_cancel);
		choosePhoto.setOnClickListener(dialogListener);
		takePhoto.setOnClickListener(dialogListener);
		if (mUserType != 3 && mUserID != mHostID) {
			btn_upload.setVisibility(View.GONE);
		}
		else {
			btn_upload.setOnClickListener(dialogListener);
		}
		btn_cancel.setOnClickListener(dialogListener);
		dialog.setContentView(inflate);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		params.y = 20;
		dialogWindow.setAttributes(params);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Every sheet button, cancel included, dismisses the sheet after starting its activity.
	 */
	private View.OnClickListener dialogListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if (viewId == R.id.takePhoto) {
				// 拍照，结果在 onActivityResult 请求码 1 中处理
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhiteBoard/";
					File dir = new File(path);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					// A timestamped .jpg path in the WhiteBoard folder of external storage;
					// onActivityResult reads the picture back from it.
					mFilePath = path + System.currentTimeMillis() + ".jpg";
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mFilePath)));
					startActivityForResult(intent, 1);
				}
				else {
					Toast.makeText(ClassroomActivity.this, "设备没有SD卡！", Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.choosePhoto) {
				// 相册选图，结果在请求码 2 中处理
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, 2);
			}
			else if (viewId == R.id.btn_upload) {
				// 选择文件上传，结果在请求码 3 中处理
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("*/*");
				startActivityForResult(intent, 3);
			}
			dialog.dismiss();
		}
	};
	String mFilePath;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the camera: the saved picture is decoded and uploaded to the
		// whiteboard after the live channel is started again. A cancelled capture restarts the
		// video instead.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				Bitmap bitmap = BitmapFactory.decodeFile(mFilePath);
				EasyLiveHelper.startLiveChannel();
				mGraffitiInstance.uploadPhoto(mContext, bitmap);

			}
		}
		else if (requestCode == 2) {
			// Code 2 is the gallery: the picked image is loaded through MediaStore and uploaded,
			// and load errors are only printed.
			if (data != null) {
				Uri uri = data.getData();
				if (uri != null) {
					try {
						Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
						mGraffitiInstance.uploadPhoto(mContext, bitmap);

					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		else if (requestCode == 3) {
			// Code 3 is a document pick: FileUtil turns the Uri into a file path, using one method
			// above SDK level 19 and another otherwise, and the path goes to uploadFile.
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				String path;
				if (Build.VERSION.SDK_INT > 19) {
					path = FileUtil.getPath(this, uri);
				}
				else {
					path = FileUtil.getRealPathFromURI(this, uri);
				}
				LogUtil.e("uploadfile", path);
				uploadFile(path);
			}
		}
		if (resultCode == RESULT_CANCELED && requestCode == 1) {
			EasyLiveHelper.restartVideo();
		}
	}

	private void checkFileHashOnServer(final String filePath) {
		// Asks the whiteboard instance about the file and hands the text it returns to uploadFile
		// on the UI thread.
		if (mGraffitiInstance == null) {
			return;
		}
		mGraffitiInstance.checkFileExist(filePath, new OnCheckFileHashListener() {
			@Override
			public void onFileCheck(final String text) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						uploadFile(text);
					}
				});
			}
		});
	}

	final void uploadFile(final String filePath) {
		// The file name is the last slash-separated part of the path. Only names containing one of
		// the listed office, image or audio extensions go on; any other gets a toast naming the
		// part after its last dot, so notes.txt reports .txt.
		String[] paths = filePath.split("/");
		final String fileName = paths[paths.length - 1];
		LogUtil.e("textbook", filePath + "==||==" + fileName);
		if (fileName.contains(".ppt") || fileName.contains(".pptx") || fileName.contains(".pptm") || fileName.contains(".ppsx") || fileName.contains(".doc") || fileName
		        .contains(".docx") || fileName.contains(".pdf") || fileName.contains(".jpg") || fileName.contains(".bmp") || fileName.contains(".png") || fileName
		                .contains(".mp3") || fileName.contains(".wma") || fileName.contains(".wav")) {
		}
		else {
			String[] sff = fileName.split("\\.");
			Toast.makeText(ClassroomActivity.this, "不支持." + sff[sff.length - 1] + "格式的文件上传", Toast.LENGTH_SHORT).show();
			return;
		}
		final Dialog dialog = new Dialog(ClassroomActivity.this);
		View view = LayoutInflater.from(ClassroomActivity.this).inflate(R.layout.dialog_progress, null);
		view.findViewById(R.id.ll_uploading).setVisibility(View.VISIBLE);
		TextView tvType = view.findViewById(R.id.tv_type);
		final ProgressBar progressBar = view.findViewById(R.id.progress_bar);
		final TextView tvProgress = view.findViewById(R.id.tv_progress);
		tvType.setText("上传");
		dialog.setContentView(view);
		dialog.show();
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.y = DensityUtil.dip2px(ClassroomActivity.this, 20);
		lp.width = DensityUtil.dip2px(ClassroomActivity.this, 300);
		dialogWindow.setAttributes(lp);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// ppt-type files are uploaded as HTML and everything else as JPG.
		String type = "JPG";
		if (fileName.contains(".ppt") || fileName.contains(".pptx") || fileName.contains(".ppsx")) {
			type = "HTML";
		}
		mGraffitiInstance.uploadTextBook(filePath, fileName, type, new OnUpLoadTextBookListener() {
			@Override
			public void onStartUpload(String filename, String fileType, String fileHash) {

			}

			@Override
			public void onUploadProgress(final String filename, final int current, final int total) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A progress value of 100 closes the dialog; lower values update the bar
						// and the label, so 40 shows 40/100.
						if (current == 100) {
							dialog.dismiss();
							return;
						}
						progressBar.setProgress(current);
						tvProgress.setText(current + "/100");
					}
				});
			}

			@Override
			public void onUpladFinish(final String filename, final boolean isSuccess, final String response) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						// After a successful audio upload the whiteboard instance sends the music
						// command for that name.
						if (isSuccess) {
							Toast.makeText(ClassroomActivity.this, fileName + "上传成功", Toast.LENGTH_SHORT).show();
							if (fileName.contains(".mp3") || fileName.contains(".wma") || fileName.contains(".wav")) {
								mGraffitiInstance.sendMusicBasicCommand(fileName);
							}
						}
						else {
							Toast.makeText(ClassroomActivity.this, fileName + "上传失败", Toast.LENGTH_SHORT).show();
						}

					}
				});
			}
		});
	}

	/**
	 * 创建dialog
	 *
	 * @param type 类型 converting，转换中
	 * @return
	 */
	private Dialog createDialog(String type) {
		// Shows the progress dialog at once, with the conversion section visible for type
		// "converting". It sits 20 dp above the bottom, is 300 dp wide and cannot be cancelled by
		// the user.
		final Dialog dialog = new Dialog(ClassroomActivity.this);
		View view = LayoutInflater.from(ClassroomActivity.this).inflate(R.layout.dialog_progress, null);
		if (type.equals("converting")) {
			view.findViewById(R.id.ll_doc_converting).setVisibility(View.VISIBLE);
		}
		dialog.setContentView(view);
		dialog.show();
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.y = DensityUtil.dip2px(ClassroomActivity.this, 20);
		lp.width = DensityUtil.dip2px(ClassroomActivity.this, 300);
		dialogWindow.setAttributes(lp);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * Polls the conversion state of an uploaded file once a second on timerHandler, and creating
	 * it already shows the converting dialog. State 0 keeps the dialog, 1 reports success,
	 * refreshes the catalog and ends the poll, and 2 reports failure and ends it. stop cancels the
	 * poll and closes the dialog; onDestroy calls it for mCheckFileDirTask.
	 */
	public class CheckFileDirTask implements Runnable {
		private int				fileId;
		String					fileName;
		private final Dialog	mDialog;

		public CheckFileDirTask(int fileId, String mFileName) {
			this.fileId = fileId;
			fileName = mFileName;
			mDialog = createDialog("converting");
		}

		public void start() {
			// Removing first keeps at most one run of this task pending.
			timerHandler.removeCallbacks(this);
			timerHandler.postDelayed(this, 1000);
		}

		public void stop() {
			timerHandler.removeCallbacks(this);
			mDialog.dismiss();
		}

		@Override
		public void run() {
			// ppt-type names are queried as HTML and others as JPG, matching the type used for the
			// upload.
			String mExt = "JPG";
			if (fileName.contains(".ppt") || fileName.contains(".pptx") || fileName.contains(".ppsx")) {
				mExt = "HTML";
			}

			if (mGraffitiInstance != null) {
				mGraffitiInstance.getTextBookState(fileId, mExt, new OnGetTextBookStateListener() {
					@Override
					public void onTextBookState(final int state, String fileHash, String fileExt, String errorCode) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (state == 0) {
									mDialog.show();

								}
								else if (state == 1) {
									Toast.makeText(ClassroomActivity.this, fileName + "转换成功", Toast.LENGTH_SHORT).show();
									mGraffitiInstance.refreshFileCatalog();
									mDialog.dismiss();
									timerHandler.removeCallbacks(CheckFileDirTask.this);

								}
								else if (state == 2) {
									Toast.makeText(ClassroomActivity.this, fileName + "转换失败", Toast.LENGTH_SHORT).show();
									mDialog.dismiss();
									timerHandler.removeCallbacks(CheckFileDirTask.this);
								}
							}
						});

					}
				});
			}
			start();
		}

	}

	/**
	 * 点赞
	 *
	 * @param userid
	 */
	@Override
	public void setLike(String userid) {
		// Adds one like to the target member locally, finds the sender's and the target's account
		// strings, and sorts the list again. If the member tab was never opened, the adapter is
		// created here but not attached to the list view. The praise command then goes to the
		// room.
		String account = "";
		String targetAccount = "";
		for (MemberInfo.ListBean bean : mUserInfoList) {
			if (bean.getUserid().equals(userid)) {
				bean.setLikenum(bean.getLikenum() + 1);
				targetAccount = bean.getAccount();
			}
			if (bean.getUserid().equals("" + mUserID)) {
				account = bean.getAccount();
			}
		}

		if (mUserInfoList != null) {
			mSourceDateList = SortUtils.filledData(mCharacterParser, mUserInfoList);
			Collections.sort(mSourceDateList, mPinyinComparator);
		}
		if (mSortMemberAdapter == null) {
			mSortMemberAdapter = new SortMemberAdapter(ClassroomActivity.this, mSourceDateList, mHostID, mUserID, mUserType, mRoomType, ClassroomActivity.this);
			mSortMemberAdapter.mAnchorID = mAnchorID;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mSortMemberAdapter.notifyDataSetChanged();
			}
		});

		IMHelper.sendLiveData(EasyLiveHelper.doSendPraiseCommand(account, targetAccount));

	}

	/**
	 * itemMenu
	 *
	 * @param operationId
	 */
	@Override
	public void onMenuClick(final String operationId) {
		// Builds the action labels for a member from their stored statuses. Room type 2 offers
		// five: lock, talk, remove, mic and camera. Room type 3 offers change host, plus talk and
		// remove for anyone but the host. length tells the adapter how many of the five slots to
		// use; other room types give 0.
		mOperatedUserId = operationId;

		String[] operations = new String[5];
		int length = 0;
		for (int i = 0; i < mOperationMenuBeanList.size(); i++) {
			if (mOperationMenuBeanList.get(i).getUseId().equals(operationId)) {
				boolean lockStatus = mOperationMenuBeanList.get(i).isLockStatus();
				boolean speakStatus = mOperationMenuBeanList.get(i).isSpeakStatus();
				boolean micStatus = mOperationMenuBeanList.get(i).isMicStatus();
				boolean videoStatus = mOperationMenuBeanList.get(i).isVideoStatus();

				switch (mRoomType) {
				case 2:
					operations[0] = lockStatus ? getResources().getString(R.string.course_detail_opretion_menu_unlock) : getResources()
					        .getString(R.string.course_detail_opretion_menu_lock);
					operations[1] = speakStatus ? getResources().getString(R.string.course_detail_opretion_menu_limit_talk) : getResources()
					        .getString(R.string.course_detail_opretion_menu_allow_talk);
					operations[2] = getResources().getString(R.string.course_detail_opretion_menu_goout);
					operations[3] = micStatus ? getResources().getString(R.string.course_detail_opretion_menu_close_audio) : getResources()
					        .getString(R.string.course_detail_opretion_menu_open_audio);
					operations[4] = videoStatus ? getResources().getString(R.string.course_detail_opretion_menu_close_video) : getResources()
					        .getString(R.string.course_detail_opretion_menu_open_video);
					length = 5;
					break;
				case 3:
					operations[0] = getResources().getString(R.string.course_detail_opretion_menu_change_host);
					if (Integer.parseInt(operationId) == mHostID) {
						length = 1;
					}
					else {
						operations[1] = speakStatus ? getResources().getString(R.string.course_detail_opretion_menu_limit_talk) : getResources()
						        .getString(R.string.course_detail_opretion_menu_allow_talk);
						operations[2] = getResources().getString(R.string.course_detail_opretion_menu_goout);
						length = 3;
					}
					break;
				default:
					break;
				}
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(ClassroomActivity.this);

		View view = View.inflate(ClassroomActivity.this, R.layout.dialog_operation_menu, null);
		ListView listView = (ListView) view.findViewById(R.id.listView);
		OperationMenuAdapter adapter = new OperationMenuAdapter(this, operations, length);
		listView.setAdapter(adapter);

		builder.setView(view);
		mOperationMenuDialog = builder.create();
		mOperationMenuDialog.show();
		isOperationMenuDialog = true;
		WindowManager.LayoutParams lp = mOperationMenuDialog.getWindow().getAttributes();
		lp.width = DensityUtil.dip2px(ClassroomActivity.this, 300);
		mOperationMenuDialog.getWindow().setAttributes(lp);
		mOperationMenuDialog.setCancelable(true);
		mOperationMenuDialog.setCanceledOnTouchOutside(true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The member's entry is looked up again because the member may have left since the
				// menu opened; if so, the menu just closes.
				OperationMenuBean menuBean = null;
				for (OperationMenuBean bean : mOperationMenuBeanList) {
					if (bean.getUseId().equals(operationId)) {
						menuBean = bean;
					}
				}
				if (menuBean == null) {
					mOperationMenuDialog.dismiss();
					return;
				}
				int userId = Integer.parseInt(operationId);
				// Positions follow the label order built above, and each current status is passed
				// so that the command toggles it.
				if (mRoomType == 2) {
					switch (position) {
					case 0:
						unLockUser(menuBean.isLockStatus(), userId);
						break;
					case 1:
						limitSpeak(menuBean.isSpeakStatus(), userId);
						break;
					case 2:
						eliminate(menuBean.getUseId(), userId);
						break;
					case 3:
						micVideoControl("mic", menuBean.isMicStatus(), userId);
						break;
					case 4:
						micVideoControl("camera", menuBean.isVideoStatus(), userId);
						break;
					}
				}
				else if (mRoomType == 3) {
					switch (position) {
					case 0:
						changeHost("changehost", userId);
						Toast.makeText(ClassroomActivity.this, "正在改变主播...", Toast.LENGTH_SHORT).show();
						break;
					case 1:
						limitSpeak(menuBean.isSpeakStatus(), userId);
						break;
					case 2:
						eliminate(menuBean.getUseId(), userId);
						break;
					}
				}
				mOperationMenuDialog.dismiss();
			}
		});
	}

	/**
	 * 是否取消锁定
	 *
	 * @param lockStatus
	 * @param userId
	 */
	final void unLockUser(boolean lockStatus, int userId) {

		// The lock command is built from the member's current lock state.
		String command = mGraffitiInstance.doSendLockCommand(lockStatus, userId);
		IMHelper.sendWhiteboardData(command);
	}

	/**
	 * 切换主播
	 *
	 * @param userId
	 */
	final void changeHost(String subcommand, int userId) {
		// Broadcasts the change and marks the new anchor in the member list. When the new anchor
		// is the host id, the local camera is bound into the big slot and mAnchor is set;
		// otherwise the new anchor's remote stream goes there.
		String command = EasyLiveHelper.doSendControlCommand(subcommand, userId, mHostID);

		IMHelper.sendLiveData(command);

		mSortMemberAdapter.mAnchorID = userId;
		mSortMemberAdapter.notifyDataSetChanged();

		if (userId == mHostID) {
			EasyLiveHelper.restartVideo(); // 需要重启视频流
			mAnchor = true;
			EasyLiveHelper.setupLocalVideo(mFlRemoteVideoViewContainer, false);

		}
		else {
			EasyLiveHelper.setupRemoteVideo(userId, mFlRemoteVideoViewContainer, false);
		}
	}

	/**
	 * micControl
	 *
	 * @param contrlType
	 * @param isControl
	 * @param userid
	 */
	final void micVideoControl(String contrlType, boolean isControl, int userid) {
		// A true status means the device is on, so "off" is sent; false sends "on".
		IMHelper.sendLiveData(EasyLiveHelper.doSendLiveMediaCommand(contrlType, isControl ? "off" : "on", userid));
	}

	/**
	 * eliminate
	 *
	 * @param userId
	 */
	final void eliminate(final String type, final int userId) {
		// The goout command is sent only after confirmation; cancelling does nothing.
		AlertDialog dialog = new AlertDialog.Builder(ClassroomActivity.this).setTitle(getResources().getString(R.string.course_tip))
		        .setMessage(getResources().getString(R.string.course_detail_whether_eliminate_user)).setIcon(android.R.drawable.ic_dialog_info)
		        .setPositiveButton(getResources().getString(R.string.course_sure), new DialogInterface.OnClickListener() {

			        @Override
			        public void onClick(DialogInterface dialog, int which) {
				        IMHelper.sendLiveData(EasyLiveHelper.doSendControlCommand("goout", userId, mHostID));
			        }
		        }).setNegativeButton(getResources().getString(R.string.course_cancel), new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {

			        }
		        }).show();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * 是否限制发言
	 *
	 * @param isLimitTalk
	 * @param userId
	 */
	final void limitSpeak(boolean isLimitTalk, int userId) {
		// true sends limittalk and false sends allowtalk; room-wide callers pass user id -1.
		IMHelper.sendLiveData(isLimitTalk ? EasyLiveHelper.doSendControlCommand("limittalk", userId, mHostID) : EasyLiveHelper
		        .doSendControlCommand("allowtalk", userId, mHostID));
	}

	/**
	 * 展示timeView动画
	 */
	final void setAnimatorSet() {
		// Slides the timer bar up by its own height to hide it, or back to 0 to show it, over 600
		// ms. A new slide is ignored while one is running. isTimerShow flips when the slide ends:
		// showing re-arms the five-second auto-hide and hiding cancels it.
		AnimatorSet animatorSet = new AnimatorSet();
		ObjectAnimator animator;
		if (isTimerShow) {
			animator = ObjectAnimator.ofFloat(mTimerView, "translationY", 0, -mTimerView.getHeight());
		}
		else {
			animator = ObjectAnimator.ofFloat(mTimerView, "translationY", -mTimerView.getHeight(), 0);
		}
		animator.setRepeatCount(0);
		animator.setDuration(600);
		animatorSet.playTogether(animator);
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				isAnimatorPlay = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {

				isAnimatorPlay = false;
				isTimerShow = !isTimerShow;
				if (isTimerShow) {
					timerHandler.postDelayed(runnable, 5000L);
				}
				else {
					timerHandler.removeCallbacks(runnable);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		if (!isAnimatorPlay) {
			animatorSet.start();
		}

		// Cancels any pending auto-hide while the bar is already hidden.
		if (!isTimerShow) {
			timerHandler.removeCallbacks(runnable);
		}

	}

	/**
	 * timeView未操作，自动隐藏
	 */

	Runnable runnable = new Runnable() {
		// Auto-hide posted five seconds after entry or after the bar is shown again; it hides the
		// bar only if it is visible.
		@Override
		public void run() {
			if (isTimerShow) {
				setAnimatorSet();
			}
			timerHandler.removeCallbacks(this);
		}
	};

	/**
	 * Checks every second until 10 s have passed since mAnchorLeaveChannelTime and then finishes
	 * the activity; onIMUserJoinGroup removes it when the host returns.
	 */
	public Runnable			mLeaveChannealRunnable	 = new Runnable() {
														 @Override
														 public void run() {
															 if (System.currentTimeMillis() - mAnchorLeaveChannelTime > 10 * 1000) {
																 runOnUiThread(new Runnable() {
																	 @Override
																	 public void run() {
																		 finish();
																	 }
																 });
															 }
															 else {
																 timerHandler.postDelayed(mLeaveChannealRunnable, 1000);
															 }
														 }
													 };

	/**
	 * Same polling, but stops recording once 10 s have passed.
	 */
	public Runnable			mStopRecordRunnable	 = new Runnable() {
														 @Override
														 public void run() {
															 if (System.currentTimeMillis() - mAnchorLeaveChannelTime > 10 * 1000) {
																 EasyLiveHelper.stopRecordService();
															 }
															 else {
																 timerHandler.postDelayed(mStopRecordRunnable, 1000);
															 }
														 }
													 };

	/**
	 * Starts the classroom with the agreement in the "agreement" extra; onCreate prefers the
	 * intent's data Uri when one is present.
	 */
	public static void jumpToClassroomActivity(Context context, String agreement) {
		Intent intent = new Intent(context, ClassroomActivity.class);
		intent.putExtra("agreement", agreement);
		context.startActivity(intent);
	}

}
