package com.motorola.programmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.telephony.DeviceStandIn;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_NAM_Info;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The NAM forms of MultilineEntryForm (user activation, extended NAM) and the web session form. */
@RunWith(ProgMenuTestRunner.class)
public class NamFormTest {

    /**
     * Enters the device's SPC on SecurityApp with the given AppId, which hands the code on to the
     * forms, and returns the screen it opens.
     */
    static Intent enterSpc(int appId) {
        SecurityApp spc = Robolectric.buildActivity(SecurityApp.class,
                new Intent().putExtra("AppId", appId)).setup().get();
        ((EditText) spc.findViewById(R.id.text_edit_content)).setText(DeviceStandIn.get().getSpc());
        spc.findViewById(R.id.button_save).performClick();
        idle();
        return shadowOf(spc).getNextStartedActivity();
    }

    static ActivityController<MultilineEntryForm> open(Intent intent) {
        ActivityController<MultilineEntryForm> form = Robolectric.buildActivity(MultilineEntryForm.class, intent).setup();
        idle();
        return form;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void set(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    static void done(Activity a) {
        a.findViewById(R.id.button_save).performClick();
        idle();
    }

    private static String ascii(byte[] b) {
        return new String(b, java.nio.charset.StandardCharsets.US_ASCII);
    }

    private static Intent extendedNam() {
        return new Intent().putExtra("PGMNamId", 2).putExtra("CallFromList", true);
    }

    @Test
    public void userActivationWritesNamAndAsksForReboot() {
        Intent start = enterSpc(-3);
        MultilineEntryForm form = open(start).get();
        assertEquals("5551234567", text(form, R.id.text_edit_field1));
        assertEquals("00", text(form, R.id.text_edit_field3));
        assertEquals("5551234567", text(form, R.id.text_edit_field4));
        assertEquals("4144", text(form, R.id.text_edit_field5));
        assertEquals(View.GONE, form.findViewById(R.id.text_edit_field2).getVisibility());

        set(form, R.id.text_edit_field1, "5550001111");
        set(form, R.id.text_edit_field3, "12");
        set(form, R.id.text_edit_field4, "5559876543");
        set(form, R.id.text_edit_field5, "32767");
        done(form);

        OEM_RIL_CDMA_NAM_Info nam = DeviceStandIn.get().getNamInfo();
        assertEquals("5550001111", ascii(nam.min));
        assertEquals("12", ascii(nam.imsi11_12));
        assertEquals("5559876543", ascii(nam.mdn));
        assertEquals(32767, nam.h_sid);
        assertEquals("000000", DeviceStandIn.get().getSpc());
        Intent reboot = shadowOf(form).getNextStartedActivity();
        assertEquals("com.motorola.pgmsystem.PowerActivity", reboot.getComponent().getClassName());
        assertTrue(reboot.getBooleanExtra("reboot", false));
        assertEquals("NAM Settings", reboot.getStringExtra("reason"));
        assertTrue(form.isFinishing());
    }

    /** Only a change made outside the program menu list asks for the reboot itself. */
    @Test
    public void userActivationRebootsOnlyWhenChangedOutsideList() {
        Intent start = enterSpc(-3);
        MultilineEntryForm unchanged = open(start).get();
        done(unchanged);
        assertTrue(unchanged.isFinishing());
        assertNull(shadowOf(unchanged).getNextStartedActivity());
        assertFalse(shadowOf(unchanged).getResultIntent().getBooleanExtra("OemChanged", true));

        MultilineEntryForm fromList = open(start.putExtra("CallFromList", true)).get();
        set(fromList, R.id.text_edit_field5, "100");
        done(fromList);
        assertEquals(100, DeviceStandIn.get().getNamInfo().h_sid);
        assertNull(shadowOf(fromList).getNextStartedActivity());
        assertTrue(shadowOf(fromList).getResultIntent().getBooleanExtra("OemChanged", false));
    }

    @Test
    public void extendedNamWritesAllFieldsNumbersAndNewSpc() {
        enterSpc(-1); // the code check in front of the program menu list, which opens this form
        MultilineEntryForm form = open(extendedNam()).get();
        assertEquals("310005551234567", text(form, R.id.text_edit_field2));
        assertEquals("310", text(form, R.id.text_edit_field6));
        assertEquals("65535", text(form, R.id.text_edit_field7));
        assertEquals("777", text(form, R.id.text_edit_field11));
        assertEquals("7", text(form, R.id.text_edit_field15));
        assertEquals("000000", text(form, R.id.text_edit_field16));
        assertEquals("*911", text(form, R.id.fieldEmergency2));
        assertTrue(form.findViewById(R.id.button_save).isEnabled());

        set(form, R.id.text_edit_field2, "311489998887777");
        set(form, R.id.text_edit_field6, "311");
        set(form, R.id.text_edit_field7, "0");
        set(form, R.id.text_edit_field8, "779");
        set(form, R.id.text_edit_field9, "1011");
        set(form, R.id.text_edit_field10, "1");
        set(form, R.id.text_edit_field11, "1023");
        set(form, R.id.text_edit_field15, "15");
        set(form, R.id.text_edit_field16, "123456");
        EditText emergency = (EditText) form.findViewById(R.id.fieldEmergency2);
        emergency.setText("");
        int[] keys = {KeyEvent.KEYCODE_STAR, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_2};
        for (int key : keys) {
            emergency.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            emergency.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertEquals("*22", emergency.getText().toString());
        done(form);

        OEM_RIL_CDMA_NAM_Info nam = DeviceStandIn.get().getNamInfo();
        assertEquals("311489998887777", ascii(nam.imsiT));
        assertEquals("311", ascii(nam.imsiMcc));
        assertEquals(0, nam.h_nid);
        assertEquals(779, nam.priCdmaA);
        assertEquals(1011, nam.priCdmaB);
        assertEquals(1, nam.secCdmaA);
        assertEquals(1023, nam.secCdmaB);
        assertEquals(15, nam.accessOverloadClass);
        assertEquals("123456", DeviceStandIn.get().getSpc());
        assertEquals("123456", SecurityApp.sSpcLockCode);
        assertTrue(form.isFinishing());
        assertTrue(shadowOf(form).getResultIntent().getBooleanExtra("OemChanged", false));

        MultilineEntryForm again = open(extendedNam()).get();
        assertEquals("*22", text(again, R.id.fieldEmergency2));
        assertEquals("911", text(again, R.id.fieldEmergency1));
        assertEquals("123456", text(again, R.id.text_edit_field16));
    }

    @Test
    public void webSessionFormShowsLabelsAndValues() {
        Intent start = new Intent().setClassName("com.motorola.programmenu",
                "com.motorola.programmenu.ProgMenuApp$WebSessions").putExtra("AppId", 9);
        MultilineEntryForm form = open(start).get();
        assertEquals("Web Sessions", text(form, R.id.title_text));
        int[] labels = {R.id.text_edit_label1, R.id.text_edit_label2, R.id.text_edit_label3,
            R.id.text_edit_label4, R.id.text_edit_label5, R.id.text_edit_label6, R.id.text_edit_label7,
            R.id.text_edit_label8, R.id.text_edit_label9, R.id.text_edit_label10, R.id.text_edit_label11,
            R.id.labelEmergency1, R.id.labelEmergency2, R.id.labelEmergency3, R.id.text_edit_label15,
            R.id.text_edit_label16, R.id.text_edit_label17, R.id.text_edit_label18, R.id.text_edit_label19,
            R.id.text_edit_label20};
        for (int i = 0; i < labels.length; i++) {
            assertEquals("Web session " + (i + 1), text(form, labels[i]));
        }
        String[] values = {"Internet", "MMS", "IMS", "FOTA", "CBS", "800 APN", "Admin"};
        int[] fields = {R.id.text_edit_field1, R.id.text_edit_field2, R.id.text_edit_field3,
            R.id.text_edit_field4, R.id.text_edit_field5, R.id.text_edit_field6, R.id.text_edit_field7};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(values[i], text(form, fields[i]));
        }
    }

    /** Each NAM field's check: a bad value names the field in the error dialog, and nothing is written. */
    @Test
    public void validationNamesTheBadField() {
        Object[][] rows = {
            // form (PGMNamId), field, bad value, label in the message
            {1, R.id.text_edit_field1, "555123", R.string.nam_entry_label_1},
            {1, R.id.text_edit_field3, "0", R.string.nam_entry_label_3},
            {1, R.id.text_edit_field4, "555", R.string.nam_entry_label_4},
            {1, R.id.text_edit_field5, "32768", R.string.nam_entry_label_5},
            {2, R.id.text_edit_field1, "", R.string.nam_entry_label_1},
            {2, R.id.text_edit_field2, "31000555", R.string.nam_entry_label_2},
            {2, R.id.text_edit_field3, "1", R.string.nam_entry_label_3},
            {2, R.id.text_edit_field4, "55512345", R.string.nam_entry_label_4},
            {2, R.id.text_edit_field5, "32768", R.string.nam_entry_label_5},
            {2, R.id.text_edit_field6, "31", R.string.nam_entry_label_6},
            {2, R.id.text_edit_field7, "65536", R.string.nam_entry_label_7},
            {2, R.id.text_edit_field8, "800", R.string.nam_entry_label_8},
            {2, R.id.text_edit_field9, "0", R.string.nam_entry_label_9},
            {2, R.id.text_edit_field10, "1024", R.string.nam_entry_label_10},
            {2, R.id.text_edit_field11, "", R.string.nam_entry_label_11},
            {2, R.id.text_edit_field16, "12345", R.string.nam_entry_label_16},
            {2, R.id.text_edit_field15, "16", R.string.nam_entry_label_15},
        };
        enterSpc(-1);
        OEM_RIL_CDMA_NAM_Info before = DeviceStandIn.get().getNamInfo();
        MultilineEntryForm[] forms = {null, open(new Intent().putExtra("PGMNamId", 1)).get(), open(extendedNam()).get()};
        for (Object[] row : rows) {
            MultilineEntryForm form = forms[(Integer) row[0]];
            int field = (Integer) row[1];
            String good = text(form, field);
            set(form, field, (String) row[2]);
            done(form);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(form.getString((Integer) row[3]) + ": " + form.getString(R.string.err_invalid_entry),
                    shadowOf(dialog).getMessage().toString());
            assertTrue(form.findViewById(R.id.button_save).isEnabled());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            set(form, field, good);
        }
        assertSame(before, DeviceStandIn.get().getNamInfo());
        assertFalse(forms[1].isFinishing() || forms[2].isFinishing());
    }

    /** A code the device no longer holds: the NAM write and the emergency numbers are refused. */
    @Test
    public void namWriteWithWrongSpcIsRefused() {
        enterSpc(-1);
        SecurityApp.sSpcLockCode = "999999";
        OEM_RIL_CDMA_NAM_Info before = DeviceStandIn.get().getNamInfo();
        MultilineEntryForm form = open(extendedNam()).get();
        set(form, R.id.text_edit_field16, "123456");
        set(form, R.id.fieldEmergency1, "112");
        done(form);

        assertTrue(ShadowToast.showedToast(form.getString(R.string.err_nam_info_set)));
        assertTrue(ShadowToast.showedToast(form.getString(R.string.err_setemergfailed)));
        assertSame(before, DeviceStandIn.get().getNamInfo());
        assertEquals("000000", DeviceStandIn.get().getSpc());
        assertEquals("999999", SecurityApp.sSpcLockCode);
        assertFalse(form.isFinishing());
        assertEquals("911", text(open(extendedNam()).get(), R.id.fieldEmergency1));
    }

    /** A refused NAM write leaves Done and Cancel on, and Done with the right code then writes it. */
    @Test
    public void refusedNamWriteCanBeTriedAgain() {
        Intent start = enterSpc(-3).putExtra("CallFromList", true);
        String spc = SecurityApp.sSpcLockCode;
        SecurityApp.sSpcLockCode = "999999";
        MultilineEntryForm form = open(start).get();
        set(form, R.id.text_edit_field5, "100");
        done(form);
        assertTrue(ShadowToast.showedToast(form.getString(R.string.err_nam_info_set)));
        assertTrue(form.findViewById(R.id.button_save).isEnabled());
        assertTrue(form.findViewById(R.id.button_cancel).isEnabled());

        SecurityApp.sSpcLockCode = spc;
        done(form);
        assertEquals(100, DeviceStandIn.get().getNamInfo().h_sid);
        assertTrue(form.isFinishing());
    }

    /**
     * The form keeps the NAM info across recreation as the converter's bytes: the fields it does
     * not show are written back as they were read.
     */
    @Test
    public void namInfoSurvivesRecreation() {
        Intent start = enterSpc(-3);
        ActivityController<MultilineEntryForm> controller = open(start);
        controller.recreate();
        idle();
        MultilineEntryForm form = controller.get();
        assertEquals("5551234567", text(form, R.id.text_edit_field4));
        assertTrue(form.findViewById(R.id.button_save).isEnabled());
        set(form, R.id.text_edit_field4, "5550009999");
        done(form);

        OEM_RIL_CDMA_NAM_Info nam = DeviceStandIn.get().getNamInfo();
        assertEquals("5550009999", ascii(nam.mdn));
        assertEquals("5551234567", ascii(nam.min));
        assertEquals("310005551234567", ascii(nam.imsiT));
        assertEquals("310", ascii(nam.imsiMcc));
        assertEquals(4144, nam.h_sid);
        assertEquals(65535, nam.h_nid);
        assertEquals(283, nam.priCdmaA);
        assertEquals(384, nam.priCdmaB);
        assertEquals(691, nam.secCdmaA);
        assertEquals(777, nam.secCdmaB);
        assertEquals(7, nam.accessOverloadClass);
        assertEquals("000000", DeviceStandIn.get().getSpc());
        assertEquals("com.motorola.pgmsystem.PowerActivity",
                shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }
}
