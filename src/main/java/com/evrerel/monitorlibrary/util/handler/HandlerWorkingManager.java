/*
 * Runs an OnHandlerWorking callback on an argument array and returns its result, cast unchecked to
 * the caller's type. On the main looper thread the callback runs at once. On any other thread a
 * HandlerWorkThread runs it when its looper is ready, and the caller polls for the result until
 * waitTime runs out. The last thread started is kept in workThread so that quite() can stop it.
 */
package com.evrerel.monitorlibrary.util.handler;

import android.os.Looper;

public class HandlerWorkingManager {
	private OnHandlerWorking onHandlerWorking = null;
	private HandlerWorkThread workThread = null;

	public HandlerWorkingManager() {
	}

	public HandlerWorkingManager(OnHandlerWorking onHandlerWorking) {
		this.onHandlerWorking = onHandlerWorking;
	}

	public void setOnHandlerWorking(OnHandlerWorking onHandlerWorking) {
		this.onHandlerWorking = onHandlerWorking;
	}

	/**
	 * 关闭
	 */
	public void quite() {
		if (workThread != null) {
			workThread.close();
			workThread.quit();
		}
	}

	/**
	 * 
	 * @param waitTime
	 *            超时等待时间
	 * @param param_objects
	 *            处理对象
	 * @return 处理结果
	 */
	public <T> T work(long waitTime, Object[] param_objects) {
		return work(waitTime, true, param_objects);
	}

	/**
	 * 
	 * @param waitTime
	 *            超时等待时间
	 * @param isAutoClose
	 *            工作完是否自动关闭线程
	 * @param param_objects
	 *            处理对象
	 * @return 处理结果
	 */
	public <T> T work(long waitTime, boolean isAutoClose, Object[] param_objects) {
		T res_t = null;
		if (this.onHandlerWorking == null) {
			res_t = null;
		} else {
			// A call from the main thread runs the callback inline, so waitTime and isAutoClose
			// have no effect there.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				res_t = (T) this.onHandlerWorking.handlerWorking(param_objects);
			} else {
				workThread = new HandlerWorkThread("",
						this.onHandlerWorking, param_objects);
				workThread.start();
				// The result stays null if waitTime passes first or if the callback itself returns
				// null. A waitTime of -1 waits with no limit.
				workThread.waitForEnd(waitTime);
				res_t = (T) workThread.getRes_t();
				if (isAutoClose == true) {
					this.quite();
				}
			}
		}
		return res_t;
	}

	/**
	 * 会自动开启新的线程运行<br>
	 * 运行完成后，需要手动调用 quite() 否则，后台线程不会关闭
	 * 
	 * @param waitTime
	 *            超时等待时间
	 * @param param_objects
	 *            处理数据
	 * @return 处理结果
	 */
	public <T> T workInNewThread(long waitTime, Object... param_objects) {
		T res_t = null;
		if (this.onHandlerWorking == null) {
			res_t = null;
		} else {
			workThread = new HandlerWorkThread("",
					this.onHandlerWorking, param_objects);
			workThread.start();
			workThread.waitForEnd(waitTime);
			res_t = (T) workThread.getRes_t();
		}
		return res_t;
	}
}
