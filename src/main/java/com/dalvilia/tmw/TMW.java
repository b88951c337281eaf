package com.dalvilia.tmw;

import android.content.Context;
import android.content.res.Configuration;

public class TMW extends TMWDefine {
	TMWCore mTMWCore = null;

	/**
	 * Every call on this class is passed to the TMWCore built here from the given context.
	 */
	public TMW(Context context) {
		mTMWCore = new TMWCore(context);
	}

	/**
	 * 정책 설정
	 * 
	 * @param policyType
	 *            정책 타입
	 * @param bEnable
	 *            정책 활성/비활성화. true = 활성화
	 */
	public int setPolicy(int policyType, boolean bEnable) {
		// This overload sends only the on/off flag, with a value of 0 and a null string.
		return mTMWCore.setPolicy(policyType, bEnable, 0, null);
	}

	public int setPolicy(int policyType, int value) {
		// The flag is always false here, so the policy is set by the number alone.
		return mTMWCore.setPolicy(policyType, false, value, null);
	}

	public int setPolicy(int policyType, String value) {
		return mTMWCore.setPolicy(policyType, false, 0, value);
	}

	/**
	 * 정책 값 획득
	 * 
	 * @param policyType
	 *            - 정책 종류
	 * @return : 정책 값
	 */
	public String getPolicy(int policyType) {
		return mTMWCore.getPolicy(policyType);
	}
	
	public int startWatermark(Context context) {
		return mTMWCore.startWatermark(context);
	}
	
	public void stopWatermark(Context context) {
		mTMWCore.stopWatermark(context);
	}
	
	public boolean isServiceRunning() {
		return mTMWCore.isServiceRunning();
	}

	/**
	 * Activity의 onResume() 에서 호출해야 함
	 */
	public void resume() {
		// Status 1 marks the activity as resumed and 2 as paused, so the two must stay paired with
		// the lifecycle calls.
		mTMWCore.notifyActivityStatus(1);
	}

	/**
	 * Activity의 onPause() 에서 호출해야 함
	 */
	public void pause() {
		mTMWCore.notifyActivityStatus(2);
	}

	/**
	 * Activity의 onConfigurationChanged(Configuration newConfig) 에서 호출해야 함
	 * 
	 * @param newConfig 변경된 설정
	 */
	public void configurationChanged(Configuration newConfig) {
		mTMWCore.configurationChanged(newConfig);
	}
}
