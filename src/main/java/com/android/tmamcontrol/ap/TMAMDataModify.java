/*
 * Builds a fingerprint of the files under a folder and checks it with a server in two requests,
 * returning an integer result code. TDataCompare resets the per-call state, then createSerial
 * walks the folder through hashFileListing and sorts the collected paths. From the folder name,
 * file count, total size and first and last file names it builds the serial data. TDataCheck runs
 * a worker that sends the serial, receives keys, hashes every listed file with GetFileData and
 * sends the encrypted combined hash. The main thread waits about ten seconds for the worker, and a
 * successful reply is kept for getModifyData.
 */
package com.android.tmamcontrol.ap;

import android.content.Context;
import android.os.Environment;

import com.android.tmamcontrol.common.TMAMAESCipher;
import com.android.tmamcontrol.common.TMAMData;
import com.android.tmamcontrol.common.TMAMMakeURL;
import com.android.tmamcontrol.device.TMAMNetworkControl;
import com.android.tmamcontrol.reg.TMAMEnc;

import java.io.File;
import java.io.FileInputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TMAMDataModify {
	/**
	 * Shared between the worker thread and the polling loop in TDataCheck.
	 */
	private int mResult = 0;
	private boolean mIsCheck = false;

	private Context mContext = null;
	private String mStrSerialData = null;
	private String mStrModifyData = null;
	/**
	 * Matched by substring: a file passes when its lowercase ".ext" occurs anywhere in this
	 * string.
	 */
	private String mStrExtList = null;
	/**
	 * Sum of the matched file sizes in bytes, held as an int, so totals above Integer.MAX_VALUE
	 * wrap.
	 */
	private int mFileTotalSize = 0;
	private String mStrBeforeModifyData = null;
	/**
	 * Absolute paths of the matched files, filled by hashFileListing and sorted by createSerial;
	 * GetFileData hashes them in this order.
	 */
	private ArrayList<String> mFileList = new ArrayList<String>();
	
	private String mStrFolderPath = "";

	/**
	 * Returns 100 for a null context and 204 in network mode 200. It returns 209 when no serial
	 * can be built, such as with a missing folder, unmounted storage or no matching files.
	 * Otherwise it returns the code from TDataCheck.
	 */
	public int TDataCompare(Context context, String strFolderPath, String strExtList, String strBeforeModifyData) {
		mContext = context;

		if (mContext == null) {
			return 100;
		}

		if (TMAMNetworkControl.isNetworkMode(mContext) == 200) {
			return 204;
		}
		// Reset per call so size totals and the file list do not carry over.
		mFileTotalSize = 0;
		mFileList.clear();
		mStrSerialData = "";
		mStrFolderPath = strFolderPath;
		mStrExtList = strExtList;
		mStrBeforeModifyData = strBeforeModifyData;

		// Casting the milliseconds to int truncates them, but the difference between two such
		// values is still right over short spans, and only the logged durations use them.
		int timer = (int) System.currentTimeMillis();

		if (!createSerial(mStrFolderPath)) {
			return 209;
		}

		int stringtimer = (int) System.currentTimeMillis();

		TMAMData.writeLog("Serial Time : " + (stringtimer - timer));

		int checkResult = TDataCheck();
		int endtimer = (int) System.currentTimeMillis();
		TMAMData.writeLog("Check Time : " + (endtimer - stringtimer));
		TMAMData.writeLog("Total Time : " + (endtimer - timer));
		if (checkResult != 0) {
			return checkResult;
		}
		return 0;
	}

	/**
	 * Uses the same worker-and-poll pattern as the package check: 100 polls of 100 ms, after which
	 * it returns 204 without waiting for the worker.
	 */
	private int TDataCheck() {
		try {
			mIsCheck = false;
			new Thread(new Runnable() {
				@Override 
				public void run() {
					int i = 0;
					mResult = 0;
					// The first request, type 3, sends the serial data and the last path segment
					// of the folder.
					String strCipher = TMAMData.GetRequestData(TMAMMakeURL
							.getURL(3, mContext,
									null, null, mStrSerialData,
									mStrFolderPath.substring(mStrFolderPath
											.lastIndexOf(File.separator) + 1),
									null, 0));
					if (strCipher.compareTo("-201") == 0
							|| strCipher.compareTo("-203") == 0) {
						mResult = 211;
					} else if (strCipher.compareToIgnoreCase("-205") == 0) {
						mResult = 210;
					} else if (strCipher.compareToIgnoreCase("-100") == 0
							|| strCipher.compareToIgnoreCase("-305") == 0
							|| strCipher.compareToIgnoreCase("-306") == 0
							|| strCipher.length() == 0) {
						mResult = 214;
					} else if (strCipher.compareToIgnoreCase("NetWork") == 0) {
						mResult = 204;
					} else if (strCipher.indexOf("||") < 0) {
						mResult = 204;
					}
					// Any error code ends the worker here, before the reply is parsed.
					if (mResult != 0) {
						mIsCheck = true;
						return;
					}
					// response: "<secret key>||<hash key>||..."
					i = strCipher.indexOf("||");
					byte[] seckeybyte = strCipher.substring(0, i).getBytes();
					// Example: the reply "AAA||BBB||CCC" gives i=3, secret key bytes "AAA" and
					// hash key "BBB". With only one "||", indexOf returns -1, substring throws in
					// the worker, and the caller ends by timeout.
					String strKey = strCipher.substring(i + 2, strCipher.indexOf("||", i + 2));
					byte[] keybyte = strKey.getBytes();
					// Null here means reading or hashing one of the files failed, which is
					// reported as 209.
					byte[] filehashbyte = GetFileData(mContext, keybyte);
					if (filehashbyte != null) {
						// The packed per-file digests are hashed again with the key into a hex
						// string, which is then AES-encrypted with the secret key and re-hexed. If
						// encryption throws, the unencrypted hex is sent instead.
						keybyte = TMAMEnc.JNIMAKEHashData(mContext, keybyte, filehashbyte);
						String strKeyValue = new String(keybyte);
						try {
							byte[] Encbytes = TMAMAESCipher.HexToDec(new String(keybyte));
							TMAMData.writeLog("AES256Cipher.DecToHex : " + new String(keybyte));
							strKeyValue = TMAMAESCipher.DecToHex(new TMAMAESCipher().encrypt(Encbytes, seckeybyte));
						} catch (Exception e) {
							e.printStackTrace();
						}

						// The second request, type 4, carries the secret key, the encrypted hash,
						// the serial and the caller's earlier modify data.
						strCipher = TMAMData.GetRequestData(TMAMMakeURL.getURL(4, mContext, new String(seckeybyte),
								strKeyValue, mStrSerialData, null, mStrBeforeModifyData, 0));
						// Uses the same success rule as the package check: a 36-character reply or
						// "0".
						if (strCipher.length() == 36 || strCipher.compareTo("0") == 0) {
							mResult = 0;
							mStrModifyData = strCipher;
						} else if (strCipher.compareTo("-201") == 0
								|| strCipher.compareTo("-203") == 0) {
							mResult = 202;
						} else if (strCipher.compareToIgnoreCase("-205") == 0) {
							mResult = 210;
						} else if (strCipher.compareToIgnoreCase("-100") == 0
								|| strCipher.compareToIgnoreCase("-305") == 0
								|| strCipher.compareToIgnoreCase("-306") == 0
								|| strCipher.length() == 0) {
							mResult = 214;
						} else if (strCipher.compareToIgnoreCase("NetWork") == 0) {
							mResult = 204;
						} else {
							mResult = 204;
						}
					} else {
						mResult = 209;
					}
					mIsCheck = true;
				}
			}).start();

			int i = 0;
			while (true) {
				if (mIsCheck) {
					break;
				}
				if (i == 100) {
					// 100값 체크 해야함
					mResult = 204;
					break;
				}
				Thread.sleep(100);
				i++;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mResult;
	}

	public String getModifyData() {
		return mStrModifyData;
	}

	/**
	 * Orders the full paths with compareToIgnoreCase, so the first and last names and the hash
	 * order do not depend on listing order or letter case.
	 */
	private void sortFileList(ArrayList<String> FileList) {
		final Collator collator = Collator.getInstance();
		java.util.Collections.sort(FileList, new Comparator<String>() {
			@Override
			public int compare(String s, String t) {
				return s.compareToIgnoreCase(t);
			}
		});
	}

	/**
	 * Fails when listing fails or finds no files. Example: the sorted paths /d/a.jpg … /d/z/y.jpg
	 * give folder "d", first name "a.jpg" and last name "y.jpg".
	 */
	private boolean createSerial(String strPath) {
		if (!hashFileListing(strPath)) {
			return false;
		}
		sortFileList(mFileList);
		if (mFileList.size() <= 0) {
			return false;
		}
		String folderName = strPath.substring(strPath.lastIndexOf(File.separator) + 1);
		String strFirstFileName = mFileList.get(0).substring(mFileList.get(0).lastIndexOf(File.separator) + 1);
		String strLastFileName = mFileList.get(mFileList.size() - 1);
		strLastFileName = strLastFileName.substring(mFileList.get(mFileList.size() - 1).lastIndexOf(File.separator) + 1);
		mStrSerialData = new String(TMAMEnc.JNIMakeSerialData(mContext, folderName, mFileList.size(),
				mFileTotalSize, strFirstFileName,
				strLastFileName));
		return true;
	}

	/**
	 * Adds the matching files of this folder to mFileList and their sizes to mFileTotalSize, then
	 * recurses into each subfolder. Subfolder results are ignored, so a failing subfolder does not
	 * fail its parent. Storage state is checked again at each level, and a null from listFiles on
	 * an unreadable folder throws and is returned as false.
	 */
	boolean hashFileListing(String strPath) {
		ArrayList<String> DirList = new ArrayList<String>();
		ArrayList<String> TempFileList = new ArrayList<String>();
		String extState = Environment.getExternalStorageState();
		if (!extState.equals(Environment.MEDIA_MOUNTED)) {
			TMAMData.writeLog("MEDIA_UNMOUNTED");
			return false;
		}
		File dir = new File(strPath);
		if (!dir.exists()) {
			return false;
		}
		try {
			if (dir.listFiles(new DirFilter()).length > 0) {
				File list[] = dir.listFiles(new DirFilter());
				for (File s : list) {
					DirList.add(s.getAbsolutePath());
				}
			}
			if (dir.listFiles(new FileFilter()).length > 0) {
				File list[] = dir.listFiles(new FileFilter());
				String extFile = null;
				for (File s : list) {
					// A file with no extension matches none.
					if (s.getName().indexOf('.') < 0) {
						continue;
					}
					// The extension includes the dot and is lowercased, so "/p/IMG.JPG" gives
					// ".jpg", which matches the list ".jpg,.png". Substring matching also lets
					// ".jp" match that list.
					extFile = s.getAbsolutePath().substring(
							s.getAbsolutePath().lastIndexOf('.'))
							.toLowerCase();
					if (mStrExtList.indexOf(extFile) >= 0) {
						TempFileList.add(s.getAbsolutePath());
						mFileTotalSize += s.length();
					}
				}
			}
			for (int i = 0; i < TempFileList.size(); i++) {
				mFileList.add(TempFileList.get(i));
			}
			TempFileList.removeAll(TempFileList);
			for (int i = 0; i < DirList.size(); i++) {
				hashFileListing(DirList.get(i));
			}
			DirList.removeAll(DirList);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Returns one 32-byte digest per file, in mFileList order, packed into size*32 bytes; any
	 * exception makes the whole result null. Each digest comes from the hex output of
	 * TMAMEnc.JNIMAKEHashData, converted back to bytes.
	 */
	private byte[] GetFileData(Context context, byte[] b) {
		byte[] KeyBuffer = null;

		try {
			KeyBuffer = new byte[mFileList.size() * 32];

			context.getAssets();

			for (int k = 0; k < mFileList.size(); k++) {
				File original = new File(mFileList.get(k));
				FileInputStream inputStream = new FileInputStream(original);
				
				int iFileLength = (int) original.length();
				int iReadSize = 0;
				byte[] plantext = null;
				byte[] SHABuff = null;
				byte[] ret = null;

				// files over 1 MB are hashed per 1 MB chunk, then the chunk hashes are hashed
				if (iFileLength > 1024 * 1024) {
					// The chunk count rounds up: a 2.5 MB file gives 2 full chunks plus one
					// partial, so SHABuff is 96 bytes, while exactly 2 MB gives 64 bytes.
					if (iFileLength % (1024 * 1024) == 0) {
						SHABuff = new byte[(iFileLength / (1024 * 1024)) * 32];
					} else {
						SHABuff = new byte[(iFileLength / (1024 * 1024) + 1) * 32];
					}
					
					int i = 0;
					while (true) {
						if (iFileLength - iReadSize > 1024 * 1024) {
							plantext = new byte[1024 * 1024];
						} else {
							plantext = new byte[iFileLength - iReadSize];
						}
						// Each read fills at most one chunk and adds its byte count, and the loop
						// ends once the total reaches the file length.
						iReadSize += inputStream.read(plantext);
						ret = TMAMEnc.JNIMAKEHashData(mContext, b, plantext);
						byte[] DecRet = TMAMAESCipher.HexToDec(new String(ret));
						System.arraycopy(DecRet, 0, SHABuff, i * 32, 32);
						
						if (iReadSize >= iFileLength) {
							break;
						}
						i++;
					}
					ret = TMAMEnc.JNIMAKEHashData(mContext, b, SHABuff);
				} else {
					plantext = new byte[iFileLength];
					// Files up to 1 MB are read in one call and hashed directly.
					inputStream.read(plantext);
					ret = TMAMEnc.JNIMAKEHashData(mContext, b, plantext);
				}
				byte[] DecRet = TMAMAESCipher.HexToDec(new String(ret));
				// Each file's digest is copied to offset k*32.
				System.arraycopy(DecRet, 0, KeyBuffer, k * 32, 32);
				inputStream.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			KeyBuffer = null;
		}
		return KeyBuffer;
	}
}
