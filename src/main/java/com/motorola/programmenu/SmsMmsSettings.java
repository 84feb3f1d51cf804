/*
 * Shows a list of SMS/MMS test settings and edits each one either in a single-choice dialog or in
 * the nested OneLineInputParam screen. A list position maps to an id by adding 201; the resend
 * period and count ids open a dialog whose choice is written to Settings.Secure, while the MMS ids
 * start OneLineInputParam with that id in the SmsMmsId extra. OneLineInputParam reads the current
 * MMS values by sending GET_MMS_TEST_CONFIG for a result and saves one by sending
 * SET_MMS_TEST_CONFIG. Both activities share a cascade-close scheme: leaving through a user action
 * sets a flag, onPause returns RESULT_OK with KEY_CASCADE_CLOSE_ACTIVITIES and finishes, and each
 * parent's onActivityResult passes it on.
 */
package com.motorola.programmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.TextKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.InputMismatchException;
import java.util.List;
import java.util.Map;

public class SmsMmsSettings extends ListActivity
                                  implements DialogInterface.OnCancelListener,
                                             DialogInterface.OnClickListener {

    // Dialog / item ids, list position + 201
    private static final int POPUP_SMS_RESEND_PERIOD = 201;
    private static final int POPUP_SMS_RESEND_COUNT = 202;
    private static final int POPUP_SMS_MMS_THRESHOLD = 203;
    private static final int POPUP_SMS_MMS_USERAGENT = 204;
    private static final int POPUP_SMS_MMS_MAXSIZE = 205;
    private static final int POPUP_SMS_EMAILGATEWAY = 206;
    private static final int POPUP_SMS_CONCATENATION = 207;

    /**
     * Extra key that carries the cascade-close flag in result intents, used by both the outer
     * activity and OneLineInputParam.
     */
    private static final String KEY_CASCADE_CLOSE_ACTIVITIES = "mCascadeCloseActivities";

    /**
     * Raised in onCreate and lowered in finalize when an instance is garbage-collected.
     */
    private static int mInstanceCount = 0;

    /**
     * Value strings loaded by the last getRealValueDialog call; the Apply handler indexes into it,
     * so it must belong to the dialog currently open.
     */
    String[] mItems;
    /**
     * Kept in the saved state so a dialog that was open is shown again after the activity is
     * recreated.
     */
    Boolean mIsDialogOpened;
    /**
     * Radio index the user has checked in the open dialog, or -1 for none; Apply writes it only if
     * it differs from mSelectedItemId.
     */
    int mUserSelectedItemId;
    /**
     * Index of the stored setting within the current value array, or -1 when the stored value
     * matches no entry.
     */
    int mSelectedItemId;
    /**
     * List position plus 201 of the last clicked item, or -1 before any click.
     */
    int mDialogId;
    String mDialogFieldValue;
    /**
     * Set before a child activity is launched from the list so that launch does not count as the
     * user leaving; onResume clears it again.
     */
    boolean mApplicationButtonPressed;
    boolean mCascadeCloseActivities;
    /**
     * Title of the current dialog and suffix of error toasts; stays null until showParamDialog
     * sets it.
     */
    String mSmsMmsSettingsDialogComponent;
    String mCallActInfo;
    int mExtraId;
    String mExtraName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores the dialog state before calling the base onCreate, as the comment below notes,
        // and reopens the dialog if one was open.
        mInstanceCount++;

        setListAdapter(new SimpleAdapter(this, getData(), android.R.layout.simple_list_item_1,
                new String[] {"title"}, new int[] {android.R.id.text1}));

        // A fresh start with no saved state means no dialog is open and no id is selected.
        mIsDialogOpened = (savedInstanceState == null) ?
                false : savedInstanceState.getBoolean("mIsDialogOpened", false);
        mDialogId = (savedInstanceState == null) ?
                -1 : savedInstanceState.getInt("mDialogId", -1);

        if (mIsDialogOpened) {
            mSelectedItemId =
                savedInstanceState.getInt("mSelectedItemId", -1);
            mUserSelectedItemId =
                savedInstanceState.getInt("mUserSelectedItemId", -1);
            // Reopening goes through showParamDialog, which reloads the stored value, while
            // smsMmsDialogsItem keeps the restored radio choice because mIsDialogOpened is already
            // true.
            showParamDialog(mDialogId);
        } else {
            mSelectedItemId = -1;
            mUserSelectedItemId = -1;
        }

        // Call base class' onCreate after the state has been restored
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void finalize() {
        mInstanceCount--;
    }

    @Override
    protected void onSaveInstanceState(Bundle out) {
        out.putBoolean("mIsDialogOpened", mIsDialogOpened);
        out.putInt("mDialogId", mDialogId);
        out.putInt("mSelectedItemId", mSelectedItemId);
        out.putInt("mUserSelectedItemId", mUserSelectedItemId);

        super.onSaveInstanceState(out);
    }

    /**
     * Builds one row per string in sms_mms_settings_array, pairing its title with an intent for
     * OneLineInputParam; the class name is the package name plus the sms_mms_settings_class string
     * plus "OneLineInputParam".
     */
    protected List getData() {

        List<Map> myData = new ArrayList<Map>();
        String[] items = getResources().getStringArray(R.array.sms_mms_settings_array);
        String packageName = getString(R.string.pgm_pakage_name);

        mCallActInfo = packageName + getString(R.string.sms_mms_settings_class) + "OneLineInputParam";
        int length_arr = items.length;

        for (int i = 0; i < length_arr; i++) {
            String actInfo = items[i];
            // Row index i becomes id i + 201, matching the mapping in onListItemClick; for example
            // the fourth row, i = 3, carries 204, the user agent id.
            mExtraId = i + 201;
            mExtraName = "SmsMmsId";

            Intent intent = new Intent();
            intent.setClassName(packageName, mCallActInfo);
            intent.putExtra(mExtraName, mExtraId);
            Map<String, Object> mItem = new HashMap<String, Object>();
            mItem.put("title", actInfo);
            mItem.put("intent", intent);
            myData.add(mItem);
        }

        return myData;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Positions map to ids by adding 201: positions 0, 1 and 6 open a dialog here, positions 2
        // to 5 open OneLineInputParam, and any other position reaches the default branch.
        mDialogId = position + 201;
        switch(mDialogId) {
        case POPUP_SMS_RESEND_PERIOD:
        case POPUP_SMS_RESEND_COUNT:
        case POPUP_SMS_CONCATENATION:
            mApplicationButtonPressed = false;
            showParamDialog(mDialogId);
            break;

        case POPUP_SMS_MMS_THRESHOLD:
        case POPUP_SMS_MMS_USERAGENT:
        case POPUP_SMS_MMS_MAXSIZE:
        case POPUP_SMS_EMAILGATEWAY:
            // Marks this launch as made by the app so onUserLeaveHint, which also runs when this
            // activity starts another, does not request a cascade close.
            mApplicationButtonPressed = true;
        // The row map built in getData holds the intent under the "intent" key; the request code 0
        // result arrives in onActivityResult.
        Map map = (Map) l.getItemAtPosition(position);
            if (map != null) {
                Intent intent = (Intent)map.get("intent");
                if (intent != null) {
                    startActivityForResult(intent, 0);
                }
            }
            break;

        // Positions whose id matches no case show a get-failed toast with the current dialog
        // title.
        default:
            String msg = getString(R.string.err_sms_mms_get_failed) + " " +
                mSmsMmsSettingsDialogComponent;
            showAlert(this, msg);
            break;
        }
    }

    /**
     * Each dialog first loads the stored setting and finds its index, then builds the
     * single-choice dialog from a label array; the chosen index picks the value from mItems by
     * position.
     */
    private void showParamDialog(int id) {
        switch (id) {
        case POPUP_SMS_RESEND_PERIOD:
            mSmsMmsSettingsDialogComponent = getString(R.string.SmsResendPeriod);
            // For example, if the stored value equals the second string of
            // sms_resend_period_values_array, mSelectedItemId becomes 1 and the second radio
            // button starts checked.
            mSelectedItemId = getRealValueDialog("sms_outgoing_check_interval_ms",
                                                  R.array.sms_resend_period_values_array);
            smsMmsDialogsItem(R.array.sms_resend_period_array, "sms_outgoing_check_interval_ms", false);
            break;

        case POPUP_SMS_RESEND_COUNT:
            mSmsMmsSettingsDialogComponent = getString(R.string.SmsResendCount);
            // The resend count uses the same array for labels and values, so the stored string is
            // shown and written as is.
            mSelectedItemId = getRealValueDialog("sms_outgoing_check_max_count",
                                                  R.array.sms_resend_count_array);
            smsMmsDialogsItem(R.array.sms_resend_count_array, "sms_outgoing_check_max_count", false);
            break;

        case POPUP_SMS_CONCATENATION:
            break;

        default: {
            String s = "Unable to get param for :" + id;
            mSelectedItemId = -1;
        }
        }
    }

    /**
     * Reads a Settings.Secure string for the given name; getString returns null when the setting
     * is absent.
     */
    private static String getDialodDataStr(Context context, String name) {
        return android.provider.Settings.Secure.getString(context.getContentResolver(), name);
    }

    /**
     * Writes the new value to Settings.Secure and shows a set-failed toast naming the current
     * dialog when putString returns false.
     */
    private void putSettingsSecurityDialodData(Context context, String name, String newValue) {
        boolean putResult = android.provider.Settings.Secure.putString(context.getContentResolver(),
                                                                          name, newValue);
        if (!putResult) {
            String msg =  getString(R.string.err_sms_mms_set_failed) + " " +
                mSmsMmsSettingsDialogComponent;
            showAlert(context, msg);
        }
    }

    private static void showAlert(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * Loads the value array into mItems as a side effect and returns the first index whose string
     * equals the stored value; a null stored value matches nothing, since equals(null) is false,
     * so the result is -1.
     */
    private int getRealValueDialog(String serviceName, int valArray) {
        int itemId = -1;
        String dbValue = getDialodDataStr(this, serviceName);
        mItems = getResources().getStringArray(valArray);

        for (int i = 0; i < mItems.length; i++) {
            if (mItems[i].equals(dbValue)) {
                itemId = i;
                break;
            }
        }
        return itemId;
    }

    private void smsMmsDialogsItem(int strArray, final String serviceName, final boolean isDirect) {
        // On a fresh open the radio starts at the stored index; after a restore the flag is
        // already true, so the user's unapplied choice is kept.
        if (!mIsDialogOpened) {
            mUserSelectedItemId = mSelectedItemId;
        }

         mIsDialogOpened = true;
         AlertDialog.Builder d = new AlertDialog.Builder(this);
         d.setIcon(R.drawable.icon);
         d.setTitle(mSmsMmsSettingsDialogComponent);
         // A checked index of -1 shows the list with no radio selected.
         d.setSingleChoiceItems(strArray, mUserSelectedItemId,
                 new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                         // User clicked on a radio button
                         mUserSelectedItemId = whichButton;
                     }
         });
         d.setPositiveButton(R.string.button_apply, new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton) {
                 // User clicked Apply
                 if (isDirect) {
                     mDialogFieldValue = String.valueOf(mUserSelectedItemId);
                 } else {
                     mDialogFieldValue = (mUserSelectedItemId == -1) ? "" : mItems[mUserSelectedItemId];
                 }

                 // Settings are written only when the choice changed and only for the resend
                 // period and count dialogs.
                 if (mUserSelectedItemId != mSelectedItemId) {
                     if ((mDialogId == POPUP_SMS_RESEND_PERIOD) ||
                         (mDialogId == POPUP_SMS_RESEND_COUNT)) {
                         putSettingsSecurityDialodData(SmsMmsSettings.this,
                                                       serviceName, mDialogFieldValue);
                     } else if (mDialogId == POPUP_SMS_CONCATENATION) {
                     }
                 }
                 mSmsMmsSettingsDialogComponent.concat("-").concat(mDialogFieldValue);
                 // Clearing the flag here, and in onCancel and onClick for Back, makes the next
                 // open start from the stored value again.
                 mIsDialogOpened = false;
             }
         });
         // Back and cancel both go to this class's listeners, which only clear the open flag and
         // write nothing.
         d.setNegativeButton(R.string.button_back, this);
         d.setOnCancelListener(this);
         d.create();
         d.show();
    }

    public void onCancel(DialogInterface dialog) {
        mIsDialogOpened = false;
    }

    public void onClick(DialogInterface dialog, int which) {
        mIsDialogOpened = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returning to this screen, including from a child, ends the app-launch window so a later
        // leave can trigger the cascade close.
        mApplicationButtonPressed = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Once a user leave was flagged, pausing returns the flag to the caller and closes this
        // screen.
        if (mCascadeCloseActivities) {
            setResult(Activity.RESULT_OK, new Intent()
                    .putExtra(KEY_CASCADE_CLOSE_ACTIVITIES, mCascadeCloseActivities));
            finish();
        }
    }

    protected void onUserLeaveHint() {
        // Leaving through a user action, such as going home, flags a cascade close unless the
        // leave came from this activity starting a child.
        if (!mApplicationButtonPressed) {
            mCascadeCloseActivities = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (data.getBooleanExtra(KEY_CASCADE_CLOSE_ACTIVITIES, false)) {
                mCascadeCloseActivities = true;
                setResult(Activity.RESULT_OK, new Intent()
                        .putExtra(KEY_CASCADE_CLOSE_ACTIVITIES, mCascadeCloseActivities));
                finish();
            }
        }
    }

    /**
     * Edits one MMS test value as text, selected by the SmsMmsId extra. setupView sends a
     * GET_MMS_TEST_CONFIG request for a result and fills the field from the reply in
     * onActivityResult; Save sends SET_MMS_TEST_CONFIG with the text and a key name chosen by the
     * id, and finishes when that request returns RESULT_OK. mWaitingForResult keeps its own
     * requests from counting as the user leaving.
     */
    public static class OneLineInputParam extends Activity {
        String mSmsMmsSettingsComponent;
        TextView mLabelText;
        EditText mTextEdit;
        String mTitle;
        int mCurrentActId;
        boolean mWaitingForResult;
        boolean mCascadeCloseActivities;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.one_line_entry_form);

            // A missing extra gives 0, which matches no id, so no field is labelled or filled.
            mCurrentActId = getIntent().getIntExtra("SmsMmsId", 0);

            setupView();
        }

        public void setupView() {
            mLabelText = (TextView)findViewById(R.id.text_edit_label);
            mTextEdit = (EditText)findViewById(R.id.text_edit_content);

            getActionBar().setTitle(R.string.activity_sms_mms_settings);

            Button buttonBack = (Button)findViewById(R.id.button_back);
            buttonBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            Button SaveButton = (Button)findViewById(R.id.button_save);
            SaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String fieldValue = mTextEdit.getText().toString();
                    try {
                        // An empty field raises InputMismatchException only to jump to the catch
                        // below, which shows its message in an error dialog; nothing is sent.
                        if (fieldValue.length() == 0) {
                            String concatStr =  ":".concat(" ");
                            String mInvalidEntry = getString(R.string.err_invalid_entry);
                            String msg = mSmsMmsSettingsComponent + concatStr + mInvalidEntry;

                            throw new InputMismatchException(msg);
                        } else {

                            // The "value" extra names which key to set, chosen by the id; an id
                            // outside the four cases sends the intent without it.
                            Intent intent = new Intent();
                            intent.setAction("com.android.mms.SET_MMS_TEST_CONFIG");
                            intent.putExtra("tag", "string");
                            intent.putExtra("text", fieldValue);

                            switch (mCurrentActId) {
                                case POPUP_SMS_MMS_THRESHOLD:
                                    intent.putExtra("value", "smsToMmsTextThreshold");
                                    break;
                                case POPUP_SMS_MMS_USERAGENT:
                                    intent.putExtra("value", "userAgent");
                                    break;
                                case POPUP_SMS_MMS_MAXSIZE:
                                    intent.putExtra("value", "maxMessageSize");
                                    break;
                                case POPUP_SMS_EMAILGATEWAY:
                                    intent.putExtra("value", "emailGatewayNumber");
                                    break;
                        }
                        // Request code 2 marks a save, handled in onActivityResult.
                        startActivityForResult(intent, 2);
                        mWaitingForResult = true;
                    }
                } catch (InputMismatchException ex) {
                        showErrDialog(ex.getMessage());
                    }
                }
            });

            // Every setup reads the current values with request code 1; the label and field stay
            // empty until that result arrives.
            Intent intent = new Intent();
            intent.setAction("com.android.mms.GET_MMS_TEST_CONFIG");
            startActivityForResult(intent, 1);
            mWaitingForResult = true;
        }

        private void showErrDialog(String msg) {
            new AlertDialog.Builder(this)
                    .setTitle(mTitle)
                    .setMessage(msg)
                    .setPositiveButton(android.R.string.ok, null)
                    .setCancelable(false)
                    .show();
         }

        @Override
        public void onPause() {
            super.onPause();
            if (mCascadeCloseActivities) {
                setResult(Activity.RESULT_OK, new Intent().putExtra(KEY_CASCADE_CLOSE_ACTIVITIES, mCascadeCloseActivities) );
                finish();
            }
        }

        protected void onUserLeaveHint() {
            // Leaving while one of this screen's own requests is pending does not flag a cascade
            // close.
            if (!mWaitingForResult) {
                mCascadeCloseActivities = true;
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            super.onActivityResult(requestCode, resultCode, intent);
            // Any returning result ends the pending-request state, whatever its code.
            mWaitingForResult = false;

            if (requestCode == 1) {
                if (resultCode == Activity.RESULT_OK) {
                    String sms_mms_threshold = "";
                    String user_agent = "";
                    String max_mms_message_size = "";
                    String email_gateway_number = "";
                    String action = intent.getAction();

                    // Replies with any other action leave all four values as empty strings.
                    if ("com.android.mms.action.MMS_TEST_CONFIG_VAL".equals(action)) {
                        sms_mms_threshold = intent.getStringExtra("smsToMmsTextThreshold");
                        user_agent = intent.getStringExtra("userAgent");
                        max_mms_message_size = intent.getStringExtra("maxMessageSize");
                        email_gateway_number = intent.getStringExtra("emailGatewayNumber");
                    }

                    // Only the user agent and email gateway fields get a 20-character cap and a
                    // general text key listener in place of the layout's.
                    final InputFilter[] filterLength20 = new InputFilter[] {
                                                                          new InputFilter.LengthFilter(20)
                                                                         };
                switch (mCurrentActId) {
                    case POPUP_SMS_MMS_THRESHOLD:
                        mSmsMmsSettingsComponent = getString(R.string.SmsMmsThreshold);
                        mTextEdit.setText(sms_mms_threshold);
                        break;
                    case POPUP_SMS_MMS_USERAGENT:
                        mSmsMmsSettingsComponent = getString(R.string.UserAgent);
                        mTextEdit.setText(user_agent);
                        mTextEdit.setKeyListener(TextKeyListener.getInstance());
                        mTextEdit.setFilters(filterLength20);
                        break;
                    case POPUP_SMS_MMS_MAXSIZE:
                        mSmsMmsSettingsComponent = getString(R.string.MaxMmsMessageSize);
                        mTextEdit.setText(max_mms_message_size);
                        break;
                    case POPUP_SMS_EMAILGATEWAY:
                        mSmsMmsSettingsComponent = getString(R.string.SmsEmailGateway);
                        mTextEdit.setText(email_gateway_number);
                        mTextEdit.setKeyListener(TextKeyListener.getInstance());
                        mTextEdit.setFilters(filterLength20);
                        break;
                    }
                    mLabelText.setText(mSmsMmsSettingsComponent);
                }
            } else if (requestCode == 2) {
                // Request code 2 is the save: a non-OK result shows a set-failed toast and keeps
                // the screen open for another try.
                if (resultCode != Activity.RESULT_OK) {
                    String msg = getString(R.string.err_sms_mms_set_failed) + " " +
                            mSmsMmsSettingsComponent;
                    showAlert(this, msg);
                } else {
                    finish();
                }
            }
        }
    }
}
