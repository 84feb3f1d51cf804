// Declaration only (compile time) of the older framework's PhoneFactory; the runner maps this name to PhoneFactoryStandIn.
package com.android.internal.telephony;

public class PhoneFactory {
    public static Phone getDefaultPhone() {
        throw new RuntimeException("Stub!");
    }
}
