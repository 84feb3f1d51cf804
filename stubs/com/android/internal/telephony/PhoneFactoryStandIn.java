// Stand-in for the older framework's PhoneFactory (the runner maps PhoneFactory here): the device's one phone.
package com.android.internal.telephony;

public class PhoneFactoryStandIn {
    private static final PhoneBase sPhone = new PhoneBase();
    private static final Phone sProxy = new PhoneProxy(sPhone);

    public static Phone getDefaultPhone() {
        return sProxy;
    }

    /** The phone behind the proxy, so that a test can look at its state. */
    public static PhoneBase getPhoneBase() {
        return sPhone;
    }

    /** Puts the phone back in its state after boot. */
    public static void reset() {
        sPhone.reset();
    }
}
