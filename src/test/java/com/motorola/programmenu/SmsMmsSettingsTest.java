/*
 * Tests SmsMmsSettings's list. Positions 0 and 1 open single-choice dialogs that store the SMS
 * resend interval and count in Settings.Secure. Positions 2 to 5 each open a OneLineInputParam
 * form, which asks the messaging app for the MMS values with a GET_MMS_TEST_CONFIG request and
 * saves one value with a SET_MMS_TEST_CONFIG request. A fresh screen is built before each test.
 * tap and choose click, then run the main looper's pending work so that what the clicks post is
 * done before the asserts. openForm plays the messaging app's side by returning an answer that
 * holds all four keys.
 */
package com.motorola.programmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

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

/** SMS resend settings and the MMS values kept by the messaging app. */
@RunWith(ProgMenuTestRunner.class)
public class SmsMmsSettingsTest {
    /**
     * The order matches list positions 2 to 5. openForm answers "v0" to "v3" under these keys in
     * this order.
     */
    private static final String[] MMS_KEYS =
            { "smsToMmsTextThreshold", "userAgent", "maxMessageSize", "emailGatewayNumber" };

    private SmsMmsSettings mScreen;
    private ContentResolver mResolver;

    @Before
    public void start() {
        mScreen = Robolectric.buildActivity(SmsMmsSettings.class).setup().get();
        mResolver = mScreen.getContentResolver();
    }

    @Test
    public void resendPeriodAndCountStoredInSecureSettings() {
        tap(0);
        // Item 1 stores 300000 ms, which is 5 minutes, under the interval key.
        choose(1);
        assertEquals("300000", Settings.Secure.getString(mResolver, "sms_outgoing_check_interval_ms"));
        tap(1);
        // Item 3 of the count dialog stores 50.
        choose(3);
        assertEquals("50", Settings.Secure.getString(mResolver, "sms_outgoing_check_max_count"));
    }

    @Test
    public void resendDialogOpensOnTheStoredValue() {
        // 600000 ms is item 2's value, one step past item 1's 300000, so the dialog must open with
        // item 2 checked.
        Settings.Secure.putString(mResolver, "sms_outgoing_check_interval_ms", "600000");
        tap(0);
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
    }

    @Test
    public void resendApplyWithNothingChosenStoresNothing() {
        tap(0);
        // Apply is pressed without any item clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is written, so the key stays absent and getString returns null.
        assertNull(Settings.Secure.getString(mResolver, "sms_outgoing_check_interval_ms"));
    }

    @Test
    public void mmsValuesReadFromAndSentToMessagingApp() {
        for (int i = 0; i < MMS_KEYS.length; i++) {
            // Position 2 + i opens the form for MMS_KEYS[i].
            SmsMmsSettings.OneLineInputParam form = openForm(2 + i);
            // The answer carries all four keys, so each form must pick out its own key's value,
            // "v" + i.
            assertEquals(MMS_KEYS[i], "v" + i, field(form).getText().toString());
            field(form).setText("new" + i);
            form.findViewById(R.id.button_save).performClick();
            Intent set = shadowOf(form).getNextStartedActivity();
            // Save sends the key name in "value", the type in "tag" and the new text in "text".
            assertEquals("com.android.mms.SET_MMS_TEST_CONFIG", set.getAction());
            assertEquals(MMS_KEYS[i], set.getStringExtra("value"));
            assertEquals("string", set.getStringExtra("tag"));
            assertEquals("new" + i, set.getStringExtra("text"));
            // The form finishes only once the messaging app returns RESULT_OK.
            shadowOf(form).receiveResult(set, Activity.RESULT_OK, null);
            assertTrue(form.isFinishing());
        }
    }

    @Test
    public void emptyMmsValueRejectedAndRefusedSetReported() {
        SmsMmsSettings.OneLineInputParam form = openForm(2);
        field(form).setText("");
        form.findViewById(R.id.button_save).performClick();
        // The error message uses the item's label, not its key.
        assertEquals("SMS to MMS text threshold: invalid entry",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // An empty value sends no SET request and leaves the form open.
        assertNull(shadowOf(form).getNextStartedActivity());
        assertFalse(form.isFinishing());

        field(form).setText("4");
        form.findViewById(R.id.button_save).performClick();
        // The messaging app refuses the set with RESULT_CANCELED, and the form reports this with a
        // toast.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("Unable to set SMS to MMS text threshold", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the form from the list and hands in the messaging app's answer. */
    private SmsMmsSettings.OneLineInputParam openForm(int position) {
        tap(position);
        Intent open = shadowOf(mScreen).getNextStartedActivity();
        // Checks that the list tap started the inner OneLineInputParam activity.
        assertEquals(SmsMmsSettings.OneLineInputParam.class.getName(), open.getComponent().getClassName());
        SmsMmsSettings.OneLineInputParam form =
                Robolectric.buildActivity(SmsMmsSettings.OneLineInputParam.class, open).setup().get();
        // setup() has already sent the GET request for the MMS values.
        Intent get = shadowOf(form).getNextStartedActivity();
        assertEquals("com.android.mms.GET_MMS_TEST_CONFIG", get.getAction());
        Intent answer = new Intent("com.android.mms.action.MMS_TEST_CONFIG_VAL");
        for (int i = 0; i < MMS_KEYS.length; i++) {
            answer.putExtra(MMS_KEYS[i], "v" + i);
        }
        // Hands back the answer as if the messaging app had replied with RESULT_OK.
        shadowOf(form).receiveResult(get, Activity.RESULT_OK, answer);
        return form;
    }

    private static EditText field(Activity form) {
        return (EditText) form.findViewById(R.id.text_edit_content);
    }

    private void tap(int position) {
        // The view is null; position and id are both the list position.
        mScreen.getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void choose(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clicking an item only marks the choice; the positive button applies it.
        dialog.getListView().performItemClick(null, which, which);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
