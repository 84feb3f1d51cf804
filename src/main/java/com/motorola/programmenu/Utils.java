/*
 * Static helpers: one starts the system PowerActivity with a reboot request, a reason and a
 * progress message read through the caller's context; the other reads a boolean resource as a
 * feature switch and treats a missing resource as disabled.
 */
package com.motorola.programmenu;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

public final class Utils {
    /**
     * Start the reboot activity
     */
    public static void StartRebootActivity(Context c, String aReason) {
        // The component is set explicitly, so the target is not resolved from the action.
        Intent reboot = new Intent(Intent.ACTION_MAIN);
        reboot.setClassName("com.motorola.pgmsystem",
              "com.motorola.pgmsystem.PowerActivity");
        reboot.putExtra("reboot", true);
        reboot.putExtra("reason", aReason);
        reboot.putExtra("message", c.getText(
              R.string.rebooting_progress).toString());
        c.startActivity(reboot);
    }

    public static boolean IsFeatureEnabled(Context c,int nFtrResId)
    {
        boolean bIsFeatureEnabled=false;

        try 
        {
            // Query whether the feature is enabled or not.
            bIsFeatureEnabled = c.getResources().getBoolean(nFtrResId);
        }
        // Default is not support.
        catch (Resources.NotFoundException err) 
        {
            bIsFeatureEnabled = false;
        }
        return bIsFeatureEnabled;
    }
}
