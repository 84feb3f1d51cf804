/*
 * Tests that drive AutoTetherReceiver with real broadcasts through the application, then count how
 * often USB tethering was switched on at a Tethering object registered as the tethering binder.
 * The receiver's preference is an int under auto_usb_tether in pgm_settings. In these tests 1 lets
 * tethering start and 0 keeps it off. Each test resets the receiver's static flags and turns Wi‑Fi
 * off, then sends boot, USB and mobile connectivity broadcasts before checking the count.
 */
package com.motorola.programmenu;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.IIntResultListener;
import android.net.ITetheringConnector;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** AutoTetherReceiver turns USB tethering on after boot with USB and mobile data. */
@RunWith(ProgMenuTestRunner.class)
public class AutoTetherReceiverTest {

    /** The host's tethering service, behind TetheringManager: counts USB tethering turned on. */
    public static class Tethering implements IInterface {
        /**
         * Counts only calls with enable true; a disable call leaves it unchanged.
         */
        int mUsbOn;

        public IBinder asBinder() {
            return null;
        }

        public void setUsbTethering(boolean enable, String pkg, String tag, IIntResultListener listener)
                throws RemoteException {
            if (enable) {
                mUsbOn++;
            }
            // Every call, enabling or not, is answered through the listener with 0.
            listener.onResult(0);
        }
    }

    private final Tethering mTethering = new Tethering();
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Any TetheringManager call reaches mTethering through this proxy.
        ShadowServiceManager.addBinderService(Context.TETHERING_SERVICE, ITetheringConnector.class,
                ReflectionHelpers.createDelegatingProxy(ITetheringConnector.class, mTethering));
        // The receiver keeps its state in statics for the life of the process; each test is a
        // fresh process.
        for (String flag : new String[] {"booted", "usbConnected", "wifiConnected",
                "isAirplaneModeOn", "tetherEnabled", "defaultMobileDataConnected"}) {
            // Each named static is reset by reflection, so a renamed flag makes setUp throw
            // instead of leaving stale state from an earlier test.
            ReflectionHelpers.setStaticField(AutoTetherReceiver.class, flag, false);
        }
        ((WifiManager) mApp.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
    }

    /**
     * commit writes synchronously, so the receiver sees the value on the first broadcast.
     */
    private void setPreference(int value) {
        mApp.getSharedPreferences("pgm_settings", Context.MODE_PRIVATE).edit()
                .putInt("auto_usb_tether", value).commit();
    }

    private void send(Intent intent) {
        mApp.sendBroadcast(intent);
        // Idling the main looper delivers the queued broadcast to the receiver before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Boot, USB connected, mobile data connected. */
    private void bootWithUsbAndMobileData() {
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        send(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true));
        // A connected mobile network, which together with the boot and USB broadcasts above meets
        // the conditions under test.
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(
                ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0,
                        true, NetworkInfo.State.CONNECTED)));
    }

    @Test
    public void turnsUsbTetheringOnOnceAfterBootWithUsbAndMobileData() {
        setPreference(1);
        bootWithUsbAndMobileData();
        assertEquals(1, mTethering.mUsbOn);

        // Repeating the USB connected broadcast after tethering is already on must not turn it on
        // a second time.
        send(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true));
        assertEquals(1, mTethering.mUsbOn);
    }

    @Test
    public void doesNothingWithPreferenceOff() {
        // With the preference at 0, the same three broadcasts leave tethering untouched.
        setPreference(0);
        bootWithUsbAndMobileData();
        assertEquals(0, mTethering.mUsbOn);
    }

    @Test
    public void airplaneModeOrWifiHoldsTetheringBack() {
        setPreference(1);
        // Airplane mode is on before boot, so tethering stays off.
        ShadowSettings.setAirplaneMode(true);
        bootWithUsbAndMobileData();
        assertEquals(0, mTethering.mUsbOn);

        ShadowSettings.setAirplaneMode(false);
        ((WifiManager) mApp.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // Airplane mode is now off but Wi‑Fi is on, and a fresh USB event still does not start
        // tethering.
        send(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true));
        assertEquals(0, mTethering.mUsbOn);
    }
}
