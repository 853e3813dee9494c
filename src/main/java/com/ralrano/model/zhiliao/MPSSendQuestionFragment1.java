/*
 * First step of writing a question: a title input whose length is counted in half units for ASCII
 * and capped at MAX_TITLE_COUNT, with a tip that shows the remaining count. The host activity must
 * implement SendQuestionCallback. onAttach stores the callback, and onCreate asks the host whether
 * an existing question is being edited. initViews pre-fills the input either from the question
 * JSON's title or from the "keywords" argument. The left button hides the keyboard and cancels
 * through the callback. The right button, which is enabled only when the trimmed text is
 * non-blank, asks the host to switch to step 1.
 */
package com.ralrano.model.zhiliao;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrano.utils.GKUtils;

import ralrano.core.R;

import java.util.List;

import org.json.JSONObject;

public class MPSSendQuestionFragment1 extends Fragment implements View.OnClickListener{

    public final static String TAG = "MPSSendQuestionFragment1";

    private ImageView mTitleLeftBtn;
    private TextView mTitleRightBtn;
    private EditText mInputEdit;
    private TextView mInputCountTips;

    private SendQuestionCallback mSendCallback;

    private InputMethodManager mInputManager;
    /**
     * Counted in calculateLength units, so the cap allows up to 100 printable ASCII characters or
     * 50 other characters.
     */
    private final int MAX_TITLE_COUNT = 50;

    private String mKeyWords;

    /**
     * Read once in onCreate; it decides where initViews pre-fills the title from.
     */
    boolean mIsEditQuestion;

    @Override
    public void onAttach(Activity activity) {
        try {
            // Fails fast with a clearer message when the host activity does not implement the
            // callback.
            mSendCallback = (SendQuestionCallback)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SendQuestionCallback");
        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mInputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        Bundle bundle = getArguments(); //獲取父活動傳遞過來的參數
        if (bundle != null) {
            mKeyWords = bundle.getString("keywords"); //關鍵字
        }

        // Depends on mSendCallback, which onAttach sets before onCreate runs.
        mIsEditQuestion = mSendCallback.isEditQuestion();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(com.ralrano.phone.R.layout.v4_send_question_frg1,null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        showKeyboard();
    }

    public String getQuestionTitle(){
        String str = mInputEdit.getText().toString();
        // mInputEdit must already have been set by initViews.
        return str == null ? null : str.trim();
    }

    /**
     * Runs on every onResume, and does nothing until the views and the input manager exist.
     */
    private void showKeyboard(){
        if(mInputEdit != null && mInputManager != null){
            mInputEdit.requestFocus();
            mInputManager.showSoftInput(mInputEdit,InputMethodManager.SHOW_FORCED);
        }
    }
    private void hiddleKeyboard(){
        if(mInputEdit != null && mInputManager != null) {
            mInputManager.hideSoftInputFromWindow(mInputEdit.getWindowToken(), 0);
        }
    }

    protected void initViews() {

        mTitleLeftBtn = (ImageView) getView().findViewById(com.ralrano.phone.R.id.titlebar_left_btn);
        mTitleRightBtn = (TextView) getView().findViewById(com.ralrano.phone.R.id.titlebar_right_btn);

        mInputCountTips = (TextView) getView().findViewById(com.ralrano.phone.R.id.input_edit_count_tip);
        mInputEdit = (EditText) getView().findViewById(com.ralrano.phone.R.id.question_input_edit);

        // When not editing, mKeyWords is null if no arguments were passed.
        if(mIsEditQuestion){
            mInputEdit.setText(mSendCallback.getQuestionJson().optString("title"));
        }else {
            mInputEdit.setText(mKeyWords);
        }

        mInputEdit.setLongClickable(false);

        mTitleLeftBtn.setOnClickListener(this);
        mTitleRightBtn.setOnClickListener(this);
        // The watcher is attached after setText, so the pre-filled text is not truncated until the
        // next edit. calculateLeftCount sets the tip and the right button's enabled state.
        mInputEdit.addTextChangedListener(TitleTextWatcher);
        mInputEdit.setSelection(mInputEdit.length());

        calculateLeftCount();

    }

    /**
     * Characters 1 to 126 count 0.5 and all others count 1, and the total is rounded down. For
     * example, "ab中" gives 0.5+0.5+1 = 2, and "abc" gives 1.5, which becomes 1.
     */
    private long calculateLength(CharSequence c) {

        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = (int) c.charAt(i);
            if (tmp > 0 && tmp < 127) {
                len += 0.5;
            } else {
                len++;
            }
        }

        // Side effect: this reads mInputEdit's current text rather than c, and enables the right
        // button only when that text has non-blank content.
        String answerstr = mInputEdit.getText().toString().trim();
        if(answerstr != null && answerstr.trim().length() > 0){
            mTitleRightBtn.setEnabled(true);
        }else{
            mTitleRightBtn.setEnabled(false);
        }

        return (long) Math.floor(len);
    }

    private void calculateLeftCount(){
        // For example, 10 non-ASCII characters give 50 - 10 = 40 remaining, which is inserted into
        // the tip's format string.
        long left = MAX_TITLE_COUNT - calculateInputCount();
        String s1 = getString(R.string.mps_qa_send_input);
        s1 = String.format(s1,left);
        mInputCountTips.setText(s1);
    }
    private long calculateInputCount(){
        return calculateLength(mInputEdit.getText().toString());
    }

    private TextWatcher TitleTextWatcher = new TextWatcher() {
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            // The selection is captured before trimming, so the loop below removes the characters
            // just before the cursor, which are the ones just typed.
            editStart = mInputEdit.getSelectionStart();
            editEnd = mInputEdit.getSelectionEnd();

            // 先去掉监听器
            mInputEdit.removeTextChangedListener(TitleTextWatcher);

            // For example, with 50 non-ASCII characters and one more typed at the end, the length
            // is 51, so one character before the cursor is deleted and the loop stops at 50. With
            // the cursor at 0, it trims from the end instead.
            while (calculateLength(s.toString()) > MAX_TITLE_COUNT) { // 当输入字符个数超过限制的大小时，进行截断操作
                if (editStart > 0) {
                    s.delete(editStart - 1, editEnd);
                    editStart--;
                    editEnd--;
                } else {
                    s.delete(s.length() - 1, s.length());
                }
            }
            mInputEdit.setSelection(editStart);
            mInputEdit.addTextChangedListener(TitleTextWatcher);
            calculateLeftCount();
        }
    };


    @Override
    public void onClick(View v) {

        // Drops taps that GKUtils.isFastDoubleClick reports as rapid repeats.
        if(GKUtils.isFastDoubleClick()){
            return;
        }

        if (v == mTitleLeftBtn) {
            // Skips the click once the fragment is detached, and hides the keyboard before the
            // host handles the cancel.
            if(getActivity() == null) return;
            hiddleKeyboard();
            if(mSendCallback != null){
                mSendCallback.onSendCanceled();
            }
        } else if (v == mTitleRightBtn) {
            if(mSendCallback != null){
                mSendCallback.onFragmentSwitch(1);
            }
        }
    }

    /**
     * The host activity must implement this contract; of its methods, this fragment calls only
     * isEditQuestion, getQuestionJson, onFragmentSwitch and onSendCanceled.
     */
    public static interface SendQuestionCallback {
        List<JSONObject> getSelectedMavens();
        List<JSONObject> getSelectedGroups();
        void onFragmentSwitch(int position);
        void onSendCompleted();
        void onSendCanceled();
        boolean isMavenExisted();
        void submitQuestionOrReply();
        boolean isEditQuestion();
        JSONObject getQuestionJson();

        String getQuestionTitle();

    }
}
