/*
 * Declares the result callbacks for asynchronous CDMA radio operations. Each method receives an
 * OEM_RIL_CDMA_Errno giving the outcome. Set operations report only that result, while get
 * operations also carry the value read, as an OemCdmaTelephonyManager data type or, for the
 * receive diversity queries, an int. Most settings appear as a set/get pair: NAM data rate,
 * service option, mobile protocol revision, EVDO revision, hybrid mode, SID/NID pairs, NAM info
 * and emergency number. The remaining methods report one-way operations.
 */
package com.motorola.programmenu;

import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_CP_Status;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_DataRate;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_Errno;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_EVDO_Status;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_HybridModeState;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_MobilePRev;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_NAM_Info;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_NAM_PrlVersion;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_NAM_SID_NID_NAM_Pairs;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_RevOption;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_ServiceOption;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_RDE_Data.EmergencyAddress;

/**
 * Package-private, so only classes in this package can implement or call it.
 */
interface OemCdmaDataCallback {
    public void setNamDataRateRevComplete(OEM_RIL_CDMA_Errno result);
    public void getNamDataRateComplete(OEM_RIL_CDMA_Errno result, OEM_RIL_CDMA_DataRate dataRate);
    public void setServiceOptionComplete(OEM_RIL_CDMA_Errno result);
    public void getServiceOptionComplete(OEM_RIL_CDMA_Errno result, OEM_RIL_CDMA_ServiceOption value);
    public void setMobilePRevComplete(OEM_RIL_CDMA_Errno result);
    public void getMobilePRevComplete(OEM_RIL_CDMA_Errno result, OEM_RIL_CDMA_MobilePRev value);
    public void setEvdoRevComplete(OEM_RIL_CDMA_Errno result);
    public void getEvdoRevComplete(OEM_RIL_CDMA_Errno result, OEM_RIL_CDMA_RevOption value);
    public void setHybridModeStateComplete(OEM_RIL_CDMA_Errno result);
    public void getHybridModeStateComplete(OEM_RIL_CDMA_Errno result, OEM_RIL_CDMA_HybridModeState value);
    public void setNamSidNidPairsComplete(OEM_RIL_CDMA_Errno result);
    public void getNamSidNidPairsComplete(OEM_RIL_CDMA_Errno result, OEM_RIL_CDMA_NAM_SID_NID_NAM_Pairs value);
    /**
     * Only a getter is declared for the PRL version; no matching set callback exists in this
     * interface.
     */
    public void getNamPrlVersionComplete(OEM_RIL_CDMA_Errno result, OEM_RIL_CDMA_NAM_PrlVersion value);
    public void setNamInfoComplete(OEM_RIL_CDMA_Errno result);
    public void getNamInfoComplete(OEM_RIL_CDMA_Errno result, OEM_RIL_CDMA_NAM_Info value);
    /**
     * The EVDO status and call processing results are read-only snapshots and have no set
     * counterparts.
     */
    public void getEvdoDataComplete(OEM_RIL_CDMA_Errno result, OEM_RIL_CDMA_EVDO_Status value);
    public void getCallProcessingDataComplete(OEM_RIL_CDMA_Errno result, OEM_RIL_CDMA_CP_Status value);
    public void setEmergencyNumberComplete(OEM_RIL_CDMA_Errno result);
    /**
     * Carries two values: the number as a String and its address as an EmergencyAddress.
     */
    public void getEmergencyNumberComplete(OEM_RIL_CDMA_Errno result, String emergencyNumber, EmergencyAddress emergencyAddress);
    /**
     * Reports only whether the subsidy lock password check succeeded, through result; no other
     * data comes back.
     */
    public void checkSubsidyLockPasswdComplete(OEM_RIL_CDMA_Errno result);
    /**
     * The diversity setting is passed as a plain int rather than a typed value.
     */
    public void getCdmaRxDivComplete(OEM_RIL_CDMA_Errno result, int div);
    public void getHdrRxDivComplete(OEM_RIL_CDMA_Errno result, int div);
    public void setAkeyInfoComplete(OEM_RIL_CDMA_Errno result);
    /**
     * Reports the outcome of the factory reset request, with no data beyond result.
     */
    public void factoryResetComplete(OEM_RIL_CDMA_Errno result);
}
