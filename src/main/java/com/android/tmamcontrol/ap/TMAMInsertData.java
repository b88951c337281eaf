package com.android.tmamcontrol.ap;

import android.content.Context;
import android.preference.PreferenceManager;

import com.dalvilia.tmas.network.TMASNetwork;

import java.io.File;
import java.util.TreeSet;

/**
 * Registers what the checks later compare: the app's hash (MAS mode, through TMAS) and the hash
 * data of a folder.
 */
public class TMAMInsertData {
	private Context mContext = null;

	public TMAMInsertData(Context context) {
		mContext = context;
	}

	/**
	 * TMAS hands its values on by position: the APK path, the server's URL, the app's name,
	 * version code and name, its package and the token. The APK is hashed the way the app check
	 * hashes it, keyed with the token, and sent with that key to createApplication.
	 */
	public int insertApplicationData(String sourcePath, String domainURL, String appName, String versionCode, String versionName, String packageName, String token) {
		// token.getBytes uses the platform charset. A null key hash is reported as -2001.
		String strKeyHash = new TMAMAppModify().GetAPKData(mContext, token.getBytes());
		if (strKeyHash == null)
			return -2001;

		return new TMASNetwork().sendCreateApplication(mContext, token, strKeyHash);
	}

	/**
	 * The extensions (".jpg.png") of the files directly in the folder, or null when it has none.
	 */
	public String getFolderInExt(String folderPath) {
		// listFiles gives null when the path is not a readable folder.
		File[] files = new File(folderPath).listFiles(new FileFilter());
		if (files == null)
			return null;

		// The TreeSet sorts and drops duplicates: a.PNG, b.png and c.jpg give ".jpg.png". A name
		// like ".nomedia" counts whole as an extension.
		TreeSet<String> extensions = new TreeSet<String>();
		for (File file : files) {
			int index = file.getName().lastIndexOf('.');
			if (index >= 0)
				extensions.add(file.getName().substring(index).toLowerCase());
		}
		StringBuilder sb = new StringBuilder();
		for (String ext : extensions) {
			sb.append(ext);
		}
		return sb.length() > 0 ? sb.toString() : null;
	}

	/**
	 * Keeps a folder's hash data under its tag in the default preferences, where the other app
	 * check settings live.
	 */
	public int insertFolderHashData(String prodName, String tag, String hashType, String seedType, String hashValue) {
		// The fields are joined with "||", so a field that contains "||" cannot be split back out.
		// The commit result is ignored and 0 is always returned.
		PreferenceManager.getDefaultSharedPreferences(mContext).edit()
				.putString("TMAMFolderHash_" + tag, prodName + "||" + hashType + "||" + seedType + "||" + hashValue)
				.commit();
		return 0;
	}
}
