/*
 * Runs the first registration step: it collects a user name and password twice and lets the user
 * choose between personal and organisation registration. setCheckBox keeps the chosen type in
 * mCurrentCheckIndex and mirrors it in the two rows' selected state. Next validates the input and
 * opens the matching detail screen for a result with request code 1001. When that screen returns
 * RESULT_OK, this one finishes too. Each input has a clear button whose visibility follows its
 * text through OnEditInputWatcher.
 */
package com.ralrano.model.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.RegexUtils;
import com.ralrano.app.BaseActivity;
import com.ralrano.phone.R;
import com.ralrano.utils.GeneralTools;

/**
 * 团委注册-填写账号密码界面.
 */
public class TuanweiRegisterPager extends BaseActivity {

    private ImageView mBtnBack;
    private ImageView mUserResetBtn;
    private EditText mLoginUserInput;
    private ImageView mPsdResetBtn;
    private EditText mLoginPsdInput;
    private ImageView mPsdResetBtnRepeat;
    private EditText mLoginPsdInputRepeat;

    private LinearLayout mPersonalRegister;
    private LinearLayout mGroupRegister;

    private Button mNextBtn;

    /**
     * Only 0 and 1 are ever stored here, through setCheckBox. Any value other than 0 routes to the
     * organisation screen.
     */
    private int mCurrentCheckIndex = 0;     // 账户类型：0个人；1单位

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tuanwei_register_pager);

        initViews();
        initListener();

        // Personal registration is selected by default, so both rows show a consistent state from
        // the start.
        setCheckBox(0);
    }

    private void initViews() {
        mBtnBack = (ImageView) findViewById(R.id.btn_back);

        mUserResetBtn = (ImageView) findViewById(R.id.user_reset_btn);
        mLoginUserInput = (EditText) findViewById(R.id.login_user_input);

        mPsdResetBtn = (ImageView) findViewById(R.id.psd_reset_btn);
        mLoginPsdInput = (EditText) findViewById(R.id.login_psd_input);

        mPsdResetBtnRepeat = (ImageView) findViewById(R.id.psd_reset_btn_repeat);
        mLoginPsdInputRepeat = (EditText) findViewById(R.id.login_psd_input_repeat);

        mPersonalRegister = (LinearLayout) findViewById(R.id.personal_register);
        mGroupRegister = (LinearLayout) findViewById(R.id.group_register);

        mNextBtn = (Button) findViewById(R.id.next_btn);
    }

    private void initListener() {
        // Each watcher is bound to its own clear button. Emptying a field hides that button and
        // typing shows it again.
        mLoginUserInput.addTextChangedListener(new OnEditInputWatcher(mUserResetBtn));
        mLoginPsdInput.addTextChangedListener(new OnEditInputWatcher(mPsdResetBtn));
        mLoginPsdInputRepeat.addTextChangedListener(new OnEditInputWatcher(mPsdResetBtnRepeat));

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mUserResetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoginUserInput.setText("");
            }
        });

        mPsdResetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoginPsdInput.setText("");
            }
        });

        mPsdResetBtnRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoginPsdInputRepeat.setText("");
            }
        });

        mPersonalRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCheckBox(0);
            }
        });

        mGroupRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCheckBox(1);
            }
        });

        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user name is lower-cased before validation, so mixed-case input is accepted
                // and sent in lower case.
                String username = mLoginUserInput.getText().toString().trim().toLowerCase();
                String password = mLoginPsdInput.getText().toString().trim();
                String psdRepeat = mLoginPsdInputRepeat.getText().toString().trim();

                // The checks run in order and stop at the first failure, so the user sees one
                // message at a time.
                if (GeneralTools.isAnyEmpty(username, password, psdRepeat)) {
                    GeneralTools.showToast(TuanweiRegisterPager.this, "用户名、密码和重复密码不能为空。");
                    return;
                }

                // The name must be 4 to 64 characters from letters, digits, underscore, @, dot and
                // hyphen. For example, "ab" fails on length and "a b c d" fails on the space.
                if (!RegexUtils.isMatch("^[a-zA-Z0-9_@.-]{4,64}$", username)) {
                    GeneralTools.showToast(TuanweiRegisterPager.this,
                            "用户名只能包含字母、数字、下划线、点号、@，长度4-64位。");
                    return;
                }

                // The length is counted after trimming, so a password padded with spaces to six
                // characters can still fail.
                if (password.length() < 6) {
                    GeneralTools.showToast(TuanweiRegisterPager.this, "密码至少6个字符。");
                    return;
                }

                if (!TextUtils.equals(password, psdRepeat)) {
                    GeneralTools.showToast(TuanweiRegisterPager.this, "两次密码输入不一致。");
                    return;
                }

                // 跳转下一个界面
                if (mCurrentCheckIndex == 0) {
                    // The same request code 1001 is used for both detail screens, and
                    // onActivityResult checks for it.
                    TuanweiRegisterPersonalPager.open(TuanweiRegisterPager.this, username, password,
                            1001);
                } else {
                    TuanweiRegisterGroupPager.open(TuanweiRegisterPager.this, username, password,
                            1001);
                }
            }
        });
    }

    /**
     * The only place the account type changes. Updating the index and both rows together keeps
     * them in step.
     */
    private void setCheckBox(int i) {
        mCurrentCheckIndex = i;
        mPersonalRegister.setSelected(i == 0);
        mGroupRegister.setSelected(i == 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Success on either detail screen closes this screen as well. A cancelled or failed result
        // leaves it open with its input intact.
        if (requestCode == 1001
                && resultCode == RESULT_OK) {
            finish();
        }
    }

    public static void open(Context context) {
        context.startActivity(new Intent(context, TuanweiRegisterPager.class));
    }

    /**
     * 输入框监听器，有内容时显示清除按钮.
     */
    class OnEditInputWatcher implements TextWatcher {
        private ImageView resetBtn;

        public OnEditInputWatcher(ImageView btn) {
            this.resetBtn = btn;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Guards against a null Editable before its length is read.
            if (editable == null) {
                return;
            }

            if (editable.length() > 0) {
                resetBtn.setVisibility(View.VISIBLE);
            } else {
                resetBtn.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
    }
}
