// Stand-in for the phone process's ITelephony service (the runner maps ITelephony and its Stub here): APN calls act on the default phone.
package com.android.internal.telephony;

import android.os.IBinder;
import android.os.RemoteException;

public interface ITelephonyStandIn {
    void enableApnType(String type) throws RemoteException;

    void disableApnType(String type) throws RemoteException;

    class Stub {
        public static ITelephonyStandIn asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            final Phone phone = PhoneFactoryStandIn.getDefaultPhone();
            return new ITelephonyStandIn() {
                public void enableApnType(String type) {
                    phone.enableApnType(type);
                }

                public void disableApnType(String type) {
                    phone.disableApnType(type);
                }
            };
        }
    }
}
