/*
 * Watches one root folder, plus any subfolder created in it whose path is already in mFolderList,
 * and removes image and valid files created after the protection start time. Directory events add
 * observers or recreate deleted folders. File events are checked against TMCMShortKey for type and
 * validity and filtered by modification time. New images of a size other than mImageDataSize are
 * deleted with a notice; on close after a write, such images go to writebmp instead.
 */
package com.dalvilia.mcm.module;

import android.os.FileObserver;

import com.dalvilia.common.util.LogMsg;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

class RootFolderMonitor {
	private static final int EVENT_MODIFY = 0x00000002;
	private static final int EVENT_CLOSE_WRITE = 0x00000008;
	private static final int EVENT_CLOSE_NOWRITE = 0x00000010;
	private static final int EVENT_OPEN = 0x00000020;
	private static final int EVENT_CREATE = 0x00000100;
	private static final int EVENT_DELETE = 0x00000200;
	private static final int EVENT_ISDIR = 0x40000000;
	private static final int EVENT_MASK = 0x00000FFF;
	/**
	 * Static, so shared by every instance; each startObservers replaces it, and stopObservers on
	 * any instance stops whatever list is current.
	 */
	private static ArrayList<RootMonitorObserver> mObservers;
	private TMCMShortKey mTMCMShortKey;
	private String mRootFolder;
	private ArrayList<String> mFolderList;

	private long currentTime = 0;

	public RootFolderMonitor(TMCMShortKey mTMCMShortKey,
			String rootFolder, ArrayList<String> mFolderList, long curTime) {
		super();
		this.mTMCMShortKey = mTMCMShortKey;
		this.mRootFolder = rootFolder;
		this.mFolderList = mFolderList;
		// Must use the same yyyyMMddHHmmss digit form that onEvent builds from file times.
		this.currentTime = curTime;

		startObservers();
	}

	protected void startObservers() {
		mObservers = new ArrayList<RootMonitorObserver>();
		File file = new File(mRootFolder);
		// mkdir makes only the last level; its failure is ignored and the observer is still
		// created.
		if (!file.exists())
			file.mkdir();
		mObservers.add(new RootMonitorObserver(mRootFolder));
		for (RootMonitorObserver observer : mObservers) {
			observer.startWatching();
		}
	}

	protected void stopObservers() {
		clearObservers();
	}

	private void clearObservers() {
		if (mObservers == null) {
			return;
		}

		for (RootMonitorObserver observer : mObservers) {
			observer.stopWatching();
		}

		mObservers.clear();
		mObservers = null;
	}

	/**
	 * Also called from finalize with an observer's own path, so even the root folder gets a
	 * replacement only if it appears in mFolderList.
	 */
	private void addObserver(String path) {
		boolean isNew = true;

		// The match is case-insensitive against mFolderList. The observer started here is tracked
		// in mObservers, so stopObservers stops it.
		for (String str : mFolderList) {
			if (str.equalsIgnoreCase(path)) {
				isNew = false;
				break;
			}
		}
		// 목록에 있는 폴더만 감시한다
		if (isNew || mObservers == null)
			return;

		RootMonitorObserver observer = new RootMonitorObserver(path);
		mObservers.add(observer);
		observer.startWatching();
	}

	/**
	 * Recreates a deleted folder on disk only; no observer is registered for it.
	 */
	private void resumeObserver(String path) {
		File f = new File(path);
		if (!f.exists()) {
			f.mkdir();
		}
	}

	/**
	 * True only when the directory flag is the sole bit set among the top four.
	 */
	private boolean isDirectory(int event) {
		return ((event & 0xF0000000) == EVENT_ISDIR);
	}

	/**
	 * 스크린 샷 감지를 위한 Observer 클래스 Observer 이벤트 처리
	 */
	public class RootMonitorObserver extends FileObserver {
		private String mPath;

		public RootMonitorObserver(String path) {
			this(path, EVENT_MASK);
		}

		public RootMonitorObserver(String path, int mask) {
			super(path, mask);
			this.mPath = path;
		}

		protected String getPath() {
			return mPath;
		}

		@Override
		public void startWatching() {
			super.startWatching();
		}

		@Override
		public void stopWatching() {
			super.stopWatching();
			// Clearing the path tells finalize this observer was stopped and must not be replaced.
			mPath = null;
		}

		/**
		 * An observer collected without being stopped asks addObserver for a replacement on the
		 * same path.
		 */
		@Override
		protected void finalize() {
			LogMsg.i("@@@ finalize -> " + mPath);

			if (mPath != null) {
				addObserver(mPath);
			}
			super.finalize();
		}

		@Override
		public void onEvent(int event, String path) {
			if (path == null) {
				return;
			}

			File file = null;
			final String pathname = mPath + File.separator + path;

			if (isDirectory(event)) {
				// Directory events other than create and delete are ignored.
				switch (event & EVENT_MASK) {
					case EVENT_CREATE:
						LogMsg.d("[[EVENT_DIR_CREATE]] " + pathname);

						/** 디렉토리 Observer 설정 */
						addObserver(pathname);
						break;

					case EVENT_DELETE:
						LogMsg.d("[[EVENT_DIR_DELETE]] " + pathname);
						/** 삭제된 폴더를 다시 생성한다 */
						resumeObserver(pathname);

						break;
				}
			} else {
				file = new File(pathname);
				// A file that has vanished reads as size 0 and modified at the epoch, so the
				// start-time check below drops it.
				int fileSize = (int) file.length();
				boolean validFile = mTMCMShortKey.isValidFile(pathname);
				boolean isImageFile = mTMCMShortKey.isImageFile(file.getName());
				Date date = new Date(file.lastModified());
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				// Year-first digits make numeric order match time order, so this value compares
				// directly with currentTime.
				long longFileModified = Long.parseLong(sdf.format(date));

				/** 보호 시작 시간 이전에 수정된 파일의 이벤트는 무시한다 **/
				if (longFileModified <= currentTime || event == EVENT_MODIFY) {
					return;
				} else {
					// Whole event values are compared, so events with extra flag bits match no
					// case, and CLOSE_NOWRITE is not handled here.
					switch (event) {
						// On close after writing, an image whose size is not mImageDataSize goes
						// to writebmp; nothing is deleted.
						case EVENT_CLOSE_WRITE:
							LogMsg.i("[[EVENT_CLOSE_WRITE(" + file.length() + ")]] "
								+ pathname);
							if (isImageFile) {
								if (mTMCMShortKey.mImageDataSize != fileSize) {
									mTMCMShortKey.writebmp(pathname);
								}
							}

							break;
						case EVENT_CREATE:
							LogMsg.i("[[EVENT_CREATE(" + fileSize + ")]] " + pathname);

							if (isImageFile) {
								if (mTMCMShortKey.mImageDataSize != fileSize) {
									file.delete(); // 새로 생성된 이미지 파일 삭제
									mTMCMShortKey.notiShortKeyProtect();
								}
							}
							// Tested on its own, so a valid file is deleted whether or not it is
							// an image, and with no notice.
							if (validFile) {
								file.delete(); // 일반 파일이 생성되었다면 강제 삭제
							}

							break;
					}
				}
			}
		}

	}
}
