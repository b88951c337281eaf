/*
 * Detects another app holding the microphone by polling once a second on a background thread, and
 * reports each time it finds the mic busy. A poll that cannot open and start an AudioRecord sets
 * mStatus, calls noticeProtect, mutes the music stream if asked and sends an event log. mStatus is
 * cleared after every sleep, so a mic busy for three polls gives three notices. Start and resume
 * replace the polling thread; pause stops it, puts back the saved music volume when muting is on,
 * then stops protection.
 */
package com.dalvilia.mcm.module;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.dalvilia.common.util.LogMsg;

/**
 * 오디오 레코딩 프로텍트 모듈
 */
class TMCMAudioRecode extends TMCMModule {

	private AudioRecord recorder = null;
	final int SAMPLE_RATE = 44100;
	private Context context;
	/**
	 * At most one polling thread is kept here; checkMIC stops the old one before starting another.
	 */
	private AudioCheckThread audioCheckThread = null;

	AudioManager audioManager = null;
	private boolean isAudioVolumZero = false;
	/**
	 * Music volume saved before muting and restored by pauseProtect; it stays 0 until
	 * setZeroVolume has seen a nonzero volume.
	 */
	private int deviceVolum;
	
	protected TMCMAudioRecode(Context context, TMCMCore core, Callback callbackListener, boolean isRunning) 
	{
		super(17, context, core, callbackListener, isRunning);

	}

	@Override
	protected void startProtect()
	{
		super.startProtect();
		LogMsg.w("<< START AudioRecode Protect >>");
		checkMIC();
	}
	
	private void checkMIC(){
		// The old poller is stopped first so only one thread keeps polling for this object.
		stopCheckMicThread();
		audioCheckThread = new AudioCheckThread(); 
		audioCheckThread.start();   
	}
	
	public void stopCheckMicThread(){
		LogMsg.d("<< stopCheckMicThread >>");
		if (audioCheckThread != null) {			
			// Only clears the flag without interrupting, so the thread exits after its current
			// probe and sleep, up to about a second later.
			audioCheckThread.finishThread();
			audioCheckThread = null;
		}
	}
	
	private class AudioCheckThread extends Thread
	{
		/**
		 * volatile so a flag cleared from another thread is seen by the loop.
		 */
		private volatile boolean flag = true;

		void finishThread(){
	    	flag = false;
	    }
		
		@Override
		public void run(){
			while(flag){
				boolean isUseMic = validateMicAvailability();
				LogMsg.d("isUseMic : " + isUseMic + ", mStatus : " + mStatus);
				if(!mStatus && !isUseMic){

						LogMsg.w("@@@ Audio Recode notice @@@ isAudioVolumZero : "+isAudioVolumZero);
						mStatus = true;
						noticeProtect();
					
					if(isAudioVolumZero){
						setZeroVolume();					
					}
					if(isLogSendFlag){
							// Up to three attempts; the loop stops at the first return of 0 or at
							// the first exception.
							for(int i=0;i<3;i++){
								try {
									int reVal = mTMCMCore.putEventLog("A019");
									if(reVal == 0)
										break;
								} catch (Exception e) {
									e.printStackTrace();
									break;
								}
							}
						}				
					
				}
				// An interrupt during the sleep is only printed; the loop ends only when
				// finishThread clears the flag.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

					// Cleared every cycle, so a busy microphone triggers a fresh notice on each
					// poll.
					mStatus = false;
				
				
			}
		}
	}
	
	@Override
	protected void resumeProtect()
	{
		super.resumeProtect();
		LogMsg.w("<< RESUME AudioRecode Protect >>");
		checkMIC();
	}
	
	@Override
	protected void pauseProtect() 
	{	
		stopCheckMicThread();
		if(isAudioVolumZero){
			try {
				// If setZeroVolume has never run, audioManager is still null and the exception is
				// caught here; deviceVolum then still holds 0.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						deviceVolum,
						AudioManager.FLAG_PLAY_SOUND);
				LogMsg.w("<< START AudioRecode pauseProtect >> streamVolume : " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		// Protection stops last, after the thread is stopped and the volume restored.
		stopProtect();
	}
	
	@Override
	protected void stopProtect() 
	{
		super.stopProtect();
	}
	
	/**
	 * Returns true only when a fresh AudioRecord starts in the stopped state and then reaches the
	 * recording state. A recorder that throws, as a busy microphone does, counts as in use.
	 */
	private synchronized boolean validateMicAvailability() 
	{
		// Raises the priority of the calling thread, which is the poller, and it stays raised for
		// later polls.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);

		// If no listed rate works this is 0, the AudioRecord constructor then throws, and the
		// catch below counts the mic as in use.
		int sampleRate = getValidSampleRates();
		int min = AudioRecord.getMinBufferSize(SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
		// If the query fails, the buffer falls back to one second of 16-bit mono at the chosen
		// rate, e.g. 16000 gives 32000 bytes.
		if(min == AudioRecord.ERROR || min == AudioRecord.ERROR_BAD_VALUE) {
			min = sampleRate * 2;
		}
	
		boolean isUse = true;
		try {			
			if (recorder != null) 
			{
				LogMsg.w("<< validateMicAvailability >> recorder not null : ");
				// A recorder left from an earlier call is released before a new one takes the
				// microphone.
				recorder.release();
			}	
			
			recorder = null;
			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
					sampleRate,
					AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_DEFAULT,
					min);
			
			isUse = (recorder.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED);
			
			recorder.startRecording();
			
			if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) 
			{
				recorder.stop();
				isUse = false;
			}	
			recorder.stop();
		} catch (Exception e) {
			e.printStackTrace();
			isUse = false;
		} finally {
			// Released on every path so the probe does not hold the microphone between polls.
			if (recorder != null) {
				LogMsg.w("<< validateMicAvailability >> getRecordingState : " + recorder.getRecordingState());
				recorder.release();
				recorder = null;
			}
		} 
		return isUse;
	}

	private int getValidSampleRates() 
	{
		// The rates rise and each success overwrites result, so the highest supported one wins; if
		// only 8000 and 16000 succeed the answer is 16000, and if none do it is 0.
		final int []rates = new int[] { 8000, 11025, 16000, 22050, 44100 };
		int result = 0;
		for (int rate : rates) 
		{
			int size = AudioRecord.getMinBufferSize(
					rate,
					AudioFormat.CHANNEL_IN_DEFAULT,
					AudioFormat.ENCODING_PCM_16BIT);
			if (size > 0) 
			{
				result = rate;
			}
		}
		return result;
	}
	
	/**
	 * mContext must be an Activity here; any other Context makes the cast throw on the polling
	 * thread.
	 */
	private void setZeroVolume() {
			((Activity)mContext).setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    	audioManager = null;
			audioManager = (AudioManager)mContext
					.getSystemService(Context.AUDIO_SERVICE);
			
			// Saves the current volume so pauseProtect can put it back. A volume this method already
			// set to 0 is not saved over it.
			int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (volume != 0) {
				deviceVolum = volume;
			}
	
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0,
					AudioManager.FLAG_PLAY_SOUND);
	}
	
	/**
	 * Read by the polling thread at its next notice and by pauseProtect.
	 */
	public void setAudioVolumZeroFlag(boolean flag){
		isAudioVolumZero = flag;
	}
}
