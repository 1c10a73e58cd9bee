/*
 * Creates a SignalInfoManager and registers it at construction, then answers report questions from
 * it and from UtilsMethod. removeSignal is the matching unregister and needs to follow when the
 * test ends.
 */
package com.evrerel.monitorlibrary.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.evrerel.signalinfo.Manager.SignalInfoManager;

/**
 * The phone readings a test writes into its reports: signal, cell and location.
 */
public class UtilInterfaceMethod {

	private Context context;
	private SignalInfoManager signalManager;

	public UtilInterfaceMethod(Context context, String languageCode) {
		this.context = context;
		signalManager = new SignalInfoManager(context);
		signalManager.register();
	}

	public SignalInfoManager getSignalManager() {
		return signalManager;
	}

	/** The serving network's signal: LTE RSRP on LTE, else GSM RSSI. */
	public String getSignal() {
		// getRadioNetworkType gives "LTE" only for the LTE type, so NR, "UNKNOWN" and the older
		// types all fall through to the GSM RSSI.
		if (UtilsMethod.getRadioNetworkType(context).contains("LTE")) {
			return signalManager.getLTESignal().getLTE_RSRP();
		}
		return getGsmSignal();
	}

	public String getGsmSignal() {
		return signalManager.getGSMSignal().getGSM_RSSI();
	}

	public String getLTESnr() {
		return signalManager.getLTESignal().getLTE_SNR();
	}

	/** "lac,cid,lac2,cid2", "--" where unknown. */
	public String getCellInfo() {
		// The second cell pair is always "--,--".
		return UtilsMethod.getLac(context) + "," + UtilsMethod.getCid(context) + ",--,--";
	}

	/** Network 1's type and signal. */
	public String GetNet1() {
		String type = UtilsMethod.getNetWorkArray(context)[0];
		// With no type known, the slot is empty, so this gives "NET1: -- " followed by the signal.
		return "NET1: " + ("".equals(type) ? "--" : type) + " " + getSignal();
	}

	public int getLatWith1E6() {
		Location location = getLastLocation();
		// Degrees times 1E6, cast toward zero: 39.9 gives 39900000, and no fix gives 0, the same
		// as a fix exactly on the equator.
		return location == null ? 0 : (int) (location.getLatitude() * 1E6);
	}

	public int getLonWith1E6() {
		Location location = getLastLocation();
		return location == null ? 0 : (int) (location.getLongitude() * 1E6);
	}

	private Location getLastLocation() {
		try {
			LocationManager lm = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			// Tries GPS's last fix first, then the network provider's; any exception, such as a
			// refused permission, gives null.
			Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			return location;
		} catch (Exception e) {
			return null;
		}
	}

	public void removeSignal() {
		signalManager.unregister();
	}
}
