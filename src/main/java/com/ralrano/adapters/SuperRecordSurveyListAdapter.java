/*
 * Renders a list of survey questions, each a JSONObject, as rows that show a 1-based number, the
 * question text, an optional grid of attached media, and a result block picked by question_type.
 * Single-choice (1) and multi-choice (2) questions get one bar per option, built by
 * buildSurveyOptionView. Each bar is colored from the shared drawables array, which
 * initDrawableArray must refill first. Open questions (3) get one row per respondent from
 * buildSurveyOpenView. Media taps go to the ExamOrSurveyOpenMedia instance built in the
 * constructor, answer taps start MPSSurveyAnswerDetailPager, and the "more" link reports the
 * question id to OnMoreAnswerClickListener.
 */
package com.ralrano.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrano.adapters.helper.GridMaterialAdapter;
import com.ralrano.model.admin.history.MPSSurveyAnswerDetailPager;
import com.ralrano.model.exam.ExamOrSurveyOpenMedia;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.VolleyRequestHelper;
import com.ralrano.views.ExpandGridView;

import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuperRecordSurveyListAdapter extends ArrayAdapter<JSONObject> {
    private Activity mContext;
    private Resources mResources;
    /**
     * One progress drawable per option index 0–9, shared by every row; buildSurveyOptionView reads
     * drawables[index], and initDrawableArray overwrites the slots for each choice question.
     */
    private Drawable[] drawables = new Drawable[10];
    /**
     * May be null; the "more" click handler checks it before calling.
     */
    private OnMoreAnswerClickListener mMoreListener;

    private VolleyRequestHelper mRequestHelper;
    private MPSWaitDialog mDialog;
    /**
     * Built once in the constructor from the wait dialog and request helper, and used by both the
     * question-level and option-level media grids.
     */
    private ExamOrSurveyOpenMedia mOpenQuestionType;

    /**
     * Receives the question_id of an open question when the "more" link under its last answer is
     * tapped.
     */
    public interface OnMoreAnswerClickListener {
        void onMoreAnswerClick(String hqid);
    }

    public SuperRecordSurveyListAdapter(Activity context, List<JSONObject> data,
                                        OnMoreAnswerClickListener l, MPSWaitDialog dialog, VolleyRequestHelper helper) {
        // Resource id 0 is passed because getView inflates its own layouts and never uses
        // ArrayAdapter's default view.
        super(context, 0, data);
        this.mContext = context;
        this.mMoreListener = l;
        this.mResources = context.getResources();
        this.mDialog = dialog;
        this.mRequestHelper = helper;
        mOpenQuestionType = ExamOrSurveyOpenMedia.getInstance(mDialog, mRequestHelper);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        JSONObject item = getItem(position);
        View view = null;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.v4_super_history_survey_list_item, null);

            holder.itemIndex = (TextView) view.findViewById(R.id.record_survey_index);
            holder.itemContent = (TextView) view.findViewById(R.id.record_survey_content);

            holder.singleLayout = (LinearLayout) view.findViewById(R.id.record_single_answer_layout);
            holder.multiLayout = (LinearLayout) view.findViewById(R.id.record_multi_answer_layout);
            holder.openLayout = (LinearLayout) view.findViewById(R.id.record_open_answer_layout);
            holder.mGridView = (ExpandGridView) view.findViewById(R.id.material_imgs_grid);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // For a null item the view is returned untouched, so a recycled row keeps its earlier
        // content.
        if (item != null) {

            // Catches any failure while binding, such as a missing candidates or answers array or
            // a too-short candidates_v2. A failure leaves the row partly filled and ends the
            // remaining options, with no error shown.
            try {
                String content = item.optString("text");
                int questionType = item.optInt("question_type");

                // Question-level attachments; the grid is hidden when "material" is absent or
                // empty.
                JSONArray medias = item.optJSONArray("material");

                if (medias != null && medias.length() > 0) {

                    holder.mGridView.setVisibility(View.VISIBLE);

                    ArrayList<JSONObject> list = new ArrayList<JSONObject>();
                    for (int j = 0; j < medias.length(); j++) {
                        JSONObject mItem = medias.getJSONObject(j);
                        list.add(mItem);
                    }

                    if (list.size() > 0) {
                        GridMaterialAdapter mMaterialImgsAdapter = new GridMaterialAdapter(mContext, list);
                        holder.mGridView.setAdapter(mMaterialImgsAdapter);
                        holder.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View itemView, int itemPosition, long itemId) {
                                // The clicked grid item is cast back to the JSONObject passed to
                                // GridMaterialAdapter, and its category, id and url are handed to
                                // openMedia.
                                JSONObject nItem = (JSONObject) adapterView.getItemAtPosition(
                                        itemPosition);
                                mOpenQuestionType.openMedia(mContext, nItem.optInt("category"),
                                        nItem.optString("id"),
                                        nItem.optString("url"));
                            }
                        });
                    } else {
                        holder.mGridView.setVisibility(View.GONE);
                    }
                } else {
                    holder.mGridView.setVisibility(View.GONE);
                }


                // The displayed number is 1-based: position 0 shows "1. ".
                holder.itemIndex.setText((position + 1) + ". ");
                holder.itemContent.setText(content);

                // Clearing all three layouts is required because addView below only appends;
                // without it a recycled row would show the previous question's options too.
                holder.singleLayout.removeAllViews();
                holder.multiLayout.removeAllViews();
                holder.openLayout.removeAllViews();

                if (questionType == 1) { // single
                    holder.singleLayout.setVisibility(View.VISIBLE);
                    holder.multiLayout.setVisibility(View.GONE);
                    holder.openLayout.setVisibility(View.GONE);

                    // finish_num is the denominator for every option: it becomes each bar's max
                    // and the divisor in the percentage.
                    int finishRate = item.optInt("finish_num");
                    JSONArray candidates = item.optJSONArray("candidates");
                    JSONObject answers = item.optJSONObject("answers");

                    JSONArray candidates_v2 = item.optJSONArray("candidates_v2");

                    // "answers" maps 1-based option numbers, as strings, to vote counts. For
                    // example, {"1":3,"2":5} with two candidates gives [3, 5], and a missing key
                    // counts as 0.
                    int[] answersArr = new int[candidates.length()];
                    for (int i = 0; i < candidates.length(); i++) {
                        answersArr[i] = answers.optInt("" + (i + 1));
                    }

                    // Must run before the options are built, since each option reads drawables[i]
                    // for its bar color.
                    initDrawableArray(candidates.length());

                    for (int i = 0; i < candidates.length(); i++) {
                        // Option text comes from candidates[i] and option media from
                        // candidates_v2[i], so candidates_v2 needs at least as many entries as
                        // candidates.
                        View optionView = buildSurveyOptionView(i, answersArr[i], finishRate,
                                candidates.optString(
                                        i), candidates_v2.getJSONObject(i));
                        holder.singleLayout.addView(optionView);
                    }

                } else if (questionType == 2) { // multi
                    // Same building steps as the single-choice branch; only the target layout
                    // differs.
                    holder.singleLayout.setVisibility(View.GONE);
                    holder.multiLayout.setVisibility(View.VISIBLE);
                    holder.openLayout.setVisibility(View.GONE);

                    int finishRate = item.optInt("finish_num");
                    JSONArray candidates = item.optJSONArray("candidates");
                    JSONObject answers = item.optJSONObject("answers");

                    JSONArray candidates_v2 = item.optJSONArray("candidates_v2");

                    int[] answersArr = new int[candidates.length()];
                    for (int i = 0; i < candidates.length(); i++) {
                        answersArr[i] = answers.optInt("" + (i + 1));
                    }

                    initDrawableArray(candidates.length());

                    for (int i = 0; i < candidates.length(); i++) {
                        View optionView = buildSurveyOptionView(i, answersArr[i], finishRate,
                                candidates.optString(
                                        i), candidates_v2.getJSONObject(i));
                        holder.multiLayout.addView(optionView);
                    }
                } else if (questionType == 3) { // open
                    holder.singleLayout.setVisibility(View.GONE);
                    holder.multiLayout.setVisibility(View.GONE);
                    holder.openLayout.setVisibility(View.VISIBLE);

                    // total is the count of all answers to the question; it decides whether "more"
                    // appears and fills the check-all text.
                    int total = item.optInt("total");
                    final String questionId = item.optString("question_id");
                    // Unlike choice questions, "answers" here is an array of per-respondent
                    // objects.
                    JSONArray answers = item.optJSONArray("answers");

                    for (int i = 0; i < answers.length(); i++) {
                        final JSONObject answerJson = answers.optJSONObject(i);

                        String name = answerJson.optString("real_name");
                        String answer = answerJson.optString("answer");
                        JSONArray mediasArr = answerJson.optJSONArray("medias");
                        boolean hasMedia = false;
                        // Attached media are not shown in this row; their presence only adds an
                        // ellipsis to the answer text.
                        if (mediasArr != null && mediasArr.length() > 0) {
                            hasMedia = true;
                        }

                        View optionItem = buildSurveyOpenView(total, name, answer,
                                questionId, hasMedia);
                        // Visibility is set on the view with id record_more_layout inside the
                        // freshly built answer row.
                        LinearLayout moreLayout = (LinearLayout) optionItem.findViewById(
                                R.id.record_more_layout);

                        // Only the last listed answer can show "more", and only when total exceeds
                        // 3. For example, 3 listed answers with total 7 show it on the third;
                        // total 3 hides it everywhere.
                        if (i == answers.length() - 1) {
                            if (total > 3) {
                                moreLayout.setVisibility(View.VISIBLE);
                            } else {
                                moreLayout.setVisibility(View.GONE);
                            }
                        } else {
                            moreLayout.setVisibility(View.GONE);
                        }

                        holder.openLayout.addView(optionItem);

                        // Tapping an answer opens the detail screen with that answer's full JSON
                        // as a string extra named "data".
                        optionItem.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Rapid repeated taps are dropped so the detail screen is not
                                // started twice.
                                if (GKUtils.isFastDoubleClick()) {
                                    return;
                                }

                                Intent aIntent = new Intent(mContext, MPSSurveyAnswerDetailPager.class);
                                aIntent.putExtra("data", answerJson.toString());
                                mContext.startActivity(aIntent);
                            }
                        });
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return view;
    }

    /**
     * Builds one option bar from scratch each call, since option views are never recycled. index
     * picks the letter and color, optionValue is the vote count, and maxValue is finish_num.
     */
    private View buildSurveyOptionView(int index, int optionValue, int maxValue, String optionName,
                                       JSONObject item) {
        View optionView = LayoutInflater.from(mContext).inflate(
                R.layout.v4_super_history_survey_option_item, null);

        TextView optionIndexTv = (TextView) optionView.findViewById(R.id.record_option_index_tv);
        TextView optionValueTv = (TextView) optionView.findViewById(R.id.record_option_value_tv);
        TextView chooseOptionTv = (TextView) optionView.findViewById(R.id.record_choose_option_tv);

        ProgressBar optionProgress = (ProgressBar) optionView.findViewById(
                R.id.record_option_progress_pb);

        ExpandGridView mMaterialGridView = (ExpandGridView) optionView.findViewById(
                R.id.material_item_grid);

        // Letter label from the index: 0 becomes 'A' (code 65), 2 becomes 'C'.
        optionIndexTv.setText(String.valueOf((char) (index + 65)) + ".");
        // Zero votes show "0%" directly, without dividing by maxValue.
        if (optionValue == 0) {
            optionValueTv.setText("0%");
        } else {
            // For example, 3 of 400 gives 0.75, shown as "<1%"; 5 of 12 gives 41.67, rounded to
            // "42%".
            float rate = ((float) optionValue / (float) maxValue) * 100;
            if (rate < 1) {
                optionValueTv.setText("<1%");
            } else {
                int value = Math.round(rate);
                optionValueTv.setText(value + "%");
            }
        }

        chooseOptionTv.setText(optionName);
        // The bar uses raw counts against finish_num, so its fill matches the percentage text.
        optionProgress.setMax(maxValue);
        optionProgress.setProgress(optionValue);
        optionProgress.setProgressDrawable(drawables[index]);

        try {
            // Per-option attachments come from the option's candidates_v2 entry and open through
            // the same media handler as question attachments.
            JSONArray medias = item.optJSONArray("material");
            if (medias != null && medias.length() > 0) {

                mMaterialGridView.setVisibility(View.VISIBLE);

                ArrayList<JSONObject> list = new ArrayList<JSONObject>();
                for (int j = 0; j < medias.length(); j++) {
                    JSONObject mItem = medias.getJSONObject(j);

                    list.add(mItem);
                }

                if (list.size() > 0) {
                    GridMaterialAdapter mMaterialImgsAdapter = new GridMaterialAdapter(mContext, list);
                    mMaterialGridView.setAdapter(mMaterialImgsAdapter);
                    mMaterialGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View itemView, int itemPosition, long itemId) {
                            JSONObject nItem = (JSONObject) adapterView.getItemAtPosition(
                                    itemPosition);
                            mOpenQuestionType.openMedia(mContext, nItem.optInt("category"),
                                    nItem.optString("id"),
                                    nItem.optString("url"));
                        }
                    });
                } else {
                    mMaterialGridView.setVisibility(View.GONE);
                }
            } else {
                mMaterialGridView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return optionView;
    }

    /**
     * Builds one open-answer row showing the respondent name and answer text. It wires the "more"
     * link to report questionId, and total feeds the check-all label.
     */
    private View buildSurveyOpenView(int total, String nameStr, String answerStr, final String questionId,
                                     boolean hasMedia) {

        View optionView = LayoutInflater.from(mContext).inflate(
                R.layout.v4_super_history_survey_open_item, null);

        TextView optionNameTv = (TextView) optionView.findViewById(R.id.record_option_name_tv);
        TextView optionAnswerTv = (TextView) optionView.findViewById(R.id.record_option_answer_tv);
        TextView optionMoreTv = (TextView) optionView.findViewById(R.id.record_option_more_tv);

        LinearLayout moreLayout = (LinearLayout) optionView.findViewById(R.id.record_option_more_layout);
        moreLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Fast repeated taps on "more" are ignored.
                if (GKUtils.isFastDoubleClick()) {
                    return;
                }

                if (mMoreListener != null) {
                    mMoreListener.onMoreAnswerClick(questionId);
                }
            }
        });

        optionNameTv.setText(nameStr);
        // An empty answer or the literal text "null" counts as no text answer; an underlined
        // placeholder is shown instead.
        if (TextUtils.isEmpty(answerStr) || "null".equals(answerStr)) {
            optionAnswerTv.setText(Html.fromHtml("<u>" + mContext.getString(
                    ralrano.core.R.string.zhiliao_answer_detail) + "</u>"));

        } else {
            if (hasMedia) {
                optionAnswerTv.setText(answerStr + "...");
            } else {
                optionAnswerTv.setText(answerStr);
            }

        }
        // The check-all label is a formatted string that receives total as its argument.
        optionMoreTv.setText(mContext.getString(ralrano.core.R.string.survey_check_all, total));

        return optionView;
    }

    /**
     * Loads a subset of the ten progress backgrounds spread across the palette so few options
     * still get distinct colors; for example, 3 options use bg1, bg3 and bg5. Only the first
     * optionCount slots are written, and higher slots keep earlier values.
     */
    private void initDrawableArray(int optionCount) {
        if (optionCount == 2) {
            drawables[0] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg1);
            drawables[1] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg5);
        } else if (optionCount == 3) {
            drawables[0] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg1);
            drawables[1] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg3);
            drawables[2] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg5);
        } else if (optionCount == 4) {
            drawables[0] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg1);
            drawables[1] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg2);
            drawables[2] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg3);
            drawables[3] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg5);
        } else if (optionCount == 5) {
            drawables[0] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg1);
            drawables[1] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg2);
            drawables[2] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg3);
            drawables[3] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg5);
            drawables[4] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg7);
        } else if (optionCount == 6) {
            drawables[0] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg1);
            drawables[1] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg2);
            drawables[2] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg3);
            drawables[3] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg5);
            drawables[4] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg7);
            drawables[5] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg8);
        } else if (optionCount == 7) {
            drawables[0] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg1);
            drawables[1] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg2);
            drawables[2] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg3);
            drawables[3] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg4);
            drawables[4] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg5);
            drawables[5] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg7);
            drawables[6] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg8);
        } else if (optionCount == 8) {
            drawables[0] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg1);
            drawables[1] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg2);
            drawables[2] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg3);
            drawables[3] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg4);
            drawables[4] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg5);
            drawables[5] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg6);
            drawables[6] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg7);
            drawables[7] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg8);
        } else if (optionCount == 9) {
            drawables[0] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg1);
            drawables[1] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg2);
            drawables[2] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg3);
            drawables[3] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg4);
            drawables[4] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg5);
            drawables[5] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg6);
            drawables[6] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg7);
            drawables[7] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg8);
            drawables[8] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg9);
        } else { // any other count
            // Counts of 0, 1, or 10 and above land here and fill all ten slots.
            drawables[0] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg1);
            drawables[1] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg2);
            drawables[2] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg3);
            drawables[3] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg4);
            drawables[4] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg5);
            drawables[5] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg6);
            drawables[6] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg7);
            drawables[7] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg8);
            drawables[8] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg9);
            drawables[9] = mResources.getDrawable(R.drawable.v4_super_record_option_progrsss_bg10);
        }
    }

    /**
     * Caches a row's child views so recycled rows skip repeated findViewById calls.
     */
    private class ViewHolder {

        private TextView itemIndex;
        private TextView itemContent;
        private LinearLayout singleLayout;
        private LinearLayout multiLayout;
        private LinearLayout openLayout;

        private ExpandGridView mGridView;
    }
}
