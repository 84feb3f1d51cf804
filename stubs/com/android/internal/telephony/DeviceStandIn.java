// Stand-in for the phone's modem, NV items and SIM: answers raw OEM hook requests from memory.
package com.android.internal.telephony;

import android.os.AsyncResult;
import android.os.Message;

import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_DataRate;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_Errno;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_HybridModeState;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_MobilePRev;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_NAM_Info;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_NAM_SID_NID_NAM_Pairs;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_RevOption;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_SID_NID_Pair;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_ServiceOption;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OemCdmaDataConverter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The modem answers OEM hook messages (little-endian msgId, msgLength, error, 6-byte SPC lock
 * code, body) with a message in the same layout; writes need the device's SPC. The SIM answers
 * FplmnList's raw access to EF FPLMN.
 */
public class DeviceStandIn {
    // OEM hook message ids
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
    // FplmnList's SIM access header, bytes 02 0A 00 09, read as a little-endian id
    private static final int SIM_ACCESS = 0x09000A02;
    private static final int HEADER_SIZE = 18;

    private static final int SUCCESS = OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_SUCCESS.toInt();
    private static final int GENERIC_FAILURE = OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_GENERIC_FAILURE.toInt();
    private static final int PASSWORD_INCORRECT = OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_NAM_PASSWORD_INCORRECT.toInt();

    // NV items by RDE element id
    private static final int NV_IMS_TEST_FLAG = 43;
    private static final int NV_EMERGENCY_NUMBER = 60;
    private static final int NV_CDMA_RX_DIVERSITY = 61;
    private static final int NV_HDR_RX_DIVERSITY = 62;

    // SIM commands and the one file the SIM holds
    private static final int READ_BINARY = 0xB0;
    private static final int UPDATE_BINARY = 0xD6;
    private static final int GET_RESPONSE = 0xC0;
    private static final int EF_FPLMN = 0x6F7B;

    // Seconds from the CDMA epoch (1980-01-06) to 2013-05-20 12:00 UTC
    private static final int ACTIVATION_DATE = 1053086400;

    private static DeviceStandIn sInstance;

    private byte[] mSpc;
    private byte[] mAkey;
    private OEM_RIL_CDMA_NAM_Info mNamInfo;
    private OEM_RIL_CDMA_NAM_SID_NID_NAM_Pairs mSidNidPairs;
    private int mDataRate;
    private int mPRev;
    private int mServiceOption;
    private int mHybridMode;
    private int mEvdoRev;
    private final Map<Long, byte[]> mNvItems = new HashMap<>();
    private int mActivationDate;
    /** Advances on each status read, so the live values change. */
    private int mTick;
    private byte[] mFplmn;

    public static synchronized DeviceStandIn get() {
        if (sInstance == null) {
            sInstance = new DeviceStandIn();
            sInstance.reset();
        }
        return sInstance;
    }

    /** Answers the request through the response message, as the radio does. */
    public synchronized void invokeOemRilRequestRaw(byte[] data, Message response) {
        // The answer is computed at once under this lock, along with any write it makes; only its
        // delivery waits for the target handler's looper. A real radio answers only after the
        // modem has handled the request.
        AsyncResult.forMessage(response, answer(data), null);
        response.sendToTarget();
    }

    /** The starting values of modem and SIM. */
    public synchronized void reset() {
        resetModem();
        // PLMNs 310-260, 311-480, 310-12, then an empty entry
        mFplmn = new byte[] {0x13, 0x00, 0x62, 0x13, 0x01, (byte) 0x84, 0x13, (byte) 0xF0, 0x21,
                (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
    }

    /** Seconds since the CDMA epoch, 1980-01-06. */
    public synchronized int getDeviceActivationDate() {
        return mActivationDate;
    }

    public synchronized String getSpc() {
        return new String(mSpc, StandardCharsets.US_ASCII);
    }

    public synchronized String getAkey() {
        return new String(mAkey, StandardCharsets.US_ASCII);
    }

    public synchronized OEM_RIL_CDMA_NAM_Info getNamInfo() {
        return mNamInfo;
    }

    private void resetModem() {
        mSpc = ascii("000000");
        mAkey = ascii("00000000000000000000000000");
        mNamInfo = new OEM_RIL_CDMA_NAM_Info();
        mNamInfo.min = ascii("5551234567");
        mNamInfo.imsiT = ascii("310005551234567");
        mNamInfo.imsi11_12 = ascii("00");
        mNamInfo.mdn = ascii("5551234567");
        mNamInfo.imsiMcc = ascii("310");
        mNamInfo.h_sid = 4144;
        mNamInfo.h_nid = 65535;
        mNamInfo.priCdmaA = 283;
        mNamInfo.priCdmaB = 384;
        mNamInfo.secCdmaA = 691;
        mNamInfo.secCdmaB = 777;
        mNamInfo.accessOverloadClass = 7;
        mNamInfo.vocoderType = OEM_RIL_CDMA_ServiceOption.OEM_RIL_CDMA_SO_DEFAULT.toInt();
        mNamInfo.newSpcCode = mSpc;
        mSidNidPairs = new OEM_RIL_CDMA_NAM_SID_NID_NAM_Pairs();
        mSidNidPairs.sidNid = new OEM_RIL_CDMA_SID_NID_Pair[20];
        for (int i = 0; i < mSidNidPairs.sidNid.length; i++) {
            mSidNidPairs.sidNid[i] = new OEM_RIL_CDMA_SID_NID_Pair();
            mSidNidPairs.sidNid[i].sid = (i == 0) ? 4144 : 0;
            mSidNidPairs.sidNid[i].nid = 65535;
        }
        mDataRate = OEM_RIL_CDMA_DataRate.OEM_RIL_CDMA_DATA_RATE_HIGH.toInt();
        mPRev = OEM_RIL_CDMA_MobilePRev.OEM_RIL_CDMA_P_REV_6.toInt();
        mServiceOption = OEM_RIL_CDMA_ServiceOption.OEM_RIL_CDMA_SO_DEFAULT.toInt();
        mHybridMode = OEM_RIL_CDMA_HybridModeState.OEM_RIL_CDMA_HYBRID_MODE_ON.toInt();
        mEvdoRev = OEM_RIL_CDMA_RevOption.OEM_RIL_CDMA_REV_A.toInt();
        mNvItems.clear();
        mNvItems.put(key(NV_IMS_TEST_FLAG, 0), new byte[] {0});
        mNvItems.put(key(NV_EMERGENCY_NUMBER, 0), ascii("911"));
        mNvItems.put(key(NV_EMERGENCY_NUMBER, 1), ascii("*911"));
        mNvItems.put(key(NV_EMERGENCY_NUMBER, 2), ascii("#911"));
        mNvItems.put(key(NV_CDMA_RX_DIVERSITY, 0), ints(0));
        mNvItems.put(key(NV_HDR_RX_DIVERSITY, 0), ints(0));
        mActivationDate = ACTIVATION_DATE;
        mTick = 0;
    }

    private byte[] answer(byte[] data) {
        ByteBuffer body = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int msgId = body.getInt();
        if (msgId == SIM_ACCESS) {
            return simAccess(data);
        }
        byte[] spc = Arrays.copyOfRange(data, 12, HEADER_SIZE);
        body.position(HEADER_SIZE);
        switch (msgId) {
            case GET_NAM_INFO:
                return OemCdmaDataConverter.namInfoToByteArr(mNamInfo, msgId, null);
            case GET_SID_NID_PAIRS:
                return OemCdmaDataConverter.sidNidPairsToByteArr(mSidNidPairs, msgId, null);
            case GET_DATA_RATE:
                return reply(msgId, SUCCESS, ints(mDataRate));
            case GET_MOB_PREV:
                return reply(msgId, SUCCESS, ints(mPRev));
            case GET_SERVICE_OPTION:
                return reply(msgId, SUCCESS, ints(mServiceOption));
            case GET_HYBRID_MODE:
                return reply(msgId, SUCCESS, ints(mHybridMode));
            case GET_EVDO_REV:
                return reply(msgId, SUCCESS, ints(mEvdoRev));
            case GET_CP_DATA:
                return reply(msgId, SUCCESS, cpStatus(mTick++));
            case GET_EVDO_DATA:
                return reply(msgId, SUCCESS, evdoStatus(mTick++));
            case CHECK_SUBSIDY_PASSWD:
                return reply(msgId, Arrays.equals(bytes(body, 6), mSpc) ? SUCCESS : PASSWORD_INCORRECT, new byte[0]);
            case FACTORY_RESET:
                resetModem();
                return reply(msgId, SUCCESS, new byte[0]);
            case RDE_GET:
                return rdeGet(msgId, body);
        }
        // The rest are writes.
        if (!Arrays.equals(spc, mSpc)) {
            return reply(msgId, PASSWORD_INCORRECT, new byte[0]);
        }
        switch (msgId) {
            case SET_NAM_INFO:
                mNamInfo = (OEM_RIL_CDMA_NAM_Info) OemCdmaDataConverter.byteArrToNamInfo(data).obj;
                mSpc = mNamInfo.newSpcCode;
                break;
            case SET_SID_NID_PAIRS:
                mSidNidPairs = (OEM_RIL_CDMA_NAM_SID_NID_NAM_Pairs) OemCdmaDataConverter.byteArrToSidNidPairs(data).obj;
                break;
            case SET_DATA_RATE:
                mDataRate = body.getInt();
                break;
            case SET_MOB_PREV:
                mPRev = body.getInt();
                break;
            case SET_SERVICE_OPTION:
                mServiceOption = body.getInt();
                break;
            case SET_HYBRID_MODE:
                mHybridMode = body.getInt();
                break;
            case SET_EVDO_REV:
                mEvdoRev = body.getInt();
                break;
            case SET_AKEY:
                mAkey = bytes(body, 26);
                break;
            case RDE_SET:
                int element = body.getInt();
                int record = body.getInt();
                body.getInt(); // offset
                mNvItems.put(key(element, record), bytes(body, body.getInt()));
                break;
            default:
                return reply(msgId, GENERIC_FAILURE, new byte[0]);
        }
        return reply(msgId, SUCCESS, new byte[0]);
    }

    /** An NV item as RDE data: elementID, recordNum, offset, length, data. */
    private byte[] rdeGet(int msgId, ByteBuffer body) {
        int element = body.getInt();
        int record = body.getInt();
        byte[] value = mNvItems.get(key(element, record));
        if (value == null) {
            return reply(msgId, GENERIC_FAILURE, new byte[0]);
        }
        return reply(msgId, SUCCESS, ByteBuffer.allocate(16 + value.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(element).putInt(record).putInt(0).putInt(value.length).put(value).array());
    }

    /** Call processing status in OEM_RIL_CDMA_CP_Status's field order. */
    private byte[] cpStatus(int t) {
        // These figures are computed from the read counter t and repeat in cycles of 2 to 150
        // reads, where a real modem reports measured values.
        return ints(120, -(6 + t % 5), 1 + t % 3, 8, 1, mNamInfo.priCdmaA, 246, -(14 + t % 4), t % 2, 0x0200, 0,
                -(75 + t % 8), 1, -(20 + t % 10), t % 150, 0, 3, mNamInfo.h_sid, mNamInfo.h_nid);
    }

    /** EVDO status in OEM_RIL_CDMA_EVDO_Status's field order; ip 10.0.0.x has 10 in the low byte. */
    private byte[] evdoStatus(int t) {
        return ints(475, 12, 0x1A2B3C4D, 264, -(80 + t % 6), -(85 + t % 6), t % 3, 4, 3, 4 + t % 3,
                10 | ((20 + t % 5) << 24));
    }

    /**
     * FplmnList's request: 8-byte header, session id, command (12), file id (13-14), path,
     * P1 P2 P3 (20-22), data length (23-24, big-endian), data. The reply is sw1, sw2, 0, the
     * big-endian data length, then the data.
     */
    private byte[] simAccess(byte[] req) {
        int command = req[12] & 0xFF;
        int fileId = ((req[13] & 0xFF) << 8) | (req[14] & 0xFF);
        // An offset past the end is cut to the file's size, and a read past the end returns only
        // the bytes left, with the success status. A real SIM reports an error for these cases
        // instead.
        int offset = Math.min(((req[20] & 0xFF) << 8) | (req[21] & 0xFF), mFplmn.length);
        int length = req[22] & 0xFF;
        // Only EF FPLMN exists in this stub, where a real SIM holds many files, so any other file
        // id gets an error status.
        if (fileId != EF_FPLMN) {
            return simReply(0x6A, 0x82, new byte[0]);
        }
        switch (command) {
            case GET_RESPONSE:
                // The file's status: size, id, transparent EF
                return simReply(0x90, 0x00, new byte[] {0, 0, (byte) (mFplmn.length >> 8), (byte) mFplmn.length,
                        0x6F, 0x7B, 0x04, 0, 0, 0, 0, 0x01, 0x02, 0, 0});
            case READ_BINARY:
                int end = Math.min(mFplmn.length, offset + (length == 0 ? 256 : length));
                return simReply(0x90, 0x00, Arrays.copyOfRange(mFplmn, offset, end));
            case UPDATE_BINARY:
                int count = ((req[23] & 0xFF) << 8) | (req[24] & 0xFF);
                // A write that runs past the end is silently cut to the file's size and still
                // reports success, unlike a real SIM.
                System.arraycopy(req, 25, mFplmn, offset, Math.min(count, mFplmn.length - offset));
                return simReply(0x90, 0x00, new byte[0]);
            default:
                return simReply(0x6D, 0x00, new byte[0]);
        }
    }

    private static byte[] simReply(int sw1, int sw2, byte[] data) {
        return ByteBuffer.allocate(5 + data.length).put((byte) sw1).put((byte) sw2).put((byte) 0)
                .putShort((short) data.length).put(data).array();
    }

    private static byte[] reply(int msgId, int error, byte[] body) {
        return ByteBuffer.allocate(HEADER_SIZE + body.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(msgId).putInt(body.length).putInt(error).put(new byte[6]).put(body).array();
    }

    private static byte[] ints(int... values) {
        ByteBuffer buf = ByteBuffer.allocate(4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
        for (int v : values) {
            buf.putInt(v);
        }
        return buf.array();
    }

    private static byte[] bytes(ByteBuffer buf, int n) {
        byte[] out = new byte[n];
        buf.get(out);
        return out;
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static long key(int element, int record) {
        return ((long) element << 32) | (record & 0xFFFFFFFFL);
    }
}
