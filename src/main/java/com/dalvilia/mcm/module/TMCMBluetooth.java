/*
 * Tracks whether the Bluetooth adapter is on and reports each change through noticeProtect.
 * startProtect registers one receiver for a broad set of Bluetooth and connectivity broadcasts and
 * checks the adapter at once; stopProtect unregisters it. Only adapter state changes update
 * mStatus: turning on sets it, sends event log A006 with up to three attempts and notifies, while
 * turning off clears it and notifies. Connectivity broadcasts and the other actions are only
 * logged.
 */
package com.dalvilia.mcm.module;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.dalvilia.common.util.LogMsg;
import com.dalvilia.common.util.NetworkUtil;

class TMCMBluetooth extends TMCMModule 
{
	private BroadcastReceiver mConnReceiver = null;
	/**
	 * Filled once in the constructor and reused each time the receiver is registered.
	 */
	private final IntentFilter mIntentFilter = new IntentFilter();
	
	protected TMCMBluetooth(Context context, TMCMCore core, Callback callbackListener, boolean isRunning) 
	{
		super(6, context, core, callbackListener, isRunning);
				
		mIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		
		mIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		mIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		mIntentFilter.addAction(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED);
		mIntentFilter.addAction(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		mIntentFilter.addAction(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		mIntentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		mIntentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
		
		mIntentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		mIntentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		mIntentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		mIntentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		mIntentFilter.addAction(BluetoothDevice.ACTION_CLASS_CHANGED);
		mIntentFilter.addAction(BluetoothDevice.ACTION_FOUND);
		mIntentFilter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
				
	}

	@Override
	protected void startProtect()
	{
		super.startProtect();
		
		// The null check keeps a second startProtect from registering a duplicate receiver.
		if(mConnReceiver == null)
		{
			mConnReceiver = new ConnectBroadcastReceiver();			
			mContext.registerReceiver(mConnReceiver, mIntentFilter);
		}
		
		// Checked right away because an adapter that is already on sends no state-change
		// broadcast.
		checkBluetoothProtect();
	}
	
	@Override
	protected void stopProtect() 
	{
		if (mConnReceiver != null)
			mContext.unregisterReceiver(mConnReceiver);
		
		// Cleared so the next startProtect registers a new receiver.
		mConnReceiver = null;	
		
		super.stopProtect();
	}
	
//-------------------------------------------------------------
//	Private method
//-------------------------------------------------------------
	
	private class ConnectBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			LogMsg.w("bluetooth action -> " + action);
		
			// Only this action changes state; the adapter is read again, and EXTRA_STATE is only
			// logged.
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) 
			{
				LogMsg.e("bluetooth state -> (" + 
						intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) + ")");
				
				checkBluetoothProtect();
			}
			
			else if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
			{		
				NetworkUtil networkTypeUtil = new NetworkUtil(mContext);
				networkTypeUtil.getNetworkType();

				// This branch only logs; mStatus is not changed here.
				if ((mStatus == false) && (networkTypeUtil.isBluetoothEnable() == true)) //connection
				{			
					LogMsg.w("@@@ Bluetooth Connect @@@");
				}
				else if ((mStatus == true) && (networkTypeUtil.isBluetoothEnable() == false)) //disconnection
				{
					LogMsg.w("@@@ Bluetooth Disconnect @@@");
				}
			}
		}
	}
	
	private void checkBluetoothProtect()
	{
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Devices without Bluetooth have no default adapter, so nothing is checked or reported.
		if(adapter != null)
		{
			int state = adapter.getState();
			// Transitional states such as turning on or off change nothing, and since state holds
			// one value only one of the two transitions can fire per call.
			if (mStatus == false && state == BluetoothAdapter.STATE_ON)
			{
				LogMsg.w("@@@ Bluetooth Connect @@@");
				mStatus = true;
				
				if(isLogSendFlag)
				{
					int iRetryCnt = 0;
					int iReVal = -1;
					// Only non-zero returns are counted; a 0 ends the loop and an exception ends
					// it at once, so there are at most three calls, e.g. returns 1, 1, 0 take
					// three.
					while(iRetryCnt < 3)
					{
						try {
							iReVal = mTMCMCore.putEventLog("A006");
							if(iReVal == 0)
								break;
							else
								iRetryCnt++;
							
						} catch (Exception e) {
							e.printStackTrace();
							break;
						}
					}
				}

				
				noticeProtect();
			}
			
			// Turning off notifies but sends no event log.
			if (mStatus == true && state == BluetoothAdapter.STATE_OFF)
			{
				LogMsg.w("@@@ Bluetooth Disconnect @@@");
				mStatus = false;
				noticeProtect();
			}
		}
	}
}
