/*
 * Exposes the protection engine through a facade in which every public method ends in a call on
 * one TMCMCore held by the instance, so protect settings, flags, log policy and the TMAS core all
 * live in that core. TMCMDefine supplies the error and type constants, and int results from the
 * core are returned unchanged. No state or call-order checks are made here, so any required
 * sequence of initProtect, setProtect, start and pause, resume or stop is left to the core.
 */
package com.dalvilia.mcm;

import android.content.Context;

import com.dalvilia.common.util.LogMsg;
import com.dalvilia.mcm.define.TMCMDefine;
import com.dalvilia.mcm.module.TMCMCore;
import com.dalvilia.tmas.TMASCore;

import java.util.HashMap;

public class TMCM implements TMCMDefine {

	/**
	 * Created with the facade, so each TMCM instance drives its own core and does not share
	 * settings with another instance.
	 */
	private TMCMCore mTMCMCore = new TMCMCore();

	public int initProtect(Context _ctx) {

		return mTMCMCore.initProtect(_ctx);
	}

	public void setTMASInputFlag(boolean _isTmasInputFlag) {

		mTMCMCore.setIsTMASInputFlag(_isTmasInputFlag);
	}

	public boolean isTMASInputFlag() {

		return mTMCMCore.isTMASInputFlag();
	}

	public void setLogoImagePath(String _path) {

		mTMCMCore.setLogoImagePath(_path);
	}

	public int setProtect(int _protectType) {

		LogMsg.d("TMCM setProtect before");

		// The ERR_NONE starting value is always replaced by the core's result before it is
		// returned.
		int err = ERR_NONE;

		err = mTMCMCore.setProtect(_protectType);

		return err;
	}

	public int setProtect(String keyString, boolean checkType) {

		return mTMCMCore.setProtect(keyString, checkType);
	}

	public void setBackGround(boolean _bg) {

		mTMCMCore.setBackGround(_bg);
	}

	public int start(Context _ctx) {

		int err = ERR_NONE;

		err = mTMCMCore.start(_ctx);

		return err;
	}

	public int setAllowPasswordWiFi() {

		// Puts Wi-Fi detection (TYPE_WIFI, 10) into the password-AP option (200) and returns the
		// core's result code.
		return mTMCMCore.setProtectOption(TYPE_WIFI, TYPE_WIFI_OPT_PWD_AP);
	}

	public int setAllowSpecialWiFi(String _ssid) {

		// Passes a null BSSID, so only the SSID is handed to the core.
		return setAllowSpecialWiFi(_ssid, null);
	}

	public int setAllowSpecialWiFi(String _ssid, String _bssid) {

		return mTMCMCore.setProtectOption(TYPE_WIFI, TYPE_WIFI_OPT_SPECIAL_AP,
				_ssid, _bssid);
	}

	public String getTopActivityClassName() {

		return mTMCMCore.getTopActivityClassName();
	}

	public void pause() {

		// 지연 pause 스레드 (생성만 되고 시작되지 않음)
		Thread thread = new Thread(new Runnable() {

			public void run() {
				try {
					Thread.sleep(400);
					mTMCMCore.pause();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});

		mTMCMCore.pause();
	}

	public void stop() {

		mTMCMCore.stop();
	}

	public void resume(Context _ctx) {

		mTMCMCore.resume(_ctx);
	}

	public void checkProtect() {

		mTMCMCore.checkProtect();
	}

	public int checkStatus() {

		return mTMCMCore.checkStatus();
	}

	public void finalProtect() {

		mTMCMCore.finalProtect();
	}

	public void setTMASCore(TMASCore _core) {

		mTMCMCore.setTMASCore(_core);
	}

	public TMASCore getTmasCore() {

		return mTMCMCore.getTmasCore();
	}

	public void setLogPolicy(HashMap<String, Boolean> _logPolicy) {

		mTMCMCore.setLogPolicyValue(_logPolicy);
	}

	public String getTimeLimit() {
		return mTMCMCore.getTimeLimit();
	}

	public boolean isTimeOut() {
		return mTMCMCore.isTimeOut();
	}

	/**
	 * 재생시 볼륨 0 Flag 설정
	 * */
	public void setAudioVolumeZero(boolean _volumeZeroFlag) {
		mTMCMCore.setAudioVolumZeroFlag(_volumeZeroFlag);
	}

	public String getUniqueKey(int type) { return mTMCMCore.getUniqueKey(type);}

}
