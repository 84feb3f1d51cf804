// Stand-in for the older framework's PhoneProxy: the Phone that PhoneFactory hands out, passing each call to the active phone.
package com.android.internal.telephony;

import android.content.Context;
import android.os.Message;

public class PhoneProxy implements Phone {
    /**
     * Fixed for life; the framework's PhoneProxy swaps its active phone when the voice radio
     * technology changes.
     */
    private final Phone mActivePhone;

    PhoneProxy(Phone activePhone) {
        mActivePhone = activePhone;
    }

    public Context getContext() {
        return mActivePhone.getContext();
    }

    public void invokeOemRilRequestRaw(byte[] data, Message response) {
        mActivePhone.invokeOemRilRequestRaw(data, response);
    }

    public void setPreferredNetworkType(int networkType, Message response) {
        mActivePhone.setPreferredNetworkType(networkType, response);
    }

    public void getPreferredNetworkType(Message response) {
        mActivePhone.getPreferredNetworkType(response);
    }

    public void enableApnType(String type) {
        mActivePhone.enableApnType(type);
    }

    public void disableApnType(String type) {
        mActivePhone.disableApnType(type);
    }
}
