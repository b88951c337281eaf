package com.dalvilia.tmas;

import android.content.Context;
import android.content.res.Configuration;

import com.dalvilia.tmas.common.TMASDefine;

/**
 * Public entry point that forwards every call to a single TMASCore instance created with this
 * object, so each TMAS has its own core state.
 */
public class TMAS extends TMASDefine {
    private TMASCore mTMASCore = new TMASCore();

    public int init()
    {
        return mTMASCore.init();
    }

    /**
     * Hash-key form of init. It passes no client id or secret and tags the call with policy
     * version 6, which TMASPolicy parses in the older list format.
     */
    public int init(Context activity, String HashKey, String tmcUrl)
    {
        return mTMASCore.init(activity, HashKey, null, null, tmcUrl, 6);
    }

    /**
     * @param context 사용자 앱의 context
     * @param clientId 인증을 받기위한 Id정보
     * @param clientSecert 인증을 받기위한 password정보
     * @param tmasUrl 서버에 접속하기 위한 Url(String Text)
     */
    public int init(Context context, String clientId, String clientSecert, String tmasUrl)
    {
        // Client-credential form of init. It passes no hash key and tags the call with version 7,
        // which TMASPolicy parses as keyed groups.
        return mTMASCore.init(context, tmasUrl, clientId, clientSecert, null, 7);
    }

    /**
     * @param context 사용자 앱의 context
     * @param clientId 인증을 받기위한 Id정보
     * @param clientSecert 인증을 받기위한 password정보
     */
    public int registerApplication(Context context, String clientId, String clientSecert )
    {
        return mTMASCore.registerApplication(context, clientId, clientSecert);
    }

    public int checkApp()
    {
        return mTMASCore.checkApp();
    }

    /**
     * @param context 애플리케이션의 동작을 위한 context
     */
    public int start(Context context)
    {
        return mTMASCore.start(context);
    }

    /**
     * @param context 애플리케이션의 동작을 위한 context
     */
    public void resume(Context context)
    {
        mTMASCore.resume(context);
    }

    public void pause()
    {
        mTMASCore.pause();
    }

    /**
     * @param context 애플리케이션의 동작을 위한 context
     */
    public void stop(Context context)
    {
        mTMASCore.stop(context);
    }

    public void finish()
    {
        mTMASCore.finish();
    }

    public void setLogoImagePath(String aLogoPath)
    {
        mTMASCore.setLogoImagePath(aLogoPath);
    }

    public int checkStatus() {
        return mTMASCore.checkStatus();
    }

    public void configurationChanged(Configuration aConfiguration) {
        // mTMASCore is assigned at construction and never reassigned here, so this check only
        // matters if that changes.
        if((mTMASCore != null)) {
            mTMASCore.configurationChanged(aConfiguration);
        }
    }

    /**
     * @param context 애플리케이션의 동작을 위한 context
     */
    public int startTMAS(Context context)
    {
        return mTMASCore.startTMAS(context);
    }

    /**
     * @param context 애플리케이션의 동작을 위한 context
     */
    public void resumeTMAS(Context context)
    {
        mTMASCore.resumeTMAS(context);
    }

    /**
     * @param context 애플리케이션의 동작을 위한 context
     */
    public void pauseTMAS(Context context)
    {
        mTMASCore.pauseTMAS(context);
    }

    /**
     * @param context 애플리케이션의 동작을 위한 context
     */
    public void stopTMAS(Context context)
    {
        mTMASCore.stopTMAS(context);
    }

    public String getDeviceUniqueKey(int deviceUniqueKind) {
        return mTMASCore.getUniqueKey(deviceUniqueKind);
    }

    /**
     * The three setProtect overloads share one core call. The slots a caller does not supply are
     * filled with false, 0 or null.
     */
    public void setProtect(int protectKey, boolean BValue) {
        mTMASCore.setProtect(protectKey, BValue, 0, null);
    }

    public void setProtect(int protectKey, int IValue) {
        mTMASCore.setProtect(protectKey, false, IValue, null);
    }

    public void setProtect(int protectKey, String String) {
        mTMASCore.setProtect(protectKey, false, 0, String);
    }
}
