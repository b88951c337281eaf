package com.dalvilia.mcm.define;

/**
 * Shared constants. Classes implement this interface to use them unqualified, as TMCM does.
 */
public interface TMCMDefine
{

	// 제품 버전
	String TMCM_VERSION = "Ver.6.2.12";

	/***********************************
	 * 에러메시지
	 ************************************/

	// 초기화가 되지 않은 상태
	int ERR_INIT = -100;
	// 스타트가 되지 않은 상태
	int ERR_START = -101;
	// 로그찍는 도중 실패케이스
	int ERR_LOG = -200;
	// 잘못된 케이스
	int ERR_INVALID = -300;
	/** executer 처리 에러 */
	int ERR_PROCESS_EXCUTE = 105;

	/**
	 * Error codes here are not all negative, so callers compare against specific constants rather
	 * than testing the sign.
	 */
	int ERR_WEBLOG_INSERT = 109;
	// 재생 시간이 넘어섬
	int ERR_TIMEOUT = -107;
	// 정상 케이스
	int ERR_NONE = 0;
	// 초기화가 된 상태
	int OK_INIT = 1;
	// 동작하는 상태
	int OK_SET = 2;
	int OK_START = 3;
	// stop된 상태
	int OK_STOP = 4;
	// 키파일 데이터 없음
	int ERR_NOCONN = 302;
	// 키파일 데이터 에러
	int ERR_DATA = 301;
	// 서버 통신 에러
	int ERR_SERVER = 303;
	// pause 에러
	int ERR_PAUSE = 1;

	/**
	 * Numeric language ids. The LOCALE_ strings below are a separate, string-valued setting.
	 */
	int ENG = 1;
	int KOR = 0;
	int JPN = 2;

	/***********************************
	 * 설정 언어
	 ************************************/
	String LOCALE_AUTO = "AUTO";
	String LOCALE_KOR = "KO";
	String LOCALE_ENG = "EN";
	String LOCALE_JPN = "JA";

	/***********************************
	 * 감지 종류
	 ************************************/
	// 감지 종류 - 없음
	int TYPE_NONE = 0;
	// 감지 종류 - 검출
	int TYPE_ROOTING = 1;
	/**
	 * Each detection TYPE_n has a MESSAGE_ code of 100 + n, up to 17 and 117. For example,
	 * TYPE_WIFI 10 maps to MESSAGE_WIFI 110. Keep both tables aligned when adding a type.
	 */
	int TYPE_EMULATOR = 2;
	int TYPE_HDMI = 3;
	int TYPE_MIRACAST = 4;
	int TYPE_USB = 5;
	int TYPE_BLUETOOTH = 6;
	int TYPE_NFC = 7;
	int TYPE_DATANET = 8;
	int TYPE_TETHERING = 9;
	int TYPE_WIFI = 10;
	int TYPE_GPS = 11;

	int TYPE_PROCESS = 12;
	int TYPE_REMOTE = 13;
	int TYPE_SHORTKEY = 14;
	int TYPE_RECORD = 15;
	int TYPE_USBDEBUGING = 16;
	int TYPE_AUDIO_RECODE = 17;

	// ro.build.version.sdk
	int FY_VERSION_CODE = 8; // Android 2.2 (Froyo)
	int GB_VERSION_CODE = 9; // Android 2.3.2
	int HC1_VERSION_CODE = 12; // Android 3.1
	int ICS_VERSION_CODE = 14; // Android 4.0
	int JB_VERSION_CODE = 18; // Android 4.3
	int MASHMALLOW_VERSION_CODE = 23; // Android M

	// 와이파이 연결 상태
	int NOT_CONNECTED = 200;
	/**
	 * These values overlap the TYPE_WIFI_OPT_ values (200, 201), so the two sets are told apart
	 * only by where they are used.
	 */
	int WIFI = 201;
	int MOBILE = 202;

	// Wifi 옵션 - 패스워드 있는 AP만 감지
	int TYPE_WIFI_OPT_PWD_AP = 200;
	// Wifi 옵션 - 특정 AP만 감지
	int TYPE_WIFI_OPT_SPECIAL_AP = 201;

	/***********************************
	 * 기본 메시지
	 ************************************/
	// 메시지 기본
	int MESSAGE_NONE = 100;
	// 메시지 이상감지 - 루팅
	int MESSAGE_ROOTING = 101;
	// 메시지 이상감지 - 에뮬레이터
	int MESSAGE_EMULATOR = 102;
	// 메시지 이상감지 - 미러링
	int MESSAGE_HDMI = 103;
	int MESSAGE_MIRACAST = 104;
	int MESSAGE_USB = 105;
	int MESSAGE_BLUETOOTH = 106;
	int MESSAGE_NFC = 107;
	int MESSAGE_DATANET = 108;
	int MESSAGE_TETHERING = 109;
	int MESSAGE_WIFI = 110;
	int MESSAGE_GPS = 111;
	int MESSAGE_PROCESSCHECK = 112;
	int MESSAGE_REMOTECHECK = 113;
	int MESSAGE_SHORTKEY = 114;
	int MESSAGE_RECORD = 115;
	int MESSAGE_USBDEBUGING = 116;
	int MESSAGE_AUDIO_RECORD = 117;

	// 초기화 완료
	int MESSAGE_READY = 150;
	// 초기화
	int MESSAGE_INIT = 130;
	// 시작
	int MESSAGE_START = 131;
	// 재생시간 초과
	int MESSAGE_TIMEOUT = 132;

	String CMD_ALL = "ALL";
	String CMD_ROOTING = "ROOTING";
	String CMD_EMULATOR = "EMULATOR";
	String CMD_HDMI = "HDMI";
	String CMD_MIRACAST = "MIRACAST";
	String CMD_USB = "USB";
	String CMD_NFC = "NFC";
	String CMD_DATANET = "DATANET";
	String CMD_WIFI = "WIFI";
	String CMD_BLUETOOTH = "BLUETOOTH";
	String CMD_WEBLOG = "WEBLOG";
	String CMD_TETHERING = "TETHERING";

	String CMD_GPS = "GPS";

	/***********************************
	 * 프로세스, 원격제어, 단축키 감지
	 ************************************/
	String CMD_PROCESSCHECK = "PROCESS_CHECK";
	String CMD_REMOTECHECK = "REMOTE_CHECK";
	String CMD_SHORTKEY_PROCESS = "PROCESS_CHECK_CAPTURE_KEY";
	String CMD_SHORTKEY = "CAPTURE_KEY";
	/** 단축키 동태 메시지 전달 */
	String CMD_SHORTKEYMESSAGE = "SHORTKEYMESSAGE";

	/** 화면녹화 및 오디오 녹음 감지 */
	String CMD_RECORD = "RECORD_CHECK";
	String CMD_USBDEBUGING = "USBDEBUGING";
	String CMD_AUDIO_RECORD = "AUDIO_RECORD_CHECK";

	String MESSAGE = "dalvilia.mcm.message";
	String PACKAGE_NAME = "dalvilia.mcm.packageName";
	String RECEIVER = "com.dalvilia.mcm.receiver";

	/**
	 * Codes for types 1 to 14 are LP(299 + type): TYPE_WIFI 10 gives LP309, TYPE_SHORTKEY 14 gives
	 * LP313. Screen recording and audio recording use LP317 and LP318, not the next free numbers.
	 */
	String LOG_RESPONSE_POLICY_CODE_ROOTING = "LP300";
	String LOG_RESPONSE_POLICY_CODE_EMULATOR = "LP301";
	String LOG_RESPONSE_POLICY_CODE_HDMI = "LP302";
	String LOG_RESPONSE_POLICY_CODE_MIRACAST = "LP303";
	String LOG_RESPONSE_POLICY_CODE_USB = "LP304";
	String LOG_RESPONSE_POLICY_CODE_BLUETOOTH = "LP305";
	String LOG_RESPONSE_POLICY_CODE_NFC = "LP306";
	String LOG_RESPONSE_POLICY_CODE_DATA = "LP307";
	String LOG_RESPONSE_POLICY_CODE_TETHERING = "LP308";
	String LOG_RESPONSE_POLICY_CODE_WIFI = "LP309";
	String LOG_RESPONSE_POLICY_CODE_GPS = "LP310";
	String LOG_RESPONSE_POLICY_CODE_PROCESS = "LP311";
	String LOG_RESPONSE_POLICY_CODE_REMOTE = "LP312";
	String LOG_RESPONSE_POLICY_CODE_SHORT_KEY = "LP313";
	/** 사진 변조 로그 정책 */
	String LOG_RESPONSE_POLICY_CODE_SHORT_KEY_IMAGE_CHANGE = "LP314";
	/** 사용자 사용중 LOG + 워터마크 LOG */
	String LOG_RESPONSE_POLICY_CODE_USEING = "LPUSE";
	String LOG_RESPONSE_POLICY_CODE_WATERMARK = "LP315";
	/**
	 * 예외처리 발생 시 로그
	 * */
	String LOG_RESPONSE_POLICY_CODE_EXCEPTION_APPLICATION = "LP316";
	/**
	 * 화면녹화 로그 정책 */
	String LOG_RESPONSE_POLICY_CODE_RECODE = "LP317";
	/**
	 * 오디오 녹음 로그 정책 */
	String LOG_RESPONSE_POLICY_CODE_AUDIO_RECODE = "LP318";

	/**
	 * Sent by the receiver in place of the two REMOTE_ actions.
	 */
	String TMCM_PAUSE_BROADCAST_MESSAGE = "com.dalvilia.mcm.ACTION_MCM_PAUSE";
	String TMCM_RESUME_BROADCAST_MESSAGE = "com.dalvilia.mcm.ACTION_MCM_RESUME";

	/**
	 * External actions, matched in the receiver by exact string equality.
	 */
	String REMOTE_START_MESSAGE = "com.ahranta.android.arc.ACTION_MOBILE_HELPER_START_REMOTE_CONTROL";
	String REMOTE_FINISH_MESSAGE = "com.ahranta.android.arc.ACTION_MOBILE_HELPER_END_REMOTE_CONTROL";

	/**
	 * Selector values for TMCM.getUniqueKey(int).
	 */
	int FLAG_ANDROID_UNIQUE_KEY_ID = 1;
	int FLAG_ANDROID_UNIQUE_KEY_UUID = 2;
	int FLAG_ANDROID_UNIQUE_KEY_IMEI = 3;
	int FLAG_ANDROID_UNIQUE_KEY_MAC_ADDRESS = 4;
	int FLAG_ANDROID_UNIQUE_KEY_EMAIL = 5;
}
