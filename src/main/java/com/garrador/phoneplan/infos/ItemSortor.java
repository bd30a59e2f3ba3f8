/*
 * Orders plan items by weekday, then puts a day's label item before its timed items, then orders
 * those by time ascending.
 */
package com.garrador.phoneplan.infos;

import java.util.Comparator;

public class ItemSortor implements Comparator<PlanItem> {

	@Override
	public int compare(PlanItem lhs, PlanItem rhs) {
		if (lhs.getWeek() < rhs.getWeek())
			return -1;
		if (lhs.getWeek() > rhs.getWeek())
			return 1;
		// Two labels on the same day are equal.
		if (lhs.isWeekLabel())
			return rhs.isWeekLabel() ? 0 : -1;
		if (rhs.isWeekLabel())
			return 1;
		if (lhs.getTime() < rhs.getTime())
			return -1;
		return lhs.getTime() == rhs.getTime() ? 0 : 1;
	}
}
