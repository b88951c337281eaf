/*
 * Stand-in for the Samsung Look SDK's smart-clip handle on a view, which no public registry
 * serves. It keeps the extraction listener set for its view.
 */
package com.samsung.android.sdk.look.smartclip;

import android.view.View;

public class SlookSmartClip {

	public interface DataExtractionListener {
		int onExtractSmartClipData(View view, SlookSmartClipDataElement resultElement, SlookSmartClipCroppedArea croppedArea);
	}

	private final View mView;
	private DataExtractionListener mListener = null;

	public SlookSmartClip(View view) {
		mView = view;
	}

	public void setDataExtractionListener(DataExtractionListener listener) {
		mListener = listener;
	}
}
