// Stand-in for the older framework's DataConnectionTracker: which APN types are on (the default one after boot).
package com.android.internal.telephony;

import java.util.HashSet;
import java.util.Set;

public class DataConnectionTracker {
    private final Set<String> mEnabledApnTypes = new HashSet<String>();

    void reset() {
        mEnabledApnTypes.clear();
        mEnabledApnTypes.add(Phone.APN_TYPE_DEFAULT);
    }

    void enableApnType(String type) {
        mEnabledApnTypes.add(type);
    }

    void disableApnType(String type) {
        mEnabledApnTypes.remove(type);
    }

    public boolean getAnyDataEnabled() {
        return !mEnabledApnTypes.isEmpty();
    }
}
