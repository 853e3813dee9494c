/*
 * Shows the replies to a post, each with its author, HTML content in a WebView, approval count,
 * pinned marker and edit button. A reply with id -2 is drawn as an empty-state view instead of a
 * reply row. Tapping the approval area checks for double taps, a prior approval and self-approval.
 * When those checks pass, it calls addApprove. addApprove sends a PUT through the shared request
 * helper while the wait dialog is showing. On success it updates the reply in list and redraws.
 * Edit taps are passed to the owning pager's showChoseDialog.
 */
package com.ralrano.adapters;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.model.zhiliao.MPSZhiLiaoDetailPager;
import com.ralrano.modules.ZhiliaoReplyEntity;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.MPSImageLoader;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.RoundedImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MPSZhiliaoDetailAdapter extends ArrayAdapter<ZhiliaoReplyEntity.ReplyResults> {

    /**
     * The owning pager serves both as the Context for inflation and toasts and as the target for
     * edit-dialog calls.
     */
    private MPSZhiLiaoDetailPager mContext;
    /**
     * Shown when an approval request starts and dismissed in both the success and the error
     * listener.
     */
    private MPSWaitDialog mDialog;
    private VolleyRequestHelper mRequestHelper;

    public MPSZhiliaoDetailAdapter(MPSZhiLiaoDetailPager context, List<ZhiliaoReplyEntity.ReplyResults> replyResults,
                                   MPSWaitDialog diaog, VolleyRequestHelper requestHelper) {
        super(context, 0, replyResults);
        this.mContext = context;
        this.mDialog = diaog;
        this.mRequestHelper = requestHelper;
        this.list = replyResults;
    }

    /**
     * The reply list given to the constructor and to super. Approval state, count and pin flag are
     * read and written through it by position.
     */
    private List<ZhiliaoReplyEntity.ReplyResults> list;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ZhiliaoReplyEntity.ReplyResults replyResult = getItem(position);
        // An id of -2 marks the empty-state placeholder. It is inflated fresh each time and gets
        // no ViewHolder tag.
        if (replyResult.getId() == -2) {
            convertView = View.inflate(mContext, R.layout.v4_answer_empty_view, null);
            // When GeneralTools.isZh reports false, the placeholder shows the alternate empty
            // image.
            if (!GeneralTools.isZh(mContext)) {
                ((ImageView)convertView.findViewById(R.id.img_answer_empty)).setImageResource(R.drawable.ic_v4_airplane_empty_en);
            }
        } else {
            ViewHolder viewholder;
            // The instanceof test keeps a recycled empty-state view, whose tag holds no
            // ViewHolder, from being cast. A new reply row is inflated instead.
            if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                viewholder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.zhiliao_detail_item, null);

                viewholder.ownerName = (TextView) convertView.findViewById(R.id.tv_answer_owner_name);
                viewholder.orgName = (TextView) convertView.findViewById(R.id.tv_item_org_name);
                viewholder.answerNum = (TextView) convertView.findViewById(R.id.tv_answer_owner_count);
                viewholder.top = (TextView) convertView.findViewById(R.id.top_tv);
                viewholder.headDefault = (TextView) convertView.findViewById(R.id.tv_answer_owner_img_default);
                viewholder.time = (TextView) convertView.findViewById(R.id.tv_answer_owner_time);
                viewholder.img_zan = (ImageView) convertView.findViewById(R.id.img_answer_zan);
                viewholder.img_edit = (ImageView) convertView.findViewById(R.id.img_answer_edit);
                viewholder.headPhoto = (RoundedImageView) convertView.findViewById(R.id.answer_owner_img);
                viewholder.ll_answer_zan = (LinearLayout) convertView.findViewById(R.id.ll_answer_zan);
                viewholder.webView = (WebView) convertView.findViewById(R.id.itme_webview);
                viewholder.ll_web_contain = (LinearLayout) convertView.findViewById(R.id.ll_webview_item);
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }

            // Listeners are set again on every bind because a recycled row would otherwise keep
            // the position and reply of the row it last showed.
            viewholder.ll_answer_zan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (GKUtils.isFastDoubleClick()) {
                        return;
                    }
                    if (list.get(position).getHas_approved()) {
                        // 已点赞过
                        Toast.makeText(mContext, ralrano.core.R.string.zhiliao_answer_zan, Toast.LENGTH_SHORT).show();
                    } else {
                        // Self-approval is refused when the stored "ue_id" equals the author's id
                        // converted to a string.
                        String ueid = Preferences.getString("ue_id", "");
                        if (!TextUtils.isEmpty(ueid) && ueid
                                .equals(replyResult.getUser_info().getId() + "")) {
                            // 不能赞自己
                            Toast.makeText(mContext, ralrano.core.R.string.zhiliao_not_able, Toast.LENGTH_SHORT).show();
                        } else {
                            addApprove(position);
                        }
                    }
                }
            });


            // Content is rendered as UTF-8 HTML with no base URL. Empty content hides the whole
            // WebView container.
            if (!TextUtils.isEmpty(replyResult.getContent())) {
                viewholder.ll_web_contain.setVisibility(View.VISIBLE);
                viewholder.webView.loadDataWithBaseURL(null, replyResult.getContent(), "text/html", "utf-8", null);
            } else {
                viewholder.ll_web_contain.setVisibility(View.GONE);
            }

            viewholder.answerNum.setText(replyResult.getUp_number() + "");

            String realName = replyResult.getUser_info().getReal_name();
            String account_name = replyResult.getUser_info().getAccount_name();
            String icon = replyResult.getUser_info().getIcon();
            // A blank or "null" real name falls back to the account name, and that name is also
            // used by the default header below.
            if (GeneralTools.isEmpty(realName) || "null".equals(realName)) {
                realName = account_name;
            }

            viewholder.ownerName.setText(realName);
            viewholder.orgName.setText(replyResult.getUser_info().getOrg_name());

            // With an icon URL, the photo is loaded with a default image as placeholder. Without
            // one, a text header built from the display name is shown instead.
            if (!GeneralTools.isEmpty(icon) && !"null".equals(icon)) {
                viewholder.headPhoto.setVisibility(View.VISIBLE);
                viewholder.headDefault.setVisibility(View.GONE);
                MPSImageLoader.showHttpImageNotAnim(icon, viewholder.headPhoto, R.drawable.user_default_icon);
            } else {
                viewholder.headPhoto.setVisibility(View.GONE);
                viewholder.headDefault.setVisibility(View.VISIBLE);
                GeneralTools.showDefaultHeader(viewholder.headDefault, realName, true);
            }

            viewholder.time.setText(GKUtils.getFormatDate(mContext, replyResult.getCreate_time()));

            // isOwner stays false when no "ue_id" is stored; otherwise it is the result of
            // comparing it with the author's id.
            String ueid = Preferences.getString("ue_id", "");
            boolean isOwner = false;
            if (!TextUtils.isEmpty(ueid)) {
                isOwner = ueid.equals(replyResult.getUser_info().getId());
            }

            if (isOwner) {
                viewholder.img_edit.setVisibility(View.VISIBLE);
            } else {
                viewholder.img_edit.setVisibility(View.GONE);
            }
            // Passes false and this row's position to the pager, which decides what the dialog
            // offers.
            viewholder.img_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.showChoseDialog(false, position);
                }
            });


            // Red marks a reply the user has approved, grey one they have not. After addApprove
            // succeeds, the redraw switches it to red.
            if (list.get(position).getHas_approved()) {
                viewholder.img_zan.setImageResource(R.drawable.ic_v4_airplane_good_red);
            } else {
                viewholder.img_zan.setImageResource(R.drawable.ic_v4_airplane_good_grey);
            }

            // The pin label takes the app's configured text color and is shown only for replies
            // flagged set_top.
            viewholder.top.setTextColor(AppColorConfig.TEXT_COLOR);
            if (list.get(position).getSet_top()) {
                viewholder.top.setVisibility(View.VISIBLE);
            } else {
                viewholder.top.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView img_zan;
        ImageView img_edit;
        LinearLayout ll_answer_zan;
        WebView webView;
        LinearLayout ll_web_contain;
        TextView ownerName;
        TextView orgName;
        TextView answerNum;
        TextView top;
        TextView headDefault;
        TextView time;
        RoundedImageView headPhoto;
    }

    /**
     * The request has to finish before the row changes. Nothing is updated locally until the
     * success listener runs, so a failed request leaves the count and icon as they were.
     */
    public void addApprove(final int position) {
        mDialog.show();
        Map<String, Object> map = new HashMap<>();
        map.put("approve", true);
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                // A null response leaves the reply unchanged and shows the error toast.
                if (response != null) {
                    // The count is updated locally instead of being fetched again. For example, an
                    // up_number of 4 becomes 5, and the redraw shows "5" with the red icon.
                    list.get(position).setHas_approved(true);
                    list.get(position).setUp_number(list.get(position).getUp_number() + 1);
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(mContext, ralrano.core.R.string.zhiliao_http_error, Toast.LENGTH_SHORT).show();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                // A 401 or 403 prompts the token-expired alert. Other failures show the error
                // toast.
                if (error != null && error.networkResponse != null) {
                    int code = error.networkResponse.statusCode;
                    if (code == 401 || code== 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
                        return;
                    }
                }
                Toast.makeText(mContext, ralrano.core.R.string.zhiliao_http_error, Toast.LENGTH_SHORT).show();
            }
        };
        // The reply's id is placed in the path, followed by a trailing slash, and the body is
        // {"approve": true}.
        String urlStr = AppConfig.getHostV2() + "social/plane/discuss/" + list.get(position).getId() + "/";
        mRequestHelper.getJSONObject4Put(urlStr, map, AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);
    }
}
