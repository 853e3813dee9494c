/*
 * Binds category rows built from JSON objects with name and id fields. The row whose id matches
 * the selected id gets a check mark, and in edit mode every category except "其他" gets a delete
 * icon. A delete click goes through deleteItem, which shows a cancellable wait dialog and sends a
 * request to the category URL through the shared VolleyRequestHelper; on success it removes the
 * row and refreshes. Cancelling the dialog cancels the helper's request. The selection changes
 * through notifyDataSetChanged(String), which stores the id and redraws.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.R;
import ralrano.core.component.MPSWaitDialog;

import java.util.List;

import org.json.JSONObject;

/**
 * Rows read their fields with optString, so a missing name or id binds as an empty string.
 */
public class SuperCreateTypeAdapter extends ArrayAdapter<JSONObject> {

	private Context mContext;//上下文
	
	private List<JSONObject> mListDatas;//list资源数据
	
	private boolean mEditMode;//编辑模式
	
	/**
	 * Null when the adapter is built through the shorter constructor; then no row's id equals it
	 * and no row shows the check mark.
	 */
	private String mHasSelectedId;//被选中item的id
	
	/** 网络请求 */
	private VolleyRequestHelper mRequestHelper;
	/** 网络等待Dialog */
	private MPSWaitDialog mDialog;
	
	/**
	 * 构造函数
	 * @param context 上下文 
	 * @param datas 列表数据	
	 */
	public SuperCreateTypeAdapter(Context context, List<JSONObject> datas
			, VolleyRequestHelper requestHelper) {
		this(context, datas, null, requestHelper);
	}
	
	/**
	 * 构造函数
	 * @param context 上下文 
	 * @param datas 列表数据	
	 */
	public SuperCreateTypeAdapter(Context context, List<JSONObject> datas, 
			String id, VolleyRequestHelper requestHelper) {
		super(context, 0, datas);
		this.mContext = context;
		this.mListDatas = datas;
		this.mHasSelectedId = id;
		this.mRequestHelper = requestHelper;
		
		// One dialog is created per adapter and reused for every delete request.
		mDialog = new MPSWaitDialog(mContext, R.string.aq_wait_msg, true,
				new MPSWaitDialog.OnDialogCancelListener() {
					
					@Override
					public void onCancel() {
						mRequestHelper.cancelRequest();//取消网络请求
					}
				});
	}
	
	/**
	 * Stores the new selected id before redrawing, so getView compares each row's id against it.
	 */
	public void notifyDataSetChanged(String id) {
		this.mHasSelectedId = id;
		super.notifyDataSetChanged();
	}
	
	/**
	 * 设置编辑模式
	 * @param mode true:开启编辑模式
	 */
	public void setEditMode(boolean mode) {
		// Does not refresh, so callers need to notify the adapter before delete icons appear or
		// hide.
		this.mEditMode = mode;
	}
	
	/**
	 * 返回是否是编辑模式
	 * @return true:当前是编辑模式
	 */
	public boolean getEditMode() {
		return mEditMode;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		JSONObject data = getItem(position);
		ViewHolder holder = null;
		if(null == convertView) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, com.ralrano.phone.R.layout.v4_super_create_add_type_item, null);
			holder.deleteIcon = (ImageView) convertView.findViewById(com.ralrano.phone.R.id.item_delete_icon);
			holder.typeCb =  (ImageView) convertView.findViewById(com.ralrano.phone.R.id.ic_type_check);
			holder.typeName = (TextView) convertView.findViewById(com.ralrano.phone.R.id.type_name);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(null != data) {
			final String typename = data.optString("name");
			final String categoryId = data.optString("id");
			holder.typeName.setText(typename);
			if(data.optString("id").equals(mHasSelectedId)) {
				holder.typeCb.setImageResource(com.ralrano.phone.R.drawable.ic_v4_super_add_type);
			} else {
				// Resource 0 clears the image, so a recycled row does not keep an earlier check
				// mark.
				holder.typeCb.setImageResource(0);
			}
			
			if(mEditMode) {
				if("其他".equals(typename.trim())) {//“其他”分类禁止删除
					// INVISIBLE keeps the icon's space, so the "其他" row lines up with deletable
					// rows; outside edit mode, GONE removes the icon from the layout.
					holder.deleteIcon.setVisibility(View.INVISIBLE);
				} else {
					holder.deleteIcon.setVisibility(View.VISIBLE);
				}
				
			} else {
				holder.deleteIcon.setVisibility(View.GONE);
			}
			
			holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
                    if(GKUtils.isFastDoubleClick()) {
                        return;
                    }
                    if("其他".equals(typename.trim())) {//“其他”分类禁止删除
                        GeneralTools.showToast(mContext, R.string.type_delete_other);
                    } else {
                        // The category id and position are captured at bind time and used again
                        // after the server responds.
                        deleteItem(categoryId, position);
                    }
				}
			});
		}
		return convertView;
	}
	
	/**
	 * 删除指定type
	 * @param id 分类id
	 */
	private void deleteItem(final String id, final int position) {
		mDialog.show();
		Response.Listener<String> success = new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				mDialog.dismiss();
				// Removes by the position captured at bind time, then redraws with the selection
				// unchanged.
				mListDatas.remove(position);	
				notifyDataSetChanged(mHasSelectedId);
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				// A null error only closes the dialog.
				if (error == null) {
					return;
				}
				if (error.networkResponse != null) {
					int responseCode = error.networkResponse.statusCode;
					// 401 and 403 are treated as an expired token and show the app's alert; any
					// other failure only closes the dialog and leaves the row in place.
					if (responseCode == 401 || responseCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
						return;
					}
				}
			}
		};
		// Example: id 12 gives the host followed by course/category/12/.
		String url = AppConfig.getHost() + "course/category/" + id + "/";
		mRequestHelper.getString4Delete(url, 
				AppConfig.HTTP_TIMEOUT, true, success, error);
	}
	
	private class ViewHolder {
		
		/** type条目删除icon */
		ImageView deleteIcon;
		/** type选择框 */
		ImageView typeCb;
		/** type名称 */
		TextView typeName;
	}

}
