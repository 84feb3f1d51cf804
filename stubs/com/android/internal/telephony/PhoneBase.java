// Stand-in for the older framework's PhoneBase, the phone on the device stand-in: keeps the preferred network type and the APN states.
package com.android.internal.telephony;

import android.app.ActivityThread;
import android.content.Context;
import android.os.AsyncResult;
import android.os.Message;

public class PhoneBase implements Phone {
    public final DataConnectionTracker mDataConnectionTracker = new DataConnectionTracker();
    private int mPreferredNetworkType;

    PhoneBase() {
        reset();
    }

    void reset() {
        mPreferredNetworkType = RILConstants.NETWORK_MODE_LTE_CDMA_EVDO;
        mDataConnectionTracker.reset();
    }

    public Context getContext() {
        return ActivityThread.currentApplication();
    }

    public void invokeOemRilRequestRaw(byte[] data, Message response) {
        DeviceStandIn.get().invokeOemRilRequestRaw(data, response);
    }

    /**
     * Stores the type and replies at once, where the framework's PhoneBase hands the request to
     * the radio, which replies later.
     */
    public void setPreferredNetworkType(int networkType, Message response) {
        mPreferredNetworkType = networkType;
        AsyncResult.forMessage(response, null, null);
        response.sendToTarget();
    }

    public void getPreferredNetworkType(Message response) {
        AsyncResult.forMessage(response, new int[] { mPreferredNetworkType }, null);
        response.sendToTarget();
    }

    public void enableApnType(String type) {
        mDataConnectionTracker.enableApnType(type);
    }

    public void disableApnType(String type) {
        mDataConnectionTracker.disableApnType(type);
    }
}
