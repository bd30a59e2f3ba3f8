/*
 * Maps the temporary State to the tempstate table, which holds a single row with the same eight
 * setting columns that plan rows reuse. The field list is also the column set queried when a State
 * is read back.
 */
package com.garrador.phoneplan.db;

import android.database.sqlite.SQLiteDatabase;

import com.garrador.phoneplan.infos.State;

/** 临时状态配置对象 */
public class DBOState implements IDBEntity
{
	public static final String TB_NAME = "tempstate";

	/**
	 * 获取表创建语句
	 * 
	 * @return 表创建语句
	 * */
	public static String getTableSql()
	{
		StringBuffer sql = new StringBuffer();

		sql.append("create table ").append(TB_NAME).append("(")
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

	private static final String[] fields = { "voice", "alarm", "ring",
			"ring_vibrate", "sms_vibrate", "silent_times", "aireplan",
			"important" };

	/** 获取字段列表 */
	public static String[] getFieldList()
	{
		return fields;
	}

	private State state;

	/** 建立数据库对象 */
	public DBOState(State state)
	{
		this.state = state;
	}

	/**
	 * Does nothing; the state row is kept and only ever updated.
	 */
	@Override
	public void delete(SQLiteDatabase db)
	{
	}

	@Override
	public void edit(SQLiteDatabase db)
	{
		// With no where clause every row is overwritten; with the single row created by
		// DataHelper.getTempState, that row takes the new values.
		db.update(TB_NAME, state.createParams(), null, null);
	}

	@Override
	public void insert(SQLiteDatabase db)
	{
		db.insert(TB_NAME, "", state.createParams());
	}

}
