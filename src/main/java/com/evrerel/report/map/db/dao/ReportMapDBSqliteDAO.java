/*
 * Generic SQLite access by reflection: the table name comes from the bean's simple class name, and
 * each non-static, non-synthetic declared field is a column. Insert and update build ContentValues
 * from the fields. Delete and the queries build an AND of equalities on every non-null field and
 * bind the values as strings. Rows are read back into new beans of the same class through its
 * no-argument constructor. The SQLiteDatabase passed in is never closed here; only the cursors
 * are.
 */
package com.evrerel.report.map.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps a bean to the table named after its class (TSurfing -> t_surfing) and its fields to the
 * columns of the same names. The primary key is the field id. A bean used as a condition selects
 * the rows equal to all of its non-null fields.
 */
public class ReportMapDBSqliteDAO {
    /**
     * This is both the field name and the column name, and every bean used with the key methods
     * must declare it.
     */
    private static final String PRIMARY_KEY = "id";
    private SQLiteDatabase db = null;

    public ReportMapDBSqliteDAO(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * @return t, or null when the row is not inserted (for example a duplicate id)
     */
    public <T> T insert(T t, boolean selective) {
        // With selective, null fields are left out so the column defaults apply; otherwise they
        // are written as NULL. db.insert returns -1 on failure instead of throwing.
        long row = db.insert(tableName(t.getClass()), null, values(t, selective));
        return row == -1 ? null : t;
    }

    public <T> int delete(T t) {
        List<String> args = new ArrayList<String>();
        // A bean whose fields are all null gives a null condition, and a delete with a null
        // condition removes every row of the table.
        return db.delete(tableName(t.getClass()), where(t, args), args.toArray(new String[0]));
    }

    public <T> T loadByPrimaryKey(T t) {
        // Only the id field is compared; the other fields of t are ignored here.
        Cursor cursor = db.query(tableName(t.getClass()), null, PRIMARY_KEY + "=?",
                new String[]{String.valueOf(get(t, field(t.getClass(), PRIMARY_KEY)))},
                null, null, null);
        try {
            // The bean returned is a new instance; t only supplies the class and the key.
            return cursor.moveToFirst() ? read(cursor, t) : null;
        } finally {
            cursor.close();
        }
    }

    public <T> T queryByPosition(T t, int position) {
        Cursor cursor = query(t, null);
        try {
            // position is zero-based over the rows that match t's non-null fields, in the table's
            // default order because no orderBy is given; a position past the end gives null.
            return cursor.moveToPosition(position) ? read(cursor, t) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * orderBy is ORDER BY text without the keyword, for example time desc; null keeps SQLite's own
     * order. An empty result gives an empty list, never null.
     */
    public <T> List<T> loadAll(T t, String orderBy) {
        List<T> list = new ArrayList<T>();
        Cursor cursor = query(t, orderBy);
        try {
            while (cursor.moveToNext()) {
                list.add(read(cursor, t));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public int updateByPrimaryKey(Object t, boolean selective) {
        // The values include every column, id among them. With selective false, null fields
        // overwrite the stored values with NULL. The result is the number of rows changed, which
        // is 0 when no row has that id.
        return db.update(tableName(t.getClass()), values(t, selective), PRIMARY_KEY + "=?",
                new String[]{String.valueOf(get(t, field(t.getClass(), PRIMARY_KEY)))});
    }

    private Cursor query(Object t, String orderBy) {
        List<String> args = new ArrayList<String>();
        return db.query(tableName(t.getClass()), null, where(t, args),
                args.toArray(new String[0]), null, null, orderBy);
    }

    /** TSurfing gives t_surfing. */
    private static String tableName(Class<?> c) {
        // The lookbehind skips the first character, so each later capital letter gets an
        // underscore before it: BDMapMessage becomes B_D_Map_Message and then b_d_map_message.
        return c.getSimpleName().replaceAll("(?<=.)([A-Z])", "_$1").toLowerCase();
    }

    private static List<Field> fields(Class<?> c) {
        List<Field> list = new ArrayList<Field>();
        // getDeclaredFields leaves out inherited fields, so a superclass's fields never become
        // columns. Reflection gives the fields in no guaranteed order, and that order sets the
        // order of the condition terms and their args.
        for (Field f : c.getDeclaredFields()) {
            // Static constants and synthetic fields are not columns.
            if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                // setAccessible lets the private bean fields be read and set directly.
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static Field field(Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            // A bean without the named field fails with an unchecked exception, so callers need no
            // try block.
            throw new IllegalArgumentException(e);
        }
    }

    private static Object get(Object t, Field f) {
        try {
            return f.get(t);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ContentValues values(Object t, boolean selective) {
        ContentValues values = new ContentValues();
        for (Field f : fields(t.getClass())) {
            Object value = get(t, f);
            if (value == null) {
                if (!selective) {
                    values.putNull(f.getName());
                }
            } else if (value instanceof Double) {
                values.put(f.getName(), (Double) value);
            } else {
                values.put(f.getName(), value.toString());
            }
        }
        return values;
    }

    /** The condition on t's non-null fields, their values added to args; null when there are none. */
    private static String where(Object t, List<String> args) {
        StringBuilder sb = new StringBuilder();
        for (Field f : fields(t.getClass())) {
            Object value = get(t, f);
            if (value != null) {
                // The separator comes only before the second and later terms: with time and type
                // set, the result is "time=? and type=?" and args gets both values in that same
                // order.
                sb.append(sb.length() == 0 ? "" : " and ").append(f.getName()).append("=?");
                args.add(value.toString());
            }
        }
        // Null rather than empty text, because query and delete take null to mean no WHERE clause.
        return sb.length() == 0 ? null : sb.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T> T read(Cursor cursor, T t) {
        try {
            // newInstance needs an accessible no-argument constructor; the beans here have only
            // the implicit one.
            T bean = (T) t.getClass().newInstance();
            for (Field f : fields(t.getClass())) {
                int index = cursor.getColumnIndex(f.getName());
                // A NULL column is skipped, so the new bean's field keeps its default null.
                if (cursor.isNull(index)) {
                    continue;
                }
                // Only Double or double fields are read as numbers. Every other field is given
                // getString's result directly, so it must be a String field.
                if (f.getType() == Double.class || f.getType() == double.class) {
                    f.set(bean, cursor.getDouble(index));
                } else {
                    f.set(bean, cursor.getString(index));
                }
            }
            return bean;
        } catch (InstantiationException e) {
            // Reflection failures are rethrown unchecked.
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
