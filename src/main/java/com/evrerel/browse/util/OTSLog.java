/*
 * Error-level Android logging that writes only while WebActivity.debug is true.
 */
package com.evrerel.browse.util;

import android.util.Log;

import com.evrerel.browse.WebActivity;

public class OTSLog {
	
	public static void e(String tag,String data){
		if(WebActivity.debug){
			Log.e(tag, data);
		}
	}
	
}
