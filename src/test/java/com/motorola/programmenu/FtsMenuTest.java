/*
 * Robolectric tests of FtsMenuApp, a field test screen whose next and prev buttons cycle five
 * pages: call processing, HDR, the feature test menu, GPS and Tx/Rx counters. Status pages refresh
 * on a timer, so waitFor sleeps real time and drains the main looper until a value appears.
 * Changing the feature test menu's spinners writes device settings and sets an OemChanged result,
 * and leaving the screen afterwards starts a reboot activity. openAfterSpc reaches the screen
 * through SecurityApp the way the app does, and the last test calls FtsValuesConverter directly.
 */
package com.motorola.programmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.telephony.RILConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTrafficStats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The field test screens: live status screens, the feature test menu and the screen cycle. */
@RunWith(ProgMenuTestRunner.class)
public class FtsMenuTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the once-a-second refresh run until the condition holds (at most 5 s). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about 5 s; the real sleep lets timed refreshes fall due and
        // the idle then runs them.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Fails with the condition still false once the rounds are used up.
        assertTrue(condition.getAsBoolean());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idles after the click so handlers it posts run before the next check.
        idle();
    }

    /** Through the SPC screen, as the app opens the field test screens. */
    private static ActivityController<FtsMenuApp> openAfterSpc() {
        // Opens the SPC screen with AppId -6 and enters the code, as the app does before the field
        // test screens.
        Activity spc = Robolectric.buildActivity(SecurityApp.class,
                new Intent().putExtra("AppId", -6)).setup().get();
        ((EditText) spc.findViewById(R.id.text_edit_content)).setText("000000");
        click(spc, R.id.button_save);
        Intent fts = shadowOf(spc).getNextStartedActivity();
        // Saving the code must start FtsMenuApp, and that very intent is what the screen is opened
        // with.
        assertEquals(FtsMenuApp.class.getName(), fts.getComponent().getClassName());
        return open(fts);
    }

    private static ActivityController<FtsMenuApp> open(Intent intent) {
        ActivityController<FtsMenuApp> c = Robolectric.buildActivity(FtsMenuApp.class, intent).setup();
        idle();
        return c;
    }

    /** Positions of the six feature test menu spinners. */
    private static List<Integer> spinners(Activity a) {
        List<Integer> positions = new ArrayList<>();
        // Fixed order, matching the six-element lists the tests compare against.
        for (int id : new int[] {R.id.spinner_service_option, R.id.spinner_hdr_mode, R.id.spinner_evdo_rev,
                R.id.spinner_network_mode, R.id.spinner_cdma_rx_div, R.id.spinner_hdr_rx_div}) {
            positions.add(((Spinner) a.findViewById(id)).getSelectedItemPosition());
        }
        return positions;
    }

    private static void select(Activity a, int id, int position) {
        ((Spinner) a.findViewById(id)).setSelection(position);
        // The idle lets the spinner's selection listener run, which is where the setting gets
        // written.
        idle();
    }

    @Test
    public void statusScreensShowTheDeviceValuesEachSecond() throws Exception {
        ActivityController<FtsMenuApp> c = open(new Intent());
        FtsMenuApp fts = c.get();
        // Call processing
        waitFor(() -> text(fts, R.id.text_value_18).equals("4144"));
        assertEquals("Band class 1 (1900 MHz PCS)", text(fts, R.id.text_value_5));
        assertEquals("283", text(fts, R.id.text_value_6));
        assertEquals("Idle", text(fts, R.id.text_value_10));
        assertEquals("LNA gain state 1", text(fts, R.id.text_value_13));
        String rssi = text(fts, R.id.text_value_12);
        // RSSI changing between refreshes shows the page re-reads the device each time rather than
        // once.
        waitFor(() -> !text(fts, R.id.text_value_12).equals(rssi));
        // HDR
        click(fts, R.id.button_next);
        waitFor(() -> text(fts, R.id.text_value_3).equals("0x1a2b3c4d"));
        assertEquals("475", text(fts, R.id.text_value_1));
        assertEquals("Open", text(fts, R.id.text_value_8));
        assertEquals("Idle", text(fts, R.id.text_value_9));
        assertTrue(text(fts, R.id.text_value_11).startsWith("10.0.0."));
        // GPS, after the feature test menu
        click(fts, R.id.button_next);
        // Two nexts from HDR skip past the feature test menu to GPS.
        click(fts, R.id.button_next);
        // With no location fix yet, the latitude field shows the n/a text.
        assertEquals("Information is n/a", text(fts, R.id.text_value_4));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.5);
        fix.setLongitude(-88.25);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) fts.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        waitFor(() -> text(fts, R.id.text_value_4).equals("41.5"));
        assertEquals("-88.25", text(fts, R.id.text_value_5));
        // Tx/Rx counters
        ShadowTrafficStats.setMobileTxPackets(12);
        ShadowTrafficStats.setMobileRxBytes(3400);
        click(fts, R.id.button_next);
        assertEquals("12", text(fts, R.id.text_view_tx_pkg));
        assertEquals("3400", text(fts, R.id.text_view_rx_bytes));
        ShadowTrafficStats.setMobileTxPackets(13);
        // A later change shows up on a following refresh.
        waitFor(() -> text(fts, R.id.text_view_tx_pkg).equals("13"));
        c.pause().stop().destroy();
    }

    @Test
    public void featureTestMenuWritesTheSettingsAndAsksForAReboot() {
        ActivityController<FtsMenuApp> c = openAfterSpc();
        FtsMenuApp fts = c.get();
        click(fts, R.id.button_next);
        click(fts, R.id.button_next);
        assertEquals("Feature Test Menu", text(fts, R.id.title_text));
        // Default, hybrid on, Rev. A, LTE/CDMA/EVDO, CDMA and HDR diversity off
        assertEquals(Arrays.asList(0, 1, 1, 5, 0, 0), spinners(fts));

        select(fts, R.id.spinner_service_option, 1);
        select(fts, R.id.spinner_hdr_mode, 0);
        select(fts, R.id.spinner_evdo_rev, 0);
        select(fts, R.id.spinner_network_mode, 3);
        select(fts, R.id.spinner_cdma_rx_div, 2);
        select(fts, R.id.spinner_hdr_rx_div, 1);
        // Network mode position 3 writes NETWORK_MODE_GLOBAL to the preferred network mode secure
        // setting.
        assertEquals(String.valueOf(RILConstants.NETWORK_MODE_GLOBAL), Settings.Secure.getString(
                fts.getContentResolver(), Settings.Secure.PREFERRED_NETWORK_MODE));
        assertTrue(shadowOf(fts).getResultIntent().getBooleanExtra("OemChanged", false));

        click(fts, R.id.button_back);
        c.pause().stop().destroy();
        // Going back and destroying the screen after a change starts PowerActivity with reason FTS
        // and reboot set.
        Intent reboot = shadowOf(fts).getNextStartedActivity();
        assertEquals("com.motorola.pgmsystem.PowerActivity", reboot.getComponent().getClassName());
        assertEquals("FTS", reboot.getStringExtra("reason"));
        assertTrue(reboot.getBooleanExtra("reboot", false));

        // The device keeps the new values.
        ActivityController<FtsMenuApp> again = open(new Intent());
        // Three prevs from call processing go through Tx/Rx and GPS to land on the feature test
        // menu, where the stored values are read back.
        click(again.get(), R.id.button_prev);
        click(again.get(), R.id.button_prev);
        click(again.get(), R.id.button_prev);
        assertEquals(Arrays.asList(1, 0, 0, 3, 2, 1), spinners(again.get()));
        again.pause().stop().destroy();
    }

    @Test
    public void serviceOptionAloneAsksForAReboot() {
        ActivityController<FtsMenuApp> c = openAfterSpc();
        FtsMenuApp fts = c.get();
        click(fts, R.id.button_next);
        click(fts, R.id.button_next);
        // A single changed spinner is enough to set OemChanged and lead to the reboot request.
        select(fts, R.id.spinner_service_option, 1);
        assertTrue(shadowOf(fts).getResultIntent().getBooleanExtra("OemChanged", false));
        click(fts, R.id.button_back);
        c.pause().stop().destroy();
        assertEquals("FTS", shadowOf(fts).getNextStartedActivity().getStringExtra("reason"));
    }

    @Test
    public void nextAndPrevCycleTheScreens() {
        ActivityController<FtsMenuApp> c = open(new Intent());
        FtsMenuApp fts = c.get();
        List<String> next = new ArrayList<>();
        List<String> prev = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            click(fts, R.id.button_next);
            next.add(text(fts, R.id.title_text));
        }
        for (int i = 0; i < 5; i++) {
            click(fts, R.id.button_prev);
            prev.add(text(fts, R.id.title_text));
        }
        String cp = "Call Processing Status", hdr = "HDR Status", ftm = "Feature Test Menu",
                gps = "GPS Session", txRx = "Tx/Rx Packets and Bytes";
        // Five nexts wrap back to call processing, and five prevs walk the same ring in reverse.
        assertEquals(Arrays.asList(hdr, ftm, gps, txRx, cp), next);
        assertEquals(Arrays.asList(txRx, gps, ftm, hdr, cp), prev);
        c.pause().stop().destroy();
    }

    @Test
    public void unknownCodesShowAsInvalidWithTheCode() {
        Context context = RuntimeEnvironment.getApplication();
        // Codes not in a converter's table show as Invalid with the code in decimal, so 0x0105
        // shows as 261.
        assertEquals("Invalid (261)", FtsValuesConverter.cpStateToStr(context, 0x0105));
        assertEquals("Invalid (2)", FtsValuesConverter.bandToStr(context, 2));
        assertEquals("Invalid (110)", FtsValuesConverter.lastCallIndToStr(context, 110));
        assertEquals("Invalid (5)", FtsValuesConverter.cpLnaStatusToStr(context, 5));
        assertEquals("Invalid (9)", FtsValuesConverter.hdrSessStateToStr(context, 9));
        assertEquals("Invalid (-1)", FtsValuesConverter.hdrStateToStr(context, -1));
        // The codes for "unavailable"
        assertEquals("Unavailable", FtsValuesConverter.cpStateToStr(context, 0));
        // For HDR, 65534 counts as unavailable for the channel number and 65535 for the pilot PN,
        // but 65535 is not unavailable for the channel number.
        assertEquals("Unavailable", FtsValuesConverter.hdrChanNumToStr(context, 65534));
        assertEquals("Unavailable", FtsValuesConverter.hdrPilotPnToStr(context, 65535));
        assertNotEquals("Unavailable", FtsValuesConverter.hdrChanNumToStr(context, 65535));
    }
}
