/*
 * Supplies default handlers for the OemCdmaDataCallback and RilDataCallback completions. Each
 * handler only writes an info log entry tagged "ExtendActivity", holding the callback name and its
 * error code. Payload arguments are never read, so a subclass that needs a result value must
 * override that method, while the ones it leaves alone still leave a trace in the log. String
 * concatenation prints a null errno as "null" rather than throwing.
 */
package com.motorola.programmenu;

import android.app.Activity;
import android.util.Log;

import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_CP_Status;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_DataRate;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_EVDO_Status;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_Errno;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_HybridModeState;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_MobilePRev;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_NAM_Info;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_NAM_PrlVersion;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_NAM_SID_NID_NAM_Pairs;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_RevOption;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_ServiceOption;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_RDE_Data;

/**
 * Generic activity that implements the OemCdmaDataCallback
 * and RilDataCallback interfaces by logging each response, mainly
 * intended to be extended (i.e. subclassed).
 */
class ExtendActivity extends Activity implements OemCdmaDataCallback, RilDataCallback {
	
	/**
	 * The service option in svcOp is dropped; only errno is logged.
	 */
	@Override
    public void getServiceOptionComplete (OEM_RIL_CDMA_Errno errno, OEM_RIL_CDMA_ServiceOption svcOp) {
		Log.i ("ExtendActivity", "getServiceOptionComplete = " + errno);
	}
	
	@Override
    public void setServiceOptionComplete (OEM_RIL_CDMA_Errno errno) {
		Log.i ("ExtendActivity", "setServiceOptionComplete = " + errno);
	}
	
	/**
	 * hmState is ignored, so a subclass that needs the hybrid mode state must override this.
	 */
	@Override
    public void getHybridModeStateComplete(OEM_RIL_CDMA_Errno errno,
	    OEM_RIL_CDMA_HybridModeState hmState) {
		Log.i ("ExtendActivity", "getHybridModeStateComplete = " + errno);
	}
	
	@Override
    public void setHybridModeStateComplete(OEM_RIL_CDMA_Errno errno) {
		Log.i ("ExtendActivity", "setHybridModeStateComplete = " + errno);
	}
	
	/**
	 * Only the outcome of the EVDO revision query is logged, not evdoRev itself.
	 */
	@Override
    public void getEvdoRevComplete(OEM_RIL_CDMA_Errno errno, OEM_RIL_CDMA_RevOption evdoRev) {
		Log.i ("ExtendActivity", "getEvdoRevComplete = " + errno);
	}
	
	@Override
    public void setEvdoRevComplete(OEM_RIL_CDMA_Errno errno) {
		Log.i ("ExtendActivity", "setEvdoRevComplete = " + errno);
	}
	
	/**
	 * evdoData is not logged; only the error code is.
	 */
	@Override
    public void getEvdoDataComplete(OEM_RIL_CDMA_Errno errno, OEM_RIL_CDMA_EVDO_Status evdoData) {
		Log.i ("ExtendActivity", "getEvdoDataComplete = " + errno);
	}
	
	@Override
    public void getNamDataRateComplete(OEM_RIL_CDMA_Errno errno, OEM_RIL_CDMA_DataRate namDataRate) {
		Log.i ("ExtendActivity", "getNamDataRateComplete = " + errno);
	}
	
	@Override
    public void setNamDataRateRevComplete(OEM_RIL_CDMA_Errno errno) {
		Log.i ("ExtendActivity", "setNamDataRateRevComplete = " + errno);
	}
	
	@Override
    public void getCallProcessingDataComplete(OEM_RIL_CDMA_Errno errno, OEM_RIL_CDMA_CP_Status cpData) {
		Log.i ("ExtendActivity", "getCallProcessingDataComplete = " + errno);
	}
	
	/**
	 * The PRL version in nam_prl is not logged.
	 */
	@Override
    public void getNamPrlVersionComplete(OEM_RIL_CDMA_Errno errno, OEM_RIL_CDMA_NAM_PrlVersion nam_prl) {
		Log.i ("ExtendActivity", "getNamPrlVersionComplete = " + errno);
	}
	
	@Override
    public void setAkeyInfoComplete(OEM_RIL_CDMA_Errno errno) {
		Log.i ("ExtendActivity", "setAkeyInfoComplete = " + errno);
	}
	
	/**
	 * A factory reset completion has no effect here beyond the log line.
	 */
	@Override
    public void factoryResetComplete(OEM_RIL_CDMA_Errno errno) {
		Log.i ("ExtendActivity", "factoryResetComplete = " + errno);
	}
	
	/**
	 * The SID/NID pairs in nam_sid_nid are dropped.
	 */
	@Override
    public void getNamSidNidPairsComplete(OEM_RIL_CDMA_Errno errno, OEM_RIL_CDMA_NAM_SID_NID_NAM_Pairs nam_sid_nid) {
		Log.i ("ExtendActivity", "getNamSidNidPairsComplete = " + errno);
	}
	
	@Override
    public void setNamSidNidPairsComplete(OEM_RIL_CDMA_Errno errno) {
		Log.i ("ExtendActivity", "setNamSidNidPairsComplete = " + errno);
	}
	
	@Override
    public void getMobilePRevComplete(OEM_RIL_CDMA_Errno errno, OEM_RIL_CDMA_MobilePRev p_rev) {
		Log.i ("ExtendActivity", "getMobilePRevComplete = " + errno);
	}
	
	@Override
    public void setMobilePRevComplete(OEM_RIL_CDMA_Errno errno) {
		Log.i ("ExtendActivity", "setMobilePRevComplete = " + errno);
	}
	
	/**
	 * The password check result is logged and nothing else happens.
	 */
	@Override
    public void checkSubsidyLockPasswdComplete(OEM_RIL_CDMA_Errno errno) {
		Log.i ("ExtendActivity", "checkSubsidyLockPasswdComplete = " + errno);
	}
	
	@Override
    public void setNamInfoComplete(OEM_RIL_CDMA_Errno errno) {
		Log.i ("ExtendActivity", "setNamInfoComplete = " + errno);
	}
	
	@Override
    public void getNamInfoComplete(OEM_RIL_CDMA_Errno errno, OEM_RIL_CDMA_NAM_Info nam_info) {
		Log.i ("ExtendActivity", "getNamInfoComplete = " + errno);
	}
	
	@Override
    public void setEmergencyNumberComplete(OEM_RIL_CDMA_Errno errno) {
		Log.i ("ExtendActivity", "setEmergencyNumberComplete = " + errno);
	}
	
	/**
	 * Neither mdn nor emerData reaches the log; only errno is written.
	 */
	@Override
    public void getEmergencyNumberComplete(OEM_RIL_CDMA_Errno errno, String mdn, OEM_RIL_RDE_Data.EmergencyAddress emerData) {
		Log.i ("ExtendActivity", "getEmergencyNumberComplete = " + errno);
	}
	
	/**
	 * The integer cdmaRx value is not logged, only errno.
	 */
	@Override
    public void getCdmaRxDivComplete (OEM_RIL_CDMA_Errno errno, int cdmaRx) {
		Log.i ("ExtendActivity", "getCdmaRxDivComplete = " + errno);
	}
	
	/**
	 * As with the CDMA variant, hdrRx itself is dropped.
	 */
	@Override
    public void getHdrRxDivComplete (OEM_RIL_CDMA_Errno errno, int hdrRx) {
		Log.i ("ExtendActivity", "getHdrRxDivComplete = " + errno);
	}
	
	/**
	 * The one completion without an errno: it logs the mode instead, in its string form.
	 */
	@Override
    public void getPreferredNetworkTypeComplete (RIL_NETWORK_MODE mode) {
		Log.i ("ExtendActivity", "getPreferredNetworkTypeComplete = " + mode);
	}
}
