/*
 * Static helpers for report text: number and time formats, storage and app-version checks, and
 * phone readings. Network answers come from ConnectivityManager's active network, while radio type
 * and cell data come from TelephonyManager. The telephony readings catch their exceptions and fall
 * back to "UNKNOWN", "" or "--", so callers get text rather than an exception.
 */
package com.evrerel.monitorlibrary.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UtilsMethod {

	/**
	 * Two decimals, so 3.14159 gives "3.14"; DecimalFormat rounds half-even by default.
	 */
	public static final DecimalFormat decFormat = new DecimalFormat("0.00");

	public static final SimpleDateFormat sdFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.US);

	/**
	 * Builds a new formatter for each call and uses the default time zone; the pattern gives 19
	 * characters.
	 */
	public static String getSimpleDateFormat1(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
	}

	public static String getSimpleDateFormat3(long time) {
		return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(time));
	}

	/**
	 * 14 digits with no separators, so these stamps sort in time order as plain text.
	 */
	public static String getSimpleDateFormat7(long time) {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(time));
	}

	public static boolean checkSDCard() {
		// True only for MEDIA_MOUNTED; read-only media count as absent.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getAPPVersionName(Context context, String packageName) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			// Falls back to "" for a package that is not installed or a missing versionName.
			return info.versionName == null ? "" : info.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * Names for TelephonyManager network types; any type not listed, NETWORK_TYPE_UNKNOWN
	 * included, gives "UNKNOWN".
	 */
	private static String getTypeName(int type) {
		switch (type) {
		case TelephonyManager.NETWORK_TYPE_GPRS: return "GPRS";
		case TelephonyManager.NETWORK_TYPE_EDGE: return "EDGE";
		case TelephonyManager.NETWORK_TYPE_UMTS: return "UMTS";
		case TelephonyManager.NETWORK_TYPE_CDMA: return "CDMA";
		case TelephonyManager.NETWORK_TYPE_EVDO_0: return "EVDO_0";
		case TelephonyManager.NETWORK_TYPE_EVDO_A: return "EVDO_A";
		case TelephonyManager.NETWORK_TYPE_EVDO_B: return "EVDO_B";
		case TelephonyManager.NETWORK_TYPE_1xRTT: return "1xRTT";
		case TelephonyManager.NETWORK_TYPE_HSDPA: return "HSDPA";
		case TelephonyManager.NETWORK_TYPE_HSUPA: return "HSUPA";
		case TelephonyManager.NETWORK_TYPE_HSPA: return "HSPA";
		case TelephonyManager.NETWORK_TYPE_HSPAP: return "HSPA+";
		case TelephonyManager.NETWORK_TYPE_IDEN: return "IDEN";
		case TelephonyManager.NETWORK_TYPE_EHRPD: return "EHRPD";
		case TelephonyManager.NETWORK_TYPE_LTE: return "LTE";
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA: return "TD_SCDMA";
		case TelephonyManager.NETWORK_TYPE_NR: return "NR";
		default: return "UNKNOWN";
		}
	}

	private static TelephonyManager getTelephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** The mobile network type's name, "UNKNOWN" when it can't be read; never null. */
	public static String getRadioNetworkType(Context context) {
		try {
			return getTypeName(getTelephony(context).getNetworkType());
		} catch (Exception e) {
			return "UNKNOWN";
		}
	}

	/** The network type of the first and second SIM, "" where there is none. */
	public static String[] getNetWorkArray(Context context) {
		String[] ret = new String[] { "", "" };
		try {
			TelephonyManager tm = getTelephony(context);
			// Slot 0 is filled when the SIM is ready or a network type is known; slot 1 is never
			// set, so it stays "".
			if (tm.getSimState() == TelephonyManager.SIM_STATE_READY
					|| tm.getNetworkType() != TelephonyManager.NETWORK_TYPE_UNKNOWN) {
				ret[0] = getTypeName(tm.getNetworkType());
			}
		} catch (Exception e) {
		}
		return ret;
	}

	/** WIFI, or the mobile network's type. */
	public static String getcurrentNetwork(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// Wi-Fi wins only when it is the active network; otherwise the radio type is returned,
		// even when there is no connection at all.
		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		return getRadioNetworkType(context);
	}

	private static GsmCellLocation getGsmCell(Context context) {
		try {
			CellLocation location = getTelephony(context).getCellLocation();
			// Only GSM-style locations are used; a CDMA location, no location or an exception
			// gives null, and so "--".
			if (location instanceof GsmCellLocation) {
				return (GsmCellLocation) location;
			}
		} catch (Exception e) {
		}
		return null;
	}

	private static String valid(int value) {
		// -1 and Integer.MAX_VALUE mean no reading: a lac of -1 gives "--", while 4660 gives
		// "4660".
		return value < 0 || value == Integer.MAX_VALUE ? "--" : String.valueOf(value);
	}

	/** The tracking area code of an LTE cell (its location area code field). */
	public static String getTac(Context context) {
		return getLac(context);
	}

	public static String getPci(Context context) {
		GsmCellLocation cell = getGsmCell(context);
		// Reads getPsc from the GSM cell location.
		return cell == null ? "--" : valid(cell.getPsc());
	}

	public static String getLac(Context context) {
		GsmCellLocation cell = getGsmCell(context);
		return cell == null ? "--" : valid(cell.getLac());
	}

	public static String getCid(Context context) {
		GsmCellLocation cell = getGsmCell(context);
		return cell == null ? "--" : valid(cell.getCid());
	}

	private static String getState(Context context, int type) {
		NetworkInfo info = getActiveNetwork(context);
		// CONNECTED needs the active network to be of this type: with Wi-Fi active, getDataState
		// says DISCONNECTED even if mobile data is up.
		if (info != null && info.getType() == type && info.isConnected()) {
			return "CONNECTED";
		}
		return "DISCONNECTED";
	}

	public static String getDataState(Context context) {
		return getState(context, ConnectivityManager.TYPE_MOBILE);
	}

	public static String getWifiState(Context context) {
		return getState(context, ConnectivityManager.TYPE_WIFI);
	}
}
