/*
 * Limits repeated invalid entries by keeping a try count and a block-until time in the private
 * "spcPrefs" SharedPreferences. Each method does nothing and reports "not blocked" when the
 * spc_activation_block resource is false. onInvalidTry raises the count and, once it reaches the
 * configured maximum, sets the block end to now plus spc_block_duration minutes; isBlocked and
 * getRemainingBlockDuration compare that end with the current time, and reset clears both values.
 */
package com.motorola.programmenu;

import android.content.Context;
import android.content.SharedPreferences;

public class SpcProtectorUtil {

    private final static String PREFS_SPCPREFS = "spcPrefs";
    private final static String PREF_COUNT = "spcInvalidTriesCount";
    private final static String PREF_TIMESTAMP =
    "spcInvalidTriesTimestamp";

    /**
     * Clears an expired block before checking, so a stale count does not block again; for example
     * with a maximum of 3 and a 5-minute duration, the third invalid try blocks until 300000 ms
     * later, and the first check after that resets the count to 0.
     */
    static boolean isBlocked(Context context) {
        boolean blocked = false;
        if (context.getResources().getBoolean(R.bool.spc_activation_block)) {
    if (getInvalidTriesCount(context) >= getMaxInvalidRetries(context)
            && System.currentTimeMillis() > getInvalidTriesTimestamp(context)) {
        reset(context);
    }
    if (getInvalidTriesCount(context) >= getMaxInvalidRetries(context)
            && System.currentTimeMillis() < getInvalidTriesTimestamp(context))
        blocked = true;
        }
        return blocked;
    }

    static void reset(Context context) {
        if (context.getResources().getBoolean(R.bool.spc_activation_block)) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_SPCPREFS,
                        Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(PREF_COUNT, 0);
            editor.putLong(PREF_TIMESTAMP, 0L);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so later reads in this class see the new values.
            editor.apply();
        }
    }

    /**
     * Returns true whenever the feature is enabled, whether or not this try started a block; each
     * try at or past the maximum moves the block end forward again.
     */
    static boolean onInvalidTry(Context context) {
        boolean blockable = false;
        if (context.getResources().getBoolean(R.bool.spc_activation_block)) {
            int invalidTriesCount = getInvalidTriesCount(context);
            invalidTriesCount++;
            SharedPreferences prefs = context.getSharedPreferences(PREFS_SPCPREFS,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(PREF_COUNT, invalidTriesCount);
            if (invalidTriesCount >= getMaxInvalidRetries(context)) {
                editor.putLong(PREF_TIMESTAMP,
                        System.currentTimeMillis() + getBlockDuration(context));
            }
            editor.apply();
            blockable = true;
        }
        return blockable;
    }

    /**
     * Restarts the block window from the current time without changing the try count.
     */
    static void resetInvalidTriesTimestamp(Context context) {
        if(context.getResources().getBoolean(R.bool.spc_activation_block)) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_SPCPREFS,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(PREF_TIMESTAMP,
                    System.currentTimeMillis() + getBlockDuration(context));
            editor.apply();
        }
    }

    /**
     * @return Maximum number of invalid tries.
     */

    static int getMaxInvalidRetries(Context context) {
        return context.getResources().getInteger(R.integer.max_invalid_spc_retries);
    }

    /**
     * @return Remaining duration of the block duration.
     */
    static long getRemainingBlockDuration(Context context) {
        long remainingDuration = 0L;
        if (context.getResources().getBoolean(R.bool.spc_activation_block)) {
            // A past or current end time gives 0, as does a disabled feature.
            remainingDuration = getInvalidTriesTimestamp(context) - System.currentTimeMillis();
            if (remainingDuration <= 0L) {
                return 0L;
            }
        }
        return remainingDuration;
    }

    /**
     * @return Block duration in milliseconds.
    */

    private static long getBlockDuration(Context context) {
        // The minute count is widened to long before multiplying, so large durations do not
        // overflow int; 5 minutes gives 300000 ms.
        return ((long) context.getResources().getInteger(R.integer.spc_block_duration)) * 60 * 1000;
    }

    private static int getInvalidTriesCount(Context context) {
        return context.getSharedPreferences(PREFS_SPCPREFS, Context.MODE_PRIVATE).getInt(
                PREF_COUNT, 0);
    }

    private static long getInvalidTriesTimestamp(Context context) {
        return context.getSharedPreferences(PREFS_SPCPREFS, Context.MODE_PRIVATE).getLong(
                PREF_TIMESTAMP, 0L);

    }

}
