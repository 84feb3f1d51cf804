// Working replacement for the vendor framework's OEM CDMA telephony manager (outside code).
package com.android.internal.telephony.cdma;

import android.os.Handler;

import com.android.internal.telephony.PhoneFactory;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

/**
 * Sends each OEM CDMA request to the modem as a raw OEM hook message: little-endian int msgId,
 * int msgLength (body bytes), int error, the 6-byte SPC lock code, then the body. The reply
 * reaches the caller's handler with what = msgId and the request's userObj. Every request method
 * returns the outcome of sending; the modem's answer comes with the reply.
 */
public class OemCdmaTelephonyManager {
    // Hook message ids; get and set have separate ids.
    private static final int GET_NAM_INFO = 0x02000001;
    private static final int SET_NAM_INFO = 0x02000002;
    private static final int GET_SID_NID_PAIRS = 0x02000003;
    private static final int SET_SID_NID_PAIRS = 0x02000004;
    private static final int GET_DATA_RATE = 0x02000005;
    private static final int SET_DATA_RATE = 0x02000006;
    private static final int GET_MOB_PREV = 0x02000007;
    private static final int SET_MOB_PREV = 0x02000008;
    private static final int CHECK_SUBSIDY_PASSWD = 0x0200000a;
    private static final int GET_SERVICE_OPTION = 0x0200000b;
    private static final int SET_SERVICE_OPTION = 0x0200000c;
    private static final int GET_HYBRID_MODE = 0x0200000d;
    private static final int SET_HYBRID_MODE = 0x0200000e;
    private static final int GET_EVDO_REV = 0x0200000f;
    private static final int SET_EVDO_REV = 0x02000010;
    private static final int GET_CP_DATA = 0x02000011;
    private static final int GET_EVDO_DATA = 0x02000012;
    private static final int SET_AKEY = 0x02000013;
    private static final int FACTORY_RESET = 0x02000014;
    private static final int RDE_SET = 0x02000015;
    private static final int RDE_GET = 0x02000016;

    // RDE element ids of the modem's NV items
    private static final int ELEMENT_EMERGENCY_NUMBER = 60;
    private static final int ELEMENT_CDMA_RX_DIVERSITY = 61;
    private static final int ELEMENT_HDR_RX_DIVERSITY = 62;

    // RDE writes without a caller's code carry the CDMA default, as CDMAPhoneNVInfo does.
    private static final String DEFAULT_SPC = "000000";
    private static final byte[] NO_BODY = new byte[0];

    private static OemCdmaTelephonyManager sInstance;

    public static synchronized OemCdmaTelephonyManager getInstance() {
        if (sInstance == null) {
            sInstance = new OemCdmaTelephonyManager();
        }
        return sInstance;
    }

    private OemCdmaTelephonyManager() {
    }

    public OEM_RIL_CDMA_Errno getNamInfo(Handler h) {
        return send(GET_NAM_INFO, null, NO_BODY, null, h);
    }

    public OEM_RIL_CDMA_Errno setNamInfo(OEM_RIL_CDMA_NAM_Info namInfo, String spcLockCode, Handler h) {
        return send(SET_NAM_INFO, spcLockCode, OemCdmaDataConverter.namInfoBody(namInfo), null, h);
    }

    public OEM_RIL_CDMA_Errno getNamSidNidPairs(Handler h) {
        return send(GET_SID_NID_PAIRS, null, NO_BODY, null, h);
    }

    public OEM_RIL_CDMA_Errno setNamSidNidPairs(OEM_RIL_CDMA_NAM_SID_NID_NAM_Pairs pairs, String spcLockCode,
            Handler h) {
        return send(SET_SID_NID_PAIRS, spcLockCode, OemCdmaDataConverter.sidNidPairsBody(pairs), null, h);
    }

    public OEM_RIL_CDMA_Errno getNamDataRate(Handler h) {
        return send(GET_DATA_RATE, null, NO_BODY, null, h);
    }

    public OEM_RIL_CDMA_Errno setNamDataRate(OEM_RIL_CDMA_DataRate dataRate, String spcLockCode, Handler h) {
        return send(SET_DATA_RATE, spcLockCode, OemCdmaDataConverter.intBody(dataRate.toInt()), null, h);
    }

    public OEM_RIL_CDMA_Errno getMobilePRev(Handler h) {
        return send(GET_MOB_PREV, null, NO_BODY, null, h);
    }

    public OEM_RIL_CDMA_Errno setMobilePRev(OEM_RIL_CDMA_MobilePRev prev, String spcLockCode, Handler h) {
        return send(SET_MOB_PREV, spcLockCode, OemCdmaDataConverter.intBody(prev.toInt()), null, h);
    }

    public OEM_RIL_CDMA_Errno getServiceOption(Handler h) {
        return send(GET_SERVICE_OPTION, null, NO_BODY, null, h);
    }

    public OEM_RIL_CDMA_Errno setServiceOption(OEM_RIL_CDMA_ServiceOption serviceOption, String spcLockCode,
            Handler h) {
        return send(SET_SERVICE_OPTION, spcLockCode, OemCdmaDataConverter.intBody(serviceOption.toInt()), null, h);
    }

    public OEM_RIL_CDMA_Errno getHybridModeState(Handler h) {
        return send(GET_HYBRID_MODE, null, NO_BODY, null, h);
    }

    public OEM_RIL_CDMA_Errno setHybridModeState(OEM_RIL_CDMA_HybridModeState state, String spcLockCode,
            Handler h) {
        return send(SET_HYBRID_MODE, spcLockCode, OemCdmaDataConverter.intBody(state.toInt()), null, h);
    }

    public OEM_RIL_CDMA_Errno getEvdoRev(Handler h) {
        return send(GET_EVDO_REV, null, NO_BODY, null, h);
    }

    public OEM_RIL_CDMA_Errno setEvdoRev(OEM_RIL_CDMA_RevOption rev, String spcLockCode, Handler h) {
        return send(SET_EVDO_REV, spcLockCode, OemCdmaDataConverter.intBody(rev.toInt()), null, h);
    }

    public OEM_RIL_CDMA_Errno getCallProcessingData(Handler h) {
        return send(GET_CP_DATA, null, NO_BODY, null, h);
    }

    public OEM_RIL_CDMA_Errno getEvdoData(Handler h) {
        return send(GET_EVDO_DATA, null, NO_BODY, null, h);
    }

    public OEM_RIL_CDMA_Errno setAkeyInfo(OEM_RIL_CDMA_NAM_AKey_Info akeyInfo, String spcLockCode, Handler h) {
        return send(SET_AKEY, spcLockCode, OemCdmaDataConverter.fixed(akeyInfo.akey, 26), null, h);
    }

    /** The modem compares the password with its SPC; the reply header tells the outcome. */
    public OEM_RIL_CDMA_Errno checkSubsidyLockPasswd(OEM_RIL_CDMA_SubsidyPassword password, Handler h) {
        return send(CHECK_SUBSIDY_PASSWD, null, OemCdmaDataConverter.fixed(password.password, 6), null, h);
    }

    /** Restores the modem's starting values; the reply is a header only. */
    public OEM_RIL_CDMA_Errno factoryReset(byte resetType, Handler h) {
        return send(FACTORY_RESET, null, new byte[] {resetType}, null, h);
    }

    public OEM_RIL_CDMA_Errno getEmergencyNumber(OEM_RIL_RDE_Data.EmergencyAddress addr, Handler h) {
        return send(RDE_GET, null, OemCdmaDataConverter.rdeBody(ELEMENT_EMERGENCY_NUMBER, addr.toInt(), NO_BODY),
                RdeRequestId.RDEREQ_GET_EMERGENCY_NUMBER, h);
    }

    public OEM_RIL_CDMA_Errno setEmergencyNumber(String number, OEM_RIL_RDE_Data.EmergencyAddress addr,
            String spcLockCode, Handler h) {
        byte[] digits = number.getBytes(StandardCharsets.US_ASCII);
        return send(RDE_SET, spcLockCode, OemCdmaDataConverter.rdeBody(ELEMENT_EMERGENCY_NUMBER, addr.toInt(), digits),
                RdeRequestId.RDEREQ_SET_EMERGENCY_NUMBER, h);
    }

    public OEM_RIL_CDMA_Errno getRDEByID(RdeRequestId id, Handler h) {
        return send(RDE_GET, null, OemCdmaDataConverter.rdeBody(id.elementId, 0, NO_BODY), id, h);
    }

    public OEM_RIL_CDMA_Errno setIntRDEByID(RdeRequestId id, int value, Handler h) {
        return send(RDE_SET, DEFAULT_SPC, OemCdmaDataConverter.rdeBody(id.elementId, 0, OemCdmaDataConverter.intBody(value)),
                id, h);
    }

    private static OEM_RIL_CDMA_Errno send(int msgId, String spcLockCode, byte[] body, Object userObj, Handler h) {
        PhoneFactory.getDefaultPhone().invokeOemRilRequestRaw(OemCdmaDataConverter.message(msgId, spcLockCode, body),
                h.obtainMessage(msgId, userObj));
        return OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_SUCCESS;
    }

    /** Modem error codes; toInt() is the code in the hook header. */
    public enum OEM_RIL_CDMA_Errno {
        OEM_RIL_CDMA_SUCCESS,
        OEM_RIL_CDMA_GENERIC_FAILURE,
        OEM_RIL_CDMA_NAM_PASSWORD_INCORRECT;

        public int toInt() {
            return ordinal();
        }

        public static OEM_RIL_CDMA_Errno fromInt(int code) {
            return (code >= 0 && code < values().length) ? values()[code] : OEM_RIL_CDMA_GENERIC_FAILURE;
        }
    }

    // The enums below: toInt() is the value's position in the screens' lists, and INVALID_DATA,
    // always last, is -1. fromInt() of any other number gives INVALID_DATA.

    public enum OEM_RIL_CDMA_DataRate {
        OEM_RIL_CDMA_DATA_RATE_LOW, OEM_RIL_CDMA_DATA_RATE_HIGH_FWD_LOW_REV, OEM_RIL_CDMA_DATA_RATE_HIGH, INVALID_DATA;

        public int toInt() {
            return listPosition(this);
        }

        public static OEM_RIL_CDMA_DataRate fromInt(int i) {
            return fromListPosition(values(), i);
        }
    }

    public enum OEM_RIL_CDMA_MobilePRev {
        OEM_RIL_CDMA_P_REV_9, OEM_RIL_CDMA_P_REV_6, OEM_RIL_CDMA_P_REV_4, OEM_RIL_CDMA_P_REV_3, OEM_RIL_CDMA_P_REV_1,
        INVALID_DATA;

        public int toInt() {
            return listPosition(this);
        }

        public static OEM_RIL_CDMA_MobilePRev fromInt(int i) {
            return fromListPosition(values(), i);
        }
    }

    public enum OEM_RIL_CDMA_ServiceOption {
        OEM_RIL_CDMA_SO_DEFAULT, OEM_RIL_CDMA_SO_EVRC, OEM_RIL_CDMA_SO_EVRC_B, INVALID_DATA;

        public int toInt() {
            return listPosition(this);
        }

        public static OEM_RIL_CDMA_ServiceOption fromInt(int i) {
            return fromListPosition(values(), i);
        }
    }

    public enum OEM_RIL_CDMA_HybridModeState {
        OEM_RIL_CDMA_HYBRID_MODE_OFF, OEM_RIL_CDMA_HYBRID_MODE_ON, INVALID_DATA;

        public int toInt() {
            return listPosition(this);
        }

        public static OEM_RIL_CDMA_HybridModeState fromInt(int i) {
            return fromListPosition(values(), i);
        }
    }

    public enum OEM_RIL_CDMA_RevOption {
        OEM_RIL_CDMA_REV_0, OEM_RIL_CDMA_REV_A, INVALID_DATA;

        public int toInt() {
            return listPosition(this);
        }

        public static OEM_RIL_CDMA_RevOption fromInt(int i) {
            return fromListPosition(values(), i);
        }
    }

    private static int listPosition(Enum<?> value) {
        return (value.ordinal() == value.getDeclaringClass().getEnumConstants().length - 1) ? -1 : value.ordinal();
    }

    private static <E> E fromListPosition(E[] values, int i) {
        return values[(i >= 0 && i < values.length - 1) ? i : values.length - 1];
    }

    /** The RDE requests; each names the modem element it reads or writes. */
    public enum RdeRequestId {
        RDEREQ_GET_EMERGENCY_NUMBER(ELEMENT_EMERGENCY_NUMBER),
        RDEREQ_SET_EMERGENCY_NUMBER(ELEMENT_EMERGENCY_NUMBER),
        RDEREQ_GET_CDMA_RX_DIVERSITY_CTRL(ELEMENT_CDMA_RX_DIVERSITY),
        RDEREQ_SET_CDMA_RX_DIVERSITY_CTRL(ELEMENT_CDMA_RX_DIVERSITY),
        RDEREQ_GET_HDR_RX_DIVERSITY_CTRL(ELEMENT_HDR_RX_DIVERSITY),
        RDEREQ_SET_HDR_RX_DIVERSITY_CTRL(ELEMENT_HDR_RX_DIVERSITY);

        private final int elementId;

        RdeRequestId(int elementId) {
            this.elementId = elementId;
        }
    }

    public static class OEM_RIL_CDMA_HookHeader {
        public int msgId;
        public int msgLength;
        public OEM_RIL_CDMA_Errno error;
        public byte[] spcLockCode;
    }

    /** A decoded reply: the modem's errno and the object, null when there is none. */
    public static class OEM_RIL_CDMA_Result {
        public OEM_RIL_CDMA_Errno errno;
        public Object obj;

        public OEM_RIL_CDMA_Result(OEM_RIL_CDMA_Errno errno, Object obj) {
            this.errno = errno;
            this.obj = obj;
        }
    }

    /** Byte arrays hold ASCII digits. */
    public static class OEM_RIL_CDMA_NAM_Info {
        public byte[] min;          // 10
        public byte[] imsiT;        // 15
        public byte[] imsi11_12;    // 2
        public byte[] mdn;          // 10
        public byte[] imsiMcc;      // 3
        public int h_sid;
        public int h_nid;
        public int priCdmaA;
        public int priCdmaB;
        public int secCdmaA;
        public int secCdmaB;
        public int accessOverloadClass;
        public int vocoderType;     // an OEM_RIL_CDMA_ServiceOption value
        public byte[] newSpcCode;   // 6; a write sets the modem's SPC to it
    }

    public static class OEM_RIL_CDMA_SID_NID_Pair {
        public int sid;
        public int nid;
    }

    public static class OEM_RIL_CDMA_NAM_SID_NID_NAM_Pairs {
        public OEM_RIL_CDMA_SID_NID_Pair[] sidNid;
    }

    public static class OEM_RIL_CDMA_NAM_AKey_Info {
        public byte[] akey;         // 26 ASCII digits
    }

    public static class OEM_RIL_CDMA_SubsidyPassword {
        public byte[] password;     // 6
    }

    public static class OEM_RIL_CDMA_NAM_PrlVersion {
        public int prlVersion;
    }

    /** Live call processing status, in this order on the wire. */
    public static class OEM_RIL_CDMA_CP_Status {
        public int bestActivePilot;
        public int bestActiveStrength;
        public int activePilotCount;
        public int neighborPilotCount;
        public int band;
        public int channel;
        public int bestNeighborPilot;
        public int bestNeighborStrength;
        public int candPilotCount;
        public int cpState;
        public int lastCallIndicator;
        public int rssi;
        public int lnaStatus;
        public int txPower;
        public int fer;             // in hundredths of a percent
        public int droppedCallCounter;
        public int serviceOption;
        public int sid;
        public int nid;
    }

    /** Live EVDO status, in this order on the wire. */
    public static class OEM_RIL_CDMA_EVDO_Status {
        public int hdrChanNum;
        public int uatiColorCode;
        public int txUati;
        public int pilotPn;
        public int hdrRssi;
        public int rxPwrRx0Dbm;
        public int measPkts;
        public int sessionState;
        public int atState;
        public int userCount;
        public int ip;              // first octet in the low byte
    }

    /** One element of the modem's data: elementID, recordNum, offset, length, then the data. */
    public static class OEM_RIL_RDE_Data {
        public int elementID;
        public int recordNum;
        public int offset;
        public int length;
        /** rde_dial_type for emergency numbers, else rde_obj_type; null without data. */
        public Object dataObj;

        /** The record number of an emergency number. */
        public enum EmergencyAddress {
            EMERGENCY_NUMBER_1, EMERGENCY_NUMBER_2, EMERGENCY_NUMBER_3;

            public int toInt() {
                return ordinal();
            }

            public static EmergencyAddress fromInt(int i) {
                return (i >= 0 && i < values().length) ? values()[i] : null;
            }
        }

        public static class rde_obj_type {
            public byte[] data;
        }

        public static class rde_dial_type {
            public int address;
            private final String number;

            rde_dial_type(int address, String number) {
                this.address = address;
                this.number = number;
            }

            public String getNumber() {
                return number;
            }
        }
    }

    /** Reads and writes the hook messages. Replies use the same layout as requests. */
    public static class OemCdmaDataConverter {
        private static final int HEADER_SIZE = 18;

        /** The reply's header, or null when the data is shorter than a header. */
        public static OEM_RIL_CDMA_HookHeader readHookHeader(byte[] data) {
            if (data == null || data.length < HEADER_SIZE) {
                return null;
            }
            ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            OEM_RIL_CDMA_HookHeader header = new OEM_RIL_CDMA_HookHeader();
            header.msgId = buf.getInt();
            header.msgLength = buf.getInt();
            header.error = OEM_RIL_CDMA_Errno.fromInt(buf.getInt());
            header.spcLockCode = bytes(buf, 6);
            return header;
        }

        public static OEM_RIL_CDMA_Result byteArrToNamInfo(byte[] data) {
            return decode(data, buf -> {
                OEM_RIL_CDMA_NAM_Info info = new OEM_RIL_CDMA_NAM_Info();
                info.min = bytes(buf, 10);
                info.imsiT = bytes(buf, 15);
                info.imsi11_12 = bytes(buf, 2);
                info.mdn = bytes(buf, 10);
                info.imsiMcc = bytes(buf, 3);
                info.h_sid = buf.getInt();
                info.h_nid = buf.getInt();
                info.priCdmaA = buf.getInt();
                info.priCdmaB = buf.getInt();
                info.secCdmaA = buf.getInt();
                info.secCdmaB = buf.getInt();
                info.accessOverloadClass = buf.getInt();
                info.vocoderType = buf.getInt();
                info.newSpcCode = bytes(buf, 6);
                return info;
            });
        }

        public static byte[] namInfoToByteArr(OEM_RIL_CDMA_NAM_Info info, int msgId, String spcLockCode) {
            return message(msgId, spcLockCode, namInfoBody(info));
        }

        /** A count, then sid and nid of each pair. */
        public static OEM_RIL_CDMA_Result byteArrToSidNidPairs(byte[] data) {
            return decode(data, buf -> {
                OEM_RIL_CDMA_NAM_SID_NID_NAM_Pairs pairs = new OEM_RIL_CDMA_NAM_SID_NID_NAM_Pairs();
                pairs.sidNid = new OEM_RIL_CDMA_SID_NID_Pair[buf.getInt()];
                for (int i = 0; i < pairs.sidNid.length; i++) {
                    pairs.sidNid[i] = new OEM_RIL_CDMA_SID_NID_Pair();
                    pairs.sidNid[i].sid = buf.getInt();
                    pairs.sidNid[i].nid = buf.getInt();
                }
                return pairs;
            });
        }

        public static byte[] sidNidPairsToByteArr(OEM_RIL_CDMA_NAM_SID_NID_NAM_Pairs pairs, int msgId,
                String spcLockCode) {
            return message(msgId, spcLockCode, sidNidPairsBody(pairs));
        }

        public static OEM_RIL_CDMA_Result byteArrToDataRate(byte[] data) {
            return decode(data, buf -> OEM_RIL_CDMA_DataRate.fromInt(buf.getInt()));
        }

        public static OEM_RIL_CDMA_Result byteArrToMobilePRev(byte[] data) {
            return decode(data, buf -> OEM_RIL_CDMA_MobilePRev.fromInt(buf.getInt()));
        }

        public static OEM_RIL_CDMA_Result byteArrToServiceOption(byte[] data) {
            return decode(data, buf -> OEM_RIL_CDMA_ServiceOption.fromInt(buf.getInt()));
        }

        public static OEM_RIL_CDMA_Result byteArrToHybridMode(byte[] data) {
            return decode(data, buf -> OEM_RIL_CDMA_HybridModeState.fromInt(buf.getInt()));
        }

        public static OEM_RIL_CDMA_Result byteArrToRevOption(byte[] data) {
            return decode(data, buf -> OEM_RIL_CDMA_RevOption.fromInt(buf.getInt()));
        }

        public static OEM_RIL_CDMA_Result byteArrToNamPrlVersion(byte[] data) {
            return decode(data, buf -> {
                OEM_RIL_CDMA_NAM_PrlVersion version = new OEM_RIL_CDMA_NAM_PrlVersion();
                version.prlVersion = buf.getInt();
                return version;
            });
        }

        public static OEM_RIL_CDMA_Result byteArrToCpStatus(byte[] data) {
            return decode(data, buf -> {
                OEM_RIL_CDMA_CP_Status s = new OEM_RIL_CDMA_CP_Status();
                s.bestActivePilot = buf.getInt();
                s.bestActiveStrength = buf.getInt();
                s.activePilotCount = buf.getInt();
                s.neighborPilotCount = buf.getInt();
                s.band = buf.getInt();
                s.channel = buf.getInt();
                s.bestNeighborPilot = buf.getInt();
                s.bestNeighborStrength = buf.getInt();
                s.candPilotCount = buf.getInt();
                s.cpState = buf.getInt();
                s.lastCallIndicator = buf.getInt();
                s.rssi = buf.getInt();
                s.lnaStatus = buf.getInt();
                s.txPower = buf.getInt();
                s.fer = buf.getInt();
                s.droppedCallCounter = buf.getInt();
                s.serviceOption = buf.getInt();
                s.sid = buf.getInt();
                s.nid = buf.getInt();
                return s;
            });
        }

        public static OEM_RIL_CDMA_Result byteArrToEvdoData(byte[] data) {
            return decode(data, buf -> {
                OEM_RIL_CDMA_EVDO_Status s = new OEM_RIL_CDMA_EVDO_Status();
                s.hdrChanNum = buf.getInt();
                s.uatiColorCode = buf.getInt();
                s.txUati = buf.getInt();
                s.pilotPn = buf.getInt();
                s.hdrRssi = buf.getInt();
                s.rxPwrRx0Dbm = buf.getInt();
                s.measPkts = buf.getInt();
                s.sessionState = buf.getInt();
                s.atState = buf.getInt();
                s.userCount = buf.getInt();
                s.ip = buf.getInt();
                return s;
            });
        }

        public static OEM_RIL_CDMA_Result byteArrToRdeData(byte[] data) {
            return decode(data, buf -> {
                OEM_RIL_RDE_Data rde = new OEM_RIL_RDE_Data();
                rde.elementID = buf.getInt();
                rde.recordNum = buf.getInt();
                rde.offset = buf.getInt();
                rde.length = buf.getInt();
                byte[] value = bytes(buf, rde.length);
                if (rde.length == 0) {
                    rde.dataObj = null;
                } else if (rde.elementID == ELEMENT_EMERGENCY_NUMBER) {
                    rde.dataObj = new OEM_RIL_RDE_Data.rde_dial_type(rde.recordNum,
                            new String(value, StandardCharsets.US_ASCII));
                } else {
                    OEM_RIL_RDE_Data.rde_obj_type obj = new OEM_RIL_RDE_Data.rde_obj_type();
                    obj.data = value;
                    rde.dataObj = obj;
                }
                return rde;
            });
        }

        /**
         * The header's errno with the decoded body. A reply without a body (a failed request)
         * gives no object, and a short body on success counts as a failure.
         */
        private static OEM_RIL_CDMA_Result decode(byte[] data, Function<ByteBuffer, Object> body) {
            OEM_RIL_CDMA_HookHeader header = readHookHeader(data);
            if (header == null) {
                return new OEM_RIL_CDMA_Result(OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_GENERIC_FAILURE, null);
            }
            ByteBuffer buf = ByteBuffer.wrap(data, HEADER_SIZE, data.length - HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
            try {
                return new OEM_RIL_CDMA_Result(header.error, body.apply(buf));
            } catch (BufferUnderflowException e) {
                return new OEM_RIL_CDMA_Result(header.error == OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_SUCCESS
                        ? OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_GENERIC_FAILURE : header.error, null);
            }
        }

        static byte[] message(int msgId, String spcLockCode, byte[] body) {
            ByteBuffer buf = ByteBuffer.allocate(HEADER_SIZE + body.length).order(ByteOrder.LITTLE_ENDIAN);
            buf.putInt(msgId).putInt(body.length).putInt(OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_SUCCESS.toInt());
            for (int i = 0; i < 6; i++) {
                buf.put((spcLockCode != null && i < spcLockCode.length()) ? (byte) spcLockCode.charAt(i) : 0);
            }
            return buf.put(body).array();
        }

        static byte[] namInfoBody(OEM_RIL_CDMA_NAM_Info info) {
            return ByteBuffer.allocate(78).order(ByteOrder.LITTLE_ENDIAN)
                    .put(fixed(info.min, 10)).put(fixed(info.imsiT, 15)).put(fixed(info.imsi11_12, 2))
                    .put(fixed(info.mdn, 10)).put(fixed(info.imsiMcc, 3))
                    .putInt(info.h_sid).putInt(info.h_nid).putInt(info.priCdmaA).putInt(info.priCdmaB)
                    .putInt(info.secCdmaA).putInt(info.secCdmaB).putInt(info.accessOverloadClass)
                    .putInt(info.vocoderType).put(fixed(info.newSpcCode, 6)).array();
        }

        static byte[] sidNidPairsBody(OEM_RIL_CDMA_NAM_SID_NID_NAM_Pairs pairs) {
            ByteBuffer buf = ByteBuffer.allocate(4 + 8 * pairs.sidNid.length).order(ByteOrder.LITTLE_ENDIAN);
            buf.putInt(pairs.sidNid.length);
            for (OEM_RIL_CDMA_SID_NID_Pair pair : pairs.sidNid) {
                buf.putInt(pair.sid).putInt(pair.nid);
            }
            return buf.array();
        }

        static byte[] rdeBody(int elementId, int recordNum, byte[] value) {
            return ByteBuffer.allocate(16 + value.length).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(elementId).putInt(recordNum).putInt(0).putInt(value.length).put(value).array();
        }

        static byte[] intBody(int value) {
            return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
        }

        /** The array cut or zero-padded to size bytes. */
        static byte[] fixed(byte[] src, int size) {
            byte[] out = new byte[size];
            if (src != null) {
                System.arraycopy(src, 0, out, 0, Math.min(src.length, size));
            }
            return out;
        }

        private static byte[] bytes(ByteBuffer buf, int n) {
            byte[] out = new byte[n];
            buf.get(out);
            return out;
        }
    }
}
