/*
 * Runs the app once and prints its state instead of asserting anything. It resolves the launcher's
 * activity from the package's launch intent and prints each list row: headings alone, plans with
 * their volumes and on/off switches. It then builds the service that this activity started and
 * prints the volumes the service set and the time of its next alarm.
 */
package com.garrador.phoneplan;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garrador.phoneplan.infos.PlanItem;
import com.garrador.phoneplan.service.PlanExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Date;

/**
 * Starts the app on Robolectric, Android's stand-in here: launches the launcher's activity, prints
 * its plan list, then creates the service that it asked for and prints what the service set. Run
 * by the README's start command; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The launch intent comes from the manifest, so the activity built is whichever one the
		// launcher would open; asSubclass fails at once if it is not an ActPlan.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends ActPlan> main = Class.forName(launch.getComponent().getClassName())
				.asSubclass(ActPlan.class);
		ActPlan act = Robolectric.buildActivity(main, launch).setup().get();

		ListView list = (ListView) act.findViewById(R.id.planlist);
		ListAdapter adapter = list.getAdapter();
		System.out.println("== " + act.getTitle() + ": time, voice, alarm, ring, vibrate (ring, sms), airplane");
		int[] fields = { R.id.is_time, R.id.is_voice, R.id.is_alarm, R.id.is_ring };
		for (int n = 0; n < adapter.getCount(); n++) {
			View row = adapter.getView(n, null, list);
			// Disabled rows are the weekday headings, which have only a weekday name to print.
			if (!adapter.isEnabled(n)) {
				System.out.println(((TextView) row.findViewById(R.id.is_week)).getText());
				continue;
			}
			StringBuilder line = new StringBuilder("   ");
			for (int id : fields)
				line.append(((TextView) row.findViewById(id)).getText()).append("  ");
			// The switches come from the PlanItem behind the row, not from the row's views.
			PlanItem item = (PlanItem) adapter.getItem(n);
			line.append(item.isRingVibrate() ? "on" : "off").append('/')
					.append(item.isSmsVibrate() ? "on" : "off").append("  ")
					.append(item.isAirPlan() ? "on" : "off");
			System.out.println(line);
		}

		// The intent the activity sent to the service while starting up, reused so the service
		// starts the way the app started it.
		Intent asked = shadowOf(app).getNextStartedService();
		// The service stops itself when storage isn't mounted, so storage is mounted before
		// create().
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildService(PlanExecutor.class, asked).create();
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		System.out.println("== " + asked.getComponent().getShortClassName() + " at "
				+ Util.formatDate(new Date(), "EEEE HH:mm") + " set: ring "
				+ am.getStreamVolume(AudioManager.STREAM_RING) + ", voice "
				+ am.getStreamVolume(AudioManager.STREAM_VOICE_CALL) + ", alarm "
				+ am.getStreamVolume(AudioManager.STREAM_ALARM));
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The earliest alarm the service scheduled, formatted in the default zone.
		System.out.println("   next alarm: " + Util.formatDate(
				new Date(shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs()), "EEEE HH:mm:ss"));
	}
}
