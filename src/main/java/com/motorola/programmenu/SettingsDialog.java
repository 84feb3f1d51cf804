/*
 * Shows one single-choice settings dialog for the option chosen by the "AppId" intent extra, and
 * applies the user's pick. onCreate asks the OEM CDMA data provider for the current value, or asks
 * the messaging app for the CMAS value; the proximity value is read straight from a system
 * property. The matching *Complete method or onActivityResult turns that value into a list row and
 * calls showDialog, which builds the list in onCreateDialog. Apply runs setDialogValue, which
 * writes the new value through the provider, a system property or an intent; the set* methods then
 * report back to the caller with setResult and finish. onSaveInstanceState stores the values and
 * the selection, so a recreated screen skips the read and rebuilds the same dialog.
 */
package com.motorola.programmenu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.cdma.OemCdmaTelephonyManager;

/**
 * Acts as its own cancel listener and Back-button listener. Both routes end in cancelAndReturn, so
 * dismissing any list dialog returns RESULT_CANCELED to the caller.
 */
public class SettingsDialog extends ExtendActivity
     implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {

    private static final String TAG = "SettingsDialog";

    // Dialog / activity ids
    private static final int DIALOG_GET_CMAS_STATUS = -103;
    /**
     * Each id is used three ways: as the AppId value matched in onCreate, as the showDialog id,
     * and as the case key in setDialogValue. The positive ids read and write through mProvider.
     */
    private static final int DIALOG_PROXIMITY_SENSOR = -102;
    private static final int DIALOG_VOCODE = 4;
    private static final int DIALOG_MOBILE_PREV = 8;
    private static final int DIALOG_DATA_RATES = 101;
    private static final int DIALOG_DATA_RATE_DETAILS = 102;

    /**
     * Last data rate read, or rebuilt from mDataRatesId after a recreate. It stays null until
     * either of those happens, and the details dialog treats null the same as INVALID_DATA.
     */
    private OemCdmaTelephonyManager.OEM_RIL_CDMA_DataRate mDataRates;
    private OemCdmaTelephonyManager.OEM_RIL_CDMA_MobilePRev mPrev;
    private OemCdmaTelephonyManager.OEM_RIL_CDMA_NAM_Info mNamInfo;
    private OemCdmaDataProvider mProvider;
    /**
     * The row picked in the open list. -2 means nothing has been picked yet, so createAlertDialog
     * seeds it with the current row. -1 means there is no valid current value, and with it every
     * apply branch cancels.
     */
    private int mSelectedItemId = -2;
    /**
     * True while the CMAS read is pending. onUserLeaveHint ignores a leave while it is set,
     * because launching the messaging app also takes this screen out of view.
     */
    boolean mWaitingForResult;
    /**
     * Set whenever this screen navigates away on its own (cancel, finish, or starting the CMAS set
     * activity), so onUserLeaveHint does not count that as the user leaving. onResume clears it.
     */
    boolean mApplicationButtonPressed;
    /**
     * Set by onUserLeaveHint. onPause then finishes with RESULT_OK and passes this flag as an
     * extra, so the caller can close as well.
     */
    boolean mCascadeCloseActivities;

    private static String SPACE = " ";

    /**
     * Counts live instances: onCreate adds one and finalize removes one.
     */
    private static int      mInstanceCount    = 0;

    TextView mTitleText;
    // OEM info on activity recreate
    boolean mRestart;
    /**
     * Set once a provider write has been sent. It goes back to the caller in the OemChanged extra.
     * On a finishing P_REV screen it also makes onDestroy start the reboot screen.
     */
    boolean mOemInfoChanged;

    /**
     * The AppId extra, read once in onCreate. It decides which read, dialog and apply branch run,
     * and which dialog gets reshown on focus.
     */
    int mCurrentActId;

    /**
     * List rows of the current values. -1 marks an unknown or invalid reading, so the dialog opens
     * with no row checked.
     */
    public int mDataRatesId;
    public int mPrevId;
    public int mVocoderId;
    /**
     * The parts of a data-rate label before and after its first '/', filled by divide_str for the
     * details text.
     */
    String mHead;
    String mTail;

    String mCallParam;
    String mExtraName;
    /**
     * True when the caller passed CallFromList; in that case onDestroy never starts the reboot
     * screen.
     */
    boolean mIsCallFromList;

    /**
     * Current CMAS row reported by the messaging app: 1 for enabled, 0 for disabled, -1 before any
     * reply.
     */
    public int mCMASId;
    /**
     * Persistent system property for the proximity setting. It is read as an int with default 1
     * and written as "0" or "1".
     */
    private static final String PROXIMITY_SENSOR_PERSIST_PROP = "persist.mot.proximity.touch";
    private static final String KEY_STORED_PROXIMITY_SENSOR_VALUE = "storedProximitySensorValue";
    /**
     * These values are also the proximity list rows, so the property value is passed directly as
     * the checked row, and the picked row is compared with it directly.
     */
    private static final int PROXIMITY_SENSOR_DISABLED = 0;
    private static final int PROXIMITY_SENSOR_ENABLED = 1;
    public int mProximitySensorValue;

    /**
     * Set each time a dialog is built. Apply paths that show a Toast clear it, so regaining focus
     * does not reopen the dialog while the screen is closing or waiting for a write result.
     */
    boolean mDialogRedrawNeeded;

    // constants
    private static final String KEY_RESTART = "restart";
    /**
     * Bundle keys shared by onSaveInstanceState and onCreate. Every value read back has a default
     * for the case where it was not saved.
     */
    private static final String KEY_STORED_DIALOG_IDX = "storedDialogIdx";
    private static final String KEY_STORED_DATARATE_IDX = "storedDataRateIdx";
    private static final String KEY_STORED_PREV_IDX = "storedPrevIdx";
    private static final String KEY_STORED_VOCODER_IDX = "storedVocoderIdx";
    private static final String KEY_STORED_CMAS_IDX = "storedCMASIdx";
    private static final String KEY_NAM_INFO = "mNamInfo";
    /**
     * Result extra that carries mOemInfoChanged back to the caller.
     */
    private static final String EXTRA_OEMINFO_CHANGED = "OemChanged";

    // Request code
    static final int REQUEST_GET_CMAS = 1;

    // CMAS related intent actions
    static final String GET_RMT_ACTION = "com.android.mms.action.GET_RMT";
    /**
     * The reply to GET_RMT must have RMT_VAL as its action (compared ignoring case) and a boolean
     * "value" extra. SET_RMT is sent with an int "value" extra of 1 or 0.
     */
    static final String RMT_VAL_ACTION = "com.android.mms.action.RMT_VAL";
    static final String SET_RMT_ACTION = "com.android.mms.action.SET_RMT";

    /* Ask the messaging app for the current CMAS state; the answer arrives in onActivityResult() */
    private void getCMASStatus() {
        Intent intent = new Intent();
        intent.setAction(GET_RMT_ACTION);
        try {
            // The reply arrives in onActivityResult with request code REQUEST_GET_CMAS.
            startActivityForResult(intent, REQUEST_GET_CMAS);
        } catch (ActivityNotFoundException ex) {
            Log.v(TAG, "ActivityNotFoundException:" + ex.getMessage());
            // If no activity handles the action, the screen closes as cancelled right away and no
            // dialog is shown.
            showAlert(getText(R.string.err_cmas_app_not_found_get).toString());
            cancelAndReturn();
        }
        // Set so that launching the messaging app is not taken as the user leaving, which would
        // make onPause cascade-close this screen.
        mWaitingForResult = true;
        Log.v(TAG, "getCMASStatus(), action:" + intent.getAction());
    }

    /* Send the new CMAS state to the messaging app */
    private void setCMASStatus(boolean bEnabled) {
        Intent intent = new Intent();
        intent.setAction(SET_RMT_ACTION);
        intent.putExtra("value", bEnabled ? 1 : 0);
        // Set before the launch, because starting the activity leaves this screen and would
        // otherwise trip onUserLeaveHint's cascade close.
        mApplicationButtonPressed = true;
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Log.v(TAG, "ActivityNotFoundException:" + ex.getMessage());
            String strAlert = getText(R.string.err_cmas_app_not_found_set).toString();
            showAlert(strAlert);
            // Finishing here is what setDialogValue detects with isFinishing, so it skips its
            // success Toast and result.
            cancelAndReturn();
            return;
        }
        Log.v(TAG, "setCMASStatus(), action:" + intent.getAction());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRestart = false;
        // A saved bundle always holds restart=true (see onSaveInstanceState), so a recreated
        // screen skips the reads in the switch below.
        if (savedInstanceState != null) mRestart = savedInstanceState.getBoolean(KEY_RESTART, false);
        if (savedInstanceState != null) {

            // A value missing from the bundle falls back to its invalid marker. For example, a
            // data rate that was never read comes back as INVALID_DATA's int.
            mDataRatesId = savedInstanceState.getInt(KEY_STORED_DATARATE_IDX,
                    OemCdmaTelephonyManager.OEM_RIL_CDMA_DataRate.INVALID_DATA.toInt());
            mDataRates = OemCdmaTelephonyManager.OEM_RIL_CDMA_DataRate.fromInt(mDataRatesId);

            mPrevId = savedInstanceState.getInt(KEY_STORED_PREV_IDX,
                    OemCdmaTelephonyManager.OEM_RIL_CDMA_MobilePRev.INVALID_DATA.toInt());
            mPrev = OemCdmaTelephonyManager.OEM_RIL_CDMA_MobilePRev.fromInt(mPrevId);

            mVocoderId = savedInstanceState.getInt(KEY_STORED_VOCODER_IDX, -1);

            // A missing selection becomes -2, so createAlertDialog falls back to the current
            // value's row.
            mSelectedItemId = savedInstanceState.getInt(KEY_STORED_DIALOG_IDX, -2);
            // Default 1 matches the property default used on a fresh start.
            mProximitySensorValue = savedInstanceState.getInt(KEY_STORED_PROXIMITY_SENSOR_VALUE,
                    PROXIMITY_SENSOR_ENABLED);

            mOemInfoChanged= savedInstanceState.getBoolean("mOemInfoChanged", false);
            mCMASId = savedInstanceState.getInt(KEY_STORED_CMAS_IDX, -1);
        }

        mInstanceCount++;

        // Provider used for every NAM, data-rate and P_REV read and write below.
        mProvider = OemCdmaDataProvider.getInstance(this);
        byte[] arrNamInfo = null;
        if (savedInstanceState != null)
                 arrNamInfo = savedInstanceState.getByteArray(KEY_NAM_INFO);
        // NAM info is kept in the bundle as a byte array and converted back here. With no saved
        // copy it stays null until getNamInfoComplete fills it.
        if (arrNamInfo == null) {
            mNamInfo = null;
        } else {
            OemCdmaTelephonyManager.OEM_RIL_CDMA_Result res = OemCdmaTelephonyManager.OemCdmaDataConverter.byteArrToNamInfo(arrNamInfo);
            mNamInfo = (OemCdmaTelephonyManager.OEM_RIL_CDMA_NAM_Info) res.obj;
        }

    Intent intent = getIntent();
    mIsCallFromList = intent.getBooleanExtra("CallFromList", false);

    // requestWindowFeature has to come before setContentView, or the framework throws. The custom
    // title layout is set only after the content.
    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    setContentView(R.layout.pgm_dialog_form);
    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_form);
    mTitleText = (TextView) findViewById(R.id.title_text);
    mTitleText.setText(R.string.general_title);
    mCallParam = "ProgMenuList";
    mExtraName = EXTRA_OEMINFO_CHANGED;
    // A missing or unknown AppId (default 0) falls into the default branch and closes the screen
    // as cancelled.
    mCurrentActId = getIntent().getIntExtra("AppId", 0);
    mWaitingForResult = false;

    // Values are only requested on a fresh start; after a recreate they come from the saved state
    switch (mCurrentActId) {

        case DIALOG_MOBILE_PREV:
            if (!mRestart) mProvider.getMobilePRev();

            break;

        case DIALOG_DATA_RATES:
        case DIALOG_DATA_RATE_DETAILS:
            if (!mRestart) mProvider.getNamDataRate();

            break;

        case DIALOG_VOCODE:
            if (!mRestart) mProvider.getNamInfo();

            break;

        case DIALOG_PROXIMITY_SENSOR:
            if (!mRestart) {
                // The proximity value is local, so the dialog opens at once instead of waiting for
                // a read result.
                mProximitySensorValue = SystemProperties.getInt(PROXIMITY_SENSOR_PERSIST_PROP,
                        PROXIMITY_SENSOR_ENABLED);
                Log.d(TAG, "mProximitySensorValue (persist.mot.proximity.touch) is :" + String.valueOf(mProximitySensorValue));
                showDialog(mCurrentActId);
            }

            break;

        case DIALOG_GET_CMAS_STATUS:
            // The CMAS dialog appears only after the messaging app replies, in onActivityResult.
            if (!mRestart) getCMASStatus();

            break;

        default: {
            cancelAndReturn();
            break;
        }

    }

    }

    /**
     * Create alert dialog with one checked item.
     *
     * @param items Items array ID
     * @param id Dialog ID
     * @param title Title ID
     * @param checkedItem Initially checked item
     */
    private AlertDialog createAlertDialog(int items, final int id, int title, int checkedItem) {
    // Only the first build seeds the selection with the current row. A selection restored from the
    // bundle, or one already made, is kept.
    if (mSelectedItemId == -2) mSelectedItemId = checkedItem;

    return (new AlertDialog.Builder(this))
                .setIcon(R.drawable.icon)
      .setTitle(title)
      .setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
    public void onClick(DialogInterface dialog, int whichButton) {
    // Tapping a row only records it; nothing is written until the Apply button is pressed.
    mSelectedItemId = whichButton;
    }

    })
    .setPositiveButton(R.string.button_apply, new DialogInterface.OnClickListener() {
    public void onClick(DialogInterface dialog, int whichButton) {
    // Apply passes this dialog's id to setDialogValue, which compares the picked row with the
    // current value.
    setDialogValue(id);
}
})
 .setNegativeButton(R.string.button_back, this)
    .setOnCancelListener(this)
    .create();
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        // Every build marks the dialog for redraw, so onWindowFocusChanged reshows it on each
        // focus gain until an apply path clears the flag.
        mDialogRedrawNeeded = true;
        switch (id) {

            // CMAS
            case (DIALOG_GET_CMAS_STATUS): {

                Log.i(TAG, "To show CMAS settings screen" + String.valueOf(mCMASId));
                // mCMASId is 0 or 1 after onActivityResult, matching setDialogValue's mapping: row
                // 0 is off and row 1 is on.
                dialog = createAlertDialog(R.array.cmas_settings_array, id, R.string.cmas_settings_screen_title, mCMASId);

                break;
            }

           // proximity sensor
           case (DIALOG_PROXIMITY_SENSOR): {
               dialog = createAlertDialog(R.array.proximity_sensor_settings_array, id, R.string.proximity_sensor_settings_title, mProximitySensorValue);

               break;
           }

            case (DIALOG_VOCODE):
                dialog = createAlertDialog(R.array.select_dialog_vocode, id, R.string.vocode_title, mVocoderId);
                break;

            case (DIALOG_MOBILE_PREV):
                dialog = createAlertDialog(R.array.select_dialog_prev, id, R.string.mobile_prev_title, mPrevId);
                break;

            case (DIALOG_DATA_RATES):
                mCallParam = "TwoButtonAct";

                dialog = createAlertDialog(R.array.data_rates_items, id, R.string.button_date_rates, mDataRatesId);
                break;

            case (DIALOG_DATA_RATE_DETAILS): {
                 String item_text;
                 mCallParam = "TwoButtonAct";

                   // Null covers a recreate where no data rate was saved because the read had not
                   // finished.
                   if (mDataRates == null || mDataRates == OemCdmaTelephonyManager.OEM_RIL_CDMA_DataRate.INVALID_DATA)
                       item_text = getString(R.string.err_name_datarate) + ": " + getString(R.string.err_invalid_data);

                else {

                    String packetDetailRateString = getText(R.string.packet_details_text).toString();
                    String packetDetailForwardString = getText(R.string.packet_details_text1).toString();
                    String PacketDetailReverseString = getText(R.string.packet_details_text2).toString();


                    String range = " 0-";
                    final String[] dataRateArray = getResources().getStringArray(R.array.data_rates_items);
                    // The enum's int is used directly as the row in data_rates_items, which is the
                    // same index mDataRatesId holds.
                    int i = mDataRates.toInt();
                    // Example: a label "X/Y" gives "X/Y <rate text> 0-X <forward text> 0-Y
                    // <reverse text>", with mHead and mTail as the upper ends of the two ranges.
                    divide_str(dataRateArray[i]);

                    item_text =
                        dataRateArray[i] + SPACE +
                        packetDetailRateString + range + mHead + SPACE +
                        packetDetailForwardString + range + mTail + SPACE +
                        PacketDetailReverseString;
                  }

                  // The details are for reading only. OK finishes without setting a result, so the
                  // caller gets the default cancelled result, and cancelling goes through
                  // cancelAndReturn.
                  dialog = (new AlertDialog.Builder(this))
                    .setIcon(R.drawable.icon)
                    .setTitle(R.string.button_packet_details)
                    .setMessage(item_text)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int whichButton){
                            finish();
                            }
                        })
                    .setOnCancelListener(this).create();
                break;
            }

            default: {
                break;
            }
        }

        return dialog;
    }

    /**
     * Dialog OK clicked. Apply the selected value.
     *
     * @param id Dialog Id
     */
    private void setDialogValue(int id) {
        String notif;
        String message;
        switch (id) {
            // CMAS
            case (DIALOG_GET_CMAS_STATUS): {

            // Call setCMASStatus(), only when mSelectedItemId(value) and mCMASId differ.
                if (mSelectedItemId >= 0 && mCMASId != mSelectedItemId) {
                      Log.v(TAG, "Call setCMASStatus(). SelectedItemId:" + mSelectedItemId);
                      // Row 0 turns CMAS off and any other valid row turns it on, matching the 0
                      // or 1 stored in mCMASId.
                      if (mSelectedItemId == 0) { // CMAS disabled - 0
                          setCMASStatus(false);
                          notif = getText(R.string.cmas_set_disabled_notification).toString();
                          } else { // CMAS enabled - 1
                          setCMASStatus(true);
                          notif = getText(R.string.cmas_set_enabled_notification).toString();
                      }
                      // setCMASStatus has already cancelled the screen when no app took the
                      // request.
                      if (isFinishing()) {
                          return;
                      }
                        Log.i(TAG, notif);
                        // Cleared so that regaining focus, for example when the Toast or the
                        // messaging app goes away, does not rebuild the dialog while the screen
                        // finishes.
                        mDialogRedrawNeeded = false;
                        showAlert(notif);
                        // Only provider writes set mOemInfoChanged, so for CMAS the extra carries
                        // false.
                        setResult(RESULT_OK, new Intent().putExtra(EXTRA_OEMINFO_CHANGED, mOemInfoChanged));
                        finish();
                   } else {
                        cancelAndReturn();
                        return;
                   }
                   break;
            }

                // proximity sensor
            case (DIALOG_PROXIMITY_SENSOR): {
                // The property is written only on a real change. For example, with the property at
                // 1, row 0 writes "0", while picking row 1 just cancels.
                if (mSelectedItemId >= 0 && mProximitySensorValue != mSelectedItemId) {
                    if (mSelectedItemId == PROXIMITY_SENSOR_DISABLED) {
                        mProximitySensorValue = PROXIMITY_SENSOR_DISABLED;
                        SystemProperties.set(PROXIMITY_SENSOR_PERSIST_PROP, "0");
                    } else {
                        mProximitySensorValue = PROXIMITY_SENSOR_ENABLED;
                        SystemProperties.set(PROXIMITY_SENSOR_PERSIST_PROP, "1");
                    }
                    String proximitySensorNoti;
                    if (mSelectedItemId == PROXIMITY_SENSOR_DISABLED) {
                        proximitySensorNoti = getString(R.string.proximity_sensor_off_notification);
                    } else  {
                        proximitySensorNoti = getString(R.string.proximity_sensor_on_notification);
                    }
                    mDialogRedrawNeeded = false;
                    showAlert(proximitySensorNoti);
                    // The property write needs no reply, so this branch finishes at once instead
                    // of waiting for a set* method.
                    setResult(RESULT_OK, new Intent().putExtra(EXTRA_OEMINFO_CHANGED, mOemInfoChanged));
                    finish();
                }

                else {
                    cancelAndReturn();
                }
                break;
            }

             case (DIALOG_VOCODE):
                 {
                     int vocoderType;
                     // Rows 0, 1 and 2 map to the DEFAULT, EVRC and EVRC_B service options, the
                     // reverse of getNamInfoComplete's mapping. Any other row gives 0.
                     switch (mSelectedItemId) {
                         case 0:
                             vocoderType = OemCdmaTelephonyManager.OEM_RIL_CDMA_ServiceOption.OEM_RIL_CDMA_SO_DEFAULT.toInt();
                             break;
                         case 1:
                             vocoderType = OemCdmaTelephonyManager.OEM_RIL_CDMA_ServiceOption.OEM_RIL_CDMA_SO_EVRC.toInt();
                             break;
                         case 2:
                             vocoderType = OemCdmaTelephonyManager.OEM_RIL_CDMA_ServiceOption.OEM_RIL_CDMA_SO_EVRC_B.toInt();
                             break;
                         default:
                             vocoderType = 0;
                     }

                     // store changed value
                       mNamInfo.vocoderType = vocoderType;

                       // store OEM SPC(not changed) for convert
                       String strOemSpc = SecurityApp.sSpcLockCode;
                       // The current sSpcLockCode bytes go into the record, so the code that gets
                       // written equals the one already in use.
                       mNamInfo.newSpcCode = strOemSpc.getBytes();

                       // Only a different, valid row is written. The screen then stays open until
                       // setNamInfoComplete finishes or cancels it.
                       if (mSelectedItemId >= 0 && mVocoderId != mSelectedItemId ) {
                           mOemInfoChanged = true;
                           mProvider.setNamInfo(mNamInfo, SecurityApp.sSpcLockCode);
                           final String[] modeArray = getResources().getStringArray(R.array.select_dialog_vocode);
                           notif = getText(R.string.vocode_set_notification).toString();
                           message = notif + SPACE + modeArray[mSelectedItemId];
                           mDialogRedrawNeeded = false;
                           showAlert(message);

                       } else {
                           cancelAndReturn();
                       }
                     break;
                 }


            case (DIALOG_MOBILE_PREV):
                {
                    OemCdmaTelephonyManager.OEM_RIL_CDMA_MobilePRev prev;
                        // Rows 0 to 4 map to P_REV 9, 6, 4, 3 and 1, the reverse of
                        // getMobilePRevComplete's mapping. Any other row gives INVALID_DATA.
                        switch (mSelectedItemId) {
                         case 0:
                             prev = OemCdmaTelephonyManager.OEM_RIL_CDMA_MobilePRev.OEM_RIL_CDMA_P_REV_9;
                             break;
                         case 1:
                             prev = OemCdmaTelephonyManager.OEM_RIL_CDMA_MobilePRev.OEM_RIL_CDMA_P_REV_6;
                             break;
                         case 2:
                             prev = OemCdmaTelephonyManager.OEM_RIL_CDMA_MobilePRev.OEM_RIL_CDMA_P_REV_4;
                             break;
                         case 3:
                             prev = OemCdmaTelephonyManager.OEM_RIL_CDMA_MobilePRev.OEM_RIL_CDMA_P_REV_3;
                             break;
                         case 4:
                             prev = OemCdmaTelephonyManager.OEM_RIL_CDMA_MobilePRev.OEM_RIL_CDMA_P_REV_1;
                             break;
                         default:
                            prev = OemCdmaTelephonyManager.OEM_RIL_CDMA_MobilePRev.INVALID_DATA;
                       }

            // Send data to the provider
            if (mSelectedItemId >= 0 && mSelectedItemId != mPrevId) {
              mOemInfoChanged = true;
              final String[] modeArray = getResources().getStringArray(R.array.select_dialog_prev);
          notif = getText(R.string.mprev_set_notification).toString();
          message = notif + SPACE + modeArray[mSelectedItemId];
          // keep onWindowFocusChanged() from showing the dialog again
          mDialogRedrawNeeded = false;
          showAlert(message);
          // The Toast comes before the write. setMobilePRevComplete later finishes or cancels the
          // screen, and on success onDestroy starts the reboot screen.
          mProvider.setMobilePRev(prev, SecurityApp.sSpcLockCode);
          } else {
          cancelAndReturn();
          }

          break;
         }

            case (DIALOG_DATA_RATES):
                {
                    if (mSelectedItemId >= 0 && mDataRatesId != mSelectedItemId) {
                      mOemInfoChanged = true;
                      // The row converts straight to the enum with fromInt, the reverse of the
                      // toInt used in getNamDataRateComplete.
                      mProvider.setNamDataRate(OemCdmaTelephonyManager.OEM_RIL_CDMA_DataRate.fromInt(mSelectedItemId),
                          SecurityApp.sSpcLockCode);
                      final String[] modeArray = getResources().getStringArray(R.array.data_rates_items);
                      notif = getText(R.string.date_rates_set_notification).toString();
                        message = notif + SPACE + modeArray[mSelectedItemId];
                        // keep onWindowFocusChanged() from showing the dialog again
                        mDialogRedrawNeeded = false;
                          showAlert(message);
                  } else {
                          cancelAndReturn();
                  }
                   break;
                }

            default:
                {
                    break;
                }
         }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // redisplay the dialog if needed
    if (hasFocus && mDialogRedrawNeeded) {
    // showDialog reuses the dialog already built for this id, so onCreateDialog runs once per id
    // and a reshow keeps the current selection.
    showDialog(mCurrentActId);
    }
    }

    public void onCancel(DialogInterface dialog) {
    // Cancelling any dialog counts as backing out without a change.
    cancelAndReturn();
    }

    public void onClick(DialogInterface dialog, int which) {
    // Back button of every list dialog; the button index is ignored.
    cancelAndReturn();
    }

    private void cancelAndReturn() {
    // The shared exit when nothing changes. The flag keeps this finish from being read as the user
    // leaving in onUserLeaveHint.
    setResult(RESULT_CANCELED);

    mApplicationButtonPressed = true;
    finish();
    }

    @Override
    public void onDestroy() {

        // Only a finishing P_REV screen that was not opened from the list, and that sent a change,
        // starts the reboot screen. setMobilePRevComplete clears the flag when the write fails.
        if (isFinishing() && mOemInfoChanged && !mIsCallFromList) {
            if (mCurrentActId == DIALOG_MOBILE_PREV) {
                Utils.StartRebootActivity(this,"P_REV");
            }
        }
        super.onDestroy();
    }

    @Override
    protected void finalize() { --mInstanceCount; }

    /**
     *  Receive the result from the activity started for result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "SettingsDialog onActivityResult. requestCode:" + requestCode
                + " resultCode:" + resultCode);

        // Cleared first, so any later leave counts as the user leaving again.
        mWaitingForResult = false;
        if (requestCode == REQUEST_GET_CMAS) {
            // A non-OK result is handled the same way as a missing messaging app: an alert, then a
            // cancelled close.
            if (resultCode != RESULT_OK) {
                String strAlert = getText(R.string.err_cmas_app_not_found_get).toString();
                showAlert(strAlert);
                cancelAndReturn();
            } else {
                if (data != null) {
                    String strAction = data.getAction();
                    Log.v(TAG, "onActivityResult() with resultCode:" + resultCode
                                           + ", action:" + strAction);
                    if (strAction != null
                            && strAction.equalsIgnoreCase(RMT_VAL_ACTION)) {
                        boolean bEnabled = data.getBooleanExtra("value", false);
                        // For example, a value of true gives row 1, the enabled row that
                        // setDialogValue maps back to setCMASStatus(true).
                        mCMASId = bEnabled ? 1 : 0;
                        Log.v(TAG, "get value from intent. mCMASId:" + mCMASId);
                        // The reply can arrive after the screen has started finishing, so the
                        // dialog is shown only on a live screen.
                        if (!isFinishing()) {
                            Log.v(TAG, "onActivityResult() calls to showDialog");
                            showDialog(mCurrentActId);
                        }
                    }
                }
        }
      }
     }

    @Override
    protected void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);

        // Marks the bundle so onCreate skips the reads after a recreate.
        out.putBoolean(KEY_RESTART, true);
        // OEM info
      out.putBoolean("mOemInfoChanged", mOemInfoChanged);
      // Indexes are saved only once a read has filled the enum. A recreate before the reply
      // therefore restores the invalid defaults.
      if (mDataRates != null) { out.putInt(KEY_STORED_DATARATE_IDX, mDataRatesId); }
      if (mPrev != null) { out.putInt(KEY_STORED_PREV_IDX, mPrevId); }
      if (mNamInfo != null) {
           // NAM info is saved as bytes built with the current sSpcLockCode, and onCreate turns it
           // back with byteArrToNamInfo.
           out.putByteArray(KEY_NAM_INFO, OemCdmaTelephonyManager.OemCdmaDataConverter.namInfoToByteArr(mNamInfo,
                   0, SecurityApp.sSpcLockCode));

           out.putInt(KEY_STORED_VOCODER_IDX, mVocoderId);
      }

      if (mCurrentActId == DIALOG_PROXIMITY_SENSOR) { out.putInt(KEY_STORED_PROXIMITY_SENSOR_VALUE, mProximitySensorValue);  }

      if (DIALOG_GET_CMAS_STATUS == mCurrentActId) { out.putInt(KEY_STORED_CMAS_IDX, mCMASId); }

      // keep the selected item of a single-choice dialog across the recreate
      if ((mDataRates != null)
           || (mPrev != null)
           || (mNamInfo != null)
           || (mCurrentActId == DIALOG_PROXIMITY_SENSOR)
           || (DIALOG_GET_CMAS_STATUS == mCurrentActId)) {

           // The picked row is kept for the screen types that have a list, so the user's unapplied
           // choice survives the recreate.
           out.putInt(KEY_STORED_DIALOG_IDX, mSelectedItemId);
      }
    }


    /**
     * Divide the string to 2 parts with the delimeter '/'.
     *
     * @param str Source string
     */
    private void divide_str(String str) {
        int delimeter;
        // Splits at the first '/' only. For example, "A/B/C" gives mHead "A" and mTail "B/C".
        delimeter = str.indexOf("/", 0);
        mHead = str.substring(0, delimeter);
        mTail = str.substring(delimeter + 1, str.length());
    }

    private void showAlert(String msg) {

    // A Toast is not tied to this screen, so messages stay visible after the screen finishes.
    Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
    toast.show();
    }

    @Override
    public void getMobilePRevComplete(OemCdmaTelephonyManager.OEM_RIL_CDMA_Errno state,
            OemCdmaTelephonyManager.OEM_RIL_CDMA_MobilePRev prev) {
        // On success the value becomes a row. An unknown value gives row -1 and an error Toast,
        // but the dialog still opens with no row checked.
        if ((state == OemCdmaTelephonyManager.OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_SUCCESS)) {

            mPrev = prev;
            switch (mPrev) {
                case OEM_RIL_CDMA_P_REV_9:
                    mPrevId = 0;
                    break;
                case OEM_RIL_CDMA_P_REV_6:
                    mPrevId = 1;
                    break;
                case OEM_RIL_CDMA_P_REV_4:
                    mPrevId = 2;
                    break;
                case OEM_RIL_CDMA_P_REV_3:
                    mPrevId = 3;
                    break;
                case OEM_RIL_CDMA_P_REV_1:
                    mPrevId = 4;
                    break;
                default:
                    mPrevId = -1;
                    showAlert(getString(R.string.err_name_prev) + ": " + getString(R.string.err_invalid_data));
           }

            // INVALID_DATA also falls into the default case above, so this value produces two
            // Toasts.
            if (prev == OemCdmaTelephonyManager.OEM_RIL_CDMA_MobilePRev.INVALID_DATA) {
                showAlert(getString(R.string.err_get_mobile_p_rev_failed));
            }

            // The dialog is shown only if the screen is not already finishing.
            if (!isFinishing()) {
           showDialog(mCurrentActId);
      }
        } else {
            // A failed read closes the screen as cancelled, with no dialog.
            showAlert(getString(R.string.err_get_mobile_p_rev_failed));
            cancelAndReturn();
        }
    }

    @Override
    public void getNamDataRateComplete(OemCdmaTelephonyManager.OEM_RIL_CDMA_Errno state,
            OemCdmaTelephonyManager.OEM_RIL_CDMA_DataRate dataRate) {
        if ((state == OemCdmaTelephonyManager.OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_SUCCESS)) {

            mDataRates = dataRate;

      // An invalid rate still opens the dialog, with no row checked, after the error Toast.
      if (mDataRates == OemCdmaTelephonyManager.OEM_RIL_CDMA_DataRate.INVALID_DATA) {
          showAlert(getString(R.string.err_name_datarate) + ": " + getString(R.string.err_invalid_data));
          mDataRatesId = -1;
      }
      else  mDataRatesId = mDataRates.toInt();

      // The dialog is shown only if the screen is not already finishing.
      if (!isFinishing()) {
       showDialog(mCurrentActId);
          }
        } else {
            String notif = getText(R.string.err_data_rates_info).toString();
            showAlert(notif);
            cancelAndReturn();
        }
    }

    @Override
    public void getNamInfoComplete(OemCdmaTelephonyManager.OEM_RIL_CDMA_Errno state,
            OemCdmaTelephonyManager.OEM_RIL_CDMA_NAM_Info info) {

        if (state == OemCdmaTelephonyManager.OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_SUCCESS) {
            mNamInfo = info;
            int vocoderField = mNamInfo.vocoderType;

            // The service option is mapped to rows 0, 1 and 2 in the same order as setDialogValue.
            // Anything else gives -1 and an error Toast.
            if (vocoderField == OemCdmaTelephonyManager.OEM_RIL_CDMA_ServiceOption.OEM_RIL_CDMA_SO_DEFAULT.toInt()) mVocoderId = 0;
            else if (vocoderField == OemCdmaTelephonyManager.OEM_RIL_CDMA_ServiceOption.OEM_RIL_CDMA_SO_EVRC.toInt()) mVocoderId = 1;
            else if (vocoderField == OemCdmaTelephonyManager.OEM_RIL_CDMA_ServiceOption.OEM_RIL_CDMA_SO_EVRC_B.toInt()) mVocoderId = 2;
            else {
                mVocoderId = -1;
                showAlert(getString(R.string.err_name_voctype) + ": " + getString(R.string.err_invalid_data));
            }
            // The dialog is shown only if the screen is not already finishing.
            if (!isFinishing()) { showDialog(mCurrentActId); }
        } else {
            String notif = getText(R.string.err_nam_info).toString();
            showAlert(notif);
            cancelAndReturn();
        }
    }

    @Override
    public void setMobilePRevComplete(OemCdmaTelephonyManager.OEM_RIL_CDMA_Errno state) {
     if (state == OemCdmaTelephonyManager.OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_SUCCESS) {
     // On success the extra is true, because setDialogValue set mOemInfoChanged before sending the
     // write.
     setResult(RESULT_OK, new Intent().putExtra(EXTRA_OEMINFO_CHANGED, mOemInfoChanged));
     finish();
    } else {
    showAlert(getString(R.string.err_prev_info_set));
    // Nothing changed, so onDestroy must not start the reboot screen.
    mOemInfoChanged = false;
    cancelAndReturn();
    }
    }

    @Override
    public void setNamDataRateRevComplete(OemCdmaTelephonyManager.OEM_RIL_CDMA_Errno state) {
     if ((state == OemCdmaTelephonyManager.OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_SUCCESS)) {
     // On success the extra is true, because setDialogValue set mOemInfoChanged before sending the
     // write. A failure returns a cancelled result.
     setResult(RESULT_OK, new Intent().putExtra(EXTRA_OEMINFO_CHANGED, mOemInfoChanged));
     finish();
    } else {
    showAlert(getString(R.string.err_data_rates_info_set));
    cancelAndReturn();
    }
    }

    @Override
    public void setNamInfoComplete(OemCdmaTelephonyManager.OEM_RIL_CDMA_Errno state) {
    if ((state == OemCdmaTelephonyManager.OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_SUCCESS)) {
    // On success the extra is true, because setDialogValue set mOemInfoChanged before sending the
    // write. A failure returns a cancelled result.
    setResult(RESULT_OK, new Intent().putExtra(EXTRA_OEMINFO_CHANGED, mOemInfoChanged));
finish();
    } else {
    showAlert(getString(R.string.err_vocoder_info_set));
    cancelAndReturn();
    }
    }

    /**
     *  Close this screen and tell the caller to close as well
     *  when the user left the application.
     */
    @Override
    public void onPause() {
    super.onPause();
    // The flag is set only by onUserLeaveHint, which runs just before onPause when the user
    // leaves, for example with the Home key.
    if (mCascadeCloseActivities) {
    setResult(RESULT_OK, new Intent().putExtra("mCascadeCloseActivities", mCascadeCloseActivities));
    finish();
    }
    }

    @Override
    public void onResume() {
    super.onResume();
    // Coming back clears the flag, so a later leave by the user is detected again.
    mApplicationButtonPressed = false;
    Log.i(TAG, "onResume(): mCascadeCloseActivities = " + mCascadeCloseActivities);
    }

    @Override
    protected void onUserLeaveHint() {
    // Leaves caused by this screen's own launch, finish or pending CMAS read are ignored. Any
    // other leave makes onPause close this screen and signal the caller.
    if (mApplicationButtonPressed || mWaitingForResult)
    return;

    mCascadeCloseActivities = true;
    }

}
