/*
 * Brings individual mobile data connections up and down by hand from a preference screen, and
 * repeatedly starts updateService through an alarm. Clicks on the fota, cbs, ims and vzw800
 * checkboxes go through getFeatureFromKey to ConnectivityManager, while the internet checkbox
 * drives the telephony service directly. The target type from the launching intent picks which
 * checkbox, together with period_checkbox, governs the repeating alarm, and the list preference
 * sets its interval in seconds. The pending field is shared: constructPendingIntent rebuilds it
 * with the target type, and every cancel call uses whatever it holds at that moment.
 */
package com.motorola.programmenu;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.android.internal.telephony.ITelephony;

public class ApnControl  extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

  /**
   * Checkbox whose key equals mTarget; the alarm may run only while both it and retry_checkbox are
   * checked.
   */
  private CheckBoxPreference tgt_checkbox;
  private CheckBoxPreference retry_checkbox;

  private AlarmManager mAlarmManager;
  private PendingIntent pending;

  public PreferenceGroup apnList;

  /**
   * Alarm period in seconds, replaced by onPreferenceChange; setAlarm multiplies it by 1000, so 10
   * gives a first run and a repeat every 10000 ms.
   */
  private int update_interval = 10; // default value is 10 second

  /**
   * Target type from the intent extra named type, falling back to ims when the extra is absent; it
   * serves both as a preference key and as the extra handed to updateService.
   */
  private String mTarget = null;

  /**
   * Called when the activity is first created.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    addPreferencesFromResource(R.layout.main);
    mAlarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
    // Same intent and request code as constructPendingIntent, without replacing it, so this
    // instance can cancel an alarm that an earlier instance started.
    pending = PendingIntent.getService(this, 0, new Intent(this, updateService.class), 0);

    apnList = (PreferenceGroup) findPreference("apn_list");

    // create the checkbox to control the selected pdn available type, default
    // is IMS
    retry_checkbox = (CheckBoxPreference) findPreference("period_checkbox");
    Intent intent = getIntent();

    if (intent != null) {
      mTarget = intent.getStringExtra("type");
      if (mTarget == null) {
        mTarget = "ims";
      }
    }

    tgt_checkbox = (CheckBoxPreference) findPreference(mTarget);

    retry_checkbox.setSummary("select peroidically connect to " + mTarget + " pdn");

    ListPreference listPref = (ListPreference) findPreference("list_pref");
    listPref.setOnPreferenceChangeListener(this);
  }

  @Override
  public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
      Preference preference) {

    if (preference instanceof CheckBoxPreference) {
      CheckBoxPreference pref = (CheckBoxPreference) preference;
      String key = preference.getKey();

      // Each of these keys maps to a feature name; checking the box starts that feature and
      // unchecking stops it.
      if (key.equals("fota") || key.equals("cbs") || key.equals("ims") || key.equals("vzw800")) {
        String feature = null;
        feature = getFeatureFromKey(key);
        startFeature(pref.isChecked(), feature);
      }
      else if (key.equals("internet")) {
        enableDefaultApn(pref.isChecked());
      }
      else if (key.equals("period_checkbox")) {
        // make sure another checkbox which selects
        // the APN type is checked
        if (pref.isChecked() && tgt_checkbox.isChecked()) {

          Log.v("PGM.APNCTRL", "starting retry timer every "
              + update_interval + " second(s)");

          // Any alarm already held by pending is dropped before a fresh one is scheduled.
          mAlarmManager.cancel(pending);

          // timer and the corresponding pending intent
          setAlarm();
        } else {
          mAlarmManager.cancel(pending);
        }
      }

      // configure the periodic timer based on the APN type
      if (key.equals(mTarget)) {
        if (tgt_checkbox.isChecked() && retry_checkbox.isChecked()) {
          setAlarm();
        } else {
          mAlarmManager.cancel(pending);
        }
      }

    }

    // Returning true marks every click as handled, including clicks on preferences that are not
    // checkboxes.
    return true;
  }

  // get network features from the APN type
  public static String getFeatureFromKey(String key) {
    // Returns null for a null key or for any key outside the four known ones; startFeature then
    // does nothing.
    String feature = null;

    if (key == null) {
      feature = null;
    } else if (key.equals("fota")) {
      feature = "enableFOTA";
    } else if (key.equals("ims")) {
      feature = "enableIMS";
    } else if (key.equals("cbs")) {
      feature = "enableCBS";
    } else if (key.equals("vzw800")) {
      feature = "enable800APN";
    }

    return feature;
  }

  @Override
  public boolean onPreferenceChange(Preference pref, Object newVal) {
    // The new list value must be a plain integer in text form; otherwise Integer.parseInt throws
    // NumberFormatException and the interval stays unchanged.
    String newInterval = newVal.toString();
    // Change the interval to be the new value
    update_interval = Integer.parseInt(newInterval);
    // A running alarm is rescheduled at once with the new period; when either checkbox is clear,
    // the value is only stored for the next start.
    if ((retry_checkbox != null)&&(tgt_checkbox != null)) {
      if ((retry_checkbox.isChecked())&&(tgt_checkbox.isChecked())) {
        mAlarmManager.cancel(pending);
        setAlarm();
      }
    }
    return true;
  }

  private void setAlarm() {
    // The pending intent is rebuilt first so that the alarm carries the current target type to
    // updateService.
    constructPendingIntent(mTarget);

    // calculate the correct start time
    long base = SystemClock.elapsedRealtime();
    // Example: at elapsed time 50000 ms with an interval of 10, the first run is at 60000 ms and
    // then every 10000 ms; ELAPSED_REALTIME alarms do not wake a sleeping device.
    base += update_interval*1000;

    mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
    base,
    update_interval*1000,
    pending);
  }

  private void startFeature(boolean enabled, String feature) {
    ConnectivityManager mConnService = (ConnectivityManager)
                                       getSystemService(CONNECTIVITY_SERVICE);
    // A null feature from an unknown key, or a missing connectivity service, makes this a no-op.
    if ((mConnService != null)&&(feature != null)) {
      if (enabled) {
        Log.v("PGM.APNCTRL", "startUsingNetworkFeature feature:" + feature);
        mConnService.startUsingNetworkFeature(0, feature);
      } else {
        Log.v("PGM.APNCTRL", "stopUsingNetworkFeature feature:" + feature);
        mConnService.stopUsingNetworkFeature(0, feature);
      }
    }
  }

  /**
   * Static, so it needs no activity state; it looks up the telephony binder itself and does
   * nothing if that service is not registered.
   */
  static void enableDefaultApn(boolean enabled) {
    ITelephony itelephony = ITelephony.Stub.asInterface(ServiceManager.getService(
                            Context.TELEPHONY_SERVICE));
    if (itelephony != null) {
      try {
        if (enabled) {
          Log.v("PGM.APNCTRL", "enabling default APN");
          itelephony.enableApnType("default");
        } else {
          Log.v("PGM.APNCTRL", "disabling default APN");
          itelephony.disableApnType("default");
        }
      } catch (RemoteException ex) {
        // Remote failures are only logged, so the checkbox keeps its new state even when the call
        // failed.
        Log.e("PGM.APNCTRL", "Internet PDN activated remote exception");
      }
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    // Only one item is added, so onOptionsItemSelected treats any selection as this reset.
    menu.add("Init APN states");
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {

    // The reset only disables the default APN.
    enableDefaultApn(false);

    ConnectivityManager mConnService = (ConnectivityManager)
                                       getSystemService(CONNECTIVITY_SERVICE);

    return true;
}

  // this has to be called before the AlarmManager is setRepeating()
  public void constructPendingIntent(String value) {
    // Extras take no part in PendingIntent matching, so FLAG_CANCEL_CURRENT cancels the intent
    // made in onCreate or by an earlier call, and pending is replaced with one that holds the
    // given type.
    Intent intent = new Intent(this, updateService.class);
    intent.putExtra("type", value);
    pending = PendingIntent.getService(this, 0, intent,
                                      PendingIntent.FLAG_CANCEL_CURRENT);
  }
}
