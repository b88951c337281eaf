/*
 * Stand-in for the Samsung Look SDK's smart-clip result, which no public registry serves: the
 * meta tags an extraction listener adds.
 */
package com.samsung.android.sdk.look.smartclip;

import java.util.ArrayList;
import java.util.List;

public class SlookSmartClipDataElement {
	private final List<SlookSmartClipMetaTag> mTags = new ArrayList<SlookSmartClipMetaTag>();

	public void addTag(SlookSmartClipMetaTag metaTag) {
		mTags.add(metaTag);
	}
}
