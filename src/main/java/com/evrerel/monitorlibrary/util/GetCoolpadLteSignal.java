/*
 * Registers a CoolpadPhoneStateListener through CoolpadTelephonyRegister and turns its per-phone
 * callbacks into display strings for signal strength and cell location. The strings are pushed to
 * the supplied SignalInterface, and the latest LTE text is also kept for getSignal. removeListener
 * unregisters by listening again with an event mask of 0.
 */
package com.evrerel.monitorlibrary.util;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellLocation;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.zenlalio.android.tracker.CoolpadPhoneStateListener;
import com.zenlalio.android.tracker.CoolpadSignalStrength;
import com.zenlalio.android.tracker.CoolpadTelephonyRegister;

import java.util.List;

public class GetCoolpadLteSignal {
    private TelephonyManager tel;
    private Context mContext;
    private String mobileSignel = "";
    private CoolpadPhoneStateListener mCoolpadListener;
    private CoolpadTelephonyRegister mCoolpadRegister;


    /**
     * Any exception during setup is swallowed, so the listener may not be registered; mobileSignel
     * holds "无服务" until the first signal callback.
     */
    public GetCoolpadLteSignal(Context context, SignalInterface inter) {
        try {
            mContext = context;
            mobileSignel="无服务";
            mCoolpadListener = new MyPhoneStateListener(inter);
            mCoolpadRegister = new CoolpadTelephonyRegister(mContext);
            // 监听信号强度、数据活动、数据连接、通话状态、小区位置和服务状态
            mCoolpadRegister.listen(mCoolpadListener, 497);
        }catch (Exception ef)
        {

        }
    }

    /**
     * A second call skips unregistering because mCoolpadRegister is already null.
     */
    public void removeListener() {
        if (mCoolpadRegister != null) {
            mCoolpadRegister.listen(mCoolpadListener, 0);
        }
        mCoolpadRegister = null;
        mCoolpadListener = null;
        mContext = null;
        tel = null;
    }

    public String getSignal(){
        return mobileSignel;
    }
    private class MyPhoneStateListener extends CoolpadPhoneStateListener {
        private SignalInterface inter;
        public MyPhoneStateListener(SignalInterface inter ) {
            this.inter =  inter;
        }


        @Override
        public void onSignalStrengthsChanged(CoolpadSignalStrength ss, int Phoneid) {
            int ltedbm =ss.getLteRsrp();
            int gsmdbm = ss.getGsmDbm();
            String getLteRsrp = "N/A";
            String getGsmRsrp = "N/A";
            if (ltedbm <= -20 && ltedbm >=-130 )
                getLteRsrp = ltedbm+"dBm";
            if (gsmdbm <= -20 && gsmdbm >=-130 )
                getGsmRsrp = gsmdbm+"dBm";
            mobileSignel = getLteRsrp + " RSRQ="+ ss.getLteRsrq();
            inter.getisGsm(ss.isGsm());
            inter.getSignal(mobileSignel);
            inter.getGsmSignal(getGsmRsrp);
        }

        public void onCallStateChanged(int state, String incomingNumber, int phoneId) {
        }

        @Override
        public void onDataConnectionStateChanged(int state, int phoneId) {
        }

        @Override
        public void onCellLocationChanged(CellLocation location, int Phoneid) {
            if (location != null) {
                String locationString = location.toString();
                String temp = locationString.replace("[", "");
                temp = temp.replace("]", "");
                String lac = temp.split(",")[0];
                lac = lac.equals("-1")?"--":lac;
                String cellid = temp.split(",")[1];
                cellid = cellid.equals("-1")?"--":cellid;
                String psc = temp.split(",")[2];
                inter.getGsmcell("LAC=" + lac+" " + "CID="+ cellid + " PSC="+psc);
            }else
            {
                inter.getGsmcell("--");
            }
        }

        @Override
        public void onCellInfoChanged(List<CellInfo> cellInfo, int Phoneid) {
            for(CellInfo ci : cellInfo){
                if (ci instanceof CellInfoLte) {
                    CellInfoLte cil = (CellInfoLte)ci;
                }
            }

        }

        @Override
        public void onDataActivity(int direction, int Phoneid) {

        }

        @Override
        public void onServiceStateChanged(ServiceState state, int Phoneid) {

        }

    }
}
