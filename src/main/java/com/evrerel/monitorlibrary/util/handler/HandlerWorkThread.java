package com.evrerel.monitorlibrary.util.handler;

import android.os.HandlerThread;

/**
 * Runs the callback once on this thread as soon as its looper is ready, and keeps the return value
 * for callers that poll for it.
 */
public class HandlerWorkThread extends HandlerThread {
    private volatile Object res_t = null;
    private Object[] param_obj = null;
    private OnHandlerWorking onHandlerWorking = null;
    private boolean isOpen = true;

    /**
     * 构造函数
     *
     * @param name 线程名称
     */
    public HandlerWorkThread(String name) {
        super(name);
        this.isOpen = true;
    }

    public HandlerWorkThread(String name, OnHandlerWorking working, Object[] param_objects) {
        super(name);
        this.onHandlerWorking = working;
        this.param_obj = param_objects;
        this.isOpen = true;
    }

    @Override
    protected void onLooperPrepared() {
        // Runs on this thread before its loop starts. A callback that returns null looks the same
        // as one that has not finished, so the wait methods keep waiting.
        res_t = this.onHandlerWorking.handlerWorking(this.param_obj);
    }

    public void close() {
        this.isOpen = false;
        this.onHandlerWorking = null;
        this.param_obj = null;
    }

    public Object getRes_t() {
        return res_t;
    }

    /**
     * 等待处理结果，waittime 为 -1 时一直等待
     */
    public void waitForEnd(long waittime) {
        // -1 waits with no limit. Any other value is a limit in milliseconds, and a negative one
        // returns at once. An interrupt of the waiting thread ends either wait, its status kept.
        if (waittime == -1) {
            this.waitImple();
        } else {
            this.waitImple(waittime);
        }
    }

    /**
     * 一直等待，直到有处理结果
     */
    private void waitImple() {
        while (res_t == null) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * 等待处理结果，直到超时
     *
     * @param waittime 最大等待时间
     */
    private void waitImple(long waittime) {
        long startTime = System.currentTimeMillis();
        long curTime = System.currentTimeMillis();
        // 判断等待是否超时
        while ((curTime - startTime) <= waittime) {// 没有超时
            if (res_t != null) {// 已有处理结果
                break;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            curTime = System.currentTimeMillis();
        }
    }
}
