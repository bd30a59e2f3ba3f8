/*
 * Drives the plan screen through Robolectric: each test opens ActPlan on a fresh database, works
 * its list, dialogs and buttons by clicking views, and checks both the rows the list adapter
 * builds and the plans DataHelper stores. Unless store() puts plans in first, the first listing
 * fills in a default week of 21 rows, a heading then 06:00 and 22:00 for each weekday, backed by
 * 14 stored plans. The dialog helpers run the main looper before reading the newest dialog,
 * because a dialog that a click opens only appears once the posted work has run.
 */
package com.garrador.phoneplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garrador.phoneplan.db.DBOPlanItem;
import com.garrador.phoneplan.db.DataHelper;
import com.garrador.phoneplan.dialogs.DlgHelp;
import com.garrador.phoneplan.infos.ItemSortor;
import com.garrador.phoneplan.infos.PlanItem;
import com.garrador.phoneplan.service.PlanExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActPlanTest {
	/**
	 * Weekday checkboxes of the time dialog, indexed like Date.getDay() with 0 for Sunday;
	 * newTimePoint() and day() depend on this order.
	 */
	private static final int[] DAYS = { R.id.dti_w0, R.id.dti_w1, R.id.dti_w2, R.id.dti_w3,
			R.id.dti_w4, R.id.dti_w5, R.id.dti_w6 };
	/**
	 * Times of day in milliseconds after midnight, the form PlanItem.getTime() uses; 6 hours is
	 * 21600000.
	 */
	private static final long H6 = 6 * Util.A_HOUR, H22 = 22 * Util.A_HOUR;
	private ActPlan act;
	private ListView list;

	private void open() {
		act = Robolectric.setupActivity(ActPlan.class);
		list = (ListView) act.findViewById(R.id.planlist);
	}

	/**
	 * A new helper on each call, so every check reads the stored rows as they are at that moment.
	 */
	private DataHelper db() {
		return new DataHelper(RuntimeEnvironment.getApplication(), Util.DB_NAME, null, 0);
	}

	/** Stores these plans before the app first lists them, so no default week is made. */
	private void store(int week, long time, int ring) {
		PlanItem plan = new PlanItem();
		plan.setSilent();
		plan.setWeek(week);
		plan.setTime(time);
		plan.setRing(ring);
		db().insertPlan(new DBOPlanItem(plan));
	}

	private PlanItem stored(int week, long time) {
		for (PlanItem plan : db().listPlanItems())
			if (plan.getWeek() == week && plan.getTime() == time)
				return plan;
		return null;
	}

	private String text(int row, int id) {
		// Builds the row view afresh from the adapter with no view to reuse, so it reads the row
		// as it would be drawn now.
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private int rows() {
		return list.getAdapter().getCount();
	}

	private Dialog click(int id) {
		act.findViewById(id).performClick();
		return dialog();
	}

	private static Dialog dialog() {
		// Runs the posted main-looper work first; the dialog a click shows is only registered
		// after that.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	private static Dialog click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		return dialog();
	}

	private Dialog functions(int row) {
		// A null view is enough, since the row position picks the plan; the functions dialog this
		// opens is then the newest dialog.
		list.performItemClick(null, row, row);
		return dialog();
	}

	private static CheckBox day(Dialog time, int day) {
		return (CheckBox) time.findViewById(DAYS[day]);
	}

	/** Opens the new time point's state dialog for these weekdays at 07:30. */
	private Dialog newTimePoint(int... days) {
		// Checks the wanted days before clearing the others, because unchecking the last checked
		// weekday checks all seven; binarySearch needs the days in ascending order.
		Dialog time = click(R.id.btn_new_port);
		for (int d : days)
			if (!day(time, d).isChecked())
				day(time, d).performClick();
		for (int n = 0; n < 7; n++)
			if (day(time, n).isChecked() && Arrays.binarySearch(days, n) < 0)
				day(time, n).performClick();
		((SeekBar) time.findViewById(R.id.dti_time_hour)).setProgress(7);
		((SeekBar) time.findViewById(R.id.dti_time_minute)).setProgress(30);
		// Confirming the time opens the state dialog and already adds the new rows to the list
		// before the state is saved, as the cancel test shows.
		return click(time, R.id.dti_ok);
	}

	@Test
	public void opensOnTheDefaultWeekAndAsksForTheService() {
		open();
		String[] days = act.getResources().getStringArray(R.array.week_name);
		assertEquals("星期日", days[0]);
		// 21 rows are 7 weekdays, each with a heading plus plans at 06:00 and 22:00, so weekday d
		// has its heading at row 3d.
		assertEquals(21, rows());
		for (int d = 0; d < 7; d++) {
			assertEquals(days[d], text(3 * d, R.id.is_week));
			assertEquals("06:00", text(3 * d + 1, R.id.is_time));
			assertEquals("22:00", text(3 * d + 2, R.id.is_time));
		}
		// Opening the screen also starts PlanExecutor.
		assertEquals(PlanExecutor.class.getName(), shadowOf(act.getApplication())
				.getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void addsATimePointForEachChosenWeekday() {
		open();
		// Monday and Tuesday at 07:30, which is 7.5 hours or 27000000 ms.
		Dialog state = newTimePoint(1, 2);
		((SeekBar) state.findViewById(R.id.di_ring)).setProgress(1);
		click(state, R.id.di_ok);
		// Two rows more: Monday's 07:30 lands at row 5, between 06:00 at 4 and 22:00 at 6, and
		// Tuesday's at row 9, after its heading at 7 and its 06:00 at 8.
		assertEquals(23, rows());
		assertEquals("07:30", text(5, R.id.is_time));
		assertEquals("1/" + Global.getMaxRing(), text(5, R.id.is_ring));
		assertEquals("07:30", text(9, R.id.is_time));
		assertEquals(1, stored(1, 27000000L).getRing());
		assertEquals(1, stored(2, 27000000L).getRing());
		// The 14 default plans plus one for each chosen day.
		assertEquals(16, db().listPlanItems().size());
	}

	@Test
	public void cancelInTheStateDialogDropsTheUnsavedRows() {
		open();
		Dialog state = newTimePoint(1, 2);
		assertEquals(23, rows());
		// Cancel removes both unsaved rows, so Monday's 22:00 is back at row 5 and nothing new is
		// stored.
		click(state, R.id.di_cancel);
		assertEquals(21, rows());
		assertEquals("22:00", text(5, R.id.is_time));
		assertEquals(14, db().listPlanItems().size());
	}

	@Test
	public void editsAPlansTime() {
		open();
		// Row 1 is Sunday's 06:00 plan; editing a time hides the weekday choice, since the plan
		// keeps its day.
		Dialog time = click(functions(1), R.id.df_edit_time);
		assertEquals("06:00", ((TextView) time.findViewById(R.id.dti_time_view)).getText().toString());
		assertEquals(View.GONE, time.findViewById(R.id.dti_weeks).getVisibility());
		((SeekBar) time.findViewById(R.id.dti_time_hour)).setProgress(8);
		click(time, R.id.dti_ok);
		assertEquals("08:00", text(1, R.id.is_time));
		// The plan moves rather than copies: nothing is left at 06:00, and the default ring of the
		// maximum less one moves with it.
		assertEquals(null, stored(0, H6));
		assertEquals(Global.getMaxRing() - 1, stored(0, 8 * Util.A_HOUR).getRing());
	}

	@Test
	public void editsAPlansState() {
		open();
		// Row 2 is Sunday's 22:00 plan, which the default week stores with airplane mode on.
		Dialog state = click(functions(2), R.id.df_edit_state);
		CheckBox airplane = (CheckBox) state.findViewById(R.id.di_aire_plan);
		assertTrue(airplane.isChecked());
		airplane.performClick();
		((SeekBar) state.findViewById(R.id.di_ring)).setProgress(4);
		click(state, R.id.di_ok);
		assertEquals("4/" + Global.getMaxRing(), text(2, R.id.is_ring));
		assertFalse(stored(0, H22).isAirPlan());
		assertEquals(4, stored(0, H22).getRing());
	}

	@Test
	public void aBlankSilentTimesFieldSavesTheStateWithNone() {
		open();
		Dialog state = click(functions(2), R.id.df_edit_state);
		((SeekBar) state.findViewById(R.id.di_ring)).setProgress(4);
		((EditText) state.findViewById(R.id.di_silent_times)).setText("");
		// An empty silent-times field doesn't block saving: the dialog closes and the count is
		// stored as 0.
		click(state, R.id.di_ok);
		assertFalse(state.isShowing());
		assertEquals(4, stored(0, H22).getRing());
		assertEquals(0, stored(0, H22).getSilentTimes());
	}

	@Test
	public void deletesAPlan() {
		open();
		click(functions(1), R.id.df_del_plan);
		// One row fewer, so Sunday's 22:00 moves up to row 1 and 13 plans remain.
		assertEquals(20, rows());
		assertEquals("22:00", text(1, R.id.is_time));
		assertEquals(null, stored(0, H6));
		assertEquals(13, db().listPlanItems().size());
	}

	@Test
	public void refusesToDeleteTheLastPlan() {
		// A single stored plan keeps the default week out, leaving Wednesday's heading and this
		// one plan as the 2 rows.
		store(3, H6, 2);
		open();
		click(functions(1), R.id.df_del_plan);
		// Deleting is refused with a toast, and both the plan and its row stay.
		assertEquals(act.getString(R.string.alert_only_1plan), ShadowToast.getTextOfLatestToast());
		assertEquals(2, rows());
		assertEquals(1, db().listPlanItems().size());
	}

	@Test
	public void copiesAPlanToOtherWeekdays() {
		// Two plans on Sunday, so the list starts with 3 rows.
		store(0, H6, 2);
		store(0, H22, 0);
		open();
		click(functions(1), R.id.df_apply_to_other);
		AlertDialog weeks = (AlertDialog) dialog();
		// Picks items 3 and 5 of the weekday list, Wednesday and Friday, then confirms.
		weeks.getListView().performItemClick(null, 3, 3);
		weeks.getListView().performItemClick(null, 5, 5);
		weeks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The confirm button's work finishes on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		// Sunday's heading and two plans come first, then a heading and a copied 06:00 plan for
		// each chosen day: 3 + 2 + 2 rows, with Wednesday's heading at row 3.
		assertEquals(7, rows());
		assertEquals("星期三", text(3, R.id.is_week));
		assertEquals("06:00", text(4, R.id.is_time));
		assertEquals(2, stored(3, H6).getRing());
		assertEquals(2, stored(5, H6).getRing());
		// Changing the plans also sends this broadcast.
		assertNotNull(TemporaryWidgetTest.lastBroadcast(ActPlan.MSG_PLAN_CHANGED));
	}

	@Test
	public void savesImportantNumbersOneALine() {
		open();
		Dialog numbers = click(R.id.btn_important);
		((EditText) numbers.findViewById(R.id.dip_pn)).setText("10086\n95555\n");
		click(numbers, R.id.dip_ok);
		assertEquals("10086\n95555", db().listPhone());
		assertFalse(numbers.isShowing());
	}

	@Test
	public void aBlankEntryKeepsTheStoredNumbers() {
		db().insertPhone("10086");
		open();
		Dialog numbers = click(R.id.btn_important);
		EditText field = (EditText) numbers.findViewById(R.id.dip_pn);
		assertEquals("10086", field.getText().toString());
		// A field of only spaces counts as blank and leaves the stored number as it was.
		field.setText("  ");
		click(numbers, R.id.dip_ok);
		assertEquals("10086", db().listPhone());
	}

	@Test
	public void opensHelpAndExits() {
		open();
		Dialog help = click(R.id.btn_help);
		assertTrue(help instanceof DlgHelp && help.isShowing());
		click(help, R.id.hp_close);
		assertFalse(help.isShowing());
		act.findViewById(R.id.btn_exit).performClick();
		assertTrue(act.isFinishing());
	}

	@Test
	public void uncheckingTheLastWeekdayChecksThemAll() {
		open();
		Dialog time = click(R.id.btn_new_port);
		// The new time dialog starts with only today checked; getDay() counts from Sunday, like
		// DAYS.
		int today = new Date().getDay();
		for (int n = 0; n < 7; n++)
			assertEquals(n == today, day(time, n).isChecked());
		day(time, today).performClick();
		for (int n = 0; n < 7; n++)
			assertTrue(day(time, n).isChecked());
	}

	@Test
	public void aWeekdayWithoutPlansGetsItsHeadingInWeekOrder() {
		store(0, H6, 2);
		store(6, H6, 2);
		open();
		// Sunday and Saturday have plans; adding Wednesday at 07:30 puts its heading between
		// theirs, giving Sunday rows 0–1, Wednesday rows 2–3 and Saturday rows 4–5.
		newTimePoint(3);
		assertEquals(6, rows());
		assertEquals("星期日", text(0, R.id.is_week));
		assertEquals("星期三", text(2, R.id.is_week));
		assertEquals("07:30", text(3, R.id.is_time));
		assertEquals("星期六", text(4, R.id.is_week));
	}

	@Test
	public void aTimeOfMinusOneDeletesTheWholeWeek() {
		open();
		// A time of -1 makes delPlan match every plan of the weekday, here Wednesday's two default
		// plans, which leaves 12.
		PlanItem week = new PlanItem();
		week.setWeek(3);
		week.setTime(-1);
		db().delPlan(new DBOPlanItem(week));
		List<PlanItem> plans = db().listPlanItems();
		assertEquals(12, plans.size());
		for (PlanItem plan : plans)
			assertTrue(plan.getWeek() != 3);
	}

	@Test
	public void twoHeadingsOfADayOrTwoPlansAtOneTimeSortAsEqual() {
		// The same weekday and time compare as 0, and so do two headings of one weekday.
		PlanItem one = new PlanItem(), two = new PlanItem();
		one.setWeek(2);
		two.setWeek(2);
		one.setTime(H6);
		two.setTime(H6);
		assertEquals(0, new ItemSortor().compare(one, two));
		one.setWeekLabel(true);
		two.setWeekLabel(true);
		assertEquals(0, new ItemSortor().compare(one, two));
	}

	@Test
	public void theInsertPointIsTheFirstPlanAfterTheWeekAndTime() {
		store(1, H22, 0);
		store(2, H6, 0);
		// Monday 22:00 and Tuesday 06:00 with their headings fill rows 0 to 3; the first plan
		// after Monday 23:00 is Tuesday's 06:00, at row 3 once the headings are counted.
		assertEquals(3, new PlanHelper(db()).getInsertPoint(1, 23 * Util.A_HOUR));
	}
}
