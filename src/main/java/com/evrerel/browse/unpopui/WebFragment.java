/*
 * Runs a web page load test in a WebView and gathers timing and traffic figures for it. A worker
 * thread walks the configured address list, resolves addresses that need a remote lookup, and
 * posts each one to a main-looper handler that sets up the WebView and starts the load.
 * Page-finished callbacks, a timeout timer and a stop request all end a load through testFinish,
 * which computes duration and speed from device-wide traffic counters, writes detail and summary
 * records, and either reloads the same address until runTime loads are done or lets the worker
 * move on. Log lines, progress, section and final KPI strings are kept in fields that the public
 * getters read. onGetContext and onGetLayout must be called before the view is created, because
 * onCreateView inflates that layout, finds that WebView id and starts the worker at once.
 */
package com.evrerel.browse.unpopui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrerel.browse.model.DetailReportInfo;
import com.evrerel.browse.util.LanguageManager;
import com.evrerel.browse.remoteurl.ServiceGetRemoteurlInterface;
import com.evrerel.browse.remoteurl.ServiceGetRemoteurlThread;
import com.evrerel.browse.util.NetworkUtil;
import com.evrerel.browse.util.BrowseTestSettings;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName: WebFragment
 * @Description: 
 * 	WEB类型测试的实际执行类
 * @Thanks to: 
 * 	该类为原测试WEB的核心类，主要实现了WEB测试的逻辑，是一个各种业务理解的结果
 *
 */

@SuppressLint("NewApi")
public class WebFragment extends Fragment {

	private View view;
	private WebView webView;
	Context context;

	/**
	 * Static reference to the fragment that last ran onCreateView, or one made by getInstance.
	 */
	private static WebFragment instance = null;
	private final String DOLLAR = "$";
	private TaskThread taskThread = null;
	private String remoteDownloadUrl = null;
	/**
	 * Polled by the worker thread; testFinish sets it after the last load of an address, or when a
	 * stop arrives during the pause between loads.
	 */
	boolean isSingleUrlTestFinish = false;
	boolean isFirstStratStopTask = false;// 为了避免重复调用stopTask方法
	/**
	 * Stop flag read by the worker loop and by testFinish; once set, no further load is scheduled.
	 */
	boolean isPressedFinish = false;
	private boolean isfirst = true;
	private boolean isfirst2 = true;
	boolean isSuccess = true;
	private long signalPrecentDuring = 0;
	private boolean alreadyDo = false;
	private long precentSingleTestBytes = 0;
	/**
	 * Cleared by stopTask; after that, detail records are flushed only for successful loads and
	 * summaries only at a 100% success rate.
	 */
	private boolean isWriteReprot = true;
	/**
	 * Number of loads completed for the current address; testFinish copies it from times before
	 * incrementing times.
	 */
	private int haveRun = 1;
	/**
	 * 1-based index of the load now running for the current address.
	 */
	int times = 1;
	private long totalBytesRunning = 0;
	/**
	 * Failed loads of the current address; the worker resets it for each address and
	 * getSuccessRate turns it into a rate.
	 */
	int singleFailed = 0;
	private String averageMillis = "";
	private int runTime = 1;
	LanguageManager languageManager = LanguageManager.getInstance();
	private double totalSucessRate = 0;
	boolean testAllFinish = false;
	private DetailReportInfo mDetail;
	private boolean isALLFinish = false;
	private ArrayList<String> events = new ArrayList<String>();
	private int nowRuningCount = 1;
	/**
	 * Divisors in resultKpi: addresses whose loads all ended, and the loads counted over them.
	 */
	private int finishedUrls = 0;
	private int finishedLoads = 0;
	private String isSuccessForKpi = "fail";// 前端获取kpi数据时的判断是用的

	int layout;
	int id;
	/**
	 * 1-based index of the address being tested, used in the progress KPI.
	 */
	int count;
	/**
	 * Planned number of loads: addresses times runTime, set by the worker.
	 */
	int testCount;
	/**
	 * Lets onPageFinished act only once per load, since stopLoading can raise another finish
	 * callback.
	 */
	int finishCount;
	StringBuffer finalkpiBuffer;
	StringBuffer sectionkpiBuffer = new StringBuffer();
	String progresskpiStr;
	long startTime, endTime;

	/* 计算总体平均时间 */
	private long totalavgMillis;
	/**
	 * Sum, across addresses, of the time each took to reach the progress threshold.
	 */
	private long totalavgeightyMillis;

	/**
	 * These four totals cover successful loads of every address and feed the final KPI.
	 */
	int sucessCount;
	long allTestDurting;
	long allTestPrecentDurting;
	double allarvenSpeed;

	/**
	 * Traffic counter in KB taken when a load starts; the load's traffic is the difference at its
	 * end.
	 */
	long singleStartTestBytes;
	/**
	 * Address of the load in progress, updated on every page start so redirects count; null once
	 * the load finished or timed out.
	 */
	String firstLoadPage;

	/**
	 * 用于统一进行异步任务结果汇报
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		String urlString = null; // the URL of the last message 1, the one being loaded

		public void handleMessage(android.os.Message msg) {
			// Messages: 1 starts an address, 2 sets up the WebView and loads, 3 clears cache and
			// history between loads, 5 is a timeout, 6 ends one address, 7 stops everything.
			switch (msg.what) {
			case 1:
				urlString = (String) msg.obj;
				readyLoad(urlString);
				break;
			case 2:
				initWebView((String) msg.obj);
				break;
			case 3:
				if (isChromeHigher()) {
					webView.clearCache(false);
				} else {
					webView.clearCache(true);
				}
				webView.clearHistory();
				break;
			case 5:
				timeoutTaskFinish((String) msg.obj);
				break;
			case 6:
				sinalTaskFinish();
				break;
			case 7:
				// Passes the address of the last message 1, which is null if no address was
				// started yet.
				stopAllTaskwhen(urlString);
				break;
			}
		}
	};
	/**
	 * Sum of durations of the successful loads of the current address; readyLoad resets it.
	 */
	long totalMillis;
	Timer timer;
	TimerTask timerTask;

	/**
	 * KB transferred by the successful loads of the current address.
	 */
	long thisTestBytes;
	/**
	 * Threshold time and traffic summed over the current address's successful loads.
	 */
	private long allPrecentTotalMillis;
	private long allPrecentBytes;

	/**
	 * 获取上下文环境
	 * @param context
	 */
	public void onGetContext(Context context) {
		this.context = context;
	}

	/**
	 * 获取布局对象，并绑定加载
	 * @param map
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void onGetLayout(Map<String, Integer> map) {
		// Both keys must be present; unboxing a missing value throws NullPointerException.
		layout = map.get("layout");
		id = map.get("id");// webView的id
	}

	/**
	 *  完成view的生成绑定
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(layout, null);
		instance = this;
		// Any setup exception is printed and the inflated view is still returned.
		try {
			intView();
			initData();
			exsuceUrl();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * 创建当前fragment实例
	 * @return 返回当前声明的实例变量
	 */
	public static WebFragment getInstance() {
		// Returns the fragment that last created its view, so callers share that instance and its
		// state.
		if (instance == null) {
			instance = new WebFragment();
		}
		return instance;
	}

	/**
	 * 主要完成View的加载,初始化
	 */
	private void intView() {
		webView = (WebView) view.findViewById(id);
	}

	/**
	 *     对所需变量的初始化赋值，销毁等处理	
	 */
	private void initData() {
		try {
			isALLFinish = false;
			testCount = 0;
			runTime = BrowseTestSettings.runTime;
			sucessCount = 0;
			finalkpiBuffer = new StringBuffer();
			mDetail = new DetailReportInfo(context);

			if (events != null) {
				events.clear();
			}

			languageManager.init(WebFragment.class, BrowseTestSettings.languageCode);

			// With no network, or a stop already pressed, the test is marked finished before the
			// worker starts; the worker then sees isPressedFinish and loads nothing.
			if (!NetworkUtil.isNetworkAvailable(context) || isPressedFinish) {
				isPressedFinish = true;
				isALLFinish = true;
				BrowseTestSettings.isfinish = true;
				sendLog(languageManager.getString("msgNetworkError"), false, 1);
				isSuccessForKpi = "fail";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *执行任务的入口 
	 */
	public void exsuceUrl() {
		// Interrupting a previous worker makes its sleep loops return, so only one worker drives
		// the handler.
		if (taskThread != null) {
			taskThread.interrupt();
			taskThread = null;
		}
		taskThread = new TaskThread();
		taskThread.start();
	}

	/**
	 * 发送停止所有任务的消息
	 */
	public void stopTask() {
		// Flags are set before message 7 so the worker and testFinish see the stop by the time the
		// main thread runs stopAllTaskwhen.
		isPressedFinish = true;
		testAllFinish = true;
		isFirstStratStopTask = true;
		isWriteReprot = false;
		handler.sendEmptyMessage(7);
	}

	/**
	 * 获得events对象数据进行返回
	 * @return
	 */
	public List<String> checkStatus2() {
		return events;
	}

	/**
	 * 检查测试任务是否完成
	 * @return
	 */
	public boolean isTestFinish() {
		// Each call made after the test is finished appends another result line to events.
		if (BrowseTestSettings.isfinish) {
			sendLog(resultKpi(), false, 0);// 用于格式化包含有result的数据结果进行前端界面展示
		}
		return BrowseTestSettings.isfinish;
	}

	/**
	 * 清理一些数据对象
	 */
	public void teardown4test() {
		// Blocks the caller, polling every 500 ms, until isALLFinish is set; in normal flow that
		// happens in messages 6 or 7 on the main looper, so this must be called from another
		// thread.
		while (!isALLFinish) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		}
		if (taskThread != null) {
			taskThread.interrupt();
			taskThread = null;
		}
		if (events != null) {
			events.clear();
			events = null;
		}
		mDetail.clear();
		mDetail = null;
		context = null;
		if (BrowseTestSettings.detailReport != null) {
			BrowseTestSettings.detailReport.clear();
			BrowseTestSettings.detailReport = null;
		}
		if (BrowseTestSettings.summaryReport != null) {
			BrowseTestSettings.summaryReport.clear();
			BrowseTestSettings.summaryReport = null;
		}
		if (BrowseTestSettings.tempDetailReport != null) {
			BrowseTestSettings.tempDetailReport.clear();
			BrowseTestSettings.tempDetailReport = null;
		}
		if (BrowseTestSettings.tempSummaryReport != null) {
			BrowseTestSettings.tempSummaryReport.clear();
			BrowseTestSettings.tempSummaryReport = null;
		}
		if (languageManager != null) {
			languageManager.clear();
			languageManager = null;
		}
	}

	/**
	 * 根据返回值判定，任务测试完成，则报告任务测试结果
	 */
	public List<String> obtainDetailReportInfo() {
		// Returns only entries added since the last call: entries returned last time, held in
		// tempDetailReport, are removed from both lists. Example: detailReport [a,b,c] with temp
		// [a,b] returns [c], leaves detailReport [c] and sets temp to [c].
		List<String> obtainDetailReport = (List<String>) BrowseTestSettings.detailReport.clone();
		for (int i = obtainDetailReport.size() - 1; i >= 0; i--) {
			if (BrowseTestSettings.tempDetailReport.contains(obtainDetailReport.get(i))) {
				BrowseTestSettings.detailReport.remove(i);
				obtainDetailReport.remove(i);
			}
		}
		BrowseTestSettings.tempDetailReport.clear();
		BrowseTestSettings.tempDetailReport.addAll(obtainDetailReport);
		return obtainDetailReport;
	}

	/**
	 * 根据返回值判定，返回测试任务的Summaryreport结果
	 */
	public List<String> obtainSummaryReportInfo() {
		// Same incremental scheme as obtainDetailReportInfo, applied to the summary lists.
		List<String> obtainSummaryReport = (List<String>) BrowseTestSettings.summaryReport
				.clone();
		for (int i = obtainSummaryReport.size() - 1; i >= 0; i--) {
			if (BrowseTestSettings.tempSummaryReport.contains(obtainSummaryReport.get(i))) {
				BrowseTestSettings.summaryReport.remove(i);
				obtainSummaryReport.remove(i);
			}
		}
		BrowseTestSettings.tempSummaryReport.clear();
		BrowseTestSettings.tempSummaryReport.addAll(obtainSummaryReport);
		return obtainSummaryReport;
	}

	/**
	 * 返回测试任务的SectionKPI结果
	 */
	public String obtainSectionKPI() {
		return sectionkpiBuffer.toString();
	}

	/**
	 * 返回测试任务的FinalKPI结果
	 */
	public String obtainFinalKPI() {
		return finalkpiBuffer.toString();
	}

	/**
	 * 返回测试任务的ProgressKPI结果
	 */
	public String obtainProgressKPI() {
		return progresskpiStr;
	}

	/**
	 * 开始测试，加载readyload方法
	 * @param urlString
	 */
	private void readyLoad(String urlString) {
		// Resets per-address counters; times starts at 1 for the first load of this address.
		startTime = 0;
		finishCount = 0;
		thisTestBytes = 0;
		totalMillis = 0;
		singleStartTestBytes = 0;
		signalPrecentDuring = 0;
		precentSingleTestBytes = 0;
		allPrecentTotalMillis = 0;
		allPrecentBytes = 0;
		times = 1;
		firstLoadPage = urlString;
		startTime = System.currentTimeMillis();
		// Baseline for this load's traffic; the same value starts the threshold traffic.
		singleStartTestBytes = getTotalBytes();
		sendLog(languageManager.getString("msgTestStartAddress", urlString),
				false, 2);
		sendLog(languageManager.getString("msgStartCount", times), false, 2);

		Message message = new Message();
		message.what = 2;
		message.obj = firstLoadPage;
		if (handler != null) {
			handler.sendMessage(message);
		}
	}

	/**
	 * 初始化WebView引擎,设置WebView的Client及相关属性
	 * @param url
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(String url) {
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		// No cache, so each load fetches the page again and the traffic figures include it.
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		ws.setDomStorageEnabled(true);

		// 清除webview缓存
		if (isChromeHigher()) {
			webView.clearCache(false);
		} else {
			webView.clearCache(true);
		}

		// 设置禁用点击事件
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}

		});
		
		// New clients for each load; the chrome client takes its time and traffic baseline when
		// created.
		webView.setWebViewClient(new MyWebViewClient(url));
		webView.setWebChromeClient(new MyWebChromeClient());

		webviewLoadUrl(url);
	}

	/**
	 * 根据设置信息等加载url
	 * @param url
	 */
	private void webviewLoadUrl(String url) {
		if (webView != null) {
			webView.loadUrl(url);
			try {
				// Timers were paused when the previous load ended and must run again for this
				// page.
				webView.resumeTimers();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The timeout starts after the load begins; testFinish cancels it.
			webviewLoadTimeOut(url);
		} else {
			sendLog(languageManager.getString("msgInitFailed"), false, 2);
		}
	}

	/**
	 * 根据超时设置加载超时url
	 * @param url
	 */
	private void webviewLoadTimeOut(final String url) {
		// The task runs on the timer thread and only posts message 5, so the timeout handling runs
		// on the main looper.
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 5;
				if (handler != null) {
					msg.obj = url;
					handler.sendMessage(msg);
				}
			}
		};
		// BrowseTestSettings.timeout is in milliseconds and must parse as an int. testFinish cancels
		// this timer through closeTimer.
		timer.schedule(timerTask, Integer.parseInt(BrowseTestSettings.timeout));
	}

	/**
	 * 处理WEB类型测试加载超时，记录日志并结束本次测试
	 * @param urlString
	 */
	private void timeoutTaskFinish(final String urlString) {
		// Counts the load as failed, and clearing firstLoadPage keeps a late onPageFinished or a
		// stop from treating this load as still open.
		if (webView != null && webView.getProgress() <= 100) {
			sendLog(languageManager.getString("msgTimeOut"), false, 2);
			singleFailed += 1;
			isSuccess = false;
			firstLoadPage = null;
			try {
				webView.stopLoading();
				webView.pauseTimers();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// testFinish sleeps and posts to this handler, so it runs on its own thread, as from
			// onPageFinished.
			new Thread(new Runnable() {
				@Override
				public void run() {
					testFinish(urlString);
				}
			}).start();
		}
	}

	/**
	 * 单个地址测试结束后恢复WebView并清理缓存，全部结束时汇总FinalKPI
	 */
	private void sinalTaskFinish() {
		// Resumes timers paused when the load ended and clears cache and history before the next
		// address.
		if (webView != null) {
			try {
				webView.resumeTimers();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (isChromeHigher()) {
					webView.clearCache(false);
				} else {
					webView.clearCache(true);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			webView.clearHistory();
		}
		if (testAllFinish && !isALLFinish) { // one final KPI, whichever of messages 6 and 7 comes first
			try {
				// Final KPI format is planned count$success rate$average duration$average
				// threshold time$average speed; testCount is planned loads, so with 4 planned and
				// 3 successes the rate reads 75%.
				mDetail.flush(3);
				finalkpiBuffer.append(testCount + DOLLAR + new DecimalFormat("#.##").format((float) sucessCount
						/ testCount * 100) + "%" + DOLLAR + (allTestDurting / testCount)
						+ "(ms)" + DOLLAR + allTestPrecentDurting / testCount
						+ "(ms)" + DOLLAR
						+ new DecimalFormat("0.00").format((allarvenSpeed / testCount))
						+ "kbps");
			} catch (Exception e) {
				isALLFinish = true;
				BrowseTestSettings.isfinish = true;
				e.printStackTrace();
			}
			isALLFinish = true;
			BrowseTestSettings.isfinish = true;
		}
	}

	/**
	 * 停止所有的WEB测试任务
	 * @param urlString
	 */
	private void stopAllTaskwhen(String urlString) {
		// Without a WebView nothing can be running, so the test is just marked finished.
		if (webView == null) {
			isALLFinish = true;
			BrowseTestSettings.isfinish = true;
		} else {
			// A load still in progress is counted as a failure and finished through testFinish.
			// Otherwise the final KPI is written and the test is marked done.
			// startTime is set when a load starts; firstLoadPage is cleared when it ends or times out.
			if (webView.getProgress() < 100 && startTime != 0 && firstLoadPage != null) {
				singleFailed += 1;
				isSuccess = false;
				firstLoadPage = null;
				try {
					webView.stopLoading();
					webView.pauseTimers();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// On this path testFinish runs on the main thread; since isPressedFinish is
				// already set it takes the final branch and posts message 6 instead of scheduling
				// another load.
				testFinish(urlString);
			} else if (!isALLFinish) {
				try {
					mDetail.flush(3);
					// At most two fraction digits, so 2 of 3 successes formats as 66.67.
					NumberFormat numberFormat = NumberFormat.getInstance();
					numberFormat.setMaximumFractionDigits(2);
					finalkpiBuffer.append(testCount + DOLLAR
							+ numberFormat.format((float) sucessCount / testCount * 100)
							+ "%" + DOLLAR + (allTestDurting / testCount) + "(ms)"
							+ DOLLAR + allTestPrecentDurting / testCount + "(ms)"
							+ DOLLAR
							+ new DecimalFormat("0.00").format((allarvenSpeed / testCount))
							+ "kbps");
				} catch (Exception e) {
					isALLFinish = true;
					BrowseTestSettings.isfinish = true;
					e.printStackTrace();
				}
				isALLFinish = true;
				BrowseTestSettings.isfinish = true;
			}
		}
	}

	/**
	 * 同步每次发送的数据，而不发生错位，日志记录事件
	 * @param msg 日志内容
	 * @param isShowEnd 是否在末尾追加|showNetworkMessageEnd标记
	 * @param isShowHoleTime 2显示时分秒，1显示完整日期时间，其他不显示时间
	 */
	public synchronized void sendLog(String msg, boolean isShowEnd,
			int isShowHoleTime) {
		// Synchronized because the worker thread, load-end threads and the main thread all append
		// to events.
		String message;
		String time = "";
		if (isShowHoleTime == 2) {
			time = (new SimpleDateFormat("HH:mm:ss"))
					.format(System.currentTimeMillis()) + "  ";
		} else if (isShowHoleTime == 1) {
			time = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))
					.format(System.currentTimeMillis()) + "  ";
		}
		if (isShowEnd) {
			message = time + msg + "|showNetworkMessageEnd";
		} else {
			message = time + msg;
		}
		events.add(message);
	}

	/**
	 * 将数据按照一定的格式进行输出汇总
	 * @return
	 */
	private String resultKpi() {
		DecimalFormat decimalFormat = new DecimalFormat("#.##");
		String scanSpeed;
		if (totalavgMillis == 0) {
			scanSpeed = "0" + "(Kbps)";
		} else {
			// KB*8/ms*1000: totalBytesRunning 2048 over totalavgMillis 4000 gives 4096.
			scanSpeed = decimalFormat.format(totalBytesRunning
					* 8.0 / totalavgMillis * 1000) + "(Kbps)";
		}
		StringBuilder builder = new StringBuilder();
		builder.append("|result|");
		// Planned number of loads: runTime times the address count.
		builder.append(BrowseTestSettings.runTime
				* BrowseTestSettings.upOrDownFileList.size() + DOLLAR);
		// Average of per-address success rates; with rates 100 and 50 over two addresses this
		// gives 75(%). Math.max keeps the divisors at least 1 before anything has finished.
		builder.append(decimalFormat.format(totalSucessRate / Math.max(1, finishedUrls)) + "(%)" + DOLLAR);
		builder.append((totalavgMillis / Math.max(1, finishedLoads)) + "(ms)" + DOLLAR);
		builder.append((totalavgeightyMillis / Math.max(1, finishedLoads)) + "(ms)" + DOLLAR + isSuccessForKpi + DOLLAR + scanSpeed + DOLLAR + BrowseTestSettings.formatJsonStr(BrowseTestSettings.upOrDownRealUrls.toString()));
		builder.append("|kpi");

		return builder.toString();
	}

	/**
	 * WEB测试任务，完成判定
	 * @param urlString
	 */
	public void testFinish(String urlString) {
		// A new buffer per load, so obtainSectionKPI returns only the latest load's figures.
		sectionkpiBuffer = new StringBuffer();
		// Lets LoadShowRateOfProgress record the threshold again on the next load.
		alreadyDo = false;
		// Cancels the timeout first so message 5 cannot end this load twice.
		closeTimer();

		endTime = System.currentTimeMillis();
		long singleRunMillis = endTime - startTime;
		try {
			sendLog(languageManager.getString("consumetime") + singleRunMillis
					+ "ms", false, 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Device-wide counters, so all traffic on the device during the load is included; a
		// negative difference is clamped to 0.
		long singleTestBytes = (getTotalBytes() - singleStartTestBytes);

		if (singleTestBytes <= 0) {
			singleTestBytes = 0;
		}

		// 判断成功与失败成功加入List中
		if (isSuccess) {
			thisTestBytes += singleTestBytes;
			totalMillis += singleRunMillis;
			sucessCount += 1;
		}

		DecimalFormat df = new DecimalFormat("0.00");// 格式化小数，不足的补0
		// KB*8/ms*1000: 500 KB in 2000 ms gives 2000.00.
		String speed = df.format((double) (singleTestBytes * 8) / singleRunMillis * 1000);

		String precentSpeed;
		if (signalPrecentDuring == 0) {
			precentSpeed = "0";
		} else {
			precentSpeed = df.format((double) (precentSingleTestBytes * 8) / signalPrecentDuring * 1000);
		}

		// When the progress threshold was never reached, the whole-load figures are used for it.
		if ("0".equals(precentSpeed)) {
			precentSpeed = speed;
		}

		if (signalPrecentDuring == 0) {
			signalPrecentDuring = singleRunMillis;
		}

		if (precentSingleTestBytes == 0) {
			precentSingleTestBytes = singleTestBytes;
		}

		// 本次测试的信息计算
		if (isSuccess) {
			// Only successful loads add to the threshold and final KPI totals.
			allPrecentTotalMillis += signalPrecentDuring;
			allPrecentBytes += precentSingleTestBytes;
			allTestPrecentDurting += signalPrecentDuring;
			allTestDurting += singleRunMillis;
			allarvenSpeed += (double) (singleTestBytes * 8) / singleRunMillis * 1000;
		}

		try {
			mDetail.fillRecord(
					(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS"))
							.format(new Date()), urlString,
					singleRunMillis, speed, isSuccess ? languageManager
							.getString("success") : languageManager
							.getString("failed"), signalPrecentDuring,
					precentSpeed);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 写detail报告之测试结束报告
		if (isWriteReprot) {
			mDetail.flush(2);
		} else {
			if (isSuccess) {// 点击停止后只有成功了才flush
				mDetail.flush(2);
			}
		}

		// Example: after the first load haveRun is 1 and times becomes 2, so the check below asks
		// for a second load when runTime is at least 2.
		haveRun = times;
		times += 1;
		if (isSuccess) {
			isSuccessForKpi = "success";
		}

		String totalspeed;
		if (totalMillis == 0) {
			totalspeed = "0.00";
		} else {
			totalspeed = df.format((double) (thisTestBytes * 8) / totalMillis * 1000);
		}

		// totalMillis sums successful runs only, but the divisor is every run so far.
		averageMillis = df.format((double) totalMillis / haveRun);

		// Section KPI: average ms$address$speed$100% or 0% for this load$threshold ms.
		sectionkpiBuffer.append(averageMillis + DOLLAR + urlString + DOLLAR + totalspeed + DOLLAR
				+ (isSuccess ? "100%" : "0%") + DOLLAR + signalPrecentDuring);

		// 更新测试总信息
		updateTotalInfo(urlString, String.valueOf(haveRun), singleRunMillis
				+ "ms", thisTestBytes + "KB", speed + "Kbps",
				isSuccess ? languageManager.getString("success") : languageManager.getString("failed"),
				signalPrecentDuring + "ms", precentSpeed + "Kbps");

		if (!isPressedFinish && times <= runTime) {// 未停止且还有剩余次数时继续下一次
			Message clearCacheMsg = new Message();
			// Cache clearing runs on the main looper while this thread waits 3 s before the next
			// load.
			clearCacheMsg.what = 3;
			if (handler != null) {
				handler.sendMessage(clearCacheMsg);
			}
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (isPressedFinish) { // stopped during the pause: stopAllTaskwhen has ended the test
				isSingleUrlTestFinish = true;
				return;
			}
			sendLog(languageManager.getString("msgStartCount", times), false, 2);

			// Same per-load reset as readyLoad, but the address totals are kept.
			firstLoadPage = urlString;// 第一次跳转的程序地址
			finishCount = 0;
			isSuccess = true;// 设置成功标记
			startTime = System.currentTimeMillis();// 当前运行开始时间
			singleStartTestBytes = getTotalBytes();
			signalPrecentDuring = 0;
			precentSingleTestBytes = 0;
			Message msg = new Message();
			msg.what = 2;
			msg.obj = urlString;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		} else {// 如果是整个测试结束，则退出且把总的信息计算结果打印出来
			// Also adds this address's rate to totalSucessRate, which is why it runs once per
			// address.
			String sucessRate = getSuccessRate(singleFailed, haveRun);
			sendLog(languageManager.getString("msgTestFinished"), false, 2);
			sendLog(languageManager.getString("successRate", sucessRate),
					false, 2);
			
			String allPrecentSpeed;
			if (allPrecentTotalMillis == 0) {
				allPrecentSpeed = "0.00";
			} else {
				allPrecentSpeed = df.format((double) (allPrecentBytes * 8) / allPrecentTotalMillis * 1000);
			}

			// When no successful load reached the threshold, the overall speed and duration are
			// used for it.
			if ("0.00".equals(allPrecentSpeed)) {
				allPrecentSpeed = totalspeed;
			}

			if (allPrecentTotalMillis == 0) {
				allPrecentTotalMillis = totalMillis;
			}
			// Divided by all loads of the address, failed ones included.
			String averagePrecentMillis = df.format((double) allPrecentTotalMillis / haveRun);

			updateTotalInfo2(urlString, String.valueOf(haveRun), totalMillis
					+ "ms", thisTestBytes + "KB", totalspeed + "Kbps",
					sucessRate, signalPrecentDuring + "ms", precentSpeed
							+ "Kbps", String.valueOf(haveRun), singleRunMillis
							+ "ms", speed + "Kbps",
					isSuccess ? languageManager.getString("success") : languageManager.getString("failed"),
					averagePrecentMillis + "ms");

			// These totals accumulate across URLs. resultKpi divides them by the finished URLs and loads.
			totalavgMillis += totalMillis;
			totalavgeightyMillis += allPrecentTotalMillis;
			totalBytesRunning += thisTestBytes;
			finishedUrls++;
			finishedLoads += haveRun;

			// 写汇总报告
			if (haveRun == 1) {// 只运行一次时写入本次的数据
				mDetail.fillSummary((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS")).format(new Date()),
						String.valueOf(haveRun), urlString, totalMillis,
						averageMillis, thisTestBytes, totalspeed, haveRun
								- singleFailed, singleFailed, sucessRate, signalPrecentDuring + "",
						precentSpeed);
			} else {// 否则写入平均值
				mDetail.fillSummary((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS")).format(new Date()),
						String.valueOf(haveRun), urlString, totalMillis,
						averageMillis, thisTestBytes, totalspeed, haveRun
								- singleFailed, singleFailed, sucessRate, averagePrecentMillis, allPrecentSpeed);
			}
			if (isWriteReprot) {
				mDetail.flush(1);
			} else {
				if (sucessRate.equals("100%")) {// 只有在成功率为100%的时候才写总的汇总报告
					mDetail.flush(1);
				}
			}

			// Message 6 resets the WebView on the main thread; the 1 s pause lets it run before
			// the worker moves to the next address.
			Message msg = new Message();
			msg.what = 6;
			if (handler != null) {
				handler.sendMessage(msg);
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			isSingleUrlTestFinish = true;
		}
	}

	/**
	 * 更新测试总体信息
	 * @param url
	 * @param runtimes
	 * @param seconds
	 * @param bytes
	 * @param speed
	 * @param runResult
	 * @param eightyDuring
	 * @param eightySpeed
	 */
	private void updateTotalInfo(String url, String runtimes, String seconds,
			String bytes, String speed, String runResult, String eightyDuring,
			String eightySpeed) {
		// The test title heads only the first per-load entry of the fragment's life.
		StringBuilder builder = new StringBuilder();
		if (isfirst) {
			isfirst = false;
			builder.append("<" + BrowseTestSettings.testTitle + ">\r\n");
		}
		builder.append(languageManager.getString("msgTotalMsg", url, runtimes, seconds, speed, runResult));
		builder.append("\r\n");
		builder.append(languageManager.getString("eightyPrecentMsg", BrowseTestSettings.showRateOfProgress, eightyDuring, BrowseTestSettings.showRateOfProgress, eightySpeed));
		// The "|result" suffix ends each summary entry added to events.
		builder.append("\r\n|result");
		sendLog(builder.toString(), false, 0);
	}
	
	/**
	 * Builds the address's closing entry: the last load's figures, its threshold figures, then the
	 * totals for all its loads, headed by the test title only the first time.
	 */
	private void updateTotalInfo2(String url, String runtimes, String seconds,
			String bytes, String speed, String successRate,
			String eightyDuring, String eightySpeed, String signalTime,
			String signaleMillis, String SignalSpeed, String singalIsSuccess,
			String avgDuration) {
		StringBuilder builder = new StringBuilder();
		if (isfirst2) {
			isfirst2 = false;
			builder.append("<" + BrowseTestSettings.testTitle + ">\r\n");
		}
		builder.append(languageManager.getString("msgTotalMsg", url, signalTime, signaleMillis, SignalSpeed, singalIsSuccess));
		builder.append("\r\n");
		builder.append(languageManager.getString("eightyPrecentMsg", BrowseTestSettings.showRateOfProgress, eightyDuring, BrowseTestSettings.showRateOfProgress, eightySpeed));
		builder.append("\r\n");
		builder.append("\r\n");
		builder.append(languageManager.getString("allOfMsg", url, runtimes, seconds, speed, successRate, BrowseTestSettings.showRateOfProgress, avgDuration));
		builder.append("\r\n|result");
		sendLog(builder.toString(), false, 0);
	}
	
	private long getTotalBytes() {
		// Received plus sent bytes of the whole device, in whole KB: 5120 plus 1024 bytes gives 6.
		return (TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes()) / 1024;
	}

	private String getSuccessRate(int failed, int total) {
		// Example: 1 failure in 4 loads gives 75, formatted as "75%".
		double singleSuccess = (1.0 * total - 1.0 * failed) * 100 / (1.0 * total);
		String successString = new DecimalFormat("#.##").format(singleSuccess) + "%";
		totalSucessRate += singleSuccess;
		return successString;
	}

	/**
	 * 关闭计时器
	 */
	private void closeTimer() {
		// Cancels the pending task and the timer thread; safe to call when no timer was started.
		if (timer != null) {
			if (timerTask != null) {
				timerTask.cancel();
				timerTask = null;
			}
			timer.cancel();
			timer.purge();
			timer = null;

		}
	}

	/**
	 * 根据设置要求记录日志
	 * @param newProgress
	 */
	private void LoadShowRateOfProgress(int newProgress) {
		// Threshold is a percent string from settings; only the first crossing per load is
		// recorded, as time since start and KB since start.
		if (newProgress >= Integer.parseInt(BrowseTestSettings.showRateOfProgress)) {
			if (!alreadyDo) {
				long signalPrecentEndTime = System.currentTimeMillis();// 获取结束时间
				signalPrecentDuring = signalPrecentEndTime - startTime;
				precentSingleTestBytes = (getTotalBytes() - singleStartTestBytes);
				if (precentSingleTestBytes <= 0) {
					precentSingleTestBytes = 0;
				}
				alreadyDo = true;
			}
		}
	}

	/**
	 * 判断系统版本是否为4.4及以上
	 */
	private boolean isChromeHigher() {
		boolean res = false;
		String release = Build.VERSION.RELEASE;
		int majorVersion = 0;
		// Parses the major version: "4.4.2" matches through "4.4", "10" gives 10, and a
		// non-numeric first part counts as 0 so "4.3" returns false.
		String firstSegment = release.split("\\.")[0];
		if (firstSegment.matches("\\d+")) {
			majorVersion = Integer.parseInt(firstSegment);
		}
		if (release.contains("4.4") || majorVersion >= 5) {
			res = true;
		}
		return res;
	}

	/**
	 * WebView显示
	 * @ClassName: MyWebChromeClient 配置
	 *
	 */
	class MyWebChromeClient extends WebChromeClient {
		/**
		 * Baseline taken when the client is created, one client per load.
		 */
		long lastTime = System.currentTimeMillis();// 当前时间;
		long lastBytes = getTotalBytes();// 当前流量

		int singleProgress = 0;

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (newProgress > 0) {
				Long time = System.currentTimeMillis();
				long currentBytes = getTotalBytes();
				long realTimeDuring = time - lastTime;
				long realTimeBytes = currentBytes - lastBytes;
				// Logging and the threshold check run only when more than 1 s has passed since the
				// previous callback; the progress KPI is rebuilt on every callback.
				if (time - lastTime > 1000) {
					realTimeDuring = time - lastTime;// 和上次刷新间隔的时间
					realTimeBytes = currentBytes - lastBytes;// 和上次刷新间隔流量的差值
					try {
						sendLog(languageManager.getString("msgLoadProgress", newProgress), true, 2);
					} catch (Exception e) {
						e.printStackTrace();
					}
					LoadShowRateOfProgress(newProgress);
				}
				// Keeps the highest progress seen so a lower report does not move the figure back.
				singleProgress = newProgress > singleProgress ? newProgress : singleProgress;
				// Progress KPI: count/planned$progress$interval ms$interval speed$overall
				// percent$done flag. Example: address 2 of 4 at 50% gives (50+100)/400*100 =
				// 37.50.
				progresskpiStr = count + "/" + testCount + DOLLAR
						+ singleProgress + "(%)" + DOLLAR + realTimeDuring
						+ "(ms)" + DOLLAR
						+ new DecimalFormat("0.00")
								.format((double) (8 * realTimeBytes) / realTimeDuring * 1000)
						+ "(kbps)"
						+ DOLLAR
						+ new DecimalFormat("0.00")
								.format((float) (singleProgress + (count - 1) * 100)
										/ (testCount * 100) * 100)
						+ "(%)" + DOLLAR + (singleProgress == 100 ? "100(%)" : "0(%)");
				// Resets after 100 so a following page starts from zero.
				singleProgress = singleProgress == 100 ? 0 : singleProgress;
				lastTime = time;
				lastBytes = currentBytes;
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Page titles are logged with a "|title" suffix.
			sendLog(title + "|title", false, 0);
		}
	}

	/**
	 * WebView控制，显示客户端
	 * @ClassName: MyWebViewClient 配置
	 *
	 */
	class MyWebViewClient extends WebViewClient {
		/**
		 * Address under test, passed to testFinish even when the page redirected elsewhere.
		 */
		String urlString;

		public MyWebViewClient(String url) {
			super();
			urlString = url;// 本次测试的url;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Every page start, redirects included, marks the load as successful again.
			isSuccess = true;
			sendLog(languageManager.getString("msgLoadUrl", url), true, 2);
			// The page started last is the one whose finish ends the load.
			firstLoadPage = url;
		}

		@Override
		public void onPageFinished(WebView view, final String url) {
			super.onPageFinished(view, url);
			if (url.equals(firstLoadPage) && finishCount == 0) {
				sendLog(languageManager.getString("msgLoadFinish", url), true, 2);
				try {
					webView.stopLoading();
					webView.pauseTimers();
				} catch (Exception e) {
					e.printStackTrace();
				}
				firstLoadPage = null;
				finishCount += 1;// 用来处理在stopLaoding的时候再次调用onPageFinished导致questOnce又被执行一次的情况;
				// testFinish sleeps and posts to the handler, so it runs on its own thread instead
				// of the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						testFinish(urlString);
					}
				}).start();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			try {
				sendLog(languageManager.getString("msgLoadError", 
						new String[]{String.valueOf(errorCode), description, failingUrl}), 
						true, 2);
				// When the network is down, any load error fails the run, counted once per run.
				if (!NetworkUtil.isNetworkAvailable(context)) {
					singleFailed += isSuccess ? 1 : 0;

					isSuccess = false;
				} else {
					// With the network up, only an error on the page being loaded fails the load.
					if (failingUrl.equals(firstLoadPage)) {
						singleFailed += 1;

						isSuccess = false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Redirects and links load in the same WebView, so the test keeps tracking them.
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * 工作线程，具体WEB测试任务分发
	 * @ClassName: TaskThread 配置
	 *
	 */
	class TaskThread extends Thread implements ServiceGetRemoteurlInterface {
		/**
		 * Runs on a background thread; each address waits until testFinish sets
		 * isSingleUrlTestFinish before the next one starts.
		 */
		@Override
		public void run() {
			sendLog(languageManager.getString("msgStartExe"), false, 2);
			sendLog(languageManager.getString("msgTestCount", 
					BrowseTestSettings.upOrDownFileList.size(), 
					BrowseTestSettings.runTime), false, 2);
			// Writes the report header before any address runs.
			mDetail.flush(0);
			for (int i = 0; i < BrowseTestSettings.upOrDownFileList.size(); i++) {
				count = i + 1;
				testCount = BrowseTestSettings.upOrDownFileList.size()* BrowseTestSettings.runTime;
				if (isPressedFinish) {
					break;
				} else {
					// Position of this load in the whole run, from the completed loads and the
					// address index.
					nowRuningCount = (haveRun - 1)* BrowseTestSettings.upOrDownFileList.size() + i + 1;
					isSingleUrlTestFinish = false;
					singleFailed = 0;

					String urlString = BrowseTestSettings.upOrDownFileList.get(i);

					if (!urlString.contains("http://") && !urlString.contains("https://")) {
						urlString = "http://" + urlString;
					}
					// These addresses are resolved by a lookup thread that calls
					// remoteUrlDownResult; this loop polls every 100 ms, and "failed" ends the
					// whole test.
					if (urlString.contains("getCtpHTTPUrl")) {
						// 清除上一次获取的地址，等待本次回调结果
						remoteDownloadUrl = null;
						new ServiceGetRemoteurlThread(urlString,this).start();
						while (remoteDownloadUrl == null) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
								return; // interrupted by exsuceUrl or teardown4test
							}
						}
						if ("failed".equals(remoteDownloadUrl)) {
							sendLog(languageManager.getString("yi_wjxzljhqsb") + "\r\n", false, 2);
							break;
						}
						
					} else {
						remoteDownloadUrl = urlString;
					}
					// From here urlString is the address to load, resolved or original.
					urlString = remoteDownloadUrl;

					Message msg = new Message();
					msg.what = 1;
					msg.obj = urlString;
					if (handler != null && !isPressedFinish) { // a stop while the address was fetched loads nothing
						handler.sendMessage(msg);
					}
					if (isPressedFinish) {
						break;
					}
					// Polls once a second until testFinish marks this address done.
					while (!isSingleUrlTestFinish) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
							return; // interrupted by exsuceUrl or teardown4test
						}
					}
				}
			}
			// Without an earlier stop, stopTask posts message 7, which writes the final KPI and
			// marks the test finished.
			if (!isFirstStratStopTask) {
				stopTask();
			}
		}

		/**
		 * Called by the lookup thread; setting the field ends the worker's polling loop.
		 */
		public void remoteUrlDownResult(String url, String resposeCode) {
			remoteDownloadUrl = url;
		}
	}
}
