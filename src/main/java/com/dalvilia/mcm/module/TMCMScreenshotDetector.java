/*
 * Watches the external images provider and, when the newest row of a changed URI has a path
 * containing "screenshot", hands the file to TMCMShortKey.writebmp if it was modified at or after
 * the protection start time, then sends an event log through the same TMCMShortKey. The object is
 * built with that start time, and callers then use registerContentObserver to begin watching and
 * unregisterContentObserver to stop. It keeps no detection status of its own.
 */
package com.dalvilia.mcm.module;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.dalvilia.common.util.LogMsg;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("NewApi")
public class TMCMScreenshotDetector {

    private final String TAG = "ScreenshotDetector";

    private Context context;
    public ContentResolver contentResolver;
    /**
     * Compared by substring in onChange, so a single-image URI such as this base plus "/42" also
     * counts as a match.
     */
    private final String EXTERNAL_CONTENT_URI_MATCHER = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();
    private final String[] PROJECTION = new String[] {
            MediaStore.Images.ImageColumns.DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_ADDED
    };
    /**
     * Newest first, so when the changed URI covers the whole collection, moveToFirst lands on the
     * most recently added image.
     */
    private final String SORT_ORDER = MediaStore.Images.ImageColumns.DATE_ADDED + " DESC";

    private final long DEFAULT_DETECT_WINDOW_SECONDS = 20;

    private TMCMShortKey mTMCMShortKey;

    private boolean isLogSendFlag;

    private long currentTime;

    /**
     * With a null handler, onChange is not posted to a looper and runs on the thread that delivers
     * the notification.
     */
    public ContentObserver contentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Log.d(TAG, "onChange: " + selfChange + ", " + uri.toString());
            Log.d(TAG, "EXTERNAL_CONTENT_URI_MATCHER: "+EXTERNAL_CONTENT_URI_MATCHER);
            Log.d(TAG, "matches : " + uri.toString().matches(EXTERNAL_CONTENT_URI_MATCHER));
            Log.d(TAG, "contains : " + uri.toString().contains(EXTERNAL_CONTENT_URI_MATCHER));
            if (uri != null && uri.toString().contains(EXTERNAL_CONTENT_URI_MATCHER)) {

                Cursor cursor = null;
                try {

                    // The changed URI itself is queried: for a single-item URI the cursor holds
                    // that row, and for the collection URI the sort order makes the first row the
                    // newest.
                    cursor = contentResolver.query(uri, PROJECTION, null, null, SORT_ORDER);
                    if (cursor != null && cursor.moveToFirst()) {
                        Log.d(TAG, "contains : 22");
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                        long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
                        Log.d(TAG, "path: " + path + ", dateAdded: " + dateAdded + ", currentTime: " + currentTime);
                        // Non-screenshot images return here; the finally block still closes the
                        // cursor.
                        if (!matchPath(path)) {
                            return;
                        }

                        // If the file no longer exists, lastModified gives 0, which formats to a
                        // time around 1970 that is below any recent start time, so writebmp is
                        // skipped.
                        File file = new File(path);
                        Date lastModDate = new Date(file.lastModified());
                        // lastModDateL is a digit string of the local time such as 20240101120000,
                        // the same form as the protection start time in currentTime.
                        long lastModDateL = Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss").format(lastModDate));

                        LogMsg.i("File last modified : " + lastModDateL + ", protect start time : " + currentTime);
                        // Comparing the numbers works because the digits run from year down to
                        // second at fixed width: 20240101120005 >= 20240101120000 means five
                        // seconds after the start.
                        if (lastModDateL >= currentTime) {
                            mTMCMShortKey.writebmp(path);
                        }

                        // The event is sent for every change to a screenshot path, whether or not
                        // writebmp ran.
                        if (isLogSendFlag) {
                            int tryCnt = 0;
                            while (tryCnt < 3) {
                                try {
                                    if (mTMCMShortKey.putEventLog("A015") == 0) {
                                        break;
                                    }
                                    tryCnt++;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            super.onChange(selfChange, uri);
        }
    };

    public TMCMScreenshotDetector(Context context, TMCMShortKey mTMCMShortKey, long currentTime, boolean isLogSendFlag) {
        this.context = context;
        contentResolver = context.getContentResolver();
        this.mTMCMShortKey = mTMCMShortKey;
        this.currentTime = currentTime;
        this.isLogSendFlag = isLogSendFlag;
    }

    /**
     * The second argument is true, so changes to individual image URIs beneath the collection are
     * delivered too.
     */
    public void registerContentObserver() {
        Log.d(TAG, "registerContentObserver @@");
        contentResolver.registerContentObserver(MediaStore.Images.Media.getContentUri("external"), true, contentObserver);
    }

    public void unregisterContentObserver() {
        contentResolver.unregisterContentObserver(contentObserver);
    }

    /**
     * A path such as "/Pictures/Screenshots/a.png" matches in any letter case; a null DATA value
     * throws here and is caught in onChange.
     */
    private boolean matchPath(String path) {
        return (path.toLowerCase().contains("screenshot") || path.contains("Screenshot"));
    }

    private boolean matchTime(long currentTime, long dateAdded) {
        return Math.abs(currentTime - dateAdded) <= DEFAULT_DETECT_WINDOW_SECONDS;
    }

}
