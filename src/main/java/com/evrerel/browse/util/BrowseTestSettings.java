/*
 * Holds process-wide mutable test settings and results as public static fields, which other
 * classes read and write directly instead of passing values around. DetailReportInfo appends
 * report rows to summaryReport and detailReport and logs to taskItemLogFileName.
 * OTSCTPEncryptionUtil folds uid into request URLs, and WebTestFragment sets the stop flag. Values
 * last for the life of the process until some code overwrites them.
 */
package com.evrerel.browse.util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BrowseTestSettings {
	public static int 	runTime 	= 1;
	public static String 	reportDir 	= "/mnt/sdcard/ots/xxx.csv";
	public static String 	screenShotDir = "xxx.png";
	public static String    languageCode;
	public static String 	detailReportDir ="/mnt/sdcard/ots/xxx.csv";
	public static String    OTSDetailReportDir;
	public static int		addrtype = 0;
	public static String	linkName ="browsefile.txt";
	public static boolean	isMbps 	= true;
	public static boolean isfinish=false;
	
	public static String timeout="120000";//ms
	public static String testTitle = "";
	public static String webviewtype = "4";
	public static String OTSCloudServerIP = "203.0.113.10";
	public static String OTSCloudServerPort;
	public static int  OTSVersionName = 300;
	public static int  OTSSDKVersionName = 300;
	public static String logVersion = "_1";
	public static String showRateOfProgress = "90";
	/**
	 * These are copy-on-write lists, so adding while another thread iterates does not throw;
	 * DetailReportInfo appends rows tagged with a suffix such as |summaryContent.
	 */
	public static CopyOnWriteArrayList<String> detailReport = new CopyOnWriteArrayList<String>();
	public static CopyOnWriteArrayList<String> summaryReport = new CopyOnWriteArrayList<String>();
	public static CopyOnWriteArrayList<String> resourcesReportInfo = new CopyOnWriteArrayList<String>();
	
	public static List<String> tempDetailReport = new ArrayList<String>();
	public static List<String> tempSummaryReport = new ArrayList<String>();
	public static List<String> tempResourcesReportInfo = new ArrayList<String>();
	public static List<String> events = new ArrayList<String>();
	public static List<String> upOrDownFileList = new ArrayList<String>();
	public static List<String> upOrDownRealUrls = new ArrayList<String>();
	public static List<String> localFileList = new ArrayList<String>();
	public static String testLocation = "--";
	
	public static String finalkpiStr;
	public static String progresskpiStr;
	public static String sectionkpiStr;
	
	public static  String loadRealUrl="http://www.baidu.com";
	public static  String remoteRealUrl="";
	
	public static boolean Debug =true;
	public static boolean writelastresult=false;
	
	public static boolean isMasulStopTask=false;
    /**
     * Formats numbers with exactly two decimals, e.g. 3.14159 becomes 3.14 and 2 becomes 2.00.
     */
    public static DecimalFormat df = new DecimalFormat( "0.00"); 
    public static String orientation="vertical";
    public static String outputurltype = "2";
	
    public static boolean isParamJsonOver = false;
    /**
     * encodeUrl replaces each underscore with '=', so a value of uid_7 is sent as uid=7.
     */
    public static String uid = "";
    public static String protocolPath;
    public static String taskItemResourceFileName;
	public static String taskItemLogPath;
	public static String taskItemLogFileName;
	public static int types = 0;
    
  
	/**
	 * Quotes a value CSV-style: inner double quotes are doubled and the result is wrapped in
	 * quotes, so a"b becomes "a""b". A null argument throws NullPointerException.
	 */
	public static String formatJsonStr(String str) {
		if(str.contains("\"")) {
			str = str.replaceAll("\"", "\"\"");
		}
		return "\""+str+"\"";
	}
}
