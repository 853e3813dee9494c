/*
 * Builds a login input row from the login_item_editor layout: a left icon, an EditText, a right
 * icon that clears the text, and a gap line. The XML constructor reads the hint, type and gap
 * attributes before initViews, which applies them, so that order matters. The plain constructor
 * keeps the field defaults, giving type 0 with no gap line.
 */
package ralrano.core.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ralrano.core.R;

public class LoginItemEditor extends RelativeLayout {
	
	/**
	 * Type 0 shows the username icon, 1 the password icon with masked input, 2 hides the left
	 * icon; any other value changes nothing.
	 */
	private int mEditorType = 0;
	private String mEditorHint = "";
	private boolean mShowGap = false;
	
	private ImageView mLeftIcon;
	private ImageView mRightIcon;
	private EditText mEditor;
	private View mGapLine;
	
	public LoginItemEditor(Context context) {
		super(context);
		initViews(context);
	}
	
	public LoginItemEditor(Context context, AttributeSet attr) {
		super(context, attr);
		TypedArray ta = context.obtainStyledAttributes(attr, R.styleable.LoginItemEditor);
		mEditorHint = ta.getString(R.styleable.LoginItemEditor_editor_hint);
		mEditorType = ta.getInt(R.styleable.LoginItemEditor_editor_type, 0);
		// Absent attributes give type 0 and a visible gap line, unlike the field defaults; a
		// missing hint comes back null, which initViews treats as empty.
		mShowGap = ta.getBoolean(R.styleable.LoginItemEditor_editor_showgap, true);
		ta.recycle();
		
		initViews(context);
	}
	
	private void initViews(Context context) {
		LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.login_item_editor, this, true);
		
		mLeftIcon = (ImageView) findViewById(R.id.login_left_icon);
		mRightIcon = (ImageView) findViewById(R.id.login_right_icon);
		mEditor = (EditText) findViewById(R.id.login_input);
		mGapLine = findViewById(R.id.login_editor_gapline);
		
		if (mEditorType == 0) {
			mLeftIcon.setImageResource(R.drawable.login_username_icon);
		} else if (mEditorType == 1) {
			mLeftIcon.setImageResource(R.drawable.login_password_icon);
			mEditor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			mEditor.setTypeface(Typeface.DEFAULT);
		} else if (mEditorType == 2) {
			mLeftIcon.setVisibility(View.GONE);
			// Sets 8 pixels of left padding in place of the hidden icon.
			mEditor.setPadding(8, 0, 0, 0);
		}
		
		if (mShowGap) {
			mGapLine.setVisibility(View.VISIBLE);
		} else {
			mGapLine.setVisibility(View.GONE);
		}
		
		if (!TextUtils.isEmpty(mEditorHint)) {
			mEditor.setHint(mEditorHint);
		} else {
			mEditor.setHint("");
		}
		
		mEditor.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable e) {
				if (e == null) {
					return;
				}
				// The clear icon shows only while the field holds text; tapping it empties the
				// field, which hides it again through this watcher.
				if (e.length() > 0) {
					mRightIcon.setVisibility(View.VISIBLE);
				} else {
					mRightIcon.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

			}
			
		});
		
		mRightIcon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mEditor.setText("");
			}});
	}
	
	/**
	 * 设置左边ICON是否显示
	 * @param visible true显示 false不显示
	 */
	public void setIconVisibility(boolean visible) {
		if (visible) {
			mLeftIcon.setVisibility(View.VISIBLE);
		} else {
			mLeftIcon.setVisibility(View.GONE);
			// Showing the icon again does not undo this padding.
			mEditor.setPadding(8, 0, 0, 0);
		}
	}
	
	/**
	 * 设置左边ICON资源ID
	 * @param res 资源id
	 */
	public void setIconRes(int res) {
		mLeftIcon.setImageResource(res);
	}
	
	public void setGapLineVisibility(boolean visible) {
		if (visible) {
			mGapLine.setVisibility(View.VISIBLE);
		} else {
			mGapLine.setVisibility(View.GONE);
		}
	}
	
	/**
	 * @return 返回text空间输入的内容，去掉两端空格
	 */
	public String getContent() {
		if (mEditor == null) {
			return null;
		}
		// Trims surrounding whitespace, so a field holding only spaces returns an empty string.
		return mEditor.getText().toString().trim();
	}
	
	/**
	 * 设置text空间内显示的内容
	 * @param content 待显示的内容
	 */
	public void setContent(String content) {
		// Null becomes empty text, which also hides the clear icon.
		if (content == null) {
			content = "";
		}
		mEditor.setText(content);
	}
}
