/*
 * Wires a host app to a set of protection components: a policy (fetched from a server or filled
 * through setProtect), an app-integrity checker (TMAMDeviceControl), a device-condition monitor
 * (TMCM) and a screen watermark (TMW). init must run first; it builds the components in a fixed
 * order and sets mIsInit only when every step succeeds. All lifecycle and watermark methods, and
 * checkApp, return early or return -105 until then. pauseTMAS starts a polling thread that checks
 * which package is in the foreground and pauses or resumes the watermark through mHandler on the
 * main looper. Static TMASData fields are written by init and partly cleared by finish.
 */
package com.dalvilia.tmas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.tmamcontrol.TMAMDeviceControl;
import com.android.tmamcontrol.common.TMAMData;
import com.dalvilia.mcm.TMCM;
import com.dalvilia.mdm.deviceadmin.TMASDeviceAdminReg;
import com.dalvilia.mdm.push.GCMControl;
import com.dalvilia.tmas.common.TMASData;
import com.dalvilia.tmas.common.TMASDeviceUtil;
import com.dalvilia.tmas.network.TMASNetwork;
import com.dalvilia.tmw.TMW;
import com.dalvilia.tmw.TMWDefine;

import java.lang.reflect.Field;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class TMASCore {

    /**
     * Static, so it is shared by every instance. It is set by init whenever the domain URL is
     * non-null, and it gates sendReport; finish does not reset it.
     */
    private static boolean mIsMCMLog = false;
    /**
     * Created in init before checkValue runs, because checkValue reads the SDK level through it.
     */
    private TMASDeviceUtil deviceUtil;

    private Context mContext = null;
    /**
     * Policy values are also mutated directly by setProtect, and finish replaces this object with
     * a fresh one.
     */
    private TMASPolicy mPolicy = new TMASPolicy(); //모듈서버에서 받은 정책을 처리하기 위한 객체
    private TMAMDeviceControl mTMAM = null;
    private TMCM mTMCM = null; //내부 보안 설정을 위한 객체
    private TMW mTMW = null; //워터마크 설정을 위한 객체
    /**
     * Set true only as the last step of a fully successful init, and set false by finish.
     */
    private boolean mIsInit = false;
    /**
     * Last context passed to resumeTMAS. stopTMAS compares against it by reference, not by equals.
     */
    private Object mResumedContext = null;
    /**
     * Set true by pauseTMAS. It makes screenPackageCheckLG adopt the next non-launcher foreground
     * package as the protected one; that method then clears it.
     */
    protected boolean mIsProtect = false;
    /**
     * Null until screenPackageCheckLG records a package; only finish-independent code paths in
     * that method write it.
     */
    protected String mStrProtectPackageLG = null; //LG Device Check 예외처리
    /**
     * Set true by pauseTMAS and false by resumeTMAS. The pause thread leaves its loop after any
     * iteration in which it reads false.
     */
    protected boolean mIsPause = false;
    /**
     * Volatile because setPauseThreadFlag writes it on the caller's thread while the pause thread
     * reads it in its loop condition.
     */
    private volatile boolean isPauseThreadRunning = true; //onPause() 의보안체크
    /**
     * Keeps the last detected foreground package. A usage-stats query that returns nothing leaves
     * the previous value in place.
     */
    private String mStrTopPackageNameForLG = "";







    /**
     * These five fields and moduleVersion are only consumed by the no-argument init().
     */
    private String serverUrl;
    private String userId;
    private String company;
    private String senderId;
    private int moduleVersion;

    /**
     * Leaves mContext and the stored init arguments null or zero. The no-argument init() would
     * pass those values on, so callers using this constructor call the six-argument init instead.
     */
    public TMASCore() {

    }

    /**
     * Only stores the values; nothing is checked or sent until init() is called.
     */
    public TMASCore(Context context, String serverUrl, String userID, String company, String senderId, int moduleVersion) {
        this.mContext = context;
        this.serverUrl = serverUrl;
        this.userId = userID;
        this.company = company;
        this.senderId = senderId;
        this.moduleVersion = moduleVersion;
    }

    public int init(){
        // Delegates with the values captured by the six-argument constructor.
        return init(mContext, serverUrl, userId, company, senderId, moduleVersion);
    }

    // initialize method
    public int init(Context context, String pStrDomainURL, String pStrUserID, String pStrCompany, String pStrSenderID, int pVer) {
        // Steps run in this order: timeout check, context and SDK check, log-policy reset, then
        // (only with a non-empty domain URL) a server step chosen by pVer, optional App Check,
        // then MCM setup, then either the watermark or capture-key-only blocking. The first
        // non-zero code is returned at once. With an empty or null URL no server call is made, so
        // the later steps use mPolicy as it stands, for example as filled through setProtect.
        int nReturn = 0;
        SharedPreferences.Editor local_editor;

        // Returns -107 before any field or static state is touched.
        if (TMASData.checkTimeOut() == true) {
            nReturn = -107;
            return nReturn;
        }

        mContext = context;

        // Must precede checkValue, which queries the SDK level through deviceUtil.
        deviceUtil = new TMASDeviceUtil(mContext);

        //Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
        if ((nReturn = checkValue()) != 0) {
            return nReturn;
        }

        //정책 변수 초기화
        mPolicy.initLogPolicyKeyList();
        // The log policy is reset here so that setPolicyData below, or a later MCM setup, starts
        // from its initial state.
        mPolicy.initLogPolicyMap();

        if (pStrDomainURL != null && pStrDomainURL.length() > 0) {
            // Values put on this editor are persisted only by the commit calls inside the version
            // branches below.
            local_editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            TMASData.mStrDomainURL = pStrDomainURL;

            local_editor.putString("tmas_domain", TMASData.mStrDomainURL);

            TMASData.mStrUserID = pStrUserID;
            TMASData.mStrCompany = pStrCompany;
            TMASData.mVer = pVer;

            // pVer below 7 uses the sender-ID and application-registration flow; pVer 7 downloads
            // the mobile policy; any other version returns -105.
            if (pVer < 7) { //이전버전 지원

                TMASData.mStrSenderID = pStrSenderID;
                local_editor.putString("tmas_senderid", TMASData.mStrSenderID);

                local_editor.commit();

                // Push registration is enabled only for a non-empty sender ID; a null or empty ID
                // turns the static flag off.
                if (TMASData.mStrSenderID != null && TMASData.mStrSenderID.length() > 0) {
                    TMASData.mIsGCM = true;
                } else {
                    TMASData.mIsGCM = false;
                }

                if (TMASData.mIsGCM == true) {
                    //gcm 등록
                    GCMControl gcmControl = new GCMControl();
                    gcmControl.startGCM(mContext);
                    // Device-admin registration needs an Activity, so it is skipped when an
                    // application or service context is passed.
                    if (mContext instanceof Activity) {
                        TMASDeviceAdminReg.registerDeviceAdmin((Activity) mContext);
                    }
                }

                //application id 등록
                TMASNetwork network = new TMASNetwork();
                // A non-zero result is returned as is, before any policy has been applied.
                nReturn = network.sendRegisterApplication(mContext);
                if (nReturn != 0) {
                    return nReturn;
                }


                // The policy is built from network.getReason() after the request has succeeded.
                mPolicy.setPolicyData(network.getReason(), pVer);
            } else if (pVer == 7) {
                local_editor.commit();

                //-- network 생성
                TMASNetwork network = new TMASNetwork();

                //-- 정책설정을 위한 서버 접속
                nReturn = network.getMobilePolicy(mContext);
                if (nReturn != 0)
                    return nReturn;

                //-- 정책객체에 정책셋팅
                mPolicy.setPolicyData(network.getReason(), pVer);


                // Clock-skew check, applied only when the watermark is on and the interval is
                // positive. Both times are truncated to seconds before comparing, so the interval
                // is in seconds. Example: server 1,000,000,000 ms and client 1,000,030,500 ms give
                // 1,000,000 s and 1,000,030 s, a difference of 30; with an interval of 20, init
                // returns -109.
                if (mPolicy.getWatermark() == true && mPolicy.getWMTimeInterval() > 0) {
                    long lServerTime = network.getTMASResponseInfo().getServerTime();
                    long lClientTime = System.currentTimeMillis();
                    Date sdServerTime = new Date(lServerTime);
                    Date sdClientTime = new Date(lClientTime);
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                    formatter.format(sdServerTime);
                    formatter.format(sdClientTime);

                    if (Math.abs((lServerTime / 1000) - (lClientTime / 1000)) > mPolicy.getWMTimeInterval()) {
                        nReturn = -109;
                        return nReturn;
                    }
                }

            }else{

                    return -105;

            }

            // On an App Check failure, the partly built checker's data is deleted and the
            // reference is dropped, so checkApp later returns -105.
            if (mPolicy.getAppCheck() == true) {
                nReturn = initMAM();
                if (nReturn != 0) {
                    if (mTMAM != null) {
                        mTMAM.deleteData(mContext);
                        mTMAM = null;
                    }
                    return nReturn;
                }
            }

        }


        //App Check 후 성공시 MCM체크
        nReturn = initMCM();
        if (nReturn != 0) {

            if (mTMAM != null) {
                mTMAM.deleteData(mContext);
                mTMAM = null;
            }
            if (mTMCM != null) {
                mTMCM.finalProtect();
                mTMCM = null;
            }
            return nReturn;
        }


        //-- watermark 설정값 체크
        //-- watermark 설정시 워터마킹 시작

        if (mPolicy.getWatermark()) {
            // A non-zero result leaves mIsInit false, while the device monitor from the step above
            // stays running.
            nReturn = initWM(pStrUserID);

            if (nReturn != 0)
                return nReturn;
        } else {
            //워터마크 없이 단축키 차단만 설정
            if (mPolicy.getShortkeyCheck() && mPolicy.getExceptionApplication()) {
                // With the watermark off but both capture-key blocking and the
                // exception-application flag on, a TMW is kept with text and image hidden. Only
                // its screen-capture policy is turned on.
                if (mTMW == null) {
                    mTMW = new TMW(mContext);
                }

                if (mTMW != null) {
                    mTMW.setPolicy(TMWDefine.TMW_POLICY_TEXT_VISIBLE, false);
                    mTMW.setPolicy(TMWDefine.TMW_POLICY_IMAGE_VISIBLE, false);
                    mTMW.setPolicy(TMWDefine.TMW_POLICY_SCREEN_CAPTURE, true);
                }
            } else {
                // Otherwise any TMW left from an earlier init is stopped and released.
                if (mTMW != null) {
                    mTMW.stopWatermark(mContext);
                    mTMW = null;
                }
            }
        }


        mIsInit = true;
        // Only null is checked here, so an empty domain URL still enables sendReport.
        if (pStrDomainURL != null)
            mIsMCMLog = true;

        return nReturn;
    }

    /**
     * Builds a new checker on every call. Result mapping: 0 succeeds, 100 becomes -105, and any
     * other non-zero code from initProtectMAS is returned unchanged.
     */
    private int initMAM() {
        int nReturn = 0;
        mTMAM = new TMAMDeviceControl();
        //App Check 초기화
        nReturn = mTMAM.initProtectMAS(mContext, TMASData.mStrDomainURL, mPolicy.getHashKey());
        if (nReturn == 0) { //App Check 체크 시작
            // The check policy is applied only when initialization returned 0.
            mTMAM.setProtectPolicy(100, true, null);
        }

        switch (nReturn) {
            case 0: //성공
                nReturn = 0;
                break;
            case 100: //App CheckSum 실패
                nReturn = -105;
                break;
            default: //서버연결실패 또는 데이터형식 오류 등
                break;
        }

        return nReturn;
    }

    private int initMCM() {
        int nReturn = 0;
        // A repeated init releases the previous monitor first, so it replaces that monitor rather
        // than stacking a second one.
        if (mTMCM != null) {
            mTMCM.finalProtect();
            mTMCM = null;
        }
        mTMCM = new TMCM();

        mTMCM.setTMASCore(this);

        // Uses the application context, so the monitor does not hold the Activity passed to init.
        nReturn = mTMCM.initProtect(mContext.getApplicationContext());

        // initProtect reports success as 1, unlike the other components, so it is converted to 0
        // here. -100 becomes -105, and every other value is returned before any protection flag is
        // set.
        switch (nReturn) {
            case 1: //성공
                nReturn = 0;
                break;
            case -100:
                nReturn = -105;
                return nReturn;
            default: //서버연결실패 또는 데이터형식 오류 등
                return nReturn;
        }


        //MCM Check
        mTMCM.setTMASInputFlag(true);
        // Each protection below is switched on or off by its string key from the matching policy
        // getter.
        mTMCM.setLogPolicy(mPolicy.getLogPolicyMap());

        //MCM 체크 시작
        mTMCM.setBackGround(mPolicy.getBackGround());
        mTMCM.setProtect("ROOTING", mPolicy.getRootingCheck());
        mTMCM.setProtect("EMULATOR", mPolicy.getEmulatorCheck());
        mTMCM.setProtect("HDMI", mPolicy.getHDMICheck());
        mTMCM.setProtect("MIRACAST", mPolicy.getMIRACASTCheck());
        mTMCM.setProtect("USB", mPolicy.getUSBCheck());
        mTMCM.setProtect("BLUETOOTH", mPolicy.getBlueToothCheck());
        mTMCM.setProtect("NFC", mPolicy.getNFCCheck());
        mTMCM.setProtect("DATANET", mPolicy.getDataCheck());
        mTMCM.setProtect("TETHERING", mPolicy.getTetheringCheck());
        mTMCM.setProtect("WIFI", mPolicy.getWIFICheck());
        mTMCM.setProtect("GPS", mPolicy.getGPSCheck());
        mTMCM.setProtect("PROCESS_CHECK", mPolicy.getProcessCheck());
        mTMCM.setProtect("REMOTE_CHECK", mPolicy.getRemoteCheck());
        mTMCM.setProtect("CAPTURE_KEY", mPolicy.getShortkeyCheck());
        mTMCM.setProtect("RECORD_CHECK", mPolicy.getRecodeCheck());
        mTMCM.setProtect("AUDIO_RECORD_CHECK", mPolicy.getAudioRecodeCheck());
        return nReturn;
    }

    /**
     * Reuses an existing TMW, for example one created for capture-key-only blocking by an earlier
     * init. Every watermark policy value is pushed, then the display text is assembled. Returns 0
     * as written.
     */
    private int initWM(String pStrUserID) {
        int nReturn = 0;

        if (mTMW == null) //기존 객체가 있으면 재사용
            mTMW = new TMW(mContext);

        //워터마크 정책 적용
        mTMW.setPolicy(TMWDefine.TMW_POLICY_ALPHA, mPolicy.getWMAlpha());
        mTMW.setPolicy(TMWDefine.TMW_POLICY_TEXT_SPACING, mPolicy.getWMTextSpacing());
        mTMW.setPolicy(TMWDefine.TMW_POLICY_TEXT_SIZE, mPolicy.getWMTextSize());
        mTMW.setPolicy(TMWDefine.TMW_POLICY_IMAGE, mPolicy.getWMImage());
        mTMW.setPolicy(TMWDefine.TMW_POLICY_GLOBAL, mPolicy.getWMGlobal());
        mTMW.setPolicy(TMWDefine.TMW_POLICY_REPETITION, mPolicy.getWMTextRepetition());
        mTMW.setPolicy(TMWDefine.TMW_POLICY_TEXT_ANGLE, mPolicy.getWMTextAngle());
        mTMW.setPolicy(TMWDefine.TMW_POLICY_IMAGE_ANGLE, mPolicy.getWMImageAngle());
        mTMW.setPolicy(TMWDefine.TMW_POLICY_TEXT_POSITION, mPolicy.getWMTextPosition());
        mTMW.setPolicy(TMWDefine.TMW_POLICY_IMAGE_POSITION, mPolicy.getWMImagePosition());
        mTMW.setPolicy(TMWDefine.TMW_POLICY_TEXT_VISIBLE, mPolicy.getWMTextVisible());
        mTMW.setPolicy(TMWDefine.TMW_POLICY_IMAGE_VISIBLE, mPolicy.getWMImageVisible());
        mTMW.setPolicy(TMWDefine.TMW_POLICY_GOOGLEUSER_VISIBLE, mPolicy.getWMGoogleUserVisible());
        mTMW.setPolicy(TMWDefine.TMW_POLICY_IP_VISIBLE, mPolicy.getWMIPVisible());
        mTMW.setPolicy(TMWDefine.TMW_POLICY_DATE_VISIBLE, mPolicy.getWMDateVisible());
        // Screen-capture blocking follows the capture-key policy, not a watermark-specific
        // setting.
        mTMW.setPolicy(TMWDefine.TMW_POLICY_SCREEN_CAPTURE, mPolicy.getShortkeyCheck());
        mTMW.setPolicy(TMWDefine.TMW_POLICY_TEXT_COLOR, mPolicy.getWMTextColor());
        mTMW.setPolicy(TMWDefine.TMW_POLICY_TEXT_BORDER, mPolicy.getWMTextBorder());
        mTMW.setPolicy(TMWDefine.TMW_POLICY_MAC_VISIBLE, mPolicy.getWMMacVisible());
        mTMW.setPolicy(TMWDefine.TMW_POLICY_TIME_VISIBLE, mPolicy.getWMTimeVisible());

        // The display text is the base text, then the user name, then the user ID; each part is
        // appended on a new line only if something precedes it. Example: base "A", name "B", ID
        // "u1" gives "A\nB\nu1"; an empty base gives "B\nu1". getWMText must not return null,
        // since its length is read.
        String strWMText = mPolicy.getWMText();
        if (mPolicy.getWMUserNameVisible() == true) {
            String strTemp = mPolicy.getWMUserName();
            if (strTemp != null && strTemp.length() > 0) {
                if (strWMText.length() > 0) {
                    strWMText += "\n";
                }
                strWMText += strTemp;
            }
        }

        if (mPolicy.getWMUserIDVisible() == true && pStrUserID != null && pStrUserID.length() > 0) {
            if (strWMText.length() > 0) {
                strWMText += "\n";
            }
            strWMText += pStrUserID;
        }

        mTMW.setPolicy(TMWDefine.TMW_POLICY_TEXT, strWMText);

        return nReturn;
    }


    // App Check API
    public int checkApp() {
        // Return codes: -105 before init, without a policy or without a checker; 0 when App Check
        // is disabled by policy; otherwise the checker's result with 100 mapped to -105, 204
        // mapped to -104, and any other value returned unchanged.
        int nReturn = -105; /*ReturnCode.NOT_INITIALIZED*/

        if (mIsInit == false) {
            return nReturn;
        }

        nReturn = -105; /*ReturnCode.NOT_INITIALIZED*/

        if (mPolicy == null) {
            return nReturn;
        }

        if (mPolicy.getAppCheck() == false) {
            return 0;
        }

        // mTMAM is null when init skipped App Check, for example because no domain URL was given,
        // or when App Check setup failed.
        if (mTMAM == null) {
            return nReturn;
        }

        nReturn = mTMAM.checkAppModify();
        switch (nReturn) {
            case 0: //성공
                nReturn = 0;
                break;
            case 100: //App CheckSum 실패
                nReturn = -105;
                break;
            case 204:/* ReturnCode.NO_CONTENT:*/
                nReturn = -104;
                break;
            default: //서버연결실패 또는 데이터형식 오류 등
                break;
        }


        return nReturn;
    }


    // App Check API
    // 인증코드 요청
    public String getCertificationCode() {
        String strReturn = null;

        // Returns null until init has succeeded, and when App Check did not run.
        if (mIsInit == false || mTMAM == null) {
            return strReturn;
        }

        strReturn = mTMAM.getModifyCheckData();

        return strReturn;
    }


    // App Register API
    public int registerApplication(Context context, String strDomainURL, String strToken) {
        // Independent of init: it builds its own checker from the given context and does not read
        // or set mIsInit. Early exits are -102 for an SDK level below 9, -103 for an empty domain
        // and -107 on timeout, in that order.
        int nReturn = 0;

        if (9 > new TMASDeviceUtil(context).getOSSdkInt()) {
            nReturn = -102;
            return nReturn;
        }

        if (strDomainURL == null || strDomainURL.length() <= 0) {
            nReturn = -103;
            return nReturn;
        }

        if (TMASData.checkTimeOut() == true) {
            nReturn = -107;
            return nReturn;
        }
        try {
            ApplicationInfo appinfo = context.getApplicationInfo();
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);

            TMAMDeviceControl control = new TMAMDeviceControl();
            // Assigns a static field, so the value is seen by every TMAMData user in the process,
            // not just this call.
            TMAMData.PRODUCT_TYPE = 2;

            SharedPreferences.Editor local_editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            // Uses the same preference key as init, so it overwrites any domain stored there.
            local_editor.putString("tmas_domain", strDomainURL);
            local_editor.commit();

            String strSourcePath = appinfo.publicSourceDir;
            // Any exception in this block, including a missing package from getPackageInfo or a
            // failed cast of the label, is turned into -4001.
            String strName = (String) appinfo.loadLabel(pm);
            String strVersionCode = String.valueOf(packageInfo.versionCode);
            String strVersionName = packageInfo.versionName;
            String strAppPathName = packageInfo.packageName;

            nReturn = control.insertApplicationData(context, strDomainURL,
                    strSourcePath, strName, strVersionCode, strVersionName,
                    strAppPathName, strToken);
            // Server codes are mapped as 204 to -104, 300 to -4003 and 302 to -4002; 0 and unknown
            // codes pass through.
            switch (nReturn) {
                case 0:
                    nReturn = 0;
                    break;
                case 204:
                    nReturn = -104;
                    break;
                case 300:
                    nReturn = -4003;
                    break;
                case 302:
                    nReturn = -4002;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            nReturn = -4001;
        }
        return nReturn;
    }

    /**
     * Starts only the device monitor; the watermark is started separately through startWM or
     * startTMAS.
     */
    public int start(Context context) {
        int nReturn = 0;

        if (mIsInit == false)
            return -105; /*ReturnCode.NOT_INITIALIZED*/


        if (mTMCM != null)
            mTMCM.start(context);

        return nReturn;
    }

    public void resume(Context context) {
        if (mIsInit == false)
            return;

        if (mTMCM != null) {
            // After resuming, the protections are checked once straight away instead of waiting
            // for the monitor's own schedule.
            mTMCM.resume(context);
            mTMCM.checkProtect();
        }
    }

    public void pause() {
        if (mIsInit == false)
            return;

        if (mTMCM != null) {
            mTMCM.pause();
        }
    }

    public void stop(Context context) {
        if (mIsInit == false)
            return;

        if (mTMCM != null)
            mTMCM.stop();
    }


    /**
     * This clears the shared domain URL and GCM flag along with this instance's state, and mIsInit
     * is false afterwards, and ends the pause thread. The lifecycle methods then return early or do
     * nothing.
     */
    public void finish() {

        // Clearing the flag first makes a running pause thread leave its loop after its current
        // sleep.
        setPauseThreadFlag(false);
        TMASData.mStrDomainURL = null;
        TMASData.mIsGCM = false;
        mIsInit = false;

        if (mTMAM != null) {
            mTMAM.deleteData(mContext);
            mTMAM = null;
        }
        // Nulled only after deleteData, which still needs the context.
        mContext = null;

        if (mTMCM != null) {
            mTMCM.finalProtect();
            mTMCM = null;
        }

        // A fresh policy discards both the server policy and anything set through setProtect, so
        // both must be applied again before the next init.
        mPolicy = new TMASPolicy();

    }

    /**
     * Null is checked first, so for a null context the SDK query is never reached and the result
     * is -101.
     */
    private int checkValue() {
        int nReturn = 0;
        if (mContext == null) {
            nReturn = -101;
        } else if (9 > deviceUtil.getOSSdkInt()) {
            nReturn = -102;
        }
        return nReturn;
    }

    @Deprecated
    public static void sendReport(Context context, String strMsg) {
        // Works only after some instance's init ran with a non-null domain. The event is sent
        // without waiting for a result.
        if (mIsMCMLog) {
            TMASNetwork network = new TMASNetwork();
            network.sendEventLogNoWait(context, strMsg);
        }
    }

    public int putEventLog(String strMsg) {
        int nReturn = 0;

        // Precondition: a successful initMCM must have created mTMCM. Before init, after finish or
        // after a failed MCM step the field is null here.
        if (mTMCM.isTMASInputFlag()) {
            TMASNetwork network = new TMASNetwork();
            nReturn = network.putReportEvent(mContext, strMsg);
        }

        return nReturn;
    }

    public void setLogoImagePath(String strPath) {
        if (mTMCM != null)
            mTMCM.setLogoImagePath(strPath);
    }

    // Modify Device Check API
    public int checkStatus() {
        // Same precondition as putEventLog: mTMCM must exist, which a successful init ensures.
        return mTMCM.checkStatus();
    }


    public void configurationChanged(Configuration newConfig) {
        // Forwarded only when a TMW exists, whether it was made for the watermark or only for
        // capture-key blocking.
        if (mTMW != null)
            mTMW.configurationChanged(newConfig);
    }

    // TMASCore Security Process API
    public int startTMAS(Context context) {
        int nReturn = 0;

        if (mIsInit == false)
            return -105; /*ReturnCode.NOT_INITIALIZED*/


        // start fails only with -105, which the check above already rules out, so the watermark
        // starts whenever init succeeded.
        nReturn = start(context);
        if (nReturn != 0)
            return nReturn;

        nReturn = startWM(context);

        return nReturn;
    }

    public void resumeTMAS(Context context) {
        if (mIsInit == false)
            return;

        // Clearing this flag makes any running pause thread exit at the end of its current
        // iteration.
        mIsPause = false;
        resume(context);
        resumeWM();
        // Saved by reference so that stopTMAS acts only for the activity that resumed last.
        mResumedContext = context;


    }

    public void pauseTMAS(Context context) {
        if (mIsInit == false)
            return;

        Log.d("dalviliaScreenException", "current package : " + mContext.getPackageName());
        // The flag must be true before the thread starts, or its loop would not run. mIsProtect
        // makes screenPackageCheckLG adopt the next foreground app.
        setPauseThreadFlag(true);
        mIsPause = true;
        mIsProtect = true;

        // Each call starts a new thread that wakes every 500 ms. It leaves when
        // isPauseThreadRunning turns false, when mIsPause turns false, or when the first branch
        // breaks. Watermark changes go through mHandler because the thread is not the UI thread.
        new Thread(new Runnable() { //onPause보안Thread
            @Override
            public void run() {
                int nPackageCheck = 0;
                boolean isScreenOn = false;
                while (isPauseThreadRunning) {
                    try {
                        Thread.sleep(500);

                        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
                        isScreenOn = pm.isScreenOn();
                        // Without the exception flag the thread acts once: if another package is
                        // in front or the screen is off, it pauses the watermark and the monitor
                        // and then exits.
                        if (mPolicy.getExceptionApplication() == false) { //1. 디바이스체크 예외처리를 하지 않는 경우
                            nPackageCheck = screenPackageCheck();

                            if (nPackageCheck == 0 || !isScreenOn) {
                                Log.d("TMASPause", "ExceptionApplication : false  nPackageCheck == 0");
                                mHandler.sendEmptyMessage(1);
                                pause();
                                break;
                            }

                        } else { //2. 디바이스체크 예외처리를 할 경우
                            // With the exception flag, the loop keeps running and acts on each
                            // tick. Code 0 pauses. Code 1 resumes with the screen off, and with it
                            // on pauses and opens the home screen. Code 2 with the screen off
                            // pauses and opens the home screen, and does nothing with it on. These
                            // actions repeat every 500 ms while the state holds.
                            nPackageCheck = screenPackageCheckLG(); //Device Check 예외처리
                            Log.d("dalviliaScreenException", "nPackageCheck : " + nPackageCheck);
                            Log.d("dalviliaScreenException", "isScreenOn : " + isScreenOn);
                            Log.d("dalviliaScreenException", "------------------------------------");
                            if (nPackageCheck == 0) { //허용되지 않은 다른 앱이 최상위일 경우
                                mHandler.sendEmptyMessage(1);
                                pause();
                            } else if (nPackageCheck == 1) { //예외처리된 보안대상 앱이 최상위일 경우
                                if (!isScreenOn) {
                                    mHandler.sendEmptyMessage(2);
                                    resume(mContext);
                                } else {
                                    mHandler.sendEmptyMessage(1);
                                    pause();

                                    //홈으로가기
                                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                                    startMain.addCategory(Intent.CATEGORY_HOME);
                                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mContext.startActivity(startMain);
                                }
                            } else if (nPackageCheck == 2) { //현재 앱 또는 시스템 화면이 최상위일 경우
                                if (!isScreenOn) {
                                    mHandler.sendEmptyMessage(1);
                                    pause();

                                    //홈으로가기
                                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                                    startMain.addCategory(Intent.CATEGORY_HOME);
                                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mContext.startActivity(startMain);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Exceptions are logged and the loop goes on to its exit checks, so one
                        // failed poll does not end the thread.
                        e.printStackTrace();
                    }
                    if (!mIsPause) {
                        break;
                    }
                }
            }
        }).start();

    }

    /**
     * Called by pauseTMAS, stopTMAS and finish; the pause thread reads it on its next loop check.
     */
    public void setPauseThreadFlag(boolean pFlag) { //pauseThread 실행 여부 설정
        this.isPauseThreadRunning = pFlag;
    }


    public void stopTMAS(Context context) {
        if (mIsInit == false)
            return;


        // A stop from any context other than the last one resumed is ignored. This way one
        // activity's onStop after another has resumed does not stop protection.
        if (mResumedContext == context) {
            stop(context);

            setPauseThreadFlag(false);

            stopWM(context);

        }

    }


    // Watermark API
    public int startWM(Context context) {
        int nReturn = 0;

        if (mIsInit == false)
            return -105; /*ReturnCode.NOT_INITIALIZED*/

        // Returns 0 without action when init created no TMW because both the watermark and
        // capture-key-only blocking were off.
        if (mTMW != null) // watermark 시작
            nReturn = mTMW.startWatermark(context);

        return nReturn;
    }

    public void resumeWM() {
        if (mIsInit == false)
            return;

        if (mTMW != null)
            mTMW.resume();
    }

    public void pauseWM(Context context) {
        if (mIsInit == false)
            return;

        if (mTMW != null)
            mTMW.pause();
    }

    public void stopWM(Context context) {
        if (mIsInit == false)
            return;

        if (mTMW != null)
            mTMW.stopWatermark(context);
    }


    // Manual Policy API
    public void setProtect(int nKey, boolean bValue, int nValue, String strValue) {

        // Only mPolicy changes; components built by init read the policy during init, so changes
        // take effect on the next init. Keys 1 to 19 toggle checks through bValue, while 3001 to
        // 3021 set watermark values through whichever of bValue, nValue or strValue fits the
        // setter. Keys 7 and 9 have no case, and any unlisted key is ignored.
        switch (nKey) {
            case 1:
                mPolicy.setRootingCheck(bValue);
                break;
            case 2:
                mPolicy.setEmulatorCheck(bValue);
                break;
            case 3:
                mPolicy.setHDMICheck(bValue);
                break;
            case 4:
                mPolicy.setMIRACASTCheck(bValue);
                break;
            case 5:
                mPolicy.setUSBCheck(bValue);
                break;
            case 6:
                mPolicy.setBlueToothCheck(bValue);
                break;
            case 8:
                mPolicy.setDataCheck(bValue);
                break;
            case 10:
                mPolicy.setWIFICheck(bValue);
                break;
            case 11:
                mPolicy.setGPSCheck(bValue);
                break;
            case 12:
                mPolicy.setProcessCheck(bValue);
                break;
            case 13:
                mPolicy.setRemoteCheck(bValue);
                break;
            case 14:
                mPolicy.setShortkeyCheck(bValue);
                break;
            case 15:
                mPolicy.setBackGround(bValue);
                break;
            case 16:
                mPolicy.setWatermark(bValue);
                break;
            case 17:
                mPolicy.setExceptionApplication(bValue);
                break;
            case 18:
                mPolicy.setRecodeCheck(bValue);
                break;
            case 19:
                mPolicy.setAudioRecodeCheck(bValue);
                break;


            case 3001:
                mPolicy.setWMAlpha(nValue);
                break;
            case 3002:
                mPolicy.setWMTextSpacing(nValue);
                break;
            case 3003:
                mPolicy.setWMTextSize(nValue);
                break;
            case 3004:
                mPolicy.setWMText(strValue);
                break;
            case 3005:
                mPolicy.setWMImage(strValue);
                break;
            case 3006:
                mPolicy.setWMGlobal(bValue);
                break;
            case 3007:
                mPolicy.setWMTextRepetition(bValue);
                break;
            case 3008:
                mPolicy.setWMTextAngle(nValue);
                break;
            case 3009:
                mPolicy.setWMImageAngle(nValue);
                break;
            case 3010:
                mPolicy.setWMTextPosition(nValue);
                break;
            case 3011:
                mPolicy.setWMImagePosition(nValue);
                break;
            case 3012:
                mPolicy.setWMTextVisible(bValue);
                break;
            case 3013:
                mPolicy.setWMImageVisible(bValue);
                break;
            case 3014:
                mPolicy.setWMGoogleUserVisible(bValue);
                break;
            case 3015:
                mPolicy.setWMIPVisible(bValue);
                break;
            case 3016:
                mPolicy.setWMDateVisible(bValue);
                break;
            case 3017:
                mPolicy.setWMUserIDVisible(bValue);
                break;
            case 3018:
                mPolicy.setWMTextColor(strValue);
                break;
            case 3019:
                mPolicy.setWMTextBorder(bValue);
                break;
            case 3020:
                mPolicy.setWMMacVisible(bValue);
                break;
            case 3021:
                mPolicy.setWMTimeVisible(nValue);
                break;

            default:
                break;
        }
    }


    /**
     * Returns 2 when the foreground package is this app or "android", otherwise 0, including when
     * no package was found and the name stays "". On Lollipop and later it reads the hidden
     * processState field by reflection and takes the first foreground process whose state is 2.
     * Earlier versions use the top running task.
     */
    protected int screenPackageCheck() {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        String strTopPackageName = "";
        int nPackageCheck = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Field processStateField = null;
            try {
                processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
            } catch (NoSuchFieldException e1) {
                e1.printStackTrace();
            }
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    int state = 0;
                    try {
                        state = processStateField.getInt(process);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    if (state == 2) {
                        strTopPackageName = process.processName;
                        break;
                    }
                }
            }
        } else {
            // Pre-Lollipop path; it asks for one task and reads that task's top activity package.
            List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(1);  //1개만 얻어옴
            strTopPackageName = info.get(0).topActivity.getPackageName();
        }


        //같은 패키지의 메뉴가 떠졌다면 보안 하지 않는다 (보안 설정 때문에 Pause를 주기때문에 pause 에 영향을 주지 않는다)
        if (strTopPackageName.equalsIgnoreCase(mContext.getPackageName()) ||
                strTopPackageName.equalsIgnoreCase("android")) {
            nPackageCheck = 2;

        } else {
            nPackageCheck = 0;
        }


        return nPackageCheck;
    }

    /**
     * Finds the most recently used package and classifies it. Returns 2 for this app or a fixed
     * list of system packages, 1 for the protected package, and 0 otherwise. Launcher and search
     * packages always give 0; they record themselves as the protected package only if none exists
     * yet, and they clear mIsProtect.
     */
    @SuppressLint("NewApi")
    protected int screenPackageCheckLG() { //LG white device band exception
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usageStatsManager = (UsageStatsManager) mContext.getSystemService("usagestats"); //Context.USAGE_STATS_SERVICE
            long time = System.currentTimeMillis();

            // Queries usage in the last 2 seconds (time - 2000 ms to time). Entries are keyed by
            // last-used time in a sorted map, so lastKey gives the newest; two entries with equal
            // times keep only the later one inserted.
            List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 2, time);
            if (stats != null) {
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                for (UsageStats usageStats : stats) {
                    mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                }
                if (!mySortedMap.isEmpty()) {
                    mStrTopPackageNameForLG = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                }
            }
        } else {
            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(1);  //1개만 얻어옴
            mStrTopPackageNameForLG = info.get(0).topActivity.getPackageName();
        }

        Log.d("dalviliaScreenException", "mStrTopPackageNameForLG : " + mStrTopPackageNameForLG);
        Log.d("dalviliaScreenException", "mStrProtectPackageLG : " + mStrProtectPackageLG);

        String packageName = mContext.getPackageName();
        int nPackageCheck = 0;
        if (mStrTopPackageNameForLG.equalsIgnoreCase(packageName) ||
                mStrTopPackageNameForLG.equalsIgnoreCase("android") ||
                mStrTopPackageNameForLG.equalsIgnoreCase("com.android.systemui") ||
                mStrTopPackageNameForLG.equalsIgnoreCase("com.lgcns.mdm")) {
            nPackageCheck = 2;
        } else {
            // The "launcher" match is a case-sensitive substring test on the package name.
            if (mStrTopPackageNameForLG.indexOf("launcher") >= 0 || mStrTopPackageNameForLG.equalsIgnoreCase("com.google.android.googlequicksearchbox")) {
                if (mStrProtectPackageLG == null) { //if first time / 처음시작시
                    mStrProtectPackageLG = mStrTopPackageNameForLG;
                }
                mIsProtect = false;
            } else {
                // When no package is recorded yet, or a pause has just set mIsProtect, the current
                // app becomes the protected one and gives 1. Later only that same package gives 1.
                // Example: pause with app X in front records X and gives 1; app Y then gives 0;
                // returning to X gives 1 again.
                if (mStrProtectPackageLG == null || mIsProtect == true) { //first time / 처음시작시
                    mStrProtectPackageLG = mStrTopPackageNameForLG;
                    mIsProtect = false;
                    nPackageCheck = 1;
                } else if (mStrProtectPackageLG.equalsIgnoreCase(mStrTopPackageNameForLG)) { //allow back key
                    nPackageCheck = 1;
                }
            }
        }

        return nPackageCheck;
    }


    public String getUniqueKey(int nType) {

        String strDeviceKey = "";
        // Returns "" when no monitor exists; nType is passed through unchanged.
        if (mTMCM != null)
            strDeviceKey = mTMCM.getUniqueKey(nType);

        return strDeviceKey;
    }


    /**
     * Handles messages on the looper it is given. what 1 pauses the watermark, what 2 resumes it,
     * and any other value is ignored.
     */
    class ResponseHandler extends Handler {
        public ResponseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                pauseWM(mContext);
            } else if (msg.what == 2) {
                resumeWM();
            }
        }
    }

    /**
     * Bound to the main looper at construction, so messages from the pause thread run their
     * watermark calls on the UI thread.
     */
    ResponseHandler mHandler = new ResponseHandler(Looper.getMainLooper());

}
