// Declaration only (compile time) of the older framework's ITelephony; the runner maps this name (and Stub) to ITelephonyStandIn.
package com.android.internal.telephony;

import android.os.IBinder;
import android.os.RemoteException;

public interface ITelephony {
    void enableApnType(String type) throws RemoteException;

    void disableApnType(String type) throws RemoteException;

    class Stub {
        public static ITelephony asInterface(IBinder obj) {
            throw new RuntimeException("Stub!");
        }
    }
}
