// Declaration only (compile time) of the older framework's Phone; the runner maps this name to PhoneStandIn.
package com.android.internal.telephony;

import android.content.Context;
import android.os.Message;

public interface Phone {
    String APN_TYPE_DEFAULT = "default";

    Context getContext();

    void invokeOemRilRequestRaw(byte[] data, Message response);

    void setPreferredNetworkType(int networkType, Message response);

    void getPreferredNetworkType(Message response);

    void enableApnType(String type);

    void disableApnType(String type);
}
