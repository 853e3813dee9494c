/*
 * Binds chapter rows for a sortable, editable chapter list. Each row shows a type-specific
 * thumbnail, an editable title capped at a weighted length of 32, and a tip showing how much of
 * that length is left. The adapter shares its list with the ArrayAdapter superclass, so delete
 * clicks and title edits write into it directly and then refresh. Construction and every refresh
 * report to the OnListStatusCallback whether the list is empty. Title edits reach the list only
 * through TextChangedListener, which writes to the row held in mHasSelectedIndex; focus changes
 * set that index, and getView clears it while binding text.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrano.modules.SuperChapterEntity;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.MPSImageLoader;

import java.util.List;

/**
 * 超级-->创建大学-->创建内容 章节排序列表适配器
 *
 */
public class SuperCreateSortListAdapter extends ArrayAdapter<SuperChapterEntity> {

	/** 章节标题最多个数 */
	private static final int MAX_COUNT = 32;
	
	private Context mContext;//上下文
	
	/**
	 * Same list passed to the superclass, so removing from it changes what getItem and getCount
	 * return.
	 */
	private List<SuperChapterEntity> mListDatas;//list资源数据
	
	private boolean mEditable;//是否允许编辑
	
	//监听列表状态的回调(是否拥有数据)
	private OnListStatusCallback mStatuCallback;
	//当前获取焦点的标题输入框所在item(-1表示无)
	private int mHasSelectedIndex = -1;
	
	/**
	 * 构造函数
	 * @param context 上下文 
	 * @param datas 控件数据	
	 */
	public SuperCreateSortListAdapter(Context context, 
			List<SuperChapterEntity> datas, OnListStatusCallback callback) {
		super(context, 0, datas);
		this.mContext = context;
		this.mListDatas = datas;
		this.mStatuCallback = callback;
		
		// Reports the initial empty or filled state to the callback right away, before any row is
		// drawn.
		judgeEmptyCallback();
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Runs after every refresh, including those from delete clicks and setEditable, so the
		// callback follows the list size.
		judgeEmptyCallback();
	}
	
	/**
	 * 判断当前list状态
	 */
	private void judgeEmptyCallback() {
		if(null == mStatuCallback) {
			return;
		}
		// A null list counts as empty, the same as zero items.
		if(null == mListDatas || 0 == mListDatas.size()) {
			mStatuCallback.onEmptyCallback();
		} else {
			mStatuCallback.onFillCallback();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row still carries a watcher from an earlier bind, and setText below fires it.
		// With the index at -1 it returns without writing into the list. The index is restored
		// once the text is set.
		final int selectedIndex = mHasSelectedIndex;
		mHasSelectedIndex = -1;
		final SuperChapterEntity data = getItem(position);
		ViewHolder holder = null;
		if(null == convertView) {
			convertView = View.inflate(mContext, R.layout.v4_create_sort_list_item, null);
			holder = new ViewHolder();
			holder.deleteIcon = (ImageView) convertView.findViewById(R.id.item_delete_icon);
			holder.sortIcon = (ImageView) convertView.findViewById(R.id.item_sort_icon);
			holder.thumbImage = (ImageView) convertView.findViewById(R.id.item_thumb_image);
			holder.thumbOverlay = (ImageView) convertView.findViewById(R.id.item_thumb_overlay);
			holder.titleText = (EditText) convertView.findViewById(R.id.item_title_input);
			holder.titleCountTip = (TextView) convertView.findViewById(R.id.title_count_tip);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		//根据是否允许编辑,设置显示的UI
		if(mEditable) {
			holder.deleteIcon.setVisibility(View.VISIBLE);
			holder.sortIcon.setVisibility(View.VISIBLE);
		} else {
			holder.deleteIcon.setVisibility(View.GONE);
			holder.sortIcon.setVisibility(View.GONE);
		}
		
		//设置数据
		if(null != data) {
			// Only type 0 shows the overlay and loads a remote image from the chapter URL with a
			// fixed suffix; types 1 to 3 hide the overlay and use a bundled icon.
			if(0 == data.getChapterType()) {//视频
				holder.thumbOverlay.setVisibility(View.VISIBLE);
				MPSImageLoader.showHttpImage(data.getChapterUrl() + "?vframe/jpg/offset/1/w/120/h/80",
						holder.thumbImage);		
				
			} else if(2 == data.getChapterType()) {//活课
				holder.thumbOverlay.setVisibility(View.GONE);
				holder.thumbImage.setImageResource(R.drawable.ic_v4_super_plantask);
				
			} else if(1 == data.getChapterType()) {//PDF
				holder.thumbOverlay.setVisibility(View.GONE);
				holder.thumbImage.setImageResource(R.drawable.ic_v4_super_pdf);
			} else if(3 == data.getChapterType()) {//轻应用
				holder.thumbOverlay.setVisibility(View.GONE);
				holder.thumbImage.setImageResource(R.drawable.ic_v4_super_lightapp);
			}
			
			String chapterTitle = data.getChapterTitle();//章节标题
			if(null != chapterTitle) {
				// Cuts by character count, not weighted length: a 40-character title keeps its
				// first 32 characters.
				if(chapterTitle.length() > MAX_COUNT){
					chapterTitle = chapterTitle.substring(0, MAX_COUNT);
				} 
				
			}
			holder.titleText.setText(chapterTitle);
			holder.titleText.setSelection(holder.titleText.length());
			// Because setText ran while the index was -1, a title shortened above is shown
			// shortened, but the stored entity keeps its full text until the user edits this row.
			mHasSelectedIndex = selectedIndex;
			long inputCount = calculateLength(holder.titleText.getText().toString());
			// Example: the title "ab中" weighs 0.5 + 0.5 + 1 = 2, so the tip is formatted with 32 -
			// 2 = 30.
			holder.titleCountTip.setText(String.format(mContext.getString(
					ralrano.core.R.string.mps_qa_send_input), MAX_COUNT - inputCount));
			
			//删除按钮点击响应
			holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
                    if(GKUtils.isFastDoubleClick()) {
                        return;
                    }
					// Removes by the position captured when this row was bound;
					// notifyDataSetChanged then redraws and reports the new size to the callback.
					mListDatas.remove(position);
					notifyDataSetChanged();
					if(null == mListDatas || 0 == mListDatas.size()) {
						// An empty list leaves edit mode, which hides the delete and sort icons
						// and triggers one more refresh.
						setEditable(false);
					}
				}
			});
			
			holder.titleText.setLongClickable(false);
			//标题输入响应焦点
			holder.titleText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {//获取焦点
					// Set on every focus change, whether gaining or losing, so the index points to
					// the row whose title focus last moved.
					mHasSelectedIndex = position;
				}
			});
			//标题内容输入
			if(null != holder.textWatcher) {
				// A recycled row keeps the watcher from its earlier position; removing it first
				// leaves only the new watcher attached by this adapter.
				holder.titleText.removeTextChangedListener(holder.textWatcher);
			}
			holder.textWatcher = new TextChangedListener(holder.titleText, 
					holder.titleCountTip);
			holder.titleText.addTextChangedListener(holder.textWatcher);
		}
		return convertView;
	}
	
	/**
	 * 计算字符串长度
	 * @param c 目标字符串
	 * @return 字符串长度
	 */
	private long calculateLength(CharSequence c) {
		// Characters 1 to 126 weigh half and all others, including char 0, weigh one, and the sum
		// is floored: "abc" weighs 1.5 and returns 1, while "ab中" returns 2.
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len += 1;
			}
		}
		return (long) Math.floor(len);
	}
	
	/**
	 * item标题输入
	 *
	 */
	class TextChangedListener implements TextWatcher {
		
		/** 输入目标 */
		private EditText edit;
		/** 字数剩余统计控件 */
		private TextView countTip;
		
		/** 开始编辑位置 */
		private int editStart;
		
		/** 结束编辑位置 */
		private int editEnd;
		
		/**
		 * 构造函数
		 * @param edit 输入目标
		 * @param countTip 字数剩余统计控件
		 */
		public TextChangedListener(EditText edit, TextView countTip) {
			this.edit = edit;
			this.countTip = countTip;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				// -1 means no title has focus or a row is being bound, so the change did not come
				// from typing.
				if(-1 == mHasSelectedIndex) {//防止初始化自动输入操作
					return;
				}
				if(null == s) {
					mListDatas.get(mHasSelectedIndex).setChapterTitle(null);
				} else {
					mListDatas.get(mHasSelectedIndex).setChapterTitle(s.toString());
				}
				judgeEmptyCallback();
				
				// Selection is read before trimming; the loop deletes the character just before
				// the cursor and moves both ends back, so text typed mid-string is cut where it
				// was inserted.
				editStart = edit.getSelectionStart();
				editEnd = edit.getSelectionEnd();
				// Detached while trimming so that each s.delete does not re-enter
				// afterTextChanged; it is reattached after the loop.
				edit.removeTextChangedListener(this);
				
				// Example: with 32 Chinese characters present, typing one more at the end weighs
				// 33, and one deletion before the cursor brings it back to 32.
				while (calculateLength(s.toString()) > MAX_COUNT) {
					s.delete(editStart - 1, editEnd);
					editStart--;
					editEnd--;
				}
				edit.addTextChangedListener(this);
				// Stored again after trimming, because the earlier write may hold text over the
				// limit.
				mListDatas.get(mHasSelectedIndex).setChapterTitle(s.toString());
				long inputCount = calculateLength(edit.getText().toString());
				countTip.setText(String.format(mContext.getString(
						ralrano.core.R.string.mps_qa_send_input), MAX_COUNT - inputCount));
			} catch (Exception e) {
				// Exceptions are printed and swallowed, so a failed write leaves the typed text on
				// screen without updating the list or the count tip.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Views are found once per inflated row and reused through the row's tag; textWatcher records
	 * the watcher this adapter attached, so a rebind can remove it.
	 */
	static class ViewHolder {
		ImageView deleteIcon;
		ImageView sortIcon;
		ImageView thumbImage;
		ImageView thumbOverlay;
		
		EditText titleText;
		TextView titleCountTip;
		TextWatcher textWatcher;
	}
	
	/**
	 * 设置是否可编辑
	 * @param editable true:可编辑
	 */
	public void setEditable(boolean editable) {
		// The flag only changes icon visibility in getView; the refresh redraws every row and
		// reports the fill state again.
		mEditable = editable;
		notifyDataSetChanged();
	}
	
	/**
	 * 获取是否可编辑
	 * @return true:可编辑
	 */
	public boolean getEditable(){
		return mEditable;
	}
	
	/**
	 * Receives the list's empty or filled state from judgeEmptyCallback after construction, after
	 * every refresh and after every title edit.
	 */
	public interface OnListStatusCallback {
		
		/**
		 * 当前列表拥有数据
		 */
		void onFillCallback();
		
		/**
		 * 当前列表无数据
		 */
		void onEmptyCallback();
		
	}
}
