/*
 * Edits one survey question: the user picks a type, types the question text and, for single or
 * multi choice, adds lettered option rows, each capped at 50 weighted characters. The hosting
 * activity must implement OnCreateSurveyAndExamListener. Every change to the text, the options or
 * the type recomputes isNextAndPushButtonEnable and reports it through that listener. A JSON
 * string passed under "cache_json_data" is parsed in onCreate and replayed into the views in
 * onViewCreated, after initViews and initEditTextWatcher, so restored text passes through the same
 * watchers as typed text. Callers read the result back through getQuestionType, getQuestionContent
 * and getOptionContainer.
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

public class SuperCreateSurveyEditFragment extends Fragment implements View.OnClickListener {

	public static final String TAG = "SuperCreateSurveyEditFragment";
	
	/**
	 * Question kinds. getQuestionType and setReviewLayout map Single, Multi and Open to the codes
	 * 1, 2 and 3, and None to 0.
	 */
	public enum QuestionType {
		None,
		Single,
		Multi,
		Open
	}
	
	private QuestionType mQuestionType = QuestionType.None;
	
	/**
	 * Limit in weighted units from calculateLength, so it allows 100 ASCII characters or 50 other
	 * characters. It applies both to the question text and to each option.
	 */
	private final int MAX_CONTENT_COUNT = 50;
	
	private OnCreateSurveyAndExamListener mCreateListener;
	
	private RelativeLayout mAddContentLayout;
	private EditText mContentEdit;
	private TextView mContentCountTip;
	
	private RelativeLayout mAddOptionLayout;
	private ImageView mAddOptionBtn;
	private LinearLayout mOptionContainer;
	
	@Override
	public void onAttach(Activity activity) {
		try {
			// The host activity receives the enable state of the next/push button, so a host that
			// does not implement the interface fails here at attach time instead of later.
			mCreateListener = (OnCreateSurveyAndExamListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnCreateSurveyAndExamListener");
        }
		super.onAttach(activity);
	}
	
	private JSONObject mCacheJsonData = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			try {
				// Expects the keys question_type, text and candidates. A missing or unparsable
				// string is caught and leaves mCacheJsonData null, so nothing is restored.
				String cacheJsonData = bundle.getString("cache_json_data");
				mCacheJsonData = new JSONObject(cacheJsonData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v4_super_create_survey_edit_frg, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views must be looked up before the watchers are attached and before cached data is
		// replayed, because both use the fields that initViews fills.
		initViews();
		initEditTextWatcher();
		if (mCacheJsonData != null) {
			setReviewLayout(mCacheJsonData);
		}
		if(mCreateListener != null) {
			// Reports the initial state so the host's button matches the empty or restored
			// content.
			mCreateListener.onNextAndPushButtonStatusChanged(isNextAndPushButtonEnable());
		}
	}
	
	protected void initViews() {
		mAddContentLayout = (RelativeLayout) getView().findViewById(R.id.survey_add_content_layout);
		mContentEdit = (EditText) getView().findViewById(R.id.survey_content_edit);
		mContentCountTip = (TextView) getView().findViewById(R.id.survey_title_count_tip);
		
		mAddOptionLayout = (RelativeLayout) getView().findViewById(R.id.survey_add_option_layout);
		mAddOptionBtn = (ImageView) getView().findViewById(R.id.survey_add_option_btn);
		mOptionContainer = (LinearLayout) getView().findViewById(R.id.survey_option_container);
		
		mAddOptionBtn.setOnClickListener(this);
	}
	
	private void initEditTextWatcher() {
		mContentEdit.addTextChangedListener(new TextWatcher() {
			
			private int editStart;
	        private int editEnd;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				// The cursor position is read so that over-long input is trimmed at the insertion
				// point, not at the end.
				editStart = mContentEdit.getSelectionStart();
				editEnd = mContentEdit.getSelectionEnd();
				
				// The watcher is detached while deleting, because each delete would otherwise call
				// afterTextChanged again recursively.
				mContentEdit.removeTextChangedListener(this);
				// Each pass deletes the character just before the cursor, together with any
				// selected range, and moves the cursor back one. With the cursor at 0 it drops the
				// last character instead. Example: pasting 3 non-ASCII characters at the end of
				// text worth 49 units gives 52, so two passes remove the last two and leave 50.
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
				
				// Remaining allowance shown in the tip. For example, 20 ASCII characters count as
				// 10 units and leave 40.
				long surplusCount = MAX_CONTENT_COUNT - calculateLength(mContentEdit.getText().toString());
				mContentCountTip.setText(String.format(getString(ralrano.core.R.string.mps_qa_send_input), surplusCount));
				
				// 输入框为非空则显示添加选项布局，否则则判断选项矩阵是否为空，选项矩阵为空则隐藏
				String content = mContentEdit.getText().toString().trim();
				// Open questions never show the option area. Once the text is cleared, the area
				// hides only if there are no option rows, so existing options stay reachable.
				if (content.length() > 0) {
					if (mQuestionType != QuestionType.Open) {
						mAddOptionLayout.setVisibility(View.VISIBLE);
					}
				} else {
					if (mOptionContainer.getChildCount() == 0) {
						mAddOptionLayout.setVisibility(View.GONE);
					}
				}
				
				if(mCreateListener != null) {
					mCreateListener.onNextAndPushButtonStatusChanged(isNextAndPushButtonEnable());
				}
			}
		});
		
		mContentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// The remaining-count tip is visible only while the question input has focus.
					mContentCountTip.setVisibility(View.VISIBLE);
				} else {
					mContentCountTip.setVisibility(View.GONE);
				}
			}
		});
		
		// Puts the cursor at the end and primes the tip with the allowance for any text already
		// present, since the watcher fires only on later edits.
		mContentEdit.setSelection(mContentEdit.length());
		long surplusCount = MAX_CONTENT_COUNT - calculateLength(mContentEdit.getText().toString());
		mContentCountTip.setText(String.format(getString(ralrano.core.R.string.mps_qa_send_input), surplusCount));
	}
	
	@Override
	public void onClick(View v) {
		if (GKUtils.isFastDoubleClick()) {
			return;
		}
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		if (v == mAddOptionBtn) {
			// The new row is lettered from the child count before it is added, so with two rows
			// present it becomes C.
			View optionItemView = createOptionItemView();
			mOptionContainer.addView(optionItemView);
			optionItemView.requestFocus();
			// The new row is empty, so isAddOptionEnable now returns false and the add button
			// stays disabled until that row gets text.
			mAddOptionBtn.setEnabled(isAddOptionEnable());
			
			if (mCreateListener != null) {
				mCreateListener.onNextAndPushButtonStatusChanged(isNextAndPushButtonEnable());
			}
		}
	}
	
	/**
	 * Must be called only after onViewCreated, because it touches views set by initViews. It
	 * reveals the content area and focuses the input, but leaves any existing option rows
	 * untouched.
	 */
	public void setQuestionType(QuestionType type) {
		this.mQuestionType = type;
		
		mAddContentLayout.setVisibility(View.VISIBLE);
		mContentEdit.requestFocus();
		
		if (mCreateListener != null) {
			mCreateListener.onNextAndPushButtonStatusChanged(isNextAndPushButtonEnable());
		}
	}
	
	public int getQuestionType() {
		if (mQuestionType == QuestionType.Single) {
			return 1;
		} else if (mQuestionType == QuestionType.Multi) {
			return 2;
		} else if (mQuestionType == QuestionType.Open) {
			return 3;
		}
		return 0;
	}
	
	/**
	 * Trimmed question text. Option texts are read separately through getOptionContainer, where
	 * each row holds its text in option_edit.
	 */
	public String getQuestionContent() {
		return mContentEdit.getText().toString().trim();
	}
	
	public LinearLayout getOptionContainer() {
		return mOptionContainer;
	}
	
	/**
	 * 计算字数，ASCII 字符按半个字计算
	 */
	private long calculateLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int)c.charAt(i);
			// Codes 1 to 126 count as half a unit and everything else as one, and the sum is
			// floored. So "abc" sums to 1.5 and yields 1, and "ab" plus one CJK character yields
			// 2.
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len ++;
			}
		}
		return (long)Math.floor(len);
	}
	
	/**
	 * 是否允许添加选项
	 */
	private boolean isAddOptionEnable() {
		// Adding is refused at 10 rows (letters A to J), or while any row is blank after trimming.
		if (mOptionContainer.getChildCount() >= 10) {
			return false;
		}
		for (int i = 0; i < mOptionContainer.getChildCount(); i++) {
			View itemView = mOptionContainer.getChildAt(i);
			EditText edit = (EditText) itemView.findViewById(R.id.option_edit);
			String str = edit.getText().toString().trim();
			if (str.length() == 0) {
				return false;
			}
		}
		return true;
	}
	
	private boolean isEmptyInput(EditText editText) {
		if(editText == null || editText.length() == 0) {
			return true;
		}
		String editTextString = editText.getText().toString();
		if(editTextString == null || editTextString.trim().length() == 0) {
			return true;
		}
		return false;
	}
	
	public boolean isNextAndPushButtonEnable() {
		try {
			if(isEmptyInput(mContentEdit)) {
				return false;
			}
			// Open questions need only the content. Choice questions also need every option filled
			// and at least two options, so a single filled option keeps the button off.
			if(mQuestionType == QuestionType.Single
					|| mQuestionType == QuestionType.Multi) {
				for(int index = 0; index < mOptionContainer.getChildCount(); index++) {
					EditText optionEditText = (EditText) mOptionContainer.getChildAt(index).findViewById(R.id.option_edit);
					if(isEmptyInput(optionEditText)) {
						return false;
					}
				}
				if(mOptionContainer.getChildCount() < 2) {
					return false;
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	private void resetOptionViewIndex() {
		int count = mOptionContainer.getChildCount();
		int index = 0;
		for (int i = 0; i < count; i++) {
			View itemView = mOptionContainer.getChildAt(i);
			TextView indexView = (TextView) itemView.findViewById(R.id.option_index);
			// Rows are relabelled from 'A' in order after a removal, so removing B from A, B, C
			// turns C into B.
			index = 65 + i;
			indexView.setText(String.valueOf((char)index) + ".");
		}
		// Focus moves to the first remaining option, or back to the question text when no option
		// remains.
		if (count > 0) {
			View itemView = mOptionContainer.getChildAt(0);
			EditText edit = (EditText) itemView.findViewById(R.id.option_edit);
			edit.requestFocus();
		} else {
			mContentEdit.requestFocus();
		}
	}
	
	/**
	 * Builds one option row with its own length-limiting watcher, a tip shown only on focus, and a
	 * clear/remove button. The caller is responsible for adding it to mOptionContainer.
	 */
	private View createOptionItemView() {
		LayoutInflater inflate = getActivity().getLayoutInflater();
		final View itemView = inflate.inflate(R.layout.v4_super_create_survey_option_item, null);
		TextView indexView = (TextView) itemView.findViewById(R.id.option_index);
		final EditText inputEt = (EditText) itemView.findViewById(R.id.option_edit);
		final TextView countTip = (TextView) itemView.findViewById(R.id.option_tip);
		final ImageView resetBtn = (ImageView) itemView.findViewById(R.id.option_edit_reset);
		inputEt.addTextChangedListener(new TextWatcher() {
			private int editStart;
	        private int editEnd;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				editStart = inputEt.getSelectionStart();
				editEnd = inputEt.getSelectionEnd();
				
				inputEt.removeTextChangedListener(this);
				while (calculateLength(editable.toString()) > MAX_CONTENT_COUNT) {
					if (editStart > 0) {
						editable.delete(editStart - 1, editEnd);
						editStart--;
						editEnd--;
					} else {
						editable.delete(editable.length() - 1, editable.length());
					}
				}
				inputEt.setSelection(editStart);
				inputEt.addTextChangedListener(this);
				
				long surplusCount = MAX_CONTENT_COUNT - calculateLength(inputEt.getText().toString());
				countTip.setText(String.format(getString(ralrano.core.R.string.mps_qa_send_input), surplusCount));
				
				// Filling or clearing a row can change both whether another row may be added and
				// whether the question is complete.
				mAddOptionBtn.setEnabled(isAddOptionEnable());
				if (mCreateListener != null) {
					mCreateListener.onNextAndPushButtonStatusChanged(isNextAndPushButtonEnable());
				}
			}
		});
		
		inputEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					resetBtn.setVisibility(View.VISIBLE);
					countTip.setVisibility(View.VISIBLE);
				} else {
					resetBtn.setVisibility(View.GONE);
					countTip.setVisibility(View.GONE);
				}
			}
		});
		
		resetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (GKUtils.isFastDoubleClick()) {
					return;
				}
				// The first tap clears a non-empty row. A tap on an already empty row removes it,
				// relabels the rest and refreshes both button states.
				if (inputEt.length() > 0) {
					inputEt.setText(null);
				} else {
					mOptionContainer.removeView(itemView);
					resetOptionViewIndex();
					mAddOptionBtn.setEnabled(isAddOptionEnable());
					if(mCreateListener != null) {
						mCreateListener.onNextAndPushButtonStatusChanged(isNextAndPushButtonEnable());
					}
				}
			}
		});
		
		int index = 65 + mOptionContainer.getChildCount();
		indexView.setText(String.valueOf((char)index) + ".");
		long surplusCount = MAX_CONTENT_COUNT - calculateLength(inputEt.getText().toString());
		countTip.setText(String.format(getString(ralrano.core.R.string.mps_qa_send_input), surplusCount));
		// The tip and the clear button start hidden and appear only while the row's input has
		// focus.
		countTip.setVisibility(View.GONE);
		resetBtn.setVisibility(View.GONE);
		return itemView;
	}
	
	private void setReviewLayout(JSONObject jsonObject) {
		if (jsonObject == null) {
			return;
		}
		try {
			int question_type = jsonObject.optInt("question_type");
			// The type is set before the text, so the content watcher fired by setText already
			// knows whether the question is Open.
			if (question_type == 1) {
				mQuestionType = QuestionType.Single;
			} else if (question_type == 2) {
				mQuestionType = QuestionType.Multi;
			} else if (question_type == 3) {
				mQuestionType = QuestionType.Open;
			}
			mAddContentLayout.setVisibility(View.VISIBLE);
			mContentEdit.setText(jsonObject.optString("text"));
			
			if (mQuestionType != QuestionType.Open) {
				mAddOptionLayout.setVisibility(View.VISIBLE);
				JSONArray candidates = jsonObject.optJSONArray("candidates");
				// Each candidate becomes a row lettered from the count before it, so rows read A,
				// B, C in array order. The text is set before addView, so the row's watcher runs
				// while the row is not yet counted in the container.
				for (int i = 0; i < candidates.length(); i++) {
					String optionText = candidates.optString(i);
					View optionItemView = createOptionItemView();
					EditText inputEt = (EditText) optionItemView.findViewById(R.id.option_edit);
					inputEt.setText(optionText);
					mOptionContainer.addView(optionItemView);
				}
			}
			if(mCreateListener != null) {
				// Reports the state only after all restored rows are in place.
				mCreateListener.onNextAndPushButtonStatusChanged(isNextAndPushButtonEnable());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
