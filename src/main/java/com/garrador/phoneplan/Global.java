/*
 * Keeps the maximum volumes of the call, ring and alarm streams in static fields; initStream has
 * to run first, or each getter returns 0.
 */
package com.garrador.phoneplan;

import android.media.AudioManager;

public class Global {
	private static int maxVoice,maxRing,maxAlarm;
	public static int getMaxVoice() {
		return maxVoice;
	}

	public static int getMaxRing() {
		return maxRing;
	}

	public static int getMaxAlarm() {
		return maxAlarm;
	}

	public static void initStream(AudioManager manager)
	{
		maxVoice=manager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		maxRing=manager.getStreamMaxVolume(AudioManager.STREAM_RING);
		maxAlarm=manager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
	}
}
