package com.motorola.programmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.android.internal.telephony.DeviceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SPC check and the A-key, with the provider's lock code rule and the
 * device's refusal of a write with the wrong SPC.
 */
@RunWith(ProgMenuTestRunner.class)
public class SecurityAppTest {
    private static final String PKG = "com.motorola.programmenu.";
    private static final String NO_EXTRA = null;

    /** The right code opens each mode's target with its extra and is kept for writes. */
    @Test
    public void rightCodeOpensTargetAndIsKept() {
        Object[][] modes = {
            {new Intent().putExtra("PGMStartId", 1), "ProgMenuApp$ProgMenuList", NO_EXTRA, 0},
            {appId(-3), "MultilineEntryForm", "PGMNamId", 1},
            {appId(-4), "SecurityApp", "AppId", 2},
            {appId(-5), "SettingsDialog", "AppId", 8},
            {appId(-6), "FtsMenuApp", NO_EXTRA, 0},
        };
        for (Object[] m : modes) {
            SecurityApp.sSpcLockCode = null;
            Activity screen = Robolectric.buildActivity(SecurityApp.class, (Intent) m[0]).setup().get();
            submit(screen, "000000");
            Intent sent = shadowOf(screen).getNextStartedActivity();
            assertEquals(PKG + m[1], sent.getComponent().getClassName());
            if (m[2] == NO_EXTRA) {
                assertNull(sent.getExtras());
            } else {
                assertEquals(m[3], sent.getIntExtra((String) m[2], 0));
            }
            assertTrue(screen.isFinishing());
            assertEquals("000000", SecurityApp.sSpcLockCode);
        }
    }

    /** A wrong code shows the error dialog, opens nothing and keeps no code. */
    @Test
    public void wrongCodeShowsErrorDialog() {
        SecurityApp.sSpcLockCode = null;
        Activity screen = Robolectric.buildActivity(SecurityApp.class, appId(-5)).setup().get();
        submit(screen, "123456");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Service Programming Code", shadowOf(dialog).getTitle().toString());
        assertEquals("Wrong code. Try again.", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
        assertNull(SecurityApp.sSpcLockCode);
    }

    /** The 15th wrong code asks pgmsystem to shut down; the count survives recreation. */
    @Test
    public void fifteenthWrongCodeShutsDownAcrossRecreation() {
        ActivityController<SecurityApp> controller =
                Robolectric.buildActivity(SecurityApp.class, appId(-1)).setup();
        for (int attempt = 1; attempt <= 14; attempt++) {
            if (attempt == 8) {
                controller.recreate();
            }
            submit(controller.get(), "111111");
            dismissDialog();
        }
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        submit(controller.get(), "111111");
        Intent shutdown = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, shutdown.getAction());
        assertEquals("com.motorola.pgmsystem", shutdown.getComponent().getPackageName());
        assertEquals("com.motorola.pgmsystem.PowerActivity", shutdown.getComponent().getClassName());
        assertTrue(shutdown.getBooleanExtra("shutdown", false));
        assertTrue(shutdown.getBooleanExtra("blockKeyboard", false));
        assertEquals(60000, shutdown.getIntExtra("delay", 0));
        assertEquals("wrong SPC", shutdown.getStringExtra("reason"));
        assertEquals("Too many wrong codes. The phone is shutting down.",
                shutdown.getStringExtra("message"));
        assertTrue(controller.get().isFinishing());
    }

    /** The count outlives the screen: 14 wrong codes, Back, reopen, and the next one shuts down. */
    @Test
    public void wrongCodeCountSurvivesReopening() {
        ActivityController<SecurityApp> first =
                Robolectric.buildActivity(SecurityApp.class, appId(-1)).setup();
        for (int attempt = 1; attempt <= 14; attempt++) {
            submit(first.get(), "111111");
            dismissDialog();
        }
        first.get().findViewById(R.id.button_back).performClick();
        first.pause().stop().destroy();

        Activity again = Robolectric.buildActivity(SecurityApp.class, appId(-1)).setup().get();
        submit(again, "111111");
        Intent shutdown = shadowOf(again).getNextStartedActivity();
        assertEquals("com.motorola.pgmsystem.PowerActivity", shutdown.getComponent().getClassName());
    }

    /** Mode 6 names no screen: its button opens nothing instead of a class that does not exist. */
    @Test
    public void systemIdButtonOpensNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity screen = Robolectric.buildActivity(SecurityApp.class, appId(6)).setup().get();
        screen.findViewById(R.id.button_save).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * As the app joins it, after the SPC check, the A-key is left-padded with '0' to 26 and
     * written with the kept code; a toast confirms it and, outside the list, the phone reboots.
     */
    @Test
    public void akeyIsPaddedAndWrittenThenReboots() {
        Activity spc = Robolectric.buildActivity(SecurityApp.class, appId(-4)).setup().get();
        submit(spc, "000000");
        Activity akey = Robolectric.buildActivity(SecurityApp.class,
                shadowOf(spc).getNextStartedActivity()).setup().get();
        submit(akey, "12345678");

        assertEquals("000000000000000000" + "12345678", DeviceStandIn.get().getAkey());
        assertEquals("A-key saved", ShadowToast.getTextOfLatestToast());
        Intent reboot = shadowOf(akey).getNextStartedActivity();
        assertEquals("com.motorola.pgmsystem.PowerActivity", reboot.getComponent().getClassName());
        assertTrue(reboot.getBooleanExtra("reboot", false));
        assertTrue(akey.isFinishing());
    }

    /**
     * A write with an SPC the device does not hold comes back refused: the failure dialog, the
     * A-key unchanged; A-key failures never lead to the shutdown.
     */
    @Test
    public void akeyWriteWithWrongSpcIsRefused() {
        SecurityApp.sSpcLockCode = "123456"; // kept from a check when the device held that code
        Activity akey = Robolectric.buildActivity(SecurityApp.class, appId(2)).setup().get();
        for (int attempt = 1; attempt <= 15; attempt++) {
            submit(akey, "12345678");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("A-Key", shadowOf(dialog).getTitle().toString());
            assertEquals("The A-key could not be saved.", shadowOf(dialog).getMessage().toString());
            dismissDialog();
        }
        assertEquals("00000000000000000000000000", DeviceStandIn.get().getAkey());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(akey).getNextStartedActivity());
        assertFalse(akey.isFinishing());
    }

    /**
     * A lock code that is not six characters is refused by the provider before the modem: no
     * reply comes, so no dialog or toast, and nothing is written, though its first six characters
     * are the device's code.
     */
    @Test
    public void lockCodeOfOtherLengthNeverReachesTheModem() {
        SecurityApp.sSpcLockCode = "0000000";
        Activity akey = Robolectric.buildActivity(SecurityApp.class, appId(2)).setup().get();
        submit(akey, "12345678");
        assertEquals("00000000000000000000000000", DeviceStandIn.get().getAkey());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(akey.isFinishing());
    }

    private static Intent appId(int id) {
        return new Intent().putExtra("AppId", id);
    }

    private static void submit(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.text_edit_content)).setText(text);
        screen.findViewById(R.id.button_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void dismissDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
