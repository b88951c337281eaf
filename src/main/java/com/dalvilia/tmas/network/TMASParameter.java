/*
 * Describes one request: the target URL, the User-Agent header and the encrypted payload, which
 * TMASNetwork.GetRequestData posts as the single "encData" form field. The constants name JSON
 * keys for request and log data, plus policy codes and their response codes. A JSON parameter map
 * and a private form-string builder are kept alongside, but the post path sends only the payload.
 */
package com.dalvilia.tmas.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TMASParameter {
	/**
	 * Request field keys. Several values equal LOG_ keys below; for example P_USERID and LOG_ID
	 * are both "id", so the two sets can name the same JSON field.
	 */
	public static final String P_COMPANY	 			= "company";		///< 회사 구분
	public static final String P_DEVICEMODELNAME 	= "deviceModelName";	///< 디바이스 모델이름
	public static final String P_DEVICEID 			= "deviceId";		///< 디바이스 ID
	public static final String P_PUSHREGID 			= "pushRegId";					///< Push ID	
	public static final String P_PHONENUMBER 		= "phoneNumber";			///< 핸드폰 번호
	public static final String P_APPVERSIONCODE 	= "appVersionCode";				///< 사용자 App Version Code
	public static final String P_OSTYPE 			= "osType";
	public static final String P_OSVERSION 			= "osVersion";
	public static final String P_USERID		 		= "id";				///< 사용자 아이디
	public static final String P_APPNAME			= "appName";			///< 사용자 App Bundle명
	public static final String P_APPVERSION			= "appVersion";
	public static final String P_HASHKEY			= "hashKey";			///< 사용자 Hash키
	public static final String P_HASHDATA			= "hashData";			///< 사용자 Hash 데이터
	public static final String P_MACADDRESS			= "macAddress";		///< mac address
	public static final String P_UUID				= "uuid";				///< UUID
	public static final String P_AESKEY				= "aesKey";			///< aes key
	public static final String P_CARRIERNAME		= "carrierName";		///< 통신사 이름
	public static final String P_DEVICENICKNAME		= "deviceNickName";	///< Device 이름
	public static final String P_SERIALNUMBER		= "serialNumber";		///< Serial 번호
	public static final String P_COMMANDRESULT			= "commandResult";		///< Command 결과값
	public static final String P_COMMANDNUMBER			= "commandNumber";		///< Command 번호
	public static final String P_MGTSTATE			= "managementState";	///< Managemnt State 값
	public static final String P_EVENTCODE			= "eventCode";			///< 이벤트 코드
	public static final String P_DOMAIN				= "domain";
	public static final String P_IP					= "ip";
	public static final String P_MODULE				= "module";
	public static final String P_PACKAGENAME		= "packageName";

	public static final String LOG_ID				= "id";
	public static final String LOG_UUID				= "uuid";				///< UUID
	public static final String LOG_POLICY_CODE		= "policyCode";
	public static final String LOG_MODULE			= "module";
	public static final String LOG_DATE_TIME		= "datetime";
        public static final String LOG_MOBILE_NAME	= "mobileName";
	public static final String LOG_OS_TYPE			= "osType";
	public static final String LOG_OS_VERSION		= "osVersion";
	public static final String LOG_CARRIER			= "carrier";
	public static final String LOG_COMPANY			= "company";
	public static final String LOG_PHONE_NUMBER		= "phoneNumber";
	public static final String LOG_IP				= "ip";
	public static final String LOG_DOMAIN 			= "domain";
	public static final String LOG_IMEI				= "imei";
	public static final String LOG_MAC				= "mac";
	public static final String LOG_MODULE_VERSION	= "moduleVersion";
	public static final String LOG_RESPONSE_POLICY_CODE_USEING		= "LPUSE";

	/**
	 * Policy codes A001 to A019. The LP constants below carry the same name suffixes in the same
	 * order, so each A code pairs with one LP code. For example, ROOTING pairs A001 with LP300 and
	 * AUDIO_RECODE pairs A019 with LP318.
	 */
	public static final String LOG_MCM_POLICY_CODE_ROOTING		= "A001";
	public static final String LOG_MCM_POLICY_CODE_EMULATOR		= "A002";
	public static final String LOG_MCM_POLICY_CODE_HDMI			= "A003";
	public static final String LOG_MCM_POLICY_CODE_MIRACAST		= "A004";
	public static final String LOG_MCM_POLICY_CODE_USB			= "A005";
	public static final String LOG_MCM_POLICY_CODE_BLUETOOTH	= "A006";
	public static final String LOG_MCM_POLICY_CODE_NFC			= "A007";
	public static final String LOG_MCM_POLICY_CODE_DATA			= "A008";
	public static final String LOG_MCM_POLICY_CODE_TETHERING	= "A009";
	public static final String LOG_MCM_POLICY_CODE_WIFI			= "A010";
	public static final String LOG_MCM_POLICY_CODE_GPS			= "A011";
	public static final String LOG_MCM_POLICY_CODE_PROCESS		= "A012";
	public static final String LOG_MCM_POLICY_CODE_REMOTE		= "A013";
	public static final String LOG_MCM_POLICY_CODE_SHORT_KEY	= "A014";
	public static final String LOG_MCM_POLICY_CODE_SHORT_KEY_IMAGE_CHANGE	= "A015";
	public static final String LOG_MCM_POLICY_CODE_WATERMARK	= "A016";
	public static final String LOG_MCM_POLICY_CODE_EXCEPTION_APPLICATION		= "A017";
	public static final String LOG_MCM_POLICY_CODE_RECODE	= "A018";
	public static final String LOG_MCM_POLICY_CODE_AUDIO_RECODE	= "A019";

	public static final String LOG_RESPONSE_POLICY_CODE_ROOTING		= "LP300";
	public static final String LOG_RESPONSE_POLICY_CODE_EMULATOR	= "LP301";
	public static final String LOG_RESPONSE_POLICY_CODE_HDMI		= "LP302";
	public static final String LOG_RESPONSE_POLICY_CODE_MIRACAST	= "LP303";
	public static final String LOG_RESPONSE_POLICY_CODE_USB			= "LP304";
	public static final String LOG_RESPONSE_POLICY_CODE_BLUETOOTH	= "LP305";
	public static final String LOG_RESPONSE_POLICY_CODE_NFC			= "LP306";
	public static final String LOG_RESPONSE_POLICY_CODE_DATA		= "LP307";
	public static final String LOG_RESPONSE_POLICY_CODE_TETHERING	= "LP308";
	public static final String LOG_RESPONSE_POLICY_CODE_WIFI		= "LP309";
	public static final String LOG_RESPONSE_POLICY_CODE_GPS			= "LP310";
	public static final String LOG_RESPONSE_POLICY_CODE_PROCESS		= "LP311";
	public static final String LOG_RESPONSE_POLICY_CODE_REMOTE		= "LP312";
	public static final String LOG_RESPONSE_POLICY_CODE_SHORT_KEY		= "LP313";
	public static final String LOG_RESPONSE_POLICY_CODE_SHORT_KEY_IMAGE_CHANGE		= "LP314";
	public static final String LOG_RESPONSE_POLICY_CODE_WATERMARK		= "LP315";
	public static final String LOG_RESPONSE_POLICY_CODE_EXCEPTION_APPLICATION		= "LP316";
	public static final String LOG_RESPONSE_POLICY_CODE_RECODE		= "LP317";
	public static final String LOG_RESPONSE_POLICY_CODE_AUDIO_RECODE		= "LP318";

	public static final String P_NETWORK_ENCRYPT = "encData";											///< 암호화 데이터 파라미터명

	private String mStrURL = null;
	/**
	 * Filled by setJSONParameter and exposed by getJSONParameter, but not part of the body
	 * GetRequestData posts.
	 */
	private JSONObject postDataParams = new JSONObject();
	/**
	 * Sent as the User-Agent header unless setUserAgent replaces it.
	 */
	private String mStrUserAgent = "A";
	/**
	 * Stays empty until setParameter or setEncDataValue sets it; while empty, the posted body is
	 * just "encData=".
	 */
	private String encDataValue = "";
	
	public TMASParameter(String strURL) {
		mStrURL = strURL;
	}
		
	public String getURL() {
		return mStrURL;
	}

	public JSONObject getJSONParameter() {
		return postDataParams;
	}
	public void setJSONParameter(String strKey, String strValue) throws JSONException {
		postDataParams.put(strKey, strValue);
	}

	public void setUserAgent(String strUserAgent) {
		mStrUserAgent = strUserAgent;
	}
	public String getUserAgent() {
		return mStrUserAgent;
	}
	
	/**
	 * Builds an "&"-joined, URL-encoded key=value string in HashMap iteration order, which is
	 * unspecified. Example: {"a":"1 2"} gives "a=1+2". A null value makes encode throw; the catch
	 * logs it and leaves the pair as "a=" with no value.
	 */
	private String getPostString(HashMap<String, String> params) {
	    StringBuilder result = new StringBuilder();
	    boolean first = true;
	    for(Map.Entry<String, String> entry : params.entrySet()){
	        if (first)
	            first = false;
	        else
	            result.append("&");

	        try {
	            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
	            result.append("=");
	            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        }
	        catch (Exception e) {
	            e.printStackTrace();
	        }
	    }

	    return result.toString();
	}
	/**
	 * Only the encrypted payload is posted, so only "encData" is kept.
	 */
	public void setParameter(String strKey, String strValue) {
		// Any other key is dropped without error, and a second "encData" call replaces the earlier
		// value.
		if (P_NETWORK_ENCRYPT.equals(strKey)) {
			encDataValue = strValue;
		}
	}
	public String getEncDataValue() {
		return encDataValue;
	}
	/**
	 * Same effect as setParameter with the "encData" key, but without the key check.
	 */
	public void setEncDataValue(String encDataValue) {
		this.encDataValue = encDataValue;
	}
}
