/*
 * Loads each address from a shared test list into an Android WebView, one at a time, and turns
 * every page load into timing, throughput and success figures that go into shared report strings
 * and log events. A background TaskThread walks the list, works out each address and posts it to a
 * main-looper handler that loads it. The thread then sleeps until the per-URL finish flag is set.
 * Whichever comes first of four endings (full progress seen by the page-finish poller, the load
 * timeout, a WebView error or an external stop request) claims the URL through isTestSucess and
 * starts an IPThread, which resolves the host and runs testFinish to add up the figures. After the
 * loop, clearTest builds the final KPI string, stops the timers and closes the container, while
 * injected JavaScript reports page-side timings back through the "demo" bridge.
 */
package com.evrerel.browse.popui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrerel.browse.remoteurl.ServiceGetRemoteurlInterface;
import com.evrerel.browse.remoteurl.ServiceGetRemoteurlThread;
import com.evrerel.browse.util.AppFrontBackHelper;
import com.evrerel.browse.util.BrowseTestSettings;
import com.evrerel.browse.util.DetailReportInfo;
import com.evrerel.browse.util.FileUtil;
import com.evrerel.browse.util.LanguageManager;
import com.evrerel.browse.util.NetworkUtil;
import com.evrerel.browse.util.OTSCTPEncryptionUtil;
import com.evrerel.browse.util.ObtainPingInfo;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebBrowseView {
	/**
	 * Field separator used to join the values of the section, final and progress KPI strings.
	 */
	private final String DOLLAR = "$";

	private WebView browerWeb;
	private TextView browerTitleTv;
	private ProgressBar browseLoadPb;
	private TextView horizontalBrowseTitle;
	private TextView horizontalBrowseProgress;
	private ProgressBar horizontalBrowseLoadPb;
	private BrowseViewInterface browseViewInterface;
	private Activity activity;
	private Context context;
	/**
	 * Message codes for the main-looper handler; timers, pollers and the task thread post these so
	 * that their handling runs on the main thread.
	 */
	private final int LOAD_TEST_URL = 2, LOAD_TEST_URL_TIME_OUT = 5, TEST_FINISH_ALL = 8, IP_URL = 9, TEST_STATE = 10,
			LOAD_TEST_URL_FINISH = 11;
	/**
	 * How many times the URL list is repeated, copied from settings in initData and applied in
	 * getUrlList.
	 */
	private int runTime;
	private TaskThread taskThread = null;
	private String remoteDownloadUrl = null;
	private String code = null;
	/**
	 * Armed to true for each URL by eachTimeInitData; the first ending path clears it, so any
	 * later timeout, error, stop or finish for the same URL does nothing.
	 */
	private boolean isTestSucess = false;
	/**
	 * isSingleUrlTestFinish is set by IPThread once testFinish has run and releases TaskThread's
	 * one-second wait; isPressedFinish makes the loop break at its next check.
	 */
	boolean isSingleUrlTestFinish = false, isPressedFinish = false, singleUrlFinish = false;
	long singleStartTestTime = 0;
	private IPThread ipThread;

	private List<String> workFlowCodeList;
	boolean isSuccess = true;
	private List<String> testFlowCodeList;
	private List<Long> precentDuringList;
	/**
	 * Totals across all URLs (milliseconds, kilobytes, milliseconds to the progress threshold),
	 * divided by count in clearTest and resultKpi.
	 */
	long allTestDurting, allTestBytes, allTestPrecentDurting;
	long singleStartTestBytes;
	/**
	 * Kilobytes moved between the start of the load and the first time progress reaches the
	 * threshold; 0 means the threshold was not reached.
	 */
	private long precentSingleTestBytes = 0L;
	/**
	 * testCount is the size of the list after repetition; sucessCount goes up once for each URL
	 * that ends as a success.
	 */
	int sucessCount, testCount;
	private boolean isWriteReprot = true;
	private PakageTimeThread pakageTimeThread;
	/**
	 * 1 when the current URL failed and 0 when it succeeded, passed to getSuccessRate and to the
	 * summary row.
	 */
	private int singleFailed;
	private boolean isfirst = true;
	private List<String> browseSrcList;
	private Map<String, List<String>> browseSrcMap;
	private List<String> browseSrcUrlLists;
	private List<String> ipList;
	int urlCount;
	/**
	 * Resource log lines written by WebView callbacks and read by the report step in testFinish on
	 * the IP thread, hence the copy-on-write list.
	 */
	List<String> touch_url_list;
	/**
	 * Elapsed milliseconds from startTitleTime to each received title; testFinish reports the last
	 * entry, and every ending path adds one if none exists.
	 */
	List<Long> load_title_time;
	long startTitleTime;
	long endTitleTime;
	/**
	 * Changes to "sucess" once any URL succeeds and is not reset between URLs, so one success
	 * makes the overall flag a success.
	 */
	private String isSuccessForKpi = "fail";
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * One-based index of the URL being tested; it divides the averages and builds the progress KPI
	 * and screenshot names.
	 */
	int count;
	boolean firstLoadPageUrl = true;
	private String work_flow_code = "200";
	private String test_flow_code = "200";
	private String remoteRealUrl = "--";
	private String testIp = "--";
	private String urlHost = "";
	/**
	 * Last distinct URL that the WebView started loading in this test, so after redirects it is
	 * the address whose host is resolved.
	 */
	private String fianlRedirectUrl = "--";
	/**
	 * Cleared by getIpUrl and by the handler on full progress; either ends PageFinishThread's
	 * loop.
	 */
	private boolean isPollingPageFinish = true;// 轮询页面是否加载完成
	private PageFinishThread pageFinishThread = null;
	private boolean ifFristLoadPrecent = true;
	private Timer realTimeMasulTimer = null;
	private TimerTask realTimeMasulTimerTask = null;
	List<ResourceUrl> resource_url;
	/**
	 * Milliseconds from load start to the first crossing of the progress threshold; testFinish
	 * falls back to the whole run time when it is 0.
	 */
	private long signalPrecentDuring = 0L;
	int finishCount;
	/**
	 * oldResourceUrl and reSourceId number resource URLs, skipping a URL that repeats the one just
	 * before it.
	 */
	String oldResourceUrl = "";
	int reSourceId = 0;
	List<ResourceBean> resourceBeanList;
	ResourceBean resourceBean;
	/**
	 * Timings reported by the injected scripts as text, left at "--" when a script never calls
	 * back.
	 */
	private String first_screen_delay = "--", whole_page_delay = "--", dom_finish_delay = "--";
	private boolean first_load = true;
	private String brower_title = "--";
	private List<String> errorUrls;
	private AppFrontBackHelper helper;
	/**
	 * Passed to the injected first_screen function; with 0 the script uses
	 * document.documentElement.clientHeight as the visible height.
	 */
	private int screen_height = 0;
	/**
	 * Time the IP-resolution phase started; testFinish subtracts that phase from the reported
	 * duration.
	 */
	long getIpUrlTime = 0;
	/**
	 * Defines first_screen(screen_height): it hooks load on images not yet complete and records
	 * when each loads. On window load it takes the latest load time among images whose top lies
	 * between 0 and the screen height, or domInteractive if there is none. It reports that time
	 * minus navigationStart to demo.docmentLoad.
	 */
	private String js = "function first_screen (screen_height) {var imgs = document.getElementsByTagName('img');var fsItems = [], that = this;function getOffsetTop(elem) {var top = 0;top = window.pageYOffset ? window.pageYOffset : document.documentElement.scrollTop;try{top += elem.getBoundingClientRect().top;}catch(e){}finally{      return top;}};var loadEvent = function() {if (this.removeEventListener) {this.removeEventListener('load', loadEvent, false);}fsItems.push({   img : this,  time : +new Date});};for (var i = 0; i < imgs.length; i++) {  (function() {    var img = imgs[i];if (img.addEventListener) {  !img.complete && img.addEventListener('load', loadEvent, false);} else if (img.attachEvent) {img.attachEvent('onreadystatechange', function() {  if (img.readyState == 'complete') {      loadEvent.call(img, loadEvent);  }});}})();};function firstscreen_time() {  var sh = screen_height > 0 ? screen_height : document.documentElement.clientHeight,fs = 0;for (var i = 0; i < fsItems.length; i++) {  var item = fsItems[i], img = item['img'], time = item['time'], top = getOffsetTop(img);if (top > 0 && top < sh) {  fs = time > fs ? time : fs;            }}        return fs;  };      window.addEventListener('load', function() {var imgTime = firstscreen_time(),domTime = window.performance.timing.domInteractive,speedTime,startTime = window.performance.timing.navigationStart || window.performance.timing.startTime,screenTime = imgTime > 0 ? imgTime : domTime;speedTime = screenTime - startTime;window.demo.docmentLoad(speedTime);},true);};";

	/**
	 * Stores the views and callback, hides the widget set that the orientation does not use, and
	 * sets up the WebView for measuring. Then it starts the test through exsuceUrl; the 3 s stop
	 * monitor and the foreground listener start only when a task thread was created.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	public void initView(Activity activity, Context context, WebView browseView, TextView browseTitle,
			ProgressBar browseLoadPb, TextView horizontalBrowseTitle, TextView horizontalBrowseProgress,
			ProgressBar horizontalBrowseLoadPb, BrowseViewInterface browseViewInterface) {
		try {
			this.activity = activity;
			this.context = context;
			this.browerTitleTv = browseTitle;
			this.browerWeb = browseView;
			this.browseViewInterface = browseViewInterface;
			this.browseLoadPb = browseLoadPb;
			this.horizontalBrowseTitle = horizontalBrowseTitle;
			this.horizontalBrowseProgress = horizontalBrowseProgress;
			this.horizontalBrowseLoadPb = horizontalBrowseLoadPb;
			// "horizontal" keeps only the horizontal title and progress widgets, "vertical" keeps
			// only the others; any other value hides nothing.
			if (BrowseTestSettings.orientation.equals("horizontal")) {
				if (browerTitleTv != null) {
					this.browerTitleTv.setVisibility(View.GONE);
				}
				if (browseLoadPb != null) {
					browseLoadPb.setVisibility(View.GONE);
				}
			} else if (BrowseTestSettings.orientation.equals("vertical")) {
				if (horizontalBrowseTitle != null) {
					this.horizontalBrowseTitle.setVisibility(View.GONE);
				}
				if (horizontalBrowseProgress != null) {
					this.horizontalBrowseProgress.setVisibility(View.GONE);
				}
				if (horizontalBrowseLoadPb != null) {
					this.horizontalBrowseLoadPb.setVisibility(View.GONE);
				}
			}
			if (horizontalBrowseProgress != null) {
				this.horizontalBrowseProgress.setText("0%");
			}
			if (browerWeb != null) {
				WebSettings ws = browerWeb.getSettings();
				ws.setJavaScriptEnabled(true); // js
				// Without a cache every run fetches the page from the network, so the byte counts
				// and timings reflect a real download.
				ws.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不支持缓存
				ws.setDomStorageEnabled(true);
				ws.setSavePassword(false);
				browerWeb.removeJavascriptInterface("searchBoxJavaBridge_");
				browerWeb.removeJavascriptInterface("accessibility");
				browerWeb.removeJavascriptInterface("accessibilityTraversal");
				// Returning true consumes every touch, so the page cannot be scrolled or clicked
				// while it is being measured.
				browerWeb.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
				// Exposes the bridge as window.demo, the object that the scripts injected by
				// loadEvent call with their timings.
				browerWeb.addJavascriptInterface(new DemoJavaScriptInterface(), "demo");
				browerWeb.setWebViewClient(new MyWebViewClient());
				browerWeb.setWebChromeClient(new MyWebChromeClient());
			}
			FileUtil.WriteFile(BrowseTestSettings.taskItemLogFileName, "=====browerWeb设置===！" + "\r\n", true);
			exsuceUrl();
			// Without a task thread (no network) nothing runs clearTest, which stops these two.
			if (taskThread != null) {
				monitorTestState();
				init();
			}
		} catch (Exception e) {
			try {
				FileUtil.WriteFile(BrowseTestSettings.taskItemLogFileName,
						"设置webview参数失败=====" + e.getMessage() + "\r\n", true);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	/**
	 * Registers a foreground and background listener that only prints; clearTest unregisters it at
	 * the end of the test.
	 */
	public void init() {
		if (activity != null) {
			helper = new AppFrontBackHelper(activity);
			helper.register(activity.getApplication(), new AppFrontBackHelper.OnAppStatusListener() {
				@Override
				public void onFront() {
					System.out.println("====前台了");
				}

				@Override
				public void onBack() {
					System.out.println("====后台了");
				}
			});
		}
	}

	/**
	 * Resets the state that spans the whole test: the result lists, counters and stop flag, the
	 * repeat count and the blocked-URL prefixes.
	 */
	private void initData() {
		testFlowCodeList = new ArrayList<String>();
		workFlowCodeList = new ArrayList<String>();
		precentDuringList = new ArrayList<Long>();
		ipList = new ArrayList<String>();
		load_title_time = new ArrayList<Long>();
		touch_url_list = new CopyOnWriteArrayList<String>();
		browseSrcMap = new HashMap<String, List<String>>();
		browseSrcUrlLists = new ArrayList<String>();
		runTime = BrowseTestSettings.runTime;
		resourceBeanList = new ArrayList<ResourceBean>();
		isPressedFinish = false;
		testCount = 0;
		sucessCount = 0;
		brower_title = "--";
		// Prefixes of URLs the WebView must not follow, read from the protocol file, or from the
		// bundled browseProtocol.txt when the file gives none.
		errorUrls = FileUtil.ReadErrorUrlFile(new File(BrowseTestSettings.protocolPath));
		if (errorUrls == null || errorUrls.size() <= 0) {
			errorUrls = FileUtil.ReadErrorUrlFileFromAssets(context, "browseProtocol.txt");
		}
		// An unset or empty language code falls back to "zh" before the message lookup is set up.
		if (BrowseTestSettings.languageCode == null || "".equals(BrowseTestSettings.languageCode)) {
			BrowseTestSettings.languageCode = "zh";
		}
		LanguageManager.getInstance().init(WebBrowseView.class, BrowseTestSettings.languageCode);
		FileUtil.WriteFile(BrowseTestSettings.taskItemLogFileName, "初始化测试数据" + "\r\n", true);
	}

	/**
	 * Runs initData first, then starts a new TaskThread only when a network is available and no
	 * stop was pressed. Otherwise it marks the KPI as failed and ends the test at once, closing
	 * the popup container or setting the embedded-mode finish flag.
	 */
	private void exsuceUrl() {
		try {
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (NetworkUtil.isNetworkAvailable(context) && !isPressedFinish) {
			if (taskThread != null) {
				// Interrupting an earlier task thread only breaks its sleeps, which catch the
				// interruption and carry on.
				taskThread.interrupt();
				taskThread = null;
			}
			taskThread = new TaskThread();
			taskThread.start();
		} else {

			FileUtil.WriteFile(BrowseTestSettings.taskItemLogFileName,
					"没有网络" + String.valueOf(isPressedFinish) + "\r\n", true);
			isSuccessForKpi = "fail";
			if (browseViewInterface != null) {
				FileUtil.WriteFile(BrowseTestSettings.taskItemLogFileName, "没有网络弹出模式" + "\r\n", true);
				browseViewInterface.finishContainer();
			} else {
				BrowseTestSettings.isfinish = true;
				FileUtil.WriteFile(BrowseTestSettings.taskItemLogFileName,
						"没有网络嵌入模式==BrowseTestSettings.isfinish==" + BrowseTestSettings.isfinish + "\r\n",
						true);
			}
		}
	}

	private void monitorTestState() {
		// A timer thread posts TEST_STATE, so isMasulstopTask runs on the main thread every 3 s
		// until teardown4test cancels the timer.
		realTimeMasulTimer = new Timer();
		realTimeMasulTimerTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = TEST_STATE;
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		};
		realTimeMasulTimer.schedule(realTimeMasulTimerTask, 0, 3 * 1000);
	}

	// 检测实时的Masul端是否停止任务
	private void isMasulstopTask() {
		boolean isMasulStopTask = BrowseTestSettings.isMasulStopTask;
		try {
			if (isMasulStopTask) {
				// Pressed-finish makes TaskThread break out of the loop once stopTask's IPThread has
				// reported the stopped URL.
				isPressedFinish = true;
				// The stop code depends on the test type: 1171 for type 0 and 1170 for any other
				// type.
				if (BrowseTestSettings.types == 0) {
					work_flow_code = "1171";
				} else {
					work_flow_code = "1170";
				}
				FileUtil.WriteFile(BrowseTestSettings.taskItemLogFileName,
						"====BrowseTestSettings.isMasulStopTask======work_flow_code==111==" + work_flow_code
								+ "======isSingleUrlTestFinish====" + isSingleUrlTestFinish + "\n",
						true);
				stopTask();
				// Resetting the shared flag makes each stop request act only once, since the
				// monitor keeps polling it.
				BrowseTestSettings.isMasulStopTask = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * getUrlList must run first so that the logged count and testCount include the repetitions.
	 */
	private void addReportHeader() {
		getUrlList();
		try {
			sendLog(LanguageManager.getInstance().getString("msgStartExe"), false, 2);
			sendLog(LanguageManager.getInstance().getString("msgTestCount",
					BrowseTestSettings.upOrDownFileList.size(), 1), false, 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			DetailReportInfo.addReportTitle(LanguageManager.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Example: two addresses with runTime 3 become six entries, so testCount is 6 and the
		// progress KPI shows n/6.
		testCount = 1 * BrowseTestSettings.upOrDownFileList.size();
		FileUtil.WriteFile(BrowseTestSettings.taskItemLogFileName, "====addReportHeader==testCount==！" + testCount + "\n",
				true);
	}

	/**
	 * Picks a random entry from localFileList when it has any, otherwise returns the hard-coded
	 * default address; TaskThread uses it when the real address cannot be obtained.
	 */
	public String getDefaultUrl() {
		String defaultUrl = "http://www.baidu.com";
		try {
			if (BrowseTestSettings.localFileList != null && BrowseTestSettings.localFileList.size() > 0) {
				defaultUrl = BrowseTestSettings.localFileList
						.get(new Random().nextInt(BrowseTestSettings.localFileList.size()));
				FileUtil.WriteFile(BrowseTestSettings.taskItemLogFileName,
						"获取默认地址===defaultUrl==" + defaultUrl + "\r\n", true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defaultUrl;
	}

	/**
	 * Resets all per-URL state before each load. Setting remoteDownloadUrl to null is what
	 * TaskThread's busy-wait checks, and setting isTestSucess to true arms the ending paths.
	 */
	private void eachTimeInitData() {
		if (browseLoadPb != null) {
			browseLoadPb.setProgress(0);
		}
		if (horizontalBrowseLoadPb != null) {
			horizontalBrowseLoadPb.setProgress(0);
		}
		resource_url = new ArrayList<ResourceUrl>();
		resourceBean = new ResourceBean();
		oldResourceUrl = "";
		reSourceId = 0;
		ifFristLoadPrecent = true;
		first_load = true;
		fianlRedirectUrl = "--";
		testIp = "--";
		urlHost = "";
		first_screen_delay = "--";
		whole_page_delay = "--";
		dom_finish_delay = "--";
		isPollingPageFinish = true;
		remoteDownloadUrl = null;
		code = "";
		remoteRealUrl = "--";
		browseSrcList = new ArrayList<String>();
		ipList = new ArrayList<String>();
		signalPrecentDuring = 0;
		precentSingleTestBytes = 0;
		urlCount = 0;
		touch_url_list.clear();
		load_title_time.clear();
		firstLoadPageUrl = true;
		finishCount = 0;
		singleUrlFinish = false;
		isSuccess = true;
		isSingleUrlTestFinish = false;
		singleFailed = 0;
		isTestSucess = true;
		work_flow_code = "200";
		test_flow_code = "200";
		brower_title = "--";
		firstLoadPakageTime = 0;
		isfirst = true;
		startTitleTime = System.currentTimeMillis();
		singleStartTestTime = System.currentTimeMillis();// 开始加载时间
		// Baseline for this URL's traffic in kilobytes; initWebView takes it again just before
		// loading.
		singleStartTestBytes = getTotalBytes();
	};

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	private void initWebView(final String url) {
		// TaskThread never produces "--", but a caller passing it is treated as a failed address
		// and ended through the non-timeout path.
		if ("--".equals(url)) {
			// 测试地址格式不正确
			FileUtil.WriteFile(BrowseTestSettings.taskItemLogFileName, "测试URL格式不正确" + "\r\n", true);
			timeoutTaskFinish(false);
			return;
		} else {
			try {
				sendLog(LanguageManager.getInstance().getString("msgTestStartAddress", url), false, 2);
				sendLog(LanguageManager.getInstance().getString("msgStartCount", 1), false, 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Builds a WebView with the same settings as initView when none was given, so the embedded
		// mode can run without a layout view.
		if (browerWeb == null) {
			browerWeb = new WebView(context);
			WebSettings ws = browerWeb.getSettings();
			ws.setJavaScriptEnabled(true); // js
			ws.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不支持缓存
			ws.setDomStorageEnabled(true);
			ws.setSavePassword(false);
			browerWeb.removeJavascriptInterface("searchBoxJavaBridge_");
			browerWeb.removeJavascriptInterface("accessibility");
			browerWeb.removeJavascriptInterface("accessibilityTraversal");
			browerWeb.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			browerWeb.addJavascriptInterface(new DemoJavaScriptInterface(), "demo");
			browerWeb.setWebViewClient(new MyWebViewClient());
			browerWeb.setWebChromeClient(new MyWebChromeClient());
		}
		// Runs its own HTTP GET to the same address in parallel, to measure the time to the first
		// response apart from the WebView.
		pakageTimeThread = new PakageTimeThread(url);
		pakageTimeThread.start();
		browerWeb.loadUrl(url);
		// 开始加载时间
		startTitleTime = System.currentTimeMillis();
		singleStartTestTime = System.currentTimeMillis();// 开始加载时间
		singleStartTestBytes = getTotalBytes();
		FileUtil.WriteFile(BrowseTestSettings.taskItemLogFileName, "开始加载URL==" + url + "\r\n", true);
		// The timeout starts after loadUrl; if it fires before another ending path,
		// timeoutTaskFinish(true) ends the URL.
		webviewLoadTimeOut();
	}

	// 计算加载超时的情况
	private void webviewLoadTimeOut() {
		// A new Timer for each URL; closeTimer in testFinish cancels it, so a finished URL's
		// timeout never reaches the handler.
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = LOAD_TEST_URL_TIME_OUT;
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		};
		// The setting holds milliseconds as text; "30000" posts LOAD_TEST_URL_TIME_OUT 30 s after
		// the load began.
		timer.schedule(timerTask, Integer.parseInt(BrowseTestSettings.timeout));
	}

	// 超时时结束正在执行的任务
	private void timeoutTaskFinish(boolean isTimeOut) {
		// Marks the current URL as failed when the handler reports a timeout, or with false when
		// the address was invalid, then starts the IP phase; it only acts if no other ending has
		// claimed the URL.
		if (isTestSucess) {
			isTestSucess = false;
			FileUtil.WriteFile(BrowseTestSettings.taskItemLogFileName, "页面加载超时=isTimeOut=" + isTimeOut
					+ "===webview.progress==" + browerWeb.getProgress() + "\r\n", true);
			try {
				if (isTimeOut) {
					sendLog(LanguageManager.getInstance().getString("msgTimeOut"), false, 2);
				} else {
					sendLog("URL获取失败", false, 2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Only a real timeout sets codes 1100 and 2301; the invalid-address path keeps the
			// codes already set, such as 2102 from the fallback address.
			if (isTimeOut) {
				work_flow_code = "1100";
				test_flow_code = "2301";
			}
			singleFailed = 1;
			isSuccess = false;
			// Guarantees the entry that testFinish reads with get(size - 1): the time since load
			// start, or 0 if no start time was recorded.
			if (load_title_time.size() <= 0) {
				if (startTitleTime == 0) {
					load_title_time.add(Long.valueOf(0));
				} else {
					load_title_time.add(Long.valueOf(System.currentTimeMillis() - startTitleTime));
				}
			}
			try {
				getIpUrl();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void getIpUrl() {
		// Start of the IP-lookup phase, later subtracted from the duration. Clearing
		// isPollingPageFinish also ends PageFinishThread's polling.
		getIpUrlTime = System.currentTimeMillis();
		isPollingPageFinish = false;
		// The last started URL replaces "--" as the address to resolve; with no page started, "--"
		// is passed on and the lookup is skipped.
		if (browseSrcList != null && browseSrcList.size() > 0) {
			fianlRedirectUrl = browseSrcList.get(browseSrcList.size() - 1);
			FileUtil.WriteFile(BrowseTestSettings.taskItemLogFileName,
					"====getIpUrl==fianlRedirectUrl===！" + fianlRedirectUrl + "\n", true);
		}
		ipThread = new IPThread(fianlRedirectUrl);
		ipThread.start();
	}

	public boolean reflexUrl(String reflex, String url) {
		boolean isReflexUrl = false;
		Pattern urlPattern = Pattern.compile(reflex + "[^\\s]*://", Pattern.DOTALL);
		Matcher urlMatcher = urlPattern.matcher(url);
		if (urlMatcher.find()) {
			isReflexUrl = true;
		}
		return isReflexUrl;
	}

	/**
	 * Called from page JavaScript on the WebView's bridge thread; each method only stores the
	 * reported text for testFinish to read.
	 */
	private final class DemoJavaScriptInterface {
		DemoJavaScriptInterface() {
		}

		/**
		 * 返回整个页面加载时间
		 * 
		 * @param time
		 */
		@JavascriptInterface
		public void load(String time) {
			whole_page_delay = time;
		}

		/**
		 * 返回首屏加载时间
		 * 
		 * @param time
		 */
		@JavascriptInterface
		public void docmentLoad(String time) {
			first_screen_delay = time;
		}

		/**
		 * 返回DOM可交互的加载时间
		 * 
		 * @param time
		 */
		@JavascriptInterface
		public void first_load(String time) {
			dom_finish_delay = time;
		}
	}

	/**
	 * Adds three page listeners with javascript: URLs: whole-page time on load, the first-screen
	 * script on DOMContentLoaded, and domInteractive time on load. Each is measured from
	 * navigationStart.
	 */
	private synchronized void loadEvent() {
		browerWeb.loadUrl("javascript:window.addEventListener('load',function(){window.demo.load(new Date().getTime() - window.performance.timing.navigationStart);},true);");
		String strJs = "javascript:window.addEventListener('DOMContentLoaded', function() {first_screen("
				+ screen_height + ");});";
		// The first_screen definition comes after the listener that calls it; a function
		// declaration is hoisted within the script, so the call still resolves.
		strJs = strJs + js;
		browerWeb.loadUrl(strJs);
		browerWeb.loadUrl("javascript:window.addEventListener('load',function(){window.demo.first_load(window.performance.timing.domInteractive - (window.performance.timing.navigationStart || window.performance.timing.startTime));},true);");
	}

	/**
	 * 记录首次达到指定加载百分比时的时长和流量
	 */
	private void LoadShowRateOfProgress(int newProgress) {
		// Records elapsed time and bytes when progress first reaches the threshold. Example with
		// threshold "80": progress 85 at 1500 ms after start stores 1500; a later drop below 80
		// re-arms it, so another crossing overwrites the values.
		if (newProgress >= Integer.parseInt(BrowseTestSettings.showRateOfProgress)) {
			if (ifFristLoadPrecent) {
				ifFristLoadPrecent = false;
				signalPrecentDuring = System.currentTimeMillis() - singleStartTestTime;
				precentSingleTestBytes = getTotalBytes() - singleStartTestBytes;
			}
		} else {
			ifFristLoadPrecent = true;
		}
	}

	/**
	 * Resolves the final URL's host off the main thread, then runs testFinish and releases
	 * TaskThread.
	 */
	class IPThread extends Thread {
		String redirectUrl = "--";

		public IPThread(String redirectUrl) {
			this.redirectUrl = redirectUrl;
		}

		@Override
		public void run() {
			String ipUrl = getIptoDNS(redirectUrl);
			try {
				FileUtil.WriteFile(BrowseTestSettings.taskItemLogFileName, "===获取业务测试IP====" + ipUrl + "\r\n",
						true);
				testFinish(ipUrl);
			} catch (Exception e) {
				FileUtil.WriteFile(BrowseTestSettings.taskItemLogFileName, "===IPThread==eee==" + e.getMessage() + "\r\n",
						true);
				e.printStackTrace();
			}
			// Set even when testFinish throws, so TaskThread's wait for this URL always ends.
			isSingleUrlTestFinish = true;
		}
	}

	/**
	 * 单次测试结束，统计结果并写入报表
	 * 
	 * @param ipUrl
	 */
	public void testFinish(String ipUrl) {
		// Turns the current URL's measurements into its log lines, the section KPI string, report
		// rows and a resource record, and adds them to the totals. closeTimer runs early so that
		// the timeout and polling stop before the figures are taken.
		if (!TextUtils.isEmpty(ipUrl)) {
			testIp = ipUrl;
		}
		ipList.add(testIp);
		long testIpTime = System.currentTimeMillis() - getIpUrlTime;
		closeTimer();
		if (isSuccess) {
			sucessCount = sucessCount + 1;
			isSuccessForKpi = "sucess";
		}
		// 单次结束时间
		long singleEndTestTime = System.currentTimeMillis();
		long singleRunMillis = singleEndTestTime - singleStartTestTime;
		// A duration equal to the end time means singleStartTestTime was 0, so no start was
		// recorded and the duration is taken as 0.
		if (singleRunMillis == singleEndTestTime) {
			singleRunMillis = 0;
		}
		try {
			FileUtil.WriteFile(BrowseTestSettings.taskItemLogFileName,
					"=======testFinish======单次测试结束=========业务测试URL===" + fianlRedirectUrl
							+ "===业务测试ip===" + testIp + "===testip时长===" + testIpTime + "===单次时长===" + singleRunMillis
							+ "=testIpTime=" + testIpTime + "\r\n",
					true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 单次下载总的流量
		long singleTestBytes = (getTotalBytes() - singleStartTestBytes);
		if (singleTestBytes <= 0 || singleRunMillis <= 0) {
			singleTestBytes = 0;
		}
		// Kilobytes times 8 per second: 512 KB over 2000 ms gives 512 * 8 / 2000 * 1000 = 2048
		// Kbps.
		String speed = BrowseTestSettings.df.format(singleTestBytes * 8 / (double) (singleRunMillis) * 1000);
		// If the progress threshold was never reached, the whole run's time and bytes stand in, so
		// the two speeds are equal.
		if (signalPrecentDuring == 0L) {
			signalPrecentDuring = singleRunMillis;
		}
		if (precentSingleTestBytes == 0L) {
			precentSingleTestBytes = singleTestBytes;
		}
		String precentSpeed = BrowseTestSettings.df
				.format(precentSingleTestBytes * 8 / (double) signalPrecentDuring * 1000);
		allTestDurting = allTestDurting + singleRunMillis;
		allTestBytes = allTestBytes + singleTestBytes;
		allTestPrecentDurting = allTestPrecentDurting + signalPrecentDuring;
		String sucessRate = getSuccessRate(singleFailed, 1);
		// The reported duration excludes the IP phase. Example: run 4000 ms, IP phase 500 ms gives
		// 3500. If the threshold time was 3800 (more than 3500), it becomes 3800 + 3000 = 6800.
		singleRunMillis = singleRunMillis - testIpTime;
		if (signalPrecentDuring > singleRunMillis) {
			singleRunMillis = signalPrecentDuring + 3000L;
		}

		// Section KPI: duration$url$speed$100% or 0%$threshold time, rebuilt for every URL.
		BrowseTestSettings.sectionkpiStr = "" + singleRunMillis + DOLLAR + remoteRealUrl + DOLLAR + speed + DOLLAR
				+ (isSuccess ? "100%" : "0%") + DOLLAR + signalPrecentDuring;
		updateTotalInfo(remoteRealUrl, String.valueOf(1), singleRunMillis + "ms", speed + "Kbps", sucessRate,
				signalPrecentDuring + "ms", precentSpeed + "Kbps",
				isSuccess ? LanguageManager.getInstance().getString("success")
						: LanguageManager.getInstance().getString("failed"));
		sendLog(LanguageManager.getInstance().getString("consumetime") + singleRunMillis + "ms", false, 2);
		sendLog(LanguageManager.getInstance().getString("msgTestFinished"), false, 2);
		sendLog(LanguageManager.getInstance().getString("successRate", sucessRate), false, 2);
		// 去获取PING值
		ObtainPingInfo.getPingInfo(4, 1, 5, 36, 32, testIp);
		// 添加报表信息
		if (sucessRate.equals("100.00%") || sucessRate.equals("0.00%")) {
			// Without an image-based first-screen time, the DOM-interactive time is reported in
			// its place.
			if ("--".equals(first_screen_delay)) {
				first_screen_delay = dom_finish_delay;
			}
			DetailReportInfo.addDetailContentInfo(
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()), remoteRealUrl,
					singleRunMillis, speed,
					isSuccess ? LanguageManager.getInstance().getString("success")
							: LanguageManager.getInstance().getString("failed"),
					signalPrecentDuring, precentSpeed);
			String netWorkType = "N/A";
			try {
				netWorkType = NetworkUtil.getCurrentNetworkUseMethoddispatchNetWorkTypes(context);
			} catch (Exception e) {
				FileUtil.WriteFile(BrowseTestSettings.taskItemLogFileName,
						"=======testFinish======addSummaryContentInfo==失败==000==" + e.getMessage() + "\r\n", true);
			}
			try {
				DetailReportInfo.addSummaryContentInfo(
						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()), netWorkType,
						remoteRealUrl, String.valueOf(1), singleRunMillis, singleRunMillis + "", speed,
						1 - singleFailed, singleFailed, sucessRate, signalPrecentDuring + "", precentSpeed,
						load_title_time.get(load_title_time.size() - 1), urlCount, work_flow_code, test_flow_code,
						firstLoadPakageTime, "\"" + testIp + "\"", "\"" + fianlRedirectUrl + "\"",
						"\"" + first_screen_delay + "\"", "\"" + whole_page_delay + "\"",
						"\"" + ObtainPingInfo.getPingSuccessRate() + "\"",
						"\"" + ObtainPingInfo.getPingAvgTime() + "\"",
						"\"" + ObtainPingInfo.getPingLossPackRate() + "\"", "\"" + brower_title + "\"");
			} catch (Exception e) {
				FileUtil.WriteFile(BrowseTestSettings.taskItemLogFileName,
						"=======testFinish======addSummaryContentInfo==失败=111===" + e.getMessage() + "\r\n", true);
				e.printStackTrace();
			}
			DetailReportInfo.addResourceReportDetail(touch_url_list, BrowseTestSettings.taskItemResourceFileName);
			// Maps this test address to its IP list for getBrowseSrcLists; a repeated address
			// keeps only its latest list.
			browseSrcMap.put(remoteRealUrl, ipList);
			workFlowCodeList.add(work_flow_code);
			testFlowCodeList.add(test_flow_code);
		}

		precentDuringList.add(signalPrecentDuring);
		// Carries the last title time forward; eachTimeInitData sets a fresh start before the next
		// URL.
		startTitleTime = endTitleTime;
		// Each URL adds one resource record that holds the numbered resource URLs, or an empty
		// list and count "0" when none loaded.
		resourceBean.setServicetype("browse");
		resourceBean.setRes_entry("--");
		resourceBean.setRes_url(remoteDownloadUrl);
		resourceBean.setTarget_url("--");
		if (resource_url != null && resource_url.size() > 0) {
			resourceBean.setUrl_number(resource_url.size() + "");
			resourceBean.setService_url(resource_url);
		} else {
			resourceBean.setUrl_number("0");
			resourceBean.setService_url(new ArrayList<ResourceUrl>());
		}
		resourceBean.setService_ip(testIp);
		resourceBeanList.add(resourceBean);
	}

	/**
	 * 获取URL的IP地址
	 * 
	 * @param redirectUrl
	 */
	private String getIptoDNS(String redirectUrl) {
		// Returns the host's address as text, or "--" when the host is unknown or cannot be
		// resolved.
		String dnsIp = "--";
		// Called for its side effect on urlHost; the boolean result is not used. A "--" input
		// leaves urlHost as "--" and skips the lookup.
		isIP(redirectUrl);
		if (!"--".equals(urlHost)) {
			// A cache TTL of 0 turns off Java's positive DNS caching, so each URL's lookup asks
			// the resolver again.
			Security.setProperty("networkaddress.cache.ttl", "0");
			try {
				dnsIp = InetAddress.getByName(urlHost).getHostAddress();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}
		return dnsIp;
	}

	// 显示最终统计信息
	private void updateTotalInfo(String url, String runtimes, String seconds, String speed, String successRate,
			String eightyDuring, String eightySpeed, String singalIsSuccess) {
		StringBuilder builder = new StringBuilder();
		// isfirst is set again for every URL by eachTimeInitData, so each result block starts with
		// the test title.
		if (isfirst) {
			isfirst = false;
			builder.append("<" + BrowseTestSettings.testTitle + ">\r\n");
		}
		builder.append(LanguageManager.getInstance().getString("msgTotalMsg", url, runtimes, seconds, speed,
				singalIsSuccess));
		builder.append("\r\n");
		builder.append(LanguageManager.getInstance().getString("eightyPrecentMsg",
				BrowseTestSettings.showRateOfProgress, eightyDuring, BrowseTestSettings.showRateOfProgress,
				eightySpeed));
		builder.append("\r\n");
		builder.append("\r\n");
		builder.append(LanguageManager.getInstance().getString("allOfMsg", url, runtimes, seconds, speed,
				successRate, BrowseTestSettings.showRateOfProgress, seconds));
		builder.append("\r\n" + "|result");
		sendLog(builder.toString(), false, 0);
	}

	/**
	 * 获取业务Url的存放地址集合
	 */
	private String getBrowseSrcLists() {
		// Builds "path=equal=<dir>" followed by ";semicolon;"-separated
		// "url0=equal=<url>url1=equal=<ips>" entries, where the IPs are joined by ",comma,". With
		// outputurltype "1" only the last IP is written. Then "$reslist=equal=" is added, with the
		// resource records as JSON or "--".
		String browseSrcInfo = "path=equal=" + BrowseTestSettings.reportDir
				+ ";semicolon;";
		if (browseSrcUrlLists != null && browseSrcMap != null) {
			if (browseSrcUrlLists.size() > 0) {
				for (int i = 0; i < browseSrcUrlLists.size(); i++) {
					if (browseSrcMap.get(browseSrcUrlLists.get(i)) != null) {
						browseSrcInfo = browseSrcInfo + "url0=equal=" + browseSrcUrlLists.get(i) + "url1=equal=";
						List<String> browseSrcLists = browseSrcMap.get(browseSrcUrlLists.get(i));
						if (browseSrcLists.size() > 0) {
							if (BrowseTestSettings.outputurltype.equals("1")) {
								browseSrcInfo = browseSrcInfo + browseSrcLists.get(browseSrcLists.size() - 1)
										+ ",comma,";
							} else {
								for (int j = 0; j < browseSrcLists.size(); j++) {
									browseSrcInfo = browseSrcInfo + browseSrcLists.get(j)
											+ ",comma,";
								}
							}
						} else {
							browseSrcInfo = browseSrcInfo + "--"
									+ ",comma,";
						}
						if (browseSrcInfo.contains("comma")) {
							browseSrcInfo = browseSrcInfo.substring(0,
									browseSrcInfo.lastIndexOf("comma") - 1)
									+ ";semicolon;";
						}
					}
				}
				// Drops the final ";semicolon;" the same way; with no mapped URL this strips the
				// separator after the path as well.
				browseSrcInfo = browseSrcInfo.substring(0, browseSrcInfo.lastIndexOf("semicolon") - 1);
			}
			if (resourceBeanList != null && resourceBeanList.size() > 0) {
				browseSrcInfo = browseSrcInfo + "$" + "reslist=equal="
						+ new Gson().toJson(resourceBeanList);
			} else {
				browseSrcInfo = browseSrcInfo + "$" + "reslist=equal="
						+ "--";
			}
		}
		return browseSrcInfo;
	}

	/**
	 * Ends the current URL as a failed run on an external stop and starts the IP phase so that
	 * TaskThread is released; it only acts while the URL has not already ended.
	 */
	public void stopTask() {
		FileUtil.WriteFile(BrowseTestSettings.taskItemLogFileName,
				"====stopTask======isTestSucess====" + isTestSucess + "\n", true);
		if (isTestSucess) {
			isTestSucess = false;
			FileUtil.WriteFile(BrowseTestSettings.taskItemLogFileName,
					"=stopTask==webview.progress==" + browerWeb.getProgress() + "\r\n", true);
			singleFailed = 1;
			isSuccess = false;
			// A stop keeps test code 200; the work code was already set by isMasulstopTask.
			test_flow_code = "200";
			if (load_title_time.size() <= 0) {
				if (startTitleTime == 0) {
					load_title_time.add(Long.valueOf(0));
				} else {
					load_title_time.add(Long.valueOf(System.currentTimeMillis() - startTitleTime));
				}
			}
			try {
				getIpUrl();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 清理操作
	 */
	private void clearTest() {
		// Runs on the main thread after TaskThread posts TEST_FINISH_ALL. Setting both flags first
		// keeps late callbacks from ending a URL or starting new work.
		FileUtil.WriteFile(BrowseTestSettings.taskItemLogFileName, "====clearTest========\n", true);
		isPressedFinish = true;
		isTestSucess = false;
		try {
			DetailReportInfo.addBuildParamInfo(LanguageManager.getInstance());
			// Averages use count, the number of URLs actually started. With none started (a stop
			// before the first URL) the averages and the speed are 0.
			BrowseTestSettings.finalkpiStr = count + DOLLAR + BrowseTestSettings.df.format(sucessCount * 100.0 / Math.max(count, 1))
					+ "%" + DOLLAR + (allTestDurting / Math.max(count, 1)) + "(ms)" + DOLLAR + (allTestPrecentDurting / Math.max(count, 1))
					+ "(ms)" + DOLLAR
					+ BrowseTestSettings.df.format(allTestBytes * 8 / (double) Math.max(allTestDurting, 1) * 1000)
					+ "kbps";
			// outputurltype "0" leaves the source-list field empty between two separators; any
			// other value fills it from getBrowseSrcLists.
			if (BrowseTestSettings.outputurltype.equals("0")) {
				BrowseTestSettings.finalkpiStr = BrowseTestSettings.finalkpiStr + DOLLAR + DOLLAR
						+ getAvgprecentDuring(precentDuringList) + DOLLAR + getSuccessFlowCode(testFlowCodeList) + DOLLAR
						+ getSuccessFlowCode(workFlowCodeList);
			} else {
				BrowseTestSettings.finalkpiStr = BrowseTestSettings.finalkpiStr + DOLLAR + getBrowseSrcLists() + DOLLAR
						+ getAvgprecentDuring(precentDuringList) + DOLLAR + getSuccessFlowCode(testFlowCodeList) + DOLLAR
						+ getSuccessFlowCode(workFlowCodeList);
			}
			FileUtil.WriteFile(BrowseTestSettings.taskItemLogFileName,
					"=BrowseTestSettings.finalkpiStr==" + BrowseTestSettings.finalkpiStr + "\r\n", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			sendLog(resultKpi(), false, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			teardown4test();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Popup mode closes through the callback; embedded mode sets the shared finish flag, and
		// webviewtype "4" also finishes the activity.
		if (browseViewInterface != null) {
			browseViewInterface.finishContainer();
		} else {
			if ("4".equals(BrowseTestSettings.webviewtype)) {
				activity.finish();
			}
			BrowseTestSettings.isfinish = true;// 嵌入方式
		}
		if (helper != null && activity != null) {
			helper.unRegister(activity.getApplication());
		}
	}

	/**
	 * "200" if any URL ended with code 200, else "-200", including when the list is empty.
	 */
	private String getSuccessFlowCode(List<String> flowCodeList) {
		if (flowCodeList != null && flowCodeList.size() > 0 && flowCodeList.contains("200")) {
			return "200";
		} else {
			return "-200";
		}
	}

	/**
	 * Integer average of the threshold times, "0" for none; [1200, 1700] gives "1450".
	 */
	private String getAvgprecentDuring(List<Long> precentDuringList) {
		String avgPrecenterDuring = "0";
		if (precentDuringList != null && precentDuringList.size() > 0) {
			long sum = 0;
			for (long l : precentDuringList) {
				System.out.println("=====precentDuringList======" + l);
				sum = sum + l;
			}
			avgPrecenterDuring = String.valueOf(sum / precentDuringList.size());
		}
		return avgPrecenterDuring;
	}

	/**
	 * 向结果区域发送信息
	 * 
	 * @param msg
	 * @param isShowEnd
	 * @param isShowHoleTime
	 *            0 不显示时间 1 2显示时间
	 */
	public synchronized void sendLog(String msg, boolean isShowEnd, int isShowHoleTime) {
		// 添加时间
		String time = "";
		// Mode 2 adds an HH:mm:ss prefix, mode 1 a full date-time prefix, any other value none.
		// The method is called from the task, IP and main threads, and synchronized makes those
		// calls take turns.
		if (isShowHoleTime == 2) {
			time = new SimpleDateFormat("HH:mm:ss").format(Long.valueOf(System.currentTimeMillis())) + "  ";
		} else if (isShowHoleTime == 1) {
			time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(System.currentTimeMillis())) + "  ";
		}
		String message;
		if (isShowEnd) {
			// The "|showNetworkMessageEnd" suffix marks the progress and loading lines that the
			// event reader handles differently.
			message = time + msg + "|showNetworkMessageEnd";
		} else {
			message = time + msg;
		}
		if (BrowseTestSettings.events != null) {
			BrowseTestSettings.events.add(message);
		}
	}

	/**
	 * 获取流量
	 * 
	 * @return
	 */
	private long getTotalBytes() {
		// Device-wide bytes received plus sent, divided by 1024 in integer math, so the speeds are
		// computed in kilobytes.
		return (TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes()) / 1024;
	}

	/**
	 * 获取成功率
	 */

	private String getSuccessRate(int failed, int total) {
		// (total - failed) * 100 / total: (0, 1) gives 100 and (1, 1) gives 0 before formatting.
		double singleSuccess = total * 1.00 - failed * 1.00;
		singleSuccess *= 100.00;
		singleSuccess /= total * 1.00;
		return BrowseTestSettings.df.format(singleSuccess) + "%";
	}

	/**
	 * 关闭定时器
	 */
	private void closeTimer() {
		// Cancels the load timeout and interrupts the first-packet, IP and page-finish threads,
		// then clears the references so the next URL starts new ones.
		if (timer != null) {
			if (timerTask != null) {
				timerTask.cancel();
				timerTask = null;
			}
			timer.cancel();
			timer = null;
		}
		if (pakageTimeThread != null) {
			pakageTimeThread.interrupt();
			pakageTimeThread = null;
		}
		if (ipThread != null) {
			ipThread.interrupt();
			ipThread = null;
		}
		if (pageFinishThread != null) {
			pageFinishThread.interrupt();
			pageFinishThread = null;
		}
	}

	/**
	 * 返回Kpi结果
	 * 
	 * @return
	 */
	private String resultKpi() {
		// Builds "|result|count$rate(%)$avg(ms)$avg threshold(ms)$flag$speed$list|kpi"; the speed
		// is 0 when no time was added up.
		String scanSpeed;
		if (allTestDurting == 0) {
			scanSpeed = String.valueOf(0) + "(Kbps)";
		} else {
			scanSpeed = String
					.valueOf(BrowseTestSettings.df.format(allTestBytes * 8 / (double) allTestDurting * 1000))
					+ "(Kbps)";
		}
		StringBuilder builder = new StringBuilder();
		builder.append("|result|");
		builder.append(testCount + "$");
		builder.append(BrowseTestSettings.df.format(sucessCount * 100.0 / Math.max(count, 1)) + "(%)" + "$");
		builder.append((allTestDurting / Math.max(count, 1)) + "(ms)" + "$");
		builder.append((allTestPrecentDurting / Math.max(count, 1)) + "(ms)" + DOLLAR + isSuccessForKpi + DOLLAR + scanSpeed + DOLLAR
				+ BrowseTestSettings.formatJsonStr(BrowseTestSettings.upOrDownFileList.toString()) + "|kpi");
		return builder.toString();
	}

	/**
	 * 结束测试 清理操作
	 */
	public void teardown4test() {
		// Stops the task thread and the 3 s stop monitor; clearTest calls it after the final
		// strings are built.
		if (taskThread != null) {
			taskThread.interrupt();
			taskThread = null;
		}
		if (realTimeMasulTimer != null) {
			realTimeMasulTimer.cancel();
			realTimeMasulTimer = null;
		}
		try {
			FileUtil.WriteFile(BrowseTestSettings.taskItemLogFileName, "teardown4test=====\r\n", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the whole URL loop on its own thread and also receives the remote-address result used
	 * in the busy-wait.
	 */
	class TaskThread extends Thread implements ServiceGetRemoteurlInterface {

		@Override
		public void run() {
			FileUtil.WriteFile(BrowseTestSettings.taskItemLogFileName,
					"用例地址===" + BrowseTestSettings.upOrDownFileList.toString() + "\r\n", true);
			// An empty list gets one 3 s grace period to be filled before the thread gives up.
			if (BrowseTestSettings.upOrDownFileList.size() <= 0) {
				try {
					Thread.sleep(3 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				FileUtil.WriteFile(BrowseTestSettings.taskItemLogFileName,
						"再次获取到的用例地址===" + BrowseTestSettings.upOrDownFileList.toString() + "\r\n", true);
			}
			if (BrowseTestSettings.upOrDownFileList != null && BrowseTestSettings.upOrDownFileList.size() > 0) {
				addReportHeader();
				// 循环测试
				for (int i = 0; i < BrowseTestSettings.upOrDownFileList.size(); i++) {
					FileUtil.WriteFile(BrowseTestSettings.taskItemLogFileName, "====测试第==！" + (i + 1) + "个URL" + "\n",
							true);
					try {
						// Each URL starts with a 3 s pause, and a stop pressed during the pause
						// ends the loop before the URL is set up.
						Thread.sleep(3 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if (isPressedFinish) {
						break;
					}
					// Set before eachTimeInitData so the progress KPI and averages count this URL.
					count = i + 1;
					// 在循环开始时重置某些数据
					eachTimeInitData();
					if (BrowseTestSettings.upOrDownFileList != null
							&& BrowseTestSettings.upOrDownFileList.size() != 0) {
						String url = BrowseTestSettings.upOrDownFileList.get(i);
						// Entries ending in "=", apart from those containing the given address
						// fragment, are passed through OTSCTPEncryptionUtil.decode before use.
						if (url.endsWith("=") && !url.contains("117.136")) {
							url = OTSCTPEncryptionUtil.decode(url);
						}
						FileUtil.WriteFile(BrowseTestSettings.taskItemLogFileName, "===测试的URL==！" + url + "\n", true);
						// Plain addresses are used directly; addresses containing "getCtpHTTPUrl"
						// are resolved by ServiceGetRemoteurlThread, which reports back through
						// remoteUrlDownResult.
						if (!url.contains("getCtpHTTPUrl")) {
							remoteDownloadUrl = url;
						} else {
							// 获取服务地址
							new ServiceGetRemoteurlThread(url, this).start();
							// Polls every 100 ms until the callback writes a value, including
							// "failed"; eachTimeInitData's null reset is what makes this wait
							// work.
							while (remoteDownloadUrl == null) {
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
						FileUtil.WriteFile(BrowseTestSettings.taskItemLogFileName,
								"====远程的URL==！" + remoteDownloadUrl + "\n", true);
						// A failed lookup falls back to getDefaultUrl, marks test code 2102 and
						// uses the service's response code as the work code.
						if ("failed".equals(remoteDownloadUrl) || remoteDownloadUrl == null) {
							remoteDownloadUrl = getDefaultUrl();
							FileUtil.WriteFile(BrowseTestSettings.taskItemLogFileName,
									"====本地默认的URL==！" + remoteDownloadUrl + "\n", true);
							test_flow_code = "2102";
							work_flow_code = code;
						}
						if (!remoteDownloadUrl.contains("http://") && !remoteDownloadUrl.contains("https://")) {
							remoteDownloadUrl = "http://" + remoteDownloadUrl;
						}
						remoteRealUrl = remoteDownloadUrl;
						if (browseSrcUrlLists != null) {
							browseSrcUrlLists.add(remoteRealUrl);
						}
						Message msg = new Message();
						msg.what = LOAD_TEST_URL;
						msg.obj = remoteRealUrl;
						if (handler != null && !isPressedFinish) { // a stop while the address was fetched loads nothing
							handler.sendMessage(msg);
						}
						// Blocks until IPThread finishes this URL; the next check ends the loop if
						// a stop arrived meanwhile.
						while (isSingleUrlTestFinish == false) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						if (isPressedFinish) {
							break;
						}
					} else {
						break;
					}
				}
			} else {
				// With no addresses the KPI is marked failed and the finish flag is set, then
				// TEST_FINISH_ALL still runs clearTest.
				isSuccessForKpi = "fail";
				FileUtil.WriteFile(BrowseTestSettings.taskItemLogFileName,
						"获取到的用例地址失败===" + BrowseTestSettings.upOrDownFileList.toString() + "\r\n", true);
				isSingleUrlTestFinish = true;
			}
			try {
				FileUtil.WriteFile(BrowseTestSettings.taskItemLogFileName, "====stopTask==自动停止====\r\n", true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Always sent at the end, so clearTest runs whether the loop finished, broke on a stop
			// or never started.
			handler.sendEmptyMessage(TEST_FINISH_ALL);
		}

		@Override
		public void remoteUrlDownResult(String url, String resposeCode) {
			remoteDownloadUrl = url;
			code = resposeCode;
		}
	}

	/**
	 * 读取URL地址
	 */
	private void getUrlList() {
		// Replaces the shared list in place with runTime copies of itself: [A, B] with runTime 2
		// gives [A, B, A, B], while runTime 0 leaves it empty.
		List<String> newUrlList = new ArrayList<String>();
		if (BrowseTestSettings.upOrDownFileList.size() > 0) {
			for (int k = 0; k < runTime; k++) {
				for (int j = 0; j < BrowseTestSettings.upOrDownFileList.size(); j++) {
					newUrlList.add(BrowseTestSettings.upOrDownFileList.get(j));
				}
			}
			BrowseTestSettings.upOrDownFileList.clear();
			BrowseTestSettings.upOrDownFileList.addAll(newUrlList);
		} else {
			return;
		}
	}

	@SuppressWarnings("unused")
	public boolean isIP(String str) {
		boolean bl = false;

		if (str.toLowerCase().contains("http://") || str.toLowerCase().contains("https://")) {
			String[] strTmp = str.split("/");
			urlHost = strTmp[2];
		} else {
			if (str.startsWith("/")) {
				String[] strTmp = str.split("/");
				urlHost = strTmp[1];
			} else {
				String[] strTmp = str.split("/");
				urlHost = strTmp[0];
			}

		}

		if (urlHost.contains(":")) {
			String[] st = urlHost.split(":");
			urlHost = st[0];
		}
		if (urlHost.length() >= 7 && urlHost.length() <= 15 && !("".equals(urlHost))) {
			String rexp = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
			Pattern pat = Pattern.compile(rexp);
			Matcher mat = pat.matcher(urlHost);
			bl = mat.find();

		}
		return bl;
	}

	/**
	 * handler处理事件
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		// Runs on the main looper; the loading, finishing and stop steps arrive here so that the
		// WebView is only touched on that thread.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOAD_TEST_URL:
				initWebView((String) msg.obj);
				break;
			case LOAD_TEST_URL_FINISH:
				// Completion requires full progress. Otherwise PageFinishThread keeps asking every
				// 5 s until isPollingPageFinish is cleared.
				if (browerWeb != null && browerWeb.getProgress() == 100) {
					isPollingPageFinish = false;
					loadUrlFinish();
				}
				break;
			// Posted every 3 s by monitorTestState to check for an external stop request.
			case TEST_STATE:
				isMasulstopTask();
				break;
			case TEST_FINISH_ALL:
				clearTest();
				break;
			case LOAD_TEST_URL_TIME_OUT:
				timeoutTaskFinish(true);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Milliseconds from the first-packet request to an HTTP 200 response, written by
	 * PakageTimeThread and reported in the summary row; 0 means none.
	 */
	private long firstLoadPakageTime;

	/**
	 * 业务测试加载完成
	 */
	private void loadUrlFinish() {
		// Ends the current URL as a success once full progress is seen, then starts the IP phase;
		// it does nothing if another path already ended the URL.
		FileUtil.WriteFile(BrowseTestSettings.taskItemLogFileName,
				"====loadUrlFinish======isTestSucess====" + isTestSucess + "\n", true);
		if (isTestSucess) {
			// Moving the start 5 s later takes 5000 ms off the duration in testFinish, the same
			// length as PageFinishThread's wait before its first check.
			singleStartTestTime = singleStartTestTime + (5 * 1000);
			isTestSucess = false;
			singleFailed = 0;
			isSuccess = true;
			if (load_title_time.size() <= 0) {
				if (startTitleTime == 0) {
					load_title_time.add(Long.valueOf(0));
				} else {
					load_title_time.add(Long.valueOf(System.currentTimeMillis() - startTitleTime));
				}
			}
			try {
				FileUtil.WriteFile(BrowseTestSettings.taskItemLogFileName, "测试成功" + "\r\n", true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				getIpUrl();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Latest positive progress, used in the screenshot file name.
	 */
	private int pageProgress = 0;

	/**
	 * 处理页面加载进度和标题
	 */
	class MyWebChromeClient extends WebChromeClient {
		/**
		 * lastTime and lastBytes are set when the client is created and then updated on each
		 * progress event, giving the time and traffic since the previous event.
		 */
		long lastTime = System.currentTimeMillis();
		long lastBytes = getTotalBytes();
		int singleProgress = 0;

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Progress 0 skips the display and KPI update, but still goes through the threshold
			// check below.
			if (newProgress > 0) {
				pageProgress = newProgress;
				// The first positive progress of each URL injects the timing listeners;
				// eachTimeInitData sets first_load again.
				if (first_load) {
					first_load = false;
					loadEvent();
				}
				if (browseLoadPb != null) {
					browseLoadPb.setProgress(newProgress);
					browseLoadPb.postInvalidate();
				}
				if (horizontalBrowseLoadPb != null) {
					horizontalBrowseLoadPb.setProgress(newProgress);
					horizontalBrowseLoadPb.postInvalidate();
				}
				if (horizontalBrowseProgress != null) {
					horizontalBrowseProgress.setText(newProgress + "%");
				}
				// 计算流量
				long time = System.currentTimeMillis();
				long currentBytes = getTotalBytes();
				long realTimeDuring = time - lastTime;
				long realTimeBytes = currentBytes - lastBytes;
				try {
					sendLog(LanguageManager.getInstance().getString("msgLoadProgress", newProgress), true, 2);
				} catch (Exception e) {
					e.printStackTrace();
				}
				singleProgress = newProgress > singleProgress ? newProgress : singleProgress;
				// Progress KPI: n/total$progress(%)$interval(ms)$speed(kbps)$overall(%)$done.
				// Overall is (single + (count - 1) * 100) / (100 * testCount) * 100; URL 2 of 4 at
				// 50% gives 150 / 400 * 100 = 37.5.
				BrowseTestSettings.progresskpiStr = count + "/" + testCount + DOLLAR + singleProgress + "(%)" + DOLLAR
						+ realTimeDuring + "(ms)" + DOLLAR
						+ BrowseTestSettings.df.format((realTimeBytes * 8) / (double) realTimeDuring * 1000)
						+ "(kbps)" + DOLLAR + BrowseTestSettings.df
								.format((float) ((singleProgress + (count - 1) * 100)) / (float) (100 * testCount)
										* 100)
						+ "(%)" + DOLLAR + (singleProgress == 100 ? "100(%)" : "0(%)");
				// Reset after 100 so the next URL's maximum starts from zero.
				if (singleProgress == 100) {
					singleProgress = 0;
				}
				lastTime = time;
				lastBytes = currentBytes;
			}
			LoadShowRateOfProgress(newProgress);
			singleUrlFinish = true;
		}

		/**
		 * 接受网页标题
		 */
		@Override
		public void onReceivedTitle(WebView view, String title) {
			// Keeps the last non-empty title for the report, records the time to this title and
			// re-injects the listeners, since a title means a document has loaded.
			if (!"".equals(title)) {
				brower_title = title;
			}
			endTitleTime = System.currentTimeMillis();
			// 加载的时长
			load_title_time.add(Long.valueOf(endTitleTime - startTitleTime));
			if (browerTitleTv != null) {
				browerTitleTv.setText(title);
			}
			if (horizontalBrowseTitle != null) {
				horizontalBrowseTitle.setText(title);
			}
			if (BrowseTestSettings.events != null) {
				BrowseTestSettings.events.add(title + "|title");
			}
			loadEvent();
		}
	}

	/**
	 * Web视图
	 */
	class MyWebViewClient extends WebViewClient {

		/**
		 * Logs every resource request with a timestamp. Consecutive repeats are numbered once: a,
		 * a, b gives ids 1 (a) and 2 (b), while a, b, a gives three entries.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			urlCount++;
			touch_url_list.add(
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()) + ',' + url + "\r\n");
			if (!oldResourceUrl.equals(url)) {
				reSourceId++;// 自增判断用来排重
				oldResourceUrl = url;
				resource_url.add(new ResourceUrl(reSourceId + "", url));
			}
		}

		/**
		 * The first start for each URL writes the test time and target lines at the head of the
		 * resource log. Every distinct started URL is kept in order, so the last one is taken as
		 * the final redirect.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (firstLoadPageUrl) {
				firstLoadPageUrl = false;
				FileUtil.WriteFile(BrowseTestSettings.taskItemLogFileName, "====onPageStarted====\n", true);
				touch_url_list.add("测试时间:"
						+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date())
								+ "\r\n");
				touch_url_list.add("目标URL:" + url + "\r\n");
			}
			try {
				sendLog(LanguageManager.getInstance().getString("msgLoadUrl", url), true, 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(url)) {
				if (!browseSrcList.contains(url)) {
					browseSrcList.add(url);
				}
			}
		}

		/**
		 * Only the first page-finished event for each URL starts the poller; completion is then
		 * decided by progress reaching 100.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (finishCount == 0) {
				finishCount++;
				pageFinishThread = new PageFinishThread();
				pageFinishThread.start();
				FileUtil.WriteFile(BrowseTestSettings.taskItemLogFileName, "====onPageFinished====\n", true);
			}
		}

		/**
		 * A load error ends the current URL as a failure with work code 1101 and test code 2302,
		 * then starts the IP phase, if no other path claimed it first.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			endTitleTime = System.currentTimeMillis();
			if (isTestSucess) {
				isTestSucess = false;
				// 记录日志信息
				try {
					sendLog(LanguageManager.getInstance().getString("msgLoadError", errorCode + "", description,
							failingUrl), true, 2);
				} catch (Exception e) {
					e.printStackTrace();
				}
				singleFailed = 1;
				isSuccess = false;
				if (load_title_time.size() <= 0) {
					if (startTitleTime == 0) {
						load_title_time.add(Long.valueOf(0));
					} else {
						load_title_time.add(Long.valueOf(System.currentTimeMillis() - startTitleTime));
					}
				}
				work_flow_code = "1101";
				test_flow_code = "2302";
				try {
					getIpUrl();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Returning true blocks navigation to any URL that starts with a listed prefix; false lets
		 * the WebView load the URL itself.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (errorUrls != null && errorUrls.size() > 0) {
				for (String errorurl : errorUrls) {
					if (url.startsWith(errorurl)) {
						return true;
					}
				}
			}
			return false;
		}
	}

	/**
	 * 计算首包时间
	 *
	 */
	class PakageTimeThread extends Thread {
		/**
		 * Times one plain GET to the test address with a 15 s connect timeout and a 20 s read
		 * timeout, recording the time only on HTTP 200; an exception sets it to 0.
		 */
		String webUrl = "";

		public PakageTimeThread(String webUrl) {
			this.webUrl = webUrl;
		}

		@Override
		public void run() {
			HttpURLConnection con = null;
			InputStream is = null;
			boolean isSuccess = false;
			long startFirstLoadPakageTime = System.currentTimeMillis();
			try {
				try {
					con = (HttpURLConnection) new URL(webUrl).openConnection();
					con.setRequestMethod("GET");
					con.setConnectTimeout(15 * 1000);
					con.setReadTimeout(20 * 1000);
					con.connect();
					if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
						firstLoadPakageTime = System.currentTimeMillis() - startFirstLoadPakageTime;
					}
				} catch (Exception e) {
					firstLoadPakageTime = 0;
					e.printStackTrace();
				}
			} finally {
				try {
					if (isSuccess) {
						is.close();
					}
					if (con != null) {
						con.disconnect();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 页面加载超时时截图
	 */
	private void pageTimout() {
		// Saves a screenshot whose name is the part of screenShotDir before its first "-", a
		// timestamp, the URL index and the last progress, joined by "-".
		try {
			Bitmap bitmap = NetworkUtil.takeScreenShot(activity);
			FileUtil.saveBitmap(BrowseTestSettings.taskItemLogPath,
					BrowseTestSettings.screenShotDir.substring(0, BrowseTestSettings.screenShotDir.indexOf("-")) + "-"
							+ new SimpleDateFormat("yyyy_MM_dd HH_mm_ss_SS").format(Long.valueOf(System.currentTimeMillis())) + "-"
							+ count + "-" + pageProgress + ".png",
					bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载完最后一条URL启动计时器 判断是否加载完成
	 */

	class PageFinishThread extends Thread {

		public PageFinishThread() {
		}

		/**
		 * Every 5 s asks the handler to check for completion until isPollingPageFinish is cleared;
		 * an interrupt during the sleep ends the loop through the catch.
		 */
		@Override
		public void run() {
			try {
				while (isPollingPageFinish) {
					Thread.sleep(5 * 1000);
					handler.sendEmptyMessage(LOAD_TEST_URL_FINISH);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
