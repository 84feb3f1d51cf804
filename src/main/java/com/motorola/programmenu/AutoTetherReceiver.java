/*
 * Turns on USB tethering automatically, once, after boot when USB is plugged in, mobile data has
 * connected, Wi-Fi is off and airplane mode is off. Each broadcast updates static flags, so facts
 * from separate boot, USB and connectivity broadcasts add up within the process, and every
 * broadcast re-checks the combined conditions. Nothing happens unless the auto_usb_tether
 * preference is nonzero.
 */
package com.motorola.programmenu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

public class AutoTetherReceiver extends BroadcastReceiver {

  /**
   * Static so the values outlive a single onReceive call; they are lost when the process ends.
   */
  static private int enabled = 0;
  static private boolean booted = false;
  static private boolean usbConnected = false;
  static private boolean wifiConnected = false;
  static private boolean isAirplaneModeOn = false;
  /**
   * Set once tethering is requested and never reset in this class, so tethering is started at most
   * once per process.
   */
  static private boolean tetherEnabled = false;
  /**
   * Set only by a connected mobile broadcast and never cleared here, so a later disconnect does
   * not stop tethering from starting.
   */
  static private boolean defaultMobileDataConnected = false;
  Context mContext;

  @Override
  public void onReceive(Context context, Intent intent) {

    // Stored first because isEnabledOnBoot reads preferences through it.
    mContext = context;
    String action = intent.getAction();

    if (action == null || isEnabledOnBoot() == 0) {
      // If not Enabled in Settings or the action doesn't exist, ignore.
      return;
    }
    Log.d("AutoTether", "onReceive intent: " + action);
    // Check if BOOT is completed
    if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
      booted = true;
      Log.d("AutoTether", "Boot completed with booted: " + booted);
    }

    // Check USB state
    if (action.equals("android.hardware.usb.action.USB_STATE")) {
      Bundle extras = intent.getExtras();
      // A missing connected extra reads as false.
      usbConnected = extras.getBoolean("connected");
      Log.d("AutoTether", "USB is connected: " + usbConnected);
    }

    // check data states
    if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
      Log.v("AutoTether", "onReceive() - " + intent);
      NetworkInfo networkInfo = (NetworkInfo) intent.
                                getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
      if (networkInfo != null) {
        NetworkInfo.State state = networkInfo.getState();
        if ((state.equals(NetworkInfo.State.CONNECTED)) && (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
          Log.v("AutoTether", "Default mobile data is connected!");
          defaultMobileDataConnected = true;
        }
      }
    }

    //START Tethering only booted && USB is connected
    if (booted && usbConnected) {
        if (tetherEnabled == true) {
          Log.d("AutoTether", "Tethering is already enabled!");
          return;
        }

        int airplaneMode = Settings.System.getInt(mContext.getContentResolver(),
            Settings.System.AIRPLANE_MODE_ON, 0);
        isAirplaneModeOn = (airplaneMode == 1);
        Log.d("AutoTether", "Airplane mode is ON: " + isAirplaneModeOn);

        WifiManager mWifiManager = (WifiManager) mContext
            .getSystemService(Context.WIFI_SERVICE);
        int wifiState = mWifiManager.getWifiState();

        // Wifi enabling or enabled counts as connected; any other state clears the flag.
        if (((WifiManager.WIFI_STATE_ENABLING == wifiState) || (WifiManager.WIFI_STATE_ENABLED == wifiState))) {
          Log.d("AutoTether", "wifistate is " + wifiState);
          wifiConnected = true;
        } else {
          wifiConnected = false;
        }
        Log.d("AutoTether", "WiFi is connected: " + wifiConnected);

        // Example: booted, USB connected, mobile data seen, airplane mode 0 and Wi-Fi disabled
        // starts tethering, while Wi-Fi merely enabling is enough to block it.
        if (!isAirplaneModeOn && !wifiConnected && defaultMobileDataConnected) {
          // Called before tetherEnabled is set, because enableUsbTether skips its work once that
          // flag is true.
          enableUsbTether();
          tetherEnabled = true;
        }

    }//END Tethering
  }

  /**
   * Check whether this feature is enabled at settings
   *
   * @return the preference value. 0 disabled, otherwise enabled.
   */
  private int isEnabledOnBoot() {
    SharedPreferences preferences = mContext.getSharedPreferences(
        "pgm_settings", Context.MODE_WORLD_READABLE);
    // Read on every broadcast, so a change to the setting takes effect at the next one; a missing
    // key counts as 0, disabled.
    enabled = preferences.getInt("auto_usb_tether", 0);
    Log.d("AutoTether", "The preferenec value is: " + enabled);
    return enabled;
  }

  /**
   * Enable usb tethering
   *
   */
  private void enableUsbTether()
  {
    if (tetherEnabled == false) {
      ConnectivityManager mConnService = (ConnectivityManager)
                                      mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

      mConnService.setUsbTethering(true);
      Log.d("AutoTether", "Usb tethering is enabled!");
    }
  }
}
