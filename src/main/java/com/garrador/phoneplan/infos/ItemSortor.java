package com.garrador.phoneplan.infos;

import java.util.Comparator;

/**
 * Orders by weekday, then puts the week label first within a day, then sorts by time.
 */
public class ItemSortor implements Comparator<PlanItem> {

	@Override
	public int compare(PlanItem lhs, PlanItem rhs) {
		if (lhs.getWeek() < rhs.getWeek())
			return -1;
		if (lhs.getWeek() > rhs.getWeek())
			return 1;
		// Two labels on the same day compare as -1 either way, so the order among them depends on
		// the sort.
		if (lhs.isWeekLabel())
			return -1;
		if (rhs.isWeekLabel())
			return 1;
		if (lhs.getTime() < rhs.getTime())
			return -1;
		// Equal times return 1, never 0, so compare(a, a) is not 0 for non-label items.
		return 1;
	}
}
