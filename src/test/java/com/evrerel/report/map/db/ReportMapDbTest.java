/*
 * Tests ReportMapCRUDUtil's insert, query, update and delete of TSurfing beans in a database file
 * under external storage. It also tests BDDaoHelpImpl reading rows written straight into
 * DataBaseOpenHelper's table. setUp marks storage as mounted before getInstance, so the util can
 * create its file under "/reports". Each test deletes that file at the end, so the next one starts
 * empty. Values are read back through the field helper, which reads the beans' private fields by
 * reflection.
 */
package com.evrerel.report.map.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.evrerel.report.map.db.bean.BDMapMessage;
import com.evrerel.report.map.db.bean.TSurfing;
import com.evrerel.report.map.db.util.BDDaoHelpImpl;
import com.evrerel.report.map.db.util.DataBaseOpenHelper;
import com.evrerel.report.map.db.util.ReportMapCRUDUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportMapDbTest {
	private Context context;
	private ReportMapCRUDUtil util;

	@Before
	public void setUp() {
		// Storage must read as mounted before getInstance creates the database file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		context = RuntimeEnvironment.getApplication();
		util = ReportMapCRUDUtil.getInstance(context, "/reports");
	}

	private static TSurfing surfing(String id, String url, Double lat) {
		TSurfing t = new TSurfing();
		t.setId(id);
		t.setWebAddress(url);
		t.setLat(lat);
		return t;
	}

	/**
	 * Reads a private field that the bean declares itself; inherited fields are not found this
	 * way.
	 */
	private static Object field(Object bean, String name) throws Exception {
		Field f = bean.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(bean);
	}

	@Test
	public void insertQueryUpdateDeleteThenDeleteFile() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "reports/report_map_db");
		// The database file exists as soon as getInstance has run.
		assertTrue(file.exists());
		util.insert(surfing("1", "http://a", 39.9042), true);
		util.insert(surfing("2", "http://b", null), true);

		// Only the id is set, so the lookup goes by primary key alone.
		TSurfing one = util.queryByPrimaryKey(surfing("1", null, null));
		assertEquals("http://a", field(one, "webAddress"));
		assertEquals(39.9042, (Double) field(one, "lat"), 0);
		assertNull(util.queryByPrimaryKey(surfing("3", null, null)));
		// Ordered by "id", so position 1 holds the row with id "2".
		assertEquals(2, util.queryAll(new TSurfing(), "id").size());
		assertEquals("2", field(util.queryByPosition(new TSurfing(), 1), "id"));

		TSurfing change = surfing("2", null, null);
		change.setLoadTime("500");
		// Only the set fields of row "2" change; the call reports one updated row.
		assertEquals(1, util.updateByPrimaryKey(change, true));
		TSurfing byTime = new TSurfing();
		byTime.setLoadTime("500");
		// The non-null loadTime acts as the filter, and a null order column is accepted.
		List<TSurfing> changed = util.queryAll(byTime, null);
		assertEquals("http://b", field(changed.get(0), "webAddress"));

		// Deletes by the set webAddress, not by id, and reports one row removed.
		assertEquals(1, util.delete(surfing(null, "http://a", null)));
		assertEquals(1, util.queryAll(new TSurfing(), null).size());

		assertTrue(util.deleteDBFile());
		assertFalse(file.exists());
	}

	@Test
	public void duplicateIdIsNotInserted() throws Exception {
		util.insert(surfing("1", "http://a", null), true);
		// A second insert with an existing id returns null, and the first row keeps its address.
		assertNull(util.insert(surfing("1", "http://b", null), true));
		assertEquals("http://a", field(util.queryByPrimaryKey(surfing("1", null, null)), "webAddress"));
		util.deleteDBFile();
	}

	@Test
	public void findAllReadsBdmessage() throws Exception {
		// Rows are written straight through the helper's own database, so findAll reads data the
		// DAO did not insert.
		SQLiteDatabase db = new DataBaseOpenHelper(context).getWritableDatabase();
		for (String city : new String[]{"Beijing", "Shanghai"}) {
			ContentValues row = new ContentValues();
			row.put(DataBaseOpenHelper.TABLE_BDLAT, "39.9");
			row.put(DataBaseOpenHelper.TABLE_CITY, city);
			db.insert(DataBaseOpenHelper.TABLE_NAME, null, row);
		}
		db.close();
		BDDaoHelpImpl dao = new BDDaoHelpImpl(context);
		List<BDMapMessage> all = dao.findAll();
		dao.closeDB();
		assertEquals(2, all.size());
		// Rows come back in insertion order, so "Shanghai" is at index 1.
		assertEquals("Shanghai", field(all.get(1), "city"));
		assertEquals("39.9", field(all.get(1), "bdlat"));
		util.deleteDBFile();
	}
}
