package com.ralrano.model.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.model.home.MPSHomeSearchPager;
import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.model.zhiliao.MPSQAPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.MPSImageLoader;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Find tab with a search entry, the two latest news items and the two latest Q&A threads. It tells
 * the host whether any new-content dot is visible.
 */
public class TabFindFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "TabFindFragment";

    private LinearLayout mSearchBtn;
    private RelativeLayout mNewsLinkBtn;
    private LinearLayout mNewsContainer;
    private ImageView mNewsDot;

    private RelativeLayout mWendaLinkBtn;
    private LinearLayout mWendaContainer;
    private TextView mWendaDotLabel;
    private ImageView mWendaDot;

    private VolleyRequestHelper mRequestHelper;

    private TabActionListener mTabActionListener;

    @Override
    public void onAttach(Activity activity) {
        try {
            // Only an MPSMainPager host gets dot-state callbacks. With any other host
            // mTabActionListener stays null, and notifyFindTabDotChanged does nothing.
            if (activity instanceof MPSMainPager) {
                mTabActionListener = (MPSMainPager) activity;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.tab_find_content_pager, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();

        // For this one package build, the Q&A page opens on top of this tab every time the view is
        // created.
        if (AppConfig.ITVALUE_PACKAGE.equals(AppConfig.getPackage())) {
            startActivity(new Intent(getActivity(), MPSQAPager.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // All three requests run on every resume, so dots and previews change after returning from
        // the pages opened here.
        getWendaNewReplyCount();
        getWendaTwoDetailItems();
        getNewsTwoDetailItems();
    }

    private void initViews() {
        mRequestHelper = AppConfig.getRequestHelper(TAG);

        mSearchBtn = (LinearLayout) getView().findViewById(R.id.tab_find_search_btn);
        mNewsLinkBtn = (RelativeLayout) getView().findViewById(R.id.tab_find_news_btn);
        mNewsContainer = (LinearLayout) getView().findViewById(R.id.tab_find_news_content);
        mNewsDot = (ImageView) getView().findViewById(R.id.tab_find_news_dot);
        mWendaLinkBtn = (RelativeLayout) getView().findViewById(R.id.tab_find_wenda_btn);
        mWendaContainer = (LinearLayout) getView().findViewById(R.id.tab_find_wenda_content);
        mWendaDotLabel = (TextView) getView().findViewById(R.id.tab_find_wenda_dot_text);
        mWendaDot = (ImageView) getView().findViewById(R.id.tab_find_wenda_dot);

        mSearchBtn.setOnClickListener(this);
        mNewsLinkBtn.setOnClickListener(this);
        mWendaLinkBtn.setOnClickListener(this);

        // Some package builds rename the news and Q&A section labels. Any other package keeps the
        // labels from the layout.
        if (AppConfig.HOMEINNS_PACKAGE.equals(AppConfig.getPackage())) {
            ((TextView) getView().findViewById(R.id.tab_find_wenda_label)).setText("知库");
        }
        if (AppConfig.KOOKO_PACKAGE.equals(AppConfig.getPackage())) {
            ((TextView) getView().findViewById(R.id.tab_find_news_label)).setText("公告");
        }
        if (AppConfig.LEVOKE_PACKAGE.equals(AppConfig.getPackage())) {
            ((TextView) getView().findViewById(R.id.tab_find_news_label)).setText("资讯");
        }
        if (AppConfig.RYBBABY_PACKAGE.equals(AppConfig.getPackage())) {
            ((TextView) getView().findViewById(R.id.tab_find_wenda_label)).setText("答疑解惑");
            ((TextView) getView().findViewById(R.id.tab_find_news_label)).setText("品牌动态");
        }
    }

    @Override
    public void onClick(View v) {
        // A click that comes too soon after the previous one is dropped, so a double tap cannot
        // open the same page twice.
        if (GKUtils.isFastDoubleClick()) {
            return;
        }

        if (v == mNewsLinkBtn) {
            Intent intent = new Intent(getActivity(), MPSNewsPager.class);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
        } else if (v == mWendaLinkBtn) {
            Intent intent = new Intent(getActivity(), MPSQAPager.class);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
        } else if (v == mSearchBtn) {
            Intent intent = new Intent(getActivity(), MPSHomeSearchPager.class);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
        }
    }

    /**
     * Fetches how many new replies the user has in Q&A. A total of 1 uses the singular label and 2
     * or more the plural one. A total of 0, or a missing "total", hides both the label and the
     * dot.
     */
    public void getWendaNewReplyCount() {
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    return;
                }

                try {
                    // The response can arrive after the fragment is detached, and getString and
                    // the views need it attached.
                    if (!isAdded()) return;

                    JSONObject detailJSON = response.optJSONObject("detail");
                    int total = detailJSON.optInt("total");

                    if (total > 0) {
                        mWendaDotLabel.setVisibility(View.VISIBLE);
                        mWendaDot.setVisibility(View.VISIBLE);
                        if (total > 1) {
                            mWendaDotLabel.setText(getString(R.string.tab_wenda_dot_complex_text, total));
                        } else {
                            mWendaDotLabel.setText(getString(R.string.tab_wenda_dot_singular_text, total));
                        }
                    } else {
                        mWendaDotLabel.setVisibility(View.GONE);
                        mWendaDot.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This runs even when parsing threw, so the host's dot is worked out again from
                // whatever visibility the two dots have now.
                notifyFindTabDotChanged();;
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors without an HTTP response are ignored. Only 401 and 403 raise the
                // expired-token alert, and other status codes do nothing.
                if(null == error || null == error.networkResponse){
                    return ;
                }

                int statusCode = error.networkResponse.statusCode;
                switch(statusCode){
                    case 401:
                    case 403:
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                        break;
                }
            }
        };

        String url = AppConfig.getHostV2() + "social/plane/relation/new-message/";
        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);
    }

    /**
     * Loads the two most recently updated Q&A threads (count=2, newest update first) into
     * mWendaContainer.
     */
    private void getWendaTwoDetailItems() {
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isAdded()) return;

                if (response == null) {
                    return;
                }
                try {
                    // The list is cleared before the empty check, so an empty result removes the
                    // items shown before. The container's visibility is left as it was.
                    mWendaContainer.removeAllViews();

                    JSONArray detailArray = response.optJSONArray("results");
                    if (detailArray == null || detailArray.length() == 0) {
                        return;
                    }

                    for (int i = 0; i < detailArray.length(); i++) {
                        final JSONObject jsonObj = detailArray.optJSONObject(i);

                        View wendaItemView = getActivity().getLayoutInflater().inflate(R.layout.qa_list_item, null);

                        TextView itemCenterText = (TextView) wendaItemView.findViewById(R.id.itemCenterText);
                        TextView replyCountText = (TextView) wendaItemView.findViewById(R.id.reply_num);
                        TextView attCountText = (TextView) wendaItemView.findViewById(R.id.att_num);

                        // optString gives "" for a missing title. The text "null" is also treated
                        // as no title, and both show the placeholder string.
                        String title = jsonObj.optString("title").trim();
                        if (GeneralTools.isEmpty(title) || "null".equals(title)) {
                            itemCenterText.setText(ralrano.core.R.string.zhiliao_no_title);
                        } else {
                            itemCenterText.setText(title);
                        }
                        // optInt gives 0 when a count is missing or not numeric.
                        replyCountText.setText(jsonObj.optInt("discuss_count") + "");
                        attCountText.setText(jsonObj.optInt("concern_count") + "");

                        wendaItemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (GKUtils.isFastDoubleClick()) {
                                    return;
                                }

                                Intent intent = new Intent(getActivity(), MPSQAPager.class);
                                intent.putExtra("open_detail", true);
                                // These extras make MPSQAPager open this thread's detail under its
                                // find tab. A thread without an id opens with id 0.
                                intent.putExtra("open_detail_id", jsonObj.optInt("id", 0));
                                intent.putExtra("open_mine_tab", false);
                                intent.putExtra("open_find_tab", true);
                                getActivity().startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
                            }
                        });

                        mWendaContainer.addView(wendaItemView);
                        // The container becomes visible only once at least one item has been
                        // added.
                        mWendaContainer.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(null == error || null == error.networkResponse){
                    return ;
                }

                int statusCode = error.networkResponse.statusCode;
                switch(statusCode){
                    case 401:
                    case 403:
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                        break;
                }
            }
        };

        String url = AppConfig.getHostV2() + "social/plane/?count=2&order=-last_update_time";
        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);
    }

    /**
     * Loads the two newest news items (count=2, ordered by create_time descending). The news dot
     * shows when the first item's last_update_time is later than the stored "new_join_time".
     */
    public void getNewsTwoDetailItems() {
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isAdded()) return;

                if (response == null) {
                    return;
                }

                JSONArray detailArray = response.optJSONArray("results");
                if (detailArray == null || detailArray.length() == 0) {
                    return;
                }

                try {
                    // Only the first result decides the dot.
                    JSONObject lastUpdateObject = detailArray.optJSONObject(0);
                    String lastUpdateTime = lastUpdateObject.optString("last_update_time");
                    // "kk" is hour-of-day 1–24, and parsing uses the default time zone. A time
                    // that fails to parse throws, and the catch below skips the rest, so the old
                    // items stay.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
                    Date updateTime = format.parse(lastUpdateTime);
                    // When no "new_join_time" is stored the default is 0, so any time that parses
                    // shows the dot.
                    if (updateTime.getTime() > Preferences.getLong("new_join_time", 0L)) {
                        mNewsDot.setVisibility(View.VISIBLE);
                    } else {
                        mNewsDot.setVisibility(View.GONE);
                    }

                    // The list is cleared only after the dot check has succeeded.
                    mNewsContainer.removeAllViews();

                    for (int i = 0; i < detailArray.length(); i++) {
                        final JSONObject result = detailArray.optJSONObject(i);

                        View newsItemView = getActivity().getLayoutInflater().inflate(R.layout.v4_tab_find_news_item, null);

                        ImageView newsImage = (ImageView) newsItemView.findViewById(R.id.news_image);
                        TextView newsTitle = (TextView) newsItemView.findViewById(R.id.news_title);
                        TextView newsLabel = (TextView) newsItemView.findViewById(R.id.news_label);
                        TextView broswerCount = (TextView) newsItemView.findViewById(R.id.news_broswer_count);
                        ImageView praiseIcon = (ImageView) newsItemView.findViewById(R.id.news_praise_icon);
                        TextView praiseCount = (TextView) newsItemView.findViewById(R.id.news_praise_count);
                        ImageView commentIcon = (ImageView) newsItemView.findViewById(R.id.news_comment_icon);
                        TextView commentCount = (TextView) newsItemView.findViewById(R.id.news_comment_count);
                        ImageView shareIcon = (ImageView) newsItemView.findViewById(R.id.news_share_icon);
                        TextView shareCount = (TextView) newsItemView.findViewById(R.id.news_share_count);

                        // Praise and comment views show only when is_comment is true. Share views
                        // show only when share_able is exactly 1.
                        boolean isCommnetEnable = result.optBoolean("is_comment", false);
                        if (isCommnetEnable) {
                            commentIcon.setVisibility(View.VISIBLE);
                            praiseIcon.setVisibility(View.VISIBLE);
                            commentCount.setVisibility(View.VISIBLE);
                            praiseCount.setVisibility(View.VISIBLE);
                        } else {
                            commentIcon.setVisibility(View.GONE);
                            praiseIcon.setVisibility(View.GONE);
                            commentCount.setVisibility(View.GONE);
                            praiseCount.setVisibility(View.GONE);
                        }

                        int shareable = result.optInt("share_able");
                        boolean isShareEnable = shareable == 1;
                        if (isShareEnable) {
                            shareIcon.setVisibility(View.VISIBLE);
                            shareCount.setVisibility(View.VISIBLE);
                        } else {
                            shareIcon.setVisibility(View.GONE);
                            shareCount.setVisibility(View.GONE);
                        }

                        // An empty cover shows the loading placeholder drawable and fetches
                        // nothing.
                        String bigCover = result.optString("big_cover");
                        if (GeneralTools.isEmpty(bigCover) || "null".endsWith(bigCover)) {
                            newsImage.setImageResource(R.drawable.display_image_onloading_large);
                        } else {
                            MPSImageLoader.showHttpImageNotAnim(bigCover, newsImage);
                        }

                        newsTitle.setText(result.optString("name"));
                        newsLabel.setText(result.optString("category_name"));
                        // optString gives "" for a missing count, so the field shows empty rather
                        // than 0.
                        broswerCount.setText(result.optString("click_times"));
                        praiseCount.setText(result.optString("praise_num"));
                        commentCount.setText(result.optString("comment_num"));
                        shareCount.setText(result.optString("share_num"));

                        newsItemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (GKUtils.isFastDoubleClick()) {
                                    return;
                                }

                                Intent intent = new Intent(getActivity(), MPSNewsPager.class);
                                intent.putExtra("open_detail", true);
                                // The id and comment count default to 0 when absent.
                                intent.putExtra("open_news_id", result.optInt("id", 0));
                                intent.putExtra("open_news_comment_count", result.optInt("comment_num", 0));
                                getActivity().startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
                            }
                        });

                        mNewsContainer.addView(newsItemView);
                        mNewsContainer.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                notifyFindTabDotChanged();;
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(null == error || null == error.networkResponse){
                    return ;
                }

                int statusCode = error.networkResponse.statusCode;
                switch(statusCode){
                    case 401:
                    case 403:
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                        break;
                }
            }
        };

        // News uses getHost(), while both Q&A requests use getHostV2().
        String url = AppConfig.getHost() + "news/mobile/?count=2&order=-create_time";
        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);
    }

    /**
     * Reports true when either dot is visible. It is called after both the reply-count and news
     * responses, and each call reads both views, so the host gets the combined state.
     */
    private void notifyFindTabDotChanged() {
        if (mTabActionListener != null) {
            if (mNewsDot.getVisibility() == View.VISIBLE || mWendaDot.getVisibility() == View.VISIBLE) {
                mTabActionListener.onTabFindStatusChanged(true);
            } else {
                mTabActionListener.onTabFindStatusChanged(false);
            }
        }
    }
}
