/*
 * Watches a list of folders with one FileObserver each and reacts to file events that come after a
 * protection start time. The constructor starts every watch at once. A directory created inside a
 * watched folder gets its own observer through addObserver, and a deleted one is recreated on
 * disk. File events on images and valid files go to the shared TMCMShortKey, which judges the
 * files, is notified and receives writebmp calls; newly created files of those kinds are deleted.
 * mObservers and mFolderList are shared by the observer callbacks and the start and stop methods,
 * and once stopObservers has run no further observers are added.
 */
package com.dalvilia.mcm.module;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.os.FileObserver;
import android.util.Log;

import com.dalvilia.common.util.LogMsg;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("NewApi")
class FolderMonitor {

	/**
	 * These event bits mirror android.os.FileObserver's own values; EVENT_ISDIR is the inotify
	 * flag set on events about a directory, and EVENT_MASK equals FileObserver.ALL_EVENTS.
	 */
	private static final int EVENT_MODIFY = 0x00000002;
	private static final int EVENT_CLOSE_WRITE = 0x00000008;
	private static final int EVENT_CLOSE_NOWRITE = 0x00000010;
	private static final int EVENT_OPEN = 0x00000020;
	private static final int EVENT_CREATE = 0x00000100;
	private static final int EVENT_DELETE = 0x00000200;
	private static final int EVENT_ISDIR = 0x40000000;
	private static final int EVENT_MASK = 0x00000FFF;
	private ArrayList<MonitorObserver> mObservers;
	private TMCMShortKey mTMCMShortKey;
	private ArrayList<String> mFolderList;
	private boolean hasSmartSelectFeature;
	private long currentTime = 0;

	public FolderMonitor(TMCMShortKey mTMCMShortKey,
			ArrayList<String> mFolderList, long currentTime) {
		super();
		this.mTMCMShortKey = mTMCMShortKey;
		// The list is the caller's own object, not a copy, so paths appended by addObserver show
		// up in it too.
		this.mFolderList = mFolderList;
		hasSmartSelectFeature = this.mTMCMShortKey.hasSmartSelectFeature();
		// Compared with file modification times written as yyyyMMddHHmmss digits, so the caller
		// must pass the start time in that same form.
		this.currentTime = currentTime;
		// Watching begins inside the constructor, so events can arrive before the caller gets the
		// reference back.
		startObservers();
	}

	protected void startObservers() {

		mObservers = new ArrayList<MonitorObserver>();
		for (String path : mFolderList) {
			File file = new File(path);
			// mkdir makes only the last path level and its failure is ignored; the observer is
			// created either way.
			if (!file.exists())
				file.mkdir();

			Log.e("ab1233", "###startObservers : " + path);
			mObservers.add(new MonitorObserver(path));
		}
		// Every observer is built before any of them starts watching.
		for (MonitorObserver observer : mObservers) {
			observer.startWatching();
		}
	}

	protected void stopObservers() {
		Log.e("ab1233", "###stopObservers");
		clearObservers();
	}

	/**
	 * Synchronized with addObserver, so an observer added from a callback cannot slip into the
	 * list while it is being stopped. Setting the list to null makes later addObserver calls
	 * return early.
	 */
	private synchronized void clearObservers() {
		if (mObservers == null) {
			return;
		}

		for (MonitorObserver observer : mObservers) {
			observer.stopWatching();
		}

		mObservers.clear();
		mObservers = null;
	}

	/**
	 * The path is added to mFolderList only if no case-insensitive match is already there. The new
	 * observer is kept in mObservers, so clearObservers stops it; once stopped, none is added.
	 */
	private synchronized void addObserver(String path) {
		if (mObservers == null) {
			return;
		}
		MonitorObserver observer = new MonitorObserver(path);
		mObservers.add(observer);

		boolean isNew = true;
		for (String str : mFolderList) {
			if (str.equalsIgnoreCase(path)) {
				isNew = false;
				break;
			}
		}
		if (isNew) {
			mFolderList.add(path);
		}

		// Watching starts last, while the lock is still held.
		observer.startWatching();
	}

	/**
	 * Only recreates the folder on disk, one level deep; no observer is registered for it here.
	 */
	private void resumeObserver(String path) {
		File f = new File(path);
		if (!f.exists()) {
			f.mkdir();
		}
	}

	/** 이름에 주어진 문자열을 포함하는 실행 중인 프로세스를 종료한다 */
	private void stopProcess(String[] names) {
		ActivityManager am = (ActivityManager) mTMCMShortKey.mContext.getSystemService("activity");
		for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
			for (String name : names) {
				if (info.processName.contains(name)) {
					Log.e("ab1233", info.processName + " " + info.importance);
					android.os.Process.killProcess(info.pid);
					android.os.Process.sendSignal(info.pid, android.os.Process.SIGNAL_KILL);
					am.killBackgroundProcesses(info.processName);
				}
			}
		}
	}

	/**
	 * Keeps the top four bits and requires the directory flag to be the only one set; for example
	 * 0x40000100 (directory created) gives true and 0x00000100 (file created) gives false.
	 */
	private boolean isDirectory(int event) {

		return ((event & 0xF0000000) == EVENT_ISDIR);
	}

	public class MonitorObserver extends FileObserver {

		/**
		 * Set to null by stopWatching; finalize takes that as the sign the observer was stopped.
		 */
		private String mPath;

		public MonitorObserver(String path) {

			this(path, EVENT_MASK);
		}

		public MonitorObserver(String path, int mask) {

			super(path, mask);
			mPath = path;
		}

		protected String getPath() {
			return mPath;
		}

		@Override
		public void startWatching() {
			Log.e("ab1233", System.identityHashCode(this)
					+ " ### startWatching -> " + mPath);
			super.startWatching();
		}

		@Override
		public void stopWatching() {
			Log.e("ab1233", System.identityHashCode(this)
					+ " ### stopWatching -> " + mPath);
			super.stopWatching();
			mPath = null;
		}

		/**
		 * An observer collected while still watching, with mPath not null, registers a fresh
		 * observer for the same path through addObserver, which does nothing once the monitor is
		 * stopped.
		 */
		@Override
		protected void finalize() {
			LogMsg.i("### finalize -> " + mPath);

			if (mPath != null) {
				addObserver(mPath);
			}
			super.finalize();
		}

		@Override
		public void onEvent(int event, String path) {
			String str = "[[UNKNOWN]]";
			if (path == null) {
				return;
			}

			// The event path is relative to the watched folder, so it is joined to mPath to get
			// the full name.
			String pathname = mPath + File.separator + path;
			Log.i("ScreenshotDetector", event + " " + pathname);
			Log.e("ab12333", event + " " + pathname);

			if (isDirectory(event)) {
				// With the directory flag stripped, the low twelve bits give the event type; other
				// directory events reach default and are ignored.
				switch (event & EVENT_MASK) {
					case EVENT_CREATE:
						str = "[[EVENT_DIR_CREATE]]";
						LogMsg.d(str + " " + pathname);

						/** 디렉토리 Observer 설정 */
						addObserver(pathname);
						break;

					case EVENT_DELETE:
						str = "[[EVENT_DIR_DELETE]]";
						LogMsg.d(str + " " + pathname);
						/** 삭제된 폴더를 다시 생성한다 */
						resumeObserver(pathname);
						break;

					default:
						break;
				}

			} else {
				File file = new File(pathname);
				// For a file that is already gone, length and lastModified both return 0, so the
				// timestamp below is the epoch and the start-time check drops the event.
				int fileSize = (int) file.length();
				boolean validFile = mTMCMShortKey.isValidFile(pathname);
				boolean isImageFile = mTMCMShortKey.isImageFile(file
						.getName());

				Date date = new Date(file.lastModified());
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				// Year-first digits down to the second make numeric order follow time order, so
				// the value can be compared with currentTime directly.
				long longFileModified = Long.parseLong(sdf.format(date));

				/**
				 * 보호 시작 시간 이전에 수정된 파일의 이벤트는 무시한다
				 * **/
				LogMsg.i("File last modified : " + longFileModified
						+ ", protect start time : " + currentTime);
				// event is compared whole, so only a bare MODIFY is skipped here, and the switch
				// below matches only events carrying no extra flag bits.
				if (longFileModified <= currentTime || event == EVENT_MODIFY) {
					return;

				} else {
					switch (event) {
						case EVENT_CREATE:
							LogMsg.i("[[EVENT_CREATE(" + fileSize + ")]] "
								+ pathname);

							// An image whose size equals mImageDataSize exactly is left alone; any
							// other image is deleted, reported through notiShortKeyProtect and
							// passed to writebmp.
							if (isImageFile && (mTMCMShortKey.mImageDataSize != fileSize)) {
								file.delete(); // 새 이미지가 생성되면 삭제한다
								mTMCMShortKey.notiShortKeyProtect();
								mTMCMShortKey.writebmp(pathname);
							} else if (validFile) {
								// A valid file that did not take the image branch is deleted and
								// passed to writebmp with no notice.
								file.delete(); // 원본은 삭제한다
								mTMCMShortKey.writebmp(pathname);
							}
							break;

						// Closing events neither delete nor notify; they only pass images of a
						// different size to writebmp.
						case EVENT_CLOSE_WRITE:
							LogMsg.i("[[EVENT_CLOSE_WRITE(" + file.length() + ")]] "
								+ pathname);

							if (isImageFile && (mTMCMShortKey.mImageDataSize != fileSize)) {
								mTMCMShortKey.writebmp(pathname);
							}

							break;

						case EVENT_CLOSE_NOWRITE:
							LogMsg.i("[[EVENT_CLOSE_NOWRITE(" + file.length() + ")]] "
								+ pathname);

							if (isImageFile && (mTMCMShortKey.mImageDataSize != fileSize)) {
								mTMCMShortKey.writebmp(pathname);
							}
							break;

						default:
							break;
					}

				}
			}
		}

	}

}
