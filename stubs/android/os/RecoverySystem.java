// Declaration only (compile time) of the vendor framework's RecoverySystem; the runner maps this name to RecoverySystemStandIn.
package android.os;

import android.content.Context;

import java.io.IOException;

public class RecoverySystem {
    public static final int WIPE_FLAG_BP = 1;
    public static final int WIPE_FLAG_DATA_CACHE_ONLY = 2;

    public static void rebootWipeUserData(Context context, int flags) throws IOException {
        throw new RuntimeException("Stub!");
    }
}
