/*
 * Callback through which dialogs report results; DlgTime calls doSaveTime with the plan index (-1
 * when adding), weekdays and time.
 */
package com.garrador.phoneplan.dialogs;

import com.garrador.phoneplan.infos.PlanItem;

import java.util.List;

public interface IDialogCallback {

	public void doSaveTime(int index, List<Integer> weeks, long time);

	public void operatePlan(int operation, int selectPlanIndex, boolean add, PlanItem plan);

	public void execute(int operation);
}
