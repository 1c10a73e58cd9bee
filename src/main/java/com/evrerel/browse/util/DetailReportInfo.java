/*
 * Builds comma-separated report lines and queues them on the shared lists in BrowseTestSettings.
 * addReportTitle queues one summary header and one detail header. Each test result then adds a
 * detail row through addDetailContentInfo and a summary row through addSummaryContentInfo, whose
 * columns line up one-to-one with those headers. Each row ends in CRLF and gets a suffix tag
 * naming its kind, and progress notes go to the task log file. addResourceReportDetail instead
 * writes a list of URLs straight to a file.
 */
package com.evrerel.browse.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class DetailReportInfo {


	public static final String DOT = ",";
	/**
	 * This is the row terminator; the kind tag is appended after it, so a queued entry reads like
	 * a,b\r\n|detailContent.
	 */
	public static final String WRAP = "\r\n";


	public static void addReportTitle(LanguageManager lm) {
		// This header has 25 columns, matching the 25 parameters of addSummaryContentInfo in the
		// same order; the two percentile labels receive showRateOfProgress ("90" by default).
		String summaryTitle = lm.getString("time") + DOT
				+ lm.getString("networkType") 	+ DOT
				+ lm.getString("testUrl")  + DOT
				+ lm.getString("testCount")  + DOT
				+ lm.getString("timeduration") + "(ms)"     + DOT
				+ lm.getString("avergatime")   + "(ms)"     + DOT
				+ lm.getString("avergerate")    + "(Kbps)"   + DOT
				+ lm.getString("successCount") 	+ DOT
				+ lm.getString("failedCount")   + DOT
				+ lm.getString("successMsgRate")	+ DOT
				+ lm.getString("percentaveDuration",BrowseTestSettings.showRateOfProgress) 	+ DOT
				+ lm.getString("percentAvergerate",BrowseTestSettings.showRateOfProgress)   	+ DOT 
				+ lm.getString("firstTitleTime")   	+ DOT
				+ lm.getString("resouceCount")  	+ DOT
				+ lm.getString("work_flow_code")  	+ DOT
				+ lm.getString("test_flow_code")  	+ DOT 
				+ lm.getString("first_pakage_delay") + DOT
				+ lm.getString("test_ip")       	+ DOT 
				+ lm.getString("test_final_url")	+ DOT 
				+ lm.getString("first_screen_delay")+ DOT
				+ lm.getString("whole_page_delay") 	+ DOT 
				+ lm.getString("ping_sucess_rate")	+ DOT
				+ lm.getString("ping_avr_time")	+ DOT 
				+ lm.getString("ping_lose")	+ DOT 
				+ lm.getString("title") + WRAP;
		

		// This header has 7 columns, matching the parameters of addDetailContentInfo in order.
		String detailTitle = 
				 lm.getString("time")  + DOT
				+ lm.getString("testUrl")  	 + DOT
				+ lm.getString("timeduration") + "(ms)"+DOT
				+ lm.getString("avergerate")   + "(Kbps)"+DOT
				+ lm.getString("isSuccess")		+ DOT
				+ lm.getString("percentaveDuration",BrowseTestSettings.showRateOfProgress) 	+ DOT
				+ lm.getString("percentAvergerate",BrowseTestSettings.showRateOfProgress)   	+ WRAP;

		// A failed log write is only printed, so the headers are still queued.
		try {
			FileUtil.WriteFile(BrowseTestSettings.taskItemLogFileName, "添加报告头信息:summaryReport==="+summaryTitle+"==detailReport======="+detailTitle+"\n", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		BrowseTestSettings.summaryReport.add(summaryTitle+"|summaryTitle");
		BrowseTestSettings.detailReport.add(detailTitle+"|detailTitle");
	
	}
	
	/**
	 * Joins the values unquoted in parameter order, so a comma inside a value such as a URL adds
	 * an extra column.
	 */
	public static void addDetailContentInfo(
			String strTime,
			String strUrl,
			long durningTimes,
			String averageSpeed,
			String isSuccess,
			long signalPrecentDuring,
			String percentSpeed
			) {
		StringBuilder sb = new StringBuilder();
		
		sb.append(strTime	+ DOT + 
				   strUrl 	+ DOT +
				   durningTimes + DOT +
				   averageSpeed   + DOT +
				   isSuccess + DOT +
				   signalPrecentDuring + DOT +
				   percentSpeed +
				   WRAP
			
				); 
		try {
			FileUtil.WriteFile(BrowseTestSettings.taskItemLogFileName, "detail报告写入完成\n", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The list is initialized at its declaration; this check only skips the add if it was
		// later set to null.
		if( BrowseTestSettings.detailReport != null) {
			BrowseTestSettings.detailReport.add(sb.toString()+"|detailContent");
		}
	}
	

	public static void addSummaryContentInfo(
			String strTime,
			String networkType,
			String allTestFile,
			String testCounter,
			long sumTime,
			String averageTimes,
			String speed,
			int successTimes,
			int failedTimes,
			String successProrate,
			String percentaveSignalTime,
			String percentaveSignalSpeed,
			long titleDuration,
			int resouceCount,
			String work_flow_code,
			String test_flow_code  ,
			long first_pakage_delay  ,
			String test_ip           ,
			String test_final_url    ,
			String first_screen_delay,
			String whole_page_delay  ,
			String ping_sucess_rate  ,
			String ping_avr_time     ,
			String ping_loss         ,
			String title
			) {
		
		
			// Numeric values such as sumTime and successTimes are appended by plain string
			// conversion, e.g. 3997 stays 3997 with no unit.
			StringBuilder sb = new StringBuilder();
			sb.append(        
						strTime     		+ DOT +
						networkType			+ DOT + 
						allTestFile 		+ DOT + 
						testCounter 		+ DOT +
						sumTime			    + DOT +
						averageTimes 		+ DOT + 
						speed      			+ DOT + 
						successTimes 		+ DOT +  
						failedTimes	    	+ DOT +
						successProrate    	+ DOT +
						percentaveSignalTime + DOT+
						percentaveSignalSpeed+ DOT+ 
						titleDuration 	     + DOT+
						resouceCount 	     + DOT +
						work_flow_code       + DOT +                                                                                             
					    test_flow_code  	 + DOT +
					    first_pakage_delay   + DOT +                                      
					    test_ip              + DOT +
					    test_final_url       + DOT +
					    first_screen_delay   + DOT +
					    whole_page_delay     + DOT +
					    ping_sucess_rate     + DOT +
					    ping_avr_time        + DOT +
					    ping_loss            + DOT +
					    title    		     + WRAP
					
					   
			);	
		try {
			FileUtil.WriteFile(BrowseTestSettings.taskItemLogFileName, "summary报告写入完成\n", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if( BrowseTestSettings.summaryReport != null ) {
			BrowseTestSettings.summaryReport.add(sb.toString()+"|summaryContent");
		}
		
	}

	/**
	 * Appends a plain-text scenario block to the summary list, not a CSV row and with no kind tag:
	 * a heading, the test URL list and the timeout.
	 */
	public static void addBuildParamInfo(LanguageManager languageManager){
		FileUtil.WriteFile(BrowseTestSettings.taskItemLogFileName, "====stopTask=全部停止====addBuildParamInfo==\n", true);
		StringBuilder buf = new StringBuilder();
		buf.append( "\r\n--- Test Scenario ---\r\n");
		// formatJsonStr wraps the list text in quotes and doubles any inner quotes; the substring
		// below strips the outer pair again, so [a.com, b.com] is written as is, without quotes.
		String testfilestr = BrowseTestSettings.formatJsonStr(BrowseTestSettings.upOrDownFileList.toString());
		try {
			String testUrlLine = languageManager.getString("testUrl")  + DOT 
					+ testfilestr.substring(1,testfilestr.length()-1)+ WRAP;
			buf.append(testUrlLine);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each line is built in its own try, so a failing label lookup drops only that line.
		try {
			String timeoutLine = languageManager.getString("timeoutTime")  + DOT
					 + BrowseTestSettings.timeout   + WRAP;
			buf.append(timeoutLine);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(BrowseTestSettings.summaryReport!= null){
			BrowseTestSettings.summaryReport.add(buf.toString());
		}

	}

	/**
	 * Writes each URL through gb2312Write into the file FileUtil.createFile returns for destFile.
	 * A null list returns before any file is made, while an empty list leaves a file with nothing
	 * written.
	 */
	public static void addResourceReportDetail(
			List<String> resourceUrlList,
			String destFile) {
			
		if (resourceUrlList == null || resourceUrlList.equals(null)){
			return ;
		}

		FileOutputStream detailfop = FileUtil.getFileOutputStream(FileUtil.createFile(destFile));
		int urlCount = resourceUrlList.size();
		for (int i = 0; i < urlCount; i++) {
			String name =  resourceUrlList.get(i);
			FileUtil.gb2312Write(name, detailfop);
		}
	
		if (detailfop != null) {
			// An IOException on flush or close ends the method without a report.
			try {
				detailfop.flush();
				detailfop.close();
			} catch (IOException e) {
				return;
			}
		}
	
	}

}
