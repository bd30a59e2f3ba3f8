/*
 * Reuses the state settings dialog for adding or editing a plan item and reports the result
 * through IDialogCallback.operatePlan with P_EDIT or P_CANCEL, the plan index and the add flag.
 * prepare must run before the dialog is shown, since it sets the plan helper the OK button reads
 * from.
 */
package com.garrador.phoneplan.dialogs;

import android.content.Context;

import com.garrador.phoneplan.PlanHelper;
import com.garrador.phoneplan.infos.PlanItem;

/** 新建计划时间对话框 */
public class DlgNewPlan extends DlgState
{
	/** 编辑 */
	public static final int P_EDIT = 1;

	/** 取消 */
	public static final int P_CANCEL = 2;

	private PlanHelper ph;

	private IDialogCallback planOper;

	private boolean add = false;

	private int selectPlanIndex;

	public DlgNewPlan(Context context, IDialogCallback planOper)
	{
		super(context);

		this.planOper = planOper;
	}

	/**
	 * 准备方法
	 * 
	 * @param selectPlanIndex
	 *            当前选中的时间计划
	 * @param ph
	 *            时间计划辅助类
	 * @param add
	 *            是否新增
	 * */
	public void prepare(int selectPlanIndex, PlanHelper ph, boolean add)
	{
		this.ph = ph;
		this.add = add;
		this.selectPlanIndex = selectPlanIndex;

		// An index of -1 fills the form with a new item's normal settings.
		if (selectPlanIndex != -1)
		{
			setValues(ph.get(selectPlanIndex));
		} else
		{
			PlanItem itm = new PlanItem();
			itm.setNormal();
			setValues(itm);
		}
	}

	@Override
	protected void cancelButton()
	{
		if (planOper != null)
		{
			planOper.operatePlan(P_CANCEL, selectPlanIndex, add, null);
		}
	}

	@Override
	protected void okButton()
	{
		PlanItem item = new PlanItem();

		// When editing, the form values are written straight into the existing item held by ph;
		// when adding, they fill the new item.
		if (!add)
		{
			getValues(ph.get(selectPlanIndex));
		} else
		{
			getValues(item);
		}

		if (planOper != null)
		{
			planOper.operatePlan(P_EDIT, selectPlanIndex, add, item);
		}
	}

}
