/*
 * Opens an SQLite database at a path chosen from external storage or the app's files directory,
 * makes sure the report tables exist, and passes object-based insert, delete, query and update
 * calls to a ReportMapDBSqliteDAO bound to that one writable connection. The constructor opens the
 * connection and builds the dao before any data call. close() drops the connection but leaves dao
 * in place, so data calls belong between construction and close().
 */
package com.evrerel.report.map.db.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import com.evrerel.monitorlibrary.util.UtilsMethod;
import com.evrerel.report.map.db.util.ReportMapSqlFactory;
import com.evrerel.report.map.db.util.SDSQLiteOpenHelper;

import java.io.File;
import java.util.List;

public class ReportMapCRUD extends SDSQLiteOpenHelper {
    public static final String DB_NAME = "report_map_db";
    private SQLiteDatabase db = null;
    public ReportMapDBSqliteDAO dao = null;
    private String dbDir = "";
    private Context context = null;

    public ReportMapCRUD(Context context, String dbDir) {
        super(context, getDBFilePath(context, dbDir), null, 1);
        this.context = context;
        db = this.getWritableDatabase();
        dao = new ReportMapDBSqliteDAO(db);
        // Kept so that deleteDBFile() can rebuild the path the constructor opened.
        this.dbDir = dbDir;
        // onCreate runs on every construction, not only for a new file. The table commands use if
        // not exists, so tables that already exist keep their rows.
        onCreate(db);
    }

    /**
     * 关闭数据库
     */
    @Override
    public void close() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    /**
     * 删除数据库文件
     *
     * @return 文件是否被删除
     */
    public boolean deleteDBFile() {
        boolean deleted = false;
        // getDBFilePath checks UtilsMethod.checkSDCard() again on this call, so the path matches
        // the opened file only if that check gives the same answer as at construction.
        File file = new File(getDBFilePath(context, dbDir));
        deleted = SQLiteDatabase.deleteDatabase(file);
        // deleteDatabase also removes SQLite's side files. A plain delete is tried if the main
        // file is still there, and its outcome then becomes the result.
        if (file.exists())
            deleted = file.delete();
        close();
        return deleted;
    }

    /**
     * 插入新的数据，并返回插入后的对象
     *
     * @param <T>       用户要插入的对象
     * @param selective 交给 dao 的 selective 参数
     * @return
     */
    public <T> T insert(T t, boolean selective) {
        return dao.insert(t, selective);
    }

    /**
     * 根据用户传入的 t 进行删除
     *
     * @param <T> 要删除的 t
     * @return
     */
    public <T> int delete(T t) {
        return dao.delete(t);
    }

    /**
     * 根据用户传入的 t，按主键进行查询
     *
     * @param <T> 要根据主键查询的 t
     * @return
     */
    public <T> T queryByPrimaryKey(T t) {
        return dao.loadByPrimaryKey(t);
    }

    /**
     * 根据用户传入的 t 进行查询，返回方法参数 position 指定的对象
     *
     * @param <T>      要查询的 t
     * @param position position
     * @return
     */
    public <T> T queryByPosition(T t, int position) {
        return dao.queryByPosition(t, position);
    }

    /**
     * 根据用户传入的 t 进行查询，返回所有满足条件的 t
     *
     * @param <T>     要查询的 t
     * @param orderBy 排序字段
     */
    public <T> List<T> queryAll(T t, String orderBy) {
        return dao.loadAll(t, orderBy);
    }

    /**
     * 根据用户传入的 t，按主键修改数据表中的数据，每次调用修改一个对象
     *
     * @param <T>       要修改的 t
     * @param selective 交给 dao 的 selective 参数
     * @return 修改数据的数量
     */
    public int updateByPrimaryKey(Object t, boolean selective) {
        return dao.updateByPrimaryKey(t, selective);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * With external storage and an empty dbDir, the path is <external root>/ots/<version
     * name>/detail_report/report_map_db. A dbDir of "/reports" gives <external
     * root>/reports/report_map_db, because dbDir is joined with no separator. Without external
     * storage the file sits in the files directory.
     */
    private static String getDBFilePath(Context context, String dbDir) {
        String path = "";
        if (UtilsMethod.checkSDCard()) {
            if (TextUtils.isEmpty(dbDir)) {
                String versionname = UtilsMethod.getAPPVersionName(context,
                        context.getPackageName());
                path = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + File.separator + "ots"
                        + File.separator + versionname + "/detail_report";
            } else {
                path = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + dbDir;
            }
        } else {
            path = context.getFilesDir().getAbsolutePath();
        }
        path += File.separator + DB_NAME;
        return path;
    }

    private void createTable(SQLiteDatabase db) {
        if (db != null) {
            List<String> commands = ReportMapSqlFactory.getTableCommands();
            for (String cmd : commands) {
                try {
                    db.execSQL(cmd);
                } catch (SQLException e) {
                    // A failed command is printed and skipped, so the later tables are still
                    // created.
                    e.printStackTrace();
                }
            }
        }
    }
}
