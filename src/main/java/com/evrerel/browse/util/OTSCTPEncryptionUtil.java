package com.evrerel.browse.util;

import android.text.TextUtils;
import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OTSCTPEncryptionUtil {

	public static String encode(String requestUrl, String content) {
		if (!TextUtils.isEmpty(content)) {
			return encode(content);
		}
		return content;
	}
	
	
	public static String encodeUrl(String requestUrl) {
		
		String newRequestUrl = requestUrl + "&" + BrowseTestSettings.uid.replace("_", "=")+"&"+"ts="+format6(System.currentTimeMillis());
		FileUtil.WriteFile(BrowseTestSettings.taskItemLogFileName, "===测试URL添加Uid和时间戳=="+newRequestUrl+"\r\n", true);
		
		String regex = "^http://(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})(\\:(\\d{2,5})){0,1}/";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(newRequestUrl);
		String hostPort = "";
		while (m.find()) {
			hostPort +=m.group();
		}
			
		String address = newRequestUrl.replace(hostPort, "");
		// With no IP-style prefix, hostPort is empty, the replace leaves the URL whole, and the
		// full URL is encoded.
		return hostPort+OTSCTPEncryptionUtil.encode(requestUrl, address);
	
	}

	public static String decode(String requestUrl, String content) {
		if (!TextUtils.isEmpty(content) && isEncryptionContent(content)) {
			return decode(content);
		}
		return content;
	}

	/**
	 * Drops the trailing '=', moves the last three characters back to the front and
	 * Base64-decodes; e.g. jYWJ= becomes YWJj, which decodes to abc. Any decode failure returns
	 * the untouched input.
	 */
	public static String decode(String content) {
		String decodeStr = content.trim();
		try {
			decodeStr =  decodeStr.substring(0, decodeStr.length() - 1);
			String begin = decodeStr.substring(0, decodeStr.length() - 3).trim();
			String end = decodeStr.substring(decodeStr.length() - 3).trim();
			decodeStr = end + begin;
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		
		try {
			decodeStr = new String(Base64.decode(decodeStr, Base64.DEFAULT),"UTF-8");
		} catch (Exception e) {
			decodeStr = content;
		}
		return decodeStr;
	}

	public static String encode(String content) {
		String encodeStr = Base64.encodeToString(content.getBytes(), Base64.DEFAULT);
		encodeStr = encodeStr.replaceAll("\\*s|\t|\r|\n", "");
		
		// Moves the first three Base64 characters to the end and appends '=', e.g. abc gives YWJj
		// and then jYWJ=. Empty content throws here, which the two-argument encode avoids.
		String begin = encodeStr.substring(0, 3).trim();
		String end = encodeStr.substring(3, encodeStr.length()).trim();
		encodeStr = end + begin + "=";
		return encodeStr;
	}

	public static String format6(long time){
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		return dateFormat.format(time);
	}
		
	/**
	 * Text holding a brace or the word refused, such as a JSON body or an error message, is
	 * returned as it is.
	 */
	private static boolean isEncryptionContent(String content) {
		return (!content.contains("{")) && (!content.contains("refused"));
	}
}
