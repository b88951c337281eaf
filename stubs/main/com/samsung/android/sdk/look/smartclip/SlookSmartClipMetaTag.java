/*
 * Stand-in for the Samsung Look SDK's smart-clip meta tag, which no public registry serves: a
 * type and a value.
 */
package com.samsung.android.sdk.look.smartclip;

public class SlookSmartClipMetaTag {
	private final String mType;
	private final String mValue;

	public SlookSmartClipMetaTag(String type, String value) {
		mType = type;
		mValue = value;
	}
}
