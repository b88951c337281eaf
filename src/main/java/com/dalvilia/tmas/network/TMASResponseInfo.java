/*
 * Holds one parsed server reply: operator, result, reason text and server time. The static
 * factories build it from reply JSON and return null when a field is missing or has the wrong
 * type. toResponseError builds the same JSON locally, with operator and serverTime set to 0, and
 * parses it through toResponseValue.
 */
package com.dalvilia.tmas.network;

import org.json.JSONException;
import org.json.JSONObject;

public class TMASResponseInfo {
	private int mOperator;
	private int mResult;
	private String mReason;
	private long mServerTime;

	public TMASResponseInfo() {
		super();
	}

	public void setOperator(int nOperator) {
		mOperator = nOperator;
	}

	public void setResult(int nResult) {
		mResult = nResult;
	}

	public void setReason(String strReason) {
		mReason = strReason;
	}

	public void setServerTime(long lMill) {
		mServerTime = lMill;
	}

	public int getOperator() {
		return mOperator;
	}

	public int getResult() {
		return mResult;
	}

	public String getReason() {
		return mReason;
	}

	public long getServerTime() {
		return mServerTime;
	}
	
	public static TMASResponseInfo toResponseValueString(String jsonString)
	{
		try
		{
			TMASResponseInfo value = new TMASResponseInfo();
			JSONObject jsonData = new JSONObject(jsonString);
			
			value.setOperator(jsonData.getInt("operator"));
			value.setResult(jsonData.getInt("result"));
			value.setReason(jsonData.getString("reason"));
			value.setServerTime(jsonData.getLong("serverTime"));
			
			return value;
		}
		catch(JSONException e)
		{
			return null;
		}		
	}
	
	/**
	 * Unlike toResponseValueString, this requires an integer reason and stores its decimal text,
	 * so callers can parseInt it back.
	 */
	public static TMASResponseInfo toResponseValue(String jsonString)
	{
		try
		{
			TMASResponseInfo value = new TMASResponseInfo();
			JSONObject jsonData = new JSONObject(jsonString);
			
			value.setOperator(jsonData.getInt("operator"));
			value.setResult(jsonData.getInt("result"));
			value.setReason(String.valueOf(jsonData.getInt("reason")));
			value.setServerTime(jsonData.getLong("serverTime"));
			
			return value;
		}
		catch(JSONException e)
		{
			return null;
		}				
	}
        
	/**
	 * Example: toResponseError(-1, -100) yields result -1 and reason "-100", and a -100 reason
	 * makes the send methods return -104.
	 */
	public static TMASResponseInfo toResponseError(int nRlt, int nErrorCode)
	{
		try
		{
			JSONObject jsonData = new JSONObject();
			jsonData.put("operator", 0);
			jsonData.put("result", nRlt);
			jsonData.put("reason",nErrorCode);
			jsonData.put("serverTime",0);		
			return toResponseValue(jsonData.toString());
		}
		catch(JSONException e)
		{
			return null;
		}				
	}        
        
}
