/*
 * Defines version 1 of a database file named ots.db with three tables. The bdmessage column names
 * are public constants, and tb_dns and tb_trace_route share one column layout. Tables are created
 * only in onCreate, and onUpgrade does nothing.
 */
package com.evrerel.report.map.db.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DataBaseOpenHelper extends SDSQLiteOpenHelper {
	// 版本号
	public static final Integer VERSION = 1;
	// 数据库文件名称
	public static final String DB_NAME = "ots.db";
	public static final String TABLE_NAME = "bdmessage";
	public static final String TABLE_ID = "_id";
	public static final String TABLE_BDLAT = "bdlat";
	public static final String TABLE_BDLON = "bdlon";
	public static final String TABLE_LOCATION = "location";
	public static final String TABLE_CITY = "city";
	public static final String TABLE_PROVINCE = "province";

	public DataBaseOpenHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every bdmessage column, _id included, is varchar with no key and no NOT NULL, so
		// duplicate and empty rows are accepted.
		String bdmessage = "create table " + TABLE_NAME + "(" + TABLE_ID
				+ " varchar(50)," + TABLE_BDLAT + " varchar(50)," + TABLE_BDLON
				+ " varchar(50)," + TABLE_LOCATION + " varchar(40),"
				+ TABLE_CITY + " varchar(40)," + TABLE_PROVINCE
				+ " varchar(40)" + ")";

		db.execSQL(bdmessage);
		// SQLite gives the type name Long numeric affinity. Because time is NOT NULL, an insert
		// that leaves out time fails.
		String sqlSummaryForDns = "CREATE TABLE tb_dns("
				+ "network varchar(40),time"
				+ " Long NOT NULL,address varchar(40),"
				+ "succ_rate varchar(40),timeout"
				+ " varchar(40)" + ")";
		db.execSQL(sqlSummaryForDns);

		String sqlSummaryForTraceRoute = "CREATE TABLE "
				+ "tb_trace_route(network"
				+ " varchar(40),time"
				+ " Long NOT NULL,address"
				+ " varchar(40),succ_rate"
				+ " varchar(40),timeout"
				+ " varchar(40)" + ")";
		db.execSQL(sqlSummaryForTraceRoute);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
