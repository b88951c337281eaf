/*
 * Blocks screen captures in one of two ways, chosen in startProtect. When mVersion is 14 or more
 * and the module is not in background mode, the code does nothing there and relies on setSecure
 * putting FLAG_SECURE on the app's windows. Otherwise it watches capture folders, either through
 * folder monitors or a content-observer detector, and also registers a media-scanner broadcast
 * receiver. checkScanFile deletes each new matching image, writes the replacement bytes from
 * mImageData in its place and reports the event. setInfo must run before any rewrite so mImageData
 * is filled, and setBackGround must run before startProtect to change which way is used.
 */
package com.dalvilia.mcm.module;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import com.dalvilia.common.util.DeviceUtil;
import com.dalvilia.common.util.LogMsg;
import com.dalvilia.mcm.data.ShortkeyData;
import com.dalvilia.tmas.TMASCore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Stack;

/**
 * Fields used here without a declaration, such as mContext, mModel, mVersion and mStatus, come
 * from TMCMModule, as do the startProtect, stopProtect and noticeProtect hooks this class extends
 * or calls.
 */
class TMCMShortKey extends TMCMModule {
	/**
	 * Chunk size in bytes for the stream copy in writebmp_old.
	 */
	private final int BUF_SIZE = 1024;
	/**
	 * Folder relative to external storage that makeMonitorFolders always watches when mVersion is
	 * 14 or more.
	 */
	private final String ANDROID_DEFALT_PATH = "Pictures/Screenshots";
	/**
	 * Marker inside a logo path: whatever follows it is opened as an app asset instead of as a
	 * file.
	 */
	private final String ASSET_PATH = "asset/";

	/**
	 * Path of a custom replacement image; null, a missing file or a non-image extension makes
	 * setImageDataInfo use the embedded image.
	 */
	private String mLogoFilePath = null;
	private boolean mIsLogo = false;
	/**
	 * When true, startProtect uses folder watching even when mVersion is 14 or more, and setSecure
	 * and removeSecureFlag do nothing.
	 */
	private boolean mIsBackGround = false;

	/**
	 * Top-level watched folders handed to RootFolderMonitor; rebuilt on each start by
	 * makeMonitorFolders and set to null by stopMonitorObserver.
	 */
	private ArrayList<String> mRootMonitorFolders;
	/**
	 * Each root, each root's parent and every folder below each root, without duplicates and
	 * sorted, handed to FolderMonitor.
	 */
	private ArrayList<String> mMonitorFolders;

	/**
	 * Capture-folder table: entries with an empty device name are path fragments matched by
	 * checkScanFile, and entries with a device name are model-prefixed folders that
	 * makeMonitorFolders watches.
	 */
	private ArrayList<ShortkeyData> mDeviceInfos;
	/**
	 * Package and class pairs of screens compared with the top activity by isScreenVisible and
	 * isContainTopActivity.
	 */
	private ArrayList<ShortkeyData> mOverlapTasks;

	/**
	 * Set when startProtect registers it; stopProtect unregisters it and sets it back to null so
	 * the next start can register a new one.
	 */
	private BroadcastReceiver mMediaActionReceiver;

	private RootFolderMonitor mRootFolderMonitor; 
	private FolderMonitor mFolderMonitor;

	/**
	 * Byte length of mImageData; a scanned image of exactly this length is treated as already
	 * replaced and is not rewritten.
	 */
	protected int mImageDataSize = 0;
	/**
	 * Replacement image bytes that writebmp writes over each caught capture; filled by
	 * setImageDataInfo.
	 */
	private byte[] mImageData;
	private TMCMScreenshotDetector screenshotDetector = null; // 캡쳐프로텍 

	/**
	 * Absolute external-storage root; watched folders are built from it and isInsideSdcard limits
	 * rewrites to files beneath it.
	 */
	private String STR_SDCARD_PATH;

	protected TMCMShortKey(Context context, TMCMCore core, Callback callback,
			boolean isProxy) {
		super(14, context, core, callback, isProxy);

		LogMsg.d("model[" + mModel + "] ver[" + mVersion + "] verStr["
				+ mVerStr + "]");
		try {
			// Resolved before the tables are built because makeMonitorFolders and isInsideSdcard
			// both rely on this path.
			STR_SDCARD_PATH = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			// Task pairs first, then the device table; if the first throws, the second is never
			// built and mDeviceInfos stays null.
			registerTaskInfos();
			registerDeviceInfos();
		} catch (NullPointerException e) {
			LogMsg.e("error : " + e.getLocalizedMessage());
			e.printStackTrace();
		} catch (Exception e) {
			LogMsg.e("error : " + e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Stores the logo choice and immediately rebuilds mImageData and mImageDataSize, so later
	 * rewrites use the new image; call it again after changing the logo file for the change to
	 * apply.
	 */
	protected void setInfo(String logoFilePath, boolean isLogo) {
		mLogoFilePath = logoFilePath;
		mIsLogo = isLogo;
		setImageDataInfo();
	}

	/**
	 * Picks the stream writebmp_old copies: with the logo flag set, an existing file at
	 * mLogoFilePath, otherwise the protect_empty.png asset; with the flag clear, the protect.png
	 * asset. The caller must close the returned stream.
	 */
	private InputStream getLogoFileStream() throws IOException {
		InputStream istream;
		if (mIsLogo) {
			if (mLogoFilePath == null) {
				istream = mContext.getResources().getAssets()
						.open("protect_empty.png");
			} else {
				File f = new File(mLogoFilePath);
				if (f.exists()) {
					istream = new FileInputStream(mLogoFilePath);
				} else {
					istream = mContext.getResources().getAssets()
							.open("protect_empty.png");
				}
			}
		} else {
			istream = mContext.getResources().getAssets()
					.open("protect.png");
		}
		return istream;
	}

	/**
	 * Fills mImageData from the custom logo when the logo flag is set, the path is non-null and it
	 * ends in .png, .jpg or .jpeg; every other case, and any open failure, decodes the embedded
	 * Base64 image instead.
	 */
	private void setImageDataInfo() {
		String assetFile = null;
		InputStream istream = null;
		boolean nRet = false;
		int nLength = 0;
		LogMsg.d("mIsLogo:" + mIsLogo + ", mLogoFilePath:" + mLogoFilePath);
		if (mIsLogo && mLogoFilePath != null) {
			if (mLogoFilePath == null || (mLogoFilePath != null && isImageFile(mLogoFilePath))) {
				// A do-while(false) block used only so break can leave the open attempt early once
				// a stream is found or an open fails.
				do {
					nLength = mLogoFilePath.indexOf(ASSET_PATH);
					AssetManager assetManager = mContext.getResources().getAssets();
					istream = null;
					try {
						// Asset case, e.g. "sub/asset/img/logo.png": indexOf finds "asset/" at 4,
						// so the asset name is the substring from 4 + 6 = 10, "img/logo.png".
						if (nLength >= 0) {
							assetFile = mLogoFilePath.substring(nLength
									+ ASSET_PATH.length());
							LogMsg.i("assetFile: " + assetFile);
							istream = assetManager.open(assetFile);
							nRet = true;
							break;
						}
						// File case: a missing file makes FileInputStream throw
						// FileNotFoundException, which the catch turns into nRet false, so the
						// fallback image is used.
						File logoFile = new File(mLogoFilePath);
						nRet = logoFile.exists();
						istream = new FileInputStream(logoFile);
					} catch (FileNotFoundException e) {
						nRet = false;
						break;
					} catch (IOException e) {
						nRet = false;
						break;
					}
				} while (false);

				// The image is decoded and encoded again, so mImageData holds newly encoded bytes,
				// not the file as stored, and mImageDataSize is the length of that output.
				if (nRet) {
					Bitmap bmp = BitmapFactory.decodeStream(istream);
					ByteArrayOutputStream output = new ByteArrayOutputStream();
					// The output format follows the path's extension: .png is stored as PNG and
					// .jpg or .jpeg as JPEG at quality 100.
					if (isPNGImageFile(mLogoFilePath)) {
						bmp.compress(Bitmap.CompressFormat.PNG, 100 /*ignored for PNG*/,
								output);
					} else {
						bmp.compress(Bitmap.CompressFormat.JPEG, 100 /* 100-best quality */,
								output);
					}
					mImageData = output.toByteArray();
					mImageDataSize = mImageData.length;					
				} else {					
					// The open failed, so the embedded Base64 image is used, the same as when no
					// logo is set.
					mImageData = convertStringToByteArray(mprotectBase64);
					mImageDataSize = mImageData.length;					
				}
				// The stream is closed here after decoding, whichever branch opened it.
				if (istream != null) {
					try {
						istream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				mImageData = convertStringToByteArray(mprotectBase64);
				mImageDataSize = mImageData.length;
			}
			
		} else {
			mImageData = convertStringToByteArray(mprotectBase64);
			mImageDataSize = mImageData.length;
		}
	}

	/**
	 * Capture start time as a 14-digit number (year, month, day, hour, minute, second), passed to
	 * the detector and folder monitors; digit order makes later times compare larger within this
	 * format.
	 */
	private long currentTime = 0;
	@Override
	protected void startProtect() {
		super.startProtect();
		LogMsg.i("@@@@@ set mIsBackGround : " + mIsBackGround);
		long now = System.currentTimeMillis();
		Date date = new Date(now);
		// The format runs from year down to second, so the parsed value fits in a long and grows
		// with time.
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMddHHmmss");
		currentTime = Long.parseLong(sdfNow.format(date));
		
		if (mVersion >= 14 && mIsBackGround == false) {
			return;
		}else{
			
			// Models whose name contains this text use the content-observer detector; all other
			// models use folder monitors.
			if (Build.MODEL.toUpperCase().contains("LGM-G600")){
				screenshotDetector = new TMCMScreenshotDetector(mContext, this ,currentTime, isLogSendFlag);
				screenshotDetector.registerContentObserver();
			}else{
				// Rebuilds the folder lists and monitors on every start, so folders created since
				// the last start are picked up.
				startMonitorObserver();
			}
			
		}

		
		// Keeps the receiver registered at most once across repeated startProtect or resumeProtect
		// calls.
		if (mMediaActionReceiver != null)
			return;

		// Matches media-scan requests for file: URIs, which is how a new image path arrives at
		// onReceive.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intentFilter.addDataScheme("file");

		mMediaActionReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The module can be registered but disabled; in that case scan requests are
				// ignored without touching files.
				if (isEnable() == false)
					return;
				if (intent.getAction().equals(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)) {
					// The path comes from the request's URI and may still contain %20 for spaces;
					// checkScanFile decodes that.
					String strFilePath = intent.getData().getPath();
					LogMsg.d("** MEDIA Action -> " + strFilePath);
					// Only .png, .jpg and .jpeg paths, in any letter case, go on to the folder
					// match and rewrite.
					if (isImageFile(strFilePath))
						checkScanFile(strFilePath);
				}
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// Only the system and this app may ask for a scan that deletes and rewrites a file.
			mContext.registerReceiver(mMediaActionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mMediaActionReceiver, intentFilter);
		}
		// Records the class of the context that started protection; this is reached only when the
		// receiver is newly registered.
		mCurrentRunningClassName = mContext.getClass().getName();
	}

	@Override
	protected void stopProtect() {
		LogMsg.d("capture stopProtect start " 
				+ "MODEL : " + Build.MODEL.toUpperCase());
		mContext.getClass().getName().equals(mCurrentRunningClassName);
		if (screenshotDetector != null) { 
			if (Build.MODEL.toUpperCase().contains("LGM-G600")){
				screenshotDetector.unregisterContentObserver();
				// Set to null so the next stop goes to stopMonitorObserver unless a new detector
				// is created.
				screenshotDetector = null;
			}else{
				stopMonitorObserver();
			}
		} else {
			stopMonitorObserver();
		}

		// Unregistered and set to null together, so the guard in startProtect registers a new
		// receiver on the next start.
		if (mMediaActionReceiver != null) {
			mContext.unregisterReceiver(mMediaActionReceiver);
			mMediaActionReceiver = null;
		}

		LogMsg.i(" capture protect stop ");
		// The superclass stop runs last, after all observers and the receiver are gone.
		super.stopProtect();
	}

	@Override
	protected void resumeProtect() {
		startProtect();
	}

	@Override
	protected void pauseProtect() {
		stopProtect();
	}

	/**
	 * Static, so the value is shared by every instance of this class in the process.
	 */
	private static String mCurrentRunningClassName;

	@SuppressLint("NewApi")
	private boolean checkScanFile(String strName) {
		// Scan URIs may encode spaces as %20; decoding them lets folder entries with spaces, such
		// as "captured images", match.
		strName = strName.replaceAll("%20", " ");
		try {
			// The canonical path resolves "..", "." and symbolic links, so the prefix test below
			// sees where the file really lives; a path that cannot be resolved is left alone.
			strName = new File(strName).getCanonicalPath();
		} catch (IOException e) {
			return false;
		}
		// Only files below external storage are ever deleted or rewritten here.
		if (!isInsideSdcard(strName))
			return false;

		for (ShortkeyData info : mDeviceInfos) {
			// Only the generic entries with an empty device name take part here; model-specific
			// entries serve folder watching only.
			if (info.getDeviceName().length() != 0)
				continue;
			File clearImgFile = new File(strName);
			// The fragment is matched as a case-insensitive substring anywhere after the first
			// character, so broad entries such as "dcim", "screen" or "shots" catch any image path
			// containing them. The length test skips a file already overwritten with mImageData,
			// since that file has exactly mImageDataSize bytes, so its own scan does not trigger
			// another rewrite.
			if (strName.toLowerCase().indexOf(info.getDeviceFolder().toLowerCase()) > 0
					&& mImageDataSize != clearImgFile.length()) {
				// Delete, notify, then write: the replacement is written as a new file at the same
				// path, and the first matching entry ends the loop.
				clearImgFile.delete();
				notiShortKeyProtect();
				writebmp(strName);
				return true;
			}
		}
		return false;
	}

	/**
	 * True only for a path strictly below the storage root. With root "/storage/emulated/0",
	 * "/storage/emulated/0/a.png" passes, while "/storage/emulated/0x/a.png" and the root itself
	 * fail because of the added separator.
	 */
	private boolean isInsideSdcard(String canonicalName) {
		if (STR_SDCARD_PATH == null)
			return false;
		try {
			String base = new File(STR_SDCARD_PATH).getCanonicalPath();
			// The root is made canonical too, so both sides of the prefix test are resolved the
			// same way.
			return canonicalName.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Marks the module as having blocked a capture, notifies through the superclass, then sends
	 * the "SC" report.
	 */
	protected void notiShortKeyProtect() {
		mStatus = true;
		noticeProtect();
		try {
			// A failure to report is swallowed so the status change and the notice still take
			// effect.
			TMASCore.sendReport(mContext, "SC");
		} catch (Exception e) {
		}
	}

	/**
	 * True only for one model prefix, and only when the name contains both "Memo" and "img"
	 * (case-sensitive); every other model gets false.
	 */
	protected boolean isValidFile(String strName) {
		if (mModel.startsWith("lg-lu8300")) {
			if (strName.indexOf("Memo") >= 0 && strName.indexOf("img") >= 0) {
				LogMsg.d("**** isValidFile: return true");
				return true;
			}
		}
		return false;
	}

	/**
	 * Extension check used before any rewrite: true for names ending in .png, .jpg or .jpeg in any
	 * letter case.
	 */
	protected boolean isImageFile(String strName) {
		strName = strName.toLowerCase();
		return (isPNGImageFile(strName) || isJPGImageFile(strName));
	}

	private boolean isPNGImageFile(String strName) {
		return strName.toLowerCase().endsWith(".png");
	}

	private boolean isJPGImageFile(String strName) {
		strName = strName.toLowerCase();
		return (strName.endsWith(".jpg") || strName.endsWith(".jpeg"));
	}

	/**
	 * Returns null for a null or empty string; otherwise the bytes decoded with Base64.DEFAULT,
	 * which accepts line breaks in the input.
	 */
	private byte[] convertStringToByteArray(String strBase64) {

		byte[] imageAsBytes = null;		
		if (strBase64 != null && strBase64.length()>0) {
			imageAsBytes = Base64.decode(strBase64, Base64.DEFAULT);
		}
		return imageAsBytes;
	}

	/**
	 * Embedded fallback image in Base64, decoded into mImageData whenever setImageDataInfo cannot
	 * or should not load a custom logo.
	 */
	private final String mprotectBase64 = "iVBORw0KGgoAAAANSUhEUgAAAMMAAAArCAYAAADFaDxFAAAABGdBTUEAALGPC/xhBQAAFlFJREFUeF7tXWlwntV1lgNJoGlnOtMhJO1M4pWZNoAWp01wkUT6g8US0x+dYsnmRwEtXgjEGykJxsQL1HiTZGzJhNgYbBbZTryCC9huEuTdSUvACzDNeJGZYvAiLwHsT7fnec49972vJNtybZzK+t6Zz+/7vcu995z7nHOec+77yT2eXLDVXfXlK3Nav5CT0yPjcnr0uCLHuYx8uUI+rTnZLauB7qOB66e4q26a7a4cUOe+PGCW++Lfz5b9bNnP4vfsJ6uD7oKBnCu/U+euuW2e+4tb6901t8+V/Vz3tVuf4f6rtz6d/WR10G0wkPOFAbXu2jvmua/dBiP4qfvqHc9wf83tP3XX3pb9ZHXQfTCQk5Nf4/7se7P5+co/zHZ/XlzP4z+95alw3q5n96qn7Ofy1EFOv9K5Lrd8kbuhfKH7m8HPuesHLXLfkuNvyTHOZT9ZHXQXDOR8cOikO3jkuDt46IT76PBJ+XziPjx8wh2UffaT1UF3woCUUZOttfV09CW+kj3OauDy14AYwylK2eplzfijVpe5/KXPSpjVQKQBRgYFvnxoEf44q6asBrqZBpQm+bCAnUWI5KCbaSQrbrfVQE46KqgeWkGdglV0W91kBe9mGkgl0B3JbtGCRiNf9LtRKqNV9qRlHMl53t+qlqX7iIZ5WhauWzPdxBA7zMtS4fn/NxpT0xTYRUy5L2z8Cc5OuYx1luqnc+0n47Q82O/b4OycxhBoVPQgDyNqFTAMsHcI5DMl42I8SebeOckuw7vMGaRE6yIOIT32GGQXoQATcljLaxPH2nnmkjhfjrVNm7FD6oQxJAKG+TEzjScsZQeRInCYmlicOBVOJZEjba0ZF5V5L0MDSCKlp6ZS1lZd+O9dQmYwATg0H/kjFhBzhP+7KBlp3fTShlV0otH2TiYdGYzl2FjPbQwGctlnMm0NQ4HtuROHx0Ktt77TqWv6rE64CqiAENDzZHIuNNEJgbvyLSHCen3FPqMrOgMDl87JhUcGbQ9NxZ7WlgI6376un3n8WXRox0jk9wtnAxMthg+dcpu2vuu2bd3tNm7d4TZt2c3vTVvfcxu2vcvvm7fuchu3vMd7d+7YL+ffd7/b3RwpJR680aOMtrVtl9u//yN2FTxKF6EJF2KMEPHtXfso/zu79iSyM/J2frIvZAwX9GxEOYKnQ9QPKL6g1oml2NEmfXRON21zMstZ9zZ/KNjdSQzHtOnskSECZO+CKtcrr9p9s/9Q1zN/mOudP9T1Khjq+sq+b36lw/WesociBlfV8PvdFVPT2gjhQD0HvvbLHc57a+tfVQC0fnahGuxSzw++bxp1efd903VeLEp0br7/yLJm3EfHT7pJTzbSGXpvpgWWi7QBwIeOH2cfm7btjFo9dx/txyG0S/RbN/cV4va63KEk43bfOWiS54QiXFnVdFdeOdOVVUxz/1g2kY1hEkvveoLnB1XMkP10ArpMvuPa4MpZyilNOQg0UZKNEi6e/efqqa5xRZP3BFqpujic8yLNyOfWTMZNmPqSu6tympsw7cVgDCmdfW59X3jDiOYFRT8gFpq27UgB9WIEdkBlb/NH7ttFI10fccRN28Xgghs9tzHQt8SvGPlcd+bcVa5nQYU48ypBYJKbntUY2nsqheimLTuloeHuunwZoIQbnTzv2GV3d+UMMYbh3jii/FkGo0ry98ca88cXQ4kXPs2XpoWOZe3cJF+aEZ69l02b3yOgeuUNc1u2vRfm1rVeJBlEQRuEQvYC8xA8bY5pTWeAEmEqofwZV1e/is4an4SGnSNnOJMqwLWsMfDdthu8Pa4PqZjpZjSsdEWlD4tlV7rS8onCkfeH9Qo8N6hqpiuvnuEal7/JZo61fOJqG1a5wpIfCe2qphJKyia72rnL2pVzzbBs7WLitKWMND+ZtsS9vm67Ky4ZR+qGc+DmceL++rrfsl3SPbmnaOAjrubp1ZqswaP4DxSXVzhS6GGVG3xvDY0fcpULFdwRyXK0BaF8CT0lxoz25i1cl1KNVl68GAIYREk8g4g6YWpjkp9JHjV01ByODV73xqIHXdWoBuYVIY2zlhlFtQixZPlG6rK8cqrbsXsv20UbxSU/dm+sfyslG/qDXrCHp8SYIZdF8dfXvuVKB00iNUYbd5Y9ztzGFLNYInlJ2YRAl0vLHydr0C3j5j//hujgR2z3hsIH3OSpS12L6KhtxMdc8z4xKuh5wtQlwasuEUwMLJ/ksQYcTCBDsfn+2SL08Qiv67ON7mjLySgPOMXvDz36HO8BFkC3Jkk0Jj2HMUTbuatJHVhEZ40B+UVB0SinvHg4PQgmxhSGfZ+CYQyBdXNXEyhjxz/HqIPzg6tmuFJRQN88HXjtnFW+GhWZfJSsgZ4BPPnFErrlGYCC/YoSikvGu5ZjJ6goJO0GNLRfWj6Zk45n5y/8pQJC7sNEqbHcT8MqFqPOF3lwH2Qhh9VbBTiTQ98AGTxmn7wKNTDiw1xZQhtxxsZ819AaGiuoB8asIB7HXOJG32eeGEXLUZls2Vic9uHY3iKA4fbNF08t480vfJBy3Vg4hnke5HtHDMTGwrxO+igoHO097/0+kp9yi5dvVr1JTninOIw7xYlBHuSKjSs2Bt1Ax9BDv4JqzuF1uVUc0sQpL/NZALxM6HNB8WjXW66hz4RtOHFajXSSaEeptcpNxyCKrW1YzTYgk4EX14ETGA3nwTs76AZjwZxHfoIGb+1CDt4n+II8l9QYIOQ7O/epp1i0ngqCQjdv383xgq31vXEYhQLwICSMAIKPGr8geKHKsfXuhuKRbtjIBp47HVbD0+EYxoM+AMKm7VIpkM2ADzA8u3AtJwNKhicZNnIOAQic3jIQUaSankfL5hkCX+meKJjYy0gkm+4Np1KrZ3IeUc0UzMgn27wX1nIi0W/LsT+kqhZGE9E3xty7oFLAUMux1TWs8MY/XPjyIbb1tkQEgK10yCS3Zt1vEt6JMUWceKYHD3SMY0SeYy1/YLSCXhBtPJcROadQ1wATxlBTv5JjPnr0U4IXuoBjsnTvh48tCB4YUZBORZwB5yuvinQGGzi+Or7qEBnf3v179e79R7g1a/+Tz+458CHP9SkYoayAzmdFcFJoB/OyURwXxym6JBUTefcdOEzc4HngCoN8a/c+9w0xSmDp1XX/xfZQ1eyHZ8VI4Cigj8OiD8x9oEnBdNzZS6vRfanDzkYGhDVT/tYt71LBGCwEtPMAESy/BoOVXgrveJgDvU6EB62CkfD+8ApIvKIYDUseHiLVK4RChOyQxMgtN9/5Y3qvYaPr+UBqMcYrvLDkESpcjeG0GPH+AObXMIEeFa+Loi2agTagrYd+skDBKp6YG6PFZ+qRBACLl23wA00vLMIZwHNpFJvJMS9e9magBfBiYx971oGSNDd/rEOwgEA5IrvwkQy6hI4tguB+OBYYSK5ETHseumIRRGQmtfAE5ufLmnSeZEz7Dhy0aXJ79n9M4OLa0hWbeB44AND65la7N1npyVDWPkIp0W7LUXECvl1Qtl55IygPNhher/wK6kjHmnFHj5xQKhY2Lb1jnD0lsqCMj5i49BeiI+9oElokVczKOkYa6+OZF8QBSx/QCYzAJgfX++SqMcXb50qT1NthFbGViqMnkEEwEfKbWSh4KzS8ZHmTTNooKrm3hHsr4d5S+ii9IiZBeaevOnkvjlPlFbVUErgvowexkyHQzOsbWOctfMOVDJ7MqgKV7QFAUMozKBXCm+LTJOsr7FKMBJNlY4JM2r5yc3hZyMcQzPCOKFVJqsRh6oCinVTehGf3yx/hubAjMNEeJtA8rCWpD41/Vib1U5Wd+Yc2pv9m3KwGKRkKiCELz/vrs0ifMBY57yNcmQAHOgZ1CVswKMitlCd5PygTKjB19aB+GVlz2skxok/W7GVYiGyQvV/u9+k0MBYaDKiunFf9ShSYs5J9fFOcoQ5fpWBtx5TlHZVWLu/3fbQKpV7pqQ9k1bZJD2EgMl+aVzjqQ3E0PPKNoF+rLj1N0oRKQQvF0RrFU+LYJhACQJCn6l8hgKGTw8dO0nMMFVqUX/wAvT05vQiN8ImHtSCm/NuSMhhDn/7VzFH8TPIeKKfnt4eRv+I8ktbe/aHE+131mHpJ9tYxWQSgGRnkKUQjfO+Xp5HM5geJJUCPZ82o8QwmDBx/ltATGDYUDjoG4KhH81ucoHua9A0xSAOJUTQk6kj0wNl1spX3j310vo6FCvAJi28aAIN+oVMzGFxCXV1pihoDtrIqyacQCT09s8hnlRZE7IAgb0DMs2QsoFTYWOmRMeGDOcUGqmPncF9dwxrqAkaCay8v30TgQ08mk+U8anxeLh6fchu2w+C0kECDYx+SS0AfAnzV9Wq2B12jL4vEM+euYJSiE4icoxUMLmlkQMUFgkNYAEe9RHVq8YSAE88IIfbvP8Q9OPrmLe/rrMnzi6VKgkmAUExag5s1MKinHFw1jbwRbZLXyjmEanBETC6MAGGWxiWKfHzqy77ClJGqxQSC6O6KuoAxejRpa8z4+dKSLunjGKDSCIeQjrWCRo6vqORfdWjyD1Y5IQtArTTEPHWS5wD4Q+6r9bxddQWagjBOvu5BeERoBCgjjBDg9YrRnY+MiAKIQKSdMhZUy+w+GCuAP7DsiXA/6ZnINkjWeJI2JD8hv9c23hDDt8iA9tAGrqFSRQcnToLVJjlPyigdIifQ+4ZSBzZXMIRXJbLznGyvrf2Np5HV7nc+r8Q1tA8HsGb9bxnZAiVHH4zE0oe0Q5YhUbdZqJw6R5RMV7t/l+f2HPgfnluzXiit3IN7E31oscPG6JXE3edKkyzxhDPctGUHBcXgNiMy+BCuVYpqN0tCHwRASRWTBE8NhWzdsotlRTyX+72RnocmP1U18AGUVtIFiIdUTKfnQlnNFghRXsV9qKDAsAaK0mGkAC08Pe5DVcO8KhbEmBijJCfHY8ehRCfUzVMg84aYEPNUox97nq+ssCwp9yFa6BtbZgTRXgYPMDK0e5CDJrISI2PBuAAAnINBY3zwsMEGAty1tGoeE7oqKh1HYDy7cH3wrKFSJmMBlUQfKMWq0WHTsbG6JmPPlUQabQBIeYVSRRMdGQXBfTAAUklUAz0QUQ2zUmlJ2SQZ//vuh+OfD3lQs1w3KoQxcq7F0OH84AAUI9WsqmFQwIpSHZFd6B4i8wHJnwrF8eA89Ix5ZhWSUWqE29N8JMxhfpEWAyATjJsLbn7d4rwiQ/gNQ+pVygzfSbLky0JX/BsHLLoBRAosVfKGrf+tvA4h1VdhMAFoB6U/TDw2VE5QBiXgyH/hxYe7gpsfZB29HRLkhFVUBlXUkNZAcHgXApTevcqvY2idv3Hlm1Q4FI/1g/6FP3BjxGjAX1F5MQNDFajsPi1BAhy3lDzs5kn1wpIv84YY08+XbeTyPo2nv5YL0dZbrC7FP5ZKIgPoHYyWoJRoaCB5XAwPRmdGTOPI+z5ziUOoTAV6ZHmRgplGLbJqJUgBiPFgP3bcgiAXTBPG0FOAg/5tQcrkBk0FkK2kjTkANx9SOcUnookMKJVr3qdOA3jYtWMPy9s8J7pAqRcVJxi1BXXgBesmKL1j/iGryfvSKq0u2byiuKHXVBZE5B27mkO1T8ukwzn3KP3aC6LoC0wCfVAPcl++OBU4LKNeqnMl2p1egQ5vUcpTAAkMAmBgJcBTIQu3b+/YS2sFsM3bIJtHWMXgjsux2pe8AMiX/t53+z6Q8Mm3E3VgiAp1DcvocVB6O3LcVwNwkYqy1Wz9zsggXg7gR66CCcWiDLgkKkOU2c8EdhYRkJvg3mOyBoHxQdEoRxowoCyUhw34GD8pm9CkLZv9uzK+3T1SCp238DXpc43w1l+zXQMu+o7fRLXFLSzcod93dh4Iho779n5wkIYHeoFowAU3yqC0MyxbWMSR9iErFypl0tFG48pf0ZuiGmb9YXEYw0W/KHFbu2zbjExuoNy79yvflzUggM/uiaMx6ChyLrxbhkWyFinNYjt07FNWwdA/dPL7A3gRM11NQztHRde/kDwCyS4WKY1GcZCMWJ+5j098Ius/0Osr2sexT3j5iOzRx8yGVznXWopOqo24CXpqbj7MPGf+orXELsq6wF1SGFGdnJsm+TcoOwKf145Oop+o8MVmyxLGUAeUwXrjsbcb27VNJVijdhCvKSRKDa+CyG0s34knIu9XXfpNfGG06EV92avjCar0geQhejpEGVSerEFUZqxaxEkxCwt9ReON2oOJBxC1eys1vV4SKJU38mRIFgn0ZUb7LYEWEU4zWYUXhxdtvyVvCpvzsGQ9TsQTeTyoKIOYhr1G7QdjvzMIxh5oIHqW8ZnjiXQQnFH8vpD/6yz2V1rCX2uJZY/nSFpPf43ATwwm+rfEPLJxPy57GzYpQGB+zm0MqZbSIEXH9tZf7HVTP/bA2Nr8GIj6MTD6STUAhMmIhErsQiedm8dPrBgtoVYyKQ3PxBEkQoi9wqCgQnORFfj7jIeCUqEEidc3EPIRfZCLpG0Hry63byOA1ibKT3IM1jO/lKiTZq+RhPvO4Cxq50gpkYuOvmoUPZs4l/Y/mtJr0rrHhv30KvwOwPcX5s1rK3ZE6uAw3PSfHtKmVcOm5faOzk8Cx5tMbsfabOs4Yk0aNHQsbcu0welaE5FceLJzxmCI4WChAlNomzdSU2FQNRtCY4TgGIixKHy/ixqIFRp7KLueKMzEx37iky/SECZNebEDeCeJq01i2Fu9nvvE04DmwCDAi7GqDQqC96xAR1ClSsCSBljiDNJeq0NABAW0neTk14Dp6TZQJSZk7+mDk6N8rG8PtzXO9pE1/QZxMtawjpPqGI7oMz+fiO56sT1go/WPDp0DHtT5pXFEutdjKzbE0d/u9/NuXshHGDXSNLJT4woGluhAmwASE6/aCWNIT0X2W9fRgHn8tqDVHyyqIzMwWhKtRCABTUKHDPmJU9F21TBIA70zCQDzoDVgxm0FCuObTSXxNmAP4vB8cK4+hPkLelvcizcOP1Uh8ln8lxNwNSyWR1aTNYaug+3zHmlMWwJwbfIZ5ZMIr417Wtaup4RbJ497Q4oAabSEpyJWEFcaAx0224ot1Tt36x6UKxi04d9or/1mnDebgSYRR/s3o/ed+cAf5Db65mXIGsN5Q6wLPRABPwZhSgK5R72joi38hj3FMwAm/Y16XFXUfMYjLK7ieBBq0cDosu/D5xYxHdXlzMgwU30nlIzNpgzGv32gVq/gj4wgxeH8PaGQ0YHhZ42hC2H7vIfqQZW8pxW7Y8s9Et6fftcpoRpGm9KJvnL/gNtwkE4m4qJCKO9G0SCdU3pPHlVjEvBGESBmSUb52uUniXxmIElfSaRTneqY5S/qqTLMqsz6zlzhOO8pyT6Q1UCX0EDOA0+sd2Nrmtzouv9wo+p+6UbXNrkxNb+S/a+zn6wOuhUGcnr89b+5L930lLviplmyr3M9vlvH//ET37/43ewnq4Pug4GcLw2ocV8fONf9Ff6Tw9ufdn95B/6Tw6fdtQN/5r4ux9lPVgfdBQM5PXJnuquLZ7urbq5zXymc4/6k6Cl3dWEtj68unJX9ZHXQbTCQc/0/zXMD7lnivnPPUtf/3pfc3977gvu7f3nJ3XTPy3Iu+8nqoPtg4H8BL/KJTom+fqEAAAAASUVORK5CYII=";

	/**
	 * Overwrites or creates the file at strName with all of mImageData; setInfo must have run
	 * first so mImageData is filled. Write errors are only printed, and the final log line runs
	 * either way.
	 */
	protected void writebmp(String strName) {
		Log.w("ScreenshotDetector", "writebmp filename : " + strName);
		// Try-with-resources closes the output stream even when the write throws.
		try (FileOutputStream ostream = new FileOutputStream(strName)) {
			ostream.write(mImageData, 0, mImageData.length);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		LogMsg.e("create file -> " + strName);
	}

	/**
	 * Copies the image chosen by getLogoFileStream to strName unchanged, without the decode and
	 * re-encode that setImageDataInfo applies.
	 */
	protected void writebmp_old(String strName) {
		try {
			InputStream istream = getLogoFileStream();
			FileOutputStream ostream = new FileOutputStream(strName);
			byte[] buf = new byte[BUF_SIZE];
			// Reads up to BUF_SIZE bytes per pass and writes exactly the count read; a read of 0
			// or -1 closes both streams and ends the copy.
			while (true) {
				int nRead = istream.read(buf);
				if (nRead <= 0) {
					istream.close();
					ostream.close();
					break;
				}
				ostream.write(buf, 0, nRead);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		LogMsg.e("create file -> " + strName);
	}

	/**
	 * True when the top activity of the first running task matches one mOverlapTasks entry on both
	 * package and class, compared ignoring case.
	 */
	protected boolean isScreenVisible() {
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for one task only, and the code expects at least one to be returned, since get(0)
		// is called without a size check.
		ComponentName topActivity = activityManager.getRunningTasks(1).get(0).topActivity;
		String packageName = topActivity.getPackageName();
		String className = topActivity.getClassName();
		LogMsg.e("package:[" + packageName + "], class:[" + className + "]");
		for (ShortkeyData tInfo : mOverlapTasks) {
			LogMsg.e("tInfo.getPackageName():[" + tInfo.getPackageName()
					+ "], tInfo.getClassName():[" + tInfo.getClassName() + "]");
			if (tInfo.getPackageName().equalsIgnoreCase(packageName)
					&& tInfo.getClassName().equalsIgnoreCase(className)) {
				Log.e("ab12333", className);
				return true;
			}
		}
		return false;
	}

	/**
	 * Looser test than isScreenVisible: only the package name is compared, ignoring case, so any
	 * screen of a listed package matches.
	 */
	protected boolean isContainTopActivity(String packageName) {
		for (ShortkeyData tInfo : mOverlapTasks) {
			LogMsg.e("tInfo.getPackageName():[" + tInfo.getPackageName()
					+ "], tInfo.getClassName():[" + tInfo.getClassName() + "]");
			if (tInfo.getPackageName().equalsIgnoreCase(packageName)) {
				return true;
			}
		}
		return false;
	}
 
	/**
	 * Order matters: old monitors are stopped first, then the folder lists are rebuilt, and only
	 * then are the monitors created, because their constructors take those lists and the start
	 * time.
	 */
	private void startMonitorObserver() {
		Log.w("ScreenshotDetector", "startMonitorObserver start :33 ");
		stopMonitorObserver();
		makeMonitorFolders();
		mRootFolderMonitor = new RootFolderMonitor(this, STR_SDCARD_PATH, mRootMonitorFolders, currentTime);
		mFolderMonitor = new FolderMonitor(this, mMonitorFolders, currentTime);
	}

	/**
	 * Stops both monitors, empties both lists and sets all four fields to null; safe to call when
	 * nothing is running, since every step checks for null first.
	 */
	private void stopMonitorObserver() {
		Log.w("ScreenshotDetector", "stopMonitorObserver##");
		Log.w("ScreenshotDetector", "------------------------");
		if (mRootFolderMonitor != null) {
			mRootFolderMonitor.stopObservers();
		}
		
		if (mRootMonitorFolders != null) {
			mRootMonitorFolders.clear();
		}
		if (mFolderMonitor != null) {
			mFolderMonitor.stopObservers();
		}
		
		if (mMonitorFolders != null) {
			mMonitorFolders.clear();
		}
		
		mRootFolderMonitor = null;
		mRootMonitorFolders = null;
		mFolderMonitor = null;
		mMonitorFolders = null;
	}

	/**
	 * Fills both lists from scratch: two standard capture folders when mVersion is 14 or more,
	 * then every table entry whose device name is a prefix of mModel. Example: for mModel
	 * "sm-n900s", the "sm-n900" entries add their six folders below the storage root.
	 */
	private void makeMonitorFolders() {
		mRootMonitorFolders = new ArrayList<String>(); 
		mMonitorFolders = new ArrayList<String>();
		String strFolder;
		
		// These two folders are watched whatever the model, on top of any model-specific ones
		// added below.
		if (mVersion >= 14) {
			strFolder = STR_SDCARD_PATH + File.separator + ANDROID_DEFALT_PATH;
			addRootMonitorFolder(strFolder);
			addRecursiveFolder(strFolder);
			
			strFolder = STR_SDCARD_PATH + File.separator
					+ "DCIM" + File.separator + "Screenshots";
			addRootMonitorFolder(strFolder);
			addRecursiveFolder(strFolder);
		}

		Log.w("ScreenshotDetector", "mModel : " + mModel);
		for (ShortkeyData info : mDeviceInfos) {
			// Entries with an empty device name are skipped here; the prefix test is
			// case-sensitive and the table's names are lowercase.
			if (info.getDeviceName().length() <= 0
					|| mModel.startsWith(info.getDeviceName()) == false)
				continue;

			strFolder = STR_SDCARD_PATH + File.separator
					+ info.getDeviceFolder();
			addRootMonitorFolder(strFolder);
			addRecursiveFolder(strFolder);
		}

		// Sorted so the folder list handed to FolderMonitor comes in a stable, alphabetical order.
		Collections.sort(mMonitorFolders);
		
		LogMsg.i("= mMonitorFolders =");
		for (String folder : mMonitorFolders) {
			LogMsg.i(folder);
		}
	}


	/**
	 * Adds the folder's parent and then every folder at or below path, walking the tree with an
	 * explicit stack instead of recursion, so deep trees do not grow the call stack.
	 */
	private void addRecursiveFolder(String path) {

		File homeFile = new File(path);
		// A missing watch folder is created so it can be watched; mkdir makes only the last path
		// level, so it does nothing when the parent is also missing.
		if (!homeFile.exists()) {
			homeFile.mkdir();
		}
		
		// 상위 폴더 추가
		addMonitorFolder(homeFile.getParent());

		// 하위 폴더 추가
		Stack<String> dirlist = new Stack<String>();
		// Depth-first walk: each popped folder is added, then its subfolders are pushed, so a tree
		// of n folders takes n passes.
		dirlist.push(path);

		while (!dirlist.isEmpty()) {
			String dirpath = String.valueOf(dirlist.pop());

			// 하위 폴더 추가 - 폴더만
			addMonitorFolder(dirpath);

			// 하위의 하위 폴더를 찾음
			File[] files = new File(dirpath).listFiles();
			// listFiles returns null when the path is not a readable folder; that branch is then
			// skipped instead of failing.
			if (files == null)
				continue;

			for (File file : files) {
				if (file.isDirectory() && !file.getName().equals(".")
						&& !file.getName().equals("..")) {
					 dirlist.push(file.getPath());
				}
			}
		}
		
		

	}
	
	/**
	 * Adds folder unless the same string is already present, so duplicate table entries, such as
	 * the repeated entries for one model, produce one root only. The check is a linear scan.
	 */
	private void addRootMonitorFolder(String folder) {
		for(int i = 0; i < mRootMonitorFolders.size(); i++) {
			if(folder.equals(mRootMonitorFolders.get(i)))
				return;
		}
		mRootMonitorFolders.add(folder);
	}
	

	/**
	 * Same rule for the full list: exact string match, first insertion kept, so overlapping trees
	 * from different roots add each folder once.
	 */
	private void addMonitorFolder(String folder) {
		for (int i = 0; i < mMonitorFolders.size(); i++) {
			if (folder.equals(mMonitorFolders.get(i)))
				return;
		}
		mMonitorFolders.add(folder);
	}

	/**
	 * Lists the screens, by package and activity class, that isScreenVisible and
	 * isContainTopActivity check for; the last entry is this app's own package with the class of
	 * the context that created the module.
	 */
	private void registerTaskInfos() throws NullPointerException {
		mOverlapTasks = new ArrayList<ShortkeyData>();
		mOverlapTasks
				.add(new ShortkeyData("com.diotek.screen_capture",
						"com.diotek.screen_capture.CropImage"));
		mOverlapTasks
				.add(new ShortkeyData("com.diotek.screen_capture2",
						"com.diotek.screen_capture2.CropImage"));
		mOverlapTasks.add(new ShortkeyData("com.sec.spen.flashannotate",
				"com.sec.spen.flashannotate.FlashAnnotateActivity"));
		mOverlapTasks.add(new ShortkeyData("com.lge.QuickClip",
				"com.lge.QuickClip.QuickClipActivity")); // LG
		mOverlapTasks.add(new ShortkeyData("com.lge.util",
				"com.lge.util.ScreencaptureActivity")); // LG
		mOverlapTasks.add(new ShortkeyData("com.lge.launcher2",
				"com.lge.launcher2.Launcher")); // LG
		mOverlapTasks.add(new ShortkeyData("com.pantech.app.skyquicknote",
				"com.pantech.app.skyquicknote.page.CaptureEdit"));// pantech
		mOverlapTasks
				.add(new ShortkeyData(
						"com.sonyericsson.screencapture",
						"com.sonyericsson.screencapture.DisplayScreenshot"));// Sony
		mOverlapTasks.add(new ShortkeyData("jp.co.sharp.android.feeluxhome",
				"jp.co.sharp.android.feeluxhome.FeelUxActivity"));// Sharp
		mOverlapTasks
				.add(new ShortkeyData("com.nec.android.ncmc.unifiedapp.memo",
						"com.nec.android.ncmc.unifiedapp.memo.MemoActivity"));// nec
		// Uses the creating context, so with an application context the class checked is the
		// application class, not an activity.
		mOverlapTasks
				.add(new ShortkeyData(mContext.getApplicationContext().getPackageName(),
						mContext.getClass().getCanonicalName()));
	}

	/**
	 * True when the lowercased model name from DeviceUtil starts with any of the seven listed
	 * prefixes; no other state is read or changed.
	 */
	public boolean hasSmartSelectFeature() {
		String modelName = new DeviceUtil(mContext).getModelName()
				.toLowerCase();
		return modelName.startsWith("sm-p605")
				|| modelName.startsWith("sm-p600")
				|| modelName.startsWith("shv-p605")
				|| modelName.startsWith("sm-n915")
				|| modelName.startsWith("sm-n910")
				|| modelName.startsWith("sm-n750")
				|| modelName.startsWith("sm-n900");
	}

	private void registerDeviceInfos() throws Exception {
		// Rebuilt on each construction. The first nine entries have an empty device name and act
		// as path fragments for checkScanFile; every later entry pairs a model prefix with a
		// folder relative to the storage root for makeMonitorFolders.
		mDeviceInfos = new ArrayList<ShortkeyData>();
		/* 공통 */
		mDeviceInfos.add(new ShortkeyData("", "", "ScreenCapture"));
		// Generic fragments are matched ignoring case, so this entry also covers "Screenshots",
		// "SCREENSHOTS" and similar spellings.
		mDeviceInfos.add(new ShortkeyData("", "", "screenshots"));
		mDeviceInfos.add(new ShortkeyData("", "", "CapturedImages"));
		mDeviceInfos.add(new ShortkeyData("", "", "captured images"));
		mDeviceInfos.add(new ShortkeyData("", "", "capturedimage"));
		mDeviceInfos.add(new ShortkeyData("", "", "dcim"));
		mDeviceInfos.add(new ShortkeyData("", "", "screen"));
		mDeviceInfos.add(new ShortkeyData("", "", "capture"));
		mDeviceInfos.add(new ShortkeyData("", "", "shots"));

		// Each model in this run gets the same six folders; a model name that is a prefix of
		// mModel adds all six roots plus their subfolders and parents.
		mDeviceInfos.add(new ShortkeyData("sm-g955", "",
				"Pictures/Screenshots/IMG_edited"));
		mDeviceInfos.add(new ShortkeyData("sm-g955", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.provider.smartclip"));
		mDeviceInfos.add(new ShortkeyData("sm-g955", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.provider.smartclip"
						+ File.separator + "files" + File.separator
						+ "ClipData"));
		mDeviceInfos.add(new ShortkeyData("sm-g955", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.sec.android.app.smartclipservice"
						+ File.separator + "files" + File.separator
						+ "pictures"));
		mDeviceInfos.add(new ShortkeyData("sm-g955", "",
				"DCIM" + File.separator + "Screenshots"));
		mDeviceInfos.add(new ShortkeyData("sm-g955", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.app.pinboard" + File.separator
						+ "files" + File.separator + "ClipData"));
		
		mDeviceInfos.add(new ShortkeyData("sm-g950", "",
				"Pictures/Screenshots/IMG_edited"));
		mDeviceInfos.add(new ShortkeyData("sm-g950", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.provider.smartclip"));
		mDeviceInfos.add(new ShortkeyData("sm-g950", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.provider.smartclip"
						+ File.separator + "files" + File.separator
						+ "ClipData"));
		mDeviceInfos.add(new ShortkeyData("sm-g950", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.sec.android.app.smartclipservice"
						+ File.separator + "files" + File.separator
						+ "pictures"));
		mDeviceInfos.add(new ShortkeyData("sm-g950", "",
				"DCIM" + File.separator + "Screenshots"));
		mDeviceInfos.add(new ShortkeyData("sm-g950", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.app.pinboard" + File.separator
						+ "files" + File.separator + "ClipData"));
		
		mDeviceInfos.add(new ShortkeyData("sm-g935", "",
				"Pictures/Screenshots/IMG_edited"));
		mDeviceInfos.add(new ShortkeyData("sm-g935", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.provider.smartclip"));
		mDeviceInfos.add(new ShortkeyData("sm-g935", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.provider.smartclip"
						+ File.separator + "files" + File.separator
						+ "ClipData"));
		mDeviceInfos.add(new ShortkeyData("sm-g935", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.sec.android.app.smartclipservice"
						+ File.separator + "files" + File.separator
						+ "pictures"));
		mDeviceInfos.add(new ShortkeyData("sm-g935", "",
				"DCIM" + File.separator + "Screenshots"));
		mDeviceInfos.add(new ShortkeyData("sm-g935", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.app.pinboard" + File.separator
						+ "files" + File.separator + "ClipData"));

		mDeviceInfos.add(new ShortkeyData("sm-g930", "",
				"Pictures/Screenshots/IMG_edited"));
		mDeviceInfos.add(new ShortkeyData("sm-g930", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.provider.smartclip"));
		mDeviceInfos.add(new ShortkeyData("sm-g930", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.provider.smartclip"
						+ File.separator + "files" + File.separator
						+ "ClipData"));
		mDeviceInfos.add(new ShortkeyData("sm-g930", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.sec.android.app.smartclipservice"
						+ File.separator + "files" + File.separator
						+ "pictures"));
		mDeviceInfos.add(new ShortkeyData("sm-g930", "",
				"DCIM" + File.separator + "Screenshots"));
		mDeviceInfos.add(new ShortkeyData("sm-g930", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.app.pinboard" + File.separator
						+ "files" + File.separator + "ClipData"));

		mDeviceInfos.add(new ShortkeyData("sm-n950", "",
				"Pictures/Screenshots/IMG_edited"));
		mDeviceInfos.add(new ShortkeyData("sm-n950", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.provider.smartclip"));
		mDeviceInfos.add(new ShortkeyData("sm-n950", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.provider.smartclip"
						+ File.separator + "files" + File.separator
						+ "ClipData"));
		mDeviceInfos.add(new ShortkeyData("sm-n950", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.sec.android.app.smartclipservice"
						+ File.separator + "files" + File.separator
						+ "pictures"));
		mDeviceInfos.add(new ShortkeyData("sm-n950", "",
				"DCIM" + File.separator + "Screenshots"));
		mDeviceInfos.add(new ShortkeyData("sm-n950", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.app.pinboard" + File.separator
						+ "files" + File.separator + "ClipData"));
		
		mDeviceInfos.add(new ShortkeyData("sm-n935", "",
				"Pictures/Screenshots/IMG_edited"));
		mDeviceInfos.add(new ShortkeyData("sm-n935", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.provider.smartclip"));
		mDeviceInfos.add(new ShortkeyData("sm-n935", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.provider.smartclip"
						+ File.separator + "files" + File.separator
						+ "ClipData"));
		mDeviceInfos.add(new ShortkeyData("sm-n935", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.sec.android.app.smartclipservice"
						+ File.separator + "files" + File.separator
						+ "pictures"));
		mDeviceInfos.add(new ShortkeyData("sm-n935", "",
				"DCIM" + File.separator + "Screenshots"));
		mDeviceInfos.add(new ShortkeyData("sm-n935", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.app.pinboard" + File.separator
						+ "files" + File.separator + "ClipData"));

		mDeviceInfos.add(new ShortkeyData("sm-n930", "",
				"Pictures/Screenshots/IMG_edited"));
		mDeviceInfos.add(new ShortkeyData("sm-n930", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.provider.smartclip"));
		mDeviceInfos.add(new ShortkeyData("sm-n930", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.provider.smartclip"
						+ File.separator + "files" + File.separator
						+ "ClipData"));
		mDeviceInfos.add(new ShortkeyData("sm-n930", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.sec.android.app.smartclipservice"
						+ File.separator + "files" + File.separator
						+ "pictures"));
		mDeviceInfos.add(new ShortkeyData("sm-n930", "",
				"DCIM" + File.separator + "Screenshots"));
		mDeviceInfos.add(new ShortkeyData("sm-n930", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.app.pinboard" + File.separator
						+ "files" + File.separator + "ClipData"));
		
		mDeviceInfos.add(new ShortkeyData("sm-n920", "",
				"Pictures/Screenshots/IMG_edited"));
		mDeviceInfos.add(new ShortkeyData("sm-n920", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.provider.smartclip"));
		mDeviceInfos.add(new ShortkeyData("sm-n920", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.provider.smartclip"
						+ File.separator + "files" + File.separator
						+ "ClipData"));
		mDeviceInfos.add(new ShortkeyData("sm-n920", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.sec.android.app.smartclipservice"
						+ File.separator + "files" + File.separator
						+ "pictures"));
		mDeviceInfos.add(new ShortkeyData("sm-n920", "",
				"DCIM" + File.separator + "Screenshots"));
		mDeviceInfos.add(new ShortkeyData("sm-n920", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.app.pinboard" + File.separator
						+ "files" + File.separator + "ClipData"));

		mDeviceInfos.add(new ShortkeyData("sm-p605", "",
				"Pictures/Screenshots/IMG_edited"));
		mDeviceInfos.add(new ShortkeyData("sm-p605", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.provider.smartclip"));
		mDeviceInfos.add(new ShortkeyData("sm-p605", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.provider.smartclip"
						+ File.separator + "files" + File.separator
						+ "ClipData"));
		mDeviceInfos.add(new ShortkeyData("sm-p605", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.sec.android.app.smartclipservice"
						+ File.separator + "files" + File.separator
						+ "pictures"));
		mDeviceInfos.add(new ShortkeyData("sm-p605", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.app.pinboard" + File.separator
						+ "files" + File.separator + "ClipData"));
		mDeviceInfos.add(new ShortkeyData("sm-n605", "",
				"DCIM" + File.separator + "Screenshots"));

		mDeviceInfos.add(new ShortkeyData("sm-p905f", "",
				"Pictures/Screenshots/IMG_edited"));
		mDeviceInfos.add(new ShortkeyData("sm-p905f", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.provider.smartclip"));
		mDeviceInfos.add(new ShortkeyData("sm-p905f", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.provider.smartclip"
						+ File.separator + "files" + File.separator
						+ "ClipData"));
		mDeviceInfos.add(new ShortkeyData("sm-p905f", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.sec.android.app.smartclipservice"
						+ File.separator + "files" + File.separator
						+ "pictures"));
		mDeviceInfos.add(new ShortkeyData("sm-p905f", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.app.pinboard" + File.separator
						+ "files" + File.separator + "ClipData"));
		mDeviceInfos.add(new ShortkeyData("sm-p905f", "",
				"DCIM" + File.separator + "Screenshots"));

		mDeviceInfos.add(new ShortkeyData("sm-p600", "",
				"Pictures/Screenshots/IMG_edited"));
		mDeviceInfos.add(new ShortkeyData("sm-p600", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.provider.smartclip"));
		mDeviceInfos.add(new ShortkeyData("sm-p600", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.provider.smartclip"
						+ File.separator + "files" + File.separator
						+ "ClipData"));
		mDeviceInfos.add(new ShortkeyData("sm-p600", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.sec.android.app.smartclipservice"
						+ File.separator + "files" + File.separator
						+ "pictures"));
		mDeviceInfos.add(new ShortkeyData("sm-p600", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.app.pinboard" + File.separator
						+ "files" + File.separator + "ClipData"));
		mDeviceInfos.add(new ShortkeyData("sm-n600", "",
				"DCIM" + File.separator + "Screenshots"));

		mDeviceInfos.add(new ShortkeyData("sm-n915", "",
				"Pictures/Screenshots/IMG_edited"));
		mDeviceInfos.add(new ShortkeyData("sm-n915", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.provider.smartclip"));
		mDeviceInfos.add(new ShortkeyData("sm-n915", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.provider.smartclip"
						+ File.separator + "files" + File.separator
						+ "ClipData"));
		mDeviceInfos.add(new ShortkeyData("sm-n915", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.sec.android.app.smartclipservice"
						+ File.separator + "files" + File.separator
						+ "pictures"));
		mDeviceInfos.add(new ShortkeyData("sm-n915", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.app.pinboard" + File.separator
						+ "files" + File.separator + "ClipData"));
		mDeviceInfos.add(new ShortkeyData("sm-n915", "",
				"DCIM" + File.separator + "Screenshots"));

		mDeviceInfos.add(new ShortkeyData("sm-n910", "",
				"Pictures/Screenshots/IMG_edited"));
		mDeviceInfos.add(new ShortkeyData("sm-n910", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.provider.smartclip"));
		mDeviceInfos.add(new ShortkeyData("sm-n910", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.provider.smartclip"
						+ File.separator + "files" + File.separator
						+ "ClipData"));
		mDeviceInfos.add(new ShortkeyData("sm-n910", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.sec.android.app.smartclipservice"
						+ File.separator + "files" + File.separator
						+ "pictures"));
		mDeviceInfos.add(new ShortkeyData("sm-n910", "",
				"DCIM" + File.separator + "Screenshots"));
		mDeviceInfos.add(new ShortkeyData("sm-n910", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.app.pinboard" + File.separator
						+ "files" + File.separator + "ClipData"));

		mDeviceInfos.add(new ShortkeyData("sm-n916", "",
				"Pictures/Screenshots/IMG_edited"));
		mDeviceInfos.add(new ShortkeyData("sm-n916", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.provider.smartclip"));
		mDeviceInfos.add(new ShortkeyData("sm-n916", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.provider.smartclip"
						+ File.separator + "files" + File.separator
						+ "ClipData"));
		mDeviceInfos.add(new ShortkeyData("sm-n916", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.sec.android.app.smartclipservice"
						+ File.separator + "files" + File.separator
						+ "pictures"));
		mDeviceInfos.add(new ShortkeyData("sm-n916", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.app.pinboard" + File.separator
						+ "files" + File.separator + "ClipData"));
		mDeviceInfos.add(new ShortkeyData("sm-n916", "",
				"DCIM" + File.separator + "Screenshots"));

		mDeviceInfos.add(new ShortkeyData("sm-n750", "",
				"Pictures/Screenshots/IMG_edited"));
		mDeviceInfos.add(new ShortkeyData("sm-n750", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.provider.smartclip"));
		mDeviceInfos.add(new ShortkeyData("sm-n750", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.provider.smartclip"
						+ File.separator + "files" + File.separator
						+ "ClipData"));
		mDeviceInfos.add(new ShortkeyData("sm-n750", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.sec.android.app.smartclipservice"
						+ File.separator + "files" + File.separator
						+ "pictures"));
		mDeviceInfos.add(new ShortkeyData("sm-n750", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.app.pinboard" + File.separator
						+ "files" + File.separator + "ClipData"));
		mDeviceInfos.add(new ShortkeyData("sm-n750", "",
				"DCIM" + File.separator + "Screenshots"));

		
		mDeviceInfos.add(new ShortkeyData("sm-n900", "",
				"Pictures/Screenshots/IMG_edited"));
		mDeviceInfos.add(new ShortkeyData("sm-n900", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.provider.smartclip"));
		mDeviceInfos.add(new ShortkeyData("sm-n900", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.provider.smartclip"
						+ File.separator + "files" + File.separator
						+ "ClipData"));
		mDeviceInfos.add(new ShortkeyData("sm-n900", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.sec.android.app.smartclipservice"
						+ File.separator + "files" + File.separator
						+ "pictures"));
		mDeviceInfos.add(new ShortkeyData("sm-n900", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.samsung.android.app.pinboard" + File.separator
						+ "files" + File.separator + "ClipData"));
		mDeviceInfos.add(new ShortkeyData("sm-n900", "",
				"DCIM" + File.separator + "Screenshots"));
		
		// Single-folder entries per model; one model may appear several times to watch several
		// folders.
		mDeviceInfos.add(new ShortkeyData("shv-e250", "",
				"Pictures/Screenshots/IMG_edited"));
		mDeviceInfos.add(new ShortkeyData("shv-e160", "",
				"Pictures/Screenshots/IMG_edited"));
		mDeviceInfos.add(new ShortkeyData("shv-e160", "",
				"Pictures/Screenshots/Capture_Edited"));
		mDeviceInfos.add(new ShortkeyData("shw-m420", "", "Screenshots"));
		mDeviceInfos.add(new ShortkeyData("shw-m200", "", "Screenshots"));
		mDeviceInfos.add(new ShortkeyData("shw-m250", "",
				"Pictures/Screenshots"));
		mDeviceInfos.add(new ShortkeyData("shv-e140", "",
				"Pictures/Screenshots/Capture_Edited"));
		mDeviceInfos.add(new ShortkeyData("shv-e150", "",
				"Pictures/Screenshots/Capture_Edited"));
		mDeviceInfos.add(new ShortkeyData("shv-e230", "",
				"Pictures/Screenshots/IMG_edited"));
		mDeviceInfos.add(new ShortkeyData("shw-m480", "",
				"Pictures/Screenshots/IMG_edited"));
		mDeviceInfos.add(new ShortkeyData("shw-m480", "",
				"Pictures/Screenshots/Capture_Edited"));
		mDeviceInfos.add(new ShortkeyData("shw-m380", "",
				"Pictures/Screenshots/Capture_Edited"));

		// Memo-app folders and app data folders for these models; a folder written as a plain name
		// is taken directly below the storage root.
		mDeviceInfos.add(new ShortkeyData("lg-f400", "", "QMemo+"));
		mDeviceInfos.add(new ShortkeyData("lg-f400", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.lge.qmemoplus"));
		mDeviceInfos.add(new ShortkeyData("lg-f370", "", "QMemo"));
		mDeviceInfos.add(new ShortkeyData("lg-f350", "", "QMemo"));
		mDeviceInfos.add(new ShortkeyData("lg-f350", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.lge.Notebook"));

		mDeviceInfos.add(new ShortkeyData("lg-v507", "", "QMemo"));
		mDeviceInfos.add(new ShortkeyData("lg-v507", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.lge.Notebook"));
		mDeviceInfos.add(new ShortkeyData("lg-f310", "", "QMemo"));
		mDeviceInfos.add(new ShortkeyData("lg-f310", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.lge.Notebook"));
		mDeviceInfos.add(new ShortkeyData("lg-f340", "", "QMemo"));
		mDeviceInfos.add(new ShortkeyData("lg-f340", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.lge.Notebook"));
		mDeviceInfos.add(new ShortkeyData("lg-v500", "", "QMemo"));
		mDeviceInfos.add(new ShortkeyData("lg-v500", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.lge.Notebook"));
		mDeviceInfos.add(new ShortkeyData("lg-f300", "", "QMemo"));
		mDeviceInfos.add(new ShortkeyData("lg-f300", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.lge.Notebook"));
		mDeviceInfos.add(new ShortkeyData("lg-f320", "", "QMemo"));
		mDeviceInfos.add(new ShortkeyData("lg-f320", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.lge.Notebook"));
		mDeviceInfos.add(new ShortkeyData("lg-f220", "", "QMemo"));
		mDeviceInfos.add(new ShortkeyData("lg-f220", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.lge.Notebook"));
		mDeviceInfos.add(new ShortkeyData("lg-f260", "", "QMemo"));
		mDeviceInfos.add(new ShortkeyData("lg-f260", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.lge.Notebook"));
		mDeviceInfos.add(new ShortkeyData("lg-d700", "", "QMemo"));
		mDeviceInfos.add(new ShortkeyData("lg-d700", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.lge.Notebook"));
		mDeviceInfos.add(new ShortkeyData("lg-f240", "", "QMemo"));
		mDeviceInfos.add(new ShortkeyData("lg-f240", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.lge.Notebook"));
		mDeviceInfos.add(new ShortkeyData("lg-f200", "", "QMemo"));
		mDeviceInfos.add(new ShortkeyData("lg-f200", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.lge.Notebook"));
		mDeviceInfos.add(new ShortkeyData("lg-f180", "", "QMemo"));
		mDeviceInfos.add(new ShortkeyData("lg-f180", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.lge.Notebook"));
		mDeviceInfos.add(new ShortkeyData("lg-t280", "", "QMemo"));
		mDeviceInfos.add(new ShortkeyData("lg-t280", "", "QuickMemo"));
		mDeviceInfos.add(new ShortkeyData("lg-t280", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.lge.Notebook"));
		mDeviceInfos.add(new ShortkeyData("lg-f160", "", "QMemo"));
		mDeviceInfos.add(new ShortkeyData("lg-f160", "", "QuickMemo"));
		mDeviceInfos.add(new ShortkeyData("lg-su870", "", "QuickMemo"));
		mDeviceInfos.add(new ShortkeyData("lg-f120", "", "Captured Images"));
		mDeviceInfos.add(new ShortkeyData("lg-f120", "", "QuickMemo"));
		mDeviceInfos.add(new ShortkeyData("lg-f100", "", "QMemo"));
		mDeviceInfos.add(new ShortkeyData("lg-f100", "", "QuickClip"));
		mDeviceInfos.add(new ShortkeyData("lg-f100", "", "Captured Images"));
		mDeviceInfos.add(new ShortkeyData("lg-f100", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.lge.Notebook"));
		mDeviceInfos.add(new ShortkeyData("lg-lu8300", "", "CapturedImages"));
		mDeviceInfos.add(new ShortkeyData("lg-lu8300", "", "Memo"));

		mDeviceInfos.add(new ShortkeyData("lg-su640", "", "Captured Images"));
		mDeviceInfos.add(new ShortkeyData("lg-su640", "", "QuickMemo"));

		mDeviceInfos.add(new ShortkeyData("lg-lu6200", "", "Captured Images"));
		mDeviceInfos.add(new ShortkeyData("lg-lu6200", "", "QuickMemo"));
		mDeviceInfos.add(new ShortkeyData("lg-su880", "", "QuickMemo"));
		mDeviceInfos.add(new ShortkeyData("lg-su540", "", "QuickMemo"));
		mDeviceInfos.add(new ShortkeyData("lg-ku5400", "", "QuickMemo"));
		mDeviceInfos.add(new ShortkeyData("lg-lu5400", "", "QuickMemo"));
		mDeviceInfos.add(new ShortkeyData("lg-lu6800", "", "QuickMemo"));
		mDeviceInfos.add(new ShortkeyData("lg-lu6200", "", "QMemo"));
		mDeviceInfos.add(new ShortkeyData("lg-lu6200", "", "QuickMemo"));
		mDeviceInfos.add(new ShortkeyData("lg-lu6200", "", "QuickClip"));
		mDeviceInfos.add(new ShortkeyData("lg-lu6200", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.lge.Notebook"));
		mDeviceInfos.add(new ShortkeyData("lg-ku5900", "", "QMemo"));
		mDeviceInfos.add(new ShortkeyData("lg-ku5900", "", "QuickMemo"));
		mDeviceInfos.add(new ShortkeyData("lg-ku5900", "", "QuickClip"));
		mDeviceInfos.add(new ShortkeyData("lg-ku5900", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.lge.Notebook"));
		mDeviceInfos.add(new ShortkeyData("lg-su660", "", "QuickMemo"));
		mDeviceInfos.add(new ShortkeyData("lg-lu6500", "", "CapturedImages"));

		// Folder values may contain "/", so a nested folder below the storage root can be given
		// directly.
		mDeviceInfos.add(new ShortkeyData("lu2300", "", "DCIM/Capture"));
		mDeviceInfos.add(new ShortkeyData("su950", "", "DCIM/Capture"));

		mDeviceInfos.add(new ShortkeyData("im-a890", "", "Vcapture"));
		mDeviceInfos.add(new ShortkeyData("im-a810", "", "DCIM/Screenshot"));
		mDeviceInfos.add(new ShortkeyData("im-a800", "", "DCIM/Screenshot"));
		mDeviceInfos.add(new ShortkeyData("im-a760", "", "screenshot"));
		mDeviceInfos.add(new ShortkeyData("im-a730", "", "screenshot"));
		mDeviceInfos.add(new ShortkeyData("im-t100", "", "Screenshot"));
		mDeviceInfos.add(new ShortkeyData("im-a725", "", "DCIM/Screenshot"));
		mDeviceInfos.add(new ShortkeyData("im-a720", "", "DCIM/Screenshot"));
		mDeviceInfos.add(new ShortkeyData("im-a820", "", "Screenshot"));
		mDeviceInfos.add(new ShortkeyData("im-a770", "", "Screenshot"));
		mDeviceInfos.add(new ShortkeyData("im-a775", "", "Screenshot"));
		mDeviceInfos.add(new ShortkeyData("im-a780", "", "Screenshot"));
		mDeviceInfos.add(new ShortkeyData("im-a710", "", "Screenshot"));
		mDeviceInfos.add(new ShortkeyData("im-a720", "", "Screenshot"));
		mDeviceInfos.add(new ShortkeyData("im-a725", "", "Screenshot"));
		mDeviceInfos.add(new ShortkeyData("im-a690", "", "Screenshot"));
		mDeviceInfos.add(new ShortkeyData("im-a750", "", "Screenshot"));
		mDeviceInfos.add(new ShortkeyData("im-a740", "", "Screenshot"));

		// For these models a camera folder is watched, so new images saved there are also
		// rewritten.
		mDeviceInfos.add(new ShortkeyData("km-s300", "", "DCIM/SD_Camera"));
		mDeviceInfos.add(new ShortkeyData("km-s220", "", "DCIM/Camera"));
		mDeviceInfos.add(new ShortkeyData("km-s200", "", "DCIM/Camera"));
		mDeviceInfos.add(new ShortkeyData("km-s120", "", "DCIM/Camera"));
		mDeviceInfos.add(new ShortkeyData("ev-s100", "", "DCIM/Camera"));

		mDeviceInfos.add(new ShortkeyData("st18i", "", "Pictures"));
		mDeviceInfos.add(new ShortkeyData("lt15i", "", "Pictures"));

		// The same model name also appears further down with another folder; both entries apply,
		// since makeMonitorFolders reads every entry.
		mDeviceInfos.add(new ShortkeyData("n-07d", "", "Pictures/Screenshots"));
		mDeviceInfos.add(new ShortkeyData("n-02e", "", "Pictures/Screenshots"));
		mDeviceInfos.add(new ShortkeyData("lt-tla", "", "Pictures/Screenshots"));
		mDeviceInfos.add(new ShortkeyData("l-06d", "", "Captured Images"));
		mDeviceInfos.add(new ShortkeyData("sc-01e", "",
				"Pictures/Screenshots/Capture_Edited"));
		mDeviceInfos.add(new ShortkeyData("sc-02e", "",
				"Pictures/Screenshots/IMG_edited"));
		mDeviceInfos.add(new ShortkeyData("p-03e", "", "Edited"));

		mDeviceInfos.add(new ShortkeyData("l-05e", "", "QMemo"));
		mDeviceInfos.add(new ShortkeyData("l-04e", "", "QMemo"));
		mDeviceInfos.add(new ShortkeyData("l-04e", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.lge.Notebook"));
		mDeviceInfos.add(new ShortkeyData("l-05d", "", "OneTouch Memo"));
		mDeviceInfos.add(new ShortkeyData("l-05d", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.lge.Notebook"));
		mDeviceInfos.add(new ShortkeyData("l-06d", "", "OneTouch Memo"));
		mDeviceInfos.add(new ShortkeyData("l-06d", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.lge.Notebook"));
		mDeviceInfos.add(new ShortkeyData("lgl21", "", "QMemo"));
		mDeviceInfos.add(new ShortkeyData("lgl21", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.lge.Notebook"));
		mDeviceInfos.add(new ShortkeyData("l-01e", "", "QMemo"));
		mDeviceInfos.add(new ShortkeyData("l-01e", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.lge.Notebook"));
		mDeviceInfos.add(new ShortkeyData("l-02e", "", "QMemo"));
		mDeviceInfos.add(new ShortkeyData("l-02e", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.lge.Notebook"));
		// This repeats an earlier pair for the same model; addRootMonitorFolder and
		// addMonitorFolder drop the repeated folders, so the watch lists are unchanged.
		mDeviceInfos.add(new ShortkeyData("l-04e", "", "QMemo"));
		mDeviceInfos.add(new ShortkeyData("l-04e", "",
				"Android" + File.separator + "data" + File.separator
						+ "com.lge.Notebook"));
		mDeviceInfos.add(new ShortkeyData("sht21", "", "KAKU-Notebook"));
	}
	
	/**
     * Sets FLAG_SECURE on the given activity.
     * 
     * @param activity
     *            Activity
     */
    public void setSecure(Activity activity) {
        // Any failure while changing the window flags is printed and swallowed, so callers never
        // see an exception from this method.
        try{
            // Applies under the same condition that makes startProtect return early, so
            // FLAG_SECURE is the protection exactly when folder watching is skipped; the
            // instanceof test always holds for a non-null Activity.
            if(!mIsBackGround && activity != null && activity instanceof android.app.Activity && mVersion >= 14) {
                 // FLAG_SECURE makes the platform block screenshots of this window and hide its
                 // content from non-secure displays.
                 activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Clears FLAG_SECURE from the given activity.
     * 
     * @param activity
     *            Activity
     */
    public void removeSecureFlag(Activity activity) {
        try{
            // Same condition as setSecure: if mIsBackGround turned true after the flag was set,
            // this call leaves the flag in place.
            if(!mIsBackGround && activity != null && activity instanceof android.app.Activity && mVersion >= 14) {    
            	Log.i("test", "removeSecureFlag start");
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Read by startProtect, setSecure and removeSecureFlag when they run, so the value must be set
     * before starting protection for it to choose the watching mode.
     */
    public void setBackGround(boolean isBackGround) {
        mIsBackGround = isBackGround;
    }
}
