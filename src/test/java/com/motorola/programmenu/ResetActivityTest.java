package com.motorola.programmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.RecoverySystem;
import android.os.RecoverySystemStandIn;

import com.android.internal.telephony.DeviceStandIn;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ResetActivity, modem factory reset then reboot-and-wipe. */
@RunWith(ProgMenuTestRunner.class)
public class ResetActivityTest {

    private static Activity start(Intent intent) {
        return Robolectric.buildActivity(ResetActivity.class,
                intent.setAction("com.motorola.programmenu.MODEM_FACTORY_RESET")).setup().get();
    }

    /** Lets the 2 s delay pass and the modem answer, then waits for the wipe thread. */
    private static Integer wipeFlags() throws InterruptedException {
        // The first idle runs the click's own work; the clock then moves 2 s; the last idle
        // handles the modem reply posted after the delay.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(Looper.getMainLooper()).idle();
        // Polls for up to 100 × 50 ms = 5 s, then returns whatever is recorded, so a missing wipe
        // yields null and fails the assertion instead of hanging.
        for (int i = 0; i < 100 && RecoverySystemStandIn.getWipeFlags() == null; i++) {
            Thread.sleep(50);
        }
        return RecoverySystemStandIn.getWipeFlags();
    }

    @Test
    public void confirmedResetRestoresModemAndWipesWithBpFlag() throws Exception {
        // A non-default MDN makes the later check prove that the reset replaced it with
        // "5551234567".
        DeviceStandIn.get().getNamInfo().mdn = "8005550000".getBytes();
        start(new Intent());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Warning", shadowOf(dialog).getTitle().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(Integer.valueOf(RecoverySystem.WIPE_FLAG_BP), wipeFlags());
        assertEquals("5551234567", new String(DeviceStandIn.get().getNamInfo().mdn));
    }

    @Test
    public void skippedConfirmationWithDataCacheOnlyAddsItsFlag() throws Exception {
        start(new Intent().putExtra("skip_user_confirmation", true).putExtra("wipeDataCacheOnly", true));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        // The expected value is the BP and DATA_CACHE_ONLY bits together, so an extra or a missing
        // flag fails the check.
        assertEquals(Integer.valueOf(RecoverySystem.WIPE_FLAG_BP | RecoverySystem.WIPE_FLAG_DATA_CACHE_ONLY),
                wipeFlags());
    }

    @Test
    public void declinedResetFinishesWithoutWipe() throws Exception {
        DeviceStandIn.get().getNamInfo().mdn = "8005550000".getBytes();
        Activity a = start(new Intent());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // 3 s is longer than the 2 s delay, so a wipe that had been scheduled would already be
        // recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(a.isFinishing());
        assertNull(RecoverySystemStandIn.getWipeFlags());
        assertEquals("8005550000", new String(DeviceStandIn.get().getNamInfo().mdn));
    }
}
