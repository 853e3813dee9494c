/*
 * Shows one question and its paged list of answers. The question sits in a header view above a
 * pull-to-refresh list. onCreate loads the question with getMineDatas, and only after that
 * response does getAnswerDatas fetch the first page of answers; later pages come through
 * loadMoreDatas, using the next-page URL kept in mNextUrl. The top-right icon, the edit/delete
 * chooser and the answer button all go through onClick. Flags set while the header is filled
 * (admin, owner, invited, followed) decide which actions appear. Results from the compose screen
 * come back through onActivityResult and trigger a reload or a local list update.
 */
package com.ralrano.model.zhiliao;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.ralrano.adapters.MPSZhiliaoDetailAdapter;
import com.ralrano.app.BaseActivity;
import com.ralrano.modules.ZhiliaoReplyEntity;
import com.ralrano.modules.ZhiliaoReplyEntity.ReplyResults;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.MPSImageLoader;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import gikoomlp.core.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface.NegativeClickListener;
import ralrano.core.component.MPSAlertInterface.PositiveClickListener;
import ralrano.core.component.MPSCustom1BDialog;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.MPSWaitDialog.OnDialogCancelListener;
import ralrano.core.component.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 知了问题详情页面<br>
 * 1.管理员模式下右上角显示更多图标，点击可删除问题<br>
 * 2.非管理员模式下，如果是创建者，显示更多图标，可编辑或删除问题<br>
 * 3.如果是非创建者且被邀请回答，则不显示关注按钮<br>
 * 4.如果是非创建者且未被邀请回答，则显示关注按钮<br>
 * 5.通过isEditAnswer区分编辑/删除的是问题还是回答
 */
public class MPSZhiLiaoDetailPager extends BaseActivity implements OnClickListener {
	public static final String				TAG					= "MPSZhiLiaoDetailPager";
	/**
	 * Intent extra key for the question id; onCreate reads it as an int into mId.
	 */
	public static final String				RECEIVE_ID			= "dataid";
	/**
	 * Question id used in every request URL and request body; it is -1 when the launching intent
	 * has no RECEIVE_ID extra.
	 */
	private int								mId;
	private VolleyRequestHelper				mRequestHelper;
	private MPSWaitDialog					mDialog;
	private PullToRefreshListView			pullToRefreshListView;
	/**
	 * Next-page URL copied from the last answer page. Load-more runs only when it is non-empty and
	 * not the literal text "null".
	 */
	private String							mNextUrl;
	/**
	 * Guards against overlapping load-more requests. loadMoreDatas sets it just before sending,
	 * and both of its listeners and the wait dialog's cancel clear it.
	 */
	private boolean							mIsLoadingMore		= false;
	private View							mHeadView;
	private LinearLayout					mFooterView;

	private ImageView						mBackImg;
	private TextView						mTitle;
	private TextView						mAnswerTitle;									// 问题 标题
	private TextView						mAnswerTime;									// 问题 发表时间
	private TextView						mAnswerAuthor;									// 问题 作者
	private TextView						mOwnerImage;									// 默认头像
	private TextView						mAnswerGaoshou1;								// 标签1
	private TextView						mAnswerGaoshou2;								// 标签2
	private TextView						mAnswerGaoshou3;								// 标签3
	private TextView						mReplayName;
	private TextView						mImg_head_arrow;
	private WebView							mWebview;
	private LinearLayout					mWebview_container;
	private ImageView						mAttentionImg;									// 关注 || 取消
	private TextView						mOrgName;										// 发布所属组织
	private RoundedImageView				mRoundedView;									// 图像

	private LinearLayout					mContent_gaoshou;								// 标签
	private LinearLayout					mBottomLayout;									// 底边栏

	private ListView						mAnswerList;
	/**
	 * The same list instance is handed to the adapter in initViews, so changes to it become
	 * visible after notifyDataSetChanged or setAdapter.
	 */
	private List<ReplyResults>				mList				= new ArrayList<ReplyResults>();
	private MPSZhiliaoDetailAdapter			mAdapter;

	/**
	 * Chooser view inflated once and reused for every question and answer. showChoseDialog
	 * relabels its two buttons on each call.
	 */
	private View							mImageChoseView;								// 编辑/删除选择框
	private Button							mEditItem;										// 编辑
	private Button							mDeleteItem;									// 删除
	private MPSCustom1BDialog				mCustomDialog;									// Dialog

	/**
	 * Whether the current user follows the question. onClick reads it to choose between
	 * cancelAttention and addAttention.
	 */
	private boolean							mIsAttention		= false;
	private ZhiliaoReplyEntity				replyListEntity		= null;
	/**
	 * Raw question JSON stored by setHeadViewContent. Editing the question passes it on as text,
	 * so it must be loaded before the edit button is used.
	 */
	private JSONObject						mQuestionJson;

	/**
	 * The three request codes are told apart in onActivityResult, so each must stay distinct.
	 */
	private final int						ANSWER_CALLBACK_CODE			= 100;			// 回答的requestCode
	private final int						EDIT_QUESTION_CALLBACK_CODE		= 101;			// 编辑问题的requestCode
	private final int						EDIT_REPLAY_CALLBACK_CODE		= 102;			// 编辑回答的requestCode

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhiliao_detail);
		// Without the extra, mId becomes -1 and the question URL ends in "-1".
		mId = getIntent().getIntExtra(RECEIVE_ID, -1);
		// mIsAdmin has to be set before any response reaches setHeadViewContent, because that
		// method chooses the icon behaviour from it.
		mIsAdmin = getIntent().getBooleanExtra("isAdmin", false);
		initViews();
		// Passing true shows the wait dialog. The answer fetch that follows the question response
		// is the one that dismisses it.
		getMineDatas(true);
	}

	private void initViews() {
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		// The wait dialog is cancelable. Cancelling it aborts the helper's pending requests and
		// clears mIsLoadingMore, so the next scroll to the bottom can try loading again.
		mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new OnDialogCancelListener() {
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
				mIsLoadingMore = false;
			}
		});
		// The header and footer are inflated without a parent because they are attached later
		// through addHeaderView and addFooterView.
		mHeadView = LayoutInflater.from(this).inflate(R.layout.zhiliao_detail_header, null);
		mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(ralrano.core.R.layout.mps_list_footer, null);
		// The footer stays hidden until a load-more request actually starts.
		mFooterView.setVisibility(View.GONE);
		mBackImg = (ImageView) findViewById(R.id.img_back_img);
		mTitle = (TextView) findViewById(R.id.tv_title_txt);
		mReplayName = (TextView) findViewById(R.id.qa_replay_name);
		mReplayName.setTextColor(AppColorConfig.TEXT_COLOR);

		mAnswerTitle = (TextView) mHeadView.findViewById(R.id.tv_header_title);
		mAnswerTime = (TextView) mHeadView.findViewById(R.id.tv_header_owner_time);
		mAnswerAuthor = (TextView) mHeadView.findViewById(R.id.tv_header_owner_name);
		mAnswerGaoshou1 = (TextView) mHeadView.findViewById(R.id.tv_header_gaoshou1);
		mAnswerGaoshou2 = (TextView) mHeadView.findViewById(R.id.tv_header_gaoshou2);
		mAnswerGaoshou3 = (TextView) mHeadView.findViewById(R.id.tv_header_gaoshou3);
		mAnswerGaoshou1.setTextColor(AppColorConfig.TEXT_COLOR);
		mAnswerGaoshou2.setTextColor(AppColorConfig.TEXT_COLOR);
		mAnswerGaoshou3.setTextColor(AppColorConfig.TEXT_COLOR);

		mOwnerImage = (TextView) mHeadView.findViewById(R.id.tv_header_owner_img_default);
		mOrgName = (TextView) mHeadView.findViewById(R.id.tv_header_org_name);
		mRoundedView = (RoundedImageView) mHeadView.findViewById(R.id.header_owner_img);

		mImg_head_arrow = (TextView) mHeadView.findViewById(R.id.img_head_arrow);
		mContent_gaoshou = (LinearLayout) mHeadView.findViewById(R.id.ll_content_gaoshou);
		mWebview_container = (LinearLayout) mHeadView.findViewById(R.id.ll_webview_container);

		mWebview = (WebView) mHeadView.findViewById(ralrano.core.R.id.webview);
		mWebview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mWebview.invalidate();
			}
		});
		mWebview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// The question body is loaded as an HTML string with scripts turned off, so only markup
		// and images render.
		mWebview.getSettings().setJavaScriptEnabled(false);
		mWebview.getSettings().setAppCacheEnabled(false);
		mWebview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebview.setHorizontalScrollBarEnabled(false);
		mWebview.setBackgroundColor(Color.TRANSPARENT);
		mWebview.getBackground().setAlpha(0);
		// 点击链接交给系统浏览器打开
		mWebview.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No installed app handles this link; stay on the page.
				}
				// Returning true stops the WebView from navigating itself; each tapped link goes
				// to an external viewer intent. A link no app can handle does nothing.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mWebview.invalidate();
			}
		});
		// Consuming the long press stops the WebView's own long-press handling, such as text
		// selection.
		mWebview.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				return true;
			}
		});

		mAttentionImg = (ImageView) findViewById(R.id.airplane_attention_img);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_listview);
		pullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the pull header with the current date and time, then reloads the question
				// and answers without the wait dialog.
				String label = DateUtils.formatDateTime(MPSZhiLiaoDetailPager.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				pullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getMineDatas(false);
			}
		});

		pullToRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Skips the event while a page is already loading, so reaching the bottom
				// repeatedly cannot send the same next URL twice.
				if (mIsLoadingMore) {
					return;
				}
				// The "null" comparison covers a JSON null that was turned into that text. In that
				// case no further page exists and the footer is hidden.
				if (!GeneralTools.isEmpty(mNextUrl) && !"null".equals(mNextUrl)) {
					mFooterView.setVisibility(View.VISIBLE);
					loadMoreDatas();
				} else {
					mFooterView.setVisibility(View.GONE);
				}
			}
		});

		mAnswerList = pullToRefreshListView.getRefreshableView();
		mAnswerList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		mAnswerList.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Only admins react to a long press, and only at list positions above 1. Lower
				// positions, among them the header view, fall through. Either way the press is
				// consumed by returning true.
				if (mIsAdmin && position > 1) {
					final ZhiliaoReplyEntity.ReplyResults deleteReplyResults = (ReplyResults) parent.getItemAtPosition(position);
					MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(MPSZhiLiaoDetailPager.this);
					builder.setTitle(ralrano.core.R.string.dialog_general_title);
					builder.setMessage(ralrano.core.R.string.zhiliao_delete_answer);
					builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new PositiveClickListener() {
						@Override
						public void onPositiveClick(Dialog dialog) {
							dialog.dismiss();
							deleteOneReplay(deleteReplyResults);
						}
					});
					builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, new NegativeClickListener() {
						@Override
						public void onNegativeClick(Dialog dialog) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
				// Returning true keeps the long press from also counting as a normal click.
				return true;
			}
		});
		mBottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);

		// 给点击事件
		mAttentionImg.setOnClickListener(this);
		mBottomLayout.setOnClickListener(this);
		mBackImg.setOnClickListener(this);
		mImg_head_arrow.setOnClickListener(this);

		// The header and footer must be added before setAdapter so the ListView wraps the adapter
		// with them.
		mAnswerList.addHeaderView(mHeadView);
		mAnswerList.addFooterView(mFooterView);
		// The adapter shares mList, the wait dialog and the request helper with this activity.
		mAdapter = new MPSZhiliaoDetailAdapter(this, mList, mDialog, mRequestHelper);
		mAnswerList.setAdapter(mAdapter);

		mImageChoseView = LayoutInflater.from(this).inflate(R.layout.head_dialog, null);
		// The two buttons keep their layout ids but act as edit and delete. onClick tells them
		// apart by comparing the view against mEditItem and mDeleteItem.
		mEditItem = (Button) mImageChoseView.findViewById(R.id.from_gallery);
		mDeleteItem = (Button) mImageChoseView.findViewById(R.id.from_camare);

		mEditItem.setOnClickListener(this);
		mDeleteItem.setOnClickListener(this);
	}

	/**
	 * 管理员删除指定回答
	 * 
	 */
	private void deleteOneReplay(final ReplyResults results) {
		// Admin path: it posts a JSON array holding the answer id to the admin endpoint on the
		// non-V2 host. Compare deleteOwerReplay, which sends an HTTP DELETE with the id in the
		// path.
		mDialog.show();
		Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				// Removes the answer locally instead of reloading, then recounts from the list
				// size. For example, with 3 answers left after removal the plural string shows 3,
				// and with 1 left the singular string shows 1.
				mList.remove(results);
				mTitle.setText(getString(mList.size() <= 1 ? ralrano.core.R.string.zhiliao_replycount_single : ralrano.core.R.string.zhiliao_replycount_mult, mList.size()));
				mAdapter.notifyDataSetChanged();
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				mDialog.dismiss();
				Toast.makeText(MPSZhiLiaoDetailPager.this, "删除回答失败！", Toast.LENGTH_SHORT).show();
				if (volleyError != null && volleyError.networkResponse != null) {
					int statusCode = volleyError.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(MPSZhiLiaoDetailPager.this);
					}
				}
			}
		};
		String url = AppConfig.getHost() + "social/admin/del/discuss/";
		JSONArray body = new JSONArray();
		// The body is an array holding one id, so the same endpoint form can take several ids.
		body.put(results.getId());
		mRequestHelper.getJSONObject4PostWithBodyArray(url, body, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
	}

	/**
	 * 用户删除自己的回答
	 * 
	 */
	private void deleteOwerReplay(final ReplyResults results) {
		mDialog.show();
		Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				mDialog.dismiss();
				mList.remove(results);
				mTitle.setText(getString(mList.size() <= 1 ? ralrano.core.R.string.zhiliao_replycount_single : ralrano.core.R.string.zhiliao_replycount_mult, mList.size()));
				mAdapter.notifyDataSetChanged();
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				mDialog.dismiss();
				Toast.makeText(MPSZhiLiaoDetailPager.this, "删除回答失败！", Toast.LENGTH_SHORT).show();
				if (volleyError != null && volleyError.networkResponse != null) {
					int statusCode = volleyError.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(MPSZhiLiaoDetailPager.this);
					}
				}
			}
		};
		// The answer id goes into the path on the V2 host, and a String response is enough because
		// only success matters.
		String url = AppConfig.getHostV2() + "social/plane/owner/discuss/" + results.getId() + "/";
		mRequestHelper.getString4Delete(url, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
	}

	/**
	 * 获取问题详情
	 * 
	 */
	private void getMineDatas(final boolean isShow) {
		// With no network it only shows a toast and ends any running pull refresh, so the pull
		// header does not stay stuck.
		if (!GeneralTools.isNetworkConnected()) {
			Toast.makeText(this, ralrano.core.R.string.common_network_disable, Toast.LENGTH_SHORT).show();
			pullToRefreshListView.onRefreshComplete();
			return;
		}
		if (isShow) {
			mDialog.show();
		}
		Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					GeneralTools.dazhi("问答详情----》" + response.toString());
					setHeadViewContent(response);
				}
				// The answer list is fetched even when the question response is null. Because the
				// first call shows the dialog and this one dismisses it, the two requests must
				// stay chained in this order.
				getAnswerDatas(false);
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// On failure the answers are never fetched, so the dialog and the refresh
				// indicator have to be closed here. A 401 or 403 status shows the expired-token
				// alert.
				mDialog.dismiss();
				pullToRefreshListView.onRefreshComplete();
				if (volleyError != null && null != volleyError.networkResponse) {
					int statusCode = volleyError.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(MPSZhiLiaoDetailPager.this);
					}
				}
			}
		};
		// The question id is appended with no trailing slash, unlike the other V2 paths in this
		// class.
		String url = AppConfig.getHostV2() + "social/plane/" + mId;
		mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
	}

	/**
	 * 获取答案列表
	 * 
	 */
	private void getAnswerDatas(boolean isShow) {
		if (isShow) {
			mDialog.show();
		}
		Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				pullToRefreshListView.onRefreshComplete();
				if (response != null) {
					GeneralTools.dazhi("回答列表--->" + response.toString());
					replyListEntity = GeneralTools.convertJsonToObject(response.toString(), ZhiliaoReplyEntity.class);
					mNextUrl = replyListEntity.getNext();
					// On the last page the footer is hidden. A non-empty next URL is kept for
					// onLastItemVisible.
					if (GeneralTools.isEmpty(mNextUrl) || "null".equals(mNextUrl)) {
						mFooterView.setVisibility(View.GONE);
					}
					// The title shows the server's total count, not the size of this page. A count
					// of 0 or 1 uses the singular string and anything above uses the plural.
					if (replyListEntity.getCount() <= 1) {
						mTitle.setText(getString(ralrano.core.R.string.zhiliao_replycount_single, replyListEntity.getCount()));
					} else {
						mTitle.setText(getString(ralrano.core.R.string.zhiliao_replycount_mult, replyListEntity.getCount()));
					}
					List<ReplyResults> questions = replyListEntity.getResults();
					// A non-empty first page replaces everything currently in the list, so a pull
					// refresh drops pages loaded earlier.
					if (questions != null && questions.size() > 0) {
						mList.clear();
						mList.addAll(questions);
						mAnswerList.setAdapter(mAdapter);
					} else {
						mList.clear();
						// With no answers, the list holds a single placeholder entry marked with
						// id -2. This gives the adapter one row to show; getCount has already set
						// the title.
						ReplyResults results = new ZhiliaoReplyEntity().new ReplyResults();
						results.setId(-2);
						mList.add(results);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				mDialog.dismiss();
				pullToRefreshListView.onRefreshComplete();
				if (volleyError != null && null != volleyError.networkResponse) {
					int statusCode = volleyError.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(MPSZhiLiaoDetailPager.this);
					}
				}
			}
		};
		// First answer page for this question; later pages follow the server's next URL as given.
		String url = AppConfig.getHostV2() + "social/plane/discuss/?plane=" + mId;
		mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
	}

	/**
	 * 加载更多回答
	 * 
	 */
	private void loadMoreDatas() {
		Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The flag is cleared first so a later scroll can page again even if parsing this
				// response fails.
				mIsLoadingMore = false;
				if (response != null) {
					replyListEntity = GeneralTools.convertJsonToObject(response.toString(), ZhiliaoReplyEntity.class);
					mNextUrl = replyListEntity.getNext();
					if (GeneralTools.isEmpty(mNextUrl) || "null".equals(mNextUrl)) {
						mFooterView.setVisibility(View.GONE);
					}
					List<ReplyResults> questions = replyListEntity.getResults();
					if (questions != null && questions.size() > 0) {
						// Appends the new page after the rows already in the list and updates
						// mNextUrl, so each scroll to the end fetches the following page.
						mList.addAll(questions);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				mIsLoadingMore = false;
				if (volleyError != null && null != volleyError.networkResponse) {
					int statusCode = volleyError.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(MPSZhiLiaoDetailPager.this);
					}
				}
			}
		};
		// The flag is set before the request is queued so any last-item event that arrives in
		// between returns early.
		mIsLoadingMore = true;
		mRequestHelper.getJSONObject4Get(mNextUrl, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
	}

	/**
	 * 添加关注
	 */
	private void addAttention() {
		if (!GeneralTools.isNetworkConnected()) {
			Toast.makeText(this, ralrano.core.R.string.common_network_disable, Toast.LENGTH_SHORT).show();
			return;
		}
		mDialog.show();
		Map<String, Object> params = new HashMap<String, Object>();
		// The follow request sends the question id as a JSON parameter named "plane".
		params.put("plane", mId);

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				if (response != null) {
					// A null response counts as failure and shows a toast. The followed state
					// changes only on a real response.
					mIsAttention = true;
					mAttentionImg.setImageResource(R.drawable.ic_v5_task_clloc);
				} else {
					GeneralTools.showToast(MPSZhiLiaoDetailPager.this, ralrano.core.R.string.zhiliao_http_error);
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				mDialog.dismiss();
				if (volleyError != null && null != volleyError.networkResponse) {
					int statusCode = volleyError.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(MPSZhiLiaoDetailPager.this);
					}
				}
			}
		};
		// Follow uses POST on this collection URL, and unfollow sends DELETE to the same path with
		// the question id and a trailing slash.
		String url = AppConfig.getHostV2() + "social/plane/relation/";
		mRequestHelper.getJSONObject4PostWithJsonParam(url, params, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
	}

	/**
	 * 取消关注
	 */
	private void cancelAttention() {
		mDialog.show();
		Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				mDialog.dismiss();
				// Any successful DELETE response switches the icon back to not-followed.
				mIsAttention = false;
				mAttentionImg.setImageResource(R.drawable.ic_v5_task_clloc_no);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				mDialog.dismiss();
				if (volleyError != null && null != volleyError.networkResponse) {
					int statusCode = volleyError.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(MPSZhiLiaoDetailPager.this);
					}
				}
			}
		};
		String url = AppConfig.getHostV2() + "social/plane/relation/" + mId + "/";
		mRequestHelper.getString4Delete(url, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
	}

	/**
	 * Read from the launching intent in onCreate. When true, the top-right icon offers deleting
	 * the question, and long-pressing an answer offers deleting that answer.
	 */
	private boolean mIsAdmin				= false;
	/**
	 * Set when the question has no body, so expanding the header does not show an empty web view.
	 */
	private boolean mIsContentNull			= false;
	/**
	 * Whether the header is expanded; toggled by the arrow branch in onClick.
	 */
	private boolean mIsOpen					= false;
	/**
	 * Remembers whether tags exist, so expanding the header restores the tag row only when it has
	 * content.
	 */
	private boolean mIsHasGaoShou			= false;
	/**
	 * True when the stored ue_id matches the question owner's id. It turns the icon into the
	 * edit/delete menu and makes deleteThisAirplane use the owner endpoint.
	 */
	private boolean mIsOwer					= false;								// 是否是主人
	/**
	 * Read from the question's "is_at" field. For non-owners it hides the follow icon.
	 */
	private boolean is_at					= false;								// 是否被邀请回答

	/**
	 * 设置问题详情
	 * 
	 * @param object
	 */
	private void setHeadViewContent(JSONObject object) {
		mQuestionJson = object;
		// The "null" comparison catches a JSON null, which optString returns as that text. Such a
		// title falls back to the no-title string.
		String topicTxt = object.optString("title").trim();
		if (!TextUtils.isEmpty(topicTxt) && !"null".equals(topicTxt)) {
			mAnswerTitle.setText(topicTxt);
		} else {
			mAnswerTitle.setText(ralrano.core.R.string.zhiliao_no_title);
		}

		// Image URLs are appended to the HTML body one per line at full width. For example, body
		// "abc" with two images becomes "abc", then an img tag for the first URL, then one for the
		// second.
		String content = object.optString("content");
		JSONArray images = object.optJSONArray("images");
		try {
			if (null != images && images.length() > 0) {

				for (int i = 0; i < images.length(); i++) {
					JSONObject jsonObject = images.getJSONObject(i);
					content = content + "\n" + "<img src=" + "\"" + jsonObject.optString("image") + "\"" + " width=\"100%\"/>";
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// An empty or "null" body hides the web view container and sets mIsContentNull for the
		// expand toggle.
		if (null != content && !TextUtils.isEmpty(content) && !"null".equals(content)) {
			// The body is loaded with no base URL, so relative links or image sources have nothing
			// to resolve against.
			mWebview.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
			mWebview_container.setVisibility(View.VISIBLE);
		} else {
			mIsContentNull = true;
			mWebview_container.setVisibility(View.GONE);
		}

		// 设置时间（真实值）
		String creatTime = object.optString("create_time");
		mAnswerTime.setText(GKUtils.getFormatDate(this, creatTime));

		try {
			JSONObject ownerObject = object.getJSONObject("owner_info");
			String realName = ownerObject.optString("real_name");
			String userName = ownerObject.optString("account_name");
			// The display name falls back from real_name to account_name, and then to "#" when
			// both are empty or "null".
			if (GeneralTools.isEmpty(realName) || "null".equals(realName)) {
				realName = userName;
			}
			if (GeneralTools.isEmpty(realName) || "null".equals(realName)) {
				realName = "#";
			}
			mAnswerAuthor.setText(realName);

			// 设置头像
			String icon = ownerObject.optString("icon");
			// With no icon URL, a default header is drawn from the name in the text view.
			// Otherwise the rounded image view loads the URL at 100 by 100.
			if (TextUtils.isEmpty(icon) || icon.equals("null")) {
				mOwnerImage.setVisibility(View.VISIBLE);
				mRoundedView.setVisibility(View.GONE);
				GeneralTools.showDefaultHeader(mOwnerImage, realName, true);
			} else {
				mRoundedView.setVisibility(View.VISIBLE);
				mOwnerImage.setVisibility(View.GONE);
				MPSImageLoader.showHttpImage(icon, mRoundedView, 100, 100);
			}

			is_at = object.optBoolean("is_at");
			String orgName = ownerObject.optString("org_name");
			mOrgName.setText(orgName);

			// 非管理员操作
			if (!mIsAdmin) {
				// With no stored ue_id the ownership check is skipped: mIsOwer stays false and the
				// icon keeps whatever visibility it already had.
				String ue_id = Preferences.getString("ue_id", "");
				if (!TextUtils.isEmpty(ue_id)) {
					// Ownership is decided by comparing text against owner_info.id. The owner
					// always gets the more icon instead of the follow icon.
					mIsOwer = ue_id.equals(ownerObject.optString("id"));
					if (mIsOwer) { // 我是创建者，可以编辑
						mAttentionImg.setVisibility(View.VISIBLE);
						mAttentionImg.setImageResource(R.drawable.ic_v4_member_detail_more);
					} else {
						if (is_at) { // 关注按钮隐藏
							mAttentionImg.setVisibility(View.GONE);
						} else {
							mAttentionImg.setVisibility(View.VISIBLE);
							if (!object.optBoolean("concern")) { // 未关注
								mIsAttention = false;
								mAttentionImg.setImageResource(R.drawable.ic_v5_task_clloc_no);
							} else {
								mIsAttention = true;
								mAttentionImg.setImageResource(R.drawable.ic_v5_task_clloc); // 已关注
							}
						}
					}
				}
			} else {
				mAttentionImg.setVisibility(View.VISIBLE);
				mAttentionImg.setImageResource(R.drawable.ic_v4_member_detail_more);
			}

			// Up to three subject names fill the three tag views. Unused slots become INVISIBLE
			// rather than GONE, so the row keeps its spacing. With 1 subject, tags 2 and 3 are
			// blank; with 5, only the first three appear.
			JSONArray subjects = object.optJSONArray("subjects");
			if (null != subjects && subjects.length() != 0) {
				mContent_gaoshou.setVisibility(View.VISIBLE);
				mIsHasGaoShou = true;
				// Tags 2 and 3 are made visible again first, because a previous load may have
				// hidden them.
				mAnswerGaoshou2.setVisibility(View.VISIBLE);
				mAnswerGaoshou3.setVisibility(View.VISIBLE);
				if (subjects.length() == 1) {
					mAnswerGaoshou1.setText(subjects.getJSONObject(0).optString("name"));
					mAnswerGaoshou2.setVisibility(View.INVISIBLE);
					mAnswerGaoshou3.setVisibility(View.INVISIBLE);
				} else if (subjects.length() == 2) {
					mAnswerGaoshou1.setText(subjects.getJSONObject(0).optString("name"));
					mAnswerGaoshou2.setText(subjects.getJSONObject(1).optString("name"));
					mAnswerGaoshou3.setVisibility(View.INVISIBLE);
				} else if (subjects.length() > 2) {
					mAnswerGaoshou1.setText(subjects.getJSONObject(0).optString("name"));
					mAnswerGaoshou2.setText(subjects.getJSONObject(1).optString("name"));
					mAnswerGaoshou3.setText(subjects.getJSONObject(2).optString("name"));
				}
			} else {
				mContent_gaoshou.setVisibility(View.GONE);
				mIsHasGaoShou = false;
			}
			// The expand arrow is hidden once the header has been filled.
			mImg_head_arrow.setVisibility(View.GONE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		// Dismissing the chooser here keeps it from staying tied to the window once the activity
		// leaves the foreground.
		if (null != mCustomDialog && mCustomDialog.isShowing()) {
			mCustomDialog.dismiss();
		}
		super.onPause();
	}

	/**
	 * Set by showChoseDialog and read when edit or delete is pressed. False means the action
	 * applies to the question.
	 */
	private boolean	isEditAnswer	= false;
	/**
	 * List index of the answer being edited or deleted. The question path stores -1, which the
	 * answer branches never read because isEditAnswer is false then.
	 */
	private int		editPosition	= -1;

	/**
	 * 显示编辑/删除选择框
	 */
	public void showChoseDialog(boolean isQuestion, int position) {
		// Both the labels and isEditAnswer are set before the dialog shows, so the buttons always
		// act on the item that opened the chooser.
		isEditAnswer = isQuestion ? false : true;
		editPosition = position;
		if (isQuestion) {
			mEditItem.setText("编辑该问题");
			mDeleteItem.setText("删除该问题");
		} else {
			mEditItem.setText("编辑该回答");
			mDeleteItem.setText("删除该回答");
		}
		// The dialog is built on first use and reused after that. A later call while it is open
		// closes it instead of showing it again.
		if (mCustomDialog == null) {
			MPSCustom1BDialog.Builder builder = new MPSCustom1BDialog.Builder(this);
			builder.setCustomView(mImageChoseView);
			builder.setOnPositiveClickListener(ralrano.core.R.string.edit_user_photo_cancel, new PositiveClickListener() {
				@Override
				public void onPositiveClick(Dialog dialog) {
					dialog.dismiss();
				}
			});
			mCustomDialog = builder.create();
			mCustomDialog.show();
		} else {
			if (mCustomDialog.isShowing()) {
				mCustomDialog.dismiss();
			} else {
				mCustomDialog.show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat taps are dropped, so one tap cannot send duplicate requests or open two
		// screens.
		if (GKUtils.isFastDoubleClick()) {
			return;
		}

		if (v == mBackImg) { // 点击返回按钮
			finish();
			overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
		} else if (v == mImg_head_arrow) { // 点击推开箭头
			// Expanding restores the body and tags only if they have content, and allows the title
			// up to 50 lines. Collapsing hides both and cuts the title to 3 lines.
			if (!mIsOpen) {
				if (!mIsContentNull) {
					mWebview_container.setVisibility(View.VISIBLE);
				}
				if (mIsHasGaoShou) {
					mContent_gaoshou.setVisibility(View.VISIBLE);
				}
				mImg_head_arrow.setText(ralrano.core.R.string.zhiliao_push_content);
				mAnswerTitle.setMaxLines(50);
				mIsOpen = true;
			} else {
				mWebview_container.setVisibility(View.GONE);
				mImg_head_arrow.setText(ralrano.core.R.string.zhiliao_pull_content);
				mContent_gaoshou.setVisibility(View.GONE);
				mAnswerTitle.setMaxLines(3);
				mIsOpen = false;
			}
		} else if (v == mAttentionImg) { // 关注 || 取消关注
			// Three roles share this icon: admins get a delete confirmation, owners get the
			// edit/delete chooser, and everyone else toggles follow based on mIsAttention.
			if (mIsAdmin) {
				MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
				builder.setTitle(ralrano.core.R.string.dialog_general_title);
				builder.setMessage(ralrano.core.R.string.zhiliao_delete_qustion);
				builder.setOnPositiveClickListener(ralrano.core.R.string.register_submit_btn_txt, new PositiveClickListener() {
					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
						deleteThisAirplane();
					}
				});
				builder.setOnNegativeClickListener(ralrano.core.R.string.register_cancel_btn_txt, null);
				builder.create().show();
			} else {
				if (mIsOwer) {// 编辑
					showChoseDialog(true, -1);
				} else {
					if (mIsAttention) { // 取消关注
						cancelAttention();
					} else { // 添加关注
						addAttention();
					}
				}
			}
		} else if (v == mEditItem) { // 编辑

			// The chooser is closed before the compose screen opens, so it is not left showing
			// when the user returns.
			mCustomDialog.dismiss();
			if (isEditAnswer) { // 编辑回答
				Intent mIntent = new Intent(this, MPSSendQuestionPager.class);
				mIntent.putExtra("reply_mode", true);
				mIntent.putExtra("reply_edit", true); // 标记修改
				// reply_id carries the question id, and reply_edit_id carries the answer's own id
				// as text. The result comes back to onActivityResult under
				// EDIT_REPLAY_CALLBACK_CODE.
				mIntent.putExtra("reply_id", mId);
				mIntent.putExtra("reply_edit_id", mList.get(editPosition).getId() + "");
				mIntent.putExtra("reply_content", mList.get(editPosition).getContent());
				GeneralTools.dazhi("id-----" + mList.get(editPosition).getId());
				startActivityForResult(mIntent, EDIT_REPLAY_CALLBACK_CODE);
				overridePendingTransition(R.anim.v4_anim_bottom_in_3s, R.anim.v4_anim_zoomout_95p_3s);
			} else { // 编辑问题
				Intent mIntent = new Intent(this, MPSSendQuestionPager.class);
				mIntent.putExtra("is_edit_question", true);
				// The compose screen gets the whole question JSON as text for prefilling. On
				// return, EDIT_QUESTION_CALLBACK_CODE reloads the header.
				mIntent.putExtra("question_json", mQuestionJson.toString());
				startActivityForResult(mIntent, EDIT_QUESTION_CALLBACK_CODE);
				overridePendingTransition(R.anim.v4_anim_bottom_in_3s, R.anim.v4_anim_zoomout_95p_3s);
			}
		} else if (v == mDeleteItem) { // 删除
			mCustomDialog.dismiss();
			// The message defaults to the question text and is replaced by the answer text when an
			// answer is being removed.
			MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
			builder.setTitle(ralrano.core.R.string.dialog_general_title);
			builder.setMessage(ralrano.core.R.string.zhiliao_delete_qustion);
			if (isEditAnswer) {
				builder.setMessage(ralrano.core.R.string.zhiliao_delete_answer);
			}
			builder.setOnPositiveClickListener(ralrano.core.R.string.register_submit_btn_txt, new PositiveClickListener() {
				@Override
				public void onPositiveClick(Dialog dialog) {
					dialog.dismiss();
					// Confirming deletes the owner's answer at editPosition through the DELETE
					// endpoint, or the whole question otherwise.
					if (isEditAnswer) {
						ReplyResults results = mList.get(editPosition);
						deleteOwerReplay(results);
					} else {
						deleteThisAirplane();
					}
				}
			});
			builder.setOnNegativeClickListener(ralrano.core.R.string.register_cancel_btn_txt, null);
			builder.create().show();
		} else if (v == mBottomLayout) { // 回答
			// Opens the compose screen in reply mode for this question; a successful post comes
			// back as ANSWER_CALLBACK_CODE.
			Intent mIntent = new Intent(this, MPSSendQuestionPager.class);
			mIntent.putExtra("reply_mode", true);
			mIntent.putExtra("reply_id", mId);
			startActivityForResult(mIntent, ANSWER_CALLBACK_CODE);
			overridePendingTransition(R.anim.v4_anim_bottom_in_3s, R.anim.v4_anim_zoomout_95p_3s);
		}
	}

	/**
	 * 删除整个问题
	 */
	private void deleteThisAirplane() {
		// On success the screen closes, because the question no longer exists.
		mDialog.show();
		Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
				finish();
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				mDialog.dismiss();
				// A 401 or 403 shows the expired-token alert. The failure toast appears only when
				// there is no network response at all; other HTTP errors stay silent.
				if (volleyError != null && null != volleyError.networkResponse) {
					int statusCode = volleyError.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(MPSZhiLiaoDetailPager.this);
					}
				} else
					Toast.makeText(MPSZhiLiaoDetailPager.this, "删除问题失败！", Toast.LENGTH_SHORT).show();
			}
		};
		// The admin endpoint is the default, and an owner switches to the owner endpoint. Both use
		// the non-V2 host and a one-element id array.
		String url = AppConfig.getHost() + "social/admin/del/planes/";
		if (mIsOwer) {
			url = AppConfig.getHost() + "social/owner/del/planes/";
		}
		JSONArray body = new JSONArray();
		body.put(mId);
		mRequestHelper.getJSONObject4PostWithBodyArray(url, body, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so nothing reloads unless the compose screen
		// reports RESULT_OK.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == ANSWER_CALLBACK_CODE) { // 用户问答 或者 管理员问答
				// For a plain user, posting an answer marks the question as followed only on
				// screen, without a request, and then the first answer page is fetched again with
				// the dialog.
				if (!mIsAdmin && !mIsOwer) {
					mIsAttention = true;
					mAttentionImg.setImageResource(R.drawable.ic_v5_task_clloc);
				}
				getAnswerDatas(true);
			} else if (requestCode == EDIT_QUESTION_CALLBACK_CODE) { // 修改问题，刷新页面
				getMineDatas(true);
			} else if (requestCode == EDIT_REPLAY_CALLBACK_CODE) { // 修改回答
				// The edited text is read from the "description" extra and written into the item
				// at editPosition, so the list updates without a network reload.
				String description = data.getStringExtra("description");
				mList.get(editPosition).setContent(description);
				mAdapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 右滑出屏
	 */
	@Override
	public void onBackPressed() {
		// Finishing here as well lets the same exit animation as the back icon play.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
	}

	@Override
	protected void onDestroy() {
		// The WebView is detached from its container before destroy(), so it is no longer in the
		// layout when it is torn down.
		mWebview_container.removeView(mWebview);
		mWebview.removeAllViews();
		mWebview.destroy();
		super.onDestroy();
	}

	/**
	 * 开启右滑屏
	 */
	@Override
	public boolean isUseGestureView() {
		return true;
	}
}
