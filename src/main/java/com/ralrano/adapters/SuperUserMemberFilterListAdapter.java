/*
 * Renders one level of an organization tree as rows, each with a three-state checkbox and an arrow
 * for moving into that node's children. The adapter keeps no selection state of its own: it reads
 * and writes every state by id through the owning fragment, where 0 is unselected, 1 is partly
 * selected and 2 is selected. Row taps go to the OnOrgaLayoutClickListener. clickPosition then
 * rewrites state in a fixed order: the clicked node, its direct children, its parent and then each
 * ancestor in turn, ending with a full rebind. The sibling checks read the adapter's own list, so
 * that list must hold the clicked node's siblings.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrano.model.admin.member.SuperUserMemerFilterFragment2;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SuperUserMemberFilterListAdapter extends ArrayAdapter<JSONObject> {

	private Context mContext;
	/**
	 * The same list handed to ArrayAdapter. isAllSelected and isAllNotSelected treat it as the
	 * sibling set of whichever id was clicked.
	 */
	private List<JSONObject> mListDatas;
	
	/**
	 * Source of every state, virtual flag and parent/child lookup used below. clickPosition
	 * dereferences it after its try block, so it must be set.
	 */
	private SuperUserMemerFilterFragment2 mRootFragment;
	private OnOrgaLayoutClickListener mClickListener;
	
	public SuperUserMemberFilterListAdapter(Context context, List<JSONObject> objects, 
			SuperUserMemerFilterFragment2 rootFragment, OnOrgaLayoutClickListener l) {
		// Resource id 0 is passed because getView inflates its own row layout.
		super(context, 0, objects);
		this.mContext = context;
		this.mListDatas = objects;
		this.mRootFragment = rootFragment;
		this.mClickListener = l;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final JSONObject jsonObj = getItem(position);
		View contentView;
		ViewHolder viewHolder;
		// Recycled rows reuse the holder stored in the tag. Every visibility below is therefore
		// set on both branches, or an earlier row's state would show through.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			contentView = LayoutInflater.from(mContext).inflate(R.layout.v4_super_user_filter_list_item, null);
			viewHolder.nextLevelBtn = (RelativeLayout) contentView.findViewById(R.id.orga_next_layout);
			viewHolder.arrowImg = (ImageView) contentView.findViewById(R.id.orga_arrow_img);
			viewHolder.checkImg = (ImageView) contentView.findViewById(R.id.orga_check_img);
			viewHolder.orgaName = (TextView) contentView.findViewById(R.id.orga_name_tv);
			viewHolder.orgaDes = (TextView) contentView.findViewById(R.id.orga_des_tv);
			contentView.setTag(viewHolder);
		} else {
			contentView = convertView;
			viewHolder = (ViewHolder) contentView.getTag();
		}

		if (jsonObj != null) {
			try {
				final String id = jsonObj.optString("id");
				final String name = jsonObj.optString("name");
				//表示该组织编号是虚拟的，非真实存在
				int isVirtual = jsonObj.optInt("virtual");
				//有下级
				final int children = jsonObj.optInt("children");
				// Only the "-100" entry, which clickPosition treats as the whole-list toggle,
				// shows the description line.
				if ("-100".equals(id)) {
					viewHolder.orgaDes.setVisibility(View.VISIBLE);
				} else {
					viewHolder.orgaDes.setVisibility(View.GONE);
				}
				
				// This status is read once per bind. The click handler below captures it, so a
				// later state change takes effect only after notifyDataSetChanged rebinds the row.
				final int status = mRootFragment.getLevelIdStatus(id);
				//0 表示未选中，1表示中间状态，2表示选中状态
				if (status == 0) {
					viewHolder.checkImg.setImageResource(R.drawable.ic_v4_super_cb_normal);
				} else if (status == 1) {
					viewHolder.checkImg.setImageResource(R.drawable.ic_v4_super_cb_mid_selected);
				} else if (status == 2) {
					viewHolder.checkImg.setImageResource(R.drawable.ic_v4_super_cb_selected);
				}
				//虚拟组织不允许选中
				if (isVirtual == 0) {
					viewHolder.checkImg.setVisibility(View.VISIBLE);
				} else {
					viewHolder.checkImg.setVisibility(View.GONE);
				}
				
				// Example: with children = 0 the arrow is hidden, and nextLevelBtn ignores taps
				// further down.
				if (children == 0) {
					viewHolder.arrowImg.setVisibility(View.GONE);
				} else {
					//如果是单选模式，并且已经处于选中状态，也要隐藏小箭头，不允许再往下级组织结构选择
					boolean isSingle = mRootFragment.isSingleChoiceMode();
					// In single-choice mode, a node already at status 2 cannot be drilled into.
					// The arrow is hidden here, and the row-body tap is ignored below.
					if (isSingle && status == 2) {
						viewHolder.arrowImg.setVisibility(View.GONE);
					} else {
						viewHolder.arrowImg.setVisibility(View.VISIBLE);
					}
				}
				
				viewHolder.orgaName.setText(name);
				
				// A new listener is bound on each getView so that it captures this position's
				// jsonObj, not the item a recycled view showed before.
				viewHolder.checkImg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// GKUtils.isFastDoubleClick drops rapid repeat taps before they reach the
						// listener.
						if (GKUtils.isFastDoubleClick()) {
							return ;
						}
						if (mClickListener != null) {
							mClickListener.onOrgaCheckboxClick(jsonObj);
						}
					}
				});
				
				viewHolder.nextLevelBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (GKUtils.isFastDoubleClick()) {
							return ;
						}
						if (children == 0) {
							return ;
						}
						//如果是单选模式，并且已经处于选中状态，也不允许内部区域点击区域生效
						boolean isSingle = mRootFragment.isSingleChoiceMode();
						if (isSingle && status == 2) {
							return ;
						}
						if (mClickListener != null) {
							mClickListener.onOrgaTextClick(jsonObj);
						}
					}
				});
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return contentView;
	}
	
	private class ViewHolder {
		private RelativeLayout nextLevelBtn;
		private ImageView arrowImg;
		private ImageView checkImg;
		private TextView orgaName;
		private TextView orgaDes;
	}
	
	/**
	 * An empty id or a null fragment returns at once, which skips both changeDefineLevelIdStatus
	 * and the rebind at the end.
	 */
	public void clickPosition(String id) {
		try {
			if (GeneralTools.isEmpty(id)) {
				return ;
			}
			if (mRootFragment == null) {
				return ;
			}
			//如果是单选模式，当选择一个条目之后，要把其他所有组织结构选择状态置位0
			if (mRootFragment.isSingleChoiceMode()) {
				// Existing keys are overwritten with 0, so the toggle below starts from a map
				// where only the clicked id keeps its old value.
				Map<String, Integer> allMaps = mRootFragment.getAllLevelIdStatus();
				if (allMaps != null) {
					for (Map.Entry<String, Integer> entry : allMaps.entrySet()) {
						String key = entry.getKey();
						if (id.equals(key)) {
							continue ;
						}
						allMaps.put(key, 0);
					}
				}
			}
			
			int status = mRootFragment.getLevelIdStatus(id);
			//如果是遍历全部，则需要根据当前对整个列表的选中状态，去设置整个列表需要选中或不选中
			if ("-100".equals(id)) {
				//全部不选中
				if (status == 0) {
					mRootFragment.changeAllLevelIdStatus(2);
				}
				//全部选中
				else if (status == 1 || status == 2) {
					mRootFragment.changeAllLevelIdStatus(0);
				}
			}
			//如果是普通的组织机构
			else {
				//0表示不选中，1表示部分选中，2表示全部选中
				//如果当前组织结构没有被选中
				if (status == 0) {
					//首先设置本条目为选中状态
					mRootFragment.changeLevelIdStatus(id, 2);
					//获取直接下级集合
					List<String> childIds = mRootFragment.getChildIdsByParentId(id);
					if (childIds != null && childIds.size() > 0) {
						for (String sid : childIds) {
							mRootFragment.changeLevelIdStatus(sid, 2);
						}
					}
					
					String parentId = mRootFragment.getParentIdByChildId(id);
					//如果此刻在同一个同一级别中，已经全部选中了
					if (isAllSelected()) {
						mRootFragment.changeLevelIdStatus(parentId, 2);
					}
					//否则为部分选中
					else {
						mRootFragment.changeLevelIdStatus(parentId, 1);
					}
					
					//继续切换更上一级
					while (parentId != null) {
						parentId = mRootFragment.getParentIdByChildId(parentId);
						List<String> sids = mRootFragment.getChildIdsByParentId(parentId);
						
						if (isAllSubIdsSelected(sids)) {
							mRootFragment.changeLevelIdStatus(parentId, 2);
						} else {
							mRootFragment.changeLevelIdStatus(parentId, 1);
						}
					}
				}
				//如果当前已经处于选中状态，则将其和其所有下级设置为不选中状态
				else if (status == 1 || status == 2) {
					mRootFragment.changeLevelIdStatus(id, 0);
					List<String> childIds = mRootFragment.getChildIdsByParentId(id);
					if (childIds != null && childIds.size() > 0) {
						for (String sid : childIds) {
							mRootFragment.changeLevelIdStatus(sid, 0);
						}
					}
					String parentId = mRootFragment.getParentIdByChildId(id);
					if (isAllNotSelected()) {
						mRootFragment.changeLevelIdStatus(parentId, 0);
					}
					else {
						mRootFragment.changeLevelIdStatus(parentId, 1);
					}
					
					//继续切换更上一级
					while (parentId != null) {
						parentId = mRootFragment.getParentIdByChildId(parentId);
						List<String> sids = mRootFragment.getChildIdsByParentId(parentId);
						
						if (isAllSubIdsNotSelected(sids)) {
							mRootFragment.changeLevelIdStatus(parentId, 0);
						} else {
							mRootFragment.changeLevelIdStatus(parentId, 1);
						}
					}
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after every path that did not return early, including a caught exception, then
		// rebinds all rows with the new states.
		mRootFragment.changeDefineLevelIdStatus();
		this.notifyDataSetChanged();
	}
	
	public boolean isAllSubIdsSelected(List<String> ids) {
		// A null or empty id list counts as all selected. The "-100" id and virtual ids (flag from
		// the fragment) are skipped, and the first non-virtual id not at 2 ends the loop with
		// false.
		boolean isAll = true;
		if (ids == null || ids.size() == 0) {
			return isAll;
		}
		for (int i = 0; i < ids.size(); i++) {
			String subId = ids.get(i);
			int subVirtual = mRootFragment.getLevelIdVirtualStatus(subId);
			if ("-100".equals(subId)) {
				continue ;
			} else {
				//非虚拟组织结构，而且选中状态不为2的话，全部选中为false
				if (subVirtual == 0) {
					if (mRootFragment.getLevelIdStatus(subId) != 2) {
						isAll = false;
						break ;
					}
				}
			}
		}
		return isAll;
	}
	
	public boolean isAllSubIdsNotSelected(List<String> ids) {
		// Mirror of isAllSubIdsSelected with 0 in place of 2. An empty or null list also returns
		// true.
		boolean isAll = true;
		if (ids == null || ids.size() == 0) {
			return isAll;
		}
		for (int i = 0; i < ids.size(); i++) {
			String subId = ids.get(i);
			int subVirtual = mRootFragment.getLevelIdVirtualStatus(subId);
			if ("-100".equals(subId)) {
				continue ;
			} else {
				//非虚拟组织结构，而且选中状态不为0的话，全部不选中为false
				if (subVirtual == 0) {
					if (mRootFragment.getLevelIdStatus(subId) != 0) {
						isAll = false;
						break ;
					}
				}
			}
		}
		return isAll;
	}
	
	/**
	 * 当前条目集合是否全部选中
	 * 非虚拟组织全部为2，则该条目集合全部选中
	 * @return
	 */
	public boolean isAllSelected() {
		// The virtual flag is read from each row's JSON here, not from the fragment. If an
		// exception is caught, the method returns whatever isAll held at that point.
		boolean isAll = true;
		try {
			for (int i = 0; i < mListDatas.size(); i++) {
				JSONObject joj = mListDatas.get(i);
				String id = joj.optString("id");
				int isVirtual = joj.optInt("virtual");
				if ("-100".equals(id)) {
					continue ;
				}
				if (isVirtual != 0) {
					//虚拟组织结构，不校验是否选中
					continue ;
				} else {
					if (mRootFragment.getLevelIdStatus(id) != 2) {
						isAll = false;
						break ;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isAll;
	}
	/**
	 * 当前条目集合是否全部未选中（全部为0）
	 * @return
	 */
	public boolean isAllNotSelected() {
		// There is no try block here, so an exception propagates to the catch in clickPosition and
		// aborts the rest of the deselect path.
		boolean isAll = true;
		for (int i = 0; i < mListDatas.size(); i++) {
			JSONObject joj = mListDatas.get(i);
			String id = joj.optString("id");
			int isVirtual = joj.optInt("virtual");
			if ("-100".equals(id)) {
				continue ;
			}
			if (isVirtual != 0) {
				//虚拟组织，不校验
				continue ;
			} else {
				if (mRootFragment.getLevelIdStatus(id) != 0) {
					isAll = false;
					break ;
				}
			}
		}
		return isAll;
	}
	
	/**
	 * onOrgaCheckboxClick fires from the check image; onOrgaTextClick fires from the row body, and
	 * only when the node has children and is not locked by single-choice selection.
	 */
	public interface OnOrgaLayoutClickListener {
		public void onOrgaCheckboxClick(JSONObject json);
		//进入下级
		public void onOrgaTextClick(JSONObject json);
	}
	
}
