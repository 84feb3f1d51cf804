/*
 * Defines the callback that RilDataProvider uses to hand back the preferred network type, and an
 * enum that maps the radio layer's integer network-mode constants to named values.
 */
package com.motorola.programmenu;

import com.android.internal.telephony.RILConstants;

interface RilDataCallback {

    void getPreferredNetworkTypeComplete(RIL_NETWORK_MODE network_mode);

    public enum RIL_NETWORK_MODE {
        RIL_NETWORK_MODE_INVALID(-1),

        RIL_NETWORK_MODE_CDMA(RILConstants.NETWORK_MODE_CDMA),

        RIL_NETWORK_MODE_CDMA_NO_EVDO(RILConstants.NETWORK_MODE_CDMA_NO_EVDO),

        RIL_NETWORK_MODE_EVDO_NO_CDMA(RILConstants.NETWORK_MODE_EVDO_NO_CDMA),

        RIL_NETWORK_MODE_FULL_AUTO(RILConstants.NETWORK_MODE_GLOBAL),

        RIL_NETWORK_MODE_LTE_CDMA_EVDO(RILConstants.NETWORK_MODE_LTE_CDMA_EVDO),

        RIL_NETWORK_MODE_FULLL_AUTO_LTE(RILConstants.NETWORK_MODE_LTE_CDMA_EVDO_GSM_WCDMA),

        RIL_NETWORK_MODE_LTE(RILConstants.NETWORK_MODE_LTE_ONLY);

        private final int id;

        RIL_NETWORK_MODE(int id) {
            this.id = id;
        }

        public int toInt() {
            return id;
        }

        /**
         * Scans the constants in declaration order and returns the first whose id matches; an
         * integer with no match yields RIL_NETWORK_MODE_INVALID, whose id is -1.
         */
        public static RIL_NETWORK_MODE fromInt(int id) {
            RIL_NETWORK_MODE[] modes = values();
            for (RIL_NETWORK_MODE mode : modes) {
                if (mode.id == id) {
                    return mode;
                }
            }
            return RIL_NETWORK_MODE_INVALID;
        }
    }
}
