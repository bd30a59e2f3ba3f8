/*
 * Runs PlanExecutor against Robolectric's audio, alarm, telephony and notification services and
 * checks what each event leaves behind. Tests first move the default time zone with localHour() to
 * fix which stored plan is current, and start the service on mounted storage. They then drive it
 * by firing its scheduled alarm, sending broadcasts, clicking the widget or ActTemporary, or
 * changing the call state, and read the volumes, airplane mode and stored plans. In the default
 * week, 06:00 has a ring of the maximum less one with airplane off, and 22:00 has a ring of 0 with
 * airplane on.
 */
package com.garrador.phoneplan.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garrador.phoneplan.ActPlan;
import com.garrador.phoneplan.ActTemporary;
import com.garrador.phoneplan.Global;
import com.garrador.phoneplan.R;
import com.garrador.phoneplan.Util;
import com.garrador.phoneplan.db.DBOPlanItem;
import com.garrador.phoneplan.db.DataHelper;
import com.garrador.phoneplan.infos.PlanItem;
import com.garrador.phoneplan.infos.TempState;
import com.garrador.phoneplan.widget.MyWidget;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PlanExecutorTest {
	/**
	 * Saved once so that restoreZone can undo localHour after each test.
	 */
	private static final TimeZone ZONE = TimeZone.getDefault();
	private final Application app = RuntimeEnvironment.getApplication();
	private final AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

	/** Moves the default zone so that the local clock reads this hour now, on today's UTC date. */
	static void localHour(int hour) {
		// The offset is the wanted hour minus UTC's. For example, at 09:xx UTC, hour 12 gives a +3
		// hour zone, so only the hour moves and the minutes stay as they are.
		int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(new SimpleTimeZone((hour - utc) * Util.A_HOUR, "test"));
	}

	@After
	public void restoreZone() {
		// The default zone is shared by the whole JVM, so leaving it moved would shift the clock
		// of later tests.
		TimeZone.setDefault(ZONE);
	}

	private PlanExecutor startService() {
		// Mounted first, because without storage the service stops itself.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return Robolectric.buildService(PlanExecutor.class).create().get();
	}

	private long alarmAt() {
		// Milliseconds since the epoch of the earliest alarm the service has set.
		return shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs();
	}

	private static long todayAt(int hour) {
		// Read in the default zone, so after localHour() this is today at the given hour on the
		// moved clock.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void fireAlarm() throws Exception {
		// Sends the alarm's PendingIntent as the system would, then lets the service handle it on
		// the main looper.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		idle();
	}

	private int ring() {
		return am.getStreamVolume(AudioManager.STREAM_RING);
	}

	private DataHelper db() {
		return new DataHelper(app, Util.DB_NAME, null, 0);
	}

	/** Today's plan at this hour, as stored. */
	private PlanItem stored(int hour) {
		// getDay() uses the default zone, so it follows localHour().
		int today = new Date().getDay();
		for (PlanItem plan : db().listPlanItems())
			if (plan.getWeek() == today && plan.getTime() == hour * Util.A_HOUR)
				return plan;
		return null;
	}

	private void call(int state, String number) {
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Robolectric passes the new state and number to the registered phone-state listeners.
		shadowOf(phone).setCallState(state, number);
	}

	private int airplane() {
		// Returns -1 if the setting was never written, which tells an untouched setting apart from
		// off.
		return Settings.System.getInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, -1);
	}

	@Test
	public void appliesTheCurrentPlanAndSetsTheAlarmForTheNext() {
		// At local 12:00 the 06:00 plan is current and 22:00 is next.
		localHour(12);
		startService();
		assertEquals(Global.getMaxRing() - 1, ring());
		assertEquals(Global.getMaxVoice() - 2, am.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		assertEquals(Global.getMaxAlarm() - 1, am.getStreamVolume(AudioManager.STREAM_ALARM));
		assertEquals(0, airplane());
		// The alarm must land 1 to 61 seconds after 22:00 today.
		long late = alarmAt() - todayAt(22);
		assertTrue("alarm " + late + " ms after 22:00", late >= 1000 && late <= 61000);
	}

	@Test
	public void movesOnToTheNextPlanWhenTheAlarmFiresAndSavesTheOneItLeaves() throws Exception {
		localHour(21);
		startService();
		// Set by hand while the 06:00 plan holds.
		am.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
		localHour(22);
		// At 22:00 the alarm switches to the 22:00 plan, and the ring set by hand is written back
		// into the 06:00 plan it leaves.
		fireAlarm();
		assertEquals(0, ring());
		assertEquals(1, airplane());
		assertEquals(3, stored(6).getRing());
	}

	@Test
	public void withoutMountedStorageTheServiceStopsInsteadOfWaiting() throws Exception {
		// Left unmounted so the service starts without storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// A service that waits for the storage is let go after two seconds, and then runs on.
		Thread mount = new Thread(() -> {
			try {
				Thread.sleep(2000);
				ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			} catch (InterruptedException e) {
			}
		});
		mount.start();
		ServiceController<PlanExecutor> service = Robolectric.buildService(PlanExecutor.class).create();
		// interrupt and join end the mounting thread before the next test, so it can't mount
		// storage later.
		mount.interrupt();
		mount.join();
		// The service has to have stopped itself instead of waiting.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
	}

	@Test
	public void anotherAppsBroadcastsChangeNothing() throws Exception {
		localHour(12);
		startService();
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		// Installs another package so that a context of it can send the broadcast.
		shadowOf(app.getPackageManager()).installPackage(other);
		TempState state = new TempState();
		state.setRing(2);
		state.setMinutes(30);
		// The same action with a TempState of ring 2, sent from another package, leaves the
		// current plan's ring in place.
		app.createPackageContext(other.packageName, 0)
				.sendBroadcast(new Intent(ActTemporary.MSG_APPLY_TEMP).putExtra("state", state));
		idle();
		assertEquals(Global.getMaxRing() - 1, ring());
	}

	@Test
	public void reloadsWhenThePlansChange() {
		localHour(12);
		startService();
		PlanItem plan = stored(6);
		plan.setRing(2);
		// editPlan finds the plan by its old week and time; the broadcast makes the running
		// service load the change.
		db().editPlan(new DBOPlanItem(plan), plan.getWeek(), plan.getTime());
		app.sendBroadcast(new Intent(ActPlan.MSG_PLAN_CHANGED));
		idle();
		assertEquals(2, ring());
	}

	private View widget() {
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		return shadowOf(widgets).getViewFor(shadowOf(widgets).createWidget(MyWidget.class, R.layout.widget));
	}

	/** Sets a temporary state of 30 minutes with the ring at 2 on ActTemporary and confirms it. */
	private void temporary() {
		ActTemporary screen = Robolectric.setupActivity(ActTemporary.class);
		((SeekBar) screen.findViewById(R.id.dti_time_hour)).setProgress(0);
		((SeekBar) screen.findViewById(R.id.dti_time_minute)).setProgress(30);
		((SeekBar) screen.findViewById(R.id.di_ring)).setProgress(2);
		screen.findViewById(R.id.di_ok).performClick();
		idle();
	}

	@Test
	public void aTemporaryStateHoldsUntilTheWidgetCancelsIt() {
		localHour(12);
		startService();
		View widget = widget();
		// The lower bound is taken before the state is set, so the alarm must fall 30 minutes plus
		// a second after some moment within temporary().
		long before = System.currentTimeMillis() + 30 * Util.A_MINUTE + 1000;
		temporary();
		assertEquals(2, ring());
		long at = alarmAt();
		// The end of the temporary state, not the 22:00 plan, is now the next alarm.
		assertTrue(at >= before && at <= System.currentTimeMillis() + 30 * Util.A_MINUTE + 1000);
		TextView text = (TextView) widget.findViewById(R.id.w_txt);
		assertEquals(app.getString(R.string.w_txt_cancel), text.getText().toString());
		View cancel = widget.findViewById(R.id.w_cancel);
		assertEquals(View.VISIBLE, cancel.getVisibility());
		assertEquals(View.GONE, widget.findViewById(R.id.w_apply).getVisibility());
		// The cancel button shows the end time as HH:mm.
		assertEquals(Util.formatDate(new Date(System.currentTimeMillis() + 30 * Util.A_MINUTE), "HH:mm"),
				((TextView) cancel).getText().toString());
		cancel.performClick();
		idle();
		// Cancelling returns to the current plan's ring and swaps the buttons back.
		assertEquals(Global.getMaxRing() - 1, ring());
		assertEquals(app.getString(R.string.w_txt_start), text.getText().toString());
		assertEquals(View.GONE, cancel.getVisibility());
		assertEquals(View.VISIBLE, widget.findViewById(R.id.w_apply).getVisibility());
	}

	@Test
	public void aRebuiltWidgetKeepsTheTemporaryStateAndItsButtons() throws Exception {
		localHour(12);
		startService();
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		// Every update builds the widget's views from the layout again, so only what the update
		// sets survives.
		shadowOf(widgets).setAlwaysRecreateViewsDuringUpdate(true);
		int id = shadowOf(widgets).createWidget(MyWidget.class, R.layout.widget);
		temporary();
		// A widget update for its id rebuilds it, and the cancel button is still shown.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		idle();
		assertEquals(View.VISIBLE, shadowOf(widgets).getViewFor(id).findViewById(R.id.w_cancel).getVisibility());
		// A new process starts without the widget's static views.
		Field views = MyWidget.class.getDeclaredField("rmv");
		views.setAccessible(true);
		// Clears the static field by reflection; the plan-changed broadcast after it must still
		// leave a cancel button that works.
		views.set(null, null);
		app.sendBroadcast(new Intent(ActPlan.MSG_PLAN_CHANGED));
		idle();
		shadowOf(widgets).getViewFor(id).findViewById(R.id.w_cancel).performClick();
		idle();
		assertEquals(Global.getMaxRing() - 1, ring());
	}

	@Test
	public void theTemporaryStateEndsWhenItsMinutesAreUp() throws Exception {
		localHour(12);
		startService();
		// The ring that the temporary state interrupts.
		am.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
		temporary();
		assertEquals(2, ring());
		// The next alarm is the state's end, 30 minutes on and so earlier than 22:00; the ring
		// from before comes back and is saved into the 06:00 plan.
		fireAlarm();
		assertEquals(3, ring());
		assertEquals(3, stored(6).getRing());
	}

	@Test
	public void aRepeatedCallerRingsAndTheSettingsComeBackAfterTheCall() {
		// At 23:00 the 22:00 plan is current, with the ring off.
		localHour(23);
		startService();
		assertEquals(0, ring());
		call(TelephonyManager.CALL_STATE_RINGING, "555");
		call(TelephonyManager.CALL_STATE_IDLE, "");
		// A second ring from the same number stays silent; the third one rings at the maximum less
		// one.
		call(TelephonyManager.CALL_STATE_RINGING, "555");
		assertEquals(0, ring());
		call(TelephonyManager.CALL_STATE_IDLE, "");
		call(TelephonyManager.CALL_STATE_RINGING, "555");
		assertEquals(Global.getMaxRing() - 1, ring());
		call(TelephonyManager.CALL_STATE_IDLE, "");
		// After the call ends, the settings come back about two seconds later: still ringing at
		// 1.9 s, silent by 2.1 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertEquals(Global.getMaxRing() - 1, ring());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(0, ring());
	}

	@Test
	public void importantNumbersRingOnTheirEndAndNoSilentTimesMeansNoRing() {
		localHour(23);
		PlanItem plan = stored(22);
		// With silent times at 0 a repeated number never gets through, which three rings check.
		plan.setSilentTimes(0);
		db().editPlan(new DBOPlanItem(plan), plan.getWeek(), plan.getTime());
		// Stored numbers are one per line.
		db().insertPhone("10086\n12345");
		startService();
		for (int n = 0; n < 3; n++)
			call(TelephonyManager.CALL_STATE_RINGING, "555");
		assertEquals(0, ring());
		// +8612345 ends with the stored 12345, so it rings even though its prefix differs.
		call(TelephonyManager.CALL_STATE_RINGING, "+8612345");
		assertEquals(Global.getMaxRing() - 1, ring());
	}

	@Test
	public void debugPostsANotificationThatOpensThePlanScreen() {
		// debug() can be called on the service straight after create().
		startService().debug("plan applied");
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("plan applied", posted.get(0).tickerText.toString());
		// The notification's content intent opens ActPlan.
		Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(ActPlan.class.getName(), opens.getComponent().getClassName());
	}

	@Test
	public void theCurrentPlanWrapsToTheWeeksLastAndTheNextDelayWrapsToNextWeek() {
		localHour(12);
		int today = new Date().getDay();
		// With only 13:00 and 14:00 plans, none has begun by 12:00, so the current plan wraps back
		// to the week's last one, 14:00.
		PlanItem one = plan(today, 13), two = plan(today, 14);
		db().insertPlan(new DBOPlanItem(one));
		db().insertPlan(new DBOPlanItem(two));
		ServiceHelper helper = new ServiceHelper(app, am);
		assertEquals(14 * Util.A_HOUR, helper.getCurrent().getTime());
		PlanItem left = plan(today, 14);
		left.setNext(plan(today, 11));
		// Seconds aren't counted, so the expected delay uses whole minutes past noon.
		long sinceNoon = new Date().getMinutes() * (long) Util.A_MINUTE;
		// From 14:00 today the next plan is 11:00, which has already passed, so it is 11:00 a week
		// later; for example, at 12:20 the delay is 7 days less 1 hour 20 minutes.
		assertEquals(7L * Util.A_DAY - Util.A_HOUR - sinceNoon, helper.nextPlanDelayTimes(left));
	}

	private static PlanItem plan(int week, int hour) {
		PlanItem plan = new PlanItem();
		plan.setNormal();
		plan.setWeek(week);
		plan.setTime(hour * Util.A_HOUR);
		return plan;
	}
}
