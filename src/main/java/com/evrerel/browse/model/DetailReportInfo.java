/*
 * Builds comma-separated report lines, writes them to two files and copies each into the report
 * lists when those exist. fillHeader, fillSummary and fillRecord only store text. flush(0)
 * truncates both files and writes the titles, flush(1) and flush(2) append the stored summary or
 * detail line and then drop it, and flush(3) appends an end-time row. Whether fillHeader ran
 * before flush(0) decides between the long and the short title set, so it must match the fill
 * overloads used afterwards.
 */
package com.evrerel.browse.model;

import android.content.Context;

import com.evrerel.browse.util.BrowseTestSettings;
import com.evrerel.browse.util.FileUtil;
import com.evrerel.browse.util.LanguageManager;
import com.evrerel.browse.util.SignalPara;
import com.evrerel.browse.util.TestSettings;
import com.evrerel.monitorlibrary.util.UtilsMethod;

import java.util.Date;
import java.util.List;

/**
 * The summary and detail CSV reports of a browse test. The fill* calls keep the pending line,
 * flush writes it: 0 starts both reports, 1 adds the summary line, 2 the detail line, 3 ends them.
 * Lines go to the files TestSettings.getReportDir() / getDetailReportDir() and to
 * BrowseTestSettings.summaryReport / detailReport when those lists exist.
 */
public class DetailReportInfo {

	public static final String DOT = ",";
	public static final String WRAP = "\r\n";

	private Context context;
	/**
	 * Null until fillHeader runs; once set, flush(0) writes it above the titles and adds the GPS,
	 * signal and WiFi columns.
	 */
	private String header;
	private String summaryLine;
	private String detailLine;

	public DetailReportInfo(Context context) {
		this.context = context;
	}

	/**
	 * Each row is a label followed by its values; the block ends with WRAP, so the title that
	 * flush(0) writes after it starts on its own line.
	 */
	public void fillHeader(long startTime, String gps, String gpsSpeed,
			SignalPara sp, String wifiSignal) {
		LanguageManager lm = LanguageManager.getInstance();
		header = lm.getString("time") + DOT + UtilsMethod.getSimpleDateFormat1(startTime) + WRAP
				+ "GPS" + DOT + gps + WRAP
				+ "GPSSpeed" + DOT + gpsSpeed + WRAP
				+ "Net1" + DOT + sp.getNet1standard() + DOT + sp.getCell1() + DOT
				+ sp.getRssi1() + DOT + sp.getSinr1() + WRAP
				+ "Net2" + DOT + sp.getNet2standard() + DOT + sp.getCell2() + DOT
				+ sp.getRssi2() + DOT + sp.getSinr2() + WRAP
				+ "WiFi(dBm)" + DOT + wifiSignal + WRAP;
	}

	/**
	 * Long detail line with 19 columns, in the order of the detail title written after fillHeader:
	 * time, URL, duration, bytes, rate and result, then GPS, GPS speed, the 8 signal values, WiFi
	 * and the two percent values.
	 */
	public void fillRecord(String time, String url, long duration, long bytes,
			String speed, String gps, String result, String gpsSpeed,
			SignalPara sp, String wifiSignal, long percentDuration,
			String percentSpeed) {
		detailLine = time + DOT + url + DOT + duration + DOT + bytes + DOT + speed
				+ DOT + result + DOT + gps + DOT + gpsSpeed + DOT + signal(sp)
				+ DOT + wifiSignal + DOT + percentDuration + DOT + percentSpeed;
	}

	/**
	 * Short detail line with 7 columns, matching the title written when no header was filled; a
	 * later fill replaces a line that was never flushed.
	 */
	public void fillRecord(String time, String url, long duration, String speed,
			String result, long percentDuration, String percentSpeed) {
		detailLine = time + DOT + url + DOT + duration + DOT + speed + DOT + result
				+ DOT + percentDuration + DOT + percentSpeed;
	}

	/**
	 * 23 columns: the ten counts and rates, then 11 GPS, signal and WiFi columns, then the two
	 * percent values, in the order of the long summary title.
	 */
	public void fillSummary(String time, String testCount, String url,
			long totalDuration, String averageDuration, long bytes, String speed,
			int successCount, int failedCount, String successRate, String gps,
			String gpsSpeed, SignalPara sp, String wifiSignal,
			String percentDuration, String percentSpeed) {
		summaryLine = time + DOT + testCount + DOT + url + DOT + totalDuration + DOT
				+ averageDuration + DOT + bytes + DOT + speed + DOT + successCount
				+ DOT + failedCount + DOT + successRate + DOT + gps + DOT + gpsSpeed
				+ DOT + signal(sp) + DOT + wifiSignal + DOT + percentDuration + DOT
				+ percentSpeed;
	}

	/**
	 * 12 columns, in the order of the summary title written without a header.
	 */
	public void fillSummary(String time, String testCount, String url,
			long totalDuration, String averageDuration, long bytes, String speed,
			int successCount, int failedCount, String successRate,
			String percentDuration, String percentSpeed) {
		summaryLine = time + DOT + testCount + DOT + url + DOT + totalDuration + DOT
				+ averageDuration + DOT + bytes + DOT + speed + DOT + successCount
				+ DOT + failedCount + DOT + successRate + DOT + percentDuration + DOT
				+ percentSpeed;
	}

	/**
	 * Both networks' eight values, in the order of the title's Net1 to SINR2 columns.
	 */
	private static String signal(SignalPara sp) {
		return sp.getNet1standard() + DOT + sp.getCell1() + DOT + sp.getRssi1() + DOT
				+ sp.getSinr1() + DOT + sp.getNet2standard() + DOT + sp.getCell2() + DOT
				+ sp.getRssi2() + DOT + sp.getSinr2();
	}

	public void flush(int type) {
		LanguageManager lm = LanguageManager.getInstance();
		switch (type) {
		case 0:
			// Passed as the argument of the two percent titles' texts, which fills their
			// placeholder.
			String percent = String.valueOf(TestSettings.showRateOfProgress);
			String more = header == null ? "" : DOT + "GPS" + DOT + "GPSSpeed" + DOT
					+ "Net1,Cell1,RSSI1,SINR1,Net2,Cell2,RSSI2,SINR2" + DOT + "WiFi(dBm)";
			String pre = header == null ? "" : header;
			String summaryTitle = lm.getString("time") + DOT + lm.getString("testCount")
					+ DOT + lm.getString("testUrl") + DOT + lm.getString("timeduration")
					+ "(ms)" + DOT + lm.getString("avergatime") + "(ms)" + DOT + "(KB)"
					+ DOT + lm.getString("avergerate") + "(Kbps)" + DOT
					+ lm.getString("successCount") + DOT + lm.getString("failedCount")
					+ DOT + lm.getString("successMsgRate") + more + DOT
					+ lm.getString("percentaveDuration", percent) + DOT
					+ lm.getString("percentAvergerate", percent);
			String detailTitle = lm.getString("time") + DOT + lm.getString("testUrl")
					+ DOT + lm.getString("timeduration") + "(ms)"
					+ (header == null ? "" : DOT + "(KB)") + DOT
					+ lm.getString("avergerate") + "(Kbps)" + DOT
					+ lm.getString("isSuccess") + more + DOT
					+ lm.getString("percentaveDuration", percent) + DOT
					+ lm.getString("percentAvergerate", percent);
			// append is false here, so a new test empties both files before the header and titles
			// go in.
			write(TestSettings.getReportDir(), BrowseTestSettings.summaryReport,
					pre + summaryTitle, false);
			write(TestSettings.getDetailReportDir(), BrowseTestSettings.detailReport,
					pre + detailTitle, false);
			break;
		case 1:
			write(TestSettings.getReportDir(), BrowseTestSettings.summaryReport,
					summaryLine, true);
			// Dropping the line after it is written means a second flush(1) without a new
			// fillSummary writes nothing, because write skips null.
			summaryLine = null;
			break;
		case 2:
			write(TestSettings.getDetailReportDir(), BrowseTestSettings.detailReport,
					detailLine, true);
			detailLine = null;
			break;
		case 3:
			// The end row carries the current time, not the test's start time.
			String end = lm.getString("time") + DOT
					+ UtilsMethod.getSimpleDateFormat1(new Date().getTime());
			write(TestSettings.getReportDir(), BrowseTestSettings.summaryReport, end, true);
			write(TestSettings.getDetailReportDir(), BrowseTestSettings.detailReport, end, true);
			break;
		default:
			break;
		}
	}

	/**
	 * A null line is neither written nor listed; the list gets the line without WRAP and the file
	 * gets it with WRAP.
	 */
	private static void write(String path, List<String> list, String line, boolean append) {
		if (line == null) {
			return;
		}
		FileUtil.WriteFile(path, line + WRAP, append);
		if (list != null) {
			list.add(line);
		}
	}

	/**
	 * Back to the no-header state, so a following flush(0) writes the short titles; the report
	 * lists are left untouched.
	 */
	public void clear() {
		header = null;
		summaryLine = null;
		detailLine = null;
		context = null;
	}
}
