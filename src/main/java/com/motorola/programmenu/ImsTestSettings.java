/*
 * Shows a test screen whose radio groups each mirror one device setting: NV item 43 through
 * CDMAPhoneNVInfo, the enabled state of two app components, the persist.radio.test-csim property,
 * and two Settings.Secure values. onCreate builds the views and attaches the listeners, and
 * onResume calls update(), which reads each setting and checks the matching button. Listeners turn
 * a choice into a write: the NV item and the property are written directly, the rest by
 * broadcasting a "com.motorola.pgmsystem.command" intent whose "command" extra names the change.
 * mImsEnabled and mSimEnabled are filled by the read helpers and compared by the listeners, so a
 * read must come before a change. A separate pair of text fields sets any system property by name.
 */
package com.motorola.programmenu;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.android.internal.telephony.cdma.CDMAPhoneNVInfo;

public class ImsTestSettings extends Activity {
    /**
     * Stays true until mCheckGroup reports its first real selection. That selection comes from the
     * update() run by onResume, not from the user, so it is skipped without writing the NV item.
     */
    private boolean mInitial = true;

    /**
     * Last state read by isImsAppEnalbed(). mImsAppListener compares a choice against it, so a
     * broadcast goes out only when the choice differs. update() refreshes it before checking the
     * button, so the listener sees a current value.
     */
    private boolean mImsEnabled = true;
    /**
     * Same role as mImsEnabled for the SIM UI component, filled by isSimAppEnalbed() and compared
     * in mSimAppListener.
     */
    private boolean mSimEnabled = true;

    private TextView mTitleText;
    private RadioGroup mCheckGroup;
    private RadioGroup mImsEnabledGroup;
    private RadioGroup mSimEnabledGroup;
    private RadioGroup mCsimCheckGroup;
    private RadioGroup mDnsOverrideGroup;
    private RadioGroup mDataStallDetectionGroup;
    private Button mButtonBack;

    /**
     * When this is null, update() leaves mCheckGroup untouched and mListener writes nothing.
     */
    private CDMAPhoneNVInfo mNvInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature must be requested before setContentView, and the custom title layout
        // can only be installed after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.ims_settings_form);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_form);

        mNvInfo = CDMAPhoneNVInfo.getInstance();

        setupView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reading on every resume makes changes made elsewhere while this screen was paused
        // show up.
        update();
    }

    private void setupView() {
        mTitleText = (TextView) findViewById(R.id.title_text);
        mTitleText.setText(R.string.ims_test_settings_title);

        mCheckGroup = (RadioGroup) findViewById(R.id.ims_test_check);
        mCheckGroup.setOnCheckedChangeListener(mListener);

        mImsEnabledGroup = (RadioGroup) findViewById(R.id.ims_app_enabled);
        mImsEnabledGroup.setOnCheckedChangeListener(mImsAppListener);

        mSimEnabledGroup = (RadioGroup) findViewById(R.id.sim_app_enabled);
        mSimEnabledGroup.setOnCheckedChangeListener(mSimAppListener);

        mCsimCheckGroup = (RadioGroup) findViewById(R.id.csim_check_enabled);
        mCsimCheckGroup.setOnCheckedChangeListener(mCsimCheckListener);

        mDnsOverrideGroup = (RadioGroup) findViewById(R.id.default_dns_override);
        mDnsOverrideGroup.setOnCheckedChangeListener(mDnsOverrideListener);

        mDataStallDetectionGroup = (RadioGroup) findViewById(R.id.data_stall_detection);
        mDataStallDetectionGroup.setOnCheckedChangeListener(mDataStallDetectionListener);

        // Writes the property named in one field with the value in the other. If either field is
        // empty, nothing is set and no toast is shown.
        Button propSet = (Button)findViewById(R.id.radio_prop_set);
        propSet.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                TextView prop = (TextView)findViewById(R.id.radio_prop_name);
                TextView value = (TextView)findViewById(R.id.radio_prop_value);
                if (!TextUtils.isEmpty(prop.getText()) && !TextUtils.isEmpty(value.getText())) {
                    SystemProperties.set(prop.getText().toString(), value.getText().toString());
                    Toast.makeText(getBaseContext(), "property " +
                                    prop.getText().toString() + "=" + value.getText().toString() +
                                    " set",
                                    Toast.LENGTH_SHORT).show();
                }
            }
        });

        mButtonBack = (Button) findViewById(R.id.button_back);
        mButtonBack.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ImsTestSettings.this.finish();
            }
        });
    }

    /**
     * Each check() below fires that group's listener, so the listeners must tell these
     * programmatic selections apart from user choices.
     */
    private void update() {
        if (mNvInfo != null) {
            try {
                // If the read throws RemoteException, the group is cleared so that neither state
                // is shown.
                boolean value = mNvInfo.getPhoneNVInfoBoolean(43);
                Log.e("PGM.IMS", "VALUE=" + value);
                if (value) {
                    mCheckGroup.check(R.id.ims_test_enable);
                } else {
                    mCheckGroup.check(R.id.ims_test_disable);
                }

            } catch (RemoteException e) {
                Log.e("PGM.IMS", "Exception while getting the value.");
                mCheckGroup.clearCheck();
            }
        }
        if (isImsAppEnalbed()) {
            mImsEnabledGroup.check(R.id.ims_app_enable);
        } else {
            mImsEnabledGroup.check(R.id.ims_app_disable);
        }
        if (isSimAppEnalbed()) {
            mSimEnabledGroup.check(R.id.sim_app_enable);
        } else {
            mSimEnabledGroup.check(R.id.sim_app_disable);
        }

        // The mapping is inverted: a property value of true checks the "disable" button. For
        // example, true gives csim_check_disable, while false or unset gives csim_check_enable.
        boolean testSim = SystemProperties.getBoolean(
                "persist.radio.test-csim", false);
        if (testSim) {
            mCsimCheckGroup.check(R.id.csim_check_disable);
        } else {
            mCsimCheckGroup.check(R.id.csim_check_enable);
        }

        if (isDnsOverriden()) {
            mDnsOverrideGroup.check(R.id.dns_override_enable);
        } else {
            mDnsOverrideGroup.check(R.id.dns_override_disable);
        }

        if (isDataStallDetectionDisabled()) {
            mDataStallDetectionGroup.check(R.id.data_stall_disable);
        } else {
            mDataStallDetectionGroup.check(R.id.data_stall_enable);
        }
    }

    /**
     * COMPONENT_ENABLED_STATE_ENABLED and COMPONENT_ENABLED_STATE_DEFAULT both count as enabled,
     * and any other state counts as disabled. The result is also stored in mImsEnabled.
     */
    private boolean isImsAppEnalbed() {
        PackageManager pm = getPackageManager();
        ComponentName comp = new ComponentName("com.motorola.android.server.ims",
                "com.motorola.android.server.ims.IMSCServer");
        int state = pm.getComponentEnabledSetting(comp);
        Log.e("PGM.IMS", "IMS App Package state=" + state);
        if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED ||
            state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            mImsEnabled = true;
        } else {
            mImsEnabled = false;
        }
        return mImsEnabled;
    }

    private boolean isSimAppEnalbed() {
        PackageManager pm = getPackageManager();
        ComponentName comp = new ComponentName("com.motorola.motosimuihelper",
                "com.motorola.motosimuihelper.PhoneBroadcastReceiver");
        int state = pm.getComponentEnabledSetting(comp);
        Log.e("PGM.IMS", "SIM UI App Package state=" + state);
        if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED ||
            state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            mSimEnabled = true;
        } else {
            mSimEnabled = false;
        }
        return mSimEnabled;
    }
 
    /**
     * Only sends the request. The change is made by whatever receives the broadcast, and this
     * screen learns the outcome on a later isImsAppEnalbed() read.
     */
    private void updateImsApp(boolean enable) {
        Intent i = new Intent("com.motorola.pgmsystem.command");
        if (i != null) {
            i.putExtra("source", "from_program_menu");
            if (enable) {
                i.putExtra("command", "ims_on");
            } else {
                i.putExtra("command", "ims_off");
            }
            sendBroadcast(i);
        }
    }

    private void updateSimApp(boolean enable) {
        Intent i = new Intent("com.motorola.pgmsystem.command");
        if (i != null) {
            i.putExtra("source", "from_program_menu");
            if (enable) {
                i.putExtra("command", "simui_on");
            } else {
                i.putExtra("command", "simui_off");
            }
            sendBroadcast(i);
        }
    }

    private void updateDnsOverride(boolean enable) {
        Intent i = new Intent("com.motorola.pgmsystem.command");
        if (i != null) {
            i.putExtra("source", "from_program_menu");
            if (enable) {
                i.putExtra("command", "dns_override_on");
            } else {
                i.putExtra("command", "dns_override_off");
            }
            sendBroadcast(i);
        }
    }

    /**
     * Any non-empty value of default_dns_server counts as overridden. A null or empty value counts
     * as not overridden.
     */
    private boolean isDnsOverriden() {
        String value = Settings.Secure.getString(getContentResolver(),
                "default_dns_server");
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        return true;
    }

    /**
     * Detection counts as disabled whenever pdp_watchdog_trigger_packet_count holds a non-empty
     * value, so clearing that setting reads as enabled.
     */
    private boolean isDataStallDetectionDisabled() {
        String value = Settings.Secure.getString(getContentResolver(),
                "pdp_watchdog_trigger_packet_count");
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        return true;
    }

    /**
     * Note the inversion: disable=true sends "data_stall_off" and false sends "data_stall_on".
     */
    private void updateDataStallDetection(boolean disable) {
        Intent i = new Intent("com.motorola.pgmsystem.command");
        if (i != null) {
            i.putExtra("source", "from_program_menu");
            if (disable) {
                i.putExtra("command", "data_stall_off");
            } else {
                i.putExtra("command", "data_stall_on");
            }
            sendBroadcast(i);
        }
    }

    /**
     * Writes NV item 43 as true only for ims_test_enable, and as false for any other selected
     * button.
     */
    RadioGroup.OnCheckedChangeListener mListener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            Log.e("PGM.IMS", "CHANGED=" + checkedId);
            // clearCheck() reports -1 and check() first reports the button it unchecks; neither
            // is a choice.
            if (checkedId == -1 || !((RadioButton) group.findViewById(checkedId)).isChecked()) {
                return;
            }
            // At first time, it should be skipped.
            if (mInitial) {
                mInitial = false;
            }  else {
                if (mNvInfo != null) {
                    boolean enable = false;
                    if (checkedId == R.id.ims_test_enable) {
                        enable = true;
                    }
                    mNvInfo.setPhoneNVInfo(43, enable);
                    // Re-reads the item so the buttons show what was actually stored, not only
                    // what was chosen.
                    update();
                }
            }
        }
    };

    RadioGroup.OnCheckedChangeListener mImsAppListener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            Log.e("PGM.IMS", "IMS App changed=" + checkedId);
            // check() first reports the button it unchecks; only a checked button is a choice.
            if (!((RadioButton) group.findViewById(checkedId)).isChecked()) {
                return;
            }
            boolean isEnalbed = false;
            if (checkedId == R.id.ims_app_enable) {
                isEnalbed = true;
            }
            // Don't make any changes if there is no state change.
            if (isEnalbed != mImsEnabled) {
                updateImsApp(isEnalbed);
            }
            // sendBroadcast returns before any receiver runs, so this may still read the old state
            // and re-check the old button. That re-check reports the unchecked button, skipped
            // above, then the re-checked one, which matches mImsEnabled and sends nothing.
            update();
        }
    };

    RadioGroup.OnCheckedChangeListener mSimAppListener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            Log.e("PGM.IMS", "SIM UI App changed=" + checkedId);
            // check() first reports the button it unchecks; only a checked button is a choice.
            if (!((RadioButton) group.findViewById(checkedId)).isChecked()) {
                return;
            }
            boolean isEnalbed = false;
            if (checkedId == R.id.sim_app_enable) {
                isEnalbed = true;
            }
            // Don't make any changes if there is no state change.
            if (isEnalbed != mSimEnabled) {
                updateSimApp(isEnalbed);
            }
            // As in mImsAppListener, the re-read may still show the old component state; the
            // re-check then matches mSimEnabled and sends nothing.
            update();
        }
    };

    RadioGroup.OnCheckedChangeListener mCsimCheckListener =
            new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            Log.e("PGM.IMS", "CSIM Check status changed=" + checkedId);

            // Any selection other than csim_check_enable means the test csim property should be
            // true.
            boolean testCSim = true;
            if (checkedId == R.id.csim_check_enable) {
                testCSim = false;
            }

            boolean current = SystemProperties.getBoolean(
                    "persist.radio.test-csim", false);

            // Comparing against the stored value makes the report for the unchecked button
            // harmless. For example, with enable checked, tapping disable first reports
            // csim_check_enable (false equals current false, so nothing happens), then
            // csim_check_disable (true, so "true" is written).
            if (testCSim != current) {
                if (testCSim) {
                    SystemProperties.set("persist.radio.test-csim", "true");
                } else {
                    SystemProperties.set("persist.radio.test-csim", "false");
                }

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {}
            }
        }
    };

    RadioGroup.OnCheckedChangeListener mDnsOverrideListener =
            new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            Log.e("PGM.IMS", "DnsOverride changed=" + checkedId);
            // Only the enable button maps to true; the unchecked-button report matches the current
            // setting and sends nothing.
            boolean enable = (checkedId == R.id.dns_override_enable);

            if (enable != isDnsOverriden()) {
                updateDnsOverride(enable);

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {}
            }
        }
    };

    RadioGroup.OnCheckedChangeListener mDataStallDetectionListener =
            new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            Log.e("PGM.IMS", "DataStallDetection changed=" + checkedId);
            // Compared against the current setting, so a selection that already matches it,
            // including the report for the button being unchecked, sends no broadcast.
            boolean disable = (checkedId == R.id.data_stall_disable);

            if (disable != isDataStallDetectionDisabled()) {
                updateDataStallDetection(disable);

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {}
            }
        }
    };


}
