/*
 * Host activity: it registers a receiver for protection codes, initialises and starts TMAS with a
 * server URL taken from its start intent, and forwards resume, pause and destroy to the matching
 * TMAS calls. SampleApp reads protectionCodes and initResult after driving it.
 */
package com.dalvilia.sample;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.dalvilia.tmas.TMAS;

import java.util.ArrayList;
import java.util.List;

/**
 * What a host app does: it starts the SDK with its server, drives it through its own lifecycle and
 * listens for the protection codes.
 */
public class SampleActivity extends Activity {
	public static final String EXTRA_SERVER_URL = "server_url";

	public final List<Integer> protectionCodes = new ArrayList<Integer>();
	public int initResult;

	private final TMAS mTMAS = new TMAS();
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the extra adds 0.
			protectionCodes.add(intent.getIntExtra("dalvilia.mcm.message", 0));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before init and start so codes broadcast while TMAS starts are not missed.
		registerReceiver(mReceiver, new IntentFilter("com.dalvilia.mcm.receiver"));
		initResult = mTMAS.init(this, "sample-user", "sample-company", getIntent().getStringExtra(EXTRA_SERVER_URL));
		mTMAS.startTMAS(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mTMAS.resumeTMAS(this);
	}

	@Override
	protected void onPause() {
		mTMAS.pauseTMAS(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Teardown runs in reverse of onCreate: TMAS stops before the receiver goes.
		mTMAS.stopTMAS(this);
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
}
