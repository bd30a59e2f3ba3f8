package com.garrador.phoneplan.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.provider.Settings;

import com.garrador.phoneplan.Global;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PlanExecutorTest {
	private static final TimeZone ZONE = TimeZone.getDefault();
	private final Application app = RuntimeEnvironment.getApplication();
	private final AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

	/** Moves the default zone so that the local clock reads this hour now, on today's UTC date. */
	static void localHour(int hour) {
		int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(new SimpleTimeZone((hour - utc) * 3600000, "test"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(ZONE);
	}

	private PlanExecutor startService() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return Robolectric.buildService(PlanExecutor.class).create().get();
	}

	private long alarmAt() {
		return shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs();
	}

	private static long todayAt(int hour) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private int airplane() {
		return Settings.System.getInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, -1);
	}

	@Test
	public void appliesTheCurrentPlanAndSetsTheAlarmForTheNext() {
		localHour(12);
		startService();
		assertEquals(Global.getMaxRing() - 1, am.getStreamVolume(AudioManager.STREAM_RING));
		assertEquals(Global.getMaxVoice() - 2, am.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		assertEquals(Global.getMaxAlarm() - 1, am.getStreamVolume(AudioManager.STREAM_ALARM));
		assertEquals(0, airplane());
		long late = alarmAt() - todayAt(22);
		assertTrue("alarm " + late + " ms after 22:00", late >= 1000 && late <= 61000);
	}
}
