/*
 * Runs a timed web page loading test in which each configured URL is loaded in a fresh WebView a
 * set number of times. For each load it records load time, traffic, success and the time needed to
 * reach a set progress percentage into detail and summary reports and KPI strings. A TaskThread
 * walks the URL list, resolves some URLs through a remote lookup first, and hands each URL to a
 * Handler on the main looper, then waits on a shared flag. The handler creates and destroys
 * WebViews and reacts to timeouts and stops, while testFinish runs on short-lived threads after
 * each load, updates the shared counters and schedules either the next run or the URL's summary.
 * Callers run setup4test, then executeTest, poll checkStatus2 and isTestFinish, and end with
 * teardown4test; stopTask may end the test early.
 */
package com.evrerel.browse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrerel.browse.model.DetailReportInfo;
import com.evrerel.browse.model.InstantShowInfo;
import com.evrerel.browse.test.LanguageManager;
import com.evrerel.browse.test.ServiceGetRemoteurlInterface;
import com.evrerel.browse.test.ServiceGetRemoteurlThread;
import com.evrerel.browse.util.FileUtil;
import com.evrerel.browse.util.NetworkUtil;
import com.evrerel.browse.util.OTSLog;
import com.evrerel.browse.util.StringUtil;
import com.evrerel.browse.util.TestSettings;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class CustomWebActivity {
	
	public CustomWebActivity() {
		super();
	}

	/**数据详细报告*/
	private  DetailReportInfo mDetail;
	
	 /**
	  * Static and shared by every instance; teardown4test sets it to null and setup4test fetches
	  * it again, so code that builds log text needs setup4test first.
	  */
	 public static LanguageManager languageManager = LanguageManager.getInstance();
	/**所有的测试项全部结束标志位*/
	private  boolean isFinish = false;
	
	/**是否点击了finish按钮*/
	private volatile boolean isPressedFinish = false;
	/**
	 * The single worker; executeTest interrupts any earlier one before starting a new one, and
	 * teardown4test interrupts it once the test has ended.
	 */
	private TaskThread taskThread = null;
	/**
	 * Every WebView and network check gets its context through get(); teardown4test drops the
	 * reference.
	 */
	private WeakReference<Context> mContext;
	/**
	 * Make updateTotalInfo and updateTotalInfo2 each put the test title before their first block
	 * only; setup4test does not reset them.
	 */
	private boolean isfirst = true;
	private boolean isfirst2 = true;
	/**
	 * True until stopTask; after that, detail rows are flushed only for successful runs and
	 * summaries only for URLs at 100%.
	 */
	private boolean isWriteReprot = true;
	
	/**记录结果文件存放路径**/
	public static String OTSDetailReportDir;
	/**
	 * Live status for the current run, logged as text from onProgressChanged.
	 */
	private InstantShowInfo instantShowInfo = null;
	/**
	 * 1-based index of the URL being tested, used in the progress KPI.
	 */
	int count;
	String progresskpiStr;
	/**
	 * Starts at 1; testFinish overwrites it with the number of the run that just ended.
	 */
	private int haveRun = 1;//已经运行的次数
	private long precentSingleTestBytes = 0;
	private long signalPrecentDuring=0;
	
	/**
	 * Lets the progress threshold be recorded once per run; testFinish clears it.
	 */
	private boolean alreadyDo = false;

	/**
	 * Timestamp taken when a URL starts and used as the prefix of every browse.log line until the
	 * next URL.
	 */
	String time;
	/**
	 * New for each setup4test and passed with every browse.log write.
	 */
	String uuid;
	String filepath;
	//此变量用来统计全部的测试项是否执行完毕
	private volatile boolean isALLFinish = false;
	/**
	 * Sum of per-URL success percentages from getSuccessRate.
	 */
	private double totalSucessRate = 0d;
	/**
	 * Sum of each URL's successful-run traffic in KB, added once per URL.
	 */
	private long totalBytesRunning = 0l;
	private String averageMillis="";
	
	/**
	 * Overall load number shown in instantShowInfo.
	 */
	private int nowRuningCount = 1;
	/**
	 * Divisors in resultKpi: URLs summarised and loads run, failed ones included.
	 */
	private int finishedUrls = 0;
	private int finishedLoads = 0;
	/**
	 * Becomes "success" once any run succeeds and never goes back.
	 */
	private String isSuccessForKpi = "fail";
	
	/**
	 * Final-KPI sums over successful runs; testCount is the number of planned loads, used as their
	 * divisor.
	 */
	long allTestDurting;
	long allTestPrecentDurting;
	double allarvenSpeed;
	StringBuffer finalkpiBuffer ;
	int testCount;
	int sucessCount;

	/**
	 * Resets the counters read by the final KPI and creates fresh report, status and log state; it
	 * must run before executeTest.
	 */
	public void setup4test(Context context) {
		isALLFinish = false;
		finalkpiBuffer = new StringBuffer();
		allTestDurting = 0;
		allTestPrecentDurting = 0;
		allarvenSpeed =0;
		testCount = 0;
		sucessCount = 0;
		mContext = new WeakReference<Context>(context);
		mDetail = new DetailReportInfo(context);
		
		isFinish = false;
		isPressedFinish = false;

		instantShowInfo = new InstantShowInfo();
		
		//初始化语言
		languageManager = LanguageManager.getInstance(); // teardown4test nulls the static field
		// A failed init is only printed and setup goes on.
		try {
			languageManager.init(CustomWebActivity.class, TestSettings.languageCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		uuid = UUID.randomUUID().toString();
		
		filepath = TestSettings.taskItemLogPath;
	}
	
	/**
	 * Starts one pass over the URL list; after a stop or a failed network check, isPressedFinish
	 * makes later calls return at once until setup4test runs again.
	 */
	public void executeTest() {
		isALLFinish = false;
		if(events != null ){
			events.clear();
		}

		if(isPressedFinish){
			return;
		}
		
		//检查本地网络是否可用
		if (!NetworkUtil.isNetworkAvailable(mContext.get())) {
			// All three flags are set, so teardown4test does not wait and isTestFinish reports the
			// end.
			isPressedFinish = true;
			isALLFinish = true;
			isFinish = true;
			sendLog(languageManager.getString("msgNetworkError"), false, 1);
			
			isSuccessForKpi = "fail";
			return;
		}
		
		//启动测试线程
		if (taskThread != null) {
			// The interrupt makes the old thread's sleep throw, and that thread then returns.
			taskThread.interrupt();
			taskThread = null;
		}

		taskThread = new TaskThread();
		taskThread.start();
	}

	/**
	 * Only sets flags and posts message 7. The finishing work starts later on the main looper in
	 * stopAllTaskwhen, and testAllFinish makes sinalTaskFinish write the final KPI.
	 */
	public void stopTask() {
		isPressedFinish = true;
		testAllFinish = true;
		// Tells TaskThread not to call stopTask again when its loop ends.
		isFirstStratStopTask = true;
		// From here on, only successful results are flushed to the reports.
		isWriteReprot = false;
		myHandler.sendEmptyMessage(7);
	}

	/**
	 * 检查Log信息列表状态
	 * @return 返回处理信息
	 */
	public List<String> checkStatus2() {
		// Returns the live list itself, not a copy; it is null after teardown4test.
		return events;
	}
	
	
	/** 下一步流程处理状态 */
	public boolean isTestFinish() {
		// Every call made after the finish appends another result line to the log.
		if (isFinish) {
			sendLog(resultKpi(), false, 0);
		}
		return isFinish;
	}
	
	/**
	 * Builds the overall result line: planned loads, mean success rate, mean time, mean threshold
	 * time, success flag, mean speed and the real URLs, separated by "$".
	 */
	private String resultKpi() {
		DecimalFormat df = new DecimalFormat("#.##");
		String totalspeed = "0";
		// KB*8/ms*1000. For example, 500 KB over 2000 ms gives "2000(Kbps)".
		if (totalavgMillis == 0) {
			totalspeed = "0(Kbps)";
		}else{
			totalspeed = df.format(totalBytesRunning * 8.0 / totalavgMillis * 1000)+"(Kbps)";
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("|result|");
		
		// Planned loads: 3 runs over 2 URLs give 6.
		sb.append(TestSettings.getRunTime()*TestSettings.upOrDownFileList.size()).append("$");//下载总数
		// totalSucessRate is the sum of per-URL success percentages from getSuccessRate, averaged
		// over the finished URLs; the times are averaged per load, as the summary lines do.
		sb.append(df.format(totalSucessRate / Math.max(1, finishedUrls))+"(%)").append("$");//总成功率
		// Two URLs with three runs each give finishedLoads 6, so 6000 ms of successful load time
		// gives "1000(ms)" by long division.
		sb.append(totalavgMillis / Math.max(1, finishedLoads)+"(ms)").append("$");//平均时长
		sb.append(totalavgeightyMillis / Math.max(1, finishedLoads)+"(ms)").append("$");//平均容忍时长
		sb.append(isSuccessForKpi).append("$");//是否成功
		sb.append(totalspeed).append("$");//平均速率
		sb.append(StringUtil.formatJsonStr(TestSettings.upOrDownRealUrls.toString()));//测试地址
		sb.append("|kpi");
		return sb.toString();
	}

	/**
	 * Polls every 20 ms until isALLFinish is set and ignores interrupts while it waits. Apart from
	 * executeTest's no-network path, only handler code on the main looper sets that flag, so this
	 * must be called from another thread. It then drops the log list, report lists, context and
	 * language manager.
	 */
	public void teardown4test() {
		//等待全部测试项结束
		while(!isALLFinish){
			try { Thread.sleep(20); } catch (InterruptedException e) {}
		}
		if (taskThread != null) {
			taskThread.interrupt();
			taskThread = null;
		}
		if(events!=null){
			events.clear();
			events = null;
		}
		
		
		mDetail.clear();
		mDetail = null;
		mContext = null;
		// The static report lists are emptied and set to null; obtainDetailReportInfo and
		// obtainSummaryReportInfo read them without a null check.
		if (TestSettings.detailReport!=null) {
			TestSettings.detailReport.clear();
			TestSettings.detailReport =null;
		}
		if (TestSettings.summaryReport!=null) {
			TestSettings.summaryReport.clear();
			TestSettings.summaryReport= null;
		}
		if (TestSettings.tempDetailReport!=null) {
			TestSettings.tempDetailReport.clear();
			TestSettings.tempDetailReport= null;
		}
		if (TestSettings.tempSummaryReport!=null) {
			TestSettings.tempSummaryReport.clear();
			TestSettings.tempSummaryReport= null;
		}
		if (languageManager != null) {
			languageManager.clear();
			languageManager = null;
		}
		if(instantShowInfo !=null){
			instantShowInfo =null;
		}
		
	}
	
	/**
	 * Sum of the current URL's successful run times; readyLoad resets it.
	 */
	long totalMillis;// 访问网页用时总和
	
	/**
	 * 解决加载失败卡死现象
	 */
	Timer timer;
	/**
	 * One load-timeout timer and task exist per run; testFinish cancels them first, so a timeout
	 * cannot fire after its run has ended.
	 */
	TimerTask timerTask;
	
	
	/**
	 * The page whose finish ends the current run; null means no load is pending, so a late
	 * onPageFinished or timeout is ignored.
	 */
	String firstLoadPage;// 被监听的页面
	
	/**
	 * 1-based number of the run in progress for the current URL; readyLoad resets it to 1.
	 */
	int times = 1;
	/**
	 * Wall-clock start of the run, set in readyLoad or before a repeat run.
	 */
	long startTime;
	long endTime;
	/**
	 * KB counter value when the URL's first run starts.
	 */
	long startTestBytes;
	/**
	 * Sums of each URL's total successful time and threshold time, averaged in resultKpi.
	 */
	private long totalavgMillis;
	private long totalavgeightyMillis;

	/**
	 * KB counter value at the start of the current run.
	 */
	long singleTestBytes;
	/**
	 * Set by testFinish after a URL's last run, or after a stop during the pause between runs;
	 * TaskThread waits for it.
	 */
	volatile boolean isSingleUrlTestFinish = false;
	/**
	 * Failures of the current URL; reset for each URL by TaskThread.
	 */
	int singleFailed = 0;
	private long allPrecentBytes;
	private long allPrecentTotalMillis;
	/**
	 * Result of the current run; a timeout, a stop or a counted load error clears it.
	 */
	boolean isSuccess = true;
	/**
	 * Set by stopTask so that sinalTaskFinish writes the final KPI.
	 */
	boolean testAllFinish = false;
	
	/**
	 * Written by the lookup callback thread and polled by TaskThread, hence volatile.
	 */
	private volatile String remoteDownloadUrl ;
	
	/**
	 * Walks the URL list once and implements the lookup callback, so the resolver thread can
	 * return the real address.
	 */
	private class TaskThread extends Thread implements ServiceGetRemoteurlInterface{
		@Override
		public void run() {
			sendLog(languageManager.getString("msgStartExe"), false, 2);
			sendLog(languageManager.getString("msgTestCount", TestSettings.upOrDownFileList.size(), TestSettings
					.getRunTime()), false, 2);
			mDetail.flush(0);
			
			// One URL per pass; testFinish repeats that URL runTime times before releasing the
			// wait below.
			for (int i = 0; i < TestSettings.upOrDownFileList.size(); i++) {
				count = i+1;
				// Planned loads, for example 2 URLs times 3 runs gives 6; used as the final-KPI
				// divisor.
				testCount = TestSettings.upOrDownFileList.size()*TestSettings.getRunTime();
				// Date and time of the URL start, prefixed to browse.log lines.
				time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
				FileUtil.WriteFile(filepath, "browse.log", time+"===upOrDownFileList===start===" + TestSettings.upOrDownFileList.get(i) + "," + "\r\n",true,uuid);
				
					//已被取消
					if (isPressedFinish) {
						// A stop ends the loop before the next URL starts.
						break;
					}
					// Shows the run count and URL count in the live status.
					instantShowInfo.setRepeatTime(TestSettings.getRunTime());
					instantShowInfo.setUrlNum(TestSettings.upOrDownFileList.size());
					
					// While haveRun is still 1, URL i shows as number i+1.
					nowRuningCount = (haveRun-1)*TestSettings.upOrDownFileList.size()+i+1;
					instantShowInfo.setNowTime(nowRuningCount);
					
					// The wait below must hold until this URL ends, and failures are counted per
					// URL.
					isSingleUrlTestFinish = false;
					singleFailed = 0;
					String urlString = TestSettings.upOrDownFileList.get(i);
					if (!urlString.contains("http://") && !urlString.contains("https://")) {
						urlString = "http://"+urlString;
					} 
					
					// URLs without the key are loaded as given; URLs with it are resolved by
					// ServiceGetRemoteurlThread, which calls remoteUrlDownResult.
					if (!urlString.contains(URLKEY)) {
						FileUtil.WriteFile(filepath, "browse.log", time+"===upOrDownFileList===start===NoURLKEY" + ","+ "\r\n",true,uuid);
						remoteDownloadUrl = urlString;
					}else{
						//向服务器请求真实Url，先清除上一个地址以便等待本次结果
						remoteDownloadUrl = null;
						// The resolver gets this thread as its callback.
						ServiceGetRemoteurlThread	getRemoteurlThread  = new ServiceGetRemoteurlThread(urlString, this);
						getRemoteurlThread.start();
						// Polls every 100 ms until the callback answers or a stop is pressed.
						while (remoteDownloadUrl==null && !isPressedFinish) {
							try {
								FileUtil.WriteFile(filepath, "browse.log", time+"===remoteDownloadUrl=====sleep==========" + remoteDownloadUrl+ "," + "\r\n",true,uuid);
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
								return; // interrupted by executeTest or teardown4test
							}
						}
						
						FileUtil.WriteFile(filepath, "browse.log", time+"===upOrDownFileList===start===URLKEY"  + ","+ "\r\n",true,uuid);
						// A "failed" lookup ends the whole loop, so later URLs are not tested.
						if ("failed".equals(remoteDownloadUrl)) {
							FileUtil.WriteFile(filepath, "browse.log", time+"===remoteDownloadUrl=====" + remoteDownloadUrl+ "," + "\r\n",true,uuid);
							
							sendLog(languageManager.getString("yi_wjxzljhqsb")+"\r\n", false, 2);
							break;
						}
					}
					
					// From here on, the resolved address, or the URL as given, is the one that is
					// tested and recorded.
					urlString = remoteDownloadUrl;
					FileUtil.WriteFile(filepath, "browse.log", time+ "===getUrl===" + urlString+","+ "\r\n",true,uuid);
					
					//保存真实的请求Url
					TestSettings.upOrDownRealUrls.add(urlString);
					
					//开始启动
					Message msg = new Message();
					// WebView work happens on the main looper, so the worker only posts the URL;
					// message 1 runs readyLoad, which posts message 2 to build the view.
					msg.what = 1;
					msg.obj = urlString;
					if (myHandler != null && !isPressedFinish) { // a stop while the address was fetched loads nothing
						myHandler.sendMessage(msg);
					}
					
					// 强制结束通知
					if (isPressedFinish) {
						break;
					}
					
					
					// Waits in 1 s steps until testFinish ends the URL; an interrupt ends the
					// thread.
					while (!isSingleUrlTestFinish) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
							return; // interrupted by executeTest or teardown4test
						}
					}
			}
			
			//避免重复调用
			if (!isFirstStratStopTask) {
				// A normal loop end stops the test as well, which posts message 7 to write the
				// final KPI.
				stopTask();
			}
			
		}
		
		/**
		 * Runs on the resolver thread; the volatile write ends the polling loop above.
		 */
		@Override
		public void remoteUrlDownResult(String urlValue) {
			remoteDownloadUrl = urlValue;
		}
	}
	
	/**
	 * Marker text that makes a URL go through the remote lookup.
	 */
	private static final String URLKEY = "getCtpHTTPUrl";
	
	
	/**
	 * Current URL's traffic over successful runs, in KB.
	 */
	long thisTestBytes;
	/**记录流程自动处理每次访问页面加载结束次数*/
	int finishCount = 0;
	/**
	 * Replaced with an empty buffer at every testFinish and filled only after a URL's last run, so
	 * it reads empty between runs.
	 */
	StringBuffer sectionkpiBuffer = new StringBuffer();
	/**
	 * 准备加载处理Url
	 * @param urlString
	 */
	private void readyLoad(String urlString) {
		// Resets the per-URL state for the first run of a new URL.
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
		// 获取系统开始时间
		startTime = System.currentTimeMillis();
		sendLog(languageManager.getString("msgTestStartAddress", urlString), false, 2);
		
		instantShowInfo.setUrl(urlString);
		sendLog(languageManager.getString("msgStartCount",times), false, 2);
		// Baseline for traffic to the threshold and for the first run.
		startTestBytes = getTotalBytes();
		
		singleTestBytes = startTestBytes;
		
		Message msg = new Message();
		// Message 2 creates the WebView on the main looper.
		msg.what = 2;
		msg.obj = firstLoadPage;
		if (myHandler != null) {
			myHandler.sendMessage(msg);
		}
	}
	
	WebView webView;
	/**
	 * 初始化WebView
	 * @param urlString 真实访问地址
	 */
	private void initWebView(String urlString) {
		// Allows one counted load error per new view.
		errorTime = 0;
		
		webView = new WebView(mContext.get());
		WebSettings ws = webView.getSettings();
		//支持js
		ws.setJavaScriptEnabled(true);
		//不使用缓存
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		//启用DOM存储
		ws.setDomStorageEnabled(true);
		// clearCache(true) also deletes disk files; from 4.4 on only the in-memory cache is
		// cleared.
		if(isChromeHigher()){
			webView.clearCache(false);
		}else{
			webView.clearCache(true);
		}
		// A new client per view, holding the URL that testFinish records for each run.
		webView.setWebViewClient(new MyWebViewClient(urlString));
		//显示进度的回调函数
		webView.setWebChromeClient(new MyWebChromeClient());
		// Starts the load and arms the timeout.
		webviewLoadUrl(urlString);
	}
	
	private void webviewLoadUrl(String requestUrl) {
		// pauseTimers from the previous run acts on every WebView in the process, so timers are
		// resumed before each load.
		if (webView != null) {
			webView.loadUrl(requestUrl);
			try {
				webView.resumeTimers();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Each load gets its own timeout.
			webviewLoadTimeOut();
		} else {
			//初始化失败为终结点
			sendLog(languageManager.getString("msgInitFailed"), false, 2);
		}
	}
	
	/**
	 * WebView加载超时处理
	 */
	private void webviewLoadTimeOut() {
		// Posts message 5 after TestSettings.timeout milliseconds; that value must parse as an
		// int.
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
		timer.schedule(timerTask, Integer.parseInt(TestSettings.timeout));
	}
	
	/**
	 * 展示1次进度出现的时长
	 */
	private void LoadShowRateOfProgress(int newProgress) {
		// Records the time and traffic to reach the threshold percentage once per run; with
		// threshold 80 and a callback at 85 after 1.6 s, signalPrecentDuring becomes 1600.
		if (newProgress>=Integer.parseInt(TestSettings.showRateOfProgress)&&!alreadyDo) {
			long signalPrecentEndTime = System.currentTimeMillis();
			signalPrecentDuring = signalPrecentEndTime -startTime;
			//流量
			precentSingleTestBytes = getTotalBytes()-singleTestBytes;
			
			// The device counters can yield a negative delta, which is clamped to 0.
			if (precentSingleTestBytes <= 0) {
				precentSingleTestBytes = 0;
			}
			alreadyDo = true;
		}
	}
	
	/**
	 * 超时处理-1
	 */
	private void timeoutTaskFinish(final String urlString){
		// Runs on the main looper from message 5 and writes a marker line to browse.log.
		FileUtil.WriteFile(filepath, "browse.log", time+"==webView=="+"55555555555"  + ","+ "\r\n",true,uuid);
		// 此种为加载超时处理
		// finishCount is 1 once onPageFinished has counted this load: the timeout then ends nothing.
		if (webView != null && finishCount == 0 && !isPressedFinish) {
			FileUtil.WriteFile(filepath, "browse.log", time+"==webView=="+"555555555eeeee"  + ","+ "\r\n",true,uuid);
			
			// A timeout counts as a failed run.
			sendLog(languageManager.getString("msgTimeOut"), false, 2);
			
			//设置失败次数
			singleFailed ++ ;
			//设置成功标记
			isSuccess = false;
			
			// A later onPageFinished for this load is then ignored.
			firstLoadPage = null;
			try {
				// Stops the load and pauses timers, so the view does no more work before it is
				// destroyed.
				webView.stopLoading();
				webView.pauseTimers();
			} catch (Exception e) {
				e.printStackTrace();
			}
			FileUtil.WriteFile(filepath, "browse.log", time+"==webView=="+"555555555dddddddd"  + ","+ "\r\n",true,uuid);
			
			//处理流程完成任务
			new Thread(new Runnable() {
				@Override
				public void run() {
					testFinish(urlString);
				}
			}).start();
			
			FileUtil.WriteFile(filepath, "browse.log", time+"==webView=="+"555555555hhhhhhhhh"  + ","+ "\r\n",true,uuid);
			
		}
	}
	
	/**
	 * 单个链接完成
	 */
	private void sinalTaskFinish(){
		//释放WebView
		if (webView != null) {
			// The view is destroyed but the field keeps it, so a later stopAllTaskwhen sees a
			// non-null view with firstLoadPage null and writes the final KPI.
			try {
				webView.resumeTimers();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if(isChromeHigher()){
					webView.clearCache(false);
				}else{
					webView.clearCache(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			webView.clearHistory();
			webView.destroyDrawingCache();
			webView.freeMemory();
			webView.destroy();
		}
		
		
		// Marker line in browse.log after the view is released.
		FileUtil.WriteFile(filepath, "browse.log", time+"==webView=="+"666666dddddddddd"  + ","+ "\r\n",true,uuid);
		
		//全部结束后发送消息
		if (testAllFinish && !isALLFinish) { // one final KPI, whichever of messages 6 and 7 comes first
			// The rate uses integer division, so 3 successes of 4 give "75%"; a testCount of 0
			// throws, and the catch still sets both flags.
			try {
				FileUtil.WriteFile(filepath, "browse.log", time+"==webView=="+"666666eeeeeeee"  + ","+ "\r\n",true,uuid);
				
				//一起刷新必须在全部测试完成后
				mDetail.flush(3);
				
				//总个数$总成功率$平均时长$平均容忍时长$平均速率
				finalkpiBuffer.append(testCount + "$"
						+ sucessCount * 100 / testCount + "%" + "$"
						+ allTestDurting / testCount + "(ms)" + "$"
						+ allTestPrecentDurting / testCount + "(ms)" + "$"
						+ new DecimalFormat("0.00").format(allarvenSpeed / testCount) + "kbps");
				
			} catch (Exception e) {
				isALLFinish = true;
				isFinish = true;
				e.printStackTrace();
				FileUtil.WriteFile(filepath, "browse.log", time+"==webView=="+"666666ffffffff"  + ","+ "\r\n",true,uuid);
				
			}
			// Both flags end the test on either outcome, releasing teardown4test and isTestFinish.
			isALLFinish = true;
			isFinish = true;
			FileUtil.WriteFile(filepath, "browse.log", time+"==webView=="+"666666666666666ggggggggggg"  + ","+ "\r\n",true,uuid);
			
		}
	}
	
	/**
	 * 停止全部任务
	 */
	private void stopAllTaskwhen(final String urlString){
		// webView is null before any view exists, or after message 3 destroyed it during the pause
		// between runs; then only the flags are set, and testFinish's own check ends the URL.
		if (webView == null) {
			FileUtil.WriteFile(filepath, "browse.log", time+"==webView=="+"77777777777eeeeeeeeeeeee"  + ","+ "\r\n",true,uuid);
			
			isALLFinish = true;
			isFinish = true;
		} else {
			// Logs a marker with the current progress.
			FileUtil.WriteFile(filepath, "browse.log", time+"==webView=="+"77777777777ffffffffffff"+webView.getProgress()  + ","+ "\r\n",true,uuid);
			
			// An unfinished load counts as a failed run and goes through testFinish. A complete
			// load writes the final KPI directly. firstLoadPage is null once onPageFinished or the
			// timeout has ended the load; the view of a finished URL is destroyed and its progress
			// means nothing.
			if (firstLoadPage != null && webView.getProgress() < 100) {//小于100，直接停止
				FileUtil.WriteFile(filepath, "browse.log", time+"==webView=="+"77777777777"  + ","+ "\r\n",true,uuid);
				
				singleFailed ++ ;
				//设置成功标记
				isSuccess = false;
				// A late onPageFinished for this load is then ignored.
				firstLoadPage = null;
				try {
					webView.stopLoading();
					webView.pauseTimers();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				//手动结束流程中的合并请求
				new Thread(new Runnable() {
					@Override
					public void run() {
						testFinish(urlString);
					}
				}).start();
				
				FileUtil.WriteFile(filepath, "browse.log", time+"==webView.getProgress()=="+"77777777777!!!!!!!!========1000"  + ","+ "\r\n",true,uuid);
				
			}else if (!isALLFinish) {
				FileUtil.WriteFile(filepath, "browse.log", time+"==webView.getProgress()=="+"77777777777========1000"  + ","+ "\r\n",true,uuid);
				
				try {
					mDetail.flush(3);
					FileUtil.WriteFile(filepath, "browse.log", time+"==webView=="+"7777777eeeeeeee"  + ","+ "\r\n",true,uuid);
					
					
					// The rate keeps up to two decimals here, so 2 of 3 gives "66.67%"; the times
					// use long division.
					NumberFormat numberFormat = NumberFormat.getInstance(); 
					numberFormat.setMaximumFractionDigits( 2);
					
					//总个数$总成功率$平均时长$平均容忍时长$平均速率
					finalkpiBuffer.append(testCount + "$"
							+ numberFormat.format((float)sucessCount / testCount * 100) + "%" + "$"
							+ allTestDurting / testCount + "(ms)" + "$"
							+ allTestPrecentDurting / testCount + "(ms)" + "$"
							+ new DecimalFormat("0.00").format(allarvenSpeed / testCount) + "kbps");
					
					
				} catch (Exception e) {
					isALLFinish = true;
					isFinish = true;
					e.printStackTrace();
					FileUtil.WriteFile(filepath, "browse.log", time+"==webView=="+"7777777777777hhhhhhhh"  + ","+ "\r\n",true,uuid);
					
				}
				
				// Both flags are set even if building the KPI threw.
				isALLFinish = true;
				isFinish = true;
				FileUtil.WriteFile(filepath, "browse.log", time+"==webView=="+"7777777777777ggggggggggg"  + ","+ "\r\n",true,uuid);
			}
		}
	}

	/**
	 * Count of load errors taken as failures for the current view; at most one counts.
	 */
	int errorTime = 0;
	/**
	 * Set by stopTask; TaskThread calls stopTask only if it is still false.
	 */
	boolean isFirstStratStopTask = false;
	boolean StopTask = false;
	/** 消息列表 */
	private  ArrayList<String> events = new ArrayList<String>();
	
	public void testFinish(String urlString) {
		// Records one run of the current URL. It sleeps, so onPageFinished, the timeout and the
		// stop paths each call it on a new thread.
		sectionkpiBuffer = new StringBuffer();
		// Lets the threshold be recorded again in the next run.
		alreadyDo = false;
		// The run is over, so its timeout must not fire.
		closeTimer();
		endTime = System.currentTimeMillis();
		// The run time spans from startTime to now and includes building the WebView.
		long singleRunMillis = (endTime - startTime);

		try {
			sendLog(languageManager.getString("consumetime")+singleRunMillis+"ms", false,2);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The counters cover the whole device, so other traffic in the interval counts too; a
		// negative delta becomes 0.
		long thisSingleTestBytes = getTotalBytes()- singleTestBytes;
		if (thisSingleTestBytes < 0) {
			thisSingleTestBytes = 0;
		}
		// Only successful runs add time and traffic, while failed runs still count in haveRun.
		if (isSuccess) {
			thisTestBytes += thisSingleTestBytes;
			totalMillis += singleRunMillis;
			sucessCount += 1;
		}

		DecimalFormat df = new DecimalFormat("0.00");
		// 250 KB over 1000 ms gives 250*8/1000*1000 = "2000.00".
		String speed = df.format(((double) (thisSingleTestBytes * 8) / (double) singleRunMillis * 1000));// Kbps
		//最终保存信息的速度
		String precentSpeed ;
		// The threshold speed falls back to the whole-run speed when no threshold time was
		// recorded; df always prints two decimals, so "0" comes only from that branch.
		if (signalPrecentDuring == 0) {
			precentSpeed = "0";
		}else {
			precentSpeed = df.format(((double) (precentSingleTestBytes * 8) / (double) signalPrecentDuring * 1000));// Kbps
		}
		if ("0".equals(precentSpeed)) {
			precentSpeed = speed;
		}
		
		// Without a threshold time or traffic, the whole-run values stand in for them.
		if (signalPrecentDuring == 0) {
			signalPrecentDuring = singleRunMillis;
		}
		if (precentSingleTestBytes == 0) {
			precentSingleTestBytes = thisSingleTestBytes;
		}
		
		// Only successful runs feed the final-KPI sums, while testCount still counts every planned
		// load.
		if (isSuccess) {
			//累计加载到指定进度的时间
			allPrecentTotalMillis = allPrecentTotalMillis+signalPrecentDuring;
			//累计加载到指定进度的流量
			allPrecentBytes = allPrecentBytes + precentSingleTestBytes;
			
			allTestDurting += singleRunMillis;
			allTestPrecentDurting += signalPrecentDuring;
			allarvenSpeed += ((double) (thisSingleTestBytes * 8) / (double) singleRunMillis * 1000);// Kbps
		}
		
		try {
		// Adds one detail row for this run.
		mDetail.fillRecord(
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()),
				urlString,
				singleRunMillis,
				speed, 
				isSuccess ? languageManager.getString("success") :languageManager.getString("failed") , signalPrecentDuring, precentSpeed);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// While isWriteReprot is true every row is flushed; after stopTask only successful rows
		// are.
		if (isWriteReprot) {
			mDetail.flush(2);
		}else if (isSuccess) {
			mDetail.flush(2);
		}
		

		
		// 是否到指定次数的判断
		// 此处进行下一个循环的操作
		haveRun = times;
		// haveRun now holds the run that ended and times the next one; with runTime 3, the third
		// run leaves times at 4.
		times++;
		
		// One success anywhere makes the overall KPI flag "success".
		if (isSuccess) {
			isSuccessForKpi = "success"; 
		}
		// Logs this run's result and threshold lines.
		updateTotalInfo(urlString, String.valueOf(haveRun), singleRunMillis+"ms", thisTestBytes+"KB", speed + "Kbps", isSuccess ? 
				languageManager.getString("success") : 
					languageManager.getString("failed"), signalPrecentDuring+"ms", precentSpeed+"Kbps");
		
		// The live status shows only this run's values.
		instantShowInfo.setSuccessRate(isSuccess?"100":"0");//成功率
		instantShowInfo.setDelayEighty(new StringBuilder(String.valueOf(signalPrecentDuring)).toString());//容忍时延
		instantShowInfo.setDelay( new StringBuilder(String.valueOf(singleRunMillis)).toString());//时延
		instantShowInfo.setAvgSpeed(speed);//平均速率
		
		// With runTime 3, runs 1 and 2 repeat the URL, and run 3 takes the summary branch.
		if (!isPressedFinish && times <= TestSettings.getRunTime()) {
			// 释放当前WebView
			Message clearCacheMsg = new Message();
			// Message 3 destroys the current view on the main looper.
			clearCacheMsg.what = 3;
			if (myHandler != null) {
				myHandler.sendMessage(clearCacheMsg);
			}
			
			try {
				// Pause of 3 s between runs.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (isPressedFinish) { // stopped during the pause: stopAllTaskwhen has ended the test
				isSingleUrlTestFinish = true;
				return;
			}
			
			sendLog(languageManager.getString("msgStartCount", times), false, 2);
			
			//初始化相关变量，为执行下次做准备
			firstLoadPage = urlString;
			// Resets per-run state for the next run.
			finishCount = 0;
			isSuccess = true;
			//获取系统开始时间
			startTime = System.currentTimeMillis();
			// New traffic baseline for the next run.
			singleTestBytes = getTotalBytes();
			signalPrecentDuring = 0;
			precentSingleTestBytes = 0;
			
			Message msg = new Message();
			// The next run builds a new view for the URL from message 1, not for any redirect
			// target.
			msg.what = 2;
			msg.obj = urlString;
			if (myHandler != null) {
				myHandler.sendMessage(msg);
			}
			
		} else {
			// Success rate is (haveRun - singleFailed) / haveRun, and the value is also added to
			// totalSucessRate.
			String sucessRate = getSuccessRate(this.singleFailed, haveRun);
			sendLog(languageManager.getString("msgTestFinished"), false, 2);
			sendLog(languageManager.getString("successRate", sucessRate), false, 2);
			String totalspeed = "0.00";
			// With no successful run the total speed is "0.00".
			if (totalMillis == 0) {
				totalspeed = "0.00";
			}else{
				totalspeed = df.format(((double) (thisTestBytes * 8) / (double) totalMillis * 1000));// Kbps
			}
			
			// totalMillis counts successful runs only but is divided by all runs: 1000 and 1200 ms
			// with one failure give "733.33".
			averageMillis = df.format(((double) totalMillis / (double) (haveRun)));
			
			String allPrecentSpeed;
			if (allPrecentTotalMillis == 0) {
				allPrecentSpeed = "0.00"; 
			}else{
				allPrecentSpeed = df.format(((double) (allPrecentBytes * 8) / (double) allPrecentTotalMillis * 1000));// Kbps
			}
			// "0.00" from a missing or zero threshold speed falls back to the total speed.
			if ("0.00".equals(allPrecentSpeed)) {
				allPrecentSpeed = totalspeed;
			}
			// Without threshold data the total time is used for the threshold average.
			if (allPrecentTotalMillis==0) {
				allPrecentTotalMillis = totalMillis;
			}
			String averagePrecentMillis = df.format(((double) allPrecentTotalMillis / (double) (haveRun)));
			OTSLog.e("OTS4WebBrower", "总结-->"+isSuccess);
			updateTotalInfo2(urlString, String.valueOf(haveRun), totalMillis+"ms", thisTestBytes+"KB", totalspeed + "Kbps", sucessRate, 
					signalPrecentDuring+"ms", precentSpeed+"Kbps", String.valueOf(haveRun), singleRunMillis+"ms", speed + "Kbps", isSuccess ? 
					languageManager.getString("success") : 
						languageManager.getString("failed"), averagePrecentMillis+"ms");
			
			// Per-URL totals that resultKpi averages.
			totalavgMillis = totalavgMillis + totalMillis;
			totalavgeightyMillis = totalavgeightyMillis + allPrecentTotalMillis;
			// thisTestBytes is this URL's total over its runs, added once when the URL ends.
			totalBytesRunning = totalBytesRunning + thisTestBytes ;
			finishedUrls++;
			finishedLoads += haveRun;
			// One run reports that run's threshold time and speed; several runs report their
			// averages.
			if (haveRun == 1) {
				mDetail.fillSummary(
						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()),
						String.valueOf(haveRun), 
						urlString,
						totalMillis, 
						averageMillis,
						thisTestBytes,
						totalspeed, 
						haveRun - singleFailed,
						singleFailed, 
						sucessRate,
						new StringBuilder(String.valueOf(signalPrecentDuring)).toString(),
						precentSpeed);
			}else{
				mDetail.fillSummary(
						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()),
						String.valueOf(haveRun), 
						urlString,
						totalMillis, 
						averageMillis,
						thisTestBytes,
						totalspeed, 
						haveRun - singleFailed,
						singleFailed, 
						sucessRate,
						averagePrecentMillis,
						allPrecentSpeed);
			}
			
			// Fields: average time, URL, speed, last run's result as 100% or 0%, and last run's
			// threshold time.
			sectionkpiBuffer.append(averageMillis+"$"+urlString+"$"+totalspeed+"$"+(isSuccess ? "100%":"0%")+"$"+signalPrecentDuring);
			// After stopTask the summary is flushed only when every run of the URL succeeded.
			if (isWriteReprot) {
				mDetail.flush(1);
			}else if (sucessRate.equals("100%")) {
				mDetail.flush(1);
			}
			
			
			//处理单个网址的测试流程相关信息
			Message msg = new Message();
			// Message 6 releases the view and, after a stop, writes the final KPI.
			msg.what = 6;
			if (myHandler != null) {
				myHandler.sendMessage(msg);
			}
			
			
			try {
				// The worker stays blocked 3 s after message 6 is posted, so sinalTaskFinish
				// normally runs before the next URL's message 1.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Releases TaskThread's wait for this URL.
			isSingleUrlTestFinish = true;
		}

	}
	
	/**
	 * Cancels the pending task, then the timer and its thread; it does nothing when timer is
	 * already null.
	 */
	private void closeTimer() {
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
	 * Builds the run line and threshold line from localized templates, ends with "|result" and
	 * logs it without a time prefix.
	 */
	private void updateTotalInfo(String url, String runtimes, String seconds, String bytes, String speed, String isSuccess, String eightyDuring, String eightySpeed) {
		StringBuilder builder = new StringBuilder();
		// The title header comes only before the first block.
		if (isfirst) {
			isfirst = false;
			builder.append("<" + TestSettings.getTestTitle() + ">\r\n");
		}
		builder.append(languageManager.getString("msgTotalMsg", url, runtimes, seconds, speed, isSuccess));
		builder.append("\r\n");
		builder.append(languageManager.getString("eightyPrecentMsg", TestSettings.showRateOfProgress,eightyDuring,TestSettings.showRateOfProgress,eightySpeed));
		builder.append("\r\n|result");
		sendLog(builder.toString(), false, 0);
	}

	/**
	 * Builds the last run's line, the threshold line, a blank line and the whole-URL line, ending
	 * with "|result".
	 */
	private void updateTotalInfo2(String url, String runtimes, String seconds,
			String bytes, String speed, String successRate, String eightyDuring,
			String eightySpeed,String signalTime,String signaleMillis,String SignalSpeed,String singalIsSuccess,String avgDuration) {
		StringBuilder builder = new StringBuilder();
		if (isfirst2) {
			isfirst2 = false;
			builder.append("<" + TestSettings.getTestTitle() + ">\r\n");
		}
		builder.append(languageManager.getString("msgTotalMsg", url, signalTime, signaleMillis, SignalSpeed,singalIsSuccess));
		builder.append("\r\n");
		builder.append(languageManager.getString("eightyPrecentMsg", TestSettings.showRateOfProgress,eightyDuring,TestSettings.showRateOfProgress,eightySpeed));
		builder.append("\r\n");
		builder.append("\r\n");
		builder.append(languageManager.getString("allOfMsg", url, runtimes, seconds, speed, successRate, TestSettings.showRateOfProgress,avgDuration));
		builder.append("\r\n|result");
		sendLog(builder.toString(), false, 0);
	}

	/** 记录流量单位是KB */
	@SuppressWarnings("static-access")
	private long getTotalBytes() {
		// Sum of device-wide received and sent bytes, in KB truncated by integer division.
		return (TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes()) / 1024;
	}

	private String getSuccessRate(int failed, int total) {

		// Three runs with one failure give 66.67, formatted as "66.67%"; four runs with one
		// failure give "75%".
		double singleSuccess = (total * 1.0 - failed * 1.0) * 100 / (total * 1.0);
		String successString = new DecimalFormat("#.##").format(singleSuccess) + "%";
		// Each call adds the URL's rate; resultKpi averages the sum over finishedUrls.
		totalSucessRate = totalSucessRate + singleSuccess;
		return successString;
	}

	/**
	 * @param msg
	 *            要发送的数据
	 * @param isShowEnd
	 *            是否尾部加标志位
	 * @param isShowHoleTime
	 *            是否要在头部打印时间
	 */
	public synchronized void sendLog(String msg, boolean isShowEnd, int isShowHoleTime) {
		// Synchronized, so the worker, testFinish threads and the main looper do not add to events
		// at the same time.
		sendUILog(msg, isShowEnd, isShowHoleTime);
	}

	/**
	 * Bound to the main looper, so every WebView is built, loaded and destroyed there; each
	 * exception is caught and printed, so one failing message does not end the looper.
	 */
	@SuppressLint("HandlerLeak")
	private  Handler myHandler = new Handler(Looper.getMainLooper()){
		// Set by message 1 and used by messages 5 and 7, so timeouts and stops refer to the URL
		// handed in by the worker.
		String urlString = null;
		@Override
		public void handleMessage(Message msg) {
			try {
				// Each message code is written to browse.log.
				FileUtil.WriteFile(filepath, "browse.log", time+"==msg.what==="+msg.what+","+ "\r\n",true,uuid);
				
				switch (msg.what) {
				//开始启动
				case 1:
					// Message 1: remembers the URL and starts its first run.
					urlString = (String) msg.obj;
					readyLoad(urlString);
					break;
					//初始化WebView
				case 2:
					initWebView((String) msg.obj);
					break;
					// 释放WebView
				case 3:
					// Message 3 destroys the view and nulls the field; with no view, the exception
					// is caught below.
					if(isChromeHigher()){
						webView.clearCache(false);
					}else{
						webView.clearCache(true);
					}
					webView.clearHistory();
					webView.destroyDrawingCache();
					webView.freeMemory();
					webView.destroy();
					webView = null;
					break;
					//超时处理-1
				case 5:
					// Message 5: load timeout.
					timeoutTaskFinish(urlString);
					break;
					//单个链接完成
				case 6:
					sinalTaskFinish();
					break;
					//停止全部任务
				case 7:
					// Message 7: stop, whether pressed by the user or reached at the loop end.
					stopAllTaskwhen(urlString);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	
	
	/**
	 * Takes the major number from the release string. "4.4.2", "5.1" and "10" give true, "4.3"
	 * gives false.
	 */
	private boolean isChromeHigher(){
		boolean res = false;
		String release = android.os.Build.VERSION.RELEASE;
		int majorVersion = 0;
		String firstSegment = release.split("\\.")[0];
		// A first segment that is not all digits leaves majorVersion at 0, so only the "4.4" text
		// test can then return true.
		if (firstSegment.matches("\\d+")) {
			majorVersion = Integer.parseInt(firstSegment);
		}
		if (release.contains("4.4") || majorVersion>= 5) {
			res = true;
		}
		return res;
	}
	
	
	public List<String> obtainDetailReportInfo() {
		// Returns the detail rows not returned by the previous call and drops those already
		// returned from the static list; a row equal to one returned last time is dropped too.
		List<String> obtainDetailReport =(List<String>) TestSettings.detailReport.clone();
		// Walking from the end keeps index i valid in both lists during removal; the copy has the
		// same order, so i names the same row in each.
		for(int i =obtainDetailReport.size()-1; i >= 0; i--){
			if(TestSettings.tempDetailReport.contains(obtainDetailReport.get(i))){
				TestSettings.detailReport.remove(i);
				obtainDetailReport.remove(i);
			}
		}
		// Remembers this batch, so the next call skips it.
		TestSettings.tempDetailReport.clear();
		TestSettings.tempDetailReport.addAll(obtainDetailReport);
		return obtainDetailReport;
	}
	public List<String> obtainSummaryReportInfo() {
		// Same process as obtainDetailReportInfo, applied to the summary rows.
		List<String> obtainSummaryReport =(List<String>) TestSettings.summaryReport.clone();
		for(int i =obtainSummaryReport.size()-1; i >= 0; i--){
			if(TestSettings.tempSummaryReport.contains(obtainSummaryReport.get(i))){
				TestSettings.summaryReport.remove(i);
				obtainSummaryReport.remove(i);
			}
		}
		TestSettings.tempSummaryReport.clear();
		TestSettings.tempSummaryReport.addAll(obtainSummaryReport);
		return obtainSummaryReport;
	}
	
	public void sendUILog(String msg, boolean isShowEnd, int isShowHoleTime) {
		String time = "";
		// 2 prefixes the time of day, 1 the full date and time, and any other value adds no
		// prefix.
		if (isShowHoleTime == 2) {
			time = new SimpleDateFormat("HH:mm:ss").format(System.currentTimeMillis()) + "  ";
		}else if(isShowHoleTime == 1){
			time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()) + "  ";
		}
		String message = "";
		if (isShowEnd) {
			// The marker is appended when isShowEnd is true.
			message = time + msg + "|showNetworkMessageEnd";
		}else{
			message = time + msg ;
		}
		// events is the list returned by checkStatus2; it is null after teardown4test.
		events.add(message);
	}
	
	/**
	 * One client per WebView; it holds the URL that testFinish records, even when the page
	 * redirects.
	 */
	class MyWebViewClient extends WebViewClient {
		
		String urlString;
		public MyWebViewClient(String urlString) {
			this.urlString = urlString;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Each page start, including a redirect, marks the run successful again; failures
			// already counted in singleFailed stay.
			isSuccess = true;
			sendLog(languageManager.getString("msgLoadUrl", url), true, 2);
			// The redirect target becomes the page whose finish ends the run.
			firstLoadPage = url;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Only the first finish of the tracked page ends a run; firstLoadPage is null after a
			// timeout or stop, so those loads end nothing here.
			if (url.equals(firstLoadPage)&&finishCount==0) {
				sendLog(languageManager.getString("msgLoadFinish", url), true, 2);
				try {
					webView.stopLoading();
					webView.pauseTimers();
				} catch (Exception e) {
					e.printStackTrace();
				}
				firstLoadPage  = null;
				// Makes the timeout and any later finish ignore this load.
				finishCount++;//加载结束次数
				
				//一次循环结束处理数据
				new Thread(new Runnable() {
					@Override
					public void run() {
						testFinish(urlString);
					}
				}).start();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			try {
				sendLog(languageManager.getString("msgLoadError", new String[]{errorCode+"",description, failingUrl}), true, 2);
				
				// Counts one failure when the network is down or the tracked page itself fails;
				// other errors are only logged.
				if(!NetworkUtil.isNetworkAvailable(mContext.get()) && errorTime == 0){
						++singleFailed;
						isSuccess = false;
						++errorTime;
				}else if (failingUrl.equals(firstLoadPage) && errorTime == 0) {
							++singleFailed;
							isSuccess = false;
							++errorTime;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation loads in this view and returns true, so redirects stay in the test
			// view and reach onPageStarted.
			view.loadUrl(url);
			return true;
		}
	}
	
	/**
	 * Tracks progress of one view; the fields start when the view's client is built, so the first
	 * interval is measured from then.
	 */
	class MyWebChromeClient extends WebChromeClient {
		
		long lastTime = System.currentTimeMillis();
		long lastBytes = getTotalBytes();
		int singleProgress = 0;
		
		@Override
	    public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			
			// Progress 0 callbacks are ignored.
			if (newProgress > 0) {
				Long time = System.currentTimeMillis();
				long currentBytes = getTotalBytes();
				long realTimeDuring = time -lastTime;//获取精准到毫秒的时间
				long realTimeBytes = currentBytes-lastBytes;//流量
				// lastTime moves on every callback, so status is logged only when two consecutive
				// callbacks are more than a second apart; the threshold check runs only then too.
				if (time -lastTime>1000) {
				 realTimeDuring = time -lastTime;//获取精准到毫秒的时间
				 realTimeBytes = currentBytes-lastBytes;//流量
					try {
						 sendLog(languageManager.getString("msgLoadProgress", newProgress), true, 2);
					} catch (Exception e) {
						e.printStackTrace();
					}
					instantShowInfo.setThisTimePercent(newProgress);//百分比
					sendLog(instantShowInfo.toString(), false, 0);
					
					LoadShowRateOfProgress(newProgress);
				}
				
				// Keeps the highest progress seen, so a lower report does not step it back.
				singleProgress = newProgress <= singleProgress ?singleProgress:newProgress;
					// Fields are URL number/total, progress, interval, interval speed and overall
					// share; URL 2 of 4 at 50% gives (50+100)/400*100 = "37.50(%)".
					progresskpiStr =count+"/"+testCount+"$"+singleProgress+"(%)"+"$"+realTimeDuring+"(ms)"+"$"+new DecimalFormat("0.00").format(((double) (realTimeBytes * 8) / (double) realTimeDuring * 1000))+"(kbps)"+"$"+new DecimalFormat("0.00").format((float)(singleProgress+(count-1)*100)/(testCount*100)*100)+"(%)"+"$"+(singleProgress==100?"100(%)":"0(%)");
					// After 100 the value drops to 0, so the next load is not held at 100 by the
					// maximum.
					singleProgress = singleProgress ==100?0:singleProgress;
				
					// The next interval is measured from this callback.
					lastTime = time;
					lastBytes = currentBytes;
			}
		}
		
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			
			// Page titles are logged with the full date and a "|title" marker.
			sendLog(title+"|title", false, 1);
		}
	}

	/**
	 * sectionkpiBuffer is empty until testFinish has run once.
	 */
	public String obtainSectionKPI() {
		return sectionkpiBuffer.toString();
	}
	/**
	 * Empty until sinalTaskFinish or stopAllTaskwhen writes count$rate$time$threshold time$speed.
	 */
	public String obtainFinalKPI() {
		return finalkpiBuffer.toString();
	}
	/**
	 * Null until the first progress callback with progress above 0.
	 */
	public String obtainProgressKPI() {
		return progresskpiStr;
	}
}
