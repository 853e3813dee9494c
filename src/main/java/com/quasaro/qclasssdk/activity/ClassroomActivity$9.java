/*
 * Click handler for the page-number dialog that reads the typed page, clamps it into 1..mPageNums,
 * updates the arrows and current page, jumps the web view in web mode, and always dismisses the
 * dialog.
 */
package com.quasaro.qclasssdk.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

class ClassroomActivity$9 implements View.OnClickListener {
    final ClassroomActivity this$0;
    final EditText val$edtPage;

    ClassroomActivity$9(ClassroomActivity this$0, EditText edtPage) {
        this.this$0 = this$0;
        this.val$edtPage = edtPage;
    }

    @Override
    public void onClick(View v) {
        String num = this.val$edtPage.getText().toString().trim();
        if(!TextUtils.isEmpty(num)) {
            int page;
            try {
                page = Integer.parseInt(num);
            } catch (NumberFormatException e) {
                // If the text does not parse, a leading minus falls back to page 1 and any other
                // text to the last page, so "99999999999" becomes mPageNums.
                page = num.startsWith("-") ? 1 : this.this$0.mPageNums;
            }
            if(page > this.this$0.mPageNums) {
                page = this.this$0.mPageNums;
            } else if(page < 1) {
                page = 1;
            }

            // 8 is View.GONE and 0 is View.VISIBLE, so the left arrow hides on page 1 and the
            // right arrow on the last page.
            this.this$0.mArrowLeft.setVisibility(page == 1?8:0);
            this.this$0.mArrowRight.setVisibility(page == this.this$0.mPageNums?8:0);
            this.this$0.mCurrentPage = page;
            if(this.this$0.isWebView) {
                this.this$0.mGraffitiInstance.webJump(page);
            }
        }

        // This runs for empty input as well, so blank text just closes the dialog.
        this.this$0.mInputPageDialog.dismiss();
    }
}
