/*
 * Runs a keyword search over materials and, when a selection listener is available, lets the user
 * pick results into that listener's selection. The listener is taken from
 * SuperCreateAddMatrialPager.mContext, and the selection lives there, not in this page. Typing
 * enables the search button, and searching sends a GET request through the shared request helper.
 * The "results" array of the reply replaces mListDatas, which the adapter shows. Tapping a row
 * toggles it by its "id", maps its raw "type" to a material type, and adds it to or removes it
 * from the listener, refusing new picks at 8 selected.
 */
package com.ralrano.model.admin.create;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.SuperCreateMatrialListAdapter;
import com.ralrano.app.BaseActivity;
import com.ralrano.modules.SuperMatrialEntity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSWaitDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuperCreateAddMatrialSearchPager extends BaseActivity implements View.OnClickListener, TextWatcher {
    private static final String TAG = SuperCreateAddMatrialSearchPager.class.getSimpleName();

    private ImageView mTitleLeftBtn;
    private TextView mTitleRightBtn;
    private EditText mInputEdit;

    private RelativeLayout mBottom_layout;
    private TextView mMatrialCount;
    private Button mConfirmBtn;
    private TextView mEmptyView;

    private ListView mMatrialList;
    private SuperCreateMatrialListAdapter mAdapter;
    private List<JSONObject> mListDatas;
    private VolleyRequestHelper mRequestHelper;

    private MPSWaitDialog mDialog;

    /**
     * Null when SuperCreateAddMatrialPager.mContext is null; the page then only searches, with the
     * bottom bar hidden and row taps ignored.
     */
    private SuperCreateMatrialFragment1.OnSelectedMatrialListener mListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_super_create_add_matrial_search_pager);

        initViews();
    }

    protected void initViews() {
        if (SuperCreateAddMatrialPager.mContext != null) {
            mListener = (SuperCreateMatrialFragment1.OnSelectedMatrialListener) SuperCreateAddMatrialPager.mContext;
        }

        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // Cancelling the wait dialog also cancels the helper's requests, so a slow search can be
        // abandoned.
        mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {

            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
            }
        });

        mTitleLeftBtn = (ImageView) findViewById(R.id.titlebar_left_btn);
        mTitleRightBtn = (TextView) findViewById(R.id.titlebar_right_btn);
        mInputEdit = (EditText) findViewById(R.id.titlebar_input_edit);
        mInputEdit.addTextChangedListener(this);

        mBottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);
        mMatrialCount = (TextView) findViewById(R.id.matrial_count_text);
        mConfirmBtn = (Button) findViewById(R.id.add_matrial_confirm_btn);
        mEmptyView = (TextView) findViewById(R.id.empty_tv);

        String emptyString = getString(ralrano.core.R.string.search_material_empty);
        SpannableStringBuilder style=new SpannableStringBuilder();
        style.append(GeneralTools.ToDBC(emptyString));
        // Colours two characters starting five from the end of the string; for a 20-character
        // message that is indexes 15 and 16.
        int start = emptyString.length() - 5;
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#F56F0E")), start, (start + 2), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEmptyView.setText(style);
        mEmptyView.setVisibility(View.GONE);

        mTitleLeftBtn.setOnClickListener(this);
        mTitleRightBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);

        // The bottom bar starts with the count the listener already holds, so selections made
        // before this search are counted.
        if (mListener != null) {
            mBottom_layout.setVisibility(View.VISIBLE);
            int currentCount = mListener.hasSelectedCount();
            changeBottomBarStatus(currentCount);
        } else {
            mBottom_layout.setVisibility(View.GONE);
        }

        mMatrialList = (ListView) findViewById(R.id.matrial_list);
        mListDatas = new ArrayList<JSONObject>();
        // With a listener, the adapter also receives the already selected materials and a true
        // flag, so earlier picks can show as selected in the results.
        if (mListener != null) {
            mAdapter = new SuperCreateMatrialListAdapter(this, mListDatas, 3, mListener.getMatrials(), mRequestHelper, true);
        } else {
            mAdapter = new SuperCreateMatrialListAdapter(this, mListDatas, 3, mRequestHelper, false);
        }
        mMatrialList.setAdapter(mAdapter);
        mMatrialList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener == null) return;
                JSONObject json = (JSONObject) parent.getItemAtPosition(position);
                if (json == null) return;
                try {
                    int currentCount = 0;
                    String id_value = json.optString("id");
                    // The assignment inside the condition only runs when the id is not yet
                    // selected, thanks to short-circuiting. Deselecting is therefore always
                    // allowed. With 8 already selected, tapping a new row shows the toast and
                    // changes nothing.
                    if (!mAdapter.isSelectedAtPosition(id_value) && (currentCount = mListener.hasSelectedCount()) >= 8) {
                        GeneralTools.showToast(SuperCreateAddMatrialSearchPager.this, ralrano.core.R.string.super_create_selected_max);
                        return;
                    }

                    // Raw type 1 maps to material type 1, 500 to 2, 17 to 3 and anything else to
                    // 0; for example, a row of type 500 is stored as type 2.
                    int matrialType = -1;
                    int mj_type = json.optInt("type");
                    // After the click, the adapter's selection state for this id decides whether
                    // the entity is added or removed below.
                    mAdapter.clickPosition(id_value);
                    boolean isSelected = mAdapter.isSelectedAtPosition(id_value);
                    if (isSelected) {
                        SuperMatrialEntity entity = new SuperMatrialEntity();
                        if (mj_type == 1) {
                            matrialType = 1;
                            entity.setMatrialType(1);
                        } else if (mj_type == 500) {
                            matrialType = 2;
                            entity.setMatrialType(2);
                        } else if (mj_type == 17) {
                            matrialType = 3;
                            entity.setMatrialType(3);
                        } else {
                            matrialType = 0;
                            entity.setMatrialType(0);
                        }

                        entity.setMatrialId(id_value);
                        entity.setMatrialJson(json.toString());
                        mListener.addMatrial(entity);
                    } else {
                        // Removal repeats the same type mapping, so removeMatrial receives the
                        // same type that addMatrial stored for this id.
                        if (mj_type == 1) {
                            matrialType = 1;
                        } else if (mj_type == 500) {
                            matrialType = 2;
                        } else if (mj_type == 17) {
                            matrialType = 3;
                        } else {
                            matrialType = 0;
                        }
                        mListener.removeMatrial(matrialType, id_value);
                    }
                    // The count is read again from the listener after the change, so the bar
                    // reflects the listener's list and not a local tally.
                    currentCount = mListener.hasSelectedCount();
                    changeBottomBarStatus(currentCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The confirm button is enabled only when the count is above zero; a count of 0 disables it.
     */
    private void changeBottomBarStatus(int countValue) {
        String countString = String.format(getString(ralrano.core.R.string.super_material_selected_size), countValue);
        mMatrialCount.setText(countString);
        if (countValue > 0) {
            mConfirmBtn.setEnabled(true);
        } else {
            mConfirmBtn.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any button is handled.
        if (GKUtils.isFastDoubleClick()) {
            return;
        }

        if (v == mTitleLeftBtn) {
            SuperCreateAddMatrialSearchPager.this.finish();
            overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
        } else if (v == mTitleRightBtn) {
            // The button is enabled only for non-empty text, but whitespace-only input trims to an
            // empty query and still sends a request.
            String titleString = mInputEdit.getText().toString().trim();
            searchMatrials(titleString);
        } else if (v == mConfirmBtn) {
            // The result carries no extras: the caller reads the selection from the listener,
            // which this page updated in place.
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            SuperCreateAddMatrialSearchPager.this.finish();
            overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
        }
    }

    /**
     * Hides the keyboard and shows the blocking dialog before the request; both callbacks dismiss
     * the dialog.
     */
    private void searchMatrials(String queryString) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mInputEdit.getWindowToken(), 0);

        mDialog.show();

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();

                JSONArray jsonArray = null;
                // When the response or its "results" array is missing, the previous list and
                // empty-view state are kept as they are.
                if (response != null) {
                    jsonArray = response.optJSONArray("results");
                    if (jsonArray != null) {
                        mListDatas.clear();
                        // optJSONObject gives null for elements that are not objects; such nulls
                        // are still added, and the row click handler skips them.
                        for (int i=0; i < jsonArray .length(); i++) {
                            JSONObject listJsonObject = jsonArray .optJSONObject(i);
                            mListDatas.add(listJsonObject);
                        }
                        // 处理空列表的情况
                        if (mListDatas.size() == 0) {
                            // The empty view is shown only after a successful search with zero
                            // results, never on first open.
                            mEmptyView.setVisibility(View.VISIBLE);
                        } else {
                            mEmptyView.setVisibility(View.GONE);
                        }

                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();

                // Only 401 and 403 produce a visible reaction, the expired-token alert; any other
                // failure just closes the dialog.
                if (error != null && error.networkResponse != null) {
                    int code = error.networkResponse.statusCode;
                    if (code == 401 || code==403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(SuperCreateAddMatrialSearchPager.this);
                        return;
                    }
                }
            }
        };

        try {
            // Percent-encodes the query for the URL; for example, "a b" becomes "a+b". If encoding
            // throws, the raw text is sent.
            queryString = URLEncoder.encode(queryString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (queryString.length() == 0) {
            queryString = "";
        }
        // count=99999 with page=1 asks for all matches in a single page.
        String request_url = AppConfig.getHost() + "material/?count=99999&page=1&status=0&order=-create_time&q="+queryString;
        mRequestHelper.getJSONObject4Get(request_url, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    @Override
    protected void onPause() {
        // Cancels any pending search and closes the dialog when the page leaves the foreground, so
        // it does not reappear stuck on return.
        mRequestHelper.cancelRequest();
        mDialog.dismiss();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back finishes with the same exit animation as the title-left button and sets no result,
        // so the caller sees RESULT_CANCELED.
        SuperCreateAddMatrialSearchPager.this.finish();
        overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The search button is enabled and orange only while the field has text; otherwise it is
        // disabled and grey.
        if (s.length() > 0) {
            mTitleRightBtn.setEnabled(true);
            mTitleRightBtn.setTextColor(Color.parseColor("#F56F0E"));
        } else {
            mTitleRightBtn.setEnabled(false);
            mTitleRightBtn.setTextColor(Color.parseColor("#808080"));
        }
    }
}
