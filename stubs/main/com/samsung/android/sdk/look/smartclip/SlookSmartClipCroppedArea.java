/*
 * Stand-in for the Samsung Look SDK's cropped-area type, which no public registry serves.
 */
package com.samsung.android.sdk.look.smartclip;

public interface SlookSmartClipCroppedArea {
}
