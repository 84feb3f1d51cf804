/*
 * Presents a list of radio and data settings and lets the user view and change each one. A click
 * turns the list position into an id (position plus 201). Most ids open a single-choice dialog
 * that reads the current value from a system property or private preference and writes the new
 * choice back. Four ids launch the nested one-line text entry activity, and the rest update the
 * carriers table or secure settings directly. Both activities share a cascade-close protocol:
 * leaving without an in-app button sets a flag, pause then returns RESULT_OK with an extra, and
 * the parent finishes on receiving it.
 */
package com.motorola.programmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemProperties;
import android.provider.Telephony;
import android.text.InputFilter;
import android.text.method.TextKeyListener;
import android.util.Log;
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

public class LTESettings extends ListActivity
        implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
    /**
     * Fully qualified class name of the one-line input activity, built in getData from two string
     * resources plus the nested class name.
     */
    String mCallActInfo;
    String mExtraName;
    int mExtraId;
    /**
     * Text written by the dialog's Apply button: either the chosen index as a string or the chosen
     * array entry, depending on the dialog's isDirect flag.
     */
    String mDialogFieldValue;
    /**
     * Label of the setting whose dialog was last shown; used as the dialog title and in the
     * unknown-id toast.
     */
    String mLTESettingsDialogComponent;
    /**
     * Index of the value stored when the dialog was built; Apply writes only when the user's pick
     * differs from it. -1 means nothing selected.
     */
    int mSelectedItemId;
    /**
     * Pending pick in the open dialog, updated on each radio tap and saved across recreation so
     * the pick survives a rotation.
     */
    int mUserSelectedItemId;
    /**
     * Entries of the last array looked up by getRealValueDialog; Apply uses them to turn an index
     * back into the stored string for non-direct dialogs.
     */
    String [] mItems;

    /**
     * Id (201 and up) of the dialog last opened, saved so onCreate can rebuild the same dialog.
     */
    int mDialogId;
    /**
     * True while a parameter dialog is showing; Apply, Back and cancel all reset it, and
     * onSaveInstanceState persists it.
     */
    Boolean mIsDialogOpened;
    /**
     * Set once the user leaves by a means other than an in-app button; onPause then returns
     * RESULT_OK with this flag and finishes.
     */
    boolean mCascadeCloseActivities;
    /**
     * Set just before launching the one-line input activity, so the leave hint that comes with
     * that launch does not set the cascade flag. onResume clears it.
     */
    boolean mApplicationButtonPressed;


    // Number of live instances of this activity.
    private static int mInstanceCount = 0;

    /**
     * Edits one free-text setting whose id comes in the "LteSettingId" extra (206, 207, 211 or
     * 219). It loads the current value into an edit box, and Save validates the text and writes it
     * to the carriers table or a system property.
     */
    public static class LTEOneLineInputParam extends Activity {
        int mCurrentActId;
        String mLTESettingsComponent;
        TextView mLabelText;
        EditText mTextEdit;
        boolean mCascadeCloseActivities;
        boolean mApplicationButtonPressed;
        String mTitle;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.one_line_entry_form);
            // Defaults to 0 when the extra is absent; no case matches 0, so the box and label stay
            // empty.
            mCurrentActId = getIntent().getIntExtra("LteSettingId", 0);
            setupView(mCurrentActId);
        }

 
        public void setupView(int appId) {
            mLabelText = (TextView) findViewById(R.id.text_edit_label);
            mTextEdit = (EditText) findViewById(R.id.text_edit_content);

            // The title is kept in a field because the error dialog reuses it.
            mTitle = getString(R.string.lte_settings_title);
            getActionBar().setTitle(mTitle);

            // action buttons Back
            Button buttonBack = (Button) findViewById(R.id.button_back);
            buttonBack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });

            // action buttons Save
            Button SaveButton = (Button) findViewById(R.id.button_save);
            SaveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Empty text is rejected before any write. Write failures from
                    // putOneLineInputData come back as InputMismatchException, so both paths end
                    // in the same error dialog and the activity stays open.
                    final String fieldValue;

                    fieldValue = mTextEdit.getText().toString();
                    try {
                        
                        if (fieldValue.length() == 0 ) {
                            // Builds a message such as "<setting label>: <invalid entry text>",
                            // the same form putOneLineInputData uses.
                            String concatStr = ":".concat(" ");
                            String mInvalidEntry = getString(R.string.err_invalid_entry);
                            String msg =  mLTESettingsComponent + concatStr  + mInvalidEntry;
                            throw (new InputMismatchException(msg));
                        }

                        switch (mCurrentActId) {
                            case 206:
                                // For 206 the value goes into the inactivetimer column of every
                                // carriers row whose apn equals the quoted name. The same rows are
                                // read in setupView.
                                ContentValues values = new ContentValues();
                                values.put("inactivetimer", fieldValue);
                                String where = "apn=\"VZWINTERNET\"";
                                getContentResolver().update(Telephony.Carriers.CONTENT_URI, values, where, null);
                                break;
                            case 207:
                                putOneLineInputData ("persist.radio.hrpd.timer", fieldValue);
                                break;
                            case 211:
                                putOneLineInputData ("persist.radio.tel.apn-restore", fieldValue);
                                break;
                            case 219:
                                putOneLineInputData ("persist.radio.apn_delay", fieldValue);
                                break;
                            // An unknown id writes nothing but still finishes.
                            default:
                                break;
                        }
                        // Reached only after a successful write; an exception skips it, so the
                        // user can correct the entry.
                        finish();
                    } catch (InputMismatchException e) {
                        showErrDialog(e.getMessage());
                    }
                }
            });

            InputFilter andrFilterLength[] = new InputFilter[1];
            andrFilterLength[0] =  new InputFilter.LengthFilter(10);
            InputFilter litmitedLength[] = new InputFilter[1];
            InputFilter litmitedLengthForApn[] = new InputFilter[1];
            // Most fields allow up to 180 characters. The APN restore field allows a much longer
            // value, and any property-size limit is then caught in putOneLineInputData.
            litmitedLength[0] =  new InputFilter.LengthFilter(180);
            litmitedLengthForApn[0] =  new InputFilter.LengthFilter(10000000);
            switch (appId) {
                case 206:{
                    mLTESettingsComponent = getString(R.string.VZWInactiveTimer);
                    String retValue = null;
                    String where = "apn=\"VZWINTERNET\"";
                    Cursor c = null;
                    try {
                        // Reads the current timer from the first matching carriers row. If no row
                        // matches or the query throws, retValue stays null and the box starts
                        // empty.
                        c = getContentResolver().query(Telephony.Carriers.CONTENT_URI,
                                new String[] { "inactivetimer" }, where, null, null);
                        if ((c != null) && (c.getCount() > 0)) {
                            c.moveToFirst();
                            retValue = c.getString(0);
                        }
                    } catch (SQLException e) {
                        Log.w("LTEOneLineInputParam", "SQLException: " + e);
                    } finally {
                        // Closing in finally releases the cursor on both the success and the
                        // SQLException path.
                        if (c != null) {
                            c.close();
                        }
                    }
                    mTextEdit.setText(retValue);
                    mTextEdit.setKeyListener(TextKeyListener.getInstance());
                    mTextEdit.setFilters(litmitedLength);
                }
                break;
                case 207:
                    mLTESettingsComponent = getString(R.string.RadioHrpdTimer);
                    // Shows 0 when the property is unset, because getSystemPropertyInt defaults to
                    // 0.
                    mTextEdit.setText(Integer.toString(getSystemPropertyInt(207)));
                    mTextEdit.setKeyListener(TextKeyListener.getInstance());
                    mTextEdit.setFilters(litmitedLength);
                break;
                case 211:
                    mLTESettingsComponent = getString(R.string.ApnRestore);
                    // Unset gives a single space, the default in getAPNRestore.
                    mTextEdit.setText(getAPNRestore());
                    mTextEdit.setKeyListener(TextKeyListener.getInstance());
                    mTextEdit.setFilters(litmitedLengthForApn);
                break;
                case 219:
                    mLTESettingsComponent = getString(R.string.ApnDelay);
                    mTextEdit.setText(Integer.toString(getSystemPropertyInt(219)));
                    mTextEdit.setKeyListener(TextKeyListener.getInstance());
                    mTextEdit.setFilters(litmitedLength);
                break;
            }
            // Runs after the switch so the label matches the chosen setting, and the error message
            // built on Save uses the same text.
            mLabelText.setText(mLTESettingsComponent);
        }
        /**
         * Wraps SystemProperties.set so a rejected value is reported to the Save handler as
         * invalid input, not as an unchecked crash.
         */
        private void putOneLineInputData (String name, String newValue) {
            try {
                SystemProperties.set(name, newValue);
            } catch (IllegalArgumentException e) {
                // The value is longer than a system property holds.
                throw new InputMismatchException(mLTESettingsComponent + ": "
                        + getString(R.string.err_invalid_entry));
            }
        }

        // This function shows the error dialog with the "msg" as the dialog message.
        private void showErrDialog(String msg) {
            // Not cancelable, so only the OK button dismisses it, and the edit box is left as it
            // was for another try.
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
            // The flag is set only by onUserLeaveHint, so returning via Back or Save finishes
            // normally without the extra.
            if (mCascadeCloseActivities) {
                /* Go back to the UI screen(Program Menu UI) without the need to
                 * traverse all the intermediate activities.
                 * This could be done by sending. result code "RESULT_OK" with this intent
                 * to the main activity so that all the other intermediate activities in the
                 * call stack will get this result code and finish eventually.
                 */
                setResult(RESULT_OK,new Intent().putExtra("mCascadeCloseActivities",
                        mCascadeCloseActivities));
                finish();
            }
        }

        @Override
        protected void onUserLeaveHint() {
            /* Check whether mApplicationButtonPressed variable is true or false.
             * If false, the user is leaving the activity without an in-app button,
             * so the whole chain of activities should be closed.
             */
            if (!mApplicationButtonPressed) {
                // The next onPause sees this flag and passes the close request up to the parent
                // list.
                mCascadeCloseActivities = true;
            }
        }
    }
    /**
     * Native writer loaded from the "programmenu" library. The Apply handler calls it with the
     * chosen index when the MOID dialog changes.
     */
    static native int writeModeFile(int mode);

    static {
        // Runs once when the class loads, so the native method is bound before any dialog can call
        // it.
        System.loadLibrary("programmenu");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Counts live instances; finalize decrements it when the object is collected.
        mInstanceCount++;
       // Each row shows the "title" entry of a map from getData. The maps also carry an intent
       // used when a text-entry row is clicked.
       setListAdapter(new SimpleAdapter(this, getData(),
                android.R.layout.simple_list_item_1,
                new String[] { "title" },
                new int[] { android.R.id.text1 }));

        // A fresh launch has no bundle, so no dialog is open and no id is set (-1).
        mIsDialogOpened = (savedInstanceState == null) ?
                false : savedInstanceState.getBoolean("mIsDialogOpened", false);
        mDialogId = (savedInstanceState == null) ?
                -1 : savedInstanceState.getInt("mDialogId", -1);
        // After recreation with a dialog open, restore both indices before rebuilding the dialog.
        // LteDialogsItem keeps the restored pending pick because mIsDialogOpened is already true.
        if (mIsDialogOpened == true){
            //restore selected items
            mSelectedItemId = savedInstanceState.getInt("mSelectedItemId", -1);
            mUserSelectedItemId = savedInstanceState.getInt("mUserSelectedItemId", -1);
            showParamDialog(mDialogId);
        } else {
            mSelectedItemId = -1;
            mUserSelectedItemId = -1;
        }
        super.onCreate(savedInstanceState);
    }

    protected void finalize() {
        mInstanceCount--;
    }

    @Override
    protected void onSaveInstanceState(Bundle out) {
        // Saves the four values onCreate reads back, under the same keys.
        out.putBoolean("mIsDialogOpened", mIsDialogOpened);
        out.putInt("mDialogId", mDialogId);
        out.putInt("mSelectedItemId", mSelectedItemId);
        out.putInt("mUserSelectedItemId", mUserSelectedItemId);
        super.onSaveInstanceState(out);
    }

    /**
     * Builds one map per entry of the settings string array, holding its title and an intent that
     * opens the one-line input activity with id index plus 201. For example, the sixth entry
     * (index 5) gets id 206. Only ids 206, 207, 211 and 219 ever use the intent.
     */
    protected List getData() {
        List<Map> myData = new ArrayList<Map>();

        //get string from res file
        String[]  items;
        items = getResources().getStringArray(R.array.lte_settings_array);
        String packageName = getString(R.string.pgm_pakage_name);
        // Class name = package-name string + class-path string + nested class name, giving the
        // value passed to setClassName.
        mCallActInfo =  packageName + getString(R.string.lte_settings_class) + "LTEOneLineInputParam";
        //construct an array
        int length_arr = items.length;
        for (int i = 0; i < length_arr; i++) {
            String actInfo = items[i];
            Map<String, Object> mItem;

            mExtraId = i + 201;
            mExtraName = "LteSettingId";
            Intent intent = new Intent();
            intent.setClassName(packageName, mCallActInfo);
            intent.putExtra(mExtraName, mExtraId);

            mItem =  new HashMap<String, Object>();
            mItem.put("title", actInfo);
            mItem.put("intent", intent);
            myData.add(mItem);
        }
        return myData;
    }

    @Override
    protected void onListItemClick(ListView listView, View v, int position, long id) {
        // Same numbering as getData: position 0 gives 201, position 10 gives 211.
        mDialogId =  position + 201;// list items are numbered from 201
        switch (mDialogId) {
            case 201:
            case 202:
            case 203:
            case 204:
            case 205:
            case 208:
            case 218:
            case 220:
            case 221:
            case 222:
                // Dialog rows stay in this activity, so the flag stays false and leaving via Home
                // still sets the cascade flag.
                mApplicationButtonPressed = false;
                showParamDialog(mDialogId);
                break;
            case 206:
            case 207:
            case 211:
            case 219: {
                // Marks this departure as an in-app action so the leave hint from launching the
                // child does not set the cascade flag.
                mApplicationButtonPressed = true;
                Intent intent;
                Map mItem = (Map) listView.getItemAtPosition(position);
                if (mItem != null) {
                    intent = (Intent) mItem.get("intent");
                    if (intent != null) {
                        // Request code 0; onActivityResult does not check it and reacts only to
                        // RESULT_OK with the cascade extra.
                        startActivityForResult(intent, 0);
                    }
                }
            }
            break;
            case 209:{
                 updateDnsOverride(true);
            }
            break;
            case 210: {
                updateDnsOverride(false);
            }
            break;
            case 212:
            case 213:
            case 214:
            case 215:
            case 216:
            case 217: {
                // Ids 212 to 217 toggle APN classes without any dialog; see enableDisableAPN for
                // the pairing.
                enableDisableAPN(mDialogId);
            }
            break;
            default:
                // Any position without a case shows a toast that joins the error text with the
                // label of the last dialog shown, which may still be null.
                String msg =  getString(R.string.err_sms_mms_get_failed) + " " + mLTESettingsDialogComponent;
                showAlert(this, msg);
         }
     }
      /**
       * true inserts a default_dns_server row into the secure settings table; false deletes every
       * row with that name. Each path shows its own toast.
       */
      void updateDnsOverride(boolean enable){
        ContentResolver cr = getContentResolver();
        // Secure settings are addressed by their raw content URI and written as name/value pairs.
        Uri uri = Uri.parse("content://settings/secure");
        if (cr != null) {
             ContentValues pair = new ContentValues();
            if (enable) {
                pair.put("name", "default_dns_server");
                pair.put("value", "0.0.0.0");
                cr.insert(uri, pair);
                String dns_override = getString(R.string.dns_override);
                Toast.makeText(LTESettings.this, dns_override, Toast.LENGTH_SHORT).show();
            }else{
                cr.delete(uri, "name='default_dns_server'", null);
                String dns_clean = getString(R.string.dns_clean);
                Toast.makeText(LTESettings.this, dns_clean, Toast.LENGTH_SHORT).show();
            }
        }
      }

    /**
     * Reads the stored value for the id into mSelectedItemId, sets the title label, then builds
     * the dialog. Most cases read an integer system property, where 0 when unset selects the first
     * item. 203 matches a stored string against the array. 221 and 222 read private preferences.
     */
    private void showParamDialog(int dialogId) {
        String msg;
        switch (dialogId){
            case 201:
                mLTESettingsDialogComponent = getString(R.string.SimType);
                mSelectedItemId = getDialodData(this, "persist.radio.lte.testsim");
                LteDialogsItem(R.array.sim_type_array, "persist.radio.lte.testsim", true);
                break;
            case 202:
                mLTESettingsDialogComponent = getString(R.string.IMSConfig);
                mSelectedItemId = getDialodData(this, "persist.radio.lte.ignoreims");
                LteDialogsItem(R.array.ims_config_array, "persist.radio.lte.ignoreims", true);
                break;
            case 203: {
                mLTESettingsDialogComponent = getString(R.string.IPV4V6Setting);
                // Stores the index of the matching array entry, or -1 when the property text
                // matches none, so the dialog opens with no item checked.
                mSelectedItemId = getRealValueDialog("persist.radio.lte.def.protocol",R.array.ipv4v6_array);
                LteDialogsItem(R.array.ipv4v6_array, "persist.radio.lte.def.protocol", false);
            }
            break;
            case 204:
                mLTESettingsDialogComponent = getString(R.string.LTEBpPanic);
                mSelectedItemId = getDialodData(this, "persist.radio.lte.panic.disable");
                LteDialogsItem(R.array.lte_bppanic_array, "persist.radio.lte.panic.disable", true);
                break;
            case 205:
                mLTESettingsDialogComponent = getString(R.string.MMSSIgnore);
                mSelectedItemId = getDialodData(this, "persist.radio.ril.mmss.ignore");
                LteDialogsItem(R.array.mmss_ignore_array, "persist.radio.ril.mmss.ignore", true);
                break;
            case 208:{
                mLTESettingsDialogComponent = getString(R.string.DNSIgnore);
                mSelectedItemId = getDialodData(this, "persist.radio.lte.ignoredns");
                LteDialogsItem(R.array.dns_ignore_array, "persist.radio.lte.ignoredns", true);
            }
            break;
            case 218:{
                mLTESettingsDialogComponent = getString(R.string.EnableMM);
                mSelectedItemId = getDialodData(this, "persist.radio.lte.mm.disable");
                LteDialogsItem(R.array.enable_mm_array, "persist.radio.lte.mm.disable", true);
            }
            break;
            case 220:{
                mLTESettingsDialogComponent = getString(R.string.lab_ipv4_only);
                mSelectedItemId = getDialodData(this, "persist.radio.lte.labipv4only");
                LteDialogsItem(R.array.enable_lab_ipv4_only, "persist.radio.lte.labipv4only", true);
            }
            break;
            case 221:{
                mLTESettingsDialogComponent = getString(R.string.tether_settings);
                // Reads the stored choice from the private preferences file, 0 when absent.
                mSelectedItemId = getSettingInt("auto_usb_tether",0);
                // Brings the receiver's enabled state in line with the stored choice each time
                // this dialog opens: 0 disables, 1 enables, and other values leave it as it is.
                if (mSelectedItemId == 0) {
                    setComponentEnabled(AutoTetherReceiver.class, false);
                } else if (mSelectedItemId == 1) {
                    setComponentEnabled(AutoTetherReceiver.class, true);
                }
                LteDialogsItem(R.array.tether_settings, "auto_usb_tether", true);
            }
            break;

            case 222:{
                mLTESettingsDialogComponent = getString(R.string.MoidChange);
                mSelectedItemId = getSettingInt("pgm_moid_file_settings",0);
                LteDialogsItem(R.array.moid_config_array, "pgm_moid_file_settings", true);
            }
            break;
            default:
                msg = "Unable to get param for :" + dialogId;
                // An unknown id clears the selection and shows no dialog.
                mSelectedItemId = -1;
                break;
        }
    }

    /**
     * Each id pairs an APN class with enable or disable: 212/213 handle class 1, 214/215 class 2,
     * 216/217 class 3, and even ids enable. For example, 215 gives class "2" and value 0. An
     * unknown id falls back to enabling class 1.
     */
    private void enableDisableAPN(int id) {
        String classnumber = "1";
        int newValue = 1;
        switch (id) {
            case 212:
                classnumber = "1";
                newValue = 1;
                break;
            case 213:
                classnumber = "1";
                newValue = 0;
                break;
            case 214:
                classnumber = "2";
                newValue = 1;
                break;
            case 215:
                classnumber = "2";
                newValue = 0;
                break;
            case 216:
                classnumber = "3";
                newValue = 1;
                break;
            case 217:
                classnumber = "3";
                newValue = 0;
                break;
            default:
                break;
        }
        String where = "class=\"" + classnumber + "\"";
        ContentValues values = new ContentValues();
        values.put("carrier_enabled", newValue);
        // Sets carrier_enabled on every carriers row of that class. The returned row count is
        // shown so the user sees how many APNs changed.
        int rowsUpdated = getContentResolver().update(
                Telephony.Carriers.CONTENT_URI, values, where, null);
        String apnChangeMsg = Integer.toString(rowsUpdated) + " "+ getString(R.string.ApnUpdated);
        Toast.makeText(LTESettings.this, apnChangeMsg, Toast.LENGTH_SHORT).show();
    }
    /**
     * Maps an id to its integer property, defaulting to 0 when unset. Ids other than 206, 207 and
     * 219 return 0.
     */
    private static int getSystemPropertyInt(int appId) {
        int retValue = 0;
        switch (appId) {
            case 219: {
                retValue = SystemProperties.getInt("persist.radio.apn_delay", 0);
            }
            break;
            case 206:{
                retValue = SystemProperties.getInt("vzw.inactivetimer", 0);
            }
            break;
            case 207:{
                retValue = SystemProperties.getInt("persist.radio.hrpd.timer", 0);
            }
            break;
        }
        return retValue;
    }
    private static String getAPNRestore() {
        // A single space, not an empty string, is the default when the property is unset.
        return SystemProperties.get("persist.radio.tel.apn-restore",  " ");
    }
    /**
     * Integer system property lookup with 0 as the default; the context argument is not used.
     */
    private static int getDialodData(Context context, String name){
        return SystemProperties.getInt(name, 0);
    }

    private static String getDialodDataStr(Context context, String name){
        // Returns the string "IPV4" when the property is unset, so for 203 that entry is
        // preselected if the array contains it.
        return SystemProperties.get(name, "IPV4");
    }
    private void putDialodData (Context context, String name, String newValue){
         SystemProperties.set(name, newValue);
    }
    /**
     * Short toast helper used for the unknown-id message.
     */
    private static void showAlert(Context context, String msg) {
          Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Linear search for the stored string in the given array, returning its index or -1. The array
     * is also stored in mItems for the Apply handler. For example, if the array is {A, B} and the
     * property reads "B", the result is 1.
     */
    private int getRealValueDialog(String serviceName, int valArray){
        int itemId = -1;
        String dbValue = getDialodDataStr(this, serviceName);
        mItems = getResources().getStringArray(valArray);
        int i=0;
        for (i = 0; i < mItems.length; i++) {
            if( mItems[i].equals(dbValue)) {
              itemId = i;
              break;
              }
        }
        return itemId;
    }

    /**
     * Shows a single-choice dialog over strArray and writes on Apply. isDirect true stores the
     * index itself, for example picking item 2 stores "2". False stores the array text at that
     * index. Two preference keys are routed to private preferences, and one of them also goes to
     * the native file writer.
     */
    private void LteDialogsItem(int strArray, final String serviceName, final boolean isDirect) {
        // A dialog rebuilt after recreation keeps the user's pending pick. A new dialog starts
        // from the stored value.
        if (mIsDialogOpened == false) {
            mUserSelectedItemId = mSelectedItemId;
        }
        mIsDialogOpened = true;

        AlertDialog.Builder d;
        d = new AlertDialog.Builder(this);
        d.setIcon(R.drawable.icon);
        d.setTitle(mLTESettingsDialogComponent);
        // Radio taps only record the pick; nothing is written until Apply.
        d.setSingleChoiceItems(strArray, mUserSelectedItemId, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mUserSelectedItemId = whichButton;
            }
        });

        d.setPositiveButton(R.string.button_apply, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (isDirect ) {
                    mDialogFieldValue = String.valueOf(mUserSelectedItemId);
                } else {
                    // With no entry chosen the selection stays -1, as does the stored value's,
                    // so nothing is written.
                    mDialogFieldValue = (mUserSelectedItemId == -1) ? "" : mItems[mUserSelectedItemId];
                }
                // No write when the pick equals the stored value, so reopening and applying
                // without a change leaves the setting alone.
                if (mUserSelectedItemId != mSelectedItemId) {
                    if("auto_usb_tether".equals(serviceName)){
                        setSettingInt("auto_usb_tether",mUserSelectedItemId);
                        // The receiver is enabled only for choice 1; every other index disables
                        // it.
                        setComponentEnabled(AutoTetherReceiver.class, mUserSelectedItemId == 1);
                    } else if("pgm_moid_file_settings".equals(serviceName)){
                        // The native write comes first, then the chosen index is saved in
                        // preferences so the next dialog preselects it.
                        writeModeFile(mUserSelectedItemId);
                        setSettingInt("pgm_moid_file_settings",mUserSelectedItemId);
                    } else {
                        // All other service names are system properties, set to the text chosen
                        // above.
                        putDialodData(LTESettings.this, serviceName, mDialogFieldValue);
                    }
                }
                mLTESettingsDialogComponent.concat("-").concat(mDialogFieldValue);
                // Cleared so that a later recreation does not reopen a dialog that has been
                // closed.
                mIsDialogOpened = false;
            }
        });
        // This activity handles both Back and cancel, and each only clears the open flag without
        // writing.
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
        // Reset on every return, including from the input activity, so a later Home press from the
        // list sets the cascade flag again.
        mApplicationButtonPressed = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is set either by onUserLeaveHint or by a child's cascade result, so pausing
        // after either one closes this screen too.
        if (mCascadeCloseActivities) {
            /* Go back to the UI screen(Program Menu UI) without the need to
             * traverse all the intermediate activities.
             * This could be done by sending. result code "RESULT_OK" with this intent
             * to the main activity so that all the other intermediate activities in the
             * call stack will get this result code and finish eventually.
             */
            setResult(RESULT_OK,new Intent().putExtra("mCascadeCloseActivities",
                    mCascadeCloseActivities));
            finish();
         }
    }

    @Override
    protected void onUserLeaveHint() {
        /* Check whether mApplicationButtonPressed variable is true or false.
         * If false, the user is leaving the activity without an in-app button,
         * so the whole chain of activities should be closed.
         */
        if (!mApplicationButtonPressed) {
            // Skipped when a list click has just launched the input activity, because
            // mApplicationButtonPressed is true then.
            mCascadeCloseActivities = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only when the child returned RESULT_OK with the cascade extra. A plain Back from
        // the child gives RESULT_CANCELED, and this list stays open.
        if(resultCode == RESULT_OK && data.getBooleanExtra("mCascadeCloseActivities", false)){
            mCascadeCloseActivities = true;
            /* Go back to the UI screen(Program Menu UI) without the need to
             * traverse all the intermediate activities.
             * This could be done by sending. result code "RESULT_OK" with this intent
             * to the main activity so that all the other intermediate activities in the
             * call stack will get this result code and finish eventually.
             */
            setResult(RESULT_OK,new Intent().putExtra("mCascadeCloseActivities",
                    mCascadeCloseActivities));
            // Passing the same result up lets each activity in the chain finish in turn.
            finish();
        }
    }

    private int getSettingInt(String key, int defaultValue) {
        // Both settings helpers use the same private "pgm_settings" file, so keys written by
        // setSettingInt are read back here.
        SharedPreferences sharedPref = this.getSharedPreferences("pgm_settings", Context.MODE_PRIVATE);
        return sharedPref.getInt(key, defaultValue);
    }
     private void setSettingInt(String key, int value) {
        SharedPreferences.Editor editor = this.getSharedPreferences("pgm_settings",Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        // commit writes synchronously, so the value is on disk before the next dialog reads it.
        editor.commit();
    }

    private void setComponentEnabled(Class<?> clazz, boolean value) {
        ComponentName c = new ComponentName(this, clazz.getName());
        // DONT_KILL_APP keeps this process alive while the component's state changes.
        this.getPackageManager().setComponentEnabledSetting(
                c,
                value ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
