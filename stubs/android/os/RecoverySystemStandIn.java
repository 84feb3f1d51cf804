// Stand-in for the device's reboot-and-wipe (the runner maps android.os.RecoverySystem here): records the request and its flags.
package android.os;

import android.content.Context;

public class RecoverySystemStandIn {
    private static volatile Integer sWipeFlags;

    public static void rebootWipeUserData(Context context, int flags) {
        sWipeFlags = flags;
    }

    /** The flags of the last reboot-and-wipe request, null when there was none. */
    public static Integer getWipeFlags() {
        return sWipeFlags;
    }

    public static void reset() {
        sWipeFlags = null;
    }
}
