/*
 * Receives push messages, decrypts the payload, parses the JSON into GCMData, and passes it
 * through a Handler to GCMDeviceControl for lock, password, storage-wipe or factory-reset
 * commands. Registration and unregistration update the shared id in TMASData and then re-register
 * the application with the server.
 */
package com.dalvilia.mdm.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.dalvilia.tmas.common.TMASAESCipher;
import com.dalvilia.tmas.common.TMASData;
import com.dalvilia.tmas.network.TMASNetwork;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {
	private static final String		GCM_RECEIVER				= "com.google.android.c2dm.intent.RECEIVE";
	private static final String		GCM_TMSG					= "com.dalvilia.mdm.push.message";
	
	private static final String		GCM_CMDNUM					= "commandNumber";
	private static final String		GCM_COMMAND					= "commandCode";
	private static final String		GCM_EXTRA					= "extra";
	private static final String		GCM_SERVERTIME				= "serverTime";
	
	private static final String		GCM_CMD_REMOTE_LOCK			= "LC";
	private static final String		GCM_CMD_REMOTE_LOCK_WNUM	= "LN";
	private static final String		GCM_CMD_REMOTE_UN_LOCK		= "LR";
	private static final String		GCM_CMD_REMOVE_SDCARD		= "SD";
	private static final String		GCM_CMD_FACTORY_RESET		= "FR";
	
	private static final int		GCM_CMD_NONE				=  0;
	private static final int		GCM_GET_MESSAGE				= 31;
	
	public GCMIntentService() {
		// The sender id is read from TMASData when the service is constructed, so it must be set
		// by then.
		super(TMASData.mStrSenderID);
	}

	@Override
	protected void onRegistered(Context context, String strGCMID) {
		TMASData.mStrGCMID = strGCMID;
		new TMASNetwork().sendRegisterApplication(getApplicationContext());
	}

	@Override
	protected void onUnregistered(Context context, String gcmid) {
		TMASData.mStrGCMID = null;
		// The id is cleared before the server is notified, so the re-registration carries no push
		// id.
		new TMASNetwork().sendRegisterApplication(getApplicationContext());
	}

	@Override
	protected void onError(Context context, String errorId) {
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}

	public static GCMData toGCMCmdValue(String jsonMsg) {
		GCMData data = new GCMData();
		JSONObject jObj;

		try {
			jObj = new JSONObject(jsonMsg);

			// All four keys are required. A missing key or a key of the wrong type throws
			// JSONException, and the method returns null.
			data.setCmdNum(jObj.getInt(GCM_CMDNUM));
			data.setCommand(jObj.getString(GCM_COMMAND));
			data.setExtra(jObj.getString(GCM_EXTRA));
			data.setServerTime(jObj.getInt(GCM_SERVERTIME));

		} catch (JSONException e) {
			e.printStackTrace();
			// A null result tells onMessage to drop the message.
			data = null;
		}

		return data;
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.e("ab1233", intent.getAction() + " " + intent.getStringExtra(GCM_TMSG));
		if (intent.getAction().equals(GCM_RECEIVER) && intent != null) {
			String strMessage = intent.getStringExtra(GCM_TMSG);
			if(strMessage != null) {
				TMASAESCipher cipher = new TMASAESCipher();
				
				if (strMessage != null && strMessage.length() > 0) {
					String strCipher = null;

					try {
						// If decryption fails, strCipher stays null and the message is dropped
						// without being parsed.
						strCipher = cipher.decryptWithKey(strMessage);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Parsing happens only when decryption produced text. Otherwise the message is
					// dropped.
					GCMData cmd = strCipher != null ? toGCMCmdValue(strCipher) : null;

					if (cmd != null) {
						// The command is posted to the Handler, which runs it on the looper of the
						// thread that constructed the service.
						tGCMHandler.obtainMessage(GCM_GET_MESSAGE, cmd).sendToTarget();
					}
				}
			}
		}
	}

	private final Handler tGCMHandler = new Handler() {
		// Create handleMessage function
		@Override
		public void handleMessage(Message msg) {
			GCMData cmd = (GCMData) msg.obj;

			switch (msg.what) {
			case GCM_GET_MESSAGE:
				// Only the number, code and extra are passed on. The server time is not passed.
				excuteGCMMessage(cmd.getCmdNum(), cmd.getCommand(), cmd.getExtra());
				break;
			default:
				break;
			}
		}
	};

	private void excuteGCMMessage(int cmdNum, String command, String extra) {
		GCMDeviceControl devControl = new GCMDeviceControl(getApplicationContext());
		
		// Codes are matched exactly and are case-sensitive. An unknown code does nothing and sends
		// no report.
		if (command.equals(GCM_CMD_REMOTE_LOCK)) {
			devControl.workRemoteLock(cmdNum);
			
		} else if (command.equals(GCM_CMD_REMOTE_LOCK_WNUM)) {
			devControl.workRemoteLockWNum(cmdNum, extra);
			
		} else if (command.equals(GCM_CMD_REMOTE_UN_LOCK)) {
			devControl.workRemoteUnLock(cmdNum);
			
		} else if (command.equals(GCM_CMD_REMOVE_SDCARD)) {
			devControl.workRemoveSDCard(cmdNum);
			
		} else if (command.equals(GCM_CMD_FACTORY_RESET)) {
			devControl.workFactoryReset(cmdNum);
		}
	}
}
