/*
 * Coordinates a set of device and screen protection modules, each registered in an array slot by
 * type, and reports their findings to the host app as package-scoped broadcasts. initProtect
 * resets everything and seeds the log-policy map, setProtect builds modules, and start calls
 * startProtect on each module and registers a pause/resume receiver. Modules call back through one
 * shared NoticeProtectCallback into coreNoticeProtect, which tracks the lowest-numbered violated
 * type in mCatchType and sends a code of 100 plus that type, or 150 when nothing is violated.
 * Pause and resume also drive background checks of the top package, which can leave protection
 * running or send the user to the home screen.
 */
package com.dalvilia.mcm.module;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.samsung.android.sdk.look.Slook;
import com.samsung.android.sdk.look.smartclip.SlookSmartClip;
import com.samsung.android.sdk.look.smartclip.SlookSmartClipCroppedArea;
import com.samsung.android.sdk.look.smartclip.SlookSmartClipDataElement;
import com.samsung.android.sdk.look.smartclip.SlookSmartClipMetaTag;
import com.dalvilia.common.shell.Shell;
import com.dalvilia.common.util.LogMsg;
import com.dalvilia.common.util.DalviliaUtil;
import com.dalvilia.common.util.TimeUtil;
import com.dalvilia.mcm.data.ProcessData;
import com.dalvilia.mcm.define.TMCMDefine;
import com.dalvilia.tmas.TMASCore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Entry point for the protection modules. The lifecycle runs STATE_NONE → initProtect (STATE_INIT)
 * → setProtect (STATE_SET) → start (STATE_START) → stop (STATE_STOP), with pause and resume
 * setting mIsPause while the state stays STATE_START. Modules live in mTMCMFunction at the index
 * equal to their type (1..17). Slot 0 is never filled by setProtect.
 */
public class TMCMCore implements TMCMDefine {

	// 메모장 조회를 위한 핸들러값
	final private static int HANDLER_MSG_EXCEPTIONAPPCHECK = 3000;

	/**
	 * Created in coreInitProtect, so getTimeLimit and isTimeOut need initProtect to have run
	 * first.
	 */
	private TimeUtil timeUtil;

	public String getTopActivityClassName() {
		return coreGetTopActivityClassName();
	}
	
    /**
     * Asks ActivityManager for one running task and takes its top activity; an empty task list
     * makes get(0) throw, and mContext must already be set by initProtect.
     */
    private String coreGetTopActivityClassName() {
		String packageName = null;
		String className = null;
		final ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Activity.ACTIVITY_SERVICE);
		final ComponentName cn = activityManager.getRunningTasks(1).get(0).topActivity;
		packageName = cn.getPackageName();
		className = cn.getClassName();
		LogMsg.e("package:[" + packageName +"], class:[" + className + "]");
		return className;
    }

	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so this object must
	 * be built on a thread that has one, usually the main thread.
	 */
	public TMCMCore() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// msg.obj must hold a Boolean; the value becomes the background flag and is
				// forwarded to the short-key module only if that slot is registered.
				if (msg.what == HANDLER_MSG_EXCEPTIONAPPCHECK) { // 화면 캡쳐위젯, 화면 녹화 기능 제어
					mIsBackGround = (boolean) msg.obj;
					if(mTMCMFunction[TYPE_SHORTKEY]!=null) {
						((TMCMShortKey)mTMCMFunction[TYPE_SHORTKEY]).setBackGround(mIsBackGround);
					}
				}
			}
		};
	}
	
	/**
	 * Attached to every view by setEmptyTagForAllChild, so a smart-clip extraction from this
	 * window yields the text "Protected" with null deep link, url and title tags.
	 */
	class ExtractionListener implements SlookSmartClip.DataExtractionListener{
	    @Override
	    public int onExtractSmartClipData(View view, SlookSmartClipDataElement extractedSmartClipDataElement, SlookSmartClipCroppedArea croppedArea) {
	        extractedSmartClipDataElement.addTag(new SlookSmartClipMetaTag("plain_text", "Protected"));
	        extractedSmartClipDataElement.addTag(new SlookSmartClipMetaTag("app_deep_link", null));
	        extractedSmartClipDataElement.addTag(new SlookSmartClipMetaTag("url", null));
	        extractedSmartClipDataElement.addTag(new SlookSmartClipMetaTag("title", null));
	        return 0;
	    }
	}

	// 상태
	private final int STATE_NONE = -100;
	/**
	 * setProtect and start compare these by value, and coreInitProtect can also store the error
	 * codes -107 and -100 in mState, so any state check must allow for those.
	 */
	private final int STATE_INIT = 1;
	private final int STATE_SET = 2;
	private final int STATE_START = 3;
	private final int STATE_STOP = 4;

	private Context mContext = null;
	private int mState = STATE_NONE;

	private boolean mIsPause = false;
	private boolean mIsDynamicUpdate = false;

	// 함수 넘버
	private final int TYPE_START = 1;
	/**
	 * Array length, so valid slots are 0..17; every loop runs i from 1 to 17 and skips slot 0.
	 */
	private final int TYPE_END = 18;

	/**
	 * Sparse array: unset types stay null, and each loop checks for null before calling a module.
	 */
	private TMCMModule[] mTMCMFunction = new TMCMModule[TYPE_END];
	/**
	 * One instance is shared by all modules; it is created lazily by the first coreSetProtect and
	 * cleared by coreFinalProtect.
	 */
	private NoticeProtectCallback noticeCallback;

	// 위반을 발생한 type
	private int mCatchType = 0;

	private boolean mIsLogo = false;

	// 로고 파일경로
	private String mStrLogoFilePath = null;

	/**
	 * Indexed by type in NoticeProtectCallback, so a type outside 0..17 there throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static String[] TYPE_NAME = { "", "ROOTING", "EMULATOR", "HDMI", "MIRACAST", "USB", "BLUETOOTH", "NFC", "DATANET", "TETHERING",
			"WIFI", "GPS", "PROCESS", "REMOTE", "SHORTKEY", "RECORD", "USB_DEBUG", "AUDIO_RECODE" };

	/**
	 * Only "JA", "EN" or "KO" are kept, in the case the caller gave; anything else becomes "EN".
	 */
	private String mStrLocale = "KO";

	/**
	 * Set by setBackGround, by the handler, and forced true in coreStart when mContext is a
	 * Service; read by start and pause to choose the secure-flag and widget paths.
	 */
	private boolean mIsBackGround = false;
	
	/**
	 * Busy-wait flag for setBackGround: set true before the check thread starts and cleared by
	 * that thread when it ends.
	 */
	private boolean backgroundThreadFlag = true;

	Handler handler;
	private ArrayList<ProcessData> mExceptionApps;
	
	public boolean isTMASInputFlag = false;

	public int initProtect(Context context) {
		return initProtect(context, null);
	}

	public int initProtect(Context context, String licenseKey) {
		// Takes the first two characters of the default locale, e.g. "en_US" becomes "en", then
		// matches it case-insensitively against the supported list.
		String sysLocale = Locale.getDefault().toString().substring(0, 2);
		return initProtect(context, sysLocale, null, licenseKey, false);
	}

	public int initProtect(Context context, String strLocale, String strMessage, String licenseKey, boolean isDynamicUpdate) {
		return coreInitProtect(context, strLocale, strMessage, licenseKey, isDynamicUpdate);
	}

	public void setLogoImagePath(String logoFilePath){
		coreSetLogoImagePath(logoFilePath);
	}
	
	private TMASCore tmasCore;
	public void setTMASCore(TMASCore tmasCore){
		this.tmasCore = tmasCore;
	}
	
	public TMASCore getTmasCore() {
		return tmasCore;
	}
	private void coreSetLogoImagePath(String logoFilePath){
		String msg = "setLogoImagePath : [" + logoFilePath + "]";
		LogMsg.d(msg);
		mIsLogo = true;
		mStrLogoFilePath = logoFilePath;
	}

	

	private int coreInitProtect(Context context, String strLocale, String strMessage, String licenseKey, boolean isDynamicUpdate) {
		// Tears down any earlier session first, so calling initProtect again drops all modules,
		// the receiver and the logo settings.
		finalProtect();
		
		timeUtil = new TimeUtil(context);
		mContext = context;
		
		if (mContext != null) {
			// A time-out check runs before the locale is read, so an expired limit returns -107
			// and leaves the modules and policy map untouched.
			if(timeUtil.isTimeOut()) {
				LogMsg.e("[ERR_TIMEOUT(-107)] : Timeout Expired");
				mState = -107;
				return mState;
			}

			// strLocale must not be null here; e.g. "fr" falls through to "EN".
			if (strLocale.equalsIgnoreCase("JA") || strLocale.equalsIgnoreCase("EN")
					|| strLocale.equalsIgnoreCase("KO")) {
				mStrLocale = strLocale;
			} else {
				mStrLocale = "EN";
			}

			// The dynamic-update argument is stored as the logo flag, which TMCMShortKey later
			// receives via setInfo.
			mIsLogo = isDynamicUpdate;
			mState = STATE_INIT;

			// Key list first, then map: initLogPolicyMap writes false for each key, which
			// overwrites any values given to setLogPolicyValue before this call.
			initLogPolicyKeyList();
			initLogPolicyMap();
		} else {
			LogMsg.e("[ERR_INIT(-100)] : Init Fail");
			mState = -100;
		}

		return mState;
	}

	public int setProtect(int type) {
		return coreSetProtect(type);
	}

	public int setProtect(String setProtectName, boolean isAddInfo) {
		// Stays -100 for unknown names, for the two combined names and whenever isAddInfo is
		// false, so the range check below skips coreSetProtect and the current mState is returned
		// as is.
		int convertType = -100;

		if (setProtectName.compareToIgnoreCase("ROOTING") == 0 && isAddInfo)
			convertType = 1;
		else if (setProtectName.compareToIgnoreCase("EMULATOR") == 0 && isAddInfo)
			convertType = 2;
		else if (setProtectName.compareToIgnoreCase("HDMI") == 0 && isAddInfo)
			convertType = 3;
		else if (setProtectName.compareToIgnoreCase("MIRACAST") == 0 && isAddInfo)
			convertType = 4;
		else if (setProtectName.compareToIgnoreCase("USB") == 0 && isAddInfo)
			convertType = 5;
		else if (setProtectName.compareToIgnoreCase("BLUETOOTH") == 0 && isAddInfo)
			convertType = 6;
		else if (setProtectName.compareToIgnoreCase("NFC") == 0 && isAddInfo)
			convertType = 7;
		else if (setProtectName.compareToIgnoreCase("DATANET") == 0 && isAddInfo)
			convertType = 8;
		else if (setProtectName.compareToIgnoreCase("TETHERING") == 0 && isAddInfo)
			convertType = 9;
		else if (setProtectName.compareToIgnoreCase("WIFI") == 0 && isAddInfo)
			convertType = 10;
		else if (setProtectName.compareToIgnoreCase("GPS") == 0 && isAddInfo)
			convertType = 11;
		else if (setProtectName.compareToIgnoreCase("PROCESS_CHECK") == 0 && isAddInfo)
			convertType = 12;
		else if (setProtectName.compareToIgnoreCase("REMOTE_CHECK") == 0 && isAddInfo)
			convertType = 13;
		else if (setProtectName.compareToIgnoreCase("CAPTURE_KEY") == 0 && isAddInfo)
			convertType = 14;
		else if (setProtectName.compareToIgnoreCase("RECORD_CHECK") == 0 && isAddInfo)
			convertType = 15;
		else if (setProtectName.compareToIgnoreCase(CMD_USBDEBUGING) == 0 && isAddInfo)
			convertType = 16;
		else if (setProtectName.compareToIgnoreCase("AUDIO_RECORD_CHECK") == 0 && isAddInfo)
			convertType = 17;
		else if (setProtectName.compareToIgnoreCase("PROCESS_CHECK_CAPTURE_KEY") == 0 && isAddInfo) {
				// The && chain stops at the first result that is not STATE_SET; from STATE_INIT or
				// STATE_SET the first call switches to STATE_SET, so all three then register.
				if (STATE_SET == coreSetProtect(12) && STATE_SET == coreSetProtect(13)
						&& STATE_SET == coreSetProtect(14)) {
					mState = STATE_SET;
				}
		} else if (setProtectName.compareToIgnoreCase("ALL") == 0 && isAddInfo) {
				// Registers types 1 to 15 and 17; type 16 is left out of this group and has to be
				// set by name or number on its own.
				if (STATE_SET == coreSetProtect(1) && STATE_SET == coreSetProtect(2)
						&& STATE_SET == coreSetProtect(3) && STATE_SET == coreSetProtect(4)
						&& STATE_SET == coreSetProtect(5) && STATE_SET == coreSetProtect(6)
						&& STATE_SET == coreSetProtect(7) && STATE_SET == coreSetProtect(8)
						&& STATE_SET == coreSetProtect(9) && STATE_SET == coreSetProtect(10)
						&& STATE_SET == coreSetProtect(11) && STATE_SET == coreSetProtect(12)
						&& STATE_SET == coreSetProtect(13) && STATE_SET == coreSetProtect(14)
						&& STATE_SET == coreSetProtect(15) && STATE_SET == coreSetProtect(17)) {
					mState = STATE_SET;
				}
		}

		if ((TYPE_START <= convertType) && (convertType <= TYPE_END))
			mState = coreSetProtect(convertType);
		
		return mState;
	}

	private int coreSetProtect(int type) {
		
		// Modules can only be added after initProtect and before start; in any other state nothing
		// is built and the current state is returned.
		if (STATE_INIT == mState || STATE_SET == mState) {
			
			LogMsg.i("setProtect - CMD:[" + type + "]");
			
			if(noticeCallback == null) {
				noticeCallback = new NoticeProtectCallback();
			}
			
			mState = STATE_SET;

			// Never read.
			Boolean result = false;
			
			switch (type) {
			case TYPE_ROOTING:
				// Each type reads its own log-policy key: types 1–14 use LP300–LP313, type 15 uses
				// LP317 and type 17 uses LP318. Type 16 has no key: it sends its own UD report.
				mTMCMFunction[TYPE_ROOTING] = new TMCMRooting(mContext, this, noticeCallback, logPolicyMap.get("LP300"));
				break;
			case TYPE_EMULATOR:
				mTMCMFunction[TYPE_EMULATOR] = new TMCMEmulator(mContext, this, noticeCallback, logPolicyMap.get("LP301"));
				break;
			case TYPE_HDMI:
				mTMCMFunction[TYPE_HDMI] = new TMCMHdmi(mContext, this, noticeCallback, logPolicyMap.get("LP302"));
				break;
			case TYPE_MIRACAST:
				mTMCMFunction[TYPE_MIRACAST] = new TMCMMiracast(mContext, this, noticeCallback, logPolicyMap.get("LP303"));
				break;
			case TYPE_USB:
				mTMCMFunction[TYPE_USB] = new TMCMUsb(mContext, this, noticeCallback, logPolicyMap.get("LP304"));
				break;
			case TYPE_BLUETOOTH:
				mTMCMFunction[TYPE_BLUETOOTH] = new TMCMBluetooth(mContext, this, noticeCallback, logPolicyMap.get("LP305"));
				break;
			case TYPE_NFC:
				mTMCMFunction[TYPE_NFC] = new TMCMNfc(mContext, this, noticeCallback, logPolicyMap.get("LP306"));
				break;
			case TYPE_DATANET:
				mTMCMFunction[TYPE_DATANET] = new TMCMDataNet(mContext, this, noticeCallback, logPolicyMap.get("LP307"));
				break;
			case TYPE_TETHERING:
				mTMCMFunction[TYPE_TETHERING] = new TMCMTethering(mContext, this, noticeCallback, logPolicyMap.get("LP308"));
				break;
			case TYPE_WIFI:
				mTMCMFunction[TYPE_WIFI] = new TMCMWiFi(mContext, this, noticeCallback, logPolicyMap.get("LP309"));
				break;
			case TYPE_GPS:
				mTMCMFunction[TYPE_GPS] = new TMCMGps(mContext, this, noticeCallback, logPolicyMap.get("LP310"));
				break;
			case TYPE_PROCESS:
				mTMCMFunction[TYPE_PROCESS] = new TMCMProcess(mContext, this, noticeCallback, logPolicyMap.get("LP311"));
				break;
			case TYPE_REMOTE:
				mTMCMFunction[TYPE_REMOTE] = new TMCMRemote(mContext, this, noticeCallback, logPolicyMap.get("LP312"));
				break;
			case TYPE_SHORTKEY:
				mTMCMFunction[TYPE_SHORTKEY] = new TMCMShortKey(mContext, this, noticeCallback, logPolicyMap.get("LP313"));
				((TMCMShortKey) mTMCMFunction[TYPE_SHORTKEY]).setInfo(mStrLogoFilePath, mIsLogo);
				((TMCMShortKey) mTMCMFunction[TYPE_SHORTKEY]).setBackGround(mIsBackGround);
				break;
			case TYPE_RECORD:
				mTMCMFunction[TYPE_RECORD] = new TMCMRecord(mContext, this, noticeCallback, logPolicyMap.get("LP317"));
				break;
			case TYPE_USBDEBUGING:
				mTMCMFunction[TYPE_USBDEBUGING] = new TMCMUsbDebug(mContext, this, noticeCallback, false);
				break;
			case TYPE_AUDIO_RECODE:
				mTMCMFunction[TYPE_AUDIO_RECODE] = new TMCMAudioRecode(mContext, this, noticeCallback, logPolicyMap.get("LP318"));
				((TMCMAudioRecode)mTMCMFunction[TYPE_AUDIO_RECODE]).setAudioVolumZeroFlag(isAudioVolumZero);
				break;
			default:
				break;
			}
		}

		return mState;
	}

	public int start(Context context) {
		return coreStart(context);
	}

	
	private int coreStart(Context context) {
		Log.d("DALVILIA", "---- coreStart start ----------");
		// 서비스로 구동되는 경우는 백그라운드를 의미함.	
		if(mContext instanceof Service) {
			Log.d("DALVILIA", "---- mIsBackGround chang true ----------");
			mIsBackGround = true;
		}
		
		// Starting is allowed from STATE_SET or after a stop; in other states the loop, receiver
		// and first check are skipped, but the foreground secure step at the end still runs.
		if (STATE_SET == mState || STATE_STOP == mState) {

			for (int i = 1; i < TYPE_END; i++) {
				if (mTMCMFunction[i] != null) {
					mTMCMFunction[i].startProtect();
					// For the short-key slot the view tree is tagged for smart clip only in
					// background mode; any Exception or Error thrown there is swallowed so the
					// secure flag is still applied afterwards.
					if (i == 14) {
						if(context instanceof Activity) {
							try {
								Slook slook = new Slook();
								if(mIsBackGround) {
									ViewGroup rootView = (ViewGroup) ((Activity)context).getWindow().getDecorView();
									setEmptyTagForAllChild(rootView);
								}
							}catch (Exception e){
							}catch (Error e){
							}
							((TMCMShortKey)mTMCMFunction[TYPE_SHORTKEY]).setSecure((Activity)context);
						}
					}
				}
			}
			
			// 백그라운드가 아닐때 FLAG_SECURE 를 클리어 해준다.
			if(mIsBackGround == false) {
				// Clears FLAG_SECURE only when no short-key module exists, so a window left secure
				// by an earlier session is reset.
				if (mTMCMFunction[TYPE_SHORTKEY] == null && mContext != null && context instanceof Activity) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
						Activity activity = (Activity) context;
						activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
					}
				}
			}
			mState = STATE_START;
			mIsPause = false;
			// Registered on mContext, so coreStop and coreFinalProtect must unregister with the
			// same context.
			registerReceiver(mContext);

			LogMsg.w(System.identityHashCode(this) + " STATE_START");

			// A violation present at start is reported right away: coreNoticeProtect(type, true)
			// passes its state guard now that the state is STATE_START.
			int addressCheck = checkStatus();
			if (addressCheck != 0) {
				coreNoticeProtect(addressCheck, true);
			}
		}
		// 백그라운드가 아니고 Activity 에서 구동되는 경우 화면 보안 설정
		if(mIsBackGround == false && context instanceof Activity) {
			if (mTMCMFunction[TYPE_SHORTKEY] != null) {
				((TMCMShortKey)mTMCMFunction[TYPE_SHORTKEY]).setSecure((Activity)context);
			}
		}
		Log.i("DALVILIA", "----------------------------");
		return mState;
	}

	public int stop() {
		return coreStop();
	}

	private int coreStop() {
		// Only a started session is stopped; a stop in any other state does nothing and returns
		// the current state.
		if (STATE_START == mState) {

			for (int i = 1; i < TYPE_END; i++) {
				if (mTMCMFunction[i] != null) {
					mTMCMFunction[i].stopProtect();
				}
			}

			mState = STATE_STOP;
			mIsPause = false;
			unregisterReceiver(mContext);

			String logMsg = "STATE_STOP";
			LogMsg.w(logMsg);
		}

		return mState;

	}

	public int setProtectOption(int type, int cmd) {
		return setProtectOption(type, cmd, null, null);
	}

	public int setProtectOption(int type, int cmd, String saveFileName, String dirPath) {
		return coreSetProtectOption(type, cmd, saveFileName, dirPath);
	}
	
	/**
	 * Only the WiFi type (10) with cmd 200 or 201 is handled; anything else, or a missing WiFi
	 * module, returns -300.
	 */
	private int coreSetProtectOption(int type, int cmd, String saveFileName, String dirPath) {
		int result = -300;
		if (10 == type) {
			if (mTMCMFunction[TYPE_WIFI] != null) {
				TMCMWiFi tmcmFunction = (TMCMWiFi) mTMCMFunction[TYPE_WIFI];
				if (200 == cmd) {
					result = tmcmFunction.setProtectOption(cmd);
				} else if (201 == cmd) {
					result = tmcmFunction.setProtectOption(cmd, saveFileName, dirPath);
				}
			}
		}

		return result;
	}

	public void resume(Context context) {
		coreResume(context);
	}

	/**
	 * Linear match of mContext's package against samsungFirePackageNames; a null context logs and
	 * returns false.
	 */
	private boolean isSamsungFireApp() {
		Log.i("DALVILIA", "---- isSamsungFireApp start ----");
		boolean result = false;
		for(String packageName : samsungFirePackageNames){
			if(mContext==null){
				Log.e("DALVILIA","mContext is null");
				break;
			}
			if(TextUtils.equals(mContext.getPackageName(),packageName)){
				result=true;
				break;
			}
		}
		Log.i("DALVILIA", "---- isSamsungFireApp result : "+result);
		return result;
	}
	
	
	private void coreResume(Context context) {
		Log.d("DALVILIA", "---------coreResume start---------");
		// Resumes only a started session that is paused, so a resume without a pause does nothing.
		if ((STATE_START == mState) && (true == mIsPause)) {

			for (int i = 1; i < TYPE_END; i++) {
				if (mTMCMFunction[i] != null) {
					mTMCMFunction[i].resumeProtect();
					// isSamsungFireApp is evaluated again on each pass through the loop, and only
					// slot 14 acts on its result, re-applying the secure flag that corePause
					// removed for these packages.
					if (isSamsungFireApp() && i == 14) {
						if (mContext instanceof Activity) {
							((TMCMShortKey) mTMCMFunction[TYPE_SHORTKEY]).setSecure((Activity) mContext);
						}
					}
				}
			}

			mState = STATE_START;
			mIsPause = false;

			String logMsg = "STATE_RESUME";
			LogMsg.w(logMsg);

			int addressCheck = checkStatus();
			// A notice is sent only when the violation differs from the one last reported, e.g.
			// mCatchType 5 and checkStatus 0 set 0 and broadcast 150.
			if (mCatchType != addressCheck) {
				mCatchType = addressCheck;
				coreCheckProtect(mCatchType);
			}

			// Resets the history used by captureScreenCheck so the next pause starts a fresh
			// two-step comparison.
			firstApp = "";
			secondeApp = "";

			isFirst = true;
		}
	}

	public void pause() {
		corePause();
	}

	private void corePause() {
		Log.d("DALVILIA", "---- corePause start ----");
		LogMsg.i("corePause start mState : " + mState + " , mIsPause : " + mIsPause);
		// Runs only once per start or resume; a second pause while paused is ignored.
		if ((STATE_START == mState) && (false == mIsPause)) {
			boolean isWigetCheck = true;

			if (mTMCMFunction[TYPE_SHORTKEY] != null) {
				TMCMShortKey tmcmShortKey = ((TMCMShortKey) mTMCMFunction[TYPE_SHORTKEY]);
				if (tmcmShortKey != null) {
					// In background mode a top package listed by the short-key module keeps
					// protection running: nothing is paused and mIsPause stays false.
					if (mIsBackGround) {
						if (screenPackageCheck()) {
							isWigetCheck = false;
						}
					}
				}
			} else {
				LogMsg.i("tmcmShortKey null : ");
			}

			if (isWigetCheck) {
				for (int i = 1; i < TYPE_END; i++) {
					if (mTMCMFunction[i] != null) {
						mTMCMFunction[i].pauseProtect();

						// The audio module also needs its mic thread stopped after pauseProtect.
						if (17 == i) {
							((TMCMAudioRecode) mTMCMFunction[TYPE_AUDIO_RECODE]).stopCheckMicThread();
						}
					}
					if (isSamsungFireApp() && i == 14) {
						if (mTMCMFunction[TYPE_SHORTKEY] != null && mContext instanceof Activity) {
							((TMCMShortKey) mTMCMFunction[TYPE_SHORTKEY]).removeSecureFlag((Activity) mContext);
						}
					}
				}

				mIsPause = true;

				String logMsg = System.identityHashCode(this) + " STATE_PAUSE";
				LogMsg.w(logMsg);
			}
			
			// Runs even when the modules were not paused, so the memo/system UI check happens on
			// every pause that gets past the state guard.
			topMemoActivityCheck();
		}
	}

	// 화면 녹화와 메모 기능 사용을 막기위해서 추가함.
	private void topMemoActivityCheck(){
		// Two passes: the first, with isFirst true, records this app as firstApp, and the second
		// shifts it into secondeApp and stores the current top package in firstApp. If that top
		// package is one of the two matched in captureScreenCheck, the second pass sends the user
		// home with a HOME intent, which needs FLAG_ACTIVITY_NEW_TASK from a non-activity context.
		final Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				Log.d("BOK","topMemoActivityCheck ");
				
				for(int i = 0; i < 2;i++){
					try {
						boolean isExceptionApp = false;
						if(Build.VERSION.SDK_INT >= 24){
							// captureScreenCheck only runs on API 24 and above; on older devices
							// isExceptionApp stays false and no home intent is sent.
							isExceptionApp = captureScreenCheck();
						}
						
						Log.d("BOK","ExceptionApplication : isExceptionApp : "+isExceptionApp);
						if(isExceptionApp){
							Intent startMain = new Intent(Intent.ACTION_MAIN);
							startMain.addCategory(Intent.CATEGORY_HOME);
							startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(startMain);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Set after the first pass so captureScreenCheck runs its comparison branch on
					// the second pass.
					if(i == 0){
						isFirst = false;
					}
				}
			}
		});
		thread.start();

	}
	
	private String currentTopActivity = "";
	@SuppressLint("NewApi")
	private boolean screenPackageCheck(){
		boolean isException = false;
		for(int i = 0; i < 2; i++){
			try {
				// 화면 캡쳐 -------------------------------------------START
				Thread.sleep(300);
				ActivityManager.RunningTaskInfo info = null;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
					UsageStatsManager usageStatsManager = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
					long time = System.currentTimeMillis();
					// We get usage stats for the last 2 seconds
					List<UsageStats> stats = usageStatsManager.queryUsageStats(0, time-2000,  time);
					// Sort the stats by the last time used
					if(stats != null) {
						// Keyed by last-used time, so the last key is the most recent package;
						// packages with the same time overwrite each other.
						SortedMap<Long,UsageStats> mySortedMap = new TreeMap<Long,UsageStats>();
						for (UsageStats usageStats : stats) {
							mySortedMap.put(usageStats.getLastTimeUsed(),usageStats);
						}
						if(mySortedMap != null && !mySortedMap.isEmpty()) {
							currentTopActivity = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
						}
					}
				}else{
					ActivityManager activityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
					List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
					info = taskList.get(0);
					currentTopActivity = info.topActivity.getPackageName();
				}
				// 화면 캡쳐 -------------------------------------------END

				Log.d("dalviliaScreenException","currentTopActivity : " + currentTopActivity);
				// Assumes the short-key slot is filled; corePause calls this only inside its
				// non-null check.
				isException = ((TMCMShortKey)mTMCMFunction[TYPE_SHORTKEY]).isContainTopActivity(currentTopActivity);
				Log.d("dalviliaScreenException","isContainTopActivity : " + isException);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return isException;
	}
	
	private void coreNoticeProtect(int type, boolean status) {
		coreNoticeProtect(type, status, null);
	}

	private void coreNoticeProtect(int type, boolean status, String message) {

		// Nothing is reported unless the session is started and not paused, and a type-14 clear is
		// always dropped.
		if ((STATE_START == mState) && (true != mIsPause) && !((14 == type) && !status)) {
			// Short-key and audio violations go straight to coreCheckProtect without changing
			// mCatchType, so they do not compete with the ranking below.
			if ((14 == type) && status) {
				coreCheckProtect(type, null);
			} else if ((17 == type) && status) {
				coreCheckProtect(type, null);
			} else {
				if (14 != type) {
					LogMsg.i("type:" + type + ", mCatchType:" + mCatchType + ", status (" + status + ")");
					if (status) {
						// The lowest type wins: with mCatchType 5, a violation of type 3 replaces
						// it and is reported, while type 8 is ignored.
						if ((0 == mCatchType) || (mCatchType > type)) {
							mCatchType = type;
							coreCheckProtect(mCatchType, message);
						}
					} else {
						// When the reported type clears, the first module still in violation is
						// reported, or 150 if none, e.g. 5 clears while 8 is still on: mCatchType
						// becomes 8 and 108 is sent.
						if (mCatchType == type) {
							mCatchType = checkStatus();
							coreCheckProtect(mCatchType, message);
						}
					}
				}
			}
		}
	}

	private void coreCheckProtect(int type) {
		coreCheckProtect(type, null);
	}

	private void coreCheckProtect(int type, String message) {
		LogMsg.w("==> type:" + type);

		int recvData;

		if (0 == type) { // noerr()
			recvData = 150;
		} else if ((TYPE_START <= type) && (type < TYPE_END)) {
			// The process type is judged by checkProcess returning 105 rather than by checkStatus.
			if (12 == type) {
				if ((null != mTMCMFunction[TYPE_PROCESS])
						&& ((105 == ((TMCMProcess) mTMCMFunction[TYPE_PROCESS]).checkProcess()))) {
					recvData = 100 + type;
				} else {
					recvData = 100;
				}
			} else {
				if ((null != mTMCMFunction[type]) && (mTMCMFunction[type].checkStatus())) {
					// e.g. a violated type 6 gives 106; a missing or clear module gives 100, which
					// is never broadcast.
					recvData = 100 + type;
				} else {
					recvData = 100;
				}
			}
		} else { // other case
			recvData = 100;
		}

		if (100 != recvData) {
			LogMsg.d(">>>");
			// Only type 15 carries the module's description, sent in the
			// "dalvilia.mcm.packageName" extra.
			if (15 == type) {
				sendBroadcast(recvData, message);
			} else {
				sendBroadcast(recvData);
			}
		}
	}
	public void checkProtect(){
		// For the listed packages, a stored timestamp less than 61 s old forces a paused state
		// after reporting, e.g. 30000 ms elapsed leads to pause; the value must parse as a long,
		// or parseLong throws.
		if(isSamsungFireApp()) {
			String resumeTime = DalviliaUtil.samsungFireRemoteReadToProperty(mContext);
			Log.d("DALVILIA","--------readToProperty : "+ resumeTime);
			if(!TextUtils.isEmpty(resumeTime) && !TextUtils.equals("not exist",resumeTime)) {
				long elapsedTime = System.currentTimeMillis() - Long.parseLong(resumeTime);
				SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				Log.d("DALVILIA","resume 현재시간 : "+sdfNow.format( System.currentTimeMillis() ));
				Log.d("DALVILIA","readToProperty 현재시간 : "+sdfNow.format( Long.parseLong(resumeTime) ));
				Log.i("DALVILIA", "System.currentTimeMillis() : " + System.currentTimeMillis() + " , readToProperty : "+ resumeTime);
				Log.i("DALVILIA", "elapsedTime : " + elapsedTime);
				if(elapsedTime < 61000L) {
					isAhrantaStart = true;
					coreCheckProtect();
					pause();
					return;
				}
			}
		}
		coreCheckProtect();
	}
	/**
	 * Unlike the typed variant this always broadcasts, including 150 when nothing is wrong and 100
	 * when not started.
	 */
	private void coreCheckProtect() {
		int recvData;

		if (STATE_START == mState) {
			int type = checkStatus();

			if (type == 0) { // noerr()
				recvData = 150;
			} else {
				recvData = 100 + type;

				if (mCatchType != type) {
					LogMsg.i("!!!!! mCatchType:" + mCatchType + ", type:" + type);
					mCatchType = type;
				}
			}
		} else if (mIsPause) {
			if (-107 == mState) {
				recvData = 132;
			} else if (STATE_NONE == mState) {
				recvData = 130;
			} else if (STATE_INIT == mState || STATE_SET == mState) {
				recvData = 131;
			} else {
				recvData = 100;
			}
		} else {
			recvData = 100;
		}

		LogMsg.d(">>>");
		sendBroadcast(recvData);

	}

	/**
	 * Scans slots in ascending order and returns the getType of the first module in violation, so
	 * lower slots take priority; 0 means none.
	 */
	public int checkStatus() {
		int result = 0;

		for (int i = 1; i < TYPE_END; i++) {
			if ((null != mTMCMFunction[i]) && (mTMCMFunction[i].checkStatus())) {
				result = mTMCMFunction[i].getType();
				break;
			}
		}

		return result;
	}

	private void sendBroadcast(int recvData) {
		sendBroadcast(recvData, null);
	}

	private void sendBroadcast(int recvData, String message) {

		String msg = "--> sendBroadcast (" + recvData + ")";
		LogMsg.e(msg);
		if (null != mContext) {
			// setPackage limits delivery to receivers in the host app's own package; nothing is
			// sent before initProtect sets mContext.
			Intent i = new Intent("com.dalvilia.mcm.receiver");
			i.setPackage(mContext.getPackageName());
			i.putExtra("dalvilia.mcm.message", recvData);
			i.putExtra("dalvilia.mcm.packageName", message);
			mContext.sendBroadcast(i);
		}
	}

	public void finalProtect() {
		coreFinalProtect();
	}
	
	private boolean isAhrantaStart = false;
	private boolean isAhrantaFinish = false;

	public void coreFinalProtect(){
		Log.i("BOK","coreFinalProtect  start $$$$");
		Log.d("BOK","mState :  "+mState);
		Log.d("BOK","isFinalFinish :  "+isFinalFinish);

		// The receiver is unregistered before mContext is cleared, because unregistering needs the
		// context.
		if (mContext != null) {
			unregisterReceiver(mContext);
		}
		mContext = null;

		// 상태 초기화
		mState = STATE_NONE;
		mIsDynamicUpdate = false;

		// 동적 객체 해제 시킴
		for (int i = 1; i < TYPE_END; i++) {
			if (mTMCMFunction[i] != null) {
				mTMCMFunction[i].stopProtect();
			}

			// Every slot is stopped and emptied, so a new setProtect has to rebuild each module.
			mTMCMFunction[i] = null;
		}
		
		mCatchType = 0;

		noticeCallback = null;
		
		mIsLogo = false;
		mStrLogoFilePath = null;

		LogMsg.w(System.identityHashCode(this) + " STATE_NONE");
	}

	public void setIsTMASInputFlag(boolean isTMASInputFlag) {
		this.isTMASInputFlag = isTMASInputFlag;
	}

	public boolean isTMASInputFlag() {
		return isTMASInputFlag;
	}

	public int putEventLog(String eventLog) {
		int result = -200;

		// Returns -200 unless the input flag is on and a TMASCore has been supplied.
		if (isTMASInputFlag) {
			if (tmasCore != null) {
				result = tmasCore.putEventLog(eventLog);
			}
		}

		return result;
	}

	/**
	 * 백그라운드 구동여부를 입력받아 저장한다.
	 * @param isBackground
	 */
	public void setBackGround(boolean isBackground) {
		if(mContext!=null){
			String packageName = mContext.getPackageName();
			// Only these three host packages run the exception-app scan; all others, and a null
			// context, just store the given value.
			if( packageName.compareToIgnoreCase("sfmi.android.media.eSignViewer") == 0
					|| packageName.compareToIgnoreCase("kr.co.morpheus.geps") == 0
			        || packageName.compareToIgnoreCase("com.dalvilia.mcm.sample") == 0){
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// 결과를 받아서 쓰임
					registerProcessInfos();
					backgroundThreadFlag = true;
					// registerProcessInfos runs first because the thread iterates mExceptionApps.
					ExeptionAppCheckThread exceptionAppCheckThread = new ExeptionAppCheckThread(isBackground);
					exceptionAppCheckThread.start();

					int cnt = 0;
					// Blocks the caller, polling every 100 ms; after 20 polls (about 2 s) the
					// caller's value is used and the thread result is ignored.
					while(backgroundThreadFlag){
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						if(cnt>=20){
							// 2초 타임아웃 대기
							mIsBackGround = isBackground;
							return;
						}
						cnt++;
					}
					mIsBackGround = exceptionAppCheckThread.isValue;
				} else {
					ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
					List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
					boolean isExceptionApp = false;
					// Before API M the running-process list is matched by name, and any hit forces
					// background mode.
					for(int i = 0 ; i < processInfos.size(); i++){

						ActivityManager.RunningAppProcessInfo ai = processInfos.get(i);
						if(ai.processName.equalsIgnoreCase("com.rsupport.rs.activity.sf")
								|| ai.processName.equalsIgnoreCase("com.rsupport.rs.activity.sf.sec")
								|| ai.processName.equalsIgnoreCase("com.rsupport.rs.activity.rsupport")
								|| ai.processName.equalsIgnoreCase("com.rsupport.rs.activity.rsupport.sec")
								|| ai.processName.equalsIgnoreCase("com.rsupport.rs.helper.rsupport")
								|| ai.processName.equalsIgnoreCase("com.ahranta.android.arc.samsungfire.integration.samsung")
								|| ai.processName.equalsIgnoreCase("com.ahranta.android.arc.samsungfire")
								|| ai.processName.equalsIgnoreCase("com.ahranta.android.arc.core.lg")
								|| ai.processName.equalsIgnoreCase("com.ahranta.android.arc.core.pantech.m1")
								|| ai.processName.equalsIgnoreCase("com.ahranta.android.arc.core.pantech.m2")
								|| ai.processName.equalsIgnoreCase("com.ahranta.android.arc.core.pantech.m3")
								){
							isExceptionApp = true;
							break;
						}

					}
					if(isExceptionApp){
						mIsBackGround = true;
					}else{
						mIsBackGround = isBackground;
					}
				}
			}else{
				mIsBackGround = isBackground;
			}
		}else{
			mIsBackGround = isBackground;
		}
	}

	public class ExeptionAppCheckThread extends Thread{

		/**
		 * Starts as the caller's value and can only be raised to true, so a true input stays true
		 * whatever the scan finds.
		 */
		public boolean isValue = false;
		public ExeptionAppCheckThread(boolean isBackground){
			isValue = isBackground;
		}

		@SuppressLint("NewApi")
		@Override
		public void run() {
			try{
				// 실행중인 프로세스 이름들 구해오기
				String psName = "ps";
				List<String> runningProcessList = Shell.SH.run(psName);

				List<String>  runnningAppList = new ArrayList<String>();
				for (String line : runningProcessList) {

					String[] processLineArray = line.split("\\s+");
					// The last whitespace-separated column of each ps line, cut at the first
					// colon, e.g. "u0_a1 123 ... com.example.app:svc" gives "com.example.app".
					String processName = processLineArray[processLineArray.length - 1].split(":")[0];
					runnningAppList.add(processName);
				}

				ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
				for(ProcessData processData : mExceptionApps) {
					String process = processData.getProcessName();
					for (int i = 0 ; i < runnningAppList.size(); i++) {
						if(TextUtils.equals(runnningAppList.get(i), process)){
							isValue = true;
						}
					}
				}
				mIsBackGround = isValue;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared outside the try so the waiting loop in setBackGround ends even when the scan
			// throws.
			backgroundThreadFlag = false;
		};
	}

	private void registerProcessInfos() {
		mExceptionApps = new ArrayList<>();
		
		mExceptionApps.add(new ProcessData("com.rsupport.rs.activity.rsupport"));
		mExceptionApps.add(new ProcessData("com.rsupport.rs.activity.rsupport.sec"));
		mExceptionApps.add(new ProcessData("com.rsupport.rs.helper.rsupport"));
		mExceptionApps.add(new ProcessData("com.rsupport.rs.activity.sf"));
		mExceptionApps.add(new ProcessData("com.rsupport.rs.activity.sf.sec"));
		mExceptionApps.add(new ProcessData("com.ahranta.android.arc.samsungfire.integration.samsung"));
		mExceptionApps.add(new ProcessData("com.ahranta.android.arc.samsungfire"));
		mExceptionApps.add(new ProcessData("com.ahranta.android.arc.core.lg"));
		mExceptionApps.add(new ProcessData("com.ahranta.android.arc.core.pantech.m1"));
		mExceptionApps.add(new ProcessData("com.ahranta.android.arc.core.pantech.m2"));
		mExceptionApps.add(new ProcessData("com.ahranta.android.arc.core.pantech.m3"));
	}

	private String topScreenPackageName = "";
	private boolean isFinalFinish = false;
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public boolean captureScreenCheck() {

		boolean result = false;
		Log.i("BOK", "captureScreenCheck  start !!!!!");

		UsageStatsManager usageStatsManager = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
		long time = System.currentTimeMillis();
		// We get usage stats for the last 2 seconds
		List<UsageStats> stats = usageStatsManager.queryUsageStats(0, time-2000,  time);
		// Sort the stats by the last time used
		if(stats != null) {
			SortedMap<Long,UsageStats> mySortedMap = new TreeMap<Long,UsageStats>();
			for (UsageStats usageStats : stats) {
				mySortedMap.put(usageStats.getLastTimeUsed(),usageStats);
			}
			if(mySortedMap != null && !mySortedMap.isEmpty()) {
				topScreenPackageName = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
			}
		}

		Log.i("BOK", "topScreenPackageName : "+topScreenPackageName);
		String value = "";

		// On the first call after a resume only this app is recorded, so the result is always
		// false; the comparison can match from the second call on.
		if(isFirst){
			firstApp = mContext.getPackageName();
			secondeApp = "";
		}else{
			value = firstApp;
			firstApp = topScreenPackageName;
			secondeApp = value;
		}

		// 조건 1. 메모 또는 시스템 UI 패키지명
		if((firstApp.contains("com.lge.qmemoplus") || firstApp.contains("com.android.systemui"))
				// 조건 2. 앱패키지명
				&& secondeApp.contains(mContext.getPackageName())){

			result = true;
		}

		Log.i("BOK", "result : "+result);
		return result;
	}

	private String firstApp = "";
	private String secondeApp = "";
	private boolean isFirst = true;
	private final String SAMSUNG_FIRE_PACKAGE_NAME = "com.dalvilia.mcm.sample";
	private String[] samsungFirePackageNames = {SAMSUNG_FIRE_PACKAGE_NAME, "sfmi.android.smart.asbizmobile","com.b2b.app.bootes",
			"sfmi.android.smart.sfandroidmarket","sfmi.android.smart.sfbizmobile","sfmi.android.media.eSignViewer",
			"sfmi.android.media.eSignOZViewer"};

	/**
	 * Looked up by key in coreSetProtect; setLogPolicyValue replaces the whole map, so a
	 * replacement missing a key yields null for that module.
	 */
	private HashMap<String,Boolean> logPolicyMap = new HashMap<String,Boolean>();
	
	public void setLogPolicyValue(HashMap<String,Boolean> map){
		logPolicyMap = map;
	}

	/* lp tag key start */
	private ArrayList<String> logPolicyKeyList = new ArrayList<String>();
	/* lp tag key end */

	private BroadcastReceiver mReceiver = null;
	private void registerReceiver(Context context){
		// Registers at most once; the field is cleared only by unregisterReceiver.
		if(mReceiver!=null) return;

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dalvilia.mcm.ACTION_MCM_RESUME");
		filter.addAction("com.dalvilia.mcm.ACTION_MCM_PAUSE");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.w("remoteTest","onReceive start");
				if(intent.getAction().equals("com.dalvilia.mcm.ACTION_MCM_RESUME")){
						Log.w("remoteTest","tmcm resume");
						isAhrantaStart = false;
						// Resumes with mContext rather than the receiver's context, matching the
						// context used for registration.
						resume(mContext);
				}else if(intent.getAction().equals("com.dalvilia.mcm.ACTION_MCM_PAUSE")){
					isAhrantaStart = true;
					Log.w("remoteTest","tmcm pause");
					pause();
				}
			}
		};
		context.registerReceiver(mReceiver,filter);
	}

	private void unregisterReceiver(Context context){
		if(mReceiver!=null){
			context.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	/**
	 * Builds "LPUSE" plus LP300 to LP318 in order; initLogPolicyMap turns each of them into a
	 * false entry.
	 */
	public void initLogPolicyKeyList() {
		Log.i("test","initLogPolicyKeyList start");
		logPolicyKeyList.clear();

		logPolicyKeyList.add("LPUSE");

		logPolicyKeyList.add("LP300");
		logPolicyKeyList.add("LP301");
		logPolicyKeyList.add("LP302");
		logPolicyKeyList.add("LP303");
		logPolicyKeyList.add("LP304");
		logPolicyKeyList.add("LP305");
		logPolicyKeyList.add("LP306");
		logPolicyKeyList.add("LP307");
		logPolicyKeyList.add("LP308");
		logPolicyKeyList.add("LP309");
		logPolicyKeyList.add("LP310");
		logPolicyKeyList.add("LP311");
		logPolicyKeyList.add("LP312");
		logPolicyKeyList.add("LP313");
		logPolicyKeyList.add("LP314");
		logPolicyKeyList.add("LP315");
		logPolicyKeyList.add("LP316");
		logPolicyKeyList.add("LP317");
		logPolicyKeyList.add("LP318");
	}

	public void initLogPolicyMap() {

		for(String key : logPolicyKeyList){
			logPolicyMap.put(key, false);
		}
		Log.i("test","initLogPolicyMap logPolicyMap.size() : "+logPolicyMap.size());
	}

	public String getTimeLimit() {
		// Returns the stored time-out date or "Not Limit" when it is empty; timeUtil must exist,
		// so initProtect has to run first.
		if (!TextUtils.isEmpty(timeUtil.getTimeOutDate())) {
			return timeUtil.getTimeOutDate();
		} else {
			return "Not Limit";
		}
	}

	public boolean isTimeOut() {
		return timeUtil.isTimeOut();
	}

	private boolean isAudioVolumZero = false;
	public void setAudioVolumZeroFlag(boolean value){
		isAudioVolumZero = value;
	}

	public String  getUniqueKey(int type){
		return DalviliaUtil.getUniqueKey(type, mContext);
	}
	
	private class NoticeProtectCallback implements TMCMModule.Callback {

		@Override
		public void noticeProtect(int type, boolean status, String packageName, String description, String name, String extras, long timeStamp) {
			
			// Logs the type name, then forwards the description as the message that
			// coreNoticeProtect passes on for type 15; packageName, name, extras and timeStamp are
			// dropped.
			String text = TYPE_NAME[type] + "(" + type + ")";
			LogMsg.d("[noticeProtect >> " + text + "]: " + status);
		
			coreNoticeProtect(type, status, description);
		}
		
	}

	public interface TMCMCallback {
		void tmcmNoticeProtect(int type);
	}

	/**
	 * Depth-first: the listener is attached to the view itself, then to each child in order.
	 */
	protected void setEmptyTagForAllChild(View view) {
		new SlookSmartClip(view).setDataExtractionListener(new ExtractionListener());
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setEmptyTagForAllChild(group.getChildAt(i));
			}
		}
	}

}
