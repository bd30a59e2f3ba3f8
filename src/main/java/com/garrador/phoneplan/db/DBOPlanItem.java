/*
 * Maps a PlanItem to rows of the phoneplan table, which adds a week and a time_tag column to the
 * setting columns of the temporary state table. A row is keyed by the week and time pair: delete
 * and edit match on it, and edit needs the old pair set first through setOldWeek and setOldTime.
 */
package com.garrador.phoneplan.db;

import android.database.sqlite.SQLiteDatabase;

import com.garrador.phoneplan.infos.PlanItem;

/** 时间计划配置对象 */
public class DBOPlanItem implements IDBEntity
{
	public static final String TB_NAME = "phoneplan";

	/**
	 * 获取表创建语句
	 * 
	 * @return 表创建语句
	 * */
	public static String getTableSql()
	{
		StringBuffer sql = new StringBuffer();

		sql.append("create table ").append(TB_NAME).append("(")
				.append(" week INT,").append(" time_tag INT,")
				.append(" voice INT,").append(" alarm INT,")
				.append(" ring INT,").append(" ring_vibrate INT,")
				.append(" sms_vibrate INT,").append(" silent_times INT,")
				.append(" aireplan INT,").append(" important INT").append(")");

		return sql.toString();
	}

	/** 获取删除表语句 */
	public static String getDropTableSql()
	{
		return "DROP TABLE IF EXISTS " + TB_NAME;
	}

	private static String[] fields = null;

	/** 获取字段列表 */
	public static String[] getFieldList()
	{
		// Built once and cached: the state columns first, in DBOState order, then week and
		// time_tag, so eight plus two gives ten names.
		if (fields == null)
		{
			String[] state = DBOState.getFieldList();
			String[] plan = { "week", "time_tag" };

			fields = new String[state.length + plan.length];

			int n = 0;

			for (n = 0; n < state.length; n++)
			{
				fields[n] = state[n];
			}

			for (n = state.length; n < fields.length; n++)
			{
				fields[n] = plan[n - state.length];
			}
		}

		return fields;
	}

	private PlanItem planItem;

	/** 设置时间计划项 */
	public void setPlanItem(PlanItem planItem)
	{
		this.planItem = planItem;
	}

	/** 建立数据库对象 */
	public DBOPlanItem(PlanItem planItem)
	{
		this.planItem = planItem;
	}

	/** 删除 */
	@Override
	public void delete(SQLiteDatabase db)
	{
		// A time of -1 deletes every plan of that week; any other time deletes only the row with
		// that week and time.
		if (planItem.getTime() == -1)
		{
			db.delete(TB_NAME, "week=?",
					new String[] { String.valueOf(planItem.getWeek()) });
		} else
		{
			db.delete(
					TB_NAME,
					"week=? and time_tag=?",
					new String[] { String.valueOf(planItem.getWeek()),
							String.valueOf(planItem.getTime()) });
		}

	}

	private int oldWeek;

	/** 设置原先的星期值 */
	public void setOldWeek(int oldWeek)
	{
		this.oldWeek = oldWeek;
	}

	private long oldTime;

	/** 设置原先的时间值 */
	public void setOldTime(long oldTime)
	{
		this.oldTime = oldTime;
	}

	/** 修改 */
	@Override
	public void edit(SQLiteDatabase db)
	{
		// Matches the row by the old week and time, so an edit may move the plan to another day or
		// time; DataHelper.editPlan sets both before calling this, and unset they stay 0.
		db.update(TB_NAME, planItem.createParams(), "week=? and time_tag=?",
				new String[] { String.valueOf(oldWeek), String.valueOf(oldTime) });
	}

	/** 插入 */
	@Override
	public void insert(SQLiteDatabase db)
	{
		db.insert(TB_NAME, "", planItem.createParams());
	}

}
