/*
 * Shows one checkbox that mirrors whether CMAS test alerts are subscribed, and talks to a separate
 * CMAS application through intents to read and change it. On creation it asks for the current
 * value with startActivityForResult and copies the returned boolean into the checkbox; each click
 * sends the checkbox state back with a plain startActivity. If the CMAS application cannot be
 * reached or answers with anything but RESULT_OK, the screen shows a toast and finishes with
 * RESULT_CANCELED.
 */
package com.motorola.programmenu;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.Toast;

/**
 * PGM Tool to enable/disable CMAS Test alerts message subscription.
 *
 */
public class CmasTestAlerts extends PreferenceActivity {

    private static final String LOG_TAG = "CmasTestAlerts";


    // CMAS Actions
    private static final String ACTION_SET_CMAS = "com.motorola.cmas.action.SET_TEST_ALERTS";
    private static final String ACTION_GET_CMAS = "com.motorola.cmas.action.GET_TEST_ALERTS";
    static final String ACTION_CMAS_RESULT = "com.motorola.cmas.CMAS_TEST_ALERTS_VAL";
    private static final String CMAS_TEST_ALERTS_STATUS = "cmasTestAlertsVal";
    /**
     * Request code that ties the answer in onActivityResult to the request made by getCMASStatus.
     */
    private static final int START_CMAS_APP = 1;

    private CheckBoxPreference mCmasTestAlerts;

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
        // Any click on the screen sends the set request, carrying whatever the checkbox holds when
        // the click reaches this method.
        setCMASStatus();
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.cmas_test_alerts);

        mCmasTestAlerts = (CheckBoxPreference) findPreference("pref_cmas_test_alerts_subscribe");

        getCMASStatus();

    }

    /**
     * Retrieve the CMAS status from the CMAS application.
     * For each CMAS message enabled/disabled 
     * the corresponding box is checked/unchecked.
     *
     */
    private void getCMASStatus() {
        final Intent intent = new Intent();
        intent.setAction(ACTION_GET_CMAS);
        try {
            // If no activity handles the get action, the failure is only logged; the checkbox
            // keeps its layout default and the screen stays open.
            startActivityForResult(intent, START_CMAS_APP);
        } catch (ActivityNotFoundException ex) {
            Log.e(LOG_TAG, "ActivityNotFoundException:" + ex.getMessage());
        }
        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
        Log.d(LOG_TAG, "getCMASStatus(), action:" + intent.getAction());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == START_CMAS_APP) {
            // Any result other than RESULT_OK closes the screen after a toast.
            if (resultCode != RESULT_OK) {
                String alert = getText(R.string.err_cmas_app_not_found_get).toString();
                showToast(alert);
                cancelAndReturn();
            } else if (data != null) {
                String strAction = data.getAction();

                if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                    Log.d(LOG_TAG, "onActivityResult() with resultCode:" + resultCode
                        + ", action:" + strAction);
            }
                boolean cmasTestAlertsVal ;
                // The answer is used only when its action matches ACTION_CMAS_RESULT, ignoring
                // case; a missing status extra reads as false.
                if ((strAction != null) && strAction.equalsIgnoreCase(ACTION_CMAS_RESULT)) {
                    cmasTestAlertsVal = data.getBooleanExtra(CMAS_TEST_ALERTS_STATUS, false);

                    // making sure activity has not finished
                    if (!isFinishing()) {
                        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                        Log.d(LOG_TAG, "Set the value: cmasTestAlertsVal " + cmasTestAlertsVal);
                        }

                        if (mCmasTestAlerts != null){
                            mCmasTestAlerts.setChecked(cmasTestAlertsVal);
                        }
                    }
                }
            }
        }
    }

    /**
     * To set CMAS subscription and activities
     *
     */
    private void setCMASStatus() {
        final Intent intent = new Intent();
        intent.setAction(ACTION_SET_CMAS);
        // Without the checkbox, the request is sent without the status extra.
        if (mCmasTestAlerts != null) {
        intent.putExtra(CMAS_TEST_ALERTS_STATUS, mCmasTestAlerts.isChecked());
        }
        try {
            // No answer is awaited here, so the checkbox is not re-read from the CMAS application
            // after a change.
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Log.e(LOG_TAG, "ActivityNotFoundException:" + ex.getMessage());

            // display message on toast.
            String alert = getText(R.string.err_cmas_app_not_found_set).toString();
            showToast(alert);

            cancelAndReturn();
            return;
        }
        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
        Log.d(LOG_TAG, "setCMASStatus(), action:" + intent.getAction());
        }
    }

    private void showToast(String msg) {
        Toast t = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        t.show();
    }

    private void cancelAndReturn(){
        // Reports the cancellation to whatever started this screen before closing it.
        setResult(RESULT_CANCELED);
        finish();
    }
}
