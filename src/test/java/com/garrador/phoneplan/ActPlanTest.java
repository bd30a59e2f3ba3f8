package com.garrador.phoneplan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrador.phoneplan.service.PlanExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActPlanTest {
	private ActPlan act;
	private ListView list;

	private void open() {
		act = Robolectric.setupActivity(ActPlan.class);
		list = (ListView) act.findViewById(R.id.planlist);
	}

	private String text(int row, int id) {
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void opensOnTheDefaultWeekAndAsksForTheService() {
		open();
		String[] days = act.getResources().getStringArray(R.array.week_name);
		assertEquals("星期日", days[0]);
		assertEquals(21, list.getAdapter().getCount());
		for (int d = 0; d < 7; d++) {
			assertEquals(days[d], text(3 * d, R.id.is_week));
			assertEquals("06:00", text(3 * d + 1, R.id.is_time));
			assertEquals("22:00", text(3 * d + 2, R.id.is_time));
		}
		assertEquals(PlanExecutor.class.getName(), shadowOf(act.getApplication())
				.getNextStartedService().getComponent().getClassName());
	}
}
