package com.motorola.programmenu;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;
import android.provider.Telephony;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The LTE settings list, its dialogs, one-line inputs, DNS override and APN classes. */
@RunWith(ProgMenuTestRunner.class)
public class LteSettingsTest {
    private static final String[] APNS = { "VZWIMS", "VZWADMIN", "VZWINTERNET", "VZWAPP" };

    private LTESettings mScreen;

    @Before
    public void start() {
        mScreen = Robolectric.buildActivity(LTESettings.class).setup().get();
    }

    @Test
    public void propertyDialogsStoreTheChoice() {
        assertEquals(22, mScreen.getListAdapter().getCount());
        tap(201);
        choose(1);
        assertEquals("1", SystemProperties.get("persist.radio.lte.testsim"));
        tap(201);
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
        // The IPv4/IPv6 setting keeps the entry's text, not its index.
        tap(203);
        choose(2);
        assertEquals("IPV4V6", SystemProperties.get("persist.radio.lte.def.protocol"));
        // The choice already stored is not written again.
        tap(202);
        choose(0);
        assertEquals("", SystemProperties.get("persist.radio.lte.ignoreims"));
    }

    @Test
    public void protocolApplyWithNothingChosenKeepsTheValue() {
        SystemProperties.set("persist.radio.lte.def.protocol", "ipv6");
        tap(203);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ipv6", SystemProperties.get("persist.radio.lte.def.protocol"));
    }

    @Test
    public void autoTetherPreferenceSwitchesTheReceiver() {
        ComponentName receiver = new ComponentName(mScreen, AutoTetherReceiver.class);
        PackageManager pm = mScreen.getPackageManager();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // Opening the entry with the stored Off disables the receiver; Apply of On enables it.
        tap(221);
        choose(1);
        assertEquals(1, prefs().getInt("auto_usb_tether", 0));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                pm.getComponentEnabledSetting(receiver));
        assertEquals(AutoTetherReceiver.class.getName(),
                pm.queryBroadcastReceivers(boot, 0).get(0).activityInfo.name);
        tap(221);
        choose(0);
        assertEquals(0, prefs().getInt("auto_usb_tether", 1));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(receiver));
        assertTrue(pm.queryBroadcastReceivers(boot, 0).isEmpty());
    }

    @Test
    public void moidModeWritesTheModeFile() throws Exception {
        File file = new File(System.getenv("PGM_MOID_MODE_FILE"));
        file.delete();
        tap(222);
        choose(1);
        assertEquals("1", new String(Files.readAllBytes(file.toPath())).trim());
        assertEquals(1, prefs().getInt("pgm_moid_file_settings", 0));
    }

    @Test
    public void oneLineInputsSaveToCarriersAndProperties() {
        LTESettings.LTEOneLineInputParam form = openForm(206);
        field(form).setText("30");
        form.findViewById(R.id.button_save).performClick();
        assertTrue(form.isFinishing());
        assertEquals("30", inactiveTimer("VZWINTERNET"));
        assertNull(inactiveTimer("VZWIMS"));

        String[][] properties = { { "207", "persist.radio.hrpd.timer" },
                { "211", "persist.radio.tel.apn-restore" }, { "219", "persist.radio.apn_delay" } };
        for (String[] p : properties) {
            SystemProperties.set(p[1], "5");
            form = openForm(Integer.parseInt(p[0]));
            assertEquals(p[1], "5", field(form).getText().toString());
            field(form).setText("7");
            form.findViewById(R.id.button_save).performClick();
            assertEquals(p[1], "7", SystemProperties.get(p[1]));
        }
    }

    @Test
    public void emptyOneLineInputIsRejected() {
        LTESettings.LTEOneLineInputParam form = openForm(206);
        assertEquals("", field(form).getText().toString());
        form.findViewById(R.id.button_save).performClick();
        assertEquals("Internet APN inactivity timer: invalid entry",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(form.isFinishing());
        assertNull(inactiveTimer("VZWINTERNET"));
    }

    @Test
    public void tooLongPropertyValueIsRejected() {
        LTESettings.LTEOneLineInputParam form = openForm(207);
        field(form).setText(new String(new char[100]).replace('\0', '1'));
        form.findViewById(R.id.button_save).performClick();
        assertEquals("HRPD timer: invalid entry",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(form.isFinishing());
    }

    @Test
    public void dnsOverrideOnAndOff() {
        ContentResolver cr = mScreen.getContentResolver();
        tap(209);
        assertEquals("0.0.0.0", Settings.Secure.getString(cr, "default_dns_server"));
        assertEquals("DNS override on", ShadowToast.getTextOfLatestToast());
        tap(210);
        assertNull(Settings.Secure.getString(cr, "default_dns_server"));
        assertEquals("DNS override off", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void apnClassesEnabledAndDisabled() {
        for (int cls = 1; cls <= 3; cls++) {
            int enableId = 210 + 2 * cls;
            tap(enableId + 1);
            assertEquals("1 APN entries updated", ShadowToast.getTextOfLatestToast());
            for (int row = 0; row < APNS.length; row++) {
                assertEquals(APNS[row] + " after disabling class " + cls, row + 1 == cls ? 0 : 1,
                        carrierEnabled(APNS[row]));
            }
            tap(enableId);
            assertEquals(1, carrierEnabled(APNS[cls - 1]));
        }
    }

    private void tap(int id) {
        mScreen.getListView().performItemClick(null, id - 201, id - 201);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void choose(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, which, which);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LTESettings.LTEOneLineInputParam openForm(int id) {
        tap(id);
        Intent intent = shadowOf(mScreen).getNextStartedActivity();
        assertEquals(LTESettings.LTEOneLineInputParam.class.getName(),
                intent.getComponent().getClassName());
        assertEquals(id, intent.getIntExtra("LteSettingId", 0));
        return Robolectric.buildActivity(LTESettings.LTEOneLineInputParam.class, intent).setup().get();
    }

    private static EditText field(LTESettings.LTEOneLineInputParam form) {
        return (EditText) form.findViewById(R.id.text_edit_content);
    }

    private android.content.SharedPreferences prefs() {
        return mScreen.getSharedPreferences("pgm_settings", Context.MODE_PRIVATE);
    }

    private String inactiveTimer(String apn) {
        return carrier(apn, "inactivetimer");
    }

    private int carrierEnabled(String apn) {
        return Integer.parseInt(carrier(apn, "carrier_enabled"));
    }

    private String carrier(String apn, String column) {
        try (Cursor c = mScreen.getContentResolver().query(Telephony.Carriers.CONTENT_URI,
                new String[] { column }, "apn=?", new String[] { apn }, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }
}
