package com.evrerel.report.map.db.util;

import android.content.Context;

import com.evrerel.report.map.db.dao.ReportMapCRUD;

import java.util.List;

/**
 * 报告地图数据库操作封装
 *
 */

public class ReportMapCRUDUtil {
    /**
     * One instance per process, built lazily. close() clears it so the next getInstance builds a
     * new one.
     */
    private static ReportMapCRUDUtil instance = null;
    private ReportMapCRUD reportMapCRUD = null;

    private ReportMapCRUDUtil(Context context, String dbDir) {
        reportMapCRUD = new ReportMapCRUD(context, dbDir);
    }

    /**
     * dbDir takes effect only on the call that creates the instance. Later calls get the existing
     * one whatever they pass, until close().
     */
    public static synchronized ReportMapCRUDUtil getInstance(Context context, String dbDir) {
        if (null == instance) {
            // Keeps the application context so the singleton does not hold on to an Activity.
            instance = new ReportMapCRUDUtil(context.getApplicationContext(), dbDir);
        }
        return instance;
    }

    /**
     * 关闭数据库并释放单例
     */
    public synchronized void close() {
        // Waits for a data call in progress. After this, this object's methods throw
        // NullPointerException. Callers must fetch a new instance.
        reportMapCRUD.close();
        reportMapCRUD = null;
        instance = null;
    }

    /**
     * 删除数据库文件
     *
     * @return 文件是否被删除
     */
    public synchronized boolean deleteDBFile() {
        // ReportMapCRUD.deleteDBFile already closes the database. The close here also releases the
        // singleton.
        boolean isOk = reportMapCRUD.deleteDBFile();
        this.close();
        return isOk;
    }

    /**
     * 插入新的数据，并返回插入后的对象
     *
     * @param <T>       用户要插入的对象
     * @param selective 交给 dao 的 selective 参数
     * @return
     */
    public synchronized <T> T insert(T t, boolean selective) {
        // The data methods, close() and deleteDBFile() are serialized on this instance.
        return reportMapCRUD.insert(t, selective);
    }

    /**
     * 根据用户传入的 t 进行删除
     *
     * @param <T> 要删除的 t
     * @return
     */
    public synchronized <T> int delete(T t) {
        return reportMapCRUD.delete(t);
    }

    /**
     * 根据用户传入的 t，按主键进行查询
     *
     * @param <T> 要根据主键查询的 t
     * @return
     */
    public synchronized <T> T queryByPrimaryKey(T t) {
        return reportMapCRUD.queryByPrimaryKey(t);
    }

    /**
     * 根据用户传入的 t 进行查询，返回所有满足条件的 t
     *
     * @param <T>     要查询的 t
     * @param orderBy 排序字段
     * @return
     */
    public synchronized <T> List<T> queryAll(T t, String orderBy) {
        return reportMapCRUD.queryAll(t, orderBy);
    }

    /**
     * 根据用户传入的 t，按主键修改数据表中的数据，每次调用修改一个对象
     *
     * @param <T>       要修改的 t
     * @param selective 交给 dao 的 selective 参数
     * @return 返回修改数据的数量
     */
    public synchronized int updateByPrimaryKey(Object t, boolean selective) {
        return reportMapCRUD.updateByPrimaryKey(t, selective);
    }

    /**
     * 根据用户传入的 t 进行查询，返回方法参数 position 指定的对象
     *
     * @param t        要查询的 t
     * @param position position
     * @return
     */
    public synchronized <T> T queryByPosition(T t, int position) {
        return reportMapCRUD.queryByPosition(t, position);
    }
}
