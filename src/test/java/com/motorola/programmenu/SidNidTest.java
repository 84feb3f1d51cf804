/*
 * Runs the SID/NID pair screens end to end under Robolectric. Each test first passes the code
 * check with enterSpc(-1), builds SIDNIDPairsForm, taps one pair button and opens the
 * MultilineEntryForm that the tap starts. The same start Intent is opened again later, so each new
 * form reads the pairs back and shows what an earlier Done wrote. Some tests change the shared
 * static SecurityApp.sSpcLockCode so that the next write is refused. The open, set, done, text and
 * idle helpers come from NamFormTest.
 */
package com.motorola.programmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.motorola.programmenu.NamFormTest.done;
import static com.motorola.programmenu.NamFormTest.enterSpc;
import static com.motorola.programmenu.NamFormTest.idle;
import static com.motorola.programmenu.NamFormTest.open;
import static com.motorola.programmenu.NamFormTest.set;
import static com.motorola.programmenu.NamFormTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SID/NID pairs: SIDNIDPairsForm and MultilineEntryForm's pair form (AppId 7). */
@RunWith(ProgMenuTestRunner.class)
public class SidNidTest {

    /** Taps the pair's button on SIDNIDPairsForm and returns the pair form it starts. */
    private static Intent pair(SIDNIDPairsForm pairs, int button) {
        // The click only records the started Intent in Robolectric; no MultilineEntryForm exists
        // until the Intent is passed to open.
        pairs.findViewById(button).performClick();
        return shadowOf(pairs).getNextStartedActivity();
    }

    private static void assertPair(Intent start, String title, String sid, String nid) {
        // Each call builds a fresh form from the Intent, so the values checked come from a new
        // read of the pairs, not from a form already on screen.
        Activity form = open(start).get();
        assertEquals(title, text(form, R.id.title_text));
        assertEquals(sid, text(form, R.id.text_edit_field1));
        assertEquals(nid, text(form, R.id.text_edit_field2));
    }

    @Test
    public void pairIsEditedAndWritten() {
        enterSpc(-1); // the code check in front of the program menu list, which opens the pairs
        SIDNIDPairsForm pairs = Robolectric.buildActivity(SIDNIDPairsForm.class).setup().get();
        Intent start = pair(pairs, R.id.button_sidnid1);
        MultilineEntryForm form = open(start).get();
        // Button 1 gives "Pair 1 of 20". 4144 and 65535 are the values pair 1 starts with.
        assertEquals("SID/NID Pair 1 of 20", text(form, R.id.title_text));
        assertEquals("4144", text(form, R.id.text_edit_field1));
        assertEquals("65535", text(form, R.id.text_edit_field2));

        set(form, R.id.text_edit_field1, "32767");
        set(form, R.id.text_edit_field2, "0");
        done(form);
        assertTrue(form.isFinishing());
        // Robolectric does not route the result back by itself, so the test hands the form's
        // result Intent to the pairs screen. The pairs screen then sets its own result.
        shadowOf(pairs).receiveResult(start, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        // OemChanged is true here because the pair really changed, from 4144/65535 to 32767/0.
        assertTrue(shadowOf(pairs).getResultIntent().getBooleanExtra("OemChanged", false));

        assertPair(start, "SID/NID Pair 1 of 20", "32767", "0");
        // Pair 2 still reads 0/65535, so the write changed only pair 1.
        assertPair(pair(pairs, R.id.button_sidnid2), "SID/NID Pair 2 of 20", "0", "65535");
    }

    /** SID and NID checks, an unchanged pair that closes without a write, and a refused write. */
    @Test
    public void pairErrors() {
        enterSpc(-1);
        SIDNIDPairsForm pairs = Robolectric.buildActivity(SIDNIDPairsForm.class).setup().get();
        Intent start = pair(pairs, R.id.button_sidnid20);
        MultilineEntryForm form = open(start).get();
        // Each row holds a SID, a NID and the field the error names. 32767 and 65535 are accepted
        // elsewhere in these tests, so 32768 and 65536 sit one past each range. Empty fields are
        // rejected too.
        String[][] rows = {{"32768", "1", "SID"}, {"", "1", "SID"}, {"1", "65536", "NID"}, {"1", "", "NID"}};
        for (String[] row : rows) {
            set(form, R.id.text_edit_field1, row[0]);
            set(form, R.id.text_edit_field2, row[1]);
            done(form);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The dialog's title repeats the form's title for pair 20.
            assertEquals("SID/NID Pair 20 of 20", shadowOf(dialog).getTitle().toString());
            assertEquals(row[2] + ": " + form.getString(R.string.err_invalid_entry),
                    shadowOf(dialog).getMessage().toString());
            // The dialog is closed so that the next row's Done can raise a new one.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        set(form, R.id.text_edit_field1, "0");
        set(form, R.id.text_edit_field2, "65535");
        // 0/65535 are pair 20's starting values, so nothing has changed and Done closes the form
        // without writing.
        done(form);
        assertTrue(form.isFinishing());
        // The default of true makes the check fail if the extra is missing, so this proves the
        // extra is present and set to false.
        assertFalse(shadowOf(form).getResultIntent().getBooleanExtra("OemChanged", true));

        SecurityApp.sSpcLockCode = "999999"; // a code the device does not hold
        // The form is opened after the code changed, so its Done sends the wrong code.
        form = open(start).get();
        set(form, R.id.text_edit_field1, "1");
        done(form);
        assertTrue(ShadowToast.showedToast(form.getString(R.string.err_sidnid_info_set)));
        // A refused write leaves the form open rather than finishing it.
        assertFalse(form.isFinishing());
        // A fresh read still shows pair 20 as 0/65535, so the refused value 1 was never stored.
        assertPair(start, "SID/NID Pair 20 of 20", "0", "65535");
    }

    /** A refused write leaves Done and Cancel on, and Done with the right code then writes the pair. */
    @Test
    public void refusedPairWriteCanBeTriedAgain() {
        enterSpc(-1);
        // Keeps the code that enterSpc set, so it can be put back after the refused write.
        String spc = SecurityApp.sSpcLockCode;
        SIDNIDPairsForm pairs = Robolectric.buildActivity(SIDNIDPairsForm.class).setup().get();
        Intent start = pair(pairs, R.id.button_sidnid3);
        // The code is changed after the pairs screen opened but before the form opens, so only the
        // form's write meets it.
        SecurityApp.sSpcLockCode = "999999";
        MultilineEntryForm form = open(start).get();
        set(form, R.id.text_edit_field1, "5");
        done(form);
        assertTrue(ShadowToast.showedToast(form.getString(R.string.err_sidnid_info_set)));
        assertTrue(form.findViewById(R.id.button_save).isEnabled());
        assertTrue(form.findViewById(R.id.button_cancel).isEnabled());

        // The form is not reopened. The next Done still succeeds, so the form reads the code again
        // on each Done.
        SecurityApp.sSpcLockCode = spc;
        done(form);
        assertTrue(form.isFinishing());
        // Pair 3 now holds SID 5. Its NID keeps the starting value 65535 because only field 1 was
        // set.
        assertPair(start, "SID/NID Pair 3 of 20", "5", "65535");
    }

    /** Done tapped before the pairs arrive leaves both buttons on for a Done once they are there. */
    @Test
    public void doneBeforeThePairsArriveCanBeTappedAgain() {
        enterSpc(-1);
        SIDNIDPairsForm pairs = Robolectric.buildActivity(SIDNIDPairsForm.class).setup().get();
        Intent start = pair(pairs, R.id.button_sidnid4);
        // Only created: the pairs reply still waits on the main looper.
        MultilineEntryForm form = Robolectric.buildActivity(MultilineEntryForm.class, start).create().get();
        // The form is created but the pairs reply has not been handled yet, so the field is still
        // blank.
        assertEquals("", text(form, R.id.text_edit_field1));
        done(form);
        // By the time done returns, the pending reply has filled in pair 4's starting SID 0. The
        // earlier Done neither wrote nor closed the form.
        assertEquals("0", text(form, R.id.text_edit_field1));
        assertTrue(form.findViewById(R.id.button_save).isEnabled());
        assertTrue(form.findViewById(R.id.button_cancel).isEnabled());
        assertFalse(form.isFinishing());
    }

    /** The form keeps the 20 pairs across recreation as the converter's bytes and writes them all back. */
    @Test
    public void pairsSurviveRecreation() {
        enterSpc(-1);
        SIDNIDPairsForm pairs = Robolectric.buildActivity(SIDNIDPairsForm.class).setup().get();
        Intent start = pair(pairs, R.id.button_sidnid2);
        ActivityController<MultilineEntryForm> controller = open(start);
        // Destroys and re-creates the activity, so the pairs must come back from the saved state.
        controller.recreate();
        // Runs the main looper's pending messages left by the recreation.
        idle();
        MultilineEntryForm form = controller.get();
        assertEquals("SID/NID Pair 2 of 20", text(form, R.id.title_text));
        set(form, R.id.text_edit_field1, "7");
        set(form, R.id.text_edit_field2, "8");
        done(form);
        assertTrue(form.isFinishing());

        assertPair(start, "SID/NID Pair 2 of 20", "7", "8");
        // Pair 1 keeps 4144/65535. Writing all 20 restored pairs back did not overwrite the other
        // pairs.
        assertPair(pair(pairs, R.id.button_sidnid1), "SID/NID Pair 1 of 20", "4144", "65535");
    }
}
