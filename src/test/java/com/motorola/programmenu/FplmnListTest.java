/*
 * Tests for FplmnList, which reads the forbidden PLMN list from the SIM, shows it in a log text
 * view, and clears it with its button. The SIM contents come from the device object the runner
 * provides, and one test replaces its mFplmn bytes by reflection before the screen opens.
 * Main-looper idling after start and after the button lets the SIM replies be handled before the
 * text is read.
 */
package com.motorola.programmenu;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.android.internal.telephony.DeviceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** FplmnList reads EF FPLMN from the SIM, shows the PLMNs and clears the list. */
@RunWith(ProgMenuTestRunner.class)
public class FplmnListTest {

    private static Activity start() {
        Activity a = Robolectric.buildActivity(FplmnList.class).setup().get();
        // The SIM reads answer asynchronously, so the looper is drained before the text is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static String shown(Activity a) {
        return ((TextView) a.findViewById(R.id.loginfo)).getText().toString();
    }

    @Test
    public void showsSimPlmnsAndResetClearsThem() {
        Activity a = start();
        // The SIM holds 310-260, 311-480, 310-12 and an empty entry.
        assertTrue(shown(a), shown(a).contains(
                "PLMN 0: 310-260\nPLMN 1: 311-480\nPLMN 2: 310-12\nPLMN 3: fff-ff\n"));

        a.findViewById(R.id.Button).performClick();
        // Drains the clear and the re-read that follows it before the log text is read.
        shadowOf(Looper.getMainLooper()).idle();

        String text = shown(a);
        assertTrue(text, text.contains("FPLMN has been cleared from SIM"));
        // After clearing, each of the four entries shows fff-ff, the same form the empty entry
        // took in the first read.
        assertTrue(text, text.contains(
                "PLMN 0: fff-ff\nPLMN 1: fff-ff\nPLMN 2: fff-ff\nPLMN 3: fff-ff\n"));
        assertFalse(text, text.contains("310"));
    }

    @Test
    public void fileSizeFromGetResponseSetsHowManyPlmnsAreRead() {
        // A file of five entries: 001-01, 234-150, 505-02, 208-10, 404-45.
        ReflectionHelpers.setField(DeviceStandIn.get(), "mFplmn", new byte[] {0x00, (byte) 0xF1, 0x10,
                0x32, 0x04, 0x51, 0x05, (byte) 0xF5, 0x20, 0x02, (byte) 0xF8, 0x01, 0x04, (byte) 0xF4, 0x54});
        // The field is replaced before start, so the first read sees the new file.
        Activity a = start();
        // The reported length of 15 bytes and the five entries shown tie the number of PLMNs read
        // to the file size, not to a fixed count.
        assertTrue(shown(a), shown(a).contains("fplmn_list_byte_length: 15"));
        assertTrue(shown(a), shown(a).contains("PLMN 0: 001-01\nPLMN 1: 234-150\nPLMN 2: 505-02\n"
                + "PLMN 3: 208-10\nPLMN 4: 404-45\n"));
    }
}
