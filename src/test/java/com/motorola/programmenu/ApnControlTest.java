/*
 * Robolectric tests that drive the APN control list and its per-type preference screen by tapping
 * list rows and preferences. They then check four things: what reached the connectivity service,
 * which legacy features the process holds, which alarms were set, and whether default data is on.
 * setUp registers a Connectivity object as the connectivity binder, and it records the
 * capabilities of each network request. Retry alarms are read back from the alarm manager's
 * shadow, and the intent each alarm carries is fed to updateService to show the periodic
 * reconnect.
 */
package com.motorola.programmenu;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.IConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Messenger;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.internal.telephony.PhoneFactoryStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ApnControls, ApnControl and updateService. */
@RunWith(ProgMenuTestRunner.class)
public class ApnControlTest {

    /**
     * The host's connectivity service, behind ConnectivityManager's legacy feature calls: keeps
     * the capabilities of each network request; with mGrant it grants them.
     */
    public static class Connectivity implements IInterface {
        /**
         * Appended in call order and never cleared within a test, so assertRequests can compare
         * request by request against the capabilities it is given.
         */
        final List<NetworkCapabilities> mRequests = new ArrayList<>();
        /**
         * False by default, so requestNetwork returns null; only the test that sets it expects
         * features to end up held afterwards.
         */
        boolean mGrant;

        public IBinder asBinder() {
            return null;
        }

        /**
         * Reached through the delegating proxy registered in setUp; only caps is recorded and
         * every other argument is ignored.
         */
        public NetworkRequest requestNetwork(int uid, NetworkCapabilities caps, int type,
                Messenger messenger, int timeoutSec, IBinder binder, int legacyType, int flags,
                String pkg, String tag) {
            mRequests.add(caps);
            // Granting returns an empty request built from a default builder; refusing returns
            // null.
            return mGrant ? new NetworkRequest.Builder().build() : null;
        }

        /** No expiry of granted requests. */
        public int getRestoreDefaultNetworkDelay(int type) {
            return -1;
        }
    }

    private final Connectivity mConnectivity = new Connectivity();

    @Before
    public void setUp() {
        // Puts mConnectivity behind the connectivity service name so the framework's
        // ConnectivityManager calls land on it; the static map is cleared next so held features
        // from one test cannot inflate the size and emptiness checks of another.
        ShadowServiceManager.addBinderService(Context.CONNECTIVITY_SERVICE, IConnectivityManager.class,
                ReflectionHelpers.createDelegatingProxy(IConnectivityManager.class, mConnectivity));
        // The features this process holds (static in the framework).
        ReflectionHelpers.<Map<?, ?>>getStaticField(ConnectivityManager.class, "sLegacyRequests")
                .clear();
    }

    /**
     * Reads the same static map on each call, so it reflects features the app has taken and
     * released since setUp.
     */
    private static Map<?, ?> heldFeatures() {
        return ReflectionHelpers.getStaticField(ConnectivityManager.class, "sLegacyRequests");
    }

    /**
     * Builds a fresh ApnControls list, clicks row position with a view inflated from the adapter,
     * and returns the intent that click started; the tests below show row 0 is internet, row 1 IMS
     * and row 2 the APN edit entry.
     */
    private static Intent tapEntry(int position) {
        ListActivity list = Robolectric.buildActivity(ApnControls.class).setup().get();
        ListView lv = list.getListView();
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        return shadowOf(list).getNextStartedActivity();
    }

    /**
     * The intent's type extra picks the APN type the retry alarm targets, as the fota and ims
     * tests show.
     */
    private static PreferenceActivity startApnControl(Intent intent) {
        return Robolectric.buildActivity(ApnControl.class, intent).setup().get();
    }

    /** Taps the preference with this key in the screen's list, as the user does. */
    private static void tap(PreferenceActivity a, String key) {
        ListView lv = a.getListView();
        ListAdapter adapter = lv.getAdapter();
        // Walks adapter items rather than child views, so a preference is found whether or not it
        // is laid out; the click passes no view and uses the index as both position and id.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                lv.performItemClick(null, i, i);
                return;
            }
        }
        // A key with no matching preference fails the test here instead of silently clicking
        // nothing.
        throw new AssertionError("no preference " + key);
    }

    /**
     * Alarms set through the application's AlarmManager are recorded here, whichever activity or
     * service instance set them.
     */
    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * The count is checked first, then the i-th recorded request must carry the i-th capability;
     * assertRequests(IMS, IMS) needs exactly two requests, both with IMS.
     */
    private void assertRequests(int... capabilities) {
        assertEquals(capabilities.length, mConnectivity.mRequests.size());
        for (int i = 0; i < capabilities.length; i++) {
            assertTrue(mConnectivity.mRequests.get(i).hasCapability(capabilities[i]));
        }
    }

    private static boolean defaultApnOn() {
        return PhoneFactoryStandIn.getPhoneBase().mDataConnectionTracker.getAnyDataEnabled();
    }

    @Test
    public void imsRetryStartsImsAndItsAlarmServiceStartsItAgain() {
        // Row 1 starts the apncontrol action with type ims, and that same intent opens the screen.
        Intent intent = tapEntry(1);
        assertEquals("com.motorola.pgmsystem.apncontrol", intent.getAction());
        assertEquals("ims", intent.getStringExtra("type"));
        PreferenceActivity a = startApnControl(intent);

        tap(a, "ims");
        // The retry box is checked after ims, so the target box is already on when the alarm is
        // scheduled.
        tap(a, "period_checkbox");

        // Still one request: checking the retry box schedules an alarm but does not ask for the
        // feature itself.
        assertRequests(NetworkCapabilities.NET_CAPABILITY_IMS);
        ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        assertEquals(10000, alarm.getIntervalMs());
        // The default interval of 10000 ms sets both the repeat and the first trigger, one
        // interval after now on the elapsed-realtime clock.
        assertEquals(SystemClock.elapsedRealtime() + 10000, alarm.getTriggerAtMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(new ComponentName(a, updateService.class), fired.getComponent());
        // Running updateService with the alarm's own intent, start id 1, stands for one alarm
        // firing; its ims type yields the second IMS request.
        Robolectric.buildService(updateService.class, fired).create().startCommand(0, 1);
        assertRequests(NetworkCapabilities.NET_CAPABILITY_IMS, NetworkCapabilities.NET_CAPABILITY_IMS);
    }

    @Test
    public void eachApnTypeStartsItsFeatureAndUncheckingStopsIt() {
        // Grant requests here so the three features actually become held.
        mConnectivity.mGrant = true;
        PreferenceActivity a = startApnControl(new Intent());
        tap(a, "fota");
        tap(a, "cbs");
        tap(a, "ims");
        assertRequests(NetworkCapabilities.NET_CAPABILITY_FOTA,
                NetworkCapabilities.NET_CAPABILITY_CBS, NetworkCapabilities.NET_CAPABILITY_IMS);
        // One held entry per feature: fota, cbs and ims.
        assertEquals(3, heldFeatures().size());

        // A second tap on each box unchecks it and releases its feature, leaving nothing held.
        tap(a, "fota");
        tap(a, "cbs");
        tap(a, "ims");
        assertTrue(heldFeatures().isEmpty());
    }

    @Test
    public void retryAlarmFollowsTargetBoxRetryBoxAndInterval() {
        Intent intent = new Intent("com.motorola.pgmsystem.apncontrol").putExtra("type", "fota");
        PreferenceActivity a = startApnControl(intent);
        // The retry box on its own sets no alarm because the fota box is still unchecked.
        tap(a, "period_checkbox");
        assertNull(alarms().peekNextScheduledAlarm());

        // Checking the target box with the retry box already on schedules the alarm, carrying type
        // fota.
        tap(a, "fota");
        ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals("fota", shadowOf(alarm.operation).getSavedIntent().getStringExtra("type"));

        tap(a, "list_pref");
        AlertDialog intervals = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the interval list; the alarm is then rescheduled with a 30000 ms interval.
        intervals.getListView().performItemClick(null, 1, 1);
        // The choice closes the dialog from a runnable posted to its decor view, which does not run
        // here.
        intervals.dismiss();
        // Runs the work posted by the choice and the dismiss before the alarm is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, alarms().peekNextScheduledAlarm().getIntervalMs());

        // Unchecking the target box cancels the alarm even though the retry box stays checked.
        tap(a, "fota");
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void uncheckingRetryAfterRecreateStopsTheRunningAlarm() {
        Intent intent = new Intent("com.motorola.pgmsystem.apncontrol").putExtra("type", "ims");
        PreferenceActivity a = startApnControl(intent);
        tap(a, "ims");
        tap(a, "period_checkbox");
        assertEquals(1, alarms().getScheduledAlarms().size());

        // A second activity instance with the same intent must find and cancel the alarm the first
        // instance set, so cancelling cannot rely on anything kept only in the first activity
        // object.
        a = startApnControl(intent);
        tap(a, "period_checkbox");
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void internetEntryMenuAndInternetRetryDriveTheDefaultApn() {
        Intent intent = tapEntry(0);
        assertEquals("internet", intent.getStringExtra("type"));
        PreferenceActivity a = startApnControl(intent);
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        // The options menu's first item is Init APN states.
        MenuItem init = menu.getItem(0);
        assertEquals("Init APN states", init.getTitle().toString());

        // Init turns the default APN off; the internet box then switches it on and off again.
        a.onOptionsItemSelected(init);
        assertFalse(defaultApnOn());
        tap(a, "internet");
        assertTrue(defaultApnOn());
        tap(a, "internet");
        assertFalse(defaultApnOn());

        tap(a, "internet");
        tap(a, "period_checkbox");
        // Init runs again after the retry is set up, yet an alarm is still scheduled for the next
        // step to fire.
        a.onOptionsItemSelected(init);
        Intent fired = shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent();
        // Firing the internet alarm turns default data back on through ApnControl rather than
        // through a feature request, so no network request is recorded.
        Robolectric.buildService(updateService.class, fired).create().startCommand(0, 1);
        assertTrue(defaultApnOn());
        assertTrue(mConnectivity.mRequests.isEmpty());
    }

    @Test
    public void apnConfigEditSendsAllApnEdit() {
        // Row 2 sends an implicit allapnedit action with no component set.
        Intent intent = tapEntry(2);
        assertEquals("com.motorola.pgmsystem.allapnedit", intent.getAction());
        assertNull(intent.getComponent());
    }
}
