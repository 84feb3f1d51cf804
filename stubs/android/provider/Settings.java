// Declaration only (compile time) of the Settings members the app uses; android-all's class runs, the constants are inlined.
package android.provider;

import android.content.ContentResolver;

public final class Settings {
    /**
     * Each body here throws, whereas Android's Settings methods read or store the value.
     */
    public static final class Secure {
        public static final String PREFERRED_NETWORK_MODE = "preferred_network_mode";

        public static String getString(ContentResolver resolver, String name) {
            throw new RuntimeException("Stub!");
        }

        public static boolean putString(ContentResolver resolver, String name, String value) {
            throw new RuntimeException("Stub!");
        }

        public static boolean putInt(ContentResolver cr, String name, int value) {
            throw new RuntimeException("Stub!");
        }
    }

    public static final class System {
        public static final String AIRPLANE_MODE_ON = "airplane_mode_on";

        public static int getInt(ContentResolver cr, String name, int def) {
            throw new RuntimeException("Stub!");
        }
    }
}
