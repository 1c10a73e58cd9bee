/*
 * Reads the active connection through ConnectivityManager and turns it into short labels for
 * reports; it also captures a bitmap of an activity's window. Wi-Fi is reported as "WIFI", a
 * mobile connection joins the generation from getGeneration with the platform's subtype name, and
 * no connection gives "N/A".
 */
package com.evrerel.browse.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;

import com.evrerel.monitorlibrary.util.UtilsMethod;

public class NetworkUtil {

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null both when the service is missing and when no network is active; callers treat
		// either as not connected.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** True when there is an active, connected network. */
	public static boolean isNetworkAvailable(Context context) {
		return UtilsMethod.isNetworkAvailable(context);
	}

	/**
	 * The active network's kind: "WIFI", or the mobile generation and type such as "4G/LTE";
	 * "N/A" without a connected network.
	 */
	public static String getCurrentNetworkUseMethoddispatchNetWorkTypes(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return "N/A";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		// An LTE connection whose subtype name is "LTE" gives "4G/LTE"; an empty name leaves just
		// "4G".
		String generation = getGeneration(info.getSubtype());
		String subtypeName = info.getSubtypeName();
		if (subtypeName == null || subtypeName.length() == 0) {
			return generation;
		}
		return generation + "/" + subtypeName;
	}

	/**
	 * Maps TelephonyManager subtypes to generations; IWLAN counts as 4G, and any subtype not
	 * listed gives "UNKNOWN".
	 */
	private static String getGeneration(int subtype) {
		switch (subtype) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_GSM:
			return "2G";
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			return "3G";
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_IWLAN:
			return "4G";
		case TelephonyManager.NETWORK_TYPE_NR:
			return "5G";
		default:
			return "UNKNOWN";
		}
	}

	/** A bitmap of what the activity's window shows. */
	public static Bitmap takeScreenShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		// Sized from the decor view: a window not yet laid out has width 0, and createBitmap then
		// throws. At 1080x1920 with 4 bytes a pixel, the bitmap takes 8,294,400 bytes.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
