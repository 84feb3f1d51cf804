/*
 * Exercises the program menu through Robolectric. It covers the forwarder that turns a PGMStartId
 * extra into a started screen carrying an AppId, and the twelve-row list with the intent each row
 * fires. It also covers the reboot request the list makes when it closes after a child screen
 * reported OemChanged. Each test builds activities by hand, reads the next started intent from the
 * activity's shadow, and feeds results back with receiveResult, because Robolectric only records
 * started activities and does not run them. The submit helper types into the edit field, taps save
 * and idles the main looper so posted work runs before any assertion.
 */
package com.motorola.programmenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The program menu: PGMStartId dispatch and the program menu list. */
@RunWith(ProgMenuTestRunner.class)
public class ProgMenuAppTest {
    /**
     * The trailing dot lets PKG + simple name form the class name that getClassName returns;
     * nested classes are written with their binary '$' name, such as ProgMenuApp$WebSessions.
     */
    private static final String PKG = "com.motorola.programmenu.";

    /** Each PGMStartId forwards to its screen with its AppId, and the forwarder closes. */
    @Test
    public void startIdForwardsToItsScreen() {
        // Each row is {PGMStartId, expected target class, expected AppId}; for example, id 4 must
        // open ProgMenuApp$WebSessions with AppId 9, while ids 1, 2, 3, 5 and 7 all reach
        // SecurityApp, told apart only by their negative AppIds.
        Object[][] targets = {
            {1, "SecurityApp", -1}, {2, "SecurityApp", -5}, {3, "SecurityApp", -4},
            {4, "ProgMenuApp$WebSessions", 9}, {5, "SecurityApp", -6}, {6, "SettingsDialog", 4},
            {7, "SecurityApp", -3},
        };
        for (Object[] t : targets) {
            // A fresh forwarder per row keeps each shadow's started-activity queue holding only
            // that row's intent; setup drives create through resume.
            ProgMenuApp app = Robolectric.buildActivity(ProgMenuApp.class,
                    new Intent().putExtra("PGMStartId", (Integer) t[0])).setup().get();
            Intent sent = shadowOf(app).getNextStartedActivity();
            assertEquals(PKG + t[1], sent.getComponent().getClassName());
            // t[2] is a boxed Integer, so this compares Integer objects; the default 0 never
            // matches an expected value, so a missing AppId extra fails.
            assertEquals(t[2], sent.getIntExtra("AppId", 0));
            // A non-null resolve shows the target is declared in the manifest Robolectric loaded,
            // which the class-name check alone does not prove.
            assertNotNull("declared: " + t[1], app.getPackageManager().resolveActivity(sent, 0));
            assertTrue(app.isFinishing());
        }
    }

    /** Without a PGMStartId the forwarder only closes. */
    @Test
    public void noStartIdOpensNothing() {
        ProgMenuApp app = Robolectric.buildActivity(ProgMenuApp.class, new Intent()).setup().get();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(app.isFinishing());
    }

    /** 12 numbered entries sorted by title; a tap opens the entry, marked as from the list. */
    @Test
    public void listShowsNumberedEntriesAndTapOpensThem() {
        // Each row is {row text, target class, extra name, extra value}, in the order the sorted
        // list shows them; rows 01 and 03 reach the same form and differ only by PGMNamId 1 or 2.
        String[][] entries = {
            {"01  User Activation", "MultilineEntryForm", "PGMNamId", "1"},
            {"02  A-Key", "SecurityApp", "AppId", "2"},
            {"03  Extended NAM", "MultilineEntryForm", "PGMNamId", "2"},
            {"04  Vocoder", "SettingsDialog", "AppId", "4"},
            {"05  Data Rates", "ProgMenuApp$TwoButtonAct", "AppId", "5"},
            {"06  SID/NID Pairs", "SIDNIDPairsForm", "AppId", "7"},
            {"07  Mobile P_REV", "SettingsDialog", "AppId", "8"},
            {"08  Field Test Screens", "FtsMenuApp", "AppId", "10"},
            {"09  Data Call Settings", "DataCallSettings", "AppId", "11"},
            {"10  IMS Test Settings", "ImsTestSettings", "AppId", "12"},
            {"11  APN Controls", "ApnControls", "AppId", "13"},
            {"12  FPLMN List", "FplmnList", "AppId", "14"},
        };
        Activity list = Robolectric.buildActivity(ProgMenuApp.ProgMenuList.class, new Intent())
                .setup().get();
        ListView view = ((ProgMenuApp.ProgMenuList) list).getListView();
        assertEquals(entries.length, view.getCount());
        for (int i = 0; i < entries.length; i++) {
            // A null convertView makes the adapter build a fresh row; the cast expects each row to
            // be a single TextView.
            TextView row = (TextView) view.getAdapter().getView(i, null, view);
            assertEquals(entries[i][0], row.getText().toString());
            // Position and id are both i; the started intent is read right after each click, so
            // one row's intent is never mistaken for the next.
            view.performItemClick(row, i, i);
            Intent sent = shadowOf(list).getNextStartedActivity();
            assertEquals(PKG + entries[i][1], sent.getComponent().getClassName());
            // The extra name varies per row; none of the expected values is 0, so a misnamed extra
            // reads the default and fails.
            assertEquals(Integer.parseInt(entries[i][3]), sent.getIntExtra(entries[i][2], 0));
            assertTrue(sent.getBooleanExtra("CallFromList", false));
        }
    }

    /**
     * As the app joins it, the SPC check opens the list, the A-key written from the list
     * reports OemChanged instead of rebooting, and closing the list then starts the reboot screen.
     */
    @Test
    public void changeMadeFromListRebootsWhenListCloses() {
        // With PGMStartId 1 the SecurityApp screen acts as the SPC check, whose success opens the
        // list.
        SecurityApp spc = Robolectric.buildActivity(SecurityApp.class,
                new Intent().putExtra("PGMStartId", 1)).setup().get();
        submit(spc, "000000");
        ActivityController<ProgMenuApp.ProgMenuList> controller = Robolectric.buildActivity(
                ProgMenuApp.ProgMenuList.class, shadowOf(spc).getNextStartedActivity()).setup();
        ProgMenuApp.ProgMenuList list = controller.get();
        // A null view is passed; the click is identified by position 1.
        list.getListView().performItemClick(null, 1, 1); // "02  A-Key"
        Intent toAkey = shadowOf(list).getNextStartedActivity();
        SecurityApp akey = Robolectric.buildActivity(SecurityApp.class, toAkey).setup().get();
        submit(akey, "1234");
        assertTrue(akey.isFinishing());
        // The A-key screen, opened from the list, must leave the reboot to the list.
        assertNull("no reboot from the entry itself", shadowOf(akey).getNextStartedActivity());
        // Delivering the A-key screen's result code and intent to the list is the only way it
        // learns of the change here, since the framework does not carry results back in this
        // setup.
        shadowOf(list).receiveResult(toAkey, shadowOf(akey).getResultCode(),
                shadowOf(akey).getResultIntent());

        list.finish();
        // The reboot intent is read only after destroy; the next test shows a recreation must not
        // produce it.
        controller.pause().stop().destroy();
        assertReboot(shadowOf(list).getNextStartedActivity());
    }

    /** A later unchanged result keeps the reboot flag, and so does recreating the list. */
    @Test
    public void rebootFlagStaysSetAcrossResultsAndRecreation() {
        ActivityController<ProgMenuApp.ProgMenuList> controller = Robolectric.buildActivity(
                ProgMenuApp.ProgMenuList.class, new Intent()).setup();
        ProgMenuApp.ProgMenuList list = controller.get();
        // Position 0, User Activation, reports OemChanged true, which sets the flag.
        list.getListView().performItemClick(null, 0, 0);
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("OemChanged", true));
        // Position 3, Vocoder, then reports false; the test requires that this later false not
        // clear the flag.
        list.getListView().performItemClick(null, 3, 3);
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("OemChanged", false));

        controller.recreate();
        // shadowOf(list) is the destroyed instance; tearing it down for recreation must start
        // nothing.
        assertNull("recreating is no close", shadowOf(list).getNextStartedActivity());
        controller.get().finish();
        controller.pause().stop().destroy();
        // After recreate, controller.get() is the new instance, so the reboot shows the flag was
        // carried into it.
        assertReboot(shadowOf(controller.get()).getNextStartedActivity());
    }

    private static void submit(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.text_edit_content)).setText(text);
        screen.findViewById(R.id.button_save).performClick();
        // Idling runs handler work posted by the save click, such as device replies, before
        // callers assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A null intent throws NullPointerException on getComponent, which still fails the test.
     */
    private static void assertReboot(Intent reboot) {
        assertEquals("com.motorola.pgmsystem.PowerActivity", reboot.getComponent().getClassName());
        assertTrue(reboot.getBooleanExtra("reboot", false));
        assertEquals("NAM Settings", reboot.getStringExtra("reason"));
    }
}
