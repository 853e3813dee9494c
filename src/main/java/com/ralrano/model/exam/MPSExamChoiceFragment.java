/*
 * Shows one choice question as a list: a header with the title, title images and a sort-answer
 * row, one row per option, and, when mType is 2, a footer comparing the stored answer with the
 * right one. onCreate parses the "question" argument into mQuestionEntity, restores a saved survey
 * answer when mType is 3, then inflates the root layout and calls initData to build header, footer
 * and adapter. onCreateView only hands back that prebuilt layout. Option taps change checked flags
 * on the shared QuestionEntity and report through notifyAnswerStatusChanged to the host activity,
 * and getAnswerObject later reads the same flags to build the answer JSON.
 */
package com.ralrano.model.exam;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrano.adapters.TestOptionPicsAdapter;
import com.ralrano.adapters.TestTopicAdapter;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.OptionEntity;
import com.ralrano.utils.QuestionEntity;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the sort clear button; option rows get their own
 * listeners in the adapter.
 */
public class MPSExamChoiceFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "MPSExamChoiceFragment";

    /**
     * Its rows read options straight from mQuestionEntity by position, so changing a checked flag
     * and calling notifyDataSetChanged is enough to redraw.
     */
    private ExamSingleAdapter mAdapter;

    /**
     * The host activity taken in onCreate, used as the context for every inflation, resource
     * lookup and media opening.
     */
    private Activity mContent;

    private LinearLayout mRootLayout;

    /**
     * Fetched with TAG and shared by the wait dialog's cancel action and by every media opener
     * built in this fragment.
     */
    private VolleyRequestHelper mRequestHelper;

    /**
     * 题的类型：2 展示考试结果，3 调查
     */
    private int mType;

    /**
     * Raw question JSON, read again in result mode for "my_answer", "answer" and
     * "my_answer_orders".
     */
    private JSONObject mJsonObject;

    /**
     * The single answer model shared by the header, the adapter, the click handlers and
     * getAnswerObject; option checked flags are the current answer.
     */
    private QuestionEntity mQuestionEntity;

    private TextView mTitle;

    private GridView mTitleGridView;

    private MPSWaitDialog mDialog;

    /**
     * Replaced with a fresh getInstance result on every image tap.
     */
    private ExamOrSurveyOpenMedia mOpenQuestionType;

    private ListView mListView;

    /**
     * Parsed from the "survey_answer" argument and read only by putSurveyAnswerToQuestion.
     */
    private JSONObject surveyAnswerObject;

    /**
     * Controls only whether the right-answer text is visible in the footer after a wrong answer.
     */
    private boolean mIsShowAnswer;

    /**
     * Stays null when the host does not implement the interface; every use checks for null.
     */
    private ExamOrSurveyActionListener mListener;

    /**
     * The sort row shows the picked order in mSortAswer, and mSortClear resets it.
     */
    private RelativeLayout mSortAnswerlayout;

    private TextView mSortAswer;

    private Button mSortClear;

    @Override
    public void onAttach(Activity activity) {
        try {
            // The instanceof test leaves mListener null for hosts that do not implement the
            // interface, so later callbacks are skipped instead of failing.
            if (activity != null && activity instanceof ExamOrSurveyActionListener) {
                mListener = (ExamOrSurveyActionListener) activity;
            }
        } catch (Exception e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ExamOrSurveyActionListener");
        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs after onAttach, so the activity is available here and the whole view tree
        // can be built before onCreateView.
        mContent = getActivity();
        Bundle args = getArguments();
        if (args != null) {
            // Missing keys give defaults: a type of 0 and an isShowAnswer of false.
            String questionString = args.getString("question");
            mType = args.getInt("type");
            mIsShowAnswer = args.getBoolean("isShowAnswer");
            // A parse failure is only printed and not rethrown, so fields assigned before the
            // failing step keep their values.
            try {
                mJsonObject = new JSONObject(questionString);
                mQuestionEntity = GeneralTools.getJsontoQuestionEntity(mJsonObject);
                // In survey mode a saved answer is merged into the entity; an empty string marks
                // the question as not done.
                if (mType == 3) {
                    String answerJson = args.getString("survey_answer");
                    if (!TextUtils.isEmpty(answerJson)) {
                        surveyAnswerObject = new JSONObject(answerJson);
                        putSurveyAnswerToQuestion();
                    } else {
                        mQuestionEntity.setIfHasDo(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Inflated with no parent so the same instance can be returned by every onCreateView call.
        mRootLayout = (LinearLayout) LayoutInflater.from(mContent).
                inflate(R.layout.v4_exam_single_fragment, null);
        initData();
    }

    /**
     * Walks the "answers" array and applies each entry whose question_id equals this question's
     * ID. Sort questions (type 9) take the "answers" string as their sort answer. "order" is
     * 1-based: an order of 2 checks options[1] and sets its correct-order flag. The question is
     * marked done before the loop, even when no entry matches. A missing array makes the loop
     * throw, which is caught and printed.
     */
    private void putSurveyAnswerToQuestion() {

        try {
            JSONArray answerArray = surveyAnswerObject.optJSONArray("answers");
            mQuestionEntity.setIfHasDo(true);
            for (int i = 0; i < answerArray.length(); i++) {
                JSONObject answerItem = answerArray.optJSONObject(i);
                String _questionID = answerItem.optString("question_id");
                int orderID = answerItem.optInt("order");
                if (mQuestionEntity.get_QuesitonID().equals(_questionID)) {
                    String answers = answerItem.optString("answers");
                    if (mQuestionEntity.get_Type() == 9) {
                        mQuestionEntity.setSortAnswer(answers);
                    }
                    // A missing order reads as 0 and checks nothing, which keeps get(orderID - 1)
                    // away from index -1.
                    if (orderID > 0) {
                        mQuestionEntity.getOptions().get(orderID - 1).setChecked(true);
                        mQuestionEntity.getOptions().get(orderID - 1).set_correctOrder(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The same mRootLayout is returned each time the view is recreated, so it must leave any
        // former parent first; adding a view that still has a parent throws IllegalStateException.
        ViewGroup parent = (ViewGroup) mRootLayout.getParent();
        if (parent != null) {
            parent.removeView(mRootLayout);
        }
        return mRootLayout;
    }

    private void initData() {
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // Cancelling the wait dialog cancels the pending request on the shared helper.
        mDialog = new MPSWaitDialog(mContent, ralrano.core.R.string.aq_wait_msg, true,
                new MPSWaitDialog.OnDialogCancelListener() {
                    @Override
                    public void onCancel() {
                        mRequestHelper.cancelRequest();
                    }
                });
        mListView = (ListView) mRootLayout.findViewById(R.id.exam_single_lv);
        // The header holds the title, the title image grid and the sort row, and is added to the
        // list as its first item.
        View headview = LayoutInflater.from(mContent).inflate(R.layout.v4_exam_single_head, null);
        mTitle = (TextView) headview.findViewById(R.id.topic_content);
        mTitleGridView = (GridView) headview.findViewById(R.id.topic_imgs);
        mSortAnswerlayout = (RelativeLayout) headview.findViewById(R.id.sort_layout);
        mSortAswer = (TextView) headview.findViewById(R.id.sort_text);
        mSortClear = (Button) headview.findViewById(R.id.sort_clear);
        mSortClear.setOnClickListener(this);
        // Sort questions show the sort row in every mode except 2. The clear button stays hidden
        // until the first pick.
        if (mQuestionEntity.get_Type() == 9 && mType != 2) {
            mSortAnswerlayout.setVisibility(View.VISIBLE);
            mSortClear.setVisibility(View.INVISIBLE);
        }
        // Modes other than 1 and 3 append the score, using the answer_single format, after the
        // type label and title. The sort branch adds no space after its label.
        if (mType != 1 && mType != 3) {
            if (mQuestionEntity.get_Type() == 5) {
                mTitle.setText(mContent.getString(ralrano.core.R.string.answer_single_other)
                        + " "
                        + mQuestionEntity.get_Title()
                        + String.format(mContent.getString(ralrano.core.R.string.answer_single),
                        mQuestionEntity.get_Score()));
            } else if (mQuestionEntity.get_Type() == 6) {
                mTitle.setText(mContent.getString(ralrano.core.R.string.answer_multiply_other)
                        + " "
                        + mQuestionEntity.get_Title()
                        + String.format(mContent.getString(ralrano.core.R.string.answer_single),
                        mQuestionEntity.get_Score()));
            } else if (mQuestionEntity.get_Type() == 8) {
                mTitle.setText(mContent.getString(ralrano.core.R.string.answer_judge_other)
                        + " "
                        + mQuestionEntity.get_Title()
                        + String.format(mContent.getString(ralrano.core.R.string.answer_single),
                        mQuestionEntity.get_Score()));
            } else if (mQuestionEntity.get_Type() == 9) {
                mTitle.setText(mContent.getString(ralrano.core.R.string.answer_sort_other)
                        + mQuestionEntity.get_Title()
                        + String.format(mContent.getString(ralrano.core.R.string.answer_single),
                        mQuestionEntity.get_Score()));
            }

        } else {
            if (mQuestionEntity.get_Type() == 5) {
                mTitle.setText(mContent.getString(ralrano.core.R.string.answer_single_other)
                        + " "
                        + mQuestionEntity.get_Title());
            } else if (mQuestionEntity.get_Type() == 6) {
                mTitle.setText(mContent.getString(ralrano.core.R.string.answer_multiply_other)
                        + " "
                        + mQuestionEntity.get_Title());
            } else if (mQuestionEntity.get_Type() == 8) {
                mTitle.setText(mContent.getString(ralrano.core.R.string.answer_judge_other)
                        + " "
                        + mQuestionEntity.get_Title());
            } else if (mQuestionEntity.get_Type() == 9) {
                mTitle.setText(mContent.getString(ralrano.core.R.string.answer_sort_other)
                        + " " + mQuestionEntity.get_Title());
            }
        }

        // The header is added before setAdapter, because older ListView versions reject headers
        // added after an adapter is set.
        mListView.addHeaderView(headview);
        try {
            // Result mode compares the stored "my_answer" with "answer" as plain strings. An exact
            // match shows the right-answer icon, colour and text and hides the right-answer line.
            // Any difference shows the error styling and the text "right answer" followed by the
            // answer string.
            if (mType == 2) {
                View footView = LayoutInflater.from(mContent).inflate(R.layout.exam_answer_foot,
                        null);
                TextView answerResult = (TextView) footView.findViewById(R.id.exam_answer_tv);
                TextView rightAnswerResult = (TextView) footView.findViewById(R.id.exam_right_answer_tv);
                ImageView answerSingleStatue = (ImageView) footView.findViewById(R.id.exam_answer_img);
                mListView.addFooterView(footView);
                String myAnswerString = mJsonObject.optString("my_answer");
                String rightAnswerString = mJsonObject.optString("answer");
                if (myAnswerString.equals(rightAnswerString)) {
                    answerSingleStatue.setImageResource(R.drawable.ic_v4_exam_answer_right);
                    answerResult.setTextColor(Color.parseColor("#1ca7c6"));
                    answerResult.setText(ralrano.core.R.string.exam_do_right_answer);
                    rightAnswerResult.setVisibility(View.INVISIBLE);
                } else {
                    answerSingleStatue.setImageResource(R.drawable.ic_v4_exam_answer_error);
                    answerResult.setTextColor(Color.parseColor("#F56F0E"));
                    answerResult.setText(ralrano.core.R.string.exam_do_error_answer);
                    rightAnswerResult.setText(getString(ralrano.core.R.string.exam_the_right_answer)
                            + rightAnswerString);
                    // After a wrong answer, the correct answer is shown only when the caller
                    // allowed it.
                    if (mIsShowAnswer) {
                        rightAnswerResult.setVisibility(View.VISIBLE);
                    } else {
                        rightAnswerResult.setVisibility(View.INVISIBLE);
                    }

                }
                // For sort questions the stored answer string is shown read-only and every option
                // is unchecked, so no row is highlighted.
                if (mQuestionEntity.get_Type() == 9) {
                    mSortAnswerlayout.setVisibility(View.VISIBLE);
                    mSortAswer.setText(myAnswerString);
                    mSortClear.setVisibility(View.GONE);
                    for (int i = 0; i < mQuestionEntity.getOptions().size(); i++) {
                        mQuestionEntity.getOptions().get(i).setChecked(false);
                    }
                } else {
                    // An option is checked when its order + 1 appears in "my_answer_orders". For
                    // example, options with orders 0, 1 and 2 and an array of [1,3] check the
                    // first and third. A missing array throws inside the loop; the exception is
                    // caught, so later options keep their parsed flags.
                    JSONArray myAnswerArray = mJsonObject.optJSONArray("my_answer_orders");
                    try {
                        for (int i = 0; i < mQuestionEntity.getOptions().size(); i++) {
                            boolean isMatch = false;
                            for (int j = 0; j < myAnswerArray.length(); j++) {
                                if (mQuestionEntity.getOptions().get(i).get_OptionOrder() + 1 == myAnswerArray
                                        .getInt(j)) {
                                    isMatch = true;
                                }

                            }

                            mQuestionEntity.getOptions().get(i).setChecked(isMatch);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else if (mType == 3 && mQuestionEntity.get_Type() == 9) {
                mSortAnswerlayout.setVisibility(View.VISIBLE);
                mSortAswer.setText(mQuestionEntity.getSortAnswer());
                mSortClear.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Title images are shown only when there are any; tapping one opens it through
        // ExamOrSurveyOpenMedia with its category, ID and URL.
        List<QuestionEntity.QuestionImage> titlePics = mQuestionEntity.getQuestionImages();
        if (titlePics != null && titlePics.size() > 0) {
            TestTopicAdapter gridviewAdapter = new TestTopicAdapter(mContent, titlePics);
            mTitleGridView.setAdapter(gridviewAdapter);
            mTitleGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    QuestionEntity.QuestionImage questionImage = (QuestionEntity.QuestionImage) parent
                            .getItemAtPosition(position);
                    mOpenQuestionType = ExamOrSurveyOpenMedia.getInstance(mDialog, mRequestHelper);
                    mOpenQuestionType.openMedia(mContent,
                            questionImage.getImageCategory(),
                            questionImage.getImageID(),
                            questionImage.getImageUrl());
                }
            });
        }
        // The adapter is set last, after header and footer, and gets the entity's own option list.
        mAdapter = new ExamSingleAdapter(mContent, mQuestionEntity.getOptions());
        mListView.setAdapter(mAdapter);
    }

    /**
     * This method used for check if the question has been reply.
     *
     * @return boolean
     */
    public boolean getQuestionHasDo() {
        // Before the entity is parsed, the question counts as not done.
        if (mQuestionEntity == null)
            return false;
        return mQuestionEntity.isIfHasDo();
    }

    /**
     * Caches the row's child views in the row tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView content;
        TextView answer_icon;
        GridView answerSinglePics;
        LinearLayout answer_bg;
    }

    /**
     * Passes resource 0 to ArrayAdapter because getView inflates its own layout.
     */
    public class ExamSingleAdapter extends ArrayAdapter<OptionEntity> {

        public ExamSingleAdapter(Context context, ArrayList<OptionEntity> options) {
            super(context, 0, options);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new row is inflated only when there is no recycled view; otherwise the holder
            // stored in its tag is reused.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(mContent, R.layout.answer_selection_cell, null);
                viewHolder.content = (TextView) convertView.findViewById(R.id.answer_content);
                viewHolder.answer_icon = (TextView) convertView.findViewById(R.id.answer_icon);
                viewHolder.answerSinglePics = (GridView) convertView.findViewById(R.id.answer_pics);
                viewHolder.answer_bg = (LinearLayout) convertView.findViewById(R.id.answer_bg);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.content.setText(mQuestionEntity.getOptions().get(position).get_OptionValue());
            // The row letter is order + 65 as a char: order 0 gives 'A' and order 2 gives 'C'.
            viewHolder.answer_icon.setText(String.valueOf(
                    (char) (mQuestionEntity.getOptions().get(position).get_OptionOrder() + 65)));
            // Checked options are highlighted, except in sort questions, whose picks appear only
            // in the sort text.
            if (mQuestionEntity.getOptions().get(position).isChecked()
                    && mQuestionEntity.get_Type() != 9) {
                viewHolder.answer_bg.setBackgroundColor(mContent.getResources().getColor(
                        R.color.test_light_blue));
                viewHolder.answer_icon.setBackgroundResource(R.drawable.exam_icon_bg);
            } else {
                viewHolder.answer_bg.setBackgroundColor(mContent.getResources().getColor(
                        R.color.white));
                viewHolder.answer_icon.setBackgroundResource(R.drawable.exam_icon_unbg);
            }
            // 答案的点击事件
            viewHolder.answer_bg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (GKUtils.isFastDoubleClick())
                        return;
                    // Taps change nothing in modes 2 and 3, which only display answers.
                    if (mType != 2 && mType != 3) {
                        // A sort tap reports the question as answered before checking for a
                        // repeat. An option already picked is then ignored, so each option enters
                        // the order at most once until cleared. New picks pass the option ID and
                        // letter to the entity and show getSortListText. No redraw is needed
                        // because sort rows are never highlighted.
                        if (mQuestionEntity.get_Type() == 9) {
                            notifyAnswerStatusChanged(true);
                            if (mQuestionEntity.getOptions().get(position).isChecked())
                                return;
                            mQuestionEntity.getOptions().get(position).setChecked(true);
                            mSortAnswerlayout.setVisibility(View.VISIBLE);
                            mSortClear.setVisibility(View.VISIBLE);
                            mQuestionEntity.setSortList(mQuestionEntity.getOptions().get(position).getOptionID());
                            mQuestionEntity.setSortListText(String.valueOf(
                                    (char) (mQuestionEntity.getOptions().get(position).get_OptionOrder() + 65)));
                            mSortAswer.setText(mQuestionEntity.getSortListText());
                        } else if (mQuestionEntity.get_Type() == 6) {
                            if (mQuestionEntity.getOptions().get(position).isChecked()) {
                                mQuestionEntity.getOptions().get(position).setChecked(false);
                                boolean isAnswer = false;
                                for (int i = 0; i < mQuestionEntity.getOptions().size(); i++) {
                                    if (mQuestionEntity.getOptions().get(i).isChecked()) {
                                        isAnswer = true;
                                    }
                                }
                                notifyAnswerStatusChanged(isAnswer);


                            } else {
                                mQuestionEntity.getOptions().get(position).setChecked(true);
                                notifyAnswerStatusChanged(true);
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // Every other type checks only the tapped option and unchecks the
                            // rest, then reports the question as answered.
                            for (int i = 0; i < mQuestionEntity.getOptions().size(); i++) {
                                if (i == position) {
                                    mQuestionEntity.getOptions().get(i).setChecked(true);
                                    notifyAnswerStatusChanged(true);

                                } else {
                                    mQuestionEntity.getOptions().get(i).setChecked(false);
                                }

                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                }
            });
            List<OptionEntity.ImageUrl> answerPics = mQuestionEntity.getOptions().get(position).getImageUrls();
            // An option's image grid is shown only when it has images; taps open media the same
            // way as the title images.
            if (answerPics != null && answerPics.size() > 0) {
                TestOptionPicsAdapter imageAdapter = new TestOptionPicsAdapter(mContent, answerPics);
                viewHolder.answerSinglePics.setVisibility(View.VISIBLE);
                viewHolder.answerSinglePics.setAdapter(imageAdapter);
                viewHolder.answerSinglePics.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        OptionEntity.ImageUrl imageUrl = (OptionEntity.ImageUrl) parent.getItemAtPosition(position);
                        mOpenQuestionType = ExamOrSurveyOpenMedia.getInstance(mDialog,
                                mRequestHelper);
                        mOpenQuestionType.openMedia(mContent,
                                imageUrl.getImageCategory(),
                                imageUrl.getImageID(),
                                imageUrl.getImageUrl());
                    }
                });
            } else {
                // The grid is hidden explicitly so a recycled row does not keep images from
                // another option.
                viewHolder.answerSinglePics.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Stores the new done flag and reports it through getQuestionHasDo. Mode 1 also gets a
     * questionAnswerChanged call. With no listener, only the flag changes.
     */
    private void notifyAnswerStatusChanged(boolean isAnswer) {
        mQuestionEntity.setIfHasDo(isAnswer);
        if (mListener != null) {
            mListener.currentQuestionAnswered(getQuestionHasDo());
        }
        if (mType == 1) {
            if (mListener != null) {
                mListener.questionAnswerChanged();
            }
        }
    }


    /**
     * This method used for get the answer data of this question.
     *
     * @param questionItem the paper question.
     * @return the answer json
     */
    public JSONObject getAnswerObject(JSONObject questionItem) {
        // If onCreate has not parsed the question yet, the passed questionItem is parsed instead.
        // Sort questions send getSortList under "answers". Mode 0 sends the checked option IDs
        // under "ids". Mode 1 sends 1-based orders under "orders": with options ordered 0 to 2 and
        // the middle one checked, it gives "orders":[2]. An empty selection becomes [""]. Other
        // modes send only "question", and errors are printed with the partial object returned.
        JSONObject answerjson = new JSONObject();
        try {
            if (mQuestionEntity == null) {
                mQuestionEntity = GeneralTools.getJsontoQuestionEntity(questionItem);
            }
            answerjson.put("question", mQuestionEntity.get_QuesitonID());
            if (mQuestionEntity.get_Type() == 9) {
                answerjson.put("answers", mQuestionEntity.getSortList());
            } else {
                JSONArray idArray = new JSONArray();
                if (mType == 0) {
                    for (OptionEntity option : mQuestionEntity.getOptions()) {
                        if (option.isChecked()) {
                            idArray.put(option.getOptionID());
                        }
                    }
                    answerjson.put("answers", "");
                    if (idArray.length() == 0)
                        idArray.put("");
                    answerjson.put("ids", idArray);
                } else if (mType == 1) {
                    for (OptionEntity option : mQuestionEntity.getOptions()) {
                        if (option.isChecked()) {
                            idArray.put(option.get_OptionOrder() + 1);
                        }
                    }
                    answerjson.put("answers", "");
                    if (idArray.length() == 0)
                        idArray.put("");
                    answerjson.put("orders", idArray);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return answerjson;
    }

    @Override
    public void onClick(View v) {
        if (GKUtils.isFastDoubleClick()) {
            return;
        }
        // Clearing a sort answer empties the text and the entity's sort list, hides the button,
        // reports the question as not done, and unchecks every option so each can be picked again.
        if (v == mSortClear) {
            mSortAswer.setText("");
            mQuestionEntity.clearSortList();
            mQuestionEntity.setSortListText("");
            mSortClear.setVisibility(View.INVISIBLE);
            notifyAnswerStatusChanged(false);
            for (int i = 0; i < mQuestionEntity.getOptions().size(); i++) {
                mQuestionEntity.getOptions().get(i).setChecked(false);
            }
        }
    }


}
