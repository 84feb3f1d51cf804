package com.motorola.programmenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;
import android.preference.CheckBoxPreference;
import android.widget.TextView;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CMAS test alerts, the activation timestamp and the rooting status. */
@RunWith(ProgMenuTestRunner.class)
public class InfoScreensTest {
    private static final String CMAS_VALUE = "cmasTestAlertsVal";

    @Test
    public void cmasCheckboxFollowsTheAppAndTapSendsNewState() {
        CmasTestAlerts screen = openCmas(Activity.RESULT_OK,
                new Intent("com.motorola.cmas.CMAS_TEST_ALERTS_VAL").putExtra(CMAS_VALUE, true));
        CheckBoxPreference box = (CheckBoxPreference) screen.findPreference("pref_cmas_test_alerts_subscribe");
        assertTrue(box.isChecked());
        screen.getListView().performItemClick(null, 0, 0);
        Intent set = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.motorola.cmas.action.SET_TEST_ALERTS", set.getAction());
        assertFalse(set.getBooleanExtra(CMAS_VALUE, true));
    }

    @Test
    public void cmasAppMissingClosesTheScreen() {
        CmasTestAlerts screen = openCmas(Activity.RESULT_CANCELED, null);
        assertEquals("Unable to read the CMAS setting: application not found",
                ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        screen = openCmas(Activity.RESULT_OK, new Intent("com.motorola.cmas.CMAS_TEST_ALERTS_VAL"));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        screen.getListView().performItemClick(null, 0, 0);
        assertEquals("Unable to change the CMAS setting: application not found",
                ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    // /pds/public/usc/usc_device_activation is absent here, so the date comes from the service.
    @Test
    public void activationDateFromTheNvService() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // The device stand-in's date: 2013-05-20 12:00 UTC.
            assertEquals("2013-05-20 12:00", activationText());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void activationDateNotAvailableWithoutTheService() {
        ShadowServiceManager.setServiceAvailability("iphonenvinfo", false);
        assertEquals("Not available", activationText());
    }

    @Test
    public void rootingStatusFromPersistQe() {
        SystemProperties.set("persist.qe", "qe 0/1");
        assertEquals("Unrooted", rootingText());
    }

    @Test
    public void rootedUnlessSixCharactersWithZeroFourth() {
        SystemProperties.set("persist.qe", "qe 1/1");
        assertEquals("Rooted", rootingText());
        SystemProperties.set("persist.qe", "qe 0/10");
        assertEquals("Rooted", rootingText());
    }

    private static CmasTestAlerts openCmas(int resultCode, Intent answer) {
        CmasTestAlerts screen = Robolectric.buildActivity(CmasTestAlerts.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent get = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.motorola.cmas.action.GET_TEST_ALERTS", get.getAction());
        shadowOf(screen).receiveResult(get, resultCode, answer);
        return screen;
    }

    private static String activationText() {
        Activity screen = Robolectric.buildActivity(DeviceActivationTimestamp.class).setup().get();
        return ((TextView) screen.findViewById(android.R.attr.label)).getText().toString();
    }

    private static String rootingText() {
        Activity screen = Robolectric.buildActivity(DeviceRooting.class).setup().get();
        return ((TextView) screen.findViewById(android.R.attr.icon)).getText().toString();
    }
}
