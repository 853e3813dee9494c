/*
 * Callback interface receiving a group name, selected positions and the selected SDCardChildBean
 * items.
 */
package com.ralrano.listeners;

import com.ralrano.modules.SDCardChildBean;

import java.util.List;

public interface OnSDCardSelectChanged {
    void onSelectChanged(String groupName, List<Integer> selectPos, List<SDCardChildBean> selectedItems);
}
