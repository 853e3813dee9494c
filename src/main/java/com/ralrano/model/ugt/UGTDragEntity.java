package com.ralrano.model.ugt;

/**
 * One cell of the UGT drag grid: a page and the right fragment that edits it. The trailing add
 * cell has no fragment.
 */
public class UGTDragEntity {

	private UGTRightFragment fragment;

	public UGTRightFragment getFragment() {
		return fragment;
	}

	public void setFragment(UGTRightFragment fragment) {
		this.fragment = fragment;
	}
}
