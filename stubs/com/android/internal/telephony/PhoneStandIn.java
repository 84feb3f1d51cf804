// Stand-in for the older framework's Phone interface: the runner maps Phone here, as android-all's Phone has another API.
package com.android.internal.telephony;

import android.content.Context;
import android.os.Message;

public interface PhoneStandIn {
    String APN_TYPE_DEFAULT = "default";

    Context getContext();

    void invokeOemRilRequestRaw(byte[] data, Message response);

    void setPreferredNetworkType(int networkType, Message response);

    void getPreferredNetworkType(Message response);

    void enableApnType(String type);

    void disableApnType(String type);
}
