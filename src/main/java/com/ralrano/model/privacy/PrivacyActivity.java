/*
 * Consent screen shown at launch. If the "is_agree" preference is already true, it initialises the
 * SDK, opens the flow screen and finishes at once. Otherwise it shows a consent text whose two
 * phrases are coloured and tappable, each opening a web page. Agree stores the flag and goes on
 * the same way, while disagree only finishes, so the SDK is started only after consent.
 */
package com.ralrano.model.privacy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ralrano.app.MPSApplication;
import com.ralrano.model.flow.MPSFlowPager;
import com.ralrano.phone.R;
import com.ralrano.utils.Preferences;

public class PrivacyActivity extends Activity implements View.OnClickListener {

    private TextView disagree;
    private TextView agree;
    private TextView content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Boolean isAgree = Boolean.valueOf(Preferences.getBoolean("is_agree", false));
        if (isAgree) {
            startActivity();
            // Finishing right after the next screen starts keeps this one out of the back stack.
            finish();
        } else {
            setContentView(R.layout.activity_privacy);
            initView();
            initData();
        }
    }

    private void initData() {
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        Spanned spaned = Html.fromHtml(getString(R.string.privacy_content));
        String terms = getString(R.string.privacy_terms);
        String privacy = getString(R.string.privacy_privacy);
        // Offsets are taken from the plain text of the parsed HTML, and the builder starts empty,
        // so they match positions in the builder after the append. Both phrases must occur in the
        // resource text: indexOf returns -1 otherwise, and a negative span start is rejected.
        int termsIndex = spaned.toString().indexOf(terms);
        int privacyIndex = spaned.toString().indexOf(privacy);

        Log.e("Privacy",spaned.toString());
        spannableString.append(spaned);
        //设置前景色
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.privacy_blue)), termsIndex, termsIndex+terms.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.privacy_blue)), privacyIndex, privacyIndex+privacy.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // updateDrawState skips super, so the default link colour and underline are not applied;
        // the blue comes from the ForegroundColorSpan set above.
        final ClickableSpan textClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                Log.d("Privacy", "onClick: 1");
                Intent intent = new Intent(PrivacyActivity.this, PrivacyWebActivity.class);
                intent.putExtra("type","terms");
                intent.putExtra("url","https://static.company.example/app/portal/terms/");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        final ClickableSpan privacyClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Log.d("Privacy", "onClick: 2");
                Intent intent = new Intent(PrivacyActivity.this,PrivacyWebActivity.class);
                intent.putExtra("type","privacy");
                intent.putExtra("url","https://static.company.example/app/portal/privacy/");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        // The click spans cover exactly the coloured ranges, so tapping a blue phrase opens the
        // matching page.
        spannableString.setSpan(textClick, termsIndex, termsIndex+terms.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(privacyClick, privacyIndex, privacyIndex+privacy.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        //去除高亮背景色
        content.setHighlightColor(Color.TRANSPARENT);
        //设置链接可以选择
        content.setMovementMethod(LinkMovementMethod.getInstance());

        //使用SpannableStringBuilder设置给控件内容
        content.setText(spannableString);
    }

    private void initView() {
        disagree = findViewById(R.id.tv_privacy_disagree);
        agree = findViewById(R.id.tv_privacy_agree);
        content = findViewById(R.id.tv_privacy_content);
        disagree.setOnClickListener(this);
        agree.setOnClickListener(this);

    }

    /**
     * Overload separate from the framework's startActivity(Intent); both launch paths go through
     * it so the SDK is initialised before the flow screen opens.
     */
    private void startActivity() {
        MPSApplication.instance().initSDK();
        Intent intent = new Intent(this, MPSFlowPager.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_privacy_agree:
                Log.d("TAG", "onClick: 点击同意");
                // Stored before leaving, so later launches skip the consent screen.
                Preferences.putBoolean("is_agree", true);
                startActivity();
                finish();
                break;
            case R.id.tv_privacy_disagree:
                Log.d("TAG", "onClick: 点击不同意");
                finish();
                break;
            default:
                break;
        }
    }
}
