package com.garrador.phoneplan.db;

import android.database.sqlite.SQLiteDatabase;

/** 数据库实体接口 */
public interface IDBEntity
{

	/** 删除 */
	public void delete(SQLiteDatabase db);
	
	/** 编辑 */
	public void edit(SQLiteDatabase db);
	
	/** 插入 */
	public void insert(SQLiteDatabase db);

}
