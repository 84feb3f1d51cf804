package com.motorola.android.internal.telephony.cdma;

import android.os.AsyncResult;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneFactory;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Singleton that sends NV read and write requests through the phone's raw OEM RIL hook and blocks
 * the caller until a reply or a 5 s watchdog timeout arrives. Requests run one at a time because
 * they share mReqId, mNVType, mCurrentMessage and the result fields.
 */
public class CDMAPhoneNVInfo
{
    private Phone mPhone;
    private static CDMAPhoneNVInfo sInstance;
    private Looper sLooper = null;
    private int mNVType;
    private final MessageHandler mMessageHandler;
    private Message mCurrentMessage;
    private int mReqId;
    private int mStatus = SUCCESS;
    private Watchdog mDog;

    private boolean mBoolResult;
    private int mIntResult;
    private String mStringResult;

    /**
     * Zero-length array used only as a shared monitor between the waiting caller and the handler
     * thread.
     */
    private static byte[] mLock = new byte[0];

    private final static int TYPE_INT = 0;
    private final static int TYPE_BOOL = 1;
    private final static int TYPE_STRING = 2;

    private final static int SUCCESS = 0;
    // Status while a request is still pending
    private final static int EXCEPTION = -1;
    private final static int ERR_UNKNOWN = 5;
    private final static int TIMEOUT = 6;
    static final String LOG_TAG = "PhoneNVInfo";

    private static final class OEM_RIL_Hook_IDs {
        static final int OEM_RIL_HOOK_RDE_SET_OBJ_REQ = 0x2000015;
        static final int OEM_RIL_HOOK_RDE_GET_OBJ_REQ = 0x2000016;
        static final int OEM_RIL_HOOK_SET_COMMON_CCFC_REQ = 0x2000018;
        static final int OEM_RIL_HOOK_REQ_JSR118_BILLING_INFO = 0x2000019;
    }

    private CDMAPhoneNVInfo() {

        synchronized(CDMAPhoneNVInfo.class) {
            if (sLooper == null) {
                HandlerThread thread = new HandlerThread("PhoneNVInfo");
                thread.start();
                sLooper = thread.getLooper();
            }
        }

        mPhone = PhoneFactory.getDefaultPhone();

        mMessageHandler = new MessageHandler(sLooper);
        mDog = new Watchdog(mMessageHandler);
        mDog.start();
    }

        
    /**
     * Lazily creates the single instance. The constructor also starts a HandlerThread and the
     * watchdog thread.
     */
    static public synchronized CDMAPhoneNVInfo getInstance() {
        if (sInstance == null) {
            sInstance = new CDMAPhoneNVInfo();
        }
        return sInstance;
    }
    
    /**
     * The status is set to pending and the watchdog armed before the send, so a fast reply on the
     * handler thread is not overwritten and its disarm is not followed by a stray arm.
     */
    private void invokeOemRilRequestRaw(byte[] data, Message msg) {
        mStatus = EXCEPTION;
        mCurrentMessage = msg;
        mDog.watch();
        mPhone.invokeOemRilRequestRaw(data, msg);
    }

    static class OEM_RIL_Hook_Header {
        public int msgId;
        public int msgLength;
        public int error;
        public byte[] spcLockCode;
    };

    static class  OEM_RIL_Request {
        public OEM_RIL_Hook_Header header;
        public OEM_RIL_RDE_Data rde;

        /**
         * spcLockCode must have at least 6 characters, or charAt throws. Each char keeps only its
         * low 8 bits.
         */
        public OEM_RIL_Request(OEM_RIL_RDE_Data irde, int msgId, String spcLockCode) {
            rde = irde;
            header = new OEM_RIL_Hook_Header();
            header.msgId = msgId;
            header.msgLength = rde.SIZE();
            header.error = 0;
            header.spcLockCode = new byte[6];// 6 bytes
            for( int i=0; i < header.spcLockCode.length; i++)
                header.spcLockCode[i] = (byte) spcLockCode.charAt(i);
        }

        /**
         * Reply layout, little-endian: msgId, msgLength and error as 4-byte ints, a 6-byte lock
         * code, then the RDE body. Any underflow reports ERR_UNKNOWN, and rde stays null if the
         * body is not fully read.
         */
        public OEM_RIL_Request(byte[] data) {
            header = new OEM_RIL_Hook_Header();
            if ((data == null)) {
                rde = null;
                header.error = ERR_UNKNOWN;
            } else {
                ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                try {
                    header.msgId = buf.getInt();
                    header.msgLength =buf.getInt();
                    header.error = buf.getInt();
                    header.spcLockCode = new byte[6];// 6 bytes
                    for(int i=0; i < header.spcLockCode.length; i++)
                        header.spcLockCode[i] = buf.get();
                    rde = OEM_RIL_RDE_Data.deserialize(buf);
                } catch (BufferUnderflowException e) {
                    Log.e(LOG_TAG, "byteArrToRdeData: buffer underflow");
                    header.error = ERR_UNKNOWN;
                }
            }
        }


        /**
        * To read the responses that may not have the Message Body part.
        * @param data raw response
        * @param ResponseToRead whether the message body is read
        */
        public OEM_RIL_Request(byte[] data, boolean ResponseToRead) {
            header = new OEM_RIL_Hook_Header();

            if ((data == null)) {
                rde = null;
                header.error = ERR_UNKNOWN;
            } else {
                ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                try {
                    header.msgId = buf.getInt();
                    header.msgLength =buf.getInt();
                    header.error = buf.getInt();
                    header.spcLockCode = new byte[6];// 6 bytes
                    for(int i=0; i < header.spcLockCode.length; i++)
                        header.spcLockCode[i] = buf.get();
                    // With false, an 18-byte header is enough and rde stays null.
                    if(ResponseToRead)
                    rde = OEM_RIL_RDE_Data.deserialize(buf);
                } catch (BufferUnderflowException e) {
                    Log.e(LOG_TAG, "byteArrToRdeData: buffer underflow");
                    header.error = ERR_UNKNOWN;
                }
            }
        }

        public byte[] getBytes() {
            // The buffer is 144 + rde.SIZE() and zero-padded past the written bytes. For a boolean
            // write it is 144 + 160 = 304 bytes, with 18 header + 16 + 32 body bytes filled.
            int size = 144;
            if (null != rde) {
                size += rde.SIZE();
            }
            ByteBuffer buf = ByteBuffer.allocate(size);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            buf.putInt(header.msgId);
            buf.putInt(header.msgLength);
            buf.putInt(header.error);
            for(int i = 0; i < 6; i++)
                buf.put(header.spcLockCode[i]);
            if (null != rde) {
                rde.serialize(buf);
            }

            return buf.array();
        }
    }

    class MessageHandler extends Handler {
        MessageHandler(Looper looper) {
            super(looper);
        }

        /**
         * Handles each message under mLock, where callers check the status, so that a caller sees
         * no status before the handler has stored the whole result.
         */
        @Override
        public void handleMessage(Message msg) {
            synchronized (mLock) {
                handle(msg);
            }
        }

            private void handle(Message msg) {
                Log.v(LOG_TAG, "CDMAPhoneVNINfo get msg: " + msg.what);
                if (msg.what == Watchdog.MSG_TIMEOUT) {
                    mStatus = TIMEOUT;
                    synchronized (mLock) {
                        mLock.notifyAll();
                    }
                    return;
                }
                // Replies to an earlier request, such as one that already timed out, are dropped
                // and leave the pending status alone.
                if (msg != mCurrentMessage) {
                    return;
                }
                // Any reply that does not set a status explicitly, including one carrying an
                // exception, ends the wait as a failure.
                mStatus = ERR_UNKNOWN;
                // Cancels the pending timeout for this request.
                mDog.sleep();
                if (msg.what ==  OEM_RIL_Hook_IDs.OEM_RIL_HOOK_RDE_GET_OBJ_REQ) {
                    AsyncResult ar = (AsyncResult)msg.obj;
                    Integer reqId = (Integer) ar.userObj;
                    // The reply carries the attribute id as userObj. A mismatch leaves ERR_UNKNOWN
                    // but still wakes the caller.
                    if (reqId != null && reqId.intValue() == mReqId) {
                        if (ar.exception != null)  {
                        } else if ((ar != null )&&(ar.result != null)) {
                            OEM_RIL_Request response = new OEM_RIL_Request((byte[])ar.result);

                            // The modem's header error becomes the status, so 0 means success.
                            mStatus = response.header.error;

                            if ( (null == response.rde) || (null == response.rde.dataObj)) {
                                /* do nothing*/
                            } else {
                                switch (mNVType) {
                                    case TYPE_INT:
                                        mIntResult = OEM_RIL_RDE_Data.rde_obj_type.rdeToInteger(response.rde.dataObj);
                                        break;
                                    case TYPE_BOOL:
                                        mBoolResult = OEM_RIL_RDE_Data.rde_obj_type.rdeToBool(response.rde.dataObj);
                                        break;
                                    case TYPE_STRING:
                                        mStringResult = OEM_RIL_RDE_Data.rde_obj_type.rdeToString(response.rde.dataObj);
                                        break; 
                                }
                            }                       
                        } 
                    }
                    synchronized (mLock) {
                        mLock.notifyAll();
                    }
                }
                else if (msg.what == OEM_RIL_Hook_IDs.OEM_RIL_HOOK_RDE_SET_OBJ_REQ) 
                {
                    AsyncResult ar = (AsyncResult)msg.obj;
                    Integer reqId = (Integer) ar.userObj;
                    if (reqId != null && reqId.intValue() == mReqId) {
                        if (ar.exception != null) {
                        } else if ((ar != null )&&(ar.result != null)) {
                            // Only the header is parsed for a write reply.
                            OEM_RIL_Request response = new OEM_RIL_Request((byte[])ar.result, false);
                            mStatus = response.header.error;
                        }
                    }
                    synchronized (mLock) {
                        mLock.notifyAll();
                    }
                }
                else if (msg.what == OEM_RIL_Hook_IDs.OEM_RIL_HOOK_SET_COMMON_CCFC_REQ) 
                {
                    AsyncResult ar = (AsyncResult)msg.obj;
                    if (ar.exception != null) {
                    } else {
                            mStatus = SUCCESS;
                            String[] responseMessages = (String[])ar.result;
                            // The result is the first two response strings joined, so the array
                            // needs at least two entries.
                            mStringResult = responseMessages[0] + responseMessages[1];
                    } 
                    synchronized (mLock) {
                        mLock.notifyAll();
                    }
                }
                else if (msg.what == OEM_RIL_Hook_IDs.OEM_RIL_HOOK_REQ_JSR118_BILLING_INFO) 
                {
                    AsyncResult ar = (AsyncResult)msg.obj;
                    if (ar.exception != null) {
                    } else {
                            mStatus = SUCCESS;
                            String[] responseMessages = (String[])ar.result;
                            mStringResult = responseMessages[0] + responseMessages[1];
                    }
                    synchronized (mLock) {
                        mLock.notifyAll();
                    }
                }
            }
    }

    /**
     * Reads a boolean NV item. Throws RemoteException on any non-zero status, timeout included.
     */
    public synchronized boolean getPhoneNVInfoBoolean(int attribute) throws RemoteException{
        int id = attribute;
        boolean out = false;
        Message msg = mMessageHandler.obtainMessage
                 (OEM_RIL_Hook_IDs.OEM_RIL_HOOK_RDE_GET_OBJ_REQ, Integer.valueOf(id));
        mNVType = TYPE_BOOL;
        mReqId = id;
        out = false;
        OEM_RIL_RDE_Data rde = new OEM_RIL_RDE_Data();
        rde.elementID = id;
        OEM_RIL_Request request = new OEM_RIL_Request(rde,OEM_RIL_Hook_IDs.OEM_RIL_HOOK_RDE_GET_OBJ_REQ,"000000");
        invokeOemRilRequestRaw(request.getBytes(), msg);
        synchronized (mLock) {
            // Blocks until the handler replaces the pending status. Interrupts are ignored, so
            // only a reply or the timeout ends the loop.
            while (mStatus == EXCEPTION) {
                try {
                    mLock.wait();
                } catch (InterruptedException e) { }
            }
        }
        if(mStatus != SUCCESS) throw new RemoteException();
        out = mBoolResult;
        return out;
    }

    /**
     * Writes a boolean NV item.
     */
    public synchronized int setPhoneNVInfo(int attribute, boolean data) {
        int id = attribute;

        Message msg = mMessageHandler.obtainMessage
                 (OEM_RIL_Hook_IDs.OEM_RIL_HOOK_RDE_SET_OBJ_REQ, Integer.valueOf(id));
        mNVType = TYPE_BOOL;
        mReqId = id;
        OEM_RIL_RDE_Data rde = new OEM_RIL_RDE_Data();
        rde.elementID = id;
        rde.dataObj = new OEM_RIL_RDE_Data.rde_obj_type(data);
        OEM_RIL_Request request = new OEM_RIL_Request(rde,OEM_RIL_Hook_IDs.OEM_RIL_HOOK_RDE_SET_OBJ_REQ,"000000");
        invokeOemRilRequestRaw(request.getBytes(), msg);
        synchronized (mLock) {
            while (mStatus == EXCEPTION) {
                try {
                    mLock.wait();
                } catch (InterruptedException e) { }
            }
        }
        // Returns 0 on success, ERR_UNKNOWN (5), TIMEOUT (6), or the error from the reply header.
        return  mStatus ;
    }

    public static class  OEM_RIL_RDE_Data {
        public int elementID;
        public int recordNum;
        public int offset ;
        public int length;
        public rde_obj_type dataObj;

        public OEM_RIL_RDE_Data() {
            elementID = 0;
            recordNum = 0;
            offset = 0;
            length = 0;
            dataObj = null;
        }

        /**
         * Counts the data length, or 1 when there is no data, plus 128. A read request therefore
         * gives 129.
         */
        public int SIZE() {
            int size = 0;
            if (dataObj == null) {
                size += 1;
            } else {
                size += dataObj.size();
            }
            size += 128;
            return size;
        }

        public String toString() {
            String string = "elementID=" + elementID + "\n";
            string += "recordNum=" + recordNum + "\n";
            string += "offset=" + offset + "\n";
            String objString = "object=\n" + dataObj;
            string += objString;
            return string;
        }

        /**
         * Writes 16 bytes of ints then the data. With no data it writes length 0 and a single zero
         * byte.
         */
        public void serialize(ByteBuffer buf) {
            buf.putInt(elementID);
            buf.putInt(recordNum);
            buf.putInt(offset);
            if (null != dataObj) {
                buf.putInt(dataObj.size());
                buf.put(dataObj.data);
            } else {
                buf.putInt(0);
                buf.put((byte)0);
            }
        }

        /**
         * Trusts the length field from the reply to size the data array. A short buffer throws
         * BufferUnderflowException to the caller.
         */
        public static OEM_RIL_RDE_Data deserialize(ByteBuffer buf) {
            OEM_RIL_RDE_Data rde = new OEM_RIL_RDE_Data();
            rde.elementID = buf.getInt();
            rde.recordNum = buf.getInt();
            rde.offset = buf.getInt();
            rde.length = buf.getInt();
            rde_obj_type dataObj = new rde_obj_type();
           dataObj.data = new byte[rde.length];
            for(int j=0; j<rde.length; j++)
                dataObj.data[j] = buf.get();
            rde.dataObj = dataObj;

            return rde;
        }

        public static class rde_obj_type {
            public byte[] data;
	    public rde_obj_type() {
		data = null;
            }
            public rde_obj_type(boolean userData) {
                // The buffer is 32 bytes: a little-endian 1 or 0 in the first 4 bytes, then zeros.
                // rdeToBool reads byte 0 of it.
                ByteBuffer buf = ByteBuffer.allocate(32);
                buf.order(ByteOrder.LITTLE_ENDIAN);
                if(userData)
                    buf.putInt(new Integer(1));
                else
                    buf.putInt(new Integer(0));
               data = buf.array();
            }

            public int size() {
                if (data == null) {
                    return 0;
                }
                return data.length;
            }

            // Little-endian bytes to int
            public static int rdeToInteger(rde_obj_type rde) {
                int result = 0;
                // Bytes {0x01, 0x02} give 0x0201 = 513. Beyond 4 bytes the higher bytes wrap out
                // of the int, and empty data gives 0.
                for (int i = rde.data.length - 1; i >= 0; i--) {
                    result *= 256;
                    result += rde.data[i] & 0xFF;
                }
                return result;
            }

            public static boolean rdeToBool(rde_obj_type rde) {
                // Only byte 0 is tested; empty data gives false, as it gives 0 and "" above.
                return rde.data.length > 0 && (rde.data[0] & 0xFF) != 0;
            }

            /**
            * Reads the data as characters up to the first 0x00 byte.
            */
            public static String rdeToString(rde_obj_type rde) {
                int i=0;
                StringBuffer res = new StringBuffer();
                while ((i<rde.data.length) && (rde.data[i] != 0)) {
                    // The byte is widened with its sign, so 0x80-0xFF become chars U+FF80-U+FFFF.
                    res.append((char)rde.data[i++]);            	
                }
                return res.toString();
            }
        }
    }
    /**
     * One-shot timer. It waits for watch(), sleeps TIMEOUT ms, then posts MSG_TIMEOUT unless
     * interrupted first. mArmed keeps a watch() that comes before the thread waits.
     */
    static private class Watchdog extends Thread {
        public static int MSG_TIMEOUT = 0x100;
        private static int TIMEOUT = 5000; // 5s
        private Handler mHandler;
        private boolean mExit = false;
        private boolean mArmed = false;

        public Watchdog(Handler h) {
            mHandler = h;
        }

        public void run() {
            while (!mExit) {
                synchronized(this) {
                    try {
                        while (!mArmed) {
                            wait();
                        }
                        mArmed = false;
                    } catch (InterruptedException e) {
                        continue;
                    }
                }

                try {
                    // This calls Thread.sleep(long), not the no-argument sleep() below.
                    sleep(TIMEOUT);
                } catch (InterruptedException e) {
                    continue;
                }

                Message m = new Message();
                m.what = MSG_TIMEOUT;
                mHandler.sendMessage(m);
            }
        }

        public void watch() {
            synchronized(this) {
                mArmed = true;
                notify();
            }
        }
        /**
         * An interrupt during the 5 s sleep skips the timeout message and returns the thread to
         * waiting.
         */
        public void sleep() {
            synchronized(this) {
                mArmed = false;
                interrupt();
            }
        }
    }
}
