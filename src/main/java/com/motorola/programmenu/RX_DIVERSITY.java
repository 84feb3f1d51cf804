/*
 * Holds the receive-diversity control values for CDMA and HDR as static ints, chosen by two
 * boolean feature resources. Initialize must run before the values are read; until then each one
 * is 0, Java's default for a static int. Initialize is synchronized, so concurrent callers do not
 * interleave their writes, and it returns true on every path.
 */
package com.motorola.programmenu;

import android.content.Context;
import android.util.Log;

class RX_DIVERSITY {
    /** Debug Flag */
    private static final boolean DEBUG = Log.isLoggable("RX_DIVERSITY", Log.INFO);

    static int CDMA_RX_DIVERSITY_CTRL_OFF;
    static int CDMA_RX_DIVERSITY_CTRL_ON;
    static int CDMA_RX_DIVERSITY_CTRL_AUTO;

    static int HDR_RX_DIVERSITY_CTRL_OFF;
    static int HDR_RX_DIVERSITY_CTRL_ON;


    public static synchronized boolean Initialize(Context context) {
        if (DEBUG) Log.v("RX_DIVERSITY", "RX_DIVERSITY.Initialize()");

        // Each feature flag picks one of two value sets; the off value is 0 either way, so only
        // the on and auto values differ.
        if (Utils.IsFeatureEnabled(context, R.bool.support_cdma_rx_diversity_41_71)) {
            CDMA_RX_DIVERSITY_CTRL_OFF = 0;
            CDMA_RX_DIVERSITY_CTRL_ON = 65;
            CDMA_RX_DIVERSITY_CTRL_AUTO = 113;

            if (DEBUG) Log.v("RX_DIVERSITY", "support_cdma_rx_diversity_41_71");
        } else {
            CDMA_RX_DIVERSITY_CTRL_OFF = 0;  // 0000
            CDMA_RX_DIVERSITY_CTRL_ON = 1;   // 0001
            CDMA_RX_DIVERSITY_CTRL_AUTO = 17;// 0001 0001

            if (DEBUG) Log.v("RX_DIVERSITY", "support_cdma_rx_diversity_01_11");
        }

        if (Utils.IsFeatureEnabled(context, R.bool.support_hdr_rx_diversity_00_81)) {
            HDR_RX_DIVERSITY_CTRL_OFF = 0;    // 0000 0000
            HDR_RX_DIVERSITY_CTRL_ON  = 129;  // 1000 0001

            if (DEBUG) Log.v("RX_DIVERSITY", "support_hdr_rx_diversity_00_81");
        } else {
            HDR_RX_DIVERSITY_CTRL_OFF = 0; // 0000 0000
            HDR_RX_DIVERSITY_CTRL_ON = 1;  // 0000 0001

            if (DEBUG) Log.v("RX_DIVERSITY", "support_hdr_rx_diversity_00_01");
        }

        return true;
    }
}
