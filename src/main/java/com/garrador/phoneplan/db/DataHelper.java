/*
 * Owns one writable SQLite database with three tables: plan items, one temporary state row and the
 * important numbers. It opens the database in its constructor, so the tables are created on the
 * first construction, and then hands that database to IDBEntity objects whose insert, edit and
 * delete write the rows. Reads build PlanItem and State objects from cursors, and reading an empty
 * plan or state table seeds default rows and saves them.
 */
package com.garrador.phoneplan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garrador.phoneplan.infos.PlanItem;
import com.garrador.phoneplan.infos.State;

import java.util.ArrayList;
import java.util.List;

/** 数据库帮助类 */
public class DataHelper extends SQLiteOpenHelper
{
	private static final int VERSION = 1;
	private SQLiteDatabase db = null;

	/** 建构方法 */
	public DataHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version)
	{
		// The class constant VERSION is passed instead of the version argument, so the schema
		// version stays 1 for every caller.
		super(context, name, factory, VERSION);

		// Opening here runs onCreate or onUpgrade at construction rather than on first use.
		db = getWritableDatabase();
	}

	private void craeteTables(SQLiteDatabase db)
	{
		db.execSQL(DBOPlanItem.getTableSql());
		db.execSQL("create table important (phonenumber TEXT)");
		db.execSQL(DBOState.getTableSql());
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		craeteTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// An upgrade drops all three tables and recreates them empty, so every stored plan, state
		// and number is lost.
		db.execSQL(DBOPlanItem.getDropTableSql());
		db.execSQL("DROP TABLE IF EXISTS important");
		db.execSQL(DBOState.getDropTableSql());

		craeteTables(db);
	}

	/**
	 * 插入重要号码
	 * 
	 * @param number
	 *            重要号码
	 * */
	public void insertPhone(String number)
	{
		ContentValues cv = new ContentValues();
		cv.put("phonenumber", number);

		db.insert("important", "", cv);
	}

	/** 删除重要号码 */
	public void deletePhones()
	{
		db.delete("important", null, null);
	}

	/** 获取重要号码列表 */
	public String listPhone()
	{
		String ret = "";

		Cursor csr = null;

		try
		{
			csr = db.query("important", new String[] { "phonenumber" }, null,
					null, null, null, null);

			// Only the first row is read; an empty table gives an empty string.
			if (csr.getCount() > 0)
			{
				csr.moveToFirst();

				ret = csr.getString(0);
			}
		} finally
		{
			if (csr != null)
			{
				csr.close();
			}
		}

		return ret;
	}

	/**
	 * 保存一项时间计划
	 * 
	 * @param entity
	 *            时间计划项
	 * */
	public void insertPlan(IDBEntity entity)
	{
		entity.insert(db);
	}

	/**
	 * 修改一项时间计划
	 * 
	 * @param entity
	 *            时间计划项
	 * */
	public void editPlan(DBOPlanItem entity, int oldWeek, long oldTime)
	{
		// The old key must be set before edit, because DBOPlanItem.edit finds the row by it.
		entity.setOldTime(oldTime);
		entity.setOldWeek(oldWeek);
		
		entity.edit(db);
	}

	/**
	 * 删除一项时间计划
	 * 
	 * @param entity
	 *            时间计划项
	 * */
	public void delPlan(DBOPlanItem entity)
	{
		entity.delete(db);
	}

	/** 获取时间计划列表 */
	public List<PlanItem> listPlanItems()
	{
		List<PlanItem> items = new ArrayList<PlanItem>();

		Cursor csr = null;

		try
		{
			// Ordered by week and then time, so each day's plans come out together in time order.
			csr = db.query(DBOPlanItem.TB_NAME,
					DBOPlanItem.getFieldList(), null, null, null,
					null, "week,time_tag");

			if (csr.getCount() > 0)
			{
				csr.moveToFirst();

				do
				{
					PlanItem itm = new PlanItem();
					itm.read(csr);

					items.add(itm);

					csr.moveToNext();
				} while (!csr.isAfterLast());
			}else// 建立默认的时间段
			{
				// With no stored plans, each of the seven days gets two defaults, fourteen rows in
				// all: a normal setting at 21600000 ms (6 × 3600000, shown as 06:00) and a silent
				// one at 79200000 ms (22:00); each is saved and also returned.
				for (int n = 0; n < 7; n ++)
				{
					PlanItem itm = new PlanItem();
					itm.setNormal();
					itm.setWeek(n);
					itm.setTime(21600000L);
					
					IDBEntity et = new DBOPlanItem(itm);
					et.insert(db);
					
					items.add(itm);
					
					itm = new PlanItem();
					itm.setSilent();
					itm.setWeek(n);
					itm.setTime(79200000L);
					
					et = new DBOPlanItem(itm);
					et.insert(db);
					
					items.add(itm);
				}
			}
		} finally
		{
			if (csr != null)
			{
				csr.close();
			}
		}

		return items;
	}

	/** 更新临时状态 */
	public void updateTempState(IDBEntity entity)
	{
		entity.edit(db);
	}

	/** 获取临时状态 */
	public State getTempState()
	{
		State ret = new State();

		Cursor csr = null;

		try
		{
			csr = db.query(DBOState.TB_NAME,
					DBOState.getFieldList(), null, null, null,
					null, null);

			if (csr.getCount() > 0)
			{
				csr.moveToFirst();

				ret.read(csr);
			}else
			{
				// An empty table gets a normal state inserted, so later edits through
				// updateTempState or editTempState have a row to update.
				ret.setNormal();
				IDBEntity et = new DBOState(ret);
				et.insert(db);
			}
		} finally
		{
			if (csr != null)
			{
				csr.close();
			}
		}

		return ret;
	}
	
	/** 修改临时状态 */
	public void editTempState(State state)
	{
		IDBEntity et = new DBOState(state);
		et.edit(db);
	}

}
