/*
 * Runs the system ping command and stores the success rate, average round-trip time and loss rate
 * from its summary in static fields. The three getters read these back after getPingInfo returns.
 * Each call overwrites the results only when an rtt line is found.
 */
package com.evrerel.browse.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.UUID;

public class ObtainPingInfo{
	
	private static String PingSuccessRate = "--";
	private static String PingAvgTime = "--";
	private static String PingLossPackRate = "--";
	private static String uuid = UUID.randomUUID().toString();
	
	public static void getPingInfo(int pingCount, int pingInterval, int timeout, int packageSize,
			int ttlSize, String ipUrl) {
//		-c  表示发送的次数
//		-i  发送数据包时间间隔
//		-s  发送所使用的数据包的大小
//		-t time to live

		String cmd = "ping -c " + pingCount + " -i " + pingInterval + " -w " + timeout
				+ " -s " + packageSize + " -t " + ttlSize + " " + ipUrl;

		// Blocks until ping exits, since getPingResult waits for the process.
		getPingResult(cmd);

	}
	public static String getPingSuccessRate(){
		return PingSuccessRate;
	}
	public static String getPingAvgTime(){
		return PingAvgTime;
	}
	public static String getPingLossPackRate(){
		return PingLossPackRate;
	}

	private static String getPingResult(String cmd) {
		
		StringBuilder sb = new StringBuilder();
		Process process = null;

		try {
			process = Runtime.getRuntime().exec(cmd);
			BufferedReader read = new BufferedReader(new InputStreamReader(process.getInputStream()));

			String send = "";
			String receive = "";
			String lost = "";
			String roundTripTime = "";
			while (true) {
				String line = read.readLine();
				if (line == null)
					break;
				// The counts line, e.g. 5 packets transmitted, 4 received, 20% packet loss, time
				// 4005ms, comes before the rtt line, which relies on the send and receive values
				// set here.
				if(line.contains("packets transmitted") && line.contains("received")){
					String[] temp = line.split(":");
					String res = temp[temp.length-1];
					String[] resArray = res.split(",");
					for (String s : resArray){
						//send: "5 packets transmitted"
						if (s.contains("packets transmitted")){
							send = s.split("packets transmitted")[0].trim();
						} else
						//receive:"5 received"
						if (s.contains("received")){
							receive = s.split("received")[0].trim();
						} else
						//丢包率:" 0% packet loss"
						if (s.contains("packet loss")){
							lost = s.split("packet loss")[0].trim();
						} else
						//运行时间:" time 3997ms"
						if (s.contains("time")){
							roundTripTime  = s.split("time")[1].trim();
						}
					}
				}
				// If this line never appears, the earlier results remain.
				if (line.contains("rtt min/avg/max/mdev =")){
					// From rtt min/avg/max/mdev = 1.0/2.5/4.0/0.5 ms this takes 1.0/2.5/4.0/0.5,
					// and the next line keeps the second field, 2.5.
					String res = line.split("=")[1].split("ms")[0].trim();
					String avg = res.split("\\/")[1];
					// The success rate is received divided by sent, times 100, rounded to a whole
					// percent: 4 of 5 gives 80%, and zero sent gives 0%.
					PingSuccessRate = new DecimalFormat("0").format(Double.parseDouble(send)==0?0:Double.parseDouble(receive)/Double.parseDouble(send)*100) + "%";
					PingAvgTime = avg;
					PingLossPackRate = lost;
					break;
				}
			}
			process.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
		return sb.toString();
	}
	
	
}
