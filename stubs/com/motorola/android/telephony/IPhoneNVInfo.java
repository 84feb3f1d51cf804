// Stand-in for the vendor framework's "iphonenvinfo" service interface (AIDL style); the runner registers the service.
package com.motorola.android.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPhoneNVInfo extends IInterface {
    /** Seconds since the CDMA epoch, 1980-01-06. */
    int getDeviceActivationDate() throws RemoteException;

    abstract class Stub extends Binder implements IPhoneNVInfo {
        private static final String DESCRIPTOR = "com.motorola.android.telephony.IPhoneNVInfo";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPhoneNVInfo asInterface(IBinder obj) {
            return obj == null ? null : (IPhoneNVInfo) obj.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
