/*
 * Sends one command at a time to the server and turns the reply into an integer status for the
 * caller. Each public send or get method stores its inputs in instance fields, sets nCommandType
 * and calls sendData. sendData's worker thread builds the request through TMASMakeUrl, posts it
 * with GetRequestData and parses the decrypted reply into mTMASResponseInfo. When waiting, the
 * calling thread polls that field for just under ten seconds and then maps the reply's reason code
 * to its own return value. The worker reads the shared fields only when it runs, so a second
 * command on the same instance must not start before the first worker has read them.
 */
package com.dalvilia.tmas.network;

import android.content.Context;
import android.util.Log;

import com.dalvilia.tmas.common.TMASAESCipher;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

public class TMASNetwork {
	private static final int TMAS_CREATE_APPLICATION 	= 1;
	private static final int TMAS_REGISTER_APPLICATION 	= 2;
	private static final int TMAS_CHECK_APPLICATION 	= 3;
	private static final int TMAS_REPORT_EVENT		 	= 4;
	private static final int TMAS_NOTIFY_STATE  = 5;
	private static final int TMAS_GETMOBILE_POLICY	 	= 6;
	private static final int TMAS_POLICY_LOG_EVENT	 	= 7;
	private static final int TMAS_NETWORK_CONNECT_TIMEOUT = 10000;
	/**
	 * Values of the reply's "result" field: sendData compares against 1 to keep a text reason, and
	 * the send methods treat only -1 as failure.
	 */
	private static final int TMAS_OK = 1;
	private static final int TMAS_NG = -1;
	/**
	 * Reason codes carried by a failed reply, which each send method maps to its own negative
	 * return value; MAS_NETWORK and MAS_INT_ERROR are also produced locally by sendData when the
	 * post fails or the reply cannot be parsed.
	 */
	private static final int MAS_REQUEST_NULL_PARAM = 100;
	private static final int MAS_NO_DEVICE = 101;
	private static final int MAS_NO_APP = 102;
	private static final int MAS_NO_USERAPP = 103;
	private static final int MAS_NO_POLICY = 104;
	private static final int MAS_ADMIN_CHECK = 105;
	private static final int MAS_REGISTERED_APP = 109;
	private static final int MAS_REQUEST_WRONG_PARAM = 110;
	private static final int MAS_NO_DETECT_POLICY = 200;
	private static final int MAS_APPLICATION_FORGERY = 201;
	private static final int MAS_INT_ERROR = 500;
	private static final int MAS_SERVER_ERROR = 300;
	private static final int MAS_NETWORK = -100;
	private int nCommandType = 0;
	private Context mContext = null;
	private String mStrHashData = null;
	private String mStrAESKey = null;
	private String mStrHashKey = null;
	private String mStrEventCode = null;
	private String mStrCommandResult = null;
	private int mCommandNumber = 0;
	private String mStrManagementState = null;
	/**
	 * Null from the start of sendData until the worker or the wait timeout sets it; the send
	 * methods read it after sendData returns.
	 */
	TMASResponseInfo mTMASResponseInfo = null;
	/**
	 * Poll sleep in milliseconds and poll limit: at most 999 polls of 10 ms, so a wait lasts just
	 * under ten seconds.
	 */
	private static final int TMAS_NETWORK_WAIT_INTERVALL = 10;
	private static final int TMAS_NETWORK_WAIT_RETRY = 1000;

	public TMASNetwork() {}
	
	public TMASResponseInfo getTMASResponseInfo() {
		return mTMASResponseInfo;
	}
	
	/**
	 * Null before any reply has arrived. After a successful register, policy or policy-log command
	 * this is the reply's reason as raw text; otherwise it is the decimal text of an integer code.
	 */
	public String getReason() {
		if( mTMASResponseInfo == null )
			return null;
		
		return mTMASResponseInfo.getReason();
	}

	/**
	 * Waits for the reply. A missing reply or reason -100 gives -104, and reason 109 (already
	 * registered) counts as success and gives 0. Any other failure reason gives -106. Example: a
	 * timeout stores reason "-100", so this returns -104.
	 */
	public int sendCreateApplication(Context context, String strHashKey, String strHashData) {
		int nReturn = -106;
		mContext = context;
		nCommandType = TMAS_CREATE_APPLICATION;
		mStrHashKey = strHashKey;
		mStrHashData = strHashData;

		sendData(true);
		
		if( mTMASResponseInfo != null ) {
			if( mTMASResponseInfo.getResult() == -1 ) {				
				// Every stored reply with result -1 has a reason built from an int, so parseInt
				// succeeds here.
				nReturn = Integer.parseInt(mTMASResponseInfo.getReason());
				switch(nReturn)
				{
				case MAS_NETWORK :		/* TMAS 네트워크 에라 */
					return -104;
				case MAS_REGISTERED_APP:	/* 이미 등록된 어플 */
					return 0;
				}			
				nReturn = -106;
			} else {
				nReturn = 0;
			}
		} else {
			nReturn = -104;
		}

		return (nReturn);
	}
	
	/**
	 * Same flow as sendCreateApplication. Reasons 101, 102 and 103 (missing device, app or
	 * user-app registration) all collapse to -1002, 104 gives -1004, 105 gives -108 and 109 gives
	 * 0.
	 */
	public int sendRegisterApplication(Context context)
	{
		int nReturn = -106;
		
		mContext = context;
		nCommandType = TMAS_REGISTER_APPLICATION;
		
		sendData(true);
		
		if( mTMASResponseInfo != null ) {
			if( mTMASResponseInfo.getResult() == -1 ) {				
				nReturn = Integer.parseInt(mTMASResponseInfo.getReason());
				switch(nReturn)
				{
				case MAS_NETWORK :		/* TMAS 네트워크 에라 */
					return -104;

				case MAS_REGISTERED_APP : /* 이미 등록된 어플  */
					return 0;

					
				case MAS_NO_DEVICE :		 /* 디바이스 등록이 안되어있음  */
				case MAS_NO_APP :	   /* 어플 등록이 안되어있음 */
				case MAS_NO_USERAPP : /* 사용자 어플 등록이 안되어있음  */
					return -1002;
				case MAS_NO_POLICY :		 /* 정책 없음  */
					return -1004;			
				case MAS_ADMIN_CHECK:
					return -108;
				}			
				nReturn = -106;
			} else {
				nReturn = 0;
			}
		}
		else {
			return -104;
		}
		
		return nReturn;
	}

	/**
	 * On success this method returns only 0, and the policy text stays in the reply's reason for
	 * getReason or getTMASResponseInfo. On failure, reasons 100 and 110 give -5001, 200 gives
	 * -5002, -100 gives -104 and anything else keeps -106.
	 */
	public int getMobilePolicy(Context context) {
		int errorCode = 100000;
		int nReturn = -106;
		mContext = context;
		nCommandType = TMAS_GETMOBILE_POLICY;

		sendData(true);
		
		if( mTMASResponseInfo != null ) {
			if( mTMASResponseInfo.getResult() == -1 ) {				
				errorCode = Integer.parseInt(mTMASResponseInfo.getReason());

				switch(errorCode)
				{
				case MAS_NETWORK :		/* TMAS 네트워크 에라 */
					return -104;
				case MAS_REQUEST_NULL_PARAM :		/* NULL 파라미터 */
				case MAS_REQUEST_WRONG_PARAM :	 /* 잘못된 파라미터  */
					nReturn = -5001;
					break;
				case MAS_NO_DETECT_POLICY :
					nReturn = -5002;
					break;
				}
				return nReturn;
			} else {
				nReturn = 0;
			}
		} else {
			return -104;
		}

		return (nReturn);
	}

	/**
	 * Sends under the policy-log command (7), not the event command used by the sendEventLog
	 * methods. Its reply is therefore parsed like getMobilePolicy's, and the same failure mapping
	 * applies.
	 */
	public int putReportEvent(Context context, String strEventCode) {
		int errorCode = 100000;
		int nReturn = -106;
		mContext = context;
		mStrEventCode = strEventCode;
		nCommandType = TMAS_POLICY_LOG_EVENT;

		sendData(true);
		
		if( mTMASResponseInfo != null ) {
			if( mTMASResponseInfo.getResult() == -1 ) {				
				errorCode = Integer.parseInt(mTMASResponseInfo.getReason());

				switch(errorCode)
				{
				case MAS_NETWORK :		/* TMAS 네트워크 에라 */
					return -104;
				case MAS_REQUEST_NULL_PARAM :		/* NULL 파라미터 */
				case MAS_REQUEST_WRONG_PARAM :	 /* 잘못된 파라미터  */
					nReturn = -5001;
					break;
				case MAS_NO_DETECT_POLICY :
					nReturn = -5002;
					break;
				}
				return nReturn;
			} else {
				nReturn = 0;
			}
		} else {
			return -104;
		}
		return (nReturn);
	}

	/**
	 * Reason 102 gives -2003, 201 gives -2002, 105 gives -108 and -100 gives -104. Any other
	 * failure reason falls out of the switch with nReturn still -106.
	 */
	public int sendCheckApplication(Context context, String strAESKey, String strHashData) {
		int errorCode = 100000;
		int nReturn = -106;
		mContext = context;
		mStrHashData = strHashData;
		mStrAESKey = strAESKey;
		nCommandType = TMAS_CHECK_APPLICATION;

		sendData(true);

		if( mTMASResponseInfo != null ) {
			if( mTMASResponseInfo.getResult() == -1 ) {				
				errorCode = Integer.parseInt(mTMASResponseInfo.getReason());

				switch(errorCode)
				{
				case MAS_NETWORK :		/* TMAS 네트워크 에라 */
					return -104;
				case MAS_NO_APP :	   /* 어플 등록이 안되어있음 */
					return -2003;
				case MAS_APPLICATION_FORGERY:
					return -2002;
				case MAS_ADMIN_CHECK:
					return -108;
				}
			} else {
				nReturn = 0;
			}
		} else {
			nReturn = -104;
		}

		return (nReturn);
	}
	
	/**
	 * Waits for the reply but returns no status; the outcome is visible only through
	 * getTMASResponseInfo or getReason.
	 */
	public void sendEventLogWait(Context context, String strEventCode) {

		mContext = context;
		mStrEventCode = strEventCode;
		nCommandType = TMAS_REPORT_EVENT;
		
		sendData(true);		
	}

	/**
	 * Returns right after starting the worker, so getTMASResponseInfo may still be null
	 * afterwards.
	 */
	public void sendEventLogNoWait(Context context, String strEventCode) {

		mContext = context;
		mStrEventCode = strEventCode;
		nCommandType = TMAS_REPORT_EVENT;
		
		sendData(false);	
	}
        
	public void sendNotifyState(Context context, String strCommandResult, int nCommandNumber, String strManagementState) {

		mContext = context;
		mStrCommandResult = strCommandResult;
		mCommandNumber = nCommandNumber;
		mStrManagementState = strManagementState;
		nCommandType = TMAS_NOTIFY_STATE;
		
		sendData(false);		
	}
	
	public void sendNotifyStateWait(Context context, String strCommandResult, int nCommandNumber, String strManagementState) {

		mContext = context;
		mStrCommandResult = strCommandResult;
		mCommandNumber = nCommandNumber;
		mStrManagementState = strManagementState;
		nCommandType = TMAS_NOTIFY_STATE;
		
		sendData(true);		
	}        
        
	/**
	 * The worker thread reads the command fields when it runs, so callers set them before calling
	 * this. With bWait false this returns without waiting. An earlier call's response is dropped.
	 */
	public void sendData(boolean bWait) {
		mTMASResponseInfo = null;
		new Thread(new Runnable() {
			public void run() {
				
				TMASParameter TParam = null;
				TMASMakeUrl TMasURL = new TMASMakeUrl();
				
				// If nCommandType matches no branch, TParam stays null. GetRequestData's first
				// call on it then throws inside its try, and the reply becomes the network error.
				if( nCommandType == TMAS_REGISTER_APPLICATION )
					TParam = TMasURL.makeRegisterApplicationURL(mContext);									
				else if( nCommandType == TMAS_CREATE_APPLICATION ) {
					TParam = TMasURL.makeCreateApplication(mContext, mStrHashKey, mStrHashData);					
				} else if( nCommandType == TMAS_CHECK_APPLICATION) {
					TParam = TMasURL.makeCheckApplication(mContext, mStrAESKey, mStrHashData);					
				} else if( nCommandType == TMAS_REPORT_EVENT ) {
					TParam = TMasURL.makeReportEvent(mContext, mStrEventCode);					
				} else if( nCommandType == TMAS_NOTIFY_STATE) {
					TParam = TMasURL.makeNotifyState(mContext, mStrCommandResult, mCommandNumber, mStrManagementState);									
				} else if( nCommandType == TMAS_GETMOBILE_POLICY) {
					TParam = TMasURL.getMobilePolicy(mContext);					
				} else if( nCommandType == TMAS_POLICY_LOG_EVENT) {
					TParam = TMasURL.putReportEvent(mContext, mStrEventCode);					
				}
				
				// GetRequestData keeps its default "NetWork" on a non-200 status or any caught
				// exception. The case-insensitive check turns that into result -1 with reason
				// -100.
				String strReturn = GetRequestData(TParam);
				
				if( strReturn.equalsIgnoreCase("network")) {
					mTMASResponseInfo = TMASResponseInfo.toResponseError(TMAS_NG, MAS_NETWORK);					
				} else {					
					// These three commands may succeed with a non-numeric reason, so a result of 1
					// keeps the reason as text and any other result expects an integer reason. The
					// remaining commands always expect an integer reason.
					if((nCommandType == TMAS_REGISTER_APPLICATION) || (nCommandType == TMAS_GETMOBILE_POLICY) || (nCommandType == TMAS_POLICY_LOG_EVENT)) {
						try {								
							JSONObject jsonData = new JSONObject(strReturn);							
							int result = jsonData.getInt("result");
							if( result == TMAS_OK)
							{
								mTMASResponseInfo = TMASResponseInfo.toResponseValueString(strReturn);
							} else {
								mTMASResponseInfo = TMASResponseInfo.toResponseValue(strReturn);
							}
						} catch(Exception e) {
							mTMASResponseInfo = TMASResponseInfo.toResponseError(TMAS_NG, MAS_INT_ERROR);			
						}
					} else {
						mTMASResponseInfo = TMASResponseInfo.toResponseValue(strReturn);
					}
          
          // Both parsers return null when a field is missing or has the wrong type. This maps that
          // case to error 500, so the poll loop always ends up seeing a non-null value.
          if( mTMASResponseInfo == null ) {
          mTMASResponseInfo = TMASResponseInfo.toResponseError(TMAS_NG, MAS_INT_ERROR);           
          }
        }
			}
		}).start();
		
		// ++i runs before the test, so at most 999 polls happen, and i reaches 1000 only when the
		// loop runs out.
		if( bWait == true) {
			int i = 0;
			while(++i < TMAS_NETWORK_WAIT_RETRY)
			{
				try {
					if( mTMASResponseInfo != null)
						break;
					Thread.sleep(TMAS_NETWORK_WAIT_INTERVALL);
				} catch(InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			// On timeout the worker keeps running and may later overwrite this network error with
			// the real reply.
			if( i >= TMAS_NETWORK_WAIT_RETRY)
				mTMASResponseInfo = TMASResponseInfo.toResponseError(TMAS_NG, MAS_NETWORK);
		}
	}

	/**
	 * Posts the request's encrypted payload as a form body and returns the decrypted first line of
	 * a 200 response. Any other status or caught exception leaves the return value at "NetWork".
	 */
	public String GetRequestData(TMASParameter TMASParam) {
		String strParameter = "NetWork";
		String strEncParameter = "";
		HttpURLConnection hurlc = null;
		TMASAESCipher tmasAesCipher = null;
		
		try {
			URL url = new URL(TMASParam.getURL());
			hurlc = (HttpURLConnection) url.openConnection();
			int responseCode = 0;

			hurlc.setReadTimeout(TMAS_NETWORK_CONNECT_TIMEOUT);
			hurlc.setConnectTimeout(TMAS_NETWORK_CONNECT_TIMEOUT);
			hurlc.setRequestMethod("POST");
			hurlc.setRequestProperty("User-Agent", TMASParam.getUserAgent());
			hurlc.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
			hurlc.setDoInput(true);
			hurlc.setDoOutput(true);
			
			StringBuilder result = new StringBuilder();

			  // The body is a single pair: "encData=" followed by the URL-encoded payload.
			  // TMASParameter's JSON parameters are not sent. Example: payload "a+b" becomes
			  // "encData=a%2Bb".
			  try {			    
			        result.append(URLEncoder.encode(TMASParameter.P_NETWORK_ENCRYPT,"UTF-8"));
			        result.append("=");
			        result.append(URLEncoder.encode(TMASParam.getEncDataValue(),"UTF-8"));			        			        
			    }	catch(UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (Exception e) {		
					e.printStackTrace();
			}
    						
			DataOutputStream wr = new DataOutputStream(hurlc.getOutputStream());
			
			Log.d("DALVILIA", "EncData : " + result.toString());			
			wr.writeBytes(result.toString());
			wr.flush();
			wr.close();			
			
			responseCode = hurlc.getResponseCode();
			Log.i("DALVILIA", "responseCode : " + responseCode);			
			
			if (responseCode == HttpURLConnection.HTTP_OK) {
				BufferedReader in = new BufferedReader(new InputStreamReader(hurlc.getInputStream()));
				StringBuffer sb = new StringBuffer("");
				String line = "";
							
				// The break means only the first line of the body is read, so the encrypted reply
				// is taken to be one line.
				while ((line = in.readLine()) != null) 
				{
				    sb.append(line);
					break;
				}			
				in.close();
				strEncParameter = sb.toString();

				tmasAesCipher = new TMASAESCipher();				
				Log.i("DALVILIA", "TMAS response encrtpt data : \n" + strEncParameter);				
				strParameter = tmasAesCipher.decryptWithKey(strEncParameter);
				
				Log.i("DALVILIA", "response strParameter : \n" + strParameter);
				hurlc.disconnect();
			} else {
				BufferedReader in = new BufferedReader(new InputStreamReader(hurlc.getErrorStream()));
				StringBuffer sb = new StringBuffer("");
				String line = "";

				while ((line = in.readLine()) != null) {
					sb.append(line);
					break;
				}
				Log.e("DALVILIA", "false : " + responseCode);
				Log.e("DALVILIA", "error msg : " + sb.toString());

				hurlc.disconnect();
			}

		} catch (Exception e) {
			Log.i("DALVILIA", "Exception: " + e.getMessage());
		}

		return strParameter;
	}

	/**
	 * Joins every key of params into an "&"-separated form string, with key and value URL-encoded,
	 * in the order keys() yields them. Values are written with toString. Example: {"id":"a
	 * b","n":1} gives "id=a+b&n=1". An encoding failure is thrown to the caller.
	 */
	public String getPostDataString(JSONObject params) throws Exception {

		StringBuilder result = new StringBuilder();
		boolean first = true;

		Iterator<String> iter = params.keys();

		while (iter.hasNext()) {
			String key = iter.next();
			Object value = params.get(key);

			if (first)
				first = false;
			else
				result.append("&");

			result.append(URLEncoder.encode(key, "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(value.toString(), "UTF-8"));
		}
		return result.toString();
	}
}
