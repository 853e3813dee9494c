/*
 * Singleton with one click handler per editing action, each taking the UGTRightFragment it acts
 * on. The empty and init handlers only show a short toast using the fragment's activity, and the
 * remaining handlers have empty bodies.
 */
package com.ralrano.model.ugt;

import android.widget.Toast;

public class UGTEventStrategy<T extends UGTRightFragment> {

	/**
	 * Created eagerly and typed to UGTRightFragment; the private constructor blocks any other
	 * instance.
	 */
	private static UGTEventStrategy<UGTRightFragment> instance = new UGTEventStrategy<UGTRightFragment>();
	
	private UGTEventStrategy() { 
		
	}
	
	public static UGTEventStrategy<UGTRightFragment> getInstance() {
		return instance;
	}
	
	public void onEmptyCameraClick(T fragment) {
		// The toast uses fragment.getActivity() as its context, so the fragment must be attached
		// when this is called.
		Toast.makeText(fragment.getActivity(), "图片", Toast.LENGTH_SHORT).show();
	}
	
	public void onEmptyTextClick(T fragment) {
		Toast.makeText(fragment.getActivity(), "文本", Toast.LENGTH_SHORT).show();
	}
	
	public void onEmptyAudioClick(T fragment) {
		Toast.makeText(fragment.getActivity(), "录音", Toast.LENGTH_SHORT).show();
	}
	
	public void onInitCameraClick(T fragment) {
		Toast.makeText(fragment.getActivity(), "图片", Toast.LENGTH_SHORT).show();
	}
	
	public void onInitTextClick(T fragment) {
		Toast.makeText(fragment.getActivity(), "文本", Toast.LENGTH_SHORT).show();
	}
	
	public void onInitAudioClick(T fragment) {
		Toast.makeText(fragment.getActivity(), "录音", Toast.LENGTH_SHORT).show();
	}
	
	public void onTextLargeSizeChecked(T fragment) {
		
	}
	
	public void onTextMiddleSizeChecked(T fragment) {
		
	}
	
	public void onTextSmallSizeChecked(T fragment) {

	}
	
	public void onAudioActionClick(T fragment, UGTRightFragment.AudioStatus status) {
	
	}
	
	public void onAudioRecycleClick(T fragment) {
		
	}
	
	public void onVideoPlayClick(T fragment) {
		
	}
	
	public void onVideoRecycleClick(T fragment) {

	}
	
	public void onFocusCropClick(T fragment) {

	}
	
	public void onFocusRecycleClick(T fragment) {

	}
	
	public void onFocusCompleteClick(T fragment) {

	}
	
	public void onCropCompleteClick(T fragment) {

	}
	
	public void onCropCancelClick(T fragment) {

	}
	
	public void onTextCancelClick(T fragment) {

	}
}
