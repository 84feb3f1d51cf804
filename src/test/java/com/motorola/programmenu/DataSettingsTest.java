/*
 * Tests of two screens. DataCallSettings uses checkboxes to switch default data and to store a
 * disable-on-boot flag in default shared preferences. ImsTestSettings uses radio groups that write
 * an NV item, send command broadcasts tagged with a source, set system properties, and show live
 * package, property and secure-setting state. Helpers read the data tracker's enabled flag, the
 * stored boot flag, the checked button of a radio group and the command extras of all broadcasts
 * sent so far. The IMS screen is idled after setup so work posted while it loads has finished
 * before a test looks at it.
 */
package com.motorola.programmenu;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.internal.telephony.DeviceStandIn;
import com.android.internal.telephony.PhoneFactoryStandIn;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DataCallSettings and ImsTestSettings. */
@RunWith(ProgMenuTestRunner.class)
public class DataSettingsTest {

    /**
     * True when the phone's data connection tracker reports any data enabled.
     */
    private static boolean defaultApnOn() {
        return PhoneFactoryStandIn.getPhoneBase().mDataConnectionTracker.getAnyDataEnabled();
    }

    /**
     * Reads false when the key was never written, so a fresh install counts as not disabled on
     * boot.
     */
    private static boolean dataDisabledOnBoot() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("disabled_on_boot_key", false);
    }

    @Test
    public void dataCallSettingsTurnsDefaultApnOffAndStoresBootPreference() {
        Activity a = Robolectric.buildActivity(DataCallSettings.class).setup().get();
        CheckBox data = a.findViewById(R.id.data_call_checkbox);
        CheckBox boot = a.findViewById(R.id.dc_startup_setting_checkbox);
        // Fresh state: data on, boot flag off.
        assertTrue(data.isChecked());
        assertFalse(boot.isChecked());

        data.performClick();
        boot.performClick();

        assertFalse(defaultApnOn());
        assertTrue(dataDisabledOnBoot());
        // A new instance reads both states back, so the first screen's clicks were persisted
        // rather than only shown.
        Activity again = Robolectric.buildActivity(DataCallSettings.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.data_call_checkbox)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.dc_startup_setting_checkbox)).isChecked());
    }

    @Test
    public void checkingDataAgainTurnsDefaultApnOnAndUncheckingBootClearsPreference() {
        Activity a = Robolectric.buildActivity(DataCallSettings.class).setup().get();
        CheckBox data = a.findViewById(R.id.data_call_checkbox);
        CheckBox boot = a.findViewById(R.id.dc_startup_setting_checkbox);
        data.performClick();
        boot.performClick();

        // A second click on each box reverses the first: data back on and the boot flag removed.
        data.performClick();
        boot.performClick();

        assertTrue(defaultApnOn());
        assertFalse(dataDisabledOnBoot());
    }

    /**
     * The IMS server component whose enabled setting the screen reads for its IMS app group.
     */
    private static final ComponentName IMS_SERVER = new ComponentName(
            "com.motorola.android.server.ims", "com.motorola.android.server.ims.IMSCServer");

    private static Activity startIms() {
        Activity a = Robolectric.buildActivity(ImsTestSettings.class).setup().get();
        // Lets the screen's posted loading work run before the caller reads the radio groups.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static int checked(Activity a, int groupId) {
        // RadioGroup returns -1 when no button is checked.
        return ((RadioGroup) a.findViewById(groupId)).getCheckedRadioButtonId();
    }

    /** The "command" extras of the command broadcasts sent so far. */
    private static List<String> commands() {
        List<String> out = new ArrayList<>();
        // Every broadcast the application has sent is scanned; those with the command action must
        // carry the from_program_menu source or the calling test fails.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.motorola.pgmsystem.command".equals(i.getAction())) {
                assertEquals("from_program_menu", i.getStringExtra("source"));
                out.add(i.getStringExtra("command"));
            }
        }
        return out;
    }

    @Test
    public void imsTestSettingsWritesNvItemSendsCommandsAndSetsProperties() {
        Activity a = startIms();
        assertEquals(R.id.ims_test_disable, checked(a, R.id.ims_test_check));
        // Opening the screen sends no commands.
        assertTrue(commands().isEmpty());

        tap(a, R.id.ims_test_enable);
        tap(a, R.id.ims_app_disable);
        tap(a, R.id.sim_app_disable);
        tap(a, R.id.csim_check_disable);
        tap(a, R.id.dns_override_enable);
        tap(a, R.id.data_stall_disable);
        ((TextView) a.findViewById(R.id.radio_prop_name)).setText("persist.test.pgm");
        ((TextView) a.findViewById(R.id.radio_prop_value)).setText("on");
        tap(a, R.id.radio_prop_set);

        // Four commands in tap order; the IMS test flag and the CSIM check send none of their own.
        assertEquals(List.of("ims_off", "simui_off", "dns_override_on", "data_stall_off"), commands());
        // Tapping the CSIM check's disable button stores "true" in this property.
        assertEquals("true", SystemProperties.get("persist.radio.test-csim"));
        assertEquals("on", SystemProperties.get("persist.test.pgm"));
        // The toast echoes the name and value that were set.
        assertEquals("property persist.test.pgm=on set", ShadowToast.getTextOfLatestToast());
        // NV item 43 now reads back as set on a new screen.
        assertEquals(R.id.ims_test_enable, checked(startIms(), R.id.ims_test_check));
    }

    @Test
    public void imsScreenShowsLiveStateAndSendsOnlyChanges() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Sets the live state before the screen opens: IMS server disabled, CSIM property true, a
        // default DNS server and a watchdog count of 0.
        pm.setComponentEnabledSetting(IMS_SERVER, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        SystemProperties.set("persist.radio.test-csim", "true");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "default_dns_server", "8.8.8.8");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "pdp_watchdog_trigger_packet_count", "0");
        Activity a = startIms();

        // Each group mirrors the state set above; the SIM app group has nothing preset and shows
        // enable.
        assertEquals(R.id.ims_app_disable, checked(a, R.id.ims_app_enabled));
        assertEquals(R.id.sim_app_enable, checked(a, R.id.sim_app_enabled));
        assertEquals(R.id.csim_check_disable, checked(a, R.id.csim_check_enabled));
        assertEquals(R.id.dns_override_enable, checked(a, R.id.default_dns_override));
        assertEquals(R.id.data_stall_disable, checked(a, R.id.data_stall_detection));
        // Showing the live state on load sends no commands.
        assertTrue(commands().isEmpty());

        tap(a, R.id.ims_app_enable);
        tap(a, R.id.dns_override_disable);
        tap(a, R.id.data_stall_enable);
        tap(a, R.id.csim_check_enable);
        // Only the three groups that map to commands broadcast; the CSIM enable tap writes "false"
        // to the property instead.
        assertEquals(List.of("ims_on", "dns_override_off", "data_stall_on"), commands());
        assertEquals("false", SystemProperties.get("persist.radio.test-csim"));
    }

    @Test
    public void imsAppRefreshAfterPgmsystemActsSendsNothing() {
        ActivityController<ImsTestSettings> screen =
                Robolectric.buildActivity(ImsTestSettings.class).setup();
        tap(screen.get(), R.id.ims_app_disable);
        assertEquals(List.of("ims_off"), commands());
        // pgmsystem acts on the command; the screen's next refresh re-checks Disable.
        RuntimeEnvironment.getApplication().getPackageManager().setComponentEnabledSetting(
                IMS_SERVER, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        // Pausing and resuming refreshes the screen, which re-checks Disable without that being
        // taken as a user tap, so no second ims_off is sent.
        screen.pause().resume();
        assertEquals(List.of("ims_off"), commands());
        assertEquals(R.id.ims_app_disable, checked(screen.get(), R.id.ims_app_enabled));
    }

    /**
     * The timeout bounds the test if reading the empty NV item never completes.
     */
    @Test(timeout = 20000)
    public void imsTestFlagWithEmptyNvItemReadsAsDisabled() {
        // The modem holds NV item 43 with no data; a raw RDE write with length 0 leaves it so.
        byte[] write = ByteBuffer.allocate(50).order(ByteOrder.LITTLE_ENDIAN).putInt(0x2000015)
                .putInt(129).putInt(0).put("000000".getBytes()).putInt(43).putInt(0).putInt(0)
                .putInt(0).array();
        // The write goes to the device object before the screen opens; its reply message targets a
        // plain main-looper Handler, whose default handling does nothing.
        DeviceStandIn.get().invokeOemRilRequestRaw(write,
                new Handler(Looper.getMainLooper()).obtainMessage());
        Activity a = startIms();
        // An NV item with no data reads as disabled, and enabling it then writes a value a new
        // screen reads back as enabled.
        assertEquals(R.id.ims_test_disable, checked(a, R.id.ims_test_check));
        tap(a, R.id.ims_test_enable);
        assertEquals(R.id.ims_test_enable, checked(startIms(), R.id.ims_test_check));
    }

    @Test
    public void propertyIsNotSetWithoutAValue() {
        Activity a = startIms();
        ((TextView) a.findViewById(R.id.radio_prop_name)).setText("persist.test.pgm2");
        // A name with no value sets nothing and shows no toast.
        tap(a, R.id.radio_prop_set);
        assertEquals("", SystemProperties.get("persist.test.pgm2"));
        assertNull(ShadowToast.getLatestToast());
    }
}
