package com.motorola.programmenu;

import android.content.ContentResolver;
import android.provider.Settings;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The HTTP proxy kept in Settings.Secure http_proxy. */
@RunWith(ProgMenuTestRunner.class)
public class HttpSettingsTest {
    private static final int[] FIELDS = { R.id.http_proxy_field, R.id.http_port_field,
            R.id.http_user_name_field, R.id.http_passwd_field };

    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void storedProxyEditedAndSaved() {
        HttpSettings screen = open("http://user:pass@proxy.example.com:8080");
        assertFields(screen, "http://proxy.example.com", "8080", "user", "pass");
        field(screen, R.id.http_port_field).setText("3128");
        screen.findViewById(R.id.button_save).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("http://user:pass@proxy.example.com:3128",
                Settings.Secure.getString(mResolver, "http_proxy"));
    }

    @Test
    public void storedProxyWithoutUserOrPort() {
        HttpSettings screen = open("proxy.example.com:80");
        assertFields(screen, "proxy.example.com", "80", "", "");
        field(screen, R.id.http_port_field).setText("81");
        screen.findViewById(R.id.button_save).performClick();
        assertEquals("proxy.example.com:81", Settings.Secure.getString(mResolver, "http_proxy"));

        // Without a port nothing can be parsed: the fields stay empty and a toast tells it.
        screen = open("proxy.example.com");
        assertFields(screen, "", "", "", "");
        assertEquals("Unable to get HTTP Proxy Settings", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.findViewById(R.id.button_save).isEnabled());
    }

    @Test
    public void storedUserWithoutPassword() {
        HttpSettings screen = open("user@proxy.example.com:8080");
        assertFields(screen, "proxy.example.com", "8080", "user", "");
        screen = open("http://user@proxy.example.com:8080");
        assertFields(screen, "http://proxy.example.com", "8080", "user", "");
    }

    @Test
    public void validationNamesTheFirstBadField() {
        HttpSettings screen = open(null);
        assertFalse(screen.findViewById(R.id.button_save).isEnabled());
        String[][] cases = {
            { "", "80", "", "", "Proxy" },
            { "u@proxy", "80", "", "", "Proxy" },
            { "proxy", "", "", "", "Port" },
            { "proxy", "80", "", "pw", "User name" },
            { "proxy", "80", "u:x", "pw", "User name" },
            { "proxy", "80", "u", "", "Password" },
        };
        for (String[] c : cases) {
            for (int i = 0; i < FIELDS.length; i++) {
                field(screen, FIELDS[i]).setText(c[i]);
            }
            assertTrue(screen.findViewById(R.id.button_save).isEnabled());
            screen.findViewById(R.id.button_save).performClick();
            assertEquals(c[4] + ": invalid entry",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
        assertFalse(screen.isFinishing());
        assertNull(Settings.Secure.getString(mResolver, "http_proxy"));
    }

    private HttpSettings open(String stored) {
        Settings.Secure.putString(mResolver, "http_proxy", stored);
        return Robolectric.buildActivity(HttpSettings.class).setup().get();
    }

    private static EditText field(HttpSettings screen, int id) {
        return (EditText) screen.findViewById(id);
    }

    private static void assertFields(HttpSettings screen, String... values) {
        for (int i = 0; i < FIELDS.length; i++) {
            assertEquals(values[i], field(screen, FIELDS[i]).getText().toString());
        }
    }
}
