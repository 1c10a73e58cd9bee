/*
 * Process-wide test configuration held in static fields: task id and name, repeat count, report
 * paths, server address, timeout and display options. Each field starts at a fixed default, and
 * any setter or direct write changes it for every later reader, with no checks on the value.
 */
package com.evrerel.browse.util;

public class TestSettings {

    /**
     * The default task id and name are fixed strings, changed only through their setters.
     */
    private static String taskitemid = "02001";
    /**
     * Defaults to one run; read through getRunTime.
     */
    private static int runTime = 1;
    private static String reportDir = "/mnt/sdcard/ots/xxx.csv";
    /**
     * Defaults to the same path as reportDir until one of them is set.
     */
    private static String detailReportDir = "/mnt/sdcard/ots/xxx.csv";

    private static int addrtype = 0;
    private static String linkName = "browsefile.txt";
    private static String taskitemname = "browse";
    /**
     * Public, and also reachable through isMbps() and setMbps, which read and write this same
     * field.
     */
    public static boolean isMbps = true;

    private static String server = "203.0.113.10";
    /**
     * Evaluates to 120000; setTimeout replaces it without any range check.
     */
    private static int timeout = 2 * 60 * 1000;
    /**
     * Empty until setTestTitle is called, so it is not null by default.
     */
    private static String testTitle = "";
    public static String OTSCloudServerIP = "203.0.113.11";
    /**
     * These three have no initializer and stay null until something assigns them.
     */
    public static String OTSCloudServerPort;
    public static String OTSVersionName;
    public static String OTSDetailReportDir;

    public static String logVersion = "_10";
    public static int showRateOfProgress = 80;
    private static int waitSecondsBeforeStart=0;
    public static String getTestTitle() {
        return testTitle;
    }

    public static void setTestTitle(String testTitle) {
        TestSettings.testTitle = testTitle;
    }

    public static String getReportDir() {
        return reportDir;
    }

    public static void setReportDir(String reportDir) {
        TestSettings.reportDir = reportDir;
    }

    public static String getDetailReportDir() {
        return detailReportDir;
    }

    public static void setDetailReportDir(String detailReportDir) {
        TestSettings.detailReportDir = detailReportDir;
    }

    public static String getTaskitemid() {
        return taskitemid;
    }

    public static void setTaskitemid(String taskitemid) {
        TestSettings.taskitemid = taskitemid;
    }

    public static int getAddrtype() {
        return addrtype;
    }

    public static void setAddrtype(int addrtype) {
        TestSettings.addrtype = addrtype;
    }

    public static String getTaskitemname() {
        return taskitemname;
    }

    public static void setTaskitemname(String taskitemname) {
        TestSettings.taskitemname = taskitemname;
    }

    public static boolean isMbps() {
        return isMbps;
    }

    public static void setMbps(boolean isMbps) {
        TestSettings.isMbps = isMbps;
    }

    public static void setRunTime(int runTime) {
        TestSettings.runTime = runTime;
    }

    public static int getRunTime() {
        return runTime;
    }

    public static String getServer() {
        return server;
    }

    public static void setServer(String server) {
        TestSettings.server = server;
    }

    public static String getLinkName() {
        return linkName;
    }

    public static void setLinkName(String linkName) {
        TestSettings.linkName = linkName;
    }

    public static int getTimeout() {
        return timeout;
    }

    public static void setTimeout(int timeout) {
        TestSettings.timeout = timeout;
    }

    

    public static int getWaitSecondsBeforeStart() {
		return waitSecondsBeforeStart;
	}

	public static void setWaitSecondsBeforeStart(int waitSecondsBeforeStart) {
		TestSettings.waitSecondsBeforeStart = waitSecondsBeforeStart;
	}

}
