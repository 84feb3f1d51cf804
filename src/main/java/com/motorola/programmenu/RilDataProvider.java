/*
 * Wraps the default phone to read and change the preferred network type asynchronously.
 * getInstance creates one shared instance on first use and stores the given callback in a static
 * field, so the most recent caller receives every later get result. Each request carries a Message
 * from the static handler. On success the handler either writes the requested mode to the secure
 * settings or turns the first reported integer into an enum for the callback, and on failure it
 * does nothing.
 */
package com.motorola.programmenu;

import android.os.AsyncResult;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneFactory;
import com.android.internal.telephony.RILConstants;

public class RilDataProvider {
    private static RilDataProvider mInstance = null;
    private static Phone mPhone = null;
    private static RilDataCallback mCb = null;
    private static int mNetWorkMode;

    /**
     * The no-argument Handler binds to the looper of the thread that first initializes this class,
     * and replies are handled on that thread.
     */
    private static Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            AsyncResult ar = null;

            switch (msg.what) {
                case RILConstants.RIL_REQUEST_SET_PREFERRED_NETWORK_TYPE:
                    ar = (AsyncResult) msg.obj;

                    if (ar.exception == null) {
                        // persist the selected network mode to the secure
                        // settings
                        Settings.Secure.putInt(mPhone.getContext()
                                .getContentResolver(),
                                Settings.Secure.PREFERRED_NETWORK_MODE,
                                mNetWorkMode);
                    }
                    break;

                case RILConstants.RIL_REQUEST_GET_PREFERRED_NETWORK_TYPE:
                    ar = (AsyncResult) msg.obj;

                    if (ar.exception == null) {
                        mCb.getPreferredNetworkTypeComplete(RilDataCallback.RIL_NETWORK_MODE.fromInt(((int[]) ar.result)[0]));
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private RilDataProvider() {
        mPhone = PhoneFactory.getDefaultPhone();
    }

    public static synchronized RilDataProvider getInstance(RilDataCallback cb) {
        if (mInstance == null)
            mInstance = new RilDataProvider();
        mCb = cb;
        return mInstance;
    }

    public void setPreferredNetworkType(RilDataCallback.RIL_NETWORK_MODE mode) {
        // The mode is stored before the request because the handler writes this field, not the
        // reply, to the secure settings.
        mNetWorkMode = mode.toInt();

        Message msg = mHandler.obtainMessage(RILConstants.RIL_REQUEST_SET_PREFERRED_NETWORK_TYPE);
        mPhone.setPreferredNetworkType(mNetWorkMode, msg);
    }

    public void getPreferredNetworkType() {
        Message msg = mHandler.obtainMessage(RILConstants.RIL_REQUEST_GET_PREFERRED_NETWORK_TYPE);
        mPhone.getPreferredNetworkType(msg);
    }
}
