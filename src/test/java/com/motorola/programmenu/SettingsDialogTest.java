/*
 * Tests SettingsDialog's single-choice dialogs, chosen by AppId: 4 vocoder, 101 data rate and 102
 * its details through TwoButtonAct, 8 P_REV, -102 the proximity sensor property, and -103 CMAS
 * through the messaging app's intents. The vocoder, data rate and P_REV tests first pass the SPC
 * screen with "000000" through enterSpc, so SecurityApp.sSpcLockCode holds the device's code for
 * the write. checked reads the row preselected from the current value. choose taps a row, presses
 * Apply and idles, so the device's answer is handled before any assertion.
 */
package com.motorola.programmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;
import android.widget.EditText;

import com.android.internal.telephony.DeviceStandIn;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_ServiceOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The single-choice settings dialogs: vocoder, data rates, P_REV, proximity sensor, CMAS. */
@RunWith(ProgMenuTestRunner.class)
public class SettingsDialogTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The SPC screen with the device's code; returns the screen it opens. */
    private static Intent enterSpc(int appId) {
        // The AppId decides where a successful check goes; -5 must lead to SettingsDialog with
        // AppId 8, which the P_REV test asserts.
        Activity spc = Robolectric.buildActivity(SecurityApp.class,
                new Intent().putExtra("AppId", appId)).setup().get();
        ((EditText) spc.findViewById(R.id.text_edit_content)).setText("000000");
        spc.findViewById(R.id.button_save).performClick();
        idle();
        // Only the P_REV test uses the returned intent; other callers need only the code the check
        // keeps.
        return shadowOf(spc).getNextStartedActivity();
    }

    private static ActivityController<SettingsDialog> open(Intent intent) {
        // Idling after setup handles replies posted while the dialog opens, before the caller
        // reads its preselection.
        ActivityController<SettingsDialog> c = Robolectric.buildActivity(SettingsDialog.class, intent).setup();
        idle();
        return c;
    }

    private static ActivityController<SettingsDialog> open(int appId) {
        return open(new Intent().putExtra("AppId", appId));
    }

    private static int checked() {
        // This reads the most recent alert dialog in the whole run, so it must follow the opening
        // of the screen in question.
        return ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition();
    }

    /** Taps a list item, then Apply, and lets the device answer. */
    private static void choose(int item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void vocoderIsReadAndWrittenInNamInfo() {
        enterSpc(-1);
        SettingsDialog screen = open(4).get();
        // Row 0 is Default; row 1 is written as EVRC, as the next assertion shows.
        assertEquals(0, checked()); // Default
        choose(1);
        assertEquals(OEM_RIL_CDMA_ServiceOption.OEM_RIL_CDMA_SO_EVRC.toInt(),
                DeviceStandIn.get().getNamInfo().vocoderType);
        // The device's SPC stays "000000", so the write used the kept code without changing it.
        assertEquals("000000", DeviceStandIn.get().getSpc());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("OemChanged", false));
    }

    @Test
    public void dataRateIsChosenAndDetailsFollowIt() {
        enterSpc(-1);
        // TwoButtonAct with AppId 5 is the Data Rates entry: its top button opens AppId 101 and
        // its bottom button opens AppId 102.
        Activity two = Robolectric.buildActivity(ProgMenuApp.TwoButtonAct.class,
                new Intent().putExtra("AppId", 5)).setup().get();
        two.findViewById(R.id.top_button).performClick();
        ShadowActivity.IntentForResult rates = shadowOf(two).getNextStartedActivityForResult();
        assertEquals(101, rates.intent.getIntExtra("AppId", 0));
        SettingsDialog screen = open(rates.intent).get();
        // A reset device preselects row 2, 153.6/153.6; choosing row 0 selects 14.4/14.4, which
        // the details message later describes.
        assertEquals(2, checked()); // 153.6/153.6
        choose(0);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The rates result is handed back to TwoButtonAct before the details button is pressed.
        shadowOf(two).receiveResult(rates.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());

        two.findViewById(R.id.bottom_button).performClick();
        Intent details = shadowOf(two).getNextStartedActivityForResult().intent;
        assertEquals(new ComponentName(two, SettingsDialog.class), details.getComponent());
        assertEquals(102, details.getIntExtra("AppId", 0));
        open(details);
        assertEquals("14.4/14.4 kbps (forward/reverse): forward 0-14.4 kbps, reverse 0-14.4 kbps",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void mobilePRevIsWrittenAndTheRebootScreenStarts() {
        Intent intent = enterSpc(-5);
        assertEquals(8, intent.getIntExtra("AppId", 0));
        ActivityController<SettingsDialog> c = open(intent);
        // Row 1 is P_REV 6 on a reset device; choosing row 3 writes P_REV 3, which reopening
        // confirms below.
        assertEquals(1, checked()); // P_REV 6
        choose(3);
        assertTrue(c.get().isFinishing());
        // As with the list, the reboot intent appears only once the screen is destroyed.
        c.pause().stop().destroy();
        Intent reboot = shadowOf(c.get()).getNextStartedActivity();
        assertEquals("com.motorola.pgmsystem.PowerActivity", reboot.getComponent().getClassName());
        assertEquals("P_REV", reboot.getStringExtra("reason"));
        assertTrue(reboot.getBooleanExtra("reboot", false));

        // This reopens the screen without a fresh SPC check, only to read the value now held.
        open(8);
        assertEquals(3, checked()); // P_REV 3 on the device now
        // Opened from the list, a change leaves the reboot to the list.
        ActivityController<SettingsDialog> fromList = open(new Intent().putExtra("AppId", 8)
                .putExtra("CallFromList", true));
        choose(0);
        fromList.pause().stop().destroy();
        // Opened with CallFromList, a change followed by destroy starts nothing, leaving the
        // reboot to the list.
        assertNull(shadowOf(fromList.get()).getNextStartedActivity());
    }

    @Test
    public void proximitySensorPropertyIsShownAndSet() {
        // Setting "1" first makes row 1 the preselection; choosing row 0 writes "0".
        SystemProperties.set("persist.mot.proximity.touch", "1");
        SettingsDialog screen = open(-102).get();
        assertEquals(1, checked());
        choose(0);
        assertEquals("0", SystemProperties.get("persist.mot.proximity.touch"));
        assertEquals("Proximity sensor disabled", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cmasStateComesFromTheMessagingAppAndIsSentBack() {
        SettingsDialog screen = open(-103).get();
        // The current CMAS state is requested from the messaging app with GET_RMT; the reply
        // RMT_VAL with value true preselects row 1.
        ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.android.mms.action.GET_RMT", ask.intent.getAction());
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_OK,
                new Intent("com.android.mms.action.RMT_VAL").putExtra("value", true));
        assertEquals(1, checked());
        choose(0);
        Intent set = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.android.mms.action.SET_RMT", set.getAction());
        // A default of -1 distinguishes a missing extra from the 0 that marks disabled.
        assertEquals(0, set.getIntExtra("value", -1));
        assertEquals("CMAS monthly test alerts disabled", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void writeWithAWrongSpcIsRefused() {
        // A code kept from an earlier check that the device no longer takes.
        String kept = SecurityApp.sSpcLockCode;
        SecurityApp.sSpcLockCode = "123456";
        SettingsDialog screen = open(4).get();
        // Row 2 is a vocoder change that the device refuses, so the result is CANCELED and the
        // vocoder stays DEFAULT.
        choose(2);
        assertEquals("Unable to save the vocoder type", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        assertEquals(OEM_RIL_CDMA_ServiceOption.OEM_RIL_CDMA_SO_DEFAULT.toInt(),
                DeviceStandIn.get().getNamInfo().vocoderType);
        assertEquals("000000", DeviceStandIn.get().getSpc());
        SecurityApp.sSpcLockCode = kept;
    }
}
