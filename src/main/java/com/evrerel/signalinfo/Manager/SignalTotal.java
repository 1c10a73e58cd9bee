/*
 * Holds nine signal objects, one plain and two percent variants named relative and strict for each
 * of CDMA, GSM and LTE, behind getter and setter pairs with no other logic. Every field starts
 * null until its setter runs, and each setter stores the reference it is given as is, null
 * included.
 */
package com.evrerel.signalinfo.Manager;

public class SignalTotal {
	/**
	 * Each field shares its name with its type, so under Java's obscuring rules a simple name such
	 * as CDMASignal in an expression here means the field, not the class. Static members of these
	 * types therefore need their package-qualified name inside this class.
	 */
	private CDMASignal CDMASignal;
	private CDMASignalPrecentRelative CDMASignalPrecentRelative;
	private CDMASignalPrecentStrict CDMASignalPrecentStrict;
	private GSMSignal GSMSignal;
	/**
	 * This field and its accessors end in Relativel, unlike the CDMA and LTE ones, so callers must
	 * use getGSMSignalPrecentRelativel and setGSMSignalPrecentRelativel.
	 */
	private GSMSignalPrecentRelative GSMSignalPrecentRelativel;
	private GSMSignalPrecentStrict GSMSignalPrecentStrict;
	private LTESignal LTESignal;
	private LTESignalPrecentRelative LTESignalPrecentRelative;
	private LTESignalPrecentStrict LTESignalPrecentStrict;
	
	public CDMASignal getCDMASignal() {
		return CDMASignal;
	}
	public void setCDMASignal(CDMASignal cDMASignal) {
		CDMASignal = cDMASignal;
	}
	public CDMASignalPrecentRelative getCDMASignalPrecentRelative() {
		return CDMASignalPrecentRelative;
	}
	public void setCDMASignalPrecentRelative(CDMASignalPrecentRelative cDMASignalPrecentRelative) {
		CDMASignalPrecentRelative = cDMASignalPrecentRelative;
	}
	public CDMASignalPrecentStrict getCDMASignalPrecentStrict() {
		return CDMASignalPrecentStrict;
	}
	public void setCDMASignalPrecentStrict(CDMASignalPrecentStrict cDMASignalPrecentStrict) {
		CDMASignalPrecentStrict = cDMASignalPrecentStrict;
	}
	public GSMSignal getGSMSignal() {
		return GSMSignal;
	}
	public void setGSMSignal(GSMSignal gSMSignal) {
		GSMSignal = gSMSignal;
	}
	public GSMSignalPrecentRelative getGSMSignalPrecentRelativel() {
		return GSMSignalPrecentRelativel;
	}
	public void setGSMSignalPrecentRelativel(GSMSignalPrecentRelative gSMSignalPrecentRelativel) {
		GSMSignalPrecentRelativel = gSMSignalPrecentRelativel;
	}
	public GSMSignalPrecentStrict getGSMSignalPrecentStrict() {
		return GSMSignalPrecentStrict;
	}
	public void setGSMSignalPrecentStrict(GSMSignalPrecentStrict gSMSignalPrecentStrict) {
		GSMSignalPrecentStrict = gSMSignalPrecentStrict;
	}
	public LTESignal getLTESignal() {
		return LTESignal;
	}
	public void setLTESignal(LTESignal lTESignal) {
		LTESignal = lTESignal;
	}
	public LTESignalPrecentRelative getLTESignalPrecentRelative() {
		return LTESignalPrecentRelative;
	}
	public void setLTESignalPrecentRelative(LTESignalPrecentRelative lTESignalPrecentRelative) {
		LTESignalPrecentRelative = lTESignalPrecentRelative;
	}
	public LTESignalPrecentStrict getLTESignalPrecentStrict() {
		return LTESignalPrecentStrict;
	}
	public void setLTESignalPrecentStrict(LTESignalPrecentStrict lTESignalPrecentStrict) {
		LTESignalPrecentStrict = lTESignalPrecentStrict;
	}
	
}
