/*
 * Wraps the CDMA modem programming requests of OemCdmaTelephonyManager behind one shared instance
 * and turns their asynchronous replies into calls on one registered OemCdmaDataCallback. Each
 * public request passes the same static handler to the manager and returns only an immediate Errno
 * status. Later the reply arrives as a Message whose what code, one of the MessageId constants,
 * picks a case in handleMessage, which decodes the byte[] payload and calls the matching callback
 * method. The callback is static and is replaced on every getInstance call, so replies go to
 * whichever callback was registered last, even for requests made earlier. Most setters that take
 * an SPC lock code reject any code whose length is not six before the manager is called.
 */
package com.motorola.programmenu;

import android.os.AsyncResult;
import android.os.Handler;
import android.os.Message;

import com.android.internal.telephony.cdma.OemCdmaTelephonyManager;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_CP_Status;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_DataRate;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_EVDO_Status;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_Errno;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_HookHeader;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_HybridModeState;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_MobilePRev;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_NAM_AKey_Info;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_NAM_Info;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_NAM_PrlVersion;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_NAM_SID_NID_NAM_Pairs;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_Result;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_RevOption;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_ServiceOption;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_SubsidyPassword;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_RDE_Data;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_RDE_Data.EmergencyAddress;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_RDE_Data.rde_dial_type;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_RDE_Data.rde_obj_type;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.RdeRequestId;

public class OemCdmaDataProvider {
	/**
	 * Shared by all instances and assigned only in the private constructor, so it is null until
	 * the first getInstance call; every request method dereferences it.
	 */
	protected static OemCdmaTelephonyManager oemCdmaTm;
	private static OemCdmaDataProvider mInstance = null;
	/**
	 * Read by the handler each time a reply arrives rather than captured per request, so swapping
	 * it through getInstance redirects replies already in flight; null makes the handler drop
	 * replies.
	 */
	private static OemCdmaDataCallback callback = null;
	/**
	 * Created during class initialization with the no-argument Handler constructor, so it binds to
	 * the Looper of the thread that first loads this class, and that thread must have a Looper;
	 * all callback methods therefore run on that thread.
	 */
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// With no callback registered a reply is discarded whole, and nothing stores it for a
			// callback registered later.
			if (callback == null) {
				return;
			}
			AsyncResult ar;
			OEM_RIL_CDMA_Result result;
			byte[] response;
			// Two reply shapes are handled: GET codes carry a payload that a type-specific
			// converter turns into a Result holding an errno and a decoded object, while COMPLETE
			// codes carry only a hook header whose error field is the whole outcome. Each case
			// reports GENERIC_FAILURE when the AsyncResult has an exception or a null result.
			switch (msg.what) {
				case (MessageId.OUT_HOOK_GET_SO):
					ar = (AsyncResult) msg.obj;
					// Both conditions must hold before the result is cast to byte[]; without the
					// null check a reply with neither exception nor payload would reach the
					// converter as a null array.
					if ((ar.exception == null) && (ar.result != null)) {
						response = (byte[]) ar.result;
						
						result = OemCdmaTelephonyManager.OemCdmaDataConverter.byteArrToServiceOption(response);
						// The errno comes from the decoded payload, so a device-reported error
						// reaches the callback together with whatever object the converter put in
						// obj, which may not be usable when errno is not a success code.
						OEM_RIL_CDMA_Errno errno = result.errno;
						OEM_RIL_CDMA_ServiceOption serviceOption = 
							(OemCdmaTelephonyManager.OEM_RIL_CDMA_ServiceOption)(result.obj);
						
						callback.getServiceOptionComplete(errno, serviceOption);
					} else {
						callback.getServiceOptionComplete(OemCdmaTelephonyManager.OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_GENERIC_FAILURE, null);
					}
					break;
				// Set replies are judged only by the header; the payload after it is not read.
				case (MessageId.OUT_HOOK_SO_COMPLETE):
					ar = (AsyncResult) msg.obj;
					if ((ar.exception == null) && (ar.result != null)) {
						response = (byte[]) ar.result;
						OEM_RIL_CDMA_HookHeader header = OemCdmaTelephonyManager.OemCdmaDataConverter
								.readHookHeader(response);
						// When the header cannot be read, no callback is made at all, so a caller
						// waiting on setServiceOptionComplete gets neither success nor failure for
						// this request.
						if (header != null) {
							callback.setServiceOptionComplete(header.error);
						}
					} else {
						callback.setServiceOptionComplete(OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_GENERIC_FAILURE);
					}
					break;
				case (MessageId.OUT_HOOK_GET_HYBRID_MODE):
					ar = (AsyncResult) msg.obj;
					if ((ar.exception == null) && (ar.result != null)) {
						response = (byte[]) ar.result;
						
						result = OemCdmaTelephonyManager.OemCdmaDataConverter.byteArrToHybridMode(response);
						OEM_RIL_CDMA_Errno errno = result.errno;
						OEM_RIL_CDMA_HybridModeState hybridModeState = (OEM_RIL_CDMA_HybridModeState)(result.obj);
						callback.getHybridModeStateComplete(errno, hybridModeState);
					} else {
						callback.getHybridModeStateComplete(OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_GENERIC_FAILURE, null);
					}
					break;
				case (MessageId.OUT_HOOK_HYBRID_MODE_COMPLETE):
					ar = (AsyncResult) msg.obj;
					if ((ar.exception == null) && (ar.result != null)) {
						response = (byte[]) ar.result;
						OEM_RIL_CDMA_HookHeader header = OemCdmaTelephonyManager.OemCdmaDataConverter
								.readHookHeader(response);
						if (header != null) {
							callback.setHybridModeStateComplete(header.error);
						}
					} else {
						callback
								.setHybridModeStateComplete(OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_GENERIC_FAILURE);
					}
					break;
				case (MessageId.OUT_HOOK_GET_EVDO_REV):
					ar = (AsyncResult) msg.obj;
					if ((ar.exception == null) && (ar.result != null)) {
						response = (byte[]) ar.result;
						result = OemCdmaTelephonyManager.OemCdmaDataConverter.byteArrToRevOption(response);
						
						OEM_RIL_CDMA_Errno errno = result.errno;
						OEM_RIL_CDMA_RevOption revOption = (OemCdmaTelephonyManager.OEM_RIL_CDMA_RevOption)(result.obj);
						callback.getEvdoRevComplete(errno, revOption);
					} else {
						callback.getEvdoRevComplete(OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_GENERIC_FAILURE, null);
					}
					break;
				case (MessageId.OUT_HOOK_EVDO_REV_COMPLETE):
					ar = (AsyncResult) msg.obj;
					if ((ar.exception == null) && (ar.result != null)) {
						response = (byte[]) ar.result;
						OEM_RIL_CDMA_HookHeader header = OemCdmaTelephonyManager.OemCdmaDataConverter
								.readHookHeader(response);
						if (header != null) {
							callback.setEvdoRevComplete(header.error);
						}
					} else {
						callback
								.setEvdoRevComplete(OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_GENERIC_FAILURE);
					}
					break;
				// Only a GET code is defined for call processing data and for EVDO data below, so
				// these values are read-only through this class.
				case (MessageId.OUT_HOOK_GET_CP_DATA):
					ar = (AsyncResult) msg.obj;
					if ((ar.exception == null) && (ar.result != null)) {
						response = (byte[]) ar.result;
						result = OemCdmaTelephonyManager.OemCdmaDataConverter.byteArrToCpStatus(response);
						OEM_RIL_CDMA_Errno errno = result.errno;
						OEM_RIL_CDMA_CP_Status cpStatus = (OemCdmaTelephonyManager.OEM_RIL_CDMA_CP_Status)(result.obj);					
						callback.getCallProcessingDataComplete(errno, cpStatus);
					} else {
						callback.getCallProcessingDataComplete(OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_GENERIC_FAILURE, null);
					}
					break;
				case (MessageId.OUT_HOOK_GET_EVDO_DATA):
					ar = (AsyncResult) msg.obj;
					if ((ar.exception == null) && (ar.result != null)) {
						response = (byte[]) ar.result;
						result = OemCdmaTelephonyManager.OemCdmaDataConverter.byteArrToEvdoData(response);
						
						OEM_RIL_CDMA_Errno errno = result.errno;
						OEM_RIL_CDMA_EVDO_Status evdoStatus = (OemCdmaTelephonyManager.OEM_RIL_CDMA_EVDO_Status)(result.obj);
						
						callback.getEvdoDataComplete(errno, evdoStatus);
					} else {
						callback.getEvdoDataComplete(OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_GENERIC_FAILURE, null);
					}
					break;
				case (MessageId.OUT_HOOK_GET_MOB_PREV):
					ar = (AsyncResult) msg.obj;
					if ((ar.exception == null) && (ar.result != null)) {
						response = (byte[]) ar.result;
						result = OemCdmaTelephonyManager.OemCdmaDataConverter.byteArrToMobilePRev(response);
						
						OEM_RIL_CDMA_Errno errno = result.errno;
						OEM_RIL_CDMA_MobilePRev mobilePRev = (OemCdmaTelephonyManager.OEM_RIL_CDMA_MobilePRev)(result.obj);
						
						callback.getMobilePRevComplete(errno, mobilePRev);
					} else {
						callback.getMobilePRevComplete(OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_GENERIC_FAILURE, null);
					}
					break;
				case (MessageId.OUT_HOOK_MOB_PREV_COMPLETE):
					ar = (AsyncResult) msg.obj;
					if ((ar.exception == null) && (ar.result != null)) {
						response = (byte[]) ar.result;
						OEM_RIL_CDMA_HookHeader header = OemCdmaTelephonyManager.OemCdmaDataConverter
								.readHookHeader(response);
						if (header != null) {
							callback.setMobilePRevComplete(header.error);
						}
					} else {
						callback.setMobilePRevComplete(OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_GENERIC_FAILURE);
					}
					break;
				case (MessageId.OUT_HOOK_GET_NAM_DATARATE):
					ar = (AsyncResult) msg.obj;
					if ((ar.exception == null) && (ar.result != null)) {
						response = (byte[]) ar.result;
						result = OemCdmaTelephonyManager.OemCdmaDataConverter.byteArrToDataRate(response);
						
						OEM_RIL_CDMA_Errno errno = result.errno;
						OEM_RIL_CDMA_DataRate dataRate = (OemCdmaTelephonyManager.OEM_RIL_CDMA_DataRate)(result.obj);
						
						callback.getNamDataRateComplete(errno, dataRate);
					} else {
						callback.getNamDataRateComplete(OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_GENERIC_FAILURE, null);
					}
					break;
				case (MessageId.OUT_HOOK_NAM_DATARATE_COMPLETE):
					ar = (AsyncResult) msg.obj;
					if ((ar.exception == null) && (ar.result != null)) {
						response = (byte[]) ar.result;
						OEM_RIL_CDMA_HookHeader header = OemCdmaTelephonyManager.OemCdmaDataConverter
								.readHookHeader(response);
						if (header != null) {
							callback.setNamDataRateRevComplete(header.error);
						}
					} else {
						callback.setNamDataRateRevComplete(OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_GENERIC_FAILURE);
					}
					break;
				// NAM PRL version is also read-only here: MessageId has no matching COMPLETE code
				// and this class has no setter for it.
				case (MessageId.OUT_HOOK_GET_NAM_PRL_VERS):
					ar = (AsyncResult) msg.obj;
					if ((ar.exception == null) && (ar.result != null)) {
						response = (byte[]) ar.result;
						result = OemCdmaTelephonyManager.OemCdmaDataConverter.byteArrToNamPrlVersion(response);
						
						OEM_RIL_CDMA_Errno errno = result.errno;
						OEM_RIL_CDMA_NAM_PrlVersion namPrlVersion = (OemCdmaTelephonyManager.OEM_RIL_CDMA_NAM_PrlVersion)(result.obj);
						
						callback.getNamPrlVersionComplete(errno, namPrlVersion);
					} else {
						callback.getNamPrlVersionComplete(OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_GENERIC_FAILURE, null);
					}
					break;
				case (MessageId.OUT_HOOK_GET_SN_NID_PAIR):
					ar = (AsyncResult) msg.obj;
					if ((ar.exception == null) && (ar.result != null)) {
						response = (byte[]) ar.result;
						result = OemCdmaTelephonyManager.OemCdmaDataConverter.byteArrToSidNidPairs(response);
						
						OEM_RIL_CDMA_Errno errno = result.errno;
						OEM_RIL_CDMA_NAM_SID_NID_NAM_Pairs sidNidNamPairs = 
							(OemCdmaTelephonyManager.OEM_RIL_CDMA_NAM_SID_NID_NAM_Pairs)(result.obj);
						
						callback.getNamSidNidPairsComplete(errno, sidNidNamPairs);
					} else {
						callback.getNamSidNidPairsComplete(OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_GENERIC_FAILURE, null);
					}
					break;
				case (MessageId.OUT_HOOK_SN_NID_PAIR_COMPLETE):
					ar = (AsyncResult) msg.obj;
					if ((ar.exception == null) && (ar.result != null)) {
						response = (byte[]) ar.result;
						OEM_RIL_CDMA_HookHeader header = OemCdmaTelephonyManager.OemCdmaDataConverter
								.readHookHeader(response);
						if (header != null) {
							callback.setNamSidNidPairsComplete(header.error);
						}
					} else {
						callback.setNamSidNidPairsComplete(OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_GENERIC_FAILURE);
					}
					break;
				case (MessageId.OUT_HOOK_GET_NAM_INFO):
					ar = (AsyncResult) msg.obj;
					if ((ar.exception == null) && (ar.result != null)) {
						response = (byte[]) ar.result;
						result = OemCdmaTelephonyManager.OemCdmaDataConverter.byteArrToNamInfo(response);
						OEM_RIL_CDMA_Errno errno = result.errno;
						OEM_RIL_CDMA_NAM_Info namInfo = (OemCdmaTelephonyManager.OEM_RIL_CDMA_NAM_Info)(result.obj);
						callback.getNamInfoComplete(errno, namInfo);
					} else {
						callback.getNamInfoComplete(OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_GENERIC_FAILURE, null);
					}
					break;
				case (MessageId.OUT_HOOK_NAM_INFO_COMPLETE):
					ar = (AsyncResult) msg.obj;
					if ((ar.exception == null) && (ar.result != null)) {
						response = (byte[]) ar.result;
						OEM_RIL_CDMA_HookHeader header = OemCdmaTelephonyManager.OemCdmaDataConverter
								.readHookHeader(response);
						if (header != null) {
							callback.setNamInfoComplete(header.error);
						}
					} else {
						callback.setNamInfoComplete(OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_GENERIC_FAILURE);
					}
					break;
				// AKEY info is write-only here; only its COMPLETE reply is handled and no getter
				// exists in this class.
				case (MessageId.OUT_HOOK_AKEY_INFO_COMPLETE):
					ar = (AsyncResult) msg.obj;
					if ((ar.exception == null) && (ar.result != null)) {
						response = (byte[]) ar.result;
						OEM_RIL_CDMA_HookHeader header = OemCdmaTelephonyManager.OemCdmaDataConverter
								.readHookHeader(response);
						if (header != null) {
							callback.setAkeyInfoComplete(header.error);
						}
					} else {
						callback.setAkeyInfoComplete(OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_GENERIC_FAILURE);
					}
					break;
				// factoryReset and checkSubsidyLockPasswd report through the same header-only path
				// as the setters, so the callback learns just the error code.
				case (MessageId.OUT_HOOK_FACTORY_RESET_COMPLETE):
					ar = (AsyncResult) msg.obj;
					if ((ar.exception == null) && (ar.result != null)) {
						response = (byte[]) ar.result;
						OEM_RIL_CDMA_HookHeader header = OemCdmaTelephonyManager.OemCdmaDataConverter
								.readHookHeader(response);
						if (header != null) {
							callback.factoryResetComplete(header.error);
						}
					} else {
						callback.factoryResetComplete(OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_GENERIC_FAILURE);
					}
					break;
				case (MessageId.OUT_HOOK_CHK_SUBSIDY_LOCK_PW_COMPLETE):
					ar = (AsyncResult) msg.obj;
					if ((ar.exception == null) && (ar.result != null)) {
						response = (byte[]) ar.result;
						OEM_RIL_CDMA_HookHeader header = OemCdmaTelephonyManager.OemCdmaDataConverter
								.readHookHeader(response);
						if (header != null) {
							callback.checkSubsidyLockPasswdComplete(header.error);
						}
					} else {
						callback
								.checkSubsidyLockPasswdComplete(OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_GENERIC_FAILURE);
					}
					break;
				// Header-only RDE replies share one message code, so the request they answer is
				// recovered from the RdeRequestId carried in userObj; without it the reply cannot
				// be routed and is dropped.
				case (MessageId.OUT_HOOK_RDE_REQUEST_COMPLETE):
					ar = (AsyncResult) msg.obj;
					RdeRequestId reqId=((RdeRequestId)ar.userObj);
					if (reqId == null) {
						break;
					}
					if ((ar.exception == null) && (ar.result != null)) {
						response = (byte[]) ar.result;
						OEM_RIL_CDMA_HookHeader header = OemCdmaTelephonyManager.OemCdmaDataConverter
								.readHookHeader(response);
						if (header != null) {
							// Of the RDE set requests, only RDEREQ_SET_EMERGENCY_NUMBER produces a
							// callback; replies for any other id, such as the diversity setters,
							// end in the default branch silently.
							switch (reqId) {
								case RDEREQ_SET_EMERGENCY_NUMBER:
									callback.setEmergencyNumberComplete(header.error);
									break;
								default:
									break;
							}
						}
					} else {
						switch (reqId) {
							case RDEREQ_SET_EMERGENCY_NUMBER:
								callback.setEmergencyNumberComplete(OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_GENERIC_FAILURE);
								break;
							default:
								break;
						}
					}
					break;
				// RDE replies that carry data are decoded into an OEM_RIL_RDE_Data whose dataObj
				// type depends on the request: rde_dial_type for the emergency number and
				// rde_obj_type for the diversity controls.
				case (MessageId.OUT_HOOK_RDE_REQUEST_DATA_COMPLETE):
					ar = (AsyncResult) msg.obj;
					reqId=((RdeRequestId)ar.userObj);
					if (reqId == null) {
						break;
					}
					if ((ar.exception == null) && (ar.result != null)) {
						response = (byte[]) ar.result;
						result = OemCdmaTelephonyManager.OemCdmaDataConverter.byteArrToRdeData(response);
						OEM_RIL_CDMA_Errno errno = result.errno;
						OEM_RIL_RDE_Data rdeData = (OemCdmaTelephonyManager.OEM_RIL_RDE_Data)(result.obj);
						// A reqId not listed here, including any set request that arrives on this
						// code, falls through to the default branch with no callback.
						switch (reqId) {
							case RDEREQ_GET_EMERGENCY_NUMBER:
								// Three outcomes are possible on success: dataObj present gives
								// the stored number and its address, dataObj absent gives an empty
								// number with the address derived from recordNum, and no rdeData
								// gives an empty number with a null address. The decoded errno is
								// passed through in every one of them.
								if (rdeData != null) {
									if (rdeData.dataObj != null) {
										rde_dial_type dialType = (rde_dial_type) rdeData.dataObj;
										// The address comes from the address field of the dial
										// record, not from the request, so the callback sees the
										// slot the modem reports.
										EmergencyAddress addr = OEM_RIL_RDE_Data.EmergencyAddress
												.fromInt(dialType.address);
										callback.getEmergencyNumberComplete(errno, dialType.getNumber(),
												addr);
									} else {
										// Without a dial record, recordNum is the only source of
										// the slot, so it is converted with the same fromInt used
										// for the address field above.
										EmergencyAddress addr = OEM_RIL_RDE_Data.EmergencyAddress
												.fromInt(rdeData.recordNum);
										callback.getEmergencyNumberComplete(errno,"",addr);
									}
								} else {
									callback.getEmergencyNumberComplete(errno,"",null);
								}
								break;
							case RDEREQ_GET_CDMA_RX_DIVERSITY_CTRL:
								if (rdeData != null) {
									if (rdeData.dataObj != null) {
										rde_obj_type dataObj = (rde_obj_type) rdeData.dataObj;
										// Only the first byte of the data is used, and masking
										// with 0xff makes it unsigned: a stored byte of 0xFF
										// becomes 255 instead of -1, and 0x01 stays 1. An empty
										// data array would throw here.
										int rxDivState = dataObj.data[0] & 0xff;
										callback.getCdmaRxDivComplete(errno, rxDivState);
									} else {
										// A missing data object overrides the decoded errno with
										// GENERIC_FAILURE and reports state 0, so a callback must
										// check errno before trusting a 0 state.
										callback.getCdmaRxDivComplete(OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_GENERIC_FAILURE, 0);
									}
								} else {
									callback.getCdmaRxDivComplete(OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_GENERIC_FAILURE, 0);
								}
								break;
							case RDEREQ_GET_HDR_RX_DIVERSITY_CTRL:
								if (rdeData != null) {
									if (rdeData.dataObj != null) {
										rde_obj_type dataObj = (rde_obj_type) rdeData.dataObj;
										int rxDivState = dataObj.data[0] & 0xff;
										callback.getHdrRxDivComplete(errno, rxDivState);
									} else {
										callback.getHdrRxDivComplete(OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_GENERIC_FAILURE, 0);
									}
								} else {
									callback.getHdrRxDivComplete(OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_GENERIC_FAILURE, 0);
								}
								break;
							default:
								break;
						}
					} else {
						// On an exception or an empty reply, the emergency number callback
						// receives null for both number and address, whereas the success path
						// above passes an empty string, so a callback must handle both.
						switch (reqId) {
							case RDEREQ_GET_EMERGENCY_NUMBER:
								callback.getEmergencyNumberComplete(OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_GENERIC_FAILURE, null, null);
								break;
							case RDEREQ_GET_CDMA_RX_DIVERSITY_CTRL:
								callback.getCdmaRxDivComplete(OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_GENERIC_FAILURE, 0);
								break;
							case RDEREQ_GET_HDR_RX_DIVERSITY_CTRL:
								callback.getHdrRxDivComplete(OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_GENERIC_FAILURE, 0);
								break;
							default:
								break;
						}
					}
					break;
				// Message codes not listed above are ignored, so a new request needs both a
				// MessageId constant and a case here before its reply reaches the callback.
				default:
					break;
			}
		}
	};

	/**
	 * Private so that getInstance is the only way in; fetching the manager here means oemCdmaTm is
	 * set once and then shared by every later call.
	 */
	private OemCdmaDataProvider() {
		oemCdmaTm = OemCdmaTelephonyManager.getInstance();
	}

	/**
	 * Synchronized so two first calls cannot both build an instance. The callback is overwritten
	 * on every call, even when the instance already exists, so the last caller wins, and passing
	 * null stops all further deliveries.
	 */
	public static synchronized OemCdmaDataProvider getInstance(OemCdmaDataCallback cb) {
		if (mInstance == null) {
			mInstance = new OemCdmaDataProvider();
		}
		callback = cb;
		return mInstance;
	}
	
	// Service Option
	
	public OEM_RIL_CDMA_Errno getServiceOption() {
		// The returned Errno is the manager's immediate status; the service option itself reaches
		// the callback later through getServiceOptionComplete, or GENERIC_FAILURE if the reply has
		// an exception.
		return (oemCdmaTm.getServiceOption(handler));
	}

	public OEM_RIL_CDMA_Errno setServiceOption(OEM_RIL_CDMA_ServiceOption serviceOption, String spcLockCode) {
		// Only the length of the code is checked and its characters are not: "12345" returns
		// NAM_PASSWORD_INCORRECT without calling the manager, while "123456" or "abcdef" is
		// forwarded. The code must not be null, because length() is called on it first.
		if (spcLockCode.length() != 6)
			return (OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_NAM_PASSWORD_INCORRECT);
		else {
			return oemCdmaTm.setServiceOption(serviceOption, spcLockCode, handler);
		}
	}
	
	// Hybrid Mode

	public OEM_RIL_CDMA_Errno getHybridModeState() {
		// As with the other getters, this value is just the status of the request; the hybrid mode
		// state comes back through getHybridModeStateComplete.
		return (oemCdmaTm.getHybridModeState(handler));
	}

	public OEM_RIL_CDMA_Errno setHybridModeState(OEM_RIL_CDMA_HybridModeState hybridModeState,
			String spcLockCode) {
		// Same six-character length gate as setServiceOption; a rejected code produces no handler
		// message, so no setHybridModeStateComplete callback follows.
		if (spcLockCode.length() != 6) {
			return (OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_NAM_PASSWORD_INCORRECT);
		} else {
			return oemCdmaTm.setHybridModeState(hybridModeState, spcLockCode,handler);
		}
	}
	
	// Evdo

	public OEM_RIL_CDMA_Errno getEvdoRev() {
		return (oemCdmaTm.getEvdoRev(handler));
	}

	public OEM_RIL_CDMA_Errno setEvdoRev(OEM_RIL_CDMA_RevOption evdoRev, String spcLockCode) {
		// A rejected code returns NAM_PASSWORD_INCORRECT at once, and because the manager is never
		// called, setEvdoRevComplete will not be called for this attempt either.
		if (spcLockCode.length() != 6) {
			return (OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_NAM_PASSWORD_INCORRECT);
		} else {
			return oemCdmaTm.setEvdoRev(evdoRev, spcLockCode, handler);
		}

	}

	public OEM_RIL_CDMA_Errno getEvdoData() {
		// EVDO data is decoded into an OEM_RIL_CDMA_EVDO_Status and delivered through
		// getEvdoDataComplete.
		return (oemCdmaTm.getEvdoData(handler));
	}
	
	// Call Data

	public OEM_RIL_CDMA_Errno getCallProcessingData() {
		return (oemCdmaTm.getCallProcessingData(handler));
	}
	
	// Data Rate

	public OEM_RIL_CDMA_Errno getNamDataRate() {
		return (oemCdmaTm.getNamDataRate(handler));
	}

	public OEM_RIL_CDMA_Errno setNamDataRate(OEM_RIL_CDMA_DataRate dataRate, String spcLockCode) {
		// The data rate setter applies the same length check; its completion is reported through
		// setNamDataRateRevComplete.
		if (spcLockCode.length() != 6) {
			return (OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_NAM_PASSWORD_INCORRECT);
		} else {
			return oemCdmaTm.setNamDataRate(dataRate, spcLockCode, handler);
		}

	}
	
	// AKey
	
	public OEM_RIL_CDMA_Errno setAkeyInfo(OEM_RIL_CDMA_NAM_AKey_Info akeyInfo, String spcLockCode) {
		// The AKEY setter uses the same six-character gate; setAkeyInfoComplete reports the header
		// error once the modem answers.
		if (spcLockCode.length() != 6) {
			return (OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_NAM_PASSWORD_INCORRECT);
		} else {
			return oemCdmaTm.setAkeyInfo(akeyInfo, spcLockCode, handler);
		}
	}
	
	// SID NID pairs

	public OEM_RIL_CDMA_Errno setNamSidNidPairs(OEM_RIL_CDMA_NAM_SID_NID_NAM_Pairs sidNidPairs, String spcLockCode) {
		// A list of SID NID pairs is sent in one request, and setNamSidNidPairsComplete reports a
		// single error code for the whole list.
		if (spcLockCode.length() != 6) {
			return (OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_NAM_PASSWORD_INCORRECT);
		} else {
			return oemCdmaTm.setNamSidNidPairs(sidNidPairs, spcLockCode, handler);
		}
	}

	public OEM_RIL_CDMA_Errno getNamSidNidPairs() {
		return (oemCdmaTm.getNamSidNidPairs(handler));
	}
	
	// MPREV

	public OEM_RIL_CDMA_Errno setMobilePRev(OEM_RIL_CDMA_MobilePRev mprev, String spcLockCode) {
		// Same gate as the other SPC-protected setters; the completion goes to
		// setMobilePRevComplete.
		if (spcLockCode.length() != 6) {
			return (OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_NAM_PASSWORD_INCORRECT);
		} else {
			return oemCdmaTm.setMobilePRev(mprev, spcLockCode, handler);
		}
	}

	public OEM_RIL_CDMA_Errno getMobilePRev() {
		return (oemCdmaTm.getMobilePRev(handler));
	}
	
	// Subsidy lock

	public OEM_RIL_CDMA_Errno checkSubsidyLockPasswd(OEM_RIL_CDMA_SubsidyPassword subsidyPassword) {
		// No SPC length check applies here; the subsidy password object is passed to the manager
		// unchanged, and the outcome arrives through checkSubsidyLockPasswdComplete.
		return (oemCdmaTm.checkSubsidyLockPasswd(subsidyPassword, handler));
	}

	public OEM_RIL_CDMA_Errno setNamInfo(OEM_RIL_CDMA_NAM_Info namInfo, String spcLockCode) {
		// Same six-character gate; the decoded NAM information for reads comes through
		// getNamInfoComplete, and writes report through setNamInfoComplete.
		if (spcLockCode.length() != 6) {			
			return (OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_NAM_PASSWORD_INCORRECT);
		} else {
			return oemCdmaTm.setNamInfo(namInfo, spcLockCode, handler);
		}
	}

	public OEM_RIL_CDMA_Errno getNamInfo() {
		return oemCdmaTm.getNamInfo(handler);
	}
	
	// Modem factory reset

	public OEM_RIL_CDMA_Errno factoryReset(byte resetType) {
		// The reset type byte is forwarded without any check, and no SPC code is asked for; the
		// outcome comes back through factoryResetComplete.
		return oemCdmaTm.factoryReset(resetType, handler);
	}
	
	// Emergency number

	public OEM_RIL_CDMA_Errno getEmergencyNumber(EmergencyAddress addr) {
		// The reply is routed by request id to the emergency number branch of the data case, where
		// the number and address are extracted.
		return oemCdmaTm.getEmergencyNumber(addr, handler);
	}

	public OEM_RIL_CDMA_Errno setEmergencyNumber(String number, EmergencyAddress addr,
			String spcLockCode) {
		// Unlike the other setters, the SPC code is not length-checked here and is passed to the
		// manager as is, so any rejection comes from the manager or the modem.
		return oemCdmaTm.setEmergencyNumber(number, addr, spcLockCode, handler);
	}

	public OEM_RIL_CDMA_Errno getCdmaRxDiversity() {
		// The RdeRequestId given here is what the handler reads back from userObj to choose the
		// getCdmaRxDivComplete branch; the state arrives as an unsigned byte value.
		return (oemCdmaTm.getRDEByID(RdeRequestId.RDEREQ_GET_CDMA_RX_DIVERSITY_CTRL, handler));
	}

	public OEM_RIL_CDMA_Errno setCdmaRxDiversity(int rxDivState, String spcLockCode) {
		return (oemCdmaTm.setIntRDEByID(RdeRequestId.RDEREQ_SET_CDMA_RX_DIVERSITY_CTRL, rxDivState, handler));
	}

	public OEM_RIL_CDMA_Errno getHdrRxDiversity() {
		// Same routing as the CDMA version, but with the HDR id, so the result is delivered
		// through getHdrRxDivComplete.
		return (oemCdmaTm.getRDEByID(RdeRequestId.RDEREQ_GET_HDR_RX_DIVERSITY_CTRL, handler));
	}
	
	public OEM_RIL_CDMA_Errno setHdrRxDiversity(int rxDivState, String spcLockCode) {
		return (oemCdmaTm.setIntRDEByID(RdeRequestId.RDEREQ_SET_HDR_RX_DIVERSITY_CTRL, rxDivState, handler));
	}
}

/**
 * Holds the message codes that handleMessage switches on, numbered consecutively from 0x02000001
 * to 0x02000016 and mostly grouped as a GET code followed by its COMPLETE code. Changing a value
 * changes which case a reply takes, and two equal values would not compile in that switch.
 */
interface MessageId {
	/** Message IDs for OEM RIL CDMA Solicited responses */
	
	// NAM Info
	public static final int OUT_HOOK_GET_NAM_INFO  =  0x02000001;
	public static final int OUT_HOOK_NAM_INFO_COMPLETE  =  0x02000002;
	
	// SID NID pairs
	public static final int OUT_HOOK_GET_SN_NID_PAIR  =  0x02000003;
	public static final int OUT_HOOK_SN_NID_PAIR_COMPLETE  =  0x02000004;
	
	// NAM data rate
	public static final int OUT_HOOK_GET_NAM_DATARATE  =  0x02000005;
	public static final int OUT_HOOK_NAM_DATARATE_COMPLETE  =  0x02000006;
	
	// MPREV
	public static final int OUT_HOOK_GET_MOB_PREV  =  0x02000007;
	public static final int OUT_HOOK_MOB_PREV_COMPLETE  =  0x02000008;

	// NAM PRL version
	public static final int OUT_HOOK_GET_NAM_PRL_VERS               =  0x02000009;
	
	// Subsidy lock	
	public static final int OUT_HOOK_CHK_SUBSIDY_LOCK_PW_COMPLETE  =  0x0200000a;

	// Service Option
	public static final int OUT_HOOK_GET_SO              =  0x0200000b;
	public static final int OUT_HOOK_SO_COMPLETE         =  0x0200000c;
	
	// Hybrid mode
	public static final int OUT_HOOK_GET_HYBRID_MODE	 =  0x0200000d;
	public static final int OUT_HOOK_HYBRID_MODE_COMPLETE=  0x0200000e;
	
	// EVDO rev.
	public static final int OUT_HOOK_GET_EVDO_REV  =  0x0200000f;
	public static final int OUT_HOOK_EVDO_REV_COMPLETE  =  0x02000010;
	
	// Call processing data
	public static final int OUT_HOOK_GET_CP_DATA  =  0x02000011;
	
	// EVDO Data
	public static final int OUT_HOOK_GET_EVDO_DATA               =  0x02000012;
	
	// AKEY info
	public static final int OUT_HOOK_AKEY_INFO_COMPLETE  =  0x02000013;
	
	// Modem factory reset
	public static final int OUT_HOOK_FACTORY_RESET_COMPLETE  =  0x02000014;
	
	// RDE requests
	public static final int OUT_HOOK_RDE_REQUEST_COMPLETE        =  0x02000015;
	/**
	 * Unlike the code before it, replies with this code carry a payload that is decoded as RDE
	 * data, so get-type RDE requests use this code.
	 */
	public static final int OUT_HOOK_RDE_REQUEST_DATA_COMPLETE     =  0x02000016;
}
