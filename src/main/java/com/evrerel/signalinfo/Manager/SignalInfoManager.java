/*
 * Turns Android signal-strength updates into per-network value objects. register subscribes a
 * SignalListener to the TelephonyManager, and each update reaches setData, which wraps the
 * filtered readings in a SignalMapWrapper and stores it in the shared map field. All nine getters
 * read that field: three take raw CDMA, GSM and LTE values from the wrapper's network map, and six
 * take relative or strict percent values from getPercentSignalMap. When a callback is set, setData
 * fills a SignalTotal from all nine and passes it on. unregister stops listening and clears map,
 * callback and SignalModel.
 */
package com.evrerel.signalinfo.Manager;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.evrerel.signalinfo.enums.NetworkType;
import com.evrerel.signalinfo.enums.Signal;
import com.evrerel.signalinfo.enums.SignalModel;
import com.evrerel.signalinfo.listeners.SignalListener;
import com.evrerel.signalinfo.signals.ISignal;
import com.evrerel.signalinfo.util.SignalArrayWrapper;
import com.evrerel.signalinfo.util.SignalMapWrapper;

import java.util.Map;

/**
 * This class is the listener's UpdateSignal target, so each signal update calls setData on this
 * instance.
 */
public class SignalInfoManager implements SignalListener.UpdateSignal {
    /**
     * Obtained from the context in the constructor, and also handed to every SignalMapWrapper
     * built in setData.
     */
    private TelephonyManager tm = null;
    private SignalListener listener = null;
    /**
     * Latest wrapped snapshot. It is null before the first update and after unregister, and then
     * every getter returns an object holding only defaults.
     */
    private SignalMapWrapper map = null;

    /**
     * Optional listener. When it is null, setData still refreshes map but builds no SignalTotal.
     */
    private SignalChangedCallback callback = null;

    /**
     * Only obtains the TelephonyManager; no listening starts until register is called.
     */
    public SignalInfoManager(Context context) {
        tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Must run before any data can arrive. It creates the listener bound to this manager,
     * subscribes it to signal-strength changes, and then calls SignalModel.init(), which
     * unregister undoes with SignalModel.clear().
     */
    public void register() {
        listener = new SignalListener(this);
        tm.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        SignalModel.init();
    }

    /**
     * Ends the subscription with LISTEN_NONE and drops the listener and TelephonyManager
     * references. It then clears the snapshot, the callback and SignalModel; those last three are
     * cleared even when the subscription step is skipped because register never ran.
     */
    public void unregister() {
        if (tm != null && listener != null) {
            tm.listen(listener, PhoneStateListener.LISTEN_NONE);
            listener = null;
            tm = null;
        }
        map = null;
        callback = null;
        SignalModel.clear();
    }

    /**
     * Replaces any earlier callback. Passing null turns off SignalTotal delivery without stopping
     * updates.
     */
    public void setSignalChandedListener(SignalChangedCallback listener) {
        callback = listener;
    }


    /**
     * Starts from an all-"N/A" CDMASignal. When a snapshot exists, it copies the five raw CDMA and
     * EVDO values from the ISignal stored under NetworkType.CDMA, keyed by the SignalModel
     * constants.
     */
    public CDMASignal getCDMASignal() {
        CDMASignal data = new CDMASignal();
        if (map != null) {
            Map<Integer, ISignal> networkMap = map.getNetworkMap();
            Map<Signal, String> valueData = networkMap.get(NetworkType.CDMA)
                    .getSignals();
            // With no signal map the "N/A" defaults stay; with a map, each key that map lacks
            // becomes null in the result.
            if (valueData != null) {
                data.setCDMA_RSSI(valueData.get(SignalModel.CDMA_RSSI));
                data.setCDMA_ECIO(valueData.get(SignalModel.CDMA_ECIO));
                data.setEVDO_RSSI(valueData.get(SignalModel.EVDO_RSSI));
                data.setEVDO_ECIO(valueData.get(SignalModel.EVDO_ECIO));
                data.setEVDO_SNR(valueData.get(SignalModel.EVDO_SNR));
            }
        }
        return data;
    }

    /**
     * Follows the same pattern for GSM, taking four raw values from the ISignal under
     * NetworkType.GSM.
     */
    public GSMSignal getGSMSignal() {
        GSMSignal data = new GSMSignal();
        if (map != null) {
            Map<Integer, ISignal> networkMap = map.getNetworkMap();
            Map<Signal, String> valueData = networkMap.get(NetworkType.GSM).getSignals();
            if (valueData != null) {
                data.setGSM_SIG_STRENGTH(valueData.get(SignalModel.GSM_SIG_STRENGTH));
                data.setGSM_BIT_ERROR(valueData.get(SignalModel.GSM_BIT_ERROR));
                data.setGSM_RSSI(valueData.get(SignalModel.GSM_RSSI));
                data.setGSM_ECIO(valueData.get(SignalModel.GSM_ECIO));
            }
        }
        return data;
    }

    /**
     * Copies six raw LTE values from the ISignal under NetworkType.LTE; only SNR is screened
     * before it is stored.
     */
    public LTESignal getLTESignal() {
        LTESignal data = new LTESignal();
        if (map != null) {
            Map<Integer, ISignal> networkMap = map.getNetworkMap();
            Map<Signal, String> valueData = networkMap.get(NetworkType.LTE).getSignals();
            if (valueData != null) {
                data.setLTE_SIG_STRENGTH(valueData.get(SignalModel.LTE_SIG_STRENGTH));
                data.setLTE_RSRP(valueData.get(SignalModel.LTE_RSRP));
                data.setLTE_RSRQ(valueData.get(SignalModel.LTE_RSRQ));
                // SNR starts as "N/A" and is replaced only when the raw value parses as an int
                // outside the screened band.
                String ganraoStr = "N/A";
                // A null raw value passes this check, because "N/A".equalsIgnoreCase(null) is
                // false. Integer.parseInt(null) then throws NumberFormatException, so SNR stays
                // "N/A".
                if (!"N/A".equalsIgnoreCase(valueData.get(SignalModel.LTE_SNR))) {
                    try {
                        // -10 到 -7 之间的 SNR 视为无效
                        if (Integer.parseInt(valueData.get(SignalModel.LTE_SNR)) >= -10
                                && Integer.parseInt(valueData.get(SignalModel.LTE_SNR)) <= -7) {
                            ganraoStr = "N/A";
                        } else {
                            // Keeps the original text rather than a reparsed number. For example,
                            // "12" and "-11" pass through unchanged, "-8" takes the branch above,
                            // and "3.5" ends in the catch; the last two both leave "N/A".
                            ganraoStr = valueData.get(SignalModel.LTE_SNR);
                        }
                    } catch (NumberFormatException e) {
                        // 非数字时保持 N/A
                    }
                }
                data.setLTE_SNR(ganraoStr);
                data.setLTE_CQI(valueData.get(SignalModel.LTE_CQI));
                data.setLTE_RSSI(valueData.get(SignalModel.LTE_RSSI));
            }
        }
        return data;
    }

    /**
     * Builds the relative-percent CDMA view from getPercentSignalMap(true). Unlike the raw
     * getters, this map is keyed by each constant's name() string, not by the constant itself.
     */
    public CDMASignalPrecentRelative getCDMASignalPrecentRelative() {
        CDMASignalPrecentRelative signal = new CDMASignalPrecentRelative();
        if (map != null) {
            Map<String, String> precentSignalMapRelative = map
                    .getPercentSignalMap(true);
            // A null percent map leaves every field at "N/A".
            if (precentSignalMapRelative != null) {
                signal.setCDMA_RSSI(precentSignalMapRelative
                        .get(SignalModel.CDMA_RSSI.name()));
                signal.setCDMA_ECIO(precentSignalMapRelative
                        .get(SignalModel.CDMA_ECIO.name()));
                signal.setEVDO_RSSI(precentSignalMapRelative
                        .get(SignalModel.EVDO_RSSI.name()));
                signal.setEVDO_ECIO(precentSignalMapRelative
                        .get(SignalModel.EVDO_ECIO.name()));
                signal.setEVDO_SNR(precentSignalMapRelative
                        .get(SignalModel.EVDO_SNR.name()));
            }
        }
        return signal;
    }

    /**
     * The strict counterpart copies the same fields, but from getPercentSignalMap(false).
     */
    public CDMASignalPrecentStrict getCDMASignalPrecentStrict() {
        CDMASignalPrecentStrict signal = new CDMASignalPrecentStrict();
        if (map != null) {
            Map<String, String> precentSignalMapStrict = map
                    .getPercentSignalMap(false);
            if (precentSignalMapStrict != null) {
                signal.setCDMA_RSSI(precentSignalMapStrict
                        .get(SignalModel.CDMA_RSSI.name()));
                signal.setCDMA_ECIO(precentSignalMapStrict
                        .get(SignalModel.CDMA_ECIO.name()));
                signal.setEVDO_RSSI(precentSignalMapStrict
                        .get(SignalModel.EVDO_RSSI.name()));
                signal.setEVDO_ECIO(precentSignalMapStrict
                        .get(SignalModel.EVDO_ECIO.name()));
                signal.setEVDO_SNR(precentSignalMapStrict
                        .get(SignalModel.EVDO_SNR.name()));
            }
        }
        return signal;
    }

    /**
     * Relative-percent GSM view. Each percent getter calls getPercentSignalMap itself, so one
     * setData run makes six such calls.
     */
    public GSMSignalPrecentRelative getGSMSignalPrecentRelative() {
        GSMSignalPrecentRelative signal = new GSMSignalPrecentRelative();
        if (map != null) {
            Map<String, String> precentSignalMapRelative = map
                    .getPercentSignalMap(true);
            if (precentSignalMapRelative != null) {
                signal.setGSM_SIG_STRENGTH(precentSignalMapRelative
                        .get(SignalModel.GSM_SIG_STRENGTH.name()));
                signal.setGSM_BIT_ERROR(precentSignalMapRelative
                        .get(SignalModel.GSM_BIT_ERROR.name()));
                signal.setGSM_RSSI(precentSignalMapRelative
                        .get(SignalModel.GSM_RSSI.name()));
                signal.setGSM_ECIO(precentSignalMapRelative
                        .get(SignalModel.GSM_ECIO.name()));
            }
        }
        return signal;
    }

    /**
     * Strict-percent GSM view, built from getPercentSignalMap(false).
     */
    public GSMSignalPrecentStrict getGSMSignalPrecentStrict() {
        GSMSignalPrecentStrict signal = new GSMSignalPrecentStrict();
        if (map != null) {
            Map<String, String> precentSignalMapStrict = map
                    .getPercentSignalMap(false);
            if (precentSignalMapStrict != null) {
                signal.setGSM_SIG_STRENGTH(precentSignalMapStrict
                        .get(SignalModel.GSM_SIG_STRENGTH.name()));
                signal.setGSM_BIT_ERROR(precentSignalMapStrict
                        .get(SignalModel.GSM_BIT_ERROR.name()));
                signal.setGSM_RSSI(precentSignalMapStrict
                        .get(SignalModel.GSM_RSSI.name()));
                signal.setGSM_ECIO(precentSignalMapStrict
                        .get(SignalModel.GSM_ECIO.name()));
            }
        }
        return signal;
    }

    /**
     * Relative-percent LTE view; SNR is copied without the -10 to -7 screening that getLTESignal
     * applies.
     */
    public LTESignalPrecentRelative getLTESignalPrecentRelative() {
        LTESignalPrecentRelative signal = new LTESignalPrecentRelative();
        if (map != null) {
            Map<String, String> precentSignalMapRelative = map
                    .getPercentSignalMap(true);
            if (precentSignalMapRelative != null) {
                signal.setLTE_SIG_STRENGTH(precentSignalMapRelative
                        .get(SignalModel.LTE_SIG_STRENGTH.name()));
                signal.setLTE_RSRP(precentSignalMapRelative
                        .get(SignalModel.LTE_RSRP.name()));
                signal.setLTE_RSRQ(precentSignalMapRelative
                        .get(SignalModel.LTE_RSRQ.name()));
                signal.setLTE_SNR(precentSignalMapRelative
                        .get(SignalModel.LTE_SNR.name()));
                signal.setLTE_CQI(precentSignalMapRelative
                        .get(SignalModel.LTE_CQI.name()));
                signal.setLTE_RSSI(precentSignalMapRelative
                        .get(SignalModel.LTE_RSSI.name()));
            }
        }
        return signal;
    }

    /**
     * Strict-percent LTE view, with the same six keys as the relative one, taken from
     * getPercentSignalMap(false).
     */
    public LTESignalPrecentStrict getLTESignalPrecentStrict() {
        LTESignalPrecentStrict signal = new LTESignalPrecentStrict();
        if (map != null) {
            Map<String, String> precentSignalMapStrict = map
                    .getPercentSignalMap(false);
            if (precentSignalMapStrict != null) {
                signal.setLTE_SIG_STRENGTH(precentSignalMapStrict
                        .get(SignalModel.LTE_SIG_STRENGTH.name()));
                signal.setLTE_RSRP(precentSignalMapStrict
                        .get(SignalModel.LTE_RSRP.name()));
                signal.setLTE_RSRQ(precentSignalMapStrict
                        .get(SignalModel.LTE_RSRQ.name()));
                signal.setLTE_SNR(precentSignalMapStrict
                        .get(SignalModel.LTE_SNR.name()));
                signal.setLTE_CQI(precentSignalMapStrict
                        .get(SignalModel.LTE_CQI.name()));
                signal.setLTE_RSSI(precentSignalMapStrict
                        .get(SignalModel.LTE_RSSI.name()));
            }
        }
        return signal;
    }


    /**
     * Called through SignalListener.UpdateSignal on each signal change. A null wrapper is ignored
     * and leaves the previous snapshot in place.
     */
    @Override
    public void setData(SignalArrayWrapper signalStrength) {
        if (signalStrength != null) {
            // The field must be replaced before the getters below run, because each of them reads
            // map. The wrapper is built from the filtered array plus the TelephonyManager.
            map = new SignalMapWrapper(signalStrength.getFilteredArray(), tm);
            if (callback != null) {
                // A new SignalTotal is built per update, and every getter returns new objects, so
                // a receiver can keep an earlier total without it changing.
                SignalTotal info = new SignalTotal();

                info.setCDMASignal(getCDMASignal());
                info.setCDMASignalPrecentRelative(getCDMASignalPrecentRelative());
                info.setCDMASignalPrecentStrict(getCDMASignalPrecentStrict());

                info.setGSMSignal(getGSMSignal());
                info.setGSMSignalPrecentRelativel(getGSMSignalPrecentRelative());
                info.setGSMSignalPrecentStrict(getGSMSignalPrecentStrict());

                info.setLTESignal(getLTESignal());
                info.setLTESignalPrecentRelative(getLTESignalPrecentRelative());
                info.setLTESignalPrecentStrict(getLTESignalPrecentStrict());

                // All nine views come from the snapshot stored above, so they agree with one
                // another.
                callback.onSignalChanged(info);
            }
        }
    }

}
