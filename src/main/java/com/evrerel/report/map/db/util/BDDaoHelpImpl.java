/*
 * Loads every bdmessage row through a DataBaseOpenHelper and copies each column, by name, into a
 * BDMapMessage. Each findAll gets the helper's writable database and closes only its own cursor;
 * closeDB closes the database the helper holds.
 */
package com.evrerel.report.map.db.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrerel.report.map.db.bean.BDMapMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the bdmessage rows of ots.db.
 */
public class BDDaoHelpImpl {
	private DataBaseOpenHelper helper = null;

	public BDDaoHelpImpl(Context context) {
		helper = new DataBaseOpenHelper(context);
	}

	public List<BDMapMessage> findAll() {
		List<BDMapMessage> list = new ArrayList<BDMapMessage>();
		// getWritableDatabase creates or upgrades the file on first use, even though only reads
		// follow.
		SQLiteDatabase db = helper.getWritableDatabase();
		// No selection and no order: every row, in the table's own order.
		Cursor cursor = db.query(DataBaseOpenHelper.TABLE_NAME, null, null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				BDMapMessage bd = new BDMapMessage();
				bd.set_id(cursor.getString(cursor.getColumnIndex(DataBaseOpenHelper.TABLE_ID)));
				bd.setBdlat(cursor.getString(cursor.getColumnIndex(DataBaseOpenHelper.TABLE_BDLAT)));
				bd.setBdlon(cursor.getString(cursor.getColumnIndex(DataBaseOpenHelper.TABLE_BDLON)));
				bd.setLocation(cursor.getString(cursor.getColumnIndex(DataBaseOpenHelper.TABLE_LOCATION)));
				bd.setCity(cursor.getString(cursor.getColumnIndex(DataBaseOpenHelper.TABLE_CITY)));
				bd.setProvince(cursor.getString(cursor.getColumnIndex(DataBaseOpenHelper.TABLE_PROVINCE)));
				list.add(bd);
			}
		} finally {
			// The cursor is closed even when reading a row throws, and the database stays open for
			// later calls.
			cursor.close();
		}
		return list;
	}

	public void closeDB() {
		helper.close();
	}
}
