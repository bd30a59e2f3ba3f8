/*
 * Checks the temporary-state screen and the home-screen widget. On confirm, ActTemporary turns its
 * duration and state controls into a TempState, stores it, broadcasts it and finishes. The widget
 * starts the plan service, and its buttons open that screen or send a cancel broadcast.
 * ActPlanTest also uses lastBroadcast() to find the app's broadcasts.
 */
package com.garrador.phoneplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garrador.phoneplan.db.DataHelper;
import com.garrador.phoneplan.infos.TempState;
import com.garrador.phoneplan.service.PlanExecutor;
import com.garrador.phoneplan.widget.MyWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TemporaryWidgetTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static SeekBar bar(ActTemporary screen, int id) {
		return (SeekBar) screen.findViewById(id);
	}

	/**
	 * Searches from the end, so when several broadcasts have the action the newest one is
	 * returned; null if none was sent.
	 */
	static Intent lastBroadcast(String action) {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (int n = sent.size() - 1; n >= 0; n--)
			if (action.equals(sent.get(n).getAction()))
				return sent.get(n);
		return null;
	}

	@Test
	public void storesTheTemporaryStateAndBroadcastsItWithItsMinutes() {
		ActTemporary screen = Robolectric.setupActivity(ActTemporary.class);
		bar(screen, R.id.dti_time_hour).setProgress(2);
		// 2 hours and 15 minutes, sent as 2 × 60 + 15 = 135 minutes.
		bar(screen, R.id.dti_time_minute).setProgress(15);
		bar(screen, R.id.di_ring).setProgress(3);
		((CheckBox) screen.findViewById(R.id.di_aire_plan)).setChecked(true);
		screen.findViewById(R.id.di_ok).performClick();
		assertTrue(screen.isFinishing());
		// The broadcast carries the state as a serializable extra named state.
		TempState sent = (TempState) lastBroadcast(ActTemporary.MSG_APPLY_TEMP).getSerializableExtra("state");
		assertEquals(135, sent.getMinutes());
		assertEquals(3, sent.getRing());
		assertTrue(sent.isAirPlan());
		// The same state is also stored, so it can be read back from the database.
		DataHelper db = new DataHelper(app, Util.DB_NAME, null, 0);
		assertEquals(3, db.getTempState().getRing());
		assertTrue(db.getTempState().isAirPlan());
	}

	@Test
	public void aBlankSilentTimesFieldAppliesTheStateWithNone() {
		ActTemporary screen = Robolectric.setupActivity(ActTemporary.class);
		((EditText) screen.findViewById(R.id.di_silent_times)).setText("");
		screen.findViewById(R.id.di_ok).performClick();
		assertTrue(screen.isFinishing());
		TempState sent = (TempState) lastBroadcast(ActTemporary.MSG_APPLY_TEMP).getSerializableExtra("state");
		assertEquals(0, sent.getSilentTimes());
	}

	@Test
	public void aZeroDurationBecomesOneMinuteAndCancelCloses() {
		ActTemporary screen = Robolectric.setupActivity(ActTemporary.class);
		// With the hour at 0 the minute bar reads 1 and the view reads 00:01, so the duration
		// never reaches zero.
		bar(screen, R.id.dti_time_hour).setProgress(0);
		assertEquals(1, bar(screen, R.id.dti_time_minute).getProgress());
		assertEquals("00:01", ((TextView) screen.findViewById(R.id.dti_time_view)).getText().toString());
		screen.findViewById(R.id.di_cancel).performClick();
		assertTrue(screen.isFinishing());
		// Cancel closes the screen without sending anything.
		assertEquals(null, lastBroadcast(ActTemporary.MSG_APPLY_TEMP));
	}

	@Test
	public void theWidgetStartsTheServiceAndWiresItsButtons() {
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		// Creating the widget runs its update, which starts PlanExecutor.
		View widget = shadowOf(widgets).getViewFor(shadowOf(widgets).createWidget(MyWidget.class, R.layout.widget));
		assertEquals(PlanExecutor.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		widget.findViewById(R.id.w_apply).performClick();
		assertEquals(ActTemporary.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		widget.findViewById(R.id.w_cancel).performClick();
		// The cancel broadcast only shows up in the list after the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(lastBroadcast(MyWidget.MSG_TEMPORARY_CANCEL) != null);
	}
}
