/*
 * Runs a timed web-page load test for a host test framework through MonitorInterface. setup4test
 * reads settings from the bundle and a JSON parameter file. executeTest builds the URL list and
 * starts TaskThread, and teardown4test blocks until the run ends, then releases shared state.
 * TaskThread hands each URL to MyHandler on the main looper and polls isSingleUrlTestFinish.
 * MyHandler creates a WebView per load and arms a timeout; on page finish or timeout, testFinish
 * runs on a worker thread, records the load, and either starts the next load or writes the URL
 * summary. Byte counts come from device-wide TrafficStats, so any other traffic during a load is
 * counted too.
 */
package com.evrerel.browse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrerel.browse.model.DetailReportInfo;
import com.evrerel.browse.model.InstantShowInfo;
import com.evrerel.browse.util.LanguageManager;
import com.evrerel.browse.remoteurl.ServiceGetRemoteurlInterface;
import com.evrerel.browse.remoteurl.ServiceGetRemoteurlThread;
import com.evrerel.browse.test.ServiceTestFactory;
import com.evrerel.browse.util.FileUtil;
import com.evrerel.browse.util.OTSLog;
import com.evrerel.browse.util.SignalPara;
import com.evrerel.browse.util.TestSettings;
import com.evrerel.monitorlibrary.util.GetGPS;
import com.evrerel.monitorlibrary.util.UtilInterfaceMethod;
import com.evrerel.monitorlibrary.util.UtilsMethod;
import com.evrerel.report.map.db.bean.BDMapMessage;
import com.evrerel.report.map.db.bean.TSurfing;
import com.evrerel.report.map.db.util.BDDaoHelpImpl;
import com.evrerel.report.map.db.util.ReportMapCRUDUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class WebActivity extends Activity implements MonitorInterface {
	WebView webView;
	private DetailReportInfo mDetail;
	/**
	 * Starts true, and setup4test sets it false only after the parameters parse. stopTask sets it
	 * true, as do the end of TaskThread and teardown4test. It ends the start delay, the
	 * remote-address wait and the URL loop, and testFinish stops scheduling loads once it is set.
	 */
	private volatile boolean isFinish = true;
	private Bundle bundle;
	private TaskThread taskThread = null;
	/**
	 * Created on the main looper by the INITGPS message. TaskThread does not start testing until
	 * it is non-null.
	 */
	private volatile GetGPS mGps;
	/**
	 * Set when TaskThread starts. It is used as the detail header time, as the report-map row id
	 * and as that row's time.
	 */
	private long startTestTime = 0;
	/**
	 * Position in degrees times 1E6, as returned by getLatWith1E6. insertInfo2ReportMapDB divides
	 * by 1E6 to get degrees.
	 */
	private int startLat = 0;
	/**
	 * The address actually loaded: a list entry copied as is, or the result of the remote lookup
	 * callback. The value "failed" aborts the URL loop.
	 */
	private volatile String remoteDownloadUrl;
	private int startLon = 0;
	/**
	 * Cleared after first use, so only the first per-load summary carries the test title line.
	 */
	private boolean isfirst = true; // for pc debug . result format
	private boolean isfirst2 = true; // for pc debug . result format
	private InstantShowInfo instantShowInfo = null;
	public static String OTSDetailReportDir;
	public static LanguageManager languageManager = LanguageManager
			.getInstance();
	public static volatile UtilInterfaceMethod uiInterfaceMethod;
	private String OTSLanguageCode = "";
	public static boolean debug = false;
	/**
	 * Number of loads finished for the current URL. testFinish sets it from times before
	 * incrementing times, e.g. to 3 after the third load.
	 */
	private int haveRun = 1;
	/**
	 * Milliseconds from load start until progress first reached showRateOfProgress in a sampled
	 * callback. 0 means no sample was taken, and testFinish then substitutes the whole load time.
	 */
	private long signalPrecentDuring = 0;
	/**
	 * KB transferred up to that same progress sample.
	 */
	private long precentSingleTestBytes;
	/**
	 * Sums of the progress-sample KB and ms over the successful loads of the current URL. Message
	 * 1 resets them.
	 */
	private long allPrecentBytes;
	private long allPrecentTotalMillis;
	/**
	 * Makes sure the progress sample is taken at most once per load. testFinish resets it.
	 */
	private boolean alreadyDo = false;
	/**
	 * teardown4test waits on this flag. Every path that ends a run sets it: the end of TaskThread,
	 * the no-network branch and the stopped-before-start branch.
	 */
	private volatile boolean isALLFinish = false;
	/**
	 * Sum of per-URL success percentages. resultKpi divides it by finishedUrls, e.g. 100 and 50
	 * give 75.
	 */
	private double totalSucessRate = 0;
	/**
	 * KB of successful loads over all URLs, used for the KPI speed.
	 */
	private long totalBytesRunning = 0;
	/**
	 * Overall load index shown to the user: (haveRun - 1) * URL count + i + 1. With haveRun 1,
	 * three URLs and i = 2, this gives 3.
	 */
	private int nowRuningCount = 1;
	/**
	 * URLs that reached their summary, and the loads counted in those summaries. resultKpi uses
	 * them as the divisors for its averages.
	 */
	private int finishedUrls = 0;
	private int finishedLoads = 0;
	/**
	 * Becomes "success" once any single load succeeds. Only the no-network branch of executeTest
	 * sets it back to "fail".
	 */
	private String isSuccessForKpi = "fail"; //用于KPI
	private String failReason = "(I do not know)"; //用于KPI
	/**
	 * True selects a case-insensitive key scan where missing keys are skipped. False requires the
	 * exact keys, with only timeout optional.
	 */
	private boolean lenientParamKeys = true;
	/********************************************************************/
	// constant
	private static final String DOLLAR = "$";
	/********************************************************************/
	public class AsyncTaskData {
		/**
		 * Context and the shared helpers handed to TaskThread in one object. The context is held
		 * weakly, like mContext.
		 */
		public WeakReference<Context> mContextWR = null;
		public DetailReportInfo myDetail = null;
		public UtilInterfaceMethod myUiInterfaceMethod = null;
		public MyHandler mHandler = null;
	}

	/********************************************************************/
	// for MonitorInterface
	/********************************************************************/
	@SuppressLint("NewApi")
	public String setup4test(Context context, Bundle paramBundle) {
		// Resets the run-complete flag from any earlier run. The context is kept only as a
		// WeakReference, so every later mContext.get() needs the caller to keep the context alive.
		isALLFinish = false;
		mContext = new WeakReference<Context>(context);
		bundle = paramBundle;

		try {
			mDetail = new DetailReportInfo(context);
			/* // Handler */
			myHandler = new MyHandler(Looper.getMainLooper());
			// The INITGPS message makes the main looper create mGps and uiInterfaceMethod.
			// executeTest waits for uiInterfaceMethod and TaskThread waits for mGps, so this
			// message must be queued before either runs.
			if (myHandler == null) {
				myHandler = new MyHandler(Looper.getMainLooper());
				if (myHandler != null) {
					Message msg = new Message();
					msg.what = INITGPS;
					myHandler.sendMessage(msg);
				} else {
					return "fail";
				}
			} else {
				Message msg = new Message();
				msg.what = INITGPS;
				myHandler.sendMessage(msg);
			}
			/* // Handler */
			if (bundle.getString("taskItemOutputPath") != null) {
				TestSettings.setReportDir(bundle.getString("taskItemOutputPath"));
			}
			// Without an explicit detail path, the path is derived from the report dir by
			// replacing every "summary" with "detail", e.g. /x/summary/ becomes /x/detail/.
			if (bundle.getString("taskItemOutputDetailReportPath") != null) {
				TestSettings.setDetailReportDir(bundle
						.getString("taskItemOutputDetailReportPath"));
			} else {
				TestSettings.setDetailReportDir(TestSettings.getReportDir()
						.replace("summary", "detail"));
			}
			if (bundle.getString("OTSCloudServerIP") != null) {
				TestSettings.OTSCloudServerIP = bundle
						.getString("OTSCloudServerIP");
			}
			if (bundle.getString("OTSCloudServerPort") != null) {
				TestSettings.OTSCloudServerPort = bundle
						.getString("OTSCloudServerPort");
			}
			if (bundle.getString("DetailReportPath") != null) {
				TestSettings.OTSDetailReportDir = bundle
						.getString("DetailReportPath");
			}
			if (bundle.getString("OTSVersionName") != null) {
				TestSettings.OTSVersionName = bundle
						.getString("OTSVersionName");
			}
			// Progress percent at which the partial sample of time and bytes is taken. It defaults
			// to 80 when the key is absent.
			TestSettings.showRateOfProgress = bundle.getInt(
					"showRateOfProgress", 80);

			debug = bundle.getBoolean("debug");
			TestSettings.setTestTitle(bundle.getString("taskItemChildFileName"));
			// The parameter file path is also the base directory that setFileList uses for a
			// link-list file.
			taskItemParamPath = bundle.getString("taskItemParamPath");
			if (bundle.getString("OTSLanguageCode") != null) {
				OTSLanguageCode = bundle.getString("OTSLanguageCode");
				languageManager.init(WebActivity.class, OTSLanguageCode);
			}
			File file = new File(taskItemParamPath);
			String params = FileUtil.ReadFile(file);
			OTSLog.e("setup4test", "--parseParams start--");
			parseParams(params);
		} catch (JSONException e1) {
			e1.printStackTrace();
			isFinish = true;
			return "fail";
		}
		// Reached only after a successful parse, which is what allows executeTest to start
		// TaskThread.
		isFinish = false;
		instantShowInfo = new InstantShowInfo();

		return "success";
	}

	public void parseParams(String params) throws JSONException {
		// Throws JSONException if params is not JSON object text, and setup4test turns that into
		// "fail".
		JSONObject json = new JSONObject(params);
		parseHttpParams(json);
	}

	public void parseHttpParams(JSONObject json) throws JSONException {

		// Keys match in any case, e.g. "TaskItemPara" is accepted. An absent key leaves the
		// earlier TestSettings value in place. If two keys differ only in case, the one iterated
		// last wins.
		if (lenientParamKeys) {
			Iterator<?> iteratorout = json.keys();
			JSONObject jsonObj = null;
			while (iteratorout.hasNext()) {
				String keyout = (String) iteratorout.next();

				if (keyout.equalsIgnoreCase("taskitemname")) {
					TestSettings.setTaskitemname(json.getString(keyout));
				} else if (keyout.equalsIgnoreCase("taskitemid")) {
					TestSettings.setTaskitemid(json.getString(keyout));
				} else if (keyout.equalsIgnoreCase("taskitempara")) {
					jsonObj = json.getJSONObject(keyout);
				}

			}
			if (jsonObj != null) {
				Iterator<?> iteratorin = jsonObj.keys();
				while (iteratorin.hasNext()) {
					String keyin = (String) iteratorin.next();
					if (keyin.equalsIgnoreCase("linkname")) {
						TestSettings.setLinkName(jsonObj.getString(keyin));
					} else if (keyin.equalsIgnoreCase("addrtype")) {
						TestSettings.setAddrtype(jsonObj.getInt(keyin));
					} else if (keyin.equalsIgnoreCase("runtime")) {
						TestSettings.setRunTime(jsonObj.getInt(keyin));
					} else if (keyin.equalsIgnoreCase("timeout")) {
						TestSettings.setTimeout(jsonObj.getInt(keyin));
					}

				}
			}
		} else {
			// Strict mode: a missing key throws JSONException, except timeout, which falls back to
			// 120000 ms.
			TestSettings.setTaskitemname(json.getString("taskitemname"));
			TestSettings.setTaskitemid(json.getString("taskitemid"));
			OTSLog.e("parseParams", "--parseParams--");
			JSONObject jsonObj = json.getJSONObject("taskitempara");
			TestSettings.setLinkName(jsonObj.getString("linkname"));
			TestSettings.setAddrtype(jsonObj.getInt("addrtype"));
			TestSettings.setRunTime(jsonObj.getInt("runtime"));
			try {
				TestSettings.setTimeout(jsonObj.getInt("timeout"));
			} catch (Exception e) {
				OTSLog.e("parseParams", "no key timeout, setdefault 120000");
				TestSettings.setTimeout(120000);
			}
		}
		// Number of loads per URL. testFinish compares times against it.
		runTime = TestSettings.getRunTime();
	}

	@Override
	public void executeTest() {
		isALLFinish = false;
		// Builds the URL list before the wait, so TaskThread and resultKpi see this run's entries.
		setFileList();
		if (ServiceTestFactory.events != null) { // 清空事件
			ServiceTestFactory.events.clear();
		}
		// 等待 Handler 初始化 uiInterfaceMethod
		while (uiInterfaceMethod == null) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Optional start delay. It logs once per second, e.g. 5 seconds gives about five "waiting
		// i/5" lines, and it ends early when stopTask sets isFinish.
		int waitSeconds = TestSettings.getWaitSecondsBeforeStart();
		if (waitSeconds != 0) {
			sendLog(languageManager.getString("msgStartWait"), false, 1);
			long startTime = System.currentTimeMillis();
			long currentTime = 0;
			int index = 1;
			while ((currentTime - startTime) < (waitSeconds * 1000)
					&& (!isFinish)) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				sendLog(languageManager.getString("msgWaiting",
						new String[] { index + "", waitSeconds + "" }), false,
						2);
				currentTime = System.currentTimeMillis();
				index++;
			}
		}
		if (!isFinish) {
			// Without a network, no thread starts and the KPI records the network failure as the
			// reason.
			if (!UtilsMethod.isNetworkAvailable(mContext.get())) {
				isFinish = true;
				isALLFinish = true; // no TaskThread starts to set it for teardown4test
				sendLog(languageManager.getString("msgNetworkError"), false, 1);
				isSuccessForKpi = "fail";
				failReason = "(" + languageManager.getString("msgNetworkError") + ")";
			} else {
				if (taskThread != null) {
					taskThread.interrupt(); // 先强制停止以前的线程
					taskThread = null;
				}

				// Hands the thread the current context, detail writer, signal helper and handler
				// in one AsyncTaskData.
				AsyncTaskData data = new AsyncTaskData();
				data.mContextWR = mContext;
				data.myDetail = mDetail;
				data.myUiInterfaceMethod = uiInterfaceMethod;
				data.mHandler = myHandler;

				taskThread = new TaskThread(data);
				taskThread.start();
			}
		} else {
			isALLFinish = true; // stopped before the start: no TaskThread sets it for teardown4test
		}

	}

	@Override
	public void stopTask() {
		// Sets isFinish first, so the wait loops, the URL loop and testFinish stop scheduling
		// work. It then detaches GPS and tells the factory to stop. TaskThread also calls this at
		// the normal end.
		isFinish = true;
		if (mGps != null) {
			mGps.removeGpsListener();
			mGps = null;
		}
		ServiceTestFactory.getInstance().stopTest();
		ServiceTestFactory.getInstance().setFinish(true);
		ServiceTestFactory.getInstance().setStart(false);
	}

	@Override
	public List<String> checkStatus2() {
		// Returns the shared event list itself. teardown4test later clears it and sets the field
		// to null.
		return ServiceTestFactory.events;
	}

	@Override
	public boolean isTestFinish() {
		// Each call made after the finish sends the KPI line again, so a caller that keeps polling
		// logs it more than once.
		if (isFinish) {
			sendLog(resultKpi(), false, 0);
		}
		return isFinish;
	}

	private String resultKpi() { //用来显示
		// KB * 8 / ms * 1000 gives Kbps, e.g. 500 KB over 2000 ms gives 2000. totalavgMillis
		// includes only successful loads.
		String scanSpeed;
		if (totalavgMillis == 0) {
			scanSpeed = "0" + "(Kbps)";
		} else {
			scanSpeed = UtilsMethod.decFormat.format(totalBytesRunning*8.0/totalavgMillis*1000) + "(Kbps)";
		}
		StringBuilder builder = new StringBuilder();
		builder.append("|result|");
		// Planned count, runTime times URL count, e.g. 3 runs over 2 URLs gives 6 even if the run
		// stopped early.
		builder.append(runTime * upOrDownFileList.size()).append(DOLLAR); // 测试次数，单位次
		// Mean of per-URL percentages. Math.max makes zero finished URLs give 0, and 100 plus 75
		// over 2 URLs gives 87.5.
		builder.append(UtilsMethod.decFormat.format(totalSucessRate/Math.max(1, finishedUrls)) + "(%)").append(DOLLAR); // 测试成功率，单位%
		// Averages per load, as the summary lines compute them. Long division, so the ms are truncated.
		builder.append((totalavgMillis/Math.max(1, finishedLoads)) + "(ms)").append(DOLLAR); // 测试响应时长，请转换成毫秒(ms)
		builder.append((totalavgeightyMillis/Math.max(1, finishedLoads)) + "(ms)").append(DOLLAR); // 测试80%时长，请转换成毫秒(ms)
		// "success" if any load succeeded, otherwise "fail".
		builder.append(isSuccessForKpi).append(DOLLAR); // 是否测试成功 
		builder.append(scanSpeed).append("|kpi"); // 测试下载速率
		OTSLog.e("123456", "in kpi" + builder.toString());
		return builder.toString();
	}

	/**
	 * Returns only after isALLFinish is set: by TaskThread, or by executeTest when there is no
	 * network or the test was stopped before it started. It checks every 20 ms.
	 */
	public void teardown4test() {
		while (true) {
			if (isALLFinish) {
				break;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}

		// After this, checkStatus2 returns null.
		if (ServiceTestFactory.events != null) {
			ServiceTestFactory.events.clear();
			ServiceTestFactory.events = null;
		}
		ServiceTestFactory.getInstance().clear();
		// setup4test creates a new DetailReportInfo, so teardown must come after the last write.
		mDetail.clear();
		mDetail = null;
		isFinish = true;
		mContext = null;
		if (uiInterfaceMethod != null) {
			uiInterfaceMethod.removeSignal();
			uiInterfaceMethod = null;
		}
		// The thread has already finished by this point, because isALLFinish is set only after its
		// work or when it never ran.
		if (taskThread != null) {
			taskThread.interrupt();
			taskThread = null;
		}
		if (languageManager != null) {
			languageManager.clear();
			languageManager = null;
		}
		if (instantShowInfo != null) {
			instantShowInfo = null;
		}
	}

	/********************************************************************/
	// for MonitorInterface
	/********************************************************************/

	private MyHandler myHandler;
	/**
	 * Message codes: 1 starts a URL, 2 creates a WebView and loads, 3 destroys the WebView between
	 * loads, 4 destroys it, 5 is the timeout, 6 cleans up after a URL, and INITGPS creates the GPS
	 * and signal helpers.
	 */
	private static final int INITGPS = 20;
	/**
	 * List entries containing this text are not loaded directly; TaskThread resolves them through
	 * ServiceGetRemoteurlThread first.
	 */
	private static final String URLKEY = "getCtpHTTPUrl";

	// inner handler class that handles messages for ui update
	private class MyHandler extends Handler {
		/**
		 * URL under test. Message 1 sets it, and initWebView and testFinish read it.
		 */
		String urlString = null;

		public MyHandler(Looper Looper) {
			super(Looper);
		}

		public MyHandler() {

		}

		/**
		 * Runs on a worker thread after each load ends, on page finish or timeout. It computes
		 * this load's time, KB and Kbps and writes a detail record. Then it either restarts with
		 * messages 3 and 2, or, after the last load, writes the URL summary and releases
		 * TaskThread through isSingleUrlTestFinish.
		 */
		public void testFinish() {
			alreadyDo = false;
			// Cancelling the timer stops a late timeout message 5 for this load. Case 5 also
			// ignores loads that finishCount marks as done.
			if (timer != null) {
				if (timerTask != null) {
					timerTask.cancel();
					timerTask = null;
				}
				timer.cancel();
				timer.purge();
				timer = null;
			}

			endTime = System.currentTimeMillis();
			long singleRunMillis = endTime - startTime;
			sendLog(languageManager.getString("consumetime") + singleRunMillis + "ms", false, 2);
			// Device counters in KB. A zero or negative difference is clamped to 0.
			long thisSingleTestBytes = getTotalBytes() - singleTestBytes;
			if (thisSingleTestBytes <= 0)
				thisSingleTestBytes = 0;
			// Only successful loads add to the URL totals, but a failed load still gets its own
			// detail record.
			if (isSuccess) {
				thisTestBytes += thisSingleTestBytes;
				totalMillis += singleRunMillis;
			}
			DecimalFormat df = new DecimalFormat("0.00");
			// Example: 300 KB in 1500 ms gives 300 * 8 / 1500 * 1000 = 1600.00 Kbps.
			String speed = df.format((double) (thisSingleTestBytes * 8)
					/ singleRunMillis * 1000);
			String precentSpeed;
			// No progress sample means this load's 80% values fall back to the whole load. For
			// example, a page done in 800 ms never passes the one-second log throttle, so it is
			// never sampled.
			if (signalPrecentDuring == 0) {
				precentSpeed = "0";
			} else {
				precentSpeed = df.format((double) (precentSingleTestBytes * 8)
						/ signalPrecentDuring * 1000);
			}
			// The literal "0" comes only from the branch above, since df formats any number as
			// "0.00" or more.
			if ("0".equals(precentSpeed)) {
				precentSpeed = speed;
			}
			if (signalPrecentDuring == 0) {
				signalPrecentDuring = singleRunMillis;
			}
			if (precentSingleTestBytes == 0) {
				precentSingleTestBytes = thisSingleTestBytes;
			}
			if (isSuccess) {
				allPrecentTotalMillis += signalPrecentDuring;
				allPrecentBytes += precentSingleTestBytes;
			}
			// Fresh cell and network snapshot for this record.
			SignalPara sp = getSignalPara(uiInterfaceMethod);
			// 通用模式参数
			mDetail.fillRecord(UtilsMethod.sdFormat.format(new Date()),
					urlString,
					singleRunMillis, // Milliseconds
					thisSingleTestBytes, // KB
					speed, // Kbps
					mGps == null ? "--" : mGps.getGpsCoordinate(),
					isSuccess ? languageManager.getString("success") : languageManager
							.getString("failed"),
					mGps == null ? "--" : mGps.getGPSSpeedInfo(),

					sp, getwifiSingal(), signalPrecentDuring, // 80%所用时间
					precentSpeed); // 80%下载速率
			// Flush codes used here: 0 after the header, 2 after each load record, 1 after each
			// URL summary and 3 at the end of the task.
			mDetail.flush(2);
			haveRun = times;
			times++;
			if (isSuccess) {
				isSuccessForKpi = "success";
			}
			updateTotalInfo(urlString,
					String.valueOf(haveRun),
					singleRunMillis + "ms",
					thisTestBytes + "KB",
					speed + "Kbps",
					isSuccess ? languageManager.getString("success") : languageManager.getString("failed"),
					signalPrecentDuring + "ms",
					precentSpeed + "Kbps");

			// Instant view figures are for this load alone, so the success rate is 100 or 0.
			instantShowInfo.setSuccessRate(isSuccess ? "100" : "0");
			instantShowInfo.setDelayEighty(String.valueOf(signalPrecentDuring));
			instantShowInfo.setDelay(String.valueOf(singleRunMillis));
			instantShowInfo.setAvgSpeed(speed);
			// With runTime 3, loads 1 and 2 continue, and load 3 (times now 4) goes to the
			// summary. A stop also goes to the summary.
			if (!isFinish && times <= runTime) {
				// Message 3 destroys the old WebView on the main looper. The 3000 ms sleep
				// separates that from message 2, which builds the next one.
				Message clearCacheMsg = new Message();
				clearCacheMsg.what = 3;
				if (myHandler != null) {
					myHandler.sendMessage(clearCacheMsg);
				}
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				sendLog(languageManager.getString("msgStartCount", times),
						false, 2);
				// Per-load state is reset before message 2, so the new load's callbacks and
				// timeout start from clean values and a fresh byte baseline.
				firstLoadPage = urlString;
				finishCount = 0;
				isSuccess = true;
				startTime = System.currentTimeMillis();
				singleTestBytes = getTotalBytes();

				signalPrecentDuring = 0;
				precentSingleTestBytes = 0;
				Message msg = new Message();
				msg.what = 2;
				if (myHandler != null) {
					myHandler.sendMessage(msg);
				}
			} else {
				// Uses singleFailed over haveRun, so after a stop the rate covers only the loads
				// done. It also adds to totalSucessRate.
				String sucessRate = getSuccessRate(singleFailed, haveRun);
				sendLog(languageManager.getString("msgTestFinished"), false, 2);
				sendLog(languageManager.getString("successRate", sucessRate), false, 2);
				OTSLog.e("OTS4WebBrower", "successRate-->" + sucessRate);
				OTSLog.e("OTS4WebBrower", "singleFailed-->" + singleFailed);
				OTSLog.e("OTS4WebBrower", "\u5a06\u2103\u669f-->" + haveRun);
				String totalspeed;
				if (totalMillis == 0) {
					totalspeed = "0.00";
				} else {
					totalspeed = df.format((double) (thisTestBytes * 8) / totalMillis * 1000);
				}
				// totalMillis counts only successful loads but is divided by all loads. For
				// example, two 1000 ms successes and one failure give 666.67.
				String averageMillis = df.format((double) totalMillis / haveRun);
				if (UtilsMethod.getRadioNetworkType(mContext.get()).contains("LTE")) {
					uiInterfaceMethod.getLTESnr();
				}
				String allPrecentSpeed;
				if (allPrecentTotalMillis == 0) {
					allPrecentSpeed = "0.00";
				} else {
					allPrecentSpeed = df.format((double) (allPrecentBytes * 8)
							/ allPrecentTotalMillis * 1000);
				}
				// Same fallback as for a single load: no samples means the URL's 80% speed is its
				// whole speed.
				if ("0.00".equals(allPrecentSpeed)) {
					allPrecentSpeed = totalspeed;
				}
				if (allPrecentTotalMillis == 0) {
					allPrecentTotalMillis = totalMillis;
				}
				String averagePrecentMillis = df.format((double) allPrecentTotalMillis / haveRun);
				OTSLog.e("OTS4WebBrower", "\u93ac\u8364\u7ca8-->" + isSuccess);
				updateTotalInfo2(urlString,
						String.valueOf(haveRun),
						totalMillis + "ms",
						thisTestBytes + "KB",
						totalspeed + "Kbps",
						sucessRate,
						signalPrecentDuring + "ms",
						precentSpeed + "Kbps",
						String.valueOf(haveRun),
						singleRunMillis + "ms",
						speed + "Kbps",
						isSuccess ? languageManager.getString("success") : languageManager.getString("failed"),
						averagePrecentMillis + "ms");
				// Adds this URL to the task-wide KPI totals read by resultKpi.
				totalavgMillis += totalMillis;
				totalavgeightyMillis += allPrecentTotalMillis;
				totalBytesRunning += thisTestBytes;
				finishedUrls++;
				finishedLoads += haveRun;
				mDetail.fillSummary(UtilsMethod.sdFormat.format(new Date()),
						String.valueOf(haveRun),
						urlString,
						totalMillis, // Milliseconds
						averageMillis, // Milliseconds
						thisTestBytes, // KB
						totalspeed, // Kbps
						// 测试成功次数
						haveRun - (singleFailed),
						// 测试失败次数
						singleFailed, sucessRate,
						mGps == null ? "--" : mGps.getGpsCoordinate(),
						mGps == null ? "--" : mGps.getGPSSpeedInfo(), sp,
						getwifiSingal(),
						averagePrecentMillis, allPrecentSpeed);
				mDetail.flush(1);
				// Retries the position if TaskThread got 0,0. A report-map row is written only
				// when both values are non-zero.
				if (startLat == 0 && startLon == 0) {
					startLat = uiInterfaceMethod.getLatWith1E6();
					startLon = uiInterfaceMethod.getLonWith1E6();
				}
				OTSLog.e("123456", "--browser--insertInfo2ReportMapDB--startLat--" + startLat
						+ "--startLon------" + startLon);
				if (startLat != 0 && startLon != 0) {
					insertInfo2ReportMapDB(startTestTime, "surfing", startLat,
							startLon, urlString, totalspeed, averageMillis,
							sucessRate);
				}
				// Message 6 resumes the WebView timers that testFinish's caller paused and
				// destroys the last WebView. The field is not reset here.
				Message msg = new Message();
				msg.what = 6;
				if (myHandler != null) {
					myHandler.sendMessage(msg);
				}
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Set last, after the cleanup message and sleep, so TaskThread moves to the next
				// URL only after cleanup was queued.
				isSingleUrlTestFinish = true;
			}
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Starts a URL by resetting its per-URL counters and byte baselines, then posting
			// message 2 for the first load.
			case 1:
				urlString = (String) msg.obj;
				firstLoadPage = urlString;
				times = 1;
				startTime = 0;
				endTime = 0;
				totalMillis = 0;
				thisTestBytes = 0;
				finishCount = 0;
				allPrecentBytes = 0;
				allPrecentTotalMillis = 0;
				signalPrecentDuring = 0;
				precentSingleTestBytes = 0;
				startTime = System.currentTimeMillis();
				sendLog(languageManager.getString("msgTestStartAddress", urlString), false, 2);
				instantShowInfo.setUrl(urlString);
				sendLog(languageManager.getString("msgStartCount", times),
						false, 2);
				startTestBytes = getTotalBytes();
				singleTestBytes = startTestBytes;
				Message message = new Message();
				message.what = 2;
				if (myHandler != null) {
					myHandler.sendMessage(message);
				}
				break;
			case 2:
				initWebView();
				break;
			// Clears cache and history, then destroys and nulls the WebView. initWebView creates
			// the next one.
			case 3:
				// WebView.clearCache takes includeDiskFiles, so disk files are kept on the newer
				// releases and removed on older ones.
				if (isChromeHigher()) {
					webView.clearCache(false);
				} else {
					webView.clearCache(true);
				}
				webView.clearHistory();
				webView.destroyDrawingCache();
				webView.freeMemory();
				webView.destroy();
				webView = null;

				break;
			case 4:
				if (webView != null) {
					webView.destroy();
					webView = null;
				}
				break;
			case 5:
				// A timeout counts one failure, stops the load and ends the run through
				// testFinish, also after a stop. It is ignored once onPageFinished has counted the
				// load, or once the whole task is finished.
				if (webView != null && finishCount == 0 && !isALLFinish) {
					OTSLog.e("testTimeout", "timeout...........");
					sendLog(languageManager.getString("msgTimeOut"), false, 2);
					failReason = "(" + languageManager.getString("msgTimeOut") + ")";
					singleFailed++;
					isSuccess = false;
					firstLoadPage = null;

					try {
						webView.stopLoading();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					// WebView.pauseTimers pauses JavaScript timers for every WebView in the
					// process. initWebView resumes them for the next load, and message 6 does so
					// after the last.
					webView.pauseTimers();
					// testFinish sleeps 3000 ms, so it runs off the main looper as in onPageFinished.
					new Thread(new Runnable() {
						@Override
						public void run() {
							testFinish();
						}
					}).start();
				}
				break;
			case 6:
				if (webView != null) {
					webView.resumeTimers();
					if (isChromeHigher()) {
						webView.clearCache(false);
					} else {
						webView.clearCache(true);
					}
					webView.clearHistory();
					webView.destroyDrawingCache();
					webView.freeMemory();
					webView.destroy();
				}
				break;
			// Runs on the main looper. Assigning uiInterfaceMethod releases the wait in
			// executeTest.
			case INITGPS:
				mGps = new GetGPS(mContext.get());
				if (mGps != null) {
					mGps.registerGpsListener();
				}
				uiInterfaceMethod = new UtilInterfaceMethod(mContext.get(),
						OTSLanguageCode);
				break;
			default:
				break;
			}
		}

		private void initWebView() {
			// Reset so that only the first counted error of each load marks a failure.
			errorTime = 0;
			webView = new WebView(mContext.get());
			WebSettings ws = webView.getSettings();
			ws.setJavaScriptEnabled(true);
			// 设置缓存模式
			ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
			// 开启DOM storage API 功能
			ws.setDomStorageEnabled(true);

			// Same cache rule as message 3, applied to the new WebView before it loads.
			if (isChromeHigher()) {
				webView.clearCache(false);
			} else {
				webView.clearCache(true);
			}
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					sendLog(languageManager.getString("msgLoadUrl", url), true, 2);
					// Each started page becomes the expected page, so onPageFinished counts only a
					// finish for the most recently started URL.
					firstLoadPage = url;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// finishCount guards the load so that only one finish runs testFinish. A
					// non-zero value also makes a later timeout message ignored.
					if (url.equals(firstLoadPage) && finishCount == 0) {
						sendLog(languageManager.getString("msgLoadFinish", url), true, 2);
						webView.stopLoading();
						webView.pauseTimers();
						firstLoadPage = null;
						finishCount++;
						// testFinish sleeps, so it runs off the main looper to keep WebView
						// callbacks flowing.
						new Thread(new Runnable() {
							@Override
							public void run() {
								testFinish();
							}
						}).start();
					}
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description,
							failingUrl);
					sendLog(
							languageManager.getString(
									"msgLoadError",
									new String[] { errorCode + "", description,
											failingUrl }), true, 2);
					failReason = "(" + languageManager.getString(
							"msgLoadError",
							new String[] { errorCode + "", description,
									failingUrl }) + ")";
					// Counts at most one failure per load. Without a network, any error counts;
					// otherwise only an error for the expected page does, and subresource errors
					// only update failReason.
					if (!(UtilsMethod.isNetworkAvailable(mContext.get()))
							&& (errorTime == 0)) {
						singleFailed++;
						isSuccess = false;
						errorTime++;
					} else {
						if (failingUrl.equals(firstLoadPage) && errorTime == 0) {
							singleFailed++;
							isSuccess = false;
							errorTime++;
						}
					}
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Keeps every navigation inside this WebView; returning true tells WebView the
					// loading was handled here.
					view.loadUrl(url);
					return true;
				}
			});
			webView.setWebChromeClient(new WebChromeClient() {
				// Throttles progress logging to at most one callback per second per WebView.
				long lastTime = System.currentTimeMillis();
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
					// A progress of 100 is never logged or sampled; the finish callback handles
					// it.
					if (newProgress < 100) {
						Long time = System.currentTimeMillis();
						if (time - lastTime > 1000) {
							sendLog(languageManager.getString("msgLoadProgress", newProgress), true, 2);
							instantShowInfo.setThisTimePercent(newProgress);
							sendLog(instantShowInfo.toString(), false, 0);
							OTSLog.e("123456", "progressString = " + instantShowInfo.toString());

							lastTime = time;
							// 判断是否达到设定的加载进度
							if (newProgress >= TestSettings.showRateOfProgress
									&& (!alreadyDo)) {
								signalPrecentDuring = System.currentTimeMillis()
										- startTime;
								precentSingleTestBytes = getTotalBytes()
										- singleTestBytes;
								if (precentSingleTestBytes <= 0) {
									precentSingleTestBytes = 0;
								}
								alreadyDo = true;
							}
						}
					}
				}
			});
			if (webView != null) {
				webView.loadUrl(urlString);
				webView.resumeTimers();
				// One-shot timer per load that posts message 5 after the timeout in ms. testFinish
				// cancels it.
				timer = new Timer();
				timerTask = new TimerTask() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = 5;
						if (myHandler != null) {
							myHandler.sendMessage(msg);
						}
					}
				};
				timer.schedule(timerTask, TestSettings.getTimeout());
			} else {
				sendLog(languageManager.getString("msgInitFailed"), false, 2);
				failReason = "(" + languageManager.getString("msgInitFailed") + ")";
			}
		}
	}

	/**
	 * Worker thread that drives the whole task. It waits for GPS, writes the detail header, runs
	 * each URL by posting message 1 and polling isSingleUrlTestFinish, then finishes the report
	 * and sets isALLFinish. It also receives remote-address callbacks for list entries that need
	 * resolving.
	 */
	private class TaskThread extends Thread implements ServiceGetRemoteurlInterface {
		private AsyncTaskData mData = null;

		public TaskThread(AsyncTaskData mData) {
			this.mData = mData;
		}
		
		@SuppressLint("NewApi")
		public void run() {
			// Start time and position are captured once for the header and the report-map row.
			startTestTime = System.currentTimeMillis();
			startLat = mData.myUiInterfaceMethod.getLatWith1E6();
			startLon = mData.myUiInterfaceMethod.getLonWith1E6();
			sendLog(languageManager.getString("msgStartExe"), false, 2);
			sendLog(languageManager.getString("msgTestCount", upOrDownFileList.size(), runTime), false, 2);

			// Spins until INITGPS has created mGps or a stop arrives. The testing body then runs
			// once and returns.
			while (true) {
				if (mGps != null) {
					if (UtilsMethod.getRadioNetworkType(mData.mContextWR.get()).contains("LTE")) {
						mData.myUiInterfaceMethod.getLTESnr();
					}
					
					SignalPara sp = getSignalPara(mData.myUiInterfaceMethod);
					
					mData.myDetail.fillHeader(startTestTime,
							mGps == null ? "--" : mGps.getGpsCoordinate(),
							mGps == null ? "--" : mGps.getGPSSpeedInfo(), sp,
							getwifiSingal());
					mData.myDetail.flush(0);
					for (int i = 0; i < upOrDownFileList.size(); i++) {
						if (isFinish) {
							break;
						}
						instantShowInfo.setRepeatTime(runTime);
						instantShowInfo.setUrlNum(upOrDownFileList.size());
						nowRuningCount = (haveRun - 1) * upOrDownFileList.size() + i + 1;
						instantShowInfo.setNowTime(nowRuningCount);
						isSingleUrlTestFinish = false;
						// Failures are counted per URL, so each summary's success rate covers only
						// that URL.
						singleFailed = 0;
						String urlString = upOrDownFileList.get(i);
						if (!urlString.contains(URLKEY)) {
							remoteDownloadUrl = urlString;
						} else {
							// 清除上一次的地址，等待本次远程地址返回
							remoteDownloadUrl = null;
							ServiceGetRemoteurlThread getRemoteurlThread = new ServiceGetRemoteurlThread(urlString, this);
							getRemoteurlThread.start();
							// Polls every 100 ms for the callback. A stop ends the wait with the
							// address still null.
							while (remoteDownloadUrl == null && isFinish == false) {
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							// A failed lookup abandons the remaining URLs as well, not only this
							// one.
							if ("failed".equals(remoteDownloadUrl)) {
								sendLog(languageManager.getString("yi_wjxzljhqsb") + "\r\n", false, 2);
								failReason = "(" + languageManager.getString("yi_wjxzljhqsb") + ")";
								break;
							}
						}
						urlString = remoteDownloadUrl;
						Message msg = new Message();
						msg.what = 1;
						msg.obj = urlString;
						if (mData.mHandler != null && !isFinish) { // a stop while the address was fetched loads nothing
							mData.mHandler.sendMessage(msg);
						}
						if (isFinish) {
							break;
						}
						// Blocks in 3 s steps until testFinish marks the URL done, including after
						// a stop.
						while (true) {
							if (isSingleUrlTestFinish) {
								break;
							}
							try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					// Order matters: the report end is flushed, then stopTask runs, and
					// isALLFinish is set last so teardown4test starts only after this cleanup.
					mData.myDetail.flush(3);
					isFinish = true;
					stopTask();
					mData = null;
					isALLFinish = true;
					return;
				}
				if (isFinish) {
					isALLFinish = true; // stopped before INITGPS: nothing else sets it for teardown4test
					break;
				}
			}
		}

		@Override
		public void remoteUrlDownResult(String url, String resposeCode) { //获取下载地址
			remoteDownloadUrl = url;
		}
	}

	/**
	 * Per-load outcome, cleared by a timeout or a counted error. testFinish sets it true again
	 * before each repeat load.
	 */
	private boolean isSuccess = true;
	private int errorTime = 0;

	/**
	 * Wall-clock ms when the current load started.
	 */
	private long startTime;
	private long endTime;
	long totalMillis;
	/**
	 * The page whose finish ends the load. Null after it finished or timed out.
	 */
	String firstLoadPage;
	private WeakReference<Context> mContext;
	/**
	 * 0 while the current load is still open; 1 once its finish was counted.
	 */
	int finishCount;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Byte counter in KB at the current load's start. startTestBytes holds it at the URL's start.
	 */
	long singleTestBytes;
	long startTestBytes;
	/**
	 * KB of the current URL's successful loads.
	 */
	private long thisTestBytes;
	private int runTime;
	/**
	 * Handshake from testFinish to TaskThread that the current URL is done.
	 */
	volatile boolean isSingleUrlTestFinish = false;
	private String taskItemParamPath;
	/**
	 * 1-based number of the load in progress for the current URL.
	 */
	int times = 1;
	int singleFailed = 0;
	private long totalavgMillis;
	private long totalavgeightyMillis;

	/********************************************************************/
	// customized method
	/********************************************************************/

	public static ArrayList<String> upOrDownFileList = new ArrayList<String>();

	private void setFileList() {
		// Addrtype 0 uses the link itself and 1 reads links from a file beside the parameter file.
		// Other values leave the list empty, so TaskThread runs no URL. For example, /a/b/p.json
		// gives the base /a/b/.
		upOrDownFileList = new ArrayList<String>();
		String caseRoot = taskItemParamPath.substring(0,taskItemParamPath.lastIndexOf("/") + 1);

		if (TestSettings.getAddrtype() == 0) {
			upOrDownFileList.add(TestSettings.getLinkName());
		} else if (TestSettings.getAddrtype() == 1) {
			readDownFile(caseRoot, upOrDownFileList);
		}
		ServiceTestFactory.getInstance().setUpOrDownFileList(
				upOrDownFileList);
	}

	public void readDownFile(String caseRoot,
			ArrayList<String> upOrDownFileList) {
		FileReader fr;
		BufferedReader br = null;
		try {
			fr = new FileReader(caseRoot + TestSettings.getLinkName());
			br = new BufferedReader(fr);
			String path = null;
			while ((path = br.readLine()) != null) {
				upOrDownFileList.add(path);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private long getTotalBytes() {
		// Bytes received plus sent by the whole device, in KB. Integer division drops any
		// remainder below 1 KB.
		return (TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes()) / 1024;
	}

	private String getSuccessRate(int failed, int total) {
		// (total-failed)*100/total, so 1 failure in 4 runs gives 75. Each URL's rate is also added
		// to totalSucessRate, which resultKpi averages over the finished URLs. With total 0 the double
		// division gives NaN and does not throw.
		double singleSuccess = (total * 1.0 - failed * 1.0) * 100 / (total * 1.0);
		String successString = UtilsMethod.decFormat.format(singleSuccess) + "%";
		totalSucessRate += singleSuccess;
		return successString;
	}

	public String getwifiSingal() {
		// Returns the Wi-Fi RSSI only if it lies strictly between -130 and -10, e.g. -65 gives
		// "-65" and 0 gives "--".
		WifiManager mWifiManager = (WifiManager) mContext.get().getSystemService(
				Context.WIFI_SERVICE);
		WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
		int wifisignel = mWifiInfo.getRssi();
		if (wifisignel < -10 && wifisignel > -130) {
			return String.valueOf(wifisignel);
		}
		return "--";
	}

	@Override
	public void finish() {
		super.finish();
	}

	private void pauseBrowser() {
		callHiddenWebViewMethod(webView, "onPause");
		webView.pauseTimers();
	}

	private void resumeBrowser() {
		callHiddenWebViewMethod(webView, "onResume");
		webView.resumeTimers();
	}

	// 反射调用方法
	private void callHiddenWebViewMethod(WebView wv, String name) {
		// Looks up a public no-argument WebView method by name and invokes it; any failure is
		// ignored.
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(name);
				method.invoke(webView);
			} catch (Exception e) {
			}
		}
	}

	/********************************************************************/
	// customized method
	/********************************************************************/
	public synchronized static void sendLog(String message, boolean formate,
			int formateIdx) {
		// Synchronized, because the main looper, TaskThread and testFinish workers all log through
		// it.
		ServiceTestFactory.sendLog(message, formate, formateIdx);
	}

	public static String getMessageEnd() {
		// Appends the network line from the shared signal helper on a new line.
		return "\n" + uiInterfaceMethod.GetNet1();
	}

	private void insertInfo2ReportMapDB(long startTime, String type,
			double startLat, double startLon, String url, String avgSpeed,
			String time, String ok) {
		// Builds one surfing row from the start time, position, network and cell values, and the
		// URL results. City and street come from another package's "StreetInfo" preferences and
		// default to empty strings.
		OTSLog.e("123456", "--browser--insertInfo2ReportMapDB--lat" + startLat
				+ "--lon---" + startLon);
		try {
			Context mc = mContext.get().createPackageContext(
					"com.evrerel.autotest.speedtest", Context.CONTEXT_IGNORE_SECURITY);
			SharedPreferences preferences = mc.getSharedPreferences(
					"StreetInfo", Context.MODE_WORLD_READABLE);

			TSurfing surfing = new TSurfing();
			surfing.setId(startTime + "");

			surfing.setTime(UtilsMethod.getSimpleDateFormat7(startTime));
			surfing.setType(type);
			// Converts from 1E6 units, e.g. 31234567 becomes 31.234567 degrees.
			surfing.setLat(startLat / 1E6);
			surfing.setLon(startLon / 1E6);
			surfing.setNetwork(UtilsMethod
					.getcurrentNetwork(mContext.get()));
			String city = preferences.getString("city", "");
			String street = preferences.getString("street", "");
			OTSLog.e("123456", "---browser---lat---" + startLat / 1E6);
			OTSLog.e("123456", "---browser---city---" + city);
			OTSLog.e("123456", "---browser---street---" + street);

			surfing.setCityInfo(city);
			surfing.setStreetInfo(street);

			surfing.setLte_rsrp(uiInterfaceMethod.getSignalManager()
					.getLTESignal().getLTE_RSRP());
			surfing.setLte_sinr(uiInterfaceMethod.getSignalManager()
					.getLTESignal().getLTE_SNR());
			surfing.setLte_ta(UtilsMethod.getTac(mContext
					.get()));
			surfing.setLte_pci(UtilsMethod
					.getPci(mContext.get()));
			surfing.setTdscdma_rscp("--");
			surfing.setTdscdma_ci("--");
			surfing.setTdscdma_nodeBnumber("--");

			surfing.setGsm_rxlev(uiInterfaceMethod.getSignalManager()
					.getGSMSignal().getGSM_RSSI());
			surfing.setGsm_ci(uiInterfaceMethod.getSignalManager()
					.getGSMSignal().getGSM_ECIO());
			surfing.setGsm_lac(UtilsMethod.getLac(mContext
					.get()));
			surfing.setGsm_cid(UtilsMethod.getCid(mContext
					.get()));
			surfing.setWebAddress(url);
			surfing.setSpeed_avg(avgSpeed);
			surfing.setSuccessRate(ok);
			surfing.setLoadTime(time);

			ReportMapCRUDUtil rm = ReportMapCRUDUtil.getInstance(
					mContext.get(), TestSettings.OTSDetailReportDir);
			rm.insert(surfing, true);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private BDMapMessage getBDMessageFromDB() {
		// Returns the first stored row, or a new empty message if there is none, and closes the
		// database either way.
		BDDaoHelpImpl bdDB = new BDDaoHelpImpl(mContext.get());
		List<BDMapMessage> al = bdDB.findAll();
		BDMapMessage bd;
		if (al != null && al.size() != 0) {
			bd = al.get(0);
		} else {
			bd = new BDMapMessage();
		}
		bdDB.closeDB();
		return bd;

	}
	
	/**
	 * 获取信号参数的javabean。
	 * @param uim uim
	 * @return SignalPara
	 */
	private SignalPara getSignalPara(UtilInterfaceMethod uim){
		// Comma-separated cell info whose first four fields pair up, e.g. "a,b,c,d" gives "a/b"
		// and "c/d". Fewer fields keep "--/--".
		String cellInfo = uim.getCellInfo();// 基站信息
		String cell1 = "--/--", cell2 = "--/--";
		if (cellInfo != null) {
			try {
				if (cellInfo.split(",").length > 3) {
					cell1 = cellInfo.split(",")[0] + "/"
							+ cellInfo.split(",")[1];
					cell2 = cellInfo.split(",")[2] + "/"
							+ cellInfo.split(",")[3];
				}
			} catch (Exception e) {
			}
		}
		// Empty network types show as "--". SINR is read only for a type containing LTE.
		String[] netWorkArray = UtilsMethod
				.getNetWorkArray(mContext.get());
		String net1standard = netWorkArray[0];
		String net2standard = netWorkArray[1];
		if ("".equals(net1standard)) {// 第一个无线连接类型
			net1standard = "--";
		}
		if ("".equals(net2standard)) {// 第二个无线连接类型
			net2standard = "--";
		}
		String net1sinr;
		String net2sinr;
		if (net1standard.toUpperCase().contains("LTE")) {
			net1sinr = uim.getLTESnr();
		} else {
			net1sinr = "--";
		}

		if (net2standard.toUpperCase().contains("LTE")) {
			net2sinr = uim.getLTESnr();
		} else {
			net2sinr = "--";
		}
		String rssi1 = uim.getSignal(); // 无线连接信号强度
		String rssi2 = uim.getGsmSignal(); // 无线连接信号强度

		SignalPara sp = new SignalPara();
		sp.setCell1(cell1);
		sp.setCell2(cell2);
		sp.setNet1standard(net1standard);
		sp.setNet2standard(net2standard);
		sp.setRssi1(rssi1);
		sp.setRssi2(rssi2);
		sp.setSinr1(net1sinr);
		sp.setSinr2(net2sinr);
		return sp;
	}
	
	// 系统版本为 4.4 或主版本号大于等于 5 时返回true，否则返回false
	private boolean isChromeHigher() {
		boolean res = false;
		String release = Build.VERSION.RELEASE;
		int majorVersion = 0;
		// "4.4.2" matches "4.4", "5.1" and "10" give majors 5 and 10, and "4.3" gives false. A
		// non-numeric major leaves it at 0.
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
	 * 更新总结信息框
	 * @param fileURL
	 * @param doTimes
	 * @param times
	 * @param senBytes
	 * @param conAvgRate
	 * @param isOk
	 * @param url80Times
	 * @param url80Rate
	 */
	private void updateTotalInfo(
			String fileURL, 
			String doTimes, 
			String times,
			String senBytes, 
			String conAvgRate, 
			String isOk,
			String url80Times,
			String url80Rate) {
		// Per-load summary text ending in "|result". The first call is prefixed with the test
		// title.
		StringBuilder builder = new StringBuilder();
		if (isfirst) {
			isfirst = false;
			builder.append("<" + TestSettings.getTestTitle() + ">"
					+ "\r\n");
		}
		builder.append(languageManager.getString("msgTotalMsg", fileURL,
				doTimes, times, conAvgRate, isOk));
		builder.append("\r\n");
		builder.append(languageManager.getString("eightyPrecentMsg",
				TestSettings.showRateOfProgress, url80Times,
				TestSettings.showRateOfProgress, url80Rate));
		builder.append("\r\n");
		// 测试需要，测试完之后请删除
		builder.append("|result");
		sendLog(builder.toString(), false, 0);
	}
	
	
	/**
	 * 该方法用于更新单次摘要信息，并汇总总摘要信息
	 * @param fileURL
	 * @param curnTimes
	 * @param alltimes
	 * @param contimes
	 * @param conbytes
	 * @param sucessRate
	 * @param url80Times
	 * @param url80Rate
	 * @param singTimes
	 * @param singBytes
	 * @param singAvgRate
	 * @param mFinishState
	 * @param avgTemp
	 */
	private void updateTotalInfo2(
			String fileURL, 
			String curnTimes, 
			String alltimes,
			String contimes, 
			String conbytes, 
			String sucessRate, 
			String url80Times,
			String url80Rate, 
			String singTimes, 
			String singBytes, 
			String singAvgRate,
			String mFinishState, 
			String avgTemp) {

		// Per-URL summary: the last load's lines, then a totals block with run count, total ms,
		// KB, success rate and average 80% time.
		StringBuilder builder = new StringBuilder();

		if (isfirst2) {
			isfirst2 = false;
			builder.append("<" + TestSettings.getTestTitle() + ">"
					+ "\r\n");
		}
		builder.append(languageManager.getString("msgTotalMsg", fileURL,
				singTimes, singBytes, singAvgRate, mFinishState));
		builder.append("\r\n");
		builder.append(languageManager.getString("eightyPrecentMsg",
				TestSettings.showRateOfProgress, url80Times,
				TestSettings.showRateOfProgress, url80Rate));
		builder.append("\r\n");

		builder.append("\r\n");
		builder.append(languageManager.getString("allOfMsg", fileURL,
				curnTimes, alltimes, conbytes, sucessRate,
				TestSettings.showRateOfProgress, avgTemp));
		builder.append("\r\n");
		// 测试需要，测试完之后请删除
		builder.append("|result");

		sendLog(builder.toString(), false, 0);
	}
}
