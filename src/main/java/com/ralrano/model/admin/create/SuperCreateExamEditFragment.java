/*
 * Builds the screen where an administrator composes one exam question: question text plus rows of
 * correct options and other options, for a single-choice or multi-choice question. Each add, edit
 * or removal of a row calls isAddCorrectOptionEnable, isAddOtherOptionEnable and
 * isMoreThanMaxCount, which show or hide layouts and enable or disable the add buttons as side
 * effects. Their results then decide the add-button state, and isNextAndPushButtonEnable is
 * reported to the host activity through OnCreateSurveyAndExamListener. Cached JSON passed in the
 * arguments is parsed in onCreate and replayed into rows by setReviewLayout once the views exist.
 * The host reads the result through getQuestionType, getQuestionContent and the two option
 * containers.
 */
package com.ralrano.model.admin.create;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrano.listeners.OnCreateSurveyAndExamListener;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  超级管理员－创建考试，添加问题和选项的界面
 */
public class SuperCreateExamEditFragment extends Fragment implements View.OnClickListener {

    /**
     * Tag string the host can use to find or log this fragment; nothing in this class reads it.
     */
    public static final String TAG = "SuperCreateExamEditFragment";

    /**
     * Question kind chosen through setQuestionType or restored from cached JSON; getQuestionType
     * maps it to the integer codes 0, 1 and 2.
     */
    public enum QuestionType {
        None,
        Single,
        Multi
    }

    /**
     * Host activity, cast in onAttach; every state change pushes the Next/Push enabled flag to it.
     */
    private OnCreateSurveyAndExamListener mCreateListener;

    /**
     * Views looked up in initViews; the correct-option layout stays hidden until question text is
     * entered or a correct option is restored.
     */
    private RelativeLayout mAddContentLayout;
    private EditText mContentEdit;
    private TextView mContentCountTip;
    private RelativeLayout mCorrectOptionLayout;
    private TextView      mCorrectOptionDes;
    private ImageView     mAddCorrectOptionBtn;
    private LinearLayout  mCorrectOptionContainer;

    /**
     * Other-option section, made visible by isAddCorrectOptionEnable once the correct options
     * allow it, or by setReviewLayout.
     */
    private RelativeLayout mOtherOptionLayout;
    private TextView       mOtherOptionDes;
    private ImageView      mAddOtherOptionBtn;
    private LinearLayout   mOtherOptionContainer;

    //问题类型
    private QuestionType mQuestionType = QuestionType.None;

    // 输入内容的最大长度（ASCII字符按半个计算）
    private final int MAX_CONTENT_COUNT = 50;


    /**
     * Question parsed from the "cache_json_data" argument; it stays null when there is no argument
     * bundle or parsing fails, and then onViewCreated skips the restore.
     */
    private JSONObject mCacheJsonData = null;


    /**
     * The cast fails fast when the host activity does not implement the listener, so later calls
     * can assume mCreateListener is set.
     */
    @Override
    public void onAttach(Activity activity) {
        try {
            mCreateListener = (OnCreateSurveyAndExamListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCreateSurveyAndExamListener");
        }
        super.onAttach(activity);
    }

    /**
     * Only parses the cached question here; the rows are built later in onViewCreated, because
     * building them needs the inflated views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            try {
                // If the string is missing or not valid JSON, the exception is logged and no
                // cached question is restored.
                mCacheJsonData = new JSONObject(bundle.getString("cache_json_data"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inflated with no parent, so the layout is not attached here; the fragment manager adds the
     * returned view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v4_super_create_exam_edit_frg, null);
    }

    /**
     * The order matters: views must be looked up before the watcher is attached, and both must
     * exist before setReviewLayout creates rows and sets text that fires watchers.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
        initEditTextWatcher();

        if (mCacheJsonData != null) {
            setReviewLayout(mCacheJsonData);
        }

        // Reports the first enabled state right away, so the host's buttons match a restored
        // question or an empty form.
        if (mCreateListener != null) {
            mCreateListener.onNextAndPushButtonStatusChanged(isNextAndPushButtonEnable());
        }
    }

    /**
     * Caches every view reference and routes both add-option buttons to onClick; getView() is
     * non-null only after onCreateView, so this runs from onViewCreated.
     */
    protected void initViews() {
        mAddContentLayout = (RelativeLayout) getView().findViewById(R.id.exam_add_content_layout);
        mContentEdit = (EditText) getView().findViewById(R.id.exam_content_edit);
        mContentCountTip  = (TextView) getView().findViewById(R.id.exam_title_count_tip);

        mCorrectOptionLayout = (RelativeLayout) getView().findViewById(R.id.exam_correct_option_layout);
        mCorrectOptionDes = (TextView) getView().findViewById(R.id.exam_correct_option_des);
        mAddCorrectOptionBtn = (ImageView) getView().findViewById(R.id.exam_add_correct_option_btn);
        mCorrectOptionContainer = (LinearLayout) getView().findViewById(R.id.exam_correct_option_container);

        mOtherOptionLayout = (RelativeLayout) getView().findViewById(R.id.exam_other_option_layout);
        mOtherOptionDes = (TextView) getView().findViewById(R.id.exam_other_option_des);
        mAddOtherOptionBtn = (ImageView) getView().findViewById(R.id.exam_add_other_option_btn);
        mOtherOptionContainer  = (LinearLayout) getView().findViewById(R.id.exam_other_option_container);

        mAddCorrectOptionBtn.setOnClickListener(this);
        mAddOtherOptionBtn.setOnClickListener(this);
    }

    /**
     * Caps the question text at MAX_CONTENT_COUNT weighted units, keeps the remaining-count tip
     * current and shows the correct-option section once text exists.
     */
    private void initEditTextWatcher() {
        mContentEdit.addTextChangedListener(new TextWatcher() {

            private int editStart;
            private int editEnd;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Selection is read before editing so that trimming removes characters just before
                // the cursor, which is where new input was typed or pasted.
                editStart = mContentEdit.getSelectionStart();
                editEnd = mContentEdit.getSelectionEnd();
                // The listener is removed while trimming, because each delete would otherwise call
                // afterTextChanged again on the same edit.
                mContentEdit.removeTextChangedListener(this);
                // With a collapsed cursor each pass deletes the character before it and steps back
                // one. Example: 50 CJK characters (50 units) plus one more typed at the end gives
                // 51, so one pass removes it. With the cursor at 0 the loop trims from the end.
                while (calculateLength(editable.toString()) > MAX_CONTENT_COUNT) {
                    if (editStart > 0) {
                        editable.delete(editStart - 1, editEnd);
                        editStart--;
                        editEnd--;
                    } else {
                        editable.delete(editable.length() - 1, editable.length());
                    }
                }
                mContentEdit.setSelection(editStart);
                mContentEdit.addTextChangedListener(this);

                // The remaining allowance is formatted into the tip, e.g. 30 ASCII characters
                // weigh 15 units, so 50 - 15 = 35 is shown.
                long len = calculateLength(mContentEdit.getText().toString());
                mContentCountTip.setText(String.format(getString(ralrano.core.R.string.mps_qa_send_input), MAX_CONTENT_COUNT - len));

                // Blank or whitespace-only text hides the correct-option section only while it has
                // no rows, so existing options are never hidden by clearing the question.
                if (mContentEdit.getText().toString().trim().length() > 0) {
                    mCorrectOptionLayout.setVisibility(View.VISIBLE);
                }
                else {
                    if (mCorrectOptionContainer.getChildCount() == 0) {
                        mCorrectOptionLayout.setVisibility(View.GONE);
                    }
                }

                if (mCreateListener != null) {
                    mCreateListener.onNextAndPushButtonStatusChanged(isNextAndPushButtonEnable());
                }
            }
        });

        // The remaining-count tip is shown only while the question field has focus.
        mContentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mContentCountTip.setVisibility(View.VISIBLE);
                }
                else {
                    mContentCountTip.setVisibility(View.GONE);
                }
            }
        });

        // Puts the cursor after any existing text and sets the first tip value, e.g. 50 for an
        // empty field, before the user types.
        mContentEdit.setSelection(mContentEdit.length());
        long len = calculateLength(mContentEdit.getText().toString());
        mContentCountTip.setText(String.format(getString(ralrano.core.R.string.mps_qa_send_input), MAX_CONTENT_COUNT - len));
    }

    /**
     * Handles only the two add-option buttons; a second tap within the double-click window of
     * GKUtils.isFastDoubleClick is ignored.
     */
    @Override
    public void onClick(View v) {
        if (GKUtils.isFastDoubleClick()) {
            return;
        }

        if (v == mAddCorrectOptionBtn) {
            // The new row is added and focused first, so the enable checks below already count it.
            View view = this.createCorrectOptionItemView();
            mCorrectOptionContainer.addView(view);
            view.requestFocus();
            // Because of &&, isMoreThanMaxCount, with its side effect of disabling both add
            // buttons, runs only when isAddCorrectOptionEnable returns true.
            mAddCorrectOptionBtn.setEnabled(isAddCorrectOptionEnable() && !isMoreThanMaxCount());
        }
        else if (v == mAddOtherOptionBtn) {
            View view = this.createOtherOptionItemView();
            mOtherOptionContainer.addView(view);
            view.requestFocus();
            mAddOtherOptionBtn.setEnabled(isAddOtherOptionEnable() && !isMoreThanMaxCount());
        }

        if (mCreateListener != null) {
            mCreateListener.onNextAndPushButtonStatusChanged(isNextAndPushButtonEnable());
        }
    }

    /**
     * 设置问题类型
     */
    public void setQuestionType(QuestionType questionType) {
        mQuestionType = questionType;
        mAddContentLayout.setVisibility(View.VISIBLE);
        mContentEdit.requestFocus();

        if (mQuestionType == QuestionType.Single) {
            mCorrectOptionDes.setText(getString(ralrano.core.R.string.exam_single_correct_option));
            mOtherOptionDes.setText(getString(ralrano.core.R.string.exam_single_other_option));
        }
        else if (mQuestionType == QuestionType.Multi) {
            mCorrectOptionDes.setText(getString(ralrano.core.R.string.exam_multi_correct_option));
            mOtherOptionDes.setText(getString(ralrano.core.R.string.exam_multi_other_option));
        }

        if (mCreateListener != null) {
            mCreateListener.onNextAndPushButtonStatusChanged(isNextAndPushButtonEnable());
        }
    }

    /**
     * 获取问题类型
     */
    public int getQuestionType() {
        if (mQuestionType == QuestionType.Single) {
            return 1;
        }
        else if (mQuestionType == QuestionType.Multi) {
            return 2;
        }
        else {
            return 0;
        }
    }

    /**
     * 获取问题内容
     */
    public String getQuestionContent() {
        return mContentEdit.getText().toString().trim();
    }

    /**
     * The host reads each row's option_edit from these containers to collect the options; the
     * fragment keeps no separate list.
     */
    public LinearLayout getCorrentOptionContainer() {
        return mCorrectOptionContainer;
    }

    public LinearLayout getOtherOptionContainer() {
        return mOtherOptionContainer;
    }

    /**
     * Weighs text for the length cap: character codes 1 to 126 count half a unit and every other
     * char, including code 0, code 127 and each half of a surrogate pair, counts one. The total is
     * floored, e.g. "ab中" is 0.5 + 0.5 + 1 = 2 and "abc" is 1.5, giving 1. So 50 units hold up to
     * 101 ASCII characters or 50 CJK characters.
     */
    private long calculateLength(CharSequence c) {
        double len = 0;
        for (int i=0; i<c.length(); i++) {
            int tmp = (int) c.charAt(i);
            if (tmp > 0 && tmp < 127) {
                len += 0.5;
            }
            else {
                len++;
            }
        }

        return (long) Math.floor(len);
    }

    /**
     * Decides whether another correct option may be added, and also sets the visibility of the add
     * button and the other-option section. For None it returns true without touching any view.
     */
    private boolean isAddCorrectOptionEnable() {
        // Single allows exactly one correct option: once one row exists the add button is hidden,
        // and the other-option section appears only when that row is non-blank.
        if (mQuestionType == QuestionType.Single) {
            if (mCorrectOptionContainer.getChildCount() >= 1) {
                mAddCorrectOptionBtn.setVisibility(View.GONE);

                boolean bFlag = true;
                for (int i=0; i<mCorrectOptionContainer.getChildCount(); i++) {
                    View view = mCorrectOptionContainer.getChildAt(i);
                    EditText optionEdit = (EditText) view.findViewById(R.id.option_edit);
                    if (optionEdit.getText().toString().trim().length() == 0) {
                        bFlag = false;
                        break;
                    }
                }
                if (bFlag) {
                    mOtherOptionLayout.setVisibility(View.VISIBLE);
                }
                else {
                    mOtherOptionLayout.setVisibility(View.GONE);
                }

                return false;
            }
            else if (mCorrectOptionContainer.getChildCount() == 0) {
                mAddCorrectOptionBtn.setVisibility(View.VISIBLE);
                if (mOtherOptionContainer.getChildCount() == 0) {
                    mOtherOptionLayout.setVisibility(View.GONE);
                }
                return true;
            }
        }
        else if (mQuestionType == QuestionType.Multi) {
            // Multi needs at least two correct options before wrong options make sense; from then
            // on the other-option add button is enabled only while every correct row is filled.
            if (mCorrectOptionContainer.getChildCount() >= 2) {
                mOtherOptionLayout.setVisibility(View.VISIBLE);

                boolean bFlag = true;
                for (int i=0; i<mCorrectOptionContainer.getChildCount(); i++) {
                    View view = mCorrectOptionContainer.getChildAt(i);
                    EditText optionEdit = (EditText) view.findViewById(R.id.option_edit);
                    if (optionEdit.getText().toString().trim().length() == 0) {
                        bFlag = false;
                        break;
                    }
                }
                if (bFlag) {
                    mAddOtherOptionBtn.setEnabled(true);
                }
                else {
                    mAddOtherOptionBtn.setEnabled(false);
                }
            }
            else {
                if (mCorrectOptionContainer.getChildCount() == 0) {
                    if (mOtherOptionContainer.getChildCount() == 0) {
                        mOtherOptionLayout.setVisibility(View.GONE);
                    }
                }
            }

            // In Multi another correct option may be added only when no correct row is blank, e.g.
            // one filled row returns true so a second can be added.
            for (int i=0; i<mCorrectOptionContainer.getChildCount(); i++) {
                View view = mCorrectOptionContainer.getChildAt(i);
                EditText optionEdit = (EditText) view.findViewById(R.id.option_edit);
                if (optionEdit.getText().toString().trim().length() == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    //是否超过最大的选项数
    private boolean isMoreThanMaxCount() {
        if (mCorrectOptionContainer.getChildCount() + mOtherOptionContainer.getChildCount() >= 10) {
            mAddCorrectOptionBtn.setEnabled(false);
            mAddOtherOptionBtn.setEnabled(false);

            if (mOtherOptionContainer.getChildCount() == 0) {
                mOtherOptionLayout.setVisibility(View.GONE);
            }
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * True when no other-option row is blank, including when the container is empty, so the first
     * wrong option can always be added.
     */
    private boolean isAddOtherOptionEnable() {
        boolean bFlag = true;
        for (int i=0; i<mOtherOptionContainer.getChildCount(); i++) {
            View view = mOtherOptionContainer.getChildAt(i);
            EditText optionEdit = (EditText) view.findViewById(R.id.option_edit);
            if (optionEdit.getText().toString().trim().length() == 0) {
                bFlag = false;
                break;
            }
        }

        if (bFlag) {
            return true;
        }
        else {
            return false;
        }
    }

    //判断输入框是否为空
    private boolean isEmptyInput(EditText editText) {
        if (editText == null || editText.length() == 0) {
            return true;
        }
        String content = editText.getText().toString();
        if (content == null || content.trim().length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * 判断“下一步”和“推送”按钮是否可用
     */
    public boolean isNextAndPushButtonEnable() {
        try {
            //如果问题内容为空，返回false
            if (isEmptyInput(mContentEdit)) {
                return false;
            }

            if (mQuestionType == QuestionType.Single) {
                if (mCorrectOptionContainer.getChildCount() == 0) {
                    return false;
                }
                if (mOtherOptionContainer.getChildCount() == 0) {
                    return false;
                }

                for (int i=0; i<mCorrectOptionContainer.getChildCount(); i++) {
                    View view = mCorrectOptionContainer.getChildAt(i);
                    EditText optionEdit = (EditText) view.findViewById(R.id.option_edit);
                    if(isEmptyInput(optionEdit)) {
                        return false;
                    }
                }
                for (int i=0; i<mOtherOptionContainer.getChildCount(); i++) {
                    View view = mOtherOptionContainer.getChildAt(i);
                    EditText optionEdit = (EditText) view.findViewById(R.id.option_edit);
                    if(isEmptyInput(optionEdit)) {
                        return false;
                    }
                }
            }
            else if (mQuestionType == QuestionType.Multi) {
                if (mCorrectOptionContainer.getChildCount() < 2) {
                    return false;
                }

                for (int i=0; i<mCorrectOptionContainer.getChildCount(); i++) {
                    View view = mCorrectOptionContainer.getChildAt(i);
                    EditText optionEdit = (EditText) view.findViewById(R.id.option_edit);
                    if(isEmptyInput(optionEdit)) {
                        return false;
                    }
                }

                for (int i=0; i<mOtherOptionContainer.getChildCount(); i++) {
                    View view = mOtherOptionContainer.getChildAt(i);
                    EditText optionEdit = (EditText) view.findViewById(R.id.option_edit);
                    if(isEmptyInput(optionEdit)) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Builds one correct-option row that is not yet attached; the caller adds it to
     * mCorrectOptionContainer. Its icon shows the checked style for the current type, so
     * setQuestionType or setReviewLayout must set the type first.
     */
    private View createCorrectOptionItemView() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.v4_super_create_exam_correct_option_item, null);
        ImageView optionIcon = (ImageView) view.findViewById(R.id.option_icon);
        if (mQuestionType == QuestionType.Single) {
            optionIcon.setImageResource(R.drawable.ic_v4_single_choose_checked);
        }
        else if (mQuestionType == QuestionType.Multi) {
            optionIcon.setImageResource(R.drawable.ic_v4_multi_choose_checked);
        }

        final EditText optionEdit = (EditText) view.findViewById(R.id.option_edit);
        final TextView optionTip = (TextView) view.findViewById(R.id.option_tip);
        final ImageView editReset = (ImageView) view.findViewById(R.id.option_edit_reset);
        final View optionView = view;
        optionEdit.addTextChangedListener(new TextWatcher() {

            private int editStart;
            private int editEnd;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            // Applies the same trim-before-cursor cap as the question field, then rechecks the
            // correct-option add button and the Next/Push state on every change.
            @Override
            public void afterTextChanged(Editable editable) {
                editStart = optionEdit.getSelectionStart();
                editEnd = optionEdit.getSelectionEnd();
                optionEdit.removeTextChangedListener(this);
                while (calculateLength(editable.toString()) > MAX_CONTENT_COUNT) {
                    if (editStart > 0) {
                        editable.delete(editStart - 1, editEnd);
                        editStart--;
                        editEnd--;
                    } else {
                        editable.delete(editable.length() - 1, editable.length());
                    }
                }
                optionEdit.setSelection(editStart);
                optionEdit.addTextChangedListener(this);

                long len = calculateLength(optionEdit.getText().toString());
                optionTip.setText(String.format(getString(ralrano.core.R.string.mps_qa_send_input), MAX_CONTENT_COUNT - len));

                mAddCorrectOptionBtn.setEnabled(isAddCorrectOptionEnable() && !isMoreThanMaxCount());
                if (mCreateListener != null) {
                    mCreateListener.onNextAndPushButtonStatusChanged(isNextAndPushButtonEnable());
                }
            }
        });

        // The clear button and the remaining-count tip are visible only while this row has focus.
        optionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    editReset.setVisibility(View.VISIBLE);
                    optionTip.setVisibility(View.VISIBLE);
                }
                else {
                    editReset.setVisibility(View.GONE);
                    optionTip.setVisibility(View.GONE);
                }
            }
        });
        // The button works in two steps: the first tap clears the text, which fires the watcher,
        // and a tap on an already empty row removes the row.
        editReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GKUtils.isFastDoubleClick()) {
                    return;
                }

                if (optionEdit.length() > 0) {
                    optionEdit.setText(null);
                }
                else {
                    // After removal, focus moves to the first remaining correct row or back to the
                    // question, and both states are recomputed because the row count changed.
                    mCorrectOptionContainer.removeView(optionView);
                    if (mCorrectOptionContainer.getChildCount() > 0) {
                        ((EditText)mCorrectOptionContainer.getChildAt(0).findViewById(R.id.option_edit)).requestFocus();
                    }
                    else {
                        mContentEdit.requestFocus();
                    }

                    mAddCorrectOptionBtn.setEnabled(isAddCorrectOptionEnable() && !isMoreThanMaxCount());
                    if (mCreateListener != null) {
                        mCreateListener.onNextAndPushButtonStatusChanged(isNextAndPushButtonEnable());
                    }
                }
            }
        });
        // Sets the first tip value, 50 for an empty row, and hides the tip and clear button until
        // the row gains focus.
        long len = calculateLength(optionEdit.getText().toString());
        optionTip.setText(String.format(getString(ralrano.core.R.string.mps_qa_send_input), MAX_CONTENT_COUNT - len));
        optionTip.setVisibility(View.GONE);
        editReset.setVisibility(View.GONE);

        return view;
    }

    /**
     * Same structure as the correct-option row, but with the unchecked icon; its watcher and clear
     * button recompute only the other-option add button and the Next/Push state.
     */
    private View createOtherOptionItemView() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.v4_super_create_exam_other_option_item, null);
        ImageView optionIcon = (ImageView) view.findViewById(R.id.option_icon);
        if (mQuestionType == QuestionType.Single) {
            optionIcon.setImageResource(R.drawable.ic_v4_single_choose_normal);
        }
        else if (mQuestionType == QuestionType.Multi) {
            optionIcon.setImageResource(R.drawable.ic_v4_multi_choose_normal);
        }

        final EditText optionEdit = (EditText) view.findViewById(R.id.option_edit);
        final TextView optionTip = (TextView) view.findViewById(R.id.option_tip);
        final ImageView editReset = (ImageView) view.findViewById(R.id.option_edit_reset);
        final View optionView = view;
        optionEdit.addTextChangedListener(new TextWatcher() {

            private int editStart;
            private int editEnd;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                editStart = optionEdit.getSelectionStart();
                editEnd = optionEdit.getSelectionEnd();
                optionEdit.removeTextChangedListener(this);
                while (calculateLength(editable.toString()) > MAX_CONTENT_COUNT) {
                    if (editStart > 0) {
                        editable.delete(editStart - 1, editEnd);
                        editStart--;
                        editEnd--;
                    } else {
                        editable.delete(editable.length() - 1, editable.length());
                    }
                }
                optionEdit.setSelection(editStart);
                optionEdit.addTextChangedListener(this);

                long len = calculateLength(optionEdit.getText().toString());
                optionTip.setText(String.format(getString(ralrano.core.R.string.mps_qa_send_input), MAX_CONTENT_COUNT - len));

                // Only the other-option add button is rechecked here, since wrong-option text does
                // not affect whether correct options can be added.
                mAddOtherOptionBtn.setEnabled(isAddOtherOptionEnable() && !isMoreThanMaxCount());
                if (mCreateListener != null) {
                    mCreateListener.onNextAndPushButtonStatusChanged(isNextAndPushButtonEnable());
                }
            }
        });

        optionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    editReset.setVisibility(View.VISIBLE);
                    optionTip.setVisibility(View.VISIBLE);
                }
                else {
                    editReset.setVisibility(View.GONE);
                    optionTip.setVisibility(View.GONE);
                }
            }
        });
        editReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GKUtils.isFastDoubleClick()) {
                    return;
                }

                if (optionEdit.length() > 0) {
                    optionEdit.setText(null);
                }
                else {
                    // Removing an empty wrong-option row moves focus to the first remaining wrong
                    // row, or back to the question text if none is left.
                    mOtherOptionContainer.removeView(optionView);
                    if (mOtherOptionContainer.getChildCount() > 0) {
                        ((EditText)mOtherOptionContainer.getChildAt(0).findViewById(R.id.option_edit)).requestFocus();
                    }
                    else {
                        mContentEdit.requestFocus();
                    }

                    mAddOtherOptionBtn.setEnabled(isAddOtherOptionEnable() && !isMoreThanMaxCount());
                    if (mCreateListener != null) {
                        mCreateListener.onNextAndPushButtonStatusChanged(isNextAndPushButtonEnable());
                    }
                }
            }
        });
        long len = calculateLength(optionEdit.getText().toString());
        optionTip.setText(String.format(getString(ralrano.core.R.string.mps_qa_send_input), MAX_CONTENT_COUNT - len));
        optionTip.setVisibility(View.GONE);
        editReset.setVisibility(View.GONE);

        return view;
    }


    /**
     * Rebuilds a saved question from JSON with "type" (1 or 2), "title" and a "candidate" array of
     * objects holding "is_correct" and "text"; any other type value leaves mQuestionType and the
     * labels unchanged.
     */
    private void setReviewLayout(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        try {
            int nQuestionType = jsonObject.optInt("type");
            if (nQuestionType == 1) {
                mQuestionType = QuestionType.Single;
                mCorrectOptionDes.setText(getString(ralrano.core.R.string.exam_single_correct_option));
                mOtherOptionDes.setText(getString(ralrano.core.R.string.exam_single_other_option));
            }
            else if (nQuestionType == 2) {
                mQuestionType = QuestionType.Multi;
                mCorrectOptionDes.setText(getString(ralrano.core.R.string.exam_multi_correct_option));
                mOtherOptionDes.setText(getString(ralrano.core.R.string.exam_multi_other_option));
            }
            mAddContentLayout.setVisibility(View.VISIBLE);
            // Setting the title fires the question watcher, which applies the length cap, updates
            // the tip and shows the correct-option section when the title is non-blank.
            mContentEdit.setText(jsonObject.optString("title"));

            JSONArray options = jsonObject.optJSONArray("candidate");
            if (options != null && options.length() > 0) {
                for (int i=0; i<options.length(); i++) {
                    JSONObject optionJson = options.optJSONObject(i);
                    boolean bIsCorrect = optionJson.optBoolean("is_correct");
                    String strText = optionJson.optString("text");

                    View view = null;
                    EditText optionEdit = null;
                    // Each candidate goes to the container that matches its flag, in array order;
                    // setText runs before addView, so the row watcher already sees the row counts
                    // as they were before this row.
                    if (bIsCorrect) {
                        mCorrectOptionLayout.setVisibility(View.VISIBLE);
                        view = createCorrectOptionItemView();
                        optionEdit = (EditText) view.findViewById(R.id.option_edit);
                        optionEdit.setText(strText);
                        mCorrectOptionContainer.addView(view);
                    }
                    else {
                        mOtherOptionLayout.setVisibility(View.VISIBLE);
                        view = createOtherOptionItemView();
                        optionEdit = (EditText) view.findViewById(R.id.option_edit);
                        optionEdit.setText(strText);
                        mOtherOptionContainer.addView(view);
                    }
                }

                // Recomputed after all rows exist, because the checks made by the watchers during
                // the loop saw partial counts.
                mAddCorrectOptionBtn.setEnabled(isAddCorrectOptionEnable() && !isMoreThanMaxCount());
                mAddOtherOptionBtn.setEnabled(isAddOtherOptionEnable() && !isMoreThanMaxCount());
            }

            if (mCreateListener != null) {
                mCreateListener.onNextAndPushButtonStatusChanged(isNextAndPushButtonEnable());
            }
        } catch (Exception e) {
            // A failure part way through is logged, and rows added before it remain in place.
            e.printStackTrace();
        }
    }

}
