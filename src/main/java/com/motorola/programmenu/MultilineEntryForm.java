/*
 * Shows one activity that edits phone configuration values in one of several field layouts, chosen
 * by the AppId and PGMNamId extras, and writes them through the shared OemCdmaDataProvider.
 * onCreate restores saved state, asks the provider for the NAM record, the SID/NID pair list or
 * the three emergency numbers, and applies a layout that relabels or hides rows of one shared set
 * of views. The provider answers through the ...Complete overrides; these fill the fields, keep
 * the loaded values as text baselines and enable Done. Tapping Done reads the visible fields,
 * checks their lengths and ranges, and passes them to setFieldsValue, which copies them into the
 * loaded record and sends it back. The write callbacks then either finish with an OemChanged
 * result or turn the buttons back on. The baselines decide mOemInfoChanged, and onPause,
 * onUserLeaveHint and onDestroy combine it with mCascadeCloseActivities to close the form or start
 * the reboot screen when the user leaves.
 */
package com.motorola.programmenu;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemProperties;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_Errno;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_NAM_Info;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_NAM_SID_NID_NAM_Pairs;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_Result;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_RDE_Data.EmergencyAddress;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OemCdmaDataConverter;

import java.util.InputMismatchException;

/**
 * Each instance edits one record at a time; every provider reply comes back through the overridden
 * ...Complete methods near the end, which update the same fields that onCreate and the Done
 * handler read.
 */
public class MultilineEntryForm extends ExtendActivity {
    /**
     * Static, so it is shared by every instance of the form: incremented in each onCreate and
     * decremented in finalize.
     */
    private static int mInstanceCount;
    /**
     * Selects the NAM form. 1 gives the short form with four rows and 2 the extended form with
     * emergency numbers. 0, the default, selects neither form and requests no NAM record. Taken
     * from the PGMNamId extra when present, else from saved state.
     */
    private int mNamId;
    /**
     * Index into mSidNidPairs.sidNid of the pair being edited, from the SIDNIDPos extra or saved
     * state, and -1 when neither gives one. With -1 setFieldsValue writes nothing. The title shows
     * it one-based, so index 0 is shown as 1.
     */
    private int mSidNidId;
    /* Presentation fields */
    private TextView mFieldHMin;
    private TextView mFieldHTimsi;
    private TextView mFieldHimsi1112;
    private TextView mFieldHMdn;
    private TextView mFieldHSid;
    private TextView mFieldHMcc;
    private TextView mFieldHNid;
    private TextView mFieldHCh1A;
    private TextView mFieldHCh1B;
    private TextView mFieldHCh2A;
    private TextView mFieldHCh2B;
    private TextView mLabelEmergency1;
    private TextView mLabelEmergency2;
    private TextView mLabelEmergency3;
    private TextView mFieldHSpc;
    private TextView mFieldHAccessOverloadClass;
    private TextView mFieldH17;
    private TextView mFieldH18;
    private TextView mFieldH19;
    private TextView mFieldH20;

    /**
     * The EditText rows are shared by every layout and mean different things per form: in the
     * SID/NID pair form mFieldMin holds the SID and mFieldTImsi the NID, as getFieldsValue case 7
     * reads them.
     */
    private EditText mFieldMin;
    private EditText mFieldTImsi;
    private EditText mFieldimsi1112;
    private EditText mFieldMdn;
    private EditText mFieldSid;
    private EditText mFieldMcc;
    private EditText mFieldNid;
    private EditText mFieldCh1A;
    private EditText mFieldCh1B;
    private EditText mFieldCh2A;
    private EditText mFieldCh2B;
    private EditText mEditEmergency1;
    private EditText mEditEmergency2;
    private EditText mEditEmergency3;
    private EditText mFieldAccessOverloadClass;
    private EditText mFieldSpc;
    private EditText mField17;
    private EditText mField18;
    private EditText mField19;
    private EditText mField20;

    /* Data fields */
    private OEM_RIL_CDMA_NAM_Info mNamInfo;
    /**
     * Full pair list as last loaded, or null until getNamSidNidPairsComplete succeeds or saved
     * state restores it. While it is null, Done on the pair form only turns the buttons back on.
     */
    OEM_RIL_CDMA_NAM_SID_NID_NAM_Pairs mSidNidPairs;

    /**
     * Raw field text copied by getFieldsValue just before validation. Only the fields of the
     * current form are refreshed, so the others keep whatever an earlier tap left in them.
     */
    private String mNamMinStr;
    private String mNamImsi1112Str;
    private String mNamMdnStr;
    private String mNamSidStr;
    private String mNamNidStr;
    /**
     * Fields ending in NamI are baselines: the text of each value as the provider last returned
     * it. setFieldsValue compares the fields with them to decide mOemInfoChanged. They start as
     * empty text and are saved across recreation.
     */
    private String mNamMinStrNamI;
    private String mNamImsi1112StrNamI;
    private String mNamMdnStrNamI;
    private String mNamSidStrNamI;
    /**
     * Starts as ProgMenuList in onCreate and becomes SIDNIDPairsForm once setFieldsValue handles a
     * pair write.
     */
    String mCallParam;
    /**
     * Key of the boolean extra in every result Intent built by Cancel, the pair shortcut and the
     * write callbacks; set to OemChanged in onCreate.
     */
    String mExtraName;
    /**
     * Title shared with showErrDialog. It is set by the pair and NAM branches of onCreate only, so
     * the web session form leaves it null.
     */
    String mTitle;

    /**
     * From the AppId extra: 9 applies the web session layout and 7 the SID/NID pair layout, and
     * the Done handler branches on the same two values.
     */
    private int currentActId;

    private String mNamTimsiStrNamI;
    private String mNamTmsiStr;
    private String mNamCcodStr;
    private String mNamNidStrNamI;
    private String mNamCcodStrNamI;
    private String mNamCh1AStr;
    private String mNamCh1AStrNamI;
    private String mNamCh1BStr;
    private String mNamCh1BStrNamI;
    private String mNamCh2AStr;
    private String mNamCh2AStrNamI;
    private String mNamCh2BStr;
    private String mNamCh2BStrNamI;
    private String mNamSpcStr;
    private String mNamAccessOverloadClass;
    private String mNamAccessOverloadClassI;
    /**
     * Emergency numbers as last returned by getEmergencyNumberComplete. setFieldsValue case 2
     * compares the fields with them, so editing only a number still marks the record as changed.
     */
    private String mEmergNum1;
    private String mEmergNum2;
    private String mEmergNum3;

    /**
     * True when the MDN field differed from its baseline at the last write. setNamInfoComplete
     * only logs on it.
     */
    boolean mIsMdnUpdated;
    /**
     * True when the SPC entered on the extended form differs from SecurityApp.sSpcLockCode. It
     * decides which code the emergency numbers are written with, and whether they are rewritten
     * after a failed record write.
     */
    boolean mIsSpcUpdated;
    /**
     * From the CallFromList extra. When false, a successful short-form write that changed
     * something also starts the reboot screen.
     */
    boolean mIsCallFromList;
    /**
     * Shared instance from OemCdmaDataProvider.getInstance. Its get and set calls report back
     * through the ...Complete methods of this class.
     */
    private OemCdmaDataProvider mProvider;
    /**
     * Set when the reply for the third emergency number arrives. Until then Done stays disabled on
     * the extended form. It is saved so a recreated form does not wait again.
     */
    boolean mIsEMCLoaded;

    /**
     * True from the moment Done or Cancel is tapped until validation or the write fails. While set,
     * onKeyDown swallows every key and onUserLeaveHint does not request a cascade close. It is saved
     * across recreation so both buttons stay disabled.
     */
    boolean mAppButtonPressed;
    /**
     * Set by setFieldsValue when a written value differs from its baseline, and never cleared
     * afterwards. Returned under mExtraName, and together with mCascadeCloseActivities it makes
     * onDestroy start the reboot screen.
     */
    boolean mOemInfoChanged;
    /**
     * Set by onUserLeaveHint when no button press is pending. onPause then returns it as a result
     * extra and finishes the form.
     */
    boolean mCascadeCloseActivities;

    /*
     * **************************************************************************
     * Public Interface:
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onSaveInstanceState always stores restart as true, so it is true only for a recreated
        // form. It stops the provider requests below from running again, since the restored
        // record, pairs and baselines already hold the loaded data.
        boolean restart = (savedInstanceState == null) ? false : savedInstanceState.getBoolean("restart", false);
        mAppButtonPressed = (savedInstanceState == null) ? false : savedInstanceState.getBoolean("mAppButtonPressed",
                false);
        mIsSpcUpdated = (savedInstanceState == null) ? false : savedInstanceState.getBoolean("mIsSpcUpdated", false);
        mIsMdnUpdated = (savedInstanceState == null) ? false : savedInstanceState.getBoolean("mIsMdnUpdated", false);
        // With no bundle each baseline starts as empty text. A missing key makes getString return
        // null, and the checks below turn that into empty text too, so the equals calls in
        // setFieldsValue always have a non-null baseline.
        mNamMinStrNamI = (savedInstanceState == null) ? "" : savedInstanceState.getString("mNamMinStrNamI");
        mNamImsi1112StrNamI = (savedInstanceState == null) ? "" : savedInstanceState.getString("mNamImsi1112StrNamI");
        mNamSidStrNamI = (savedInstanceState == null) ? "" : savedInstanceState.getString("mNamSidStrNamI");
        mNamCcodStrNamI = (savedInstanceState == null) ? "" : savedInstanceState.getString("mNamCcodStrNamI");
        mNamNidStrNamI = (savedInstanceState == null) ? "" : savedInstanceState.getString("mNamNidStrNamI");
        mNamCh1AStrNamI = (savedInstanceState == null) ? "" : savedInstanceState.getString("mNamCh1AStrNamI");
        mNamCh1BStrNamI = (savedInstanceState == null) ? "" : savedInstanceState.getString("mNamCh1BStrNamI");
        mNamCh2AStrNamI = (savedInstanceState == null) ? "" : savedInstanceState.getString("mNamCh2AStrNamI");
        mNamCh2BStrNamI = (savedInstanceState == null) ? "" : savedInstanceState.getString("mNamCh2BStrNamI");
        mNamTimsiStrNamI = (savedInstanceState == null) ? "" : savedInstanceState.getString("mNamTimsiStrNamI");
        mNamMdnStrNamI = (savedInstanceState == null) ? "" : savedInstanceState.getString("mNamMdnStrNamI");
        mNamAccessOverloadClassI = (savedInstanceState == null) ? "" : savedInstanceState
                .getString("mNamAccessOverloadClassI");
        mEmergNum1 = (savedInstanceState == null) ? "" : savedInstanceState.getString("mEmergNum1");
        mEmergNum2 = (savedInstanceState == null) ? "" : savedInstanceState.getString("mEmergNum2");
        mEmergNum3 = (savedInstanceState == null) ? "" : savedInstanceState.getString("mEmergNum3");
        if (mNamMinStrNamI == null) {
            mNamMinStrNamI = "";
        }
        if (mNamImsi1112StrNamI == null) {
            mNamImsi1112StrNamI = "";
        }
        if (mNamSidStrNamI == null) {
            mNamSidStrNamI = "";
        }
        if (mNamCcodStrNamI == null) {
            mNamCcodStrNamI = "";
        }
        if (mNamNidStrNamI == null) {
            mNamNidStrNamI = "";
        }
        if (mNamCh1AStrNamI == null) {
            mNamCh1AStrNamI = "";
        }
        if (mNamCh1BStrNamI == null) {
            mNamCh1BStrNamI = "";
        }
        if (mNamCh2AStrNamI == null) {
            mNamCh2AStrNamI = "";
        }
        if (mNamCh2BStrNamI == null) {
            mNamCh2BStrNamI = "";
        }
        if (mNamTimsiStrNamI == null) {
            mNamTimsiStrNamI = "";
        }
        if (mNamMdnStrNamI == null) {
            mNamMdnStrNamI = "";
        }
        if (mNamAccessOverloadClassI == null) {
            mNamAccessOverloadClassI = "";
        }
        if (mEmergNum1 == null) {
            mEmergNum1 = "";
        }
        if (mEmergNum2 == null) {
            mEmergNum2 = "";
        }
        if (mEmergNum3 == null) {
            mEmergNum3 = "";
        }
        // The loaded record travels across recreation as the byte array that onSaveInstanceState
        // builds with OemCdmaDataConverter. Here it is turned back into an object; without an
        // array it stays null until getNamInfoComplete succeeds.
        byte[] namInfo = (savedInstanceState == null) ? null : savedInstanceState.getByteArray("mNamInfo");

        if (namInfo == null) {
            mNamInfo = null;
        } else {
            OEM_RIL_CDMA_Result result = OemCdmaDataConverter.byteArrToNamInfo(namInfo);
            mNamInfo = (OEM_RIL_CDMA_NAM_Info)result.obj;
        }

        mOemInfoChanged = (savedInstanceState == null) ? false : savedInstanceState.getBoolean("mOemInfoChanged",
                false);
        mIsEMCLoaded = (savedInstanceState == null) ? false : savedInstanceState.getBoolean("mIsEMCLoaded", false);
        // Counted before the view setup; finalize undoes it.
        ++mInstanceCount;
        mProvider = OemCdmaDataProvider.getInstance(this);
        // The pair list is restored the same way as the NAM record, and stays null when it had not
        // been loaded before recreation.
        byte[] sidnid = (savedInstanceState == null) ? null : savedInstanceState.getByteArray("mSidNidPairs");

        if (sidnid == null) {
            mSidNidPairs = null;
        } else {
            OEM_RIL_CDMA_Result result = OemCdmaDataConverter.byteArrToSidNidPairs(sidnid);
            mSidNidPairs = (OEM_RIL_CDMA_NAM_SID_NID_NAM_Pairs)result.obj;
        }
        mCallParam = "ProgMenuList";
        mExtraName = "OemChanged";
        // 1. Setup the view and establish data bindings.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // The custom title feature must be requested before setContentView, and the title layout
        // is installed right after it so title_text can be found.
        setContentView(R.layout.multiline_entry_form);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_form);
        TextView titleText = (TextView)findViewById(R.id.title_text);

        // An Intent extra takes precedence, and the saved value is used only when the extra is
        // absent. Recreation keeps the same Intent, so the form keeps showing the NAM it was
        // opened for.
        if (getIntent().hasExtra("PGMNamId")) {
            mNamId = getIntent().getIntExtra("PGMNamId", 0);
        } else {
            mNamId = (savedInstanceState == null) ? 0 : savedInstanceState.getInt("mNamId", 0);
        }
        // -1 marks that neither the extra nor saved state named a pair position.
        if (getIntent().hasExtra("SIDNIDPos")) {
            mSidNidId = getIntent().getIntExtra("SIDNIDPos", -1);
        } else if (savedInstanceState != null) {
            mSidNidId = savedInstanceState.getInt("mSidNidId", -1);
        } else {
            mSidNidId = -1;
        }
        mIsCallFromList = getIntent().getBooleanExtra("CallFromList", false);
        // Only a first start of a NAM form asks for the record. After recreation the restored
        // mNamInfo is used and no getNamInfoComplete follows.
        if (!restart && mNamId != 0) {
            // Get Initial information from provider:
            mProvider.getNamInfo();
        }
        // Must come before the layout calls below, which use the view fields it assigns.
        findViews();

        currentActId = getIntent().getIntExtra("AppId", 0);

        // Both buttons get their listeners before the form switches decide which of them start
        // disabled.
        createBottomButtons();
        // The AppId switch runs first and the mNamId switch after it. When an Intent selects both,
        // the NAM title, mTitle and layout calls come last.
        switch (currentActId) {
            case 9:
                titleText.setText(R.string.ws_entry_title);
                setWebSessionForm();
                break;
            case 7:
                if (!restart) {
                    // Requested only on first start. getNamSidNidPairsComplete then fills the two
                    // visible rows from the entry at mSidNidId.
                    mProvider.getNamSidNidPairs();
                }
                String sidnid_titleHead = getText(R.string.sidnid_details_title_head).toString();
                String sidnid_title_tail = getText(R.string.sidnid_details_title_tail).toString();
                // For index 0 the title is head, then " 1 ", then tail. With mSidNidId left at -1
                // the number shown is 0.
                String sidnid_title_final = sidnid_titleHead + " " + (mSidNidId + 1) + " " + sidnid_title_tail;
                titleText.setText(sidnid_title_final);
                mTitle = sidnid_title_final;
                setSidNidPairForm();
                break;
        }

        Button buttonDone = (Button)findViewById(R.id.button_save);
        Button buttonCancel = (Button)findViewById(R.id.button_cancel);

        switch (mNamId) {
            case (1):
                titleText.setText(R.string.user_activation_title);
                mTitle = getText(R.string.user_activation_title).toString();
                setUserActivationForm();
                // A restored pending press keeps both buttons off. Otherwise Done stays off until
                // the record arrives, because the Done handler skips NAM validation while mNamInfo
                // is null. getNamInfoComplete turns Done back on for this form.
                if (mAppButtonPressed) {
                    buttonDone.setEnabled(false);
                    buttonCancel.setEnabled(false);
                } else if (mNamInfo == null) {
                    buttonDone.setEnabled(false);
                }
                break;
            case (2):
                titleText.setText(R.string.extended_nam_title);
                mTitle = getText(R.string.extended_nam_title).toString();
                // On first start each of the three numbers is requested in turn. A request whose
                // immediate return is not success shows a toast, and the loop still goes on to the
                // next address.
                if (!restart) {
                    EmergencyAddress addrsArr[] = {EmergencyAddress.EMERGENCY_NUMBER_1,
                            EmergencyAddress.EMERGENCY_NUMBER_2, EmergencyAddress.EMERGENCY_NUMBER_3};
                    for (EmergencyAddress addr : addrsArr) {
                        OEM_RIL_CDMA_Errno er = mProvider.getEmergencyNumber(addr);
                        if (er != OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_SUCCESS) {
                            // application failure
                            showAlert(R.string.err_getemergfailed);
                        }
                    }
                }
                // Done needs both the NAM record and all emergency numbers.
                // getEmergencyNumberComplete enables it when the third number arrives;
                // getNamInfoComplete does not enable it for this form.
                if (mAppButtonPressed) {
                    buttonDone.setEnabled(false);
                    buttonCancel.setEnabled(false);
                } else if ((mNamInfo == null) || (!mIsEMCLoaded)) {
                    buttonDone.setEnabled(false);
                }
                setExtendedNamForm();
                break;
        }
    }

    /**
     * Cancel returns RESULT_OK with the current mOemInfoChanged, so a change flagged by an earlier
     * write is still reported. Done validates the active form, then writes through setFieldsValue.
     * Any rejection turns both buttons back on and shows a dialog.
     */
    void createBottomButtons() { // Events of bottom buttons are defined
        Button buttonCancel = (Button)findViewById(R.id.button_cancel);
        buttonCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Button buttonDone = (Button)findViewById(R.id.button_save);
                buttonDone.setEnabled(false);
                setResult(RESULT_OK, new Intent().putExtra(mExtraName, mOemInfoChanged));
                // Marks the press so onKeyDown swallows keys and onUserLeaveHint does not request
                // a cascade close while the form finishes.
                mAppButtonPressed = true;
                finish();
            }
        });

        // Get error message from resources
        String mInvEtr = getText(R.string.err_invalid_entry).toString();
        // The labels are read once here and captured by the Done listener to prefix each rejection
        // message: for example the MIN label, then ": ", then the invalid-entry text.
        String namHMin = getText(R.string.nam_entry_label_1).toString();
        String namHTimsi = getText(R.string.nam_entry_label_2).toString();
        String namHImsi1112 = getText(R.string.nam_entry_label_3).toString();
        String namHMdn = getText(R.string.nam_entry_label_4).toString();
        String namHSid = getText(R.string.nam_entry_label_5).toString();
        String namHCcod = getText(R.string.nam_entry_label_6).toString();
        String namHNid = getText(R.string.nam_entry_label_7).toString();
        String namHCh1A = getText(R.string.nam_entry_label_8).toString();
        String namHCh1B = getText(R.string.nam_entry_label_9).toString();
        String namHCh2A = getText(R.string.nam_entry_label_10).toString();
        String namHCh2B = getText(R.string.nam_entry_label_11).toString();
        String namAccOverload = getText(R.string.nam_entry_label_15).toString();
        String namHSpc = getText(R.string.nam_entry_label_16).toString();

        Button buttonDone = (Button)findViewById(R.id.button_save);
        buttonDone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disables both buttons and sets mAppButtonPressed before any work, so further
                // taps and key presses are ignored while the write is pending. A rejected entry,
                // pairs not yet loaded or a failed write turn them back on.
                Button buttonDone = (Button)findViewById(R.id.button_save);
                buttonDone.setEnabled(false);
                Button buttonCancel = (Button)findViewById(R.id.button_cancel);
                buttonCancel.setEnabled(false);
                mAppButtonPressed = true;
                // NAM forms are validated only once their record is loaded; otherwise the switch
                // is skipped.
                if ((mNamId != 0) && (mNamInfo != null)) {
                    switch (mNamId) {
                        case (1):
                            // getFieldsValue refreshes the raw strings first. setFieldsValue runs
                            // only after every check passes, so it can rely on the exact lengths
                            // tested here.
                            getFieldsValue(mNamId);

                            try {
                                // MIN and MDN must have exactly 10 characters and IMSI 11_12
                                // exactly 2. setFieldsValue copies exactly that many characters
                                // into each byte array.
                                if (mNamMinStr.length() != 10) {
                                    throw new InputMismatchException(namHMin + ": " + mInvEtr);
                                }
                                if (mNamImsi1112Str.length() != 2) {
                                    throw new InputMismatchException(namHImsi1112 + ": " + mInvEtr);
                                }
                                if (mNamMdnStr.length() != 10) {
                                    throw new InputMismatchException(namHMdn + ": " + mInvEtr);
                                }
                                // SID must have 1 to 5 characters and parse to 0..32767. The
                                // length tests come first, so an empty field never reaches
                                // parseInt. "40000" fails the range, while "12a" makes parseInt
                                // throw NumberFormatException, handled by the second catch.
                                if ((mNamSidStr.length() > 5) || (mNamSidStr.length() == 0)
                                        || (Integer.parseInt(mNamSidStr) < 0) || (Integer.parseInt(mNamSidStr) > 32767)) {
                                    throw new InputMismatchException(namHSid + ": " + mInvEtr);
                                }
                                setFieldsValue(mNamId);
                            } catch (InputMismatchException ex) {
                                buttonDone.setEnabled(true);
                                buttonCancel.setEnabled(true);
                                mAppButtonPressed = false;
                                showErrDialog(ex.getMessage());
                            } catch (NumberFormatException ex) {
                                buttonDone.setEnabled(true);
                                buttonCancel.setEnabled(true);
                                mAppButtonPressed = false;
                                showErrDialog(mInvEtr);
                            }
                            break;
                        case (2):
                            getFieldsValue(mNamId);

                            try {
                                if (mNamMinStr.length() != 10) {
                                    throw new InputMismatchException(namHMin + ": " + mInvEtr);
                                }
                                // The extended form also requires the 15-character TIMSI, the
                                // 3-character MCC and the 6-character SPC, the lengths that
                                // setFieldsValue case 2 copies.
                                if (mNamTmsiStr.length() != 15) {
                                    throw new InputMismatchException(namHTimsi + ": " + mInvEtr);
                                }
                                if (mNamImsi1112Str.length() != 2) {
                                    throw new InputMismatchException(namHImsi1112 + ": " + mInvEtr);
                                }
                                if (mNamMdnStr.length() != 10) {
                                    throw new InputMismatchException(namHMdn + ": " + mInvEtr);
                                }
                                if ((mNamSidStr.length() > 5) || (mNamSidStr.length() == 0)
                                        || (Integer.parseInt(mNamSidStr) < 0) || (Integer.parseInt(mNamSidStr) > 32767)) {
                                    throw new InputMismatchException(namHSid + ": " + mInvEtr);
                                }
                                if (mNamCcodStr.length() != 3) {
                                    throw new InputMismatchException(namHCcod + ": " + mInvEtr);
                                }
                                // NID accepts 0..65535, a wider range than SID, though the length
                                // filter still limits it to 5 characters.
                                if ((mNamNidStr.length() > 5) || (mNamNidStr.length() == 0)
                                        || (Integer.parseInt(mNamNidStr) < 0) || (Integer.parseInt(mNamNidStr) > 65535)) {
                                    throw new InputMismatchException(namHNid + ": " + mInvEtr);
                                }
                                // Each channel must parse to 1..779 or 1011..1023. For example 500
                                // and 1020 pass, 780 and 1010 fail the middle test, 0 fails the
                                // first and 1024 the last.
                                if ((mNamCh1AStr.length() > 4) || (mNamCh1AStr.length() == 0)
                                        || (Integer.parseInt(mNamCh1AStr) < 1)
                                        || (Integer.parseInt(mNamCh1AStr) > 779
                                                && Integer.parseInt(mNamCh1AStr) < 1011)
                                        || (Integer.parseInt(mNamCh1AStr) > 1023)) {
                                    throw new InputMismatchException(namHCh1A + ": " + mInvEtr);
                                }
                                if ((mNamCh1BStr.length() > 4) || (mNamCh1BStr.length() == 0)
                                        || (Integer.parseInt(mNamCh1BStr) < 1)
                                        || (Integer.parseInt(mNamCh1BStr) > 779
                                                && Integer.parseInt(mNamCh1BStr) < 1011)
                                        || (Integer.parseInt(mNamCh1BStr) > 1023)) {
                                    throw new InputMismatchException(namHCh1B + ": " + mInvEtr);
                                }
                                if ((mNamCh2AStr.length() > 4) || (mNamCh2AStr.length() == 0)
                                        || (Integer.parseInt(mNamCh2AStr) < 1)
                                        || (Integer.parseInt(mNamCh2AStr) > 779
                                                && Integer.parseInt(mNamCh2AStr) < 1011)
                                        || (Integer.parseInt(mNamCh2AStr) > 1023)) {
                                    throw new InputMismatchException(namHCh2A + ": " + mInvEtr);
                                }
                                if ((mNamCh2BStr.length() > 4) || (mNamCh2BStr.length() == 0)
                                        || (Integer.parseInt(mNamCh2BStr) < 1)
                                        || (Integer.parseInt(mNamCh2BStr) > 779
                                                && Integer.parseInt(mNamCh2BStr) < 1011)
                                        || (Integer.parseInt(mNamCh2BStr) > 1023)) {
                                    throw new InputMismatchException(namHCh2B + ": " + mInvEtr);
                                }
                                if (mNamSpcStr.length() != 6) {
                                    throw new InputMismatchException(namHSpc + ": " + mInvEtr);
                                }
                                // Access overload class accepts 0..15. The field allows two
                                // characters, so "16" can be typed but is rejected here.
                                if ((mNamAccessOverloadClass.length() == 0)
                                        || (Integer.parseInt(mNamAccessOverloadClass) < 0)
                                        || (Integer.parseInt(mNamAccessOverloadClass) > 15)) {
                                    throw new InputMismatchException(namAccOverload + ": " + mInvEtr);
                                }

                                setFieldsValue(mNamId);
                            } catch (InputMismatchException ex) {
                                buttonDone.setEnabled(true);
                                buttonCancel.setEnabled(true);
                                mAppButtonPressed = false;
                                showErrDialog(ex.getMessage());
                            } catch (NumberFormatException ex) {
                                buttonDone.setEnabled(true);
                                buttonCancel.setEnabled(true);
                                mAppButtonPressed = false;
                                showErrDialog(mInvEtr);
                            }
                            break;
                    }
                }

                if (currentActId == 7) {
                    // Returns before reading any field while the pairs have not been loaded,
                    // with both buttons back on so Done can be tapped again once they arrive.
                    if (mSidNidPairs == null) {
                        buttonDone.setEnabled(true);
                        buttonCancel.setEnabled(true);
                        mAppButtonPressed = false;
                        return;
                    }
                    // Labels for the pair form's messages come from the pair strings, not the NAM
                    // labels captured above.
                    String namh_sid = getText(R.string.sidnid_entry_label_1).toString();
                    String namh_nid = getText(R.string.sidnid_entry_label_2).toString();
                    getFieldsValue(7);

                    try {
                        // Same SID and NID ranges as the extended form, applied to the first two
                        // rows that getFieldsValue(7) read.
                        if ((mNamSidStr.length() > 5) || (mNamSidStr.length() == 0)
                                || (Integer.parseInt(mNamSidStr) < 0) || (Integer.parseInt(mNamSidStr) > 32767)) {
                            throw new InputMismatchException(namh_sid + ": " + mInvEtr);
                        }
                        if ((mNamNidStr.length() > 5) || (mNamNidStr.length() == 0)
                                || (Integer.parseInt(mNamNidStr) < 0) || (Integer.parseInt(mNamNidStr) > 65535)) {
                            throw new InputMismatchException(namh_nid + ": " + mInvEtr);
                        }
                        // On success setFieldsValue either closes at once when the pair is
                        // unchanged or sends the updated list and waits for
                        // setNamSidNidPairsComplete.
                        setFieldsValue(7);
                    } catch (InputMismatchException ex) {
                        buttonDone.setEnabled(true);
                        buttonCancel.setEnabled(true);
                        mAppButtonPressed = false;
                        showErrDialog(ex.getMessage());
                    } catch (NumberFormatException ex) {
                        buttonDone.setEnabled(true);
                        buttonCancel.setEnabled(true);
                        mAppButtonPressed = false;
                        showErrDialog(mInvEtr);
                    }
                }

                // The web session form only shows values and has nothing to write.
                if (currentActId == 9) {
                    buttonDone.setEnabled(true);
                    buttonCancel.setEnabled(true);
                    mAppButtonPressed = false;
                }
            }
        });
    }

    /**
     * Runs when the garbage collector reclaims the instance, which can be well after onDestroy.
     */
    @Override
    protected void finalize() {
        --mInstanceCount;
    }

    /**
     * Stores every value onCreate reads back, including restart as true. The record and pair list
     * are stored as byte arrays built with OemCdmaDataConverter and the current lock code. Each is
     * left out while still null, so onCreate restores it as null.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("restart", true);
        outState.putBoolean("mIsSpcUpdated", mIsSpcUpdated);
        outState.putBoolean("mIsMdnUpdated", mIsMdnUpdated);
        outState.putBoolean("mIsEMCLoaded", mIsEMCLoaded);
        if (mNamInfo != null) {
            outState.putByteArray(
                    "mNamInfo",
                    OemCdmaDataConverter.namInfoToByteArr(mNamInfo, 0, com.motorola.programmenu.SecurityApp.sSpcLockCode));
        }
        outState.putString("mNamMinStrNamI", mNamMinStrNamI);
        outState.putString("mNamImsi1112StrNamI", mNamImsi1112StrNamI);
        outState.putString("mNamSidStrNamI", mNamSidStrNamI);
        outState.putString("mNamCcodStrNamI", mNamCcodStrNamI);
        outState.putString("mNamNidStrNamI", mNamNidStrNamI);
        outState.putString("mNamCh1AStrNamI", mNamCh1AStrNamI);
        outState.putString("mNamCh1BStrNamI", mNamCh1BStrNamI);
        outState.putString("mNamCh2AStrNamI", mNamCh2AStrNamI);
        outState.putString("mNamCh2BStrNamI", mNamCh2BStrNamI);
        outState.putString("mNamTimsiStrNamI", mNamTimsiStrNamI);
        outState.putString("mNamMdnStrNamI", mNamMdnStrNamI);
        outState.putString("mNamAccessOverloadClassI", mNamAccessOverloadClassI);
        outState.putString("mEmergNum1", mEmergNum1);
        outState.putString("mEmergNum2", mEmergNum2);
        outState.putString("mEmergNum3", mEmergNum3);
        if (mSidNidPairs != null) {
            outState.putByteArray("mSidNidPairs",
                    OemCdmaDataConverter.sidNidPairsToByteArr(mSidNidPairs, 0, com.motorola.programmenu.SecurityApp.sSpcLockCode));
        }
        outState.putInt("mNamId", mNamId);
        outState.putInt("mSidNidId", mSidNidId);
        outState.putBoolean("mOemInfoChanged", mOemInfoChanged);
        outState.putBoolean("mAppButtonPressed", mAppButtonPressed);
    }

    /**
     * The reboot screen starts only when the form is finishing, something was changed, and
     * onUserLeaveHint flagged a cascade close. A close through Done or Cancel sets
     * mAppButtonPressed first, so onUserLeaveHint does not set that flag.
     */
    @Override
    public void onDestroy() {
        boolean isFinishing = isFinishing();
        if (isFinishing && mOemInfoChanged) {
            if (mCascadeCloseActivities) {
                Utils.StartRebootActivity(this, "NAM Settings");
            }
        }

        super.onDestroy();
    }

    /*
     * *************** Auxiliary calls ****************************************
     */

    private void getFieldsValue(int app) {
        // Copies the fields of form app into the raw strings. 1 reads four fields, 2 reads
        // thirteen, and 7 reads the first two rows as SID and NID; any other value changes
        // nothing.
        switch (app) {
            case (1):
                mNamMinStr = mFieldMin.getText().toString();
                mNamImsi1112Str = mFieldimsi1112.getText().toString();
                mNamMdnStr = mFieldMdn.getText().toString();
                mNamSidStr = mFieldSid.getText().toString();
                break;
            case (2):
                mNamMinStr = mFieldMin.getText().toString();
                mNamTmsiStr = mFieldTImsi.getText().toString();
                mNamImsi1112Str = mFieldimsi1112.getText().toString();
                mNamMdnStr = mFieldMdn.getText().toString();
                mNamSidStr = mFieldSid.getText().toString();
                mNamCcodStr = mFieldMcc.getText().toString();
                mNamNidStr = mFieldNid.getText().toString();
                mNamCh1AStr = mFieldCh1A.getText().toString();
                mNamCh1BStr = mFieldCh1B.getText().toString();
                mNamCh2AStr = mFieldCh2A.getText().toString();
                mNamCh2BStr = mFieldCh2B.getText().toString();
                mNamSpcStr = mFieldSpc.getText().toString();
                mNamAccessOverloadClass = mFieldAccessOverloadClass.getText().toString();
                break;
            case (7):
                mNamSidStr = mFieldMin.getText().toString();
                mNamNidStr = mFieldTImsi.getText().toString();
                break;
        }
    }

    /**
     * Copies the validated fields of form app into the loaded record or pair list and sends it to
     * the provider, after comparing with the baselines to set mOemInfoChanged. Each text value
     * goes into a fresh byte array one char per byte, keeping the low eight bits, so '5' is stored
     * as 53. The loops read exactly the array length, so the strings must already be at least that
     * long, as Done checks.
     */
    private void setFieldsValue(int app) {

        switch (app) {
            case (1):
                // Nothing is written for the short form while the record is not loaded.
                if (mNamInfo != null) {
                    mNamInfo.min = new byte[10];
                    String tmp_min_s = mFieldMin.getText().toString();
                    byte[] min_s = mNamInfo.min;
                    int i = 0;
                    while (i < mNamInfo.min.length) {
                        min_s[i] = (byte)tmp_min_s.charAt(i);
                        i++;
                    }

                    mNamInfo.imsi11_12 = new byte[2];
                    String tmp_imsi1112_s = mFieldimsi1112.getText().toString();
                    byte[] imsi1112_s = mNamInfo.imsi11_12;
                    i = 0;
                    while (i < mNamInfo.imsi11_12.length) {
                        imsi1112_s[i] = (byte)tmp_imsi1112_s.charAt(i);
                        i++;
                    }

                    mNamInfo.mdn = new byte[10];
                    String tmp_mdn_s = mFieldMdn.getText().toString();
                    byte[] mdn_s = mNamInfo.mdn;
                    i = 0;
                    while (i < mNamInfo.mdn.length) {
                        mdn_s[i] = (byte)tmp_mdn_s.charAt(i);
                        i++;
                    }

                    // check if MDN is updated
                    mIsMdnUpdated = (!mNamMdnStrNamI.equals(mFieldMdn.getText().toString())) ? true : false;

                    // The empty catch leaves h_sid unchanged on bad text. On the Done path SID has
                    // already been parsed successfully, so it does not fire there.
                    try {
                        mNamInfo.h_sid = Integer.parseInt(mFieldSid.getText().toString());
                    } catch (NumberFormatException ex) {
                    }
                    // A difference in any of the four values marks the record as changed. The flag
                    // is only ever set here, so a later write with no differences still reports
                    // true.
                    if ((!mNamMinStrNamI.equals(mFieldMin.getText().toString()))
                            || (!mNamImsi1112StrNamI.equals(mFieldimsi1112.getText().toString()))
                            || (!mNamMdnStrNamI.equals(mFieldMdn.getText().toString()))
                            || (!mNamSidStrNamI.equals(mFieldSid.getText().toString()))) {
                        mOemInfoChanged = true;
                    }

                    // The short form has no SPC row, so newSpcCode is filled from the current lock
                    // code, which must have at least six characters for this loop.
                    mNamInfo.newSpcCode = new byte[6];
                    String spc = SecurityApp.sSpcLockCode;
                    i = 0;
                    while (i < mNamInfo.newSpcCode.length) {
                        mNamInfo.newSpcCode[i] = (byte)spc.charAt(i);
                        i++;
                    }
                    // The reply arrives in setNamInfoComplete, which finishes the form or turns
                    // the buttons back on.
                    mProvider.setNamInfo(mNamInfo, com.motorola.programmenu.SecurityApp.sSpcLockCode);
                }
                break;
            case (2):
                if (mNamInfo != null) {
                    mNamInfo.min = new byte[10];
                    String tmp_min = mFieldMin.getText().toString();
                    byte[] min = mNamInfo.min;
                    int i = 0;
                    while (i < mNamInfo.min.length) {
                        min[i] = (byte)tmp_min.charAt(i);
                        i++;
                    }

                    mNamInfo.imsiT = new byte[15];
                    String tmp_imsit = mFieldTImsi.getText().toString();
                    byte[] imsiT = mNamInfo.imsiT;
                    i = 0;
                    while (i < mNamInfo.imsiT.length) {
                        imsiT[i] = (byte)tmp_imsit.charAt(i);
                        i++;
                    }

                    mNamInfo.imsi11_12 = new byte[2];
                    String tmp_imsi1112 = mFieldimsi1112.getText().toString();
                    byte[] imsi1112 = mNamInfo.imsi11_12;
                    i = 0;
                    while (i < mNamInfo.imsi11_12.length) {
                        imsi1112[i] = (byte)tmp_imsi1112.charAt(i);
                        i++;
                    }

                    mNamInfo.mdn = new byte[10];
                    String tmp_mdn = mFieldMdn.getText().toString();
                    byte[] mdn = mNamInfo.mdn;
                    i = 0;
                    while (i < mNamInfo.mdn.length) {
                        mdn[i] = (byte)tmp_mdn.charAt(i);
                        i++;
                    }

                    // check if MDN is updated
                    mIsMdnUpdated = (!mNamMdnStrNamI.equals(mFieldMdn.getText().toString())) ? true : false;

                    // As in the short form, bad SID text would leave h_sid unchanged.
                    try {
                        mNamInfo.h_sid = Integer.parseInt(mFieldSid.getText().toString());
                    } catch (NumberFormatException ex) {
                    }

                    // MCC is copied as three chars, the exact length Done required.
                    mNamInfo.imsiMcc = new byte[3];
                    String tmp_mcc = mFieldMcc.getText().toString();
                    byte[] mcc = mNamInfo.imsiMcc;
                    i = 0;
                    while (i < mNamInfo.imsiMcc.length) {
                        mcc[i] = (byte)tmp_mcc.charAt(i);
                        i++;
                    }

                    // All six numbers parse inside one try. If one failed, those after it would
                    // keep their old values, but Done has already range-checked each of them.
                    try {
                        mNamInfo.h_nid = Integer.parseInt(mFieldNid.getText().toString());
                        mNamInfo.priCdmaA = Integer.parseInt(mFieldCh1A.getText().toString());
                        mNamInfo.priCdmaB = Integer.parseInt(mFieldCh1B.getText().toString());
                        mNamInfo.secCdmaA = Integer.parseInt(mFieldCh2A.getText().toString());
                        mNamInfo.secCdmaB = Integer.parseInt(mFieldCh2B.getText().toString());
                        mNamInfo.accessOverloadClass = Integer.parseInt(mFieldAccessOverloadClass.getText().toString());
                    } catch (NumberFormatException ex) {
                    }

                    // Here the new SPC comes from the SPC field, while setNamInfo below still
                    // receives the current lock code as its second argument.
                    mNamInfo.newSpcCode = new byte[6];
                    String tmpSpc = mFieldSpc.getText().toString();
                    i = 0;
                    while (i < mNamInfo.newSpcCode.length) {
                        mNamInfo.newSpcCode[i] = (byte)tmpSpc.charAt(i);
                        i++;
                    }

                    // check if SPC code differs from the old one
                    mIsSpcUpdated = (!SecurityApp.sSpcLockCode.equals(mFieldSpc.getText().toString())) ? true : false;

                    // Twelve fields are compared with their baselines, then the SPC flag, then the
                    // three emergency fields with the last loaded numbers. One difference is
                    // enough to set the flag.
                    if ((!mNamMinStrNamI.equals(mFieldMin.getText().toString()))
                            || (!mNamTimsiStrNamI.equals(mFieldTImsi.getText().toString()))
                            || (!mNamImsi1112StrNamI.equals(mFieldimsi1112.getText().toString()))
                            || (!mNamMdnStrNamI.equals(mFieldMdn.getText().toString()))
                            || (!mNamSidStrNamI.equals(mFieldSid.getText().toString()))
                            || (!mNamCcodStrNamI.equals(mFieldMcc.getText().toString()))
                            || (!mNamNidStrNamI.equals(mFieldNid.getText().toString()))
                            || (!mNamCh1AStrNamI.equals(mFieldCh1A.getText().toString()))
                            || (!mNamCh1BStrNamI.equals(mFieldCh1B.getText().toString()))
                            || (!mNamCh2AStrNamI.equals(mFieldCh2A.getText().toString()))
                            || (!mNamCh2BStrNamI.equals(mFieldCh2B.getText().toString()))
                            || (!mNamAccessOverloadClassI.equals(mFieldAccessOverloadClass.getText().toString()))
                            || (mIsSpcUpdated) || (!mEmergNum1.equals(mEditEmergency1.getText().toString()))
                            || (!mEmergNum2.equals(mEditEmergency2.getText().toString()))
                            || (!mEmergNum3.equals(mEditEmergency3.getText().toString()))) {
                        mOemInfoChanged = true;
                    }
                    mProvider.setNamInfo(mNamInfo, com.motorola.programmenu.SecurityApp.sSpcLockCode);
                }
                // Runs even when mNamInfo is null, since it sits outside that check. It uses the
                // newly entered SPC when that changed and the current lock code otherwise, and is
                // called right after setNamInfo.
                setEmergencyNumbers((mIsSpcUpdated) ? mFieldSpc.getText().toString()
                        : com.motorola.programmenu.SecurityApp.sSpcLockCode);
                break;
            case (7):

                mCallParam = "SIDNIDPairsForm";
                // With mSidNidId at -1 nothing is read or written for the pair form.
                if (mSidNidId != -1) {
                    try {
                        // Non-numeric text makes parseInt throw, and the empty catch skips the
                        // write; Done's range checks come first on the normal path.
                        int sid = Integer.parseInt(mFieldMin.getText().toString());
                        int nid = Integer.parseInt(mFieldTImsi.getText().toString());
                        // When SID and NID both equal the stored pair, nothing is written and the
                        // form closes. After a failed write the pair already holds the entered
                        // values, so mOemInfoChanged makes a second Done write them again.
                        if (!mOemInfoChanged && (mSidNidPairs.sidNid[mSidNidId].sid == sid)) {
                            if (mSidNidPairs.sidNid[mSidNidId].nid == nid) {
                                setResult(RESULT_OK, new Intent().putExtra(mExtraName, mOemInfoChanged));
                                finish();
                                // Leaves the switch after finishing, so no write is sent for an
                                // unchanged pair.
                                break;
                            }
                        }
                        // The entry is changed in place, and the whole list is sent back with only
                        // this index different.
                        mSidNidPairs.sidNid[mSidNidId].sid = sid;
                        mSidNidPairs.sidNid[mSidNidId].nid = nid;
                        mOemInfoChanged = true;
                        mProvider.setNamSidNidPairs(mSidNidPairs, com.motorola.programmenu.SecurityApp.sSpcLockCode);

                    } catch (NumberFormatException ex) {
                    }
                }
        }
    }

    /**
     * Writes the three emergency fields in order with the given code. Each call's immediate return
     * is checked, and a non-success shows the same toast without stopping the remaining writes.
     * Failures the provider reports later arrive in setEmergencyNumberComplete.
     */
    private void setEmergencyNumbers(String spc) {
        Log.v("MultilineEntryForm", "setEmergencyNumbers()");
        String number = mEditEmergency1.getText().toString();
        OEM_RIL_CDMA_Errno er = mProvider.setEmergencyNumber(number, EmergencyAddress.EMERGENCY_NUMBER_1, spc);
        if (er != OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_SUCCESS) {
            // application failure
            showAlert(R.string.err_setemergfailed);
        }
        number = mEditEmergency2.getText().toString();
        er = mProvider.setEmergencyNumber(number, EmergencyAddress.EMERGENCY_NUMBER_2, spc);
        if (er != OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_SUCCESS) {
            // application failure
            showAlert(R.string.err_setemergfailed);
        }
        number = mEditEmergency3.getText().toString();
        er = mProvider.setEmergencyNumber(number, EmergencyAddress.EMERGENCY_NUMBER_3, spc);
        if (er != OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_SUCCESS) {
            // application failure
            showAlert(R.string.err_setemergfailed);
        }
    }

    /**
     * setCancelable(false) means the dialog can only be dismissed with OK.
     */
    private void showErrDialog(String msg) {
        new AlertDialog.Builder(this).setTitle(mTitle)
                // title
                .setMessage(msg).setPositiveButton(android.R.string.ok, null).setCancelable(false).show();
    }

    /*
     * **************************************************************************************************************************
     * Predefined forms: Loading them into activity
     */
    private void findViews() {
        // Binds every label and field of the shared layout once; each form method then relabels,
        // limits or hides them.
        mFieldHMin = (TextView)findViewById(R.id.text_edit_label1);
        mFieldHTimsi = (TextView)findViewById(R.id.text_edit_label2);
        mFieldHimsi1112 = (TextView)findViewById(R.id.text_edit_label3);
        mFieldHMdn = (TextView)findViewById(R.id.text_edit_label4);
        mFieldHSid = (TextView)findViewById(R.id.text_edit_label5);
        mFieldHMcc = (TextView)findViewById(R.id.text_edit_label6);
        mFieldHNid = (TextView)findViewById(R.id.text_edit_label7);
        mFieldHCh1A = (TextView)findViewById(R.id.text_edit_label8);
        mFieldHCh1B = (TextView)findViewById(R.id.text_edit_label9);
        mFieldHCh2A = (TextView)findViewById(R.id.text_edit_label10);
        mFieldHCh2B = (TextView)findViewById(R.id.text_edit_label11);
        mLabelEmergency1 = (TextView)findViewById(R.id.labelEmergency1);
        mLabelEmergency2 = (TextView)findViewById(R.id.labelEmergency2);
        mLabelEmergency3 = (TextView)findViewById(R.id.labelEmergency3);
        mFieldHAccessOverloadClass = (TextView)findViewById(R.id.text_edit_label15);
        mFieldHSpc = (TextView)findViewById(R.id.text_edit_label16);
        mFieldH17 = (TextView)findViewById(R.id.text_edit_label17);
        mFieldH18 = (TextView)findViewById(R.id.text_edit_label18);
        mFieldH19 = (TextView)findViewById(R.id.text_edit_label19);
        mFieldH20 = (TextView)findViewById(R.id.text_edit_label20);

        mFieldMin = (EditText)findViewById(R.id.text_edit_field1);
        mFieldTImsi = (EditText)findViewById(R.id.text_edit_field2);
        mFieldimsi1112 = (EditText)findViewById(R.id.text_edit_field3);
        mFieldMdn = (EditText)findViewById(R.id.text_edit_field4);
        mFieldSid = (EditText)findViewById(R.id.text_edit_field5);
        mFieldMcc = (EditText)findViewById(R.id.text_edit_field6);
        mFieldNid = (EditText)findViewById(R.id.text_edit_field7);
        mFieldCh1A = (EditText)findViewById(R.id.text_edit_field8);
        mFieldCh1B = (EditText)findViewById(R.id.text_edit_field9);
        mFieldCh2A = (EditText)findViewById(R.id.text_edit_field10);
        mFieldCh2B = (EditText)findViewById(R.id.text_edit_field11);
        mEditEmergency1 = (EditText)findViewById(R.id.fieldEmergency1);
        mEditEmergency2 = (EditText)findViewById(R.id.fieldEmergency2);
        mEditEmergency3 = (EditText)findViewById(R.id.fieldEmergency3);

        // The emergency fields get their own key listener and a 16-character limit here, so the
        // limit applies whichever form is shown.
        mEditEmergency1.setKeyListener(EmergencyNumbersKeyListener.getInstance());
        mEditEmergency2.setKeyListener(EmergencyNumbersKeyListener.getInstance());
        mEditEmergency3.setKeyListener(EmergencyNumbersKeyListener.getInstance());
        // max length of Emergency number is 16
        InputFilter[] filters = {new InputFilter.LengthFilter(16)};
        mEditEmergency1.setFilters(filters);
        mEditEmergency2.setFilters(filters);
        mEditEmergency3.setFilters(filters);

        mFieldAccessOverloadClass = (EditText)findViewById(R.id.text_edit_field15);
        mFieldSpc = (EditText)findViewById(R.id.text_edit_field16);
        mField17 = (EditText)findViewById(R.id.text_edit_field17);
        mField18 = (EditText)findViewById(R.id.text_edit_field18);
        mField19 = (EditText)findViewById(R.id.text_edit_field19);
        mField20 = (EditText)findViewById(R.id.text_edit_field20);
    }

    /**
     * Labels sixteen rows and hides rows 17 to 20. The length filters cap typing at the lengths
     * Done checks, for example 10 for MIN, 15 for TIMSI, 4 for each channel and 6 for SPC.
     */
    private void setExtendedNamForm() {

        mFieldHMin.setText(R.string.nam_entry_label_1);
        mFieldHTimsi.setText(R.string.nam_entry_label_2);
        mFieldHimsi1112.setText(R.string.nam_entry_label_3);
        mFieldHMdn.setText(R.string.nam_entry_label_4);
        mFieldHSid.setText(R.string.nam_entry_label_5);
        mFieldHMcc.setText(R.string.nam_entry_label_6);
        mFieldHNid.setText(R.string.nam_entry_label_7);
        mFieldHCh1A.setText(R.string.nam_entry_label_8);
        mFieldHCh1B.setText(R.string.nam_entry_label_9);
        mFieldHCh2A.setText(R.string.nam_entry_label_10);
        mFieldHCh2B.setText(R.string.nam_entry_label_11);
        mLabelEmergency1.setText(R.string.nam_entry_label_12);
        mLabelEmergency2.setText(R.string.nam_entry_label_13);
        mLabelEmergency3.setText(R.string.nam_entry_label_14);
        mFieldHAccessOverloadClass.setText(R.string.nam_entry_label_15);
        mFieldHSpc.setText(R.string.nam_entry_label_16);
        // These fields are not used here
        mFieldH17.setVisibility(TextView.GONE);
        mFieldH18.setVisibility(TextView.GONE);
        mFieldH19.setVisibility(TextView.GONE);
        mFieldH20.setVisibility(TextView.GONE);

        InputFilter[] filterLength2 = {new InputFilter.LengthFilter(2)};
        InputFilter[] filterLength3 = {new InputFilter.LengthFilter(3)};
        InputFilter[] filterLength4 = {new InputFilter.LengthFilter(4)};
        InputFilter[] filterLength5 = {new InputFilter.LengthFilter(5)};
        InputFilter[] filterLength6 = {new InputFilter.LengthFilter(6)};
        InputFilter[] filterLength10 = {new InputFilter.LengthFilter(10)};
        InputFilter[] filterLength15 = {new InputFilter.LengthFilter(15)};
        mFieldMin.setFilters(filterLength10);
        mFieldTImsi.setFilters(filterLength15);
        mFieldimsi1112.setFilters(filterLength2);
        mFieldMdn.setFilters(filterLength10);
        mFieldSid.setFilters(filterLength5);
        mFieldMcc.setFilters(filterLength3);
        mFieldNid.setFilters(filterLength5);
        mFieldCh1A.setFilters(filterLength4);
        mFieldCh1B.setFilters(filterLength4);
        mFieldCh2A.setFilters(filterLength4);
        mFieldCh2B.setFilters(filterLength4);
        mFieldSpc.setFilters(filterLength6);
        mFieldAccessOverloadClass.setFilters(filterLength2);

        mField17.setVisibility(TextView.GONE);
        mField18.setVisibility(TextView.GONE);
        mField19.setVisibility(TextView.GONE);
        mField20.setVisibility(TextView.GONE);

    }

    /**
     * Keeps only the first two rows, relabelled for SID and NID with 5-character limits, and hides
     * every other label and field, including the emergency rows.
     */
    private void setSidNidPairForm() {

        mFieldHMin.setText(R.string.sidnid_entry_label_1);
        mFieldHTimsi.setText(R.string.sidnid_entry_label_2);
        // These fields are not used here
        mFieldHimsi1112.setVisibility(TextView.GONE);
        mFieldHMdn.setVisibility(TextView.GONE);
        mFieldHSid.setVisibility(TextView.GONE);
        mFieldHMcc.setVisibility(TextView.GONE);
        mFieldHNid.setVisibility(TextView.GONE);
        mFieldHCh1A.setVisibility(TextView.GONE);
        mFieldHCh1B.setVisibility(TextView.GONE);
        mFieldHCh2A.setVisibility(TextView.GONE);
        mFieldHCh2B.setVisibility(TextView.GONE);
        mLabelEmergency1.setVisibility(TextView.GONE);
        mLabelEmergency2.setVisibility(TextView.GONE);
        mLabelEmergency3.setVisibility(TextView.GONE);
        mFieldHAccessOverloadClass.setVisibility(TextView.GONE);
        mFieldHSpc.setVisibility(TextView.GONE);
        mFieldH17.setVisibility(TextView.GONE);
        mFieldH18.setVisibility(TextView.GONE);
        mFieldH19.setVisibility(TextView.GONE);
        mFieldH20.setVisibility(TextView.GONE);

        InputFilter[] filterLength5 = {new InputFilter.LengthFilter(5)};
        mFieldMin.setFilters(filterLength5);
        mFieldTImsi.setFilters(filterLength5);
        mFieldimsi1112.setVisibility(TextView.GONE);
        mFieldMdn.setVisibility(TextView.GONE);
        mFieldSid.setVisibility(TextView.GONE);
        mFieldMcc.setVisibility(TextView.GONE);
        mFieldNid.setVisibility(TextView.GONE);
        mFieldCh1A.setVisibility(TextView.GONE);
        mFieldCh1B.setVisibility(TextView.GONE);
        mFieldCh2A.setVisibility(TextView.GONE);
        mFieldCh2B.setVisibility(TextView.GONE);
        mEditEmergency1.setVisibility(TextView.GONE);
        mEditEmergency2.setVisibility(TextView.GONE);
        mEditEmergency3.setVisibility(TextView.GONE);
        mFieldAccessOverloadClass.setVisibility(TextView.GONE);
        mFieldSpc.setVisibility(TextView.GONE);

        mField17.setVisibility(TextView.GONE);
        mField18.setVisibility(TextView.GONE);
        mField19.setVisibility(TextView.GONE);
        mField20.setVisibility(TextView.GONE);

    }

    /**
     * Labels all twenty rows and puts fixed resource text into the first seven fields. It sets no
     * filters, and for this form the Done handler only turns the buttons back on.
     */
    private void setWebSessionForm() {

        mFieldHMin.setText(R.string.ws_entry_label_1);
        mFieldHTimsi.setText(R.string.ws_entry_label_2);
        mFieldHimsi1112.setText(R.string.ws_entry_label_3);
        mFieldHMdn.setText(R.string.ws_entry_label_4);
        mFieldHSid.setText(R.string.ws_entry_label_5);
        mFieldHMcc.setText(R.string.ws_entry_label_6);
        mFieldHNid.setText(R.string.ws_entry_label_7);
        mFieldHCh1A.setText(R.string.ws_entry_label_8);
        mFieldHCh1B.setText(R.string.ws_entry_label_9);
        mFieldHCh2A.setText(R.string.ws_entry_label_10);
        mFieldHCh2B.setText(R.string.ws_entry_label_11);
        mLabelEmergency1.setText(R.string.ws_entry_label_12);
        mLabelEmergency2.setText(R.string.ws_entry_label_13);
        mLabelEmergency3.setText(R.string.ws_entry_label_14);
        mFieldHAccessOverloadClass.setText(R.string.ws_entry_label_15);
        mFieldHSpc.setText(R.string.ws_entry_label_16);
        mFieldH17.setText(R.string.ws_entry_label_17);
        mFieldH18.setText(R.string.ws_entry_label_18);
        mFieldH19.setText(R.string.ws_entry_label_19);
        mFieldH20.setText(R.string.ws_entry_label_20);

        mFieldMin.setText(R.string.edit_web_session_field1);
        mFieldTImsi.setText(R.string.edit_web_session_field2);
        mFieldimsi1112.setText(R.string.edit_web_session_field3);
        mFieldMdn.setText(R.string.edit_web_session_field4);
        mFieldSid.setText(R.string.edit_web_session_field5);
        mFieldMcc.setText(R.string.edit_web_session_field6);
        mFieldNid.setText(R.string.edit_web_session_field7);
    }

    /**
     * Shows only the MIN, IMSI 11_12, MDN and SID rows with caps of 10, 2, 10 and 5 characters.
     * The hidden fields are still filled by getNamInfoComplete but are not read by setFieldsValue
     * case 1.
     */
    private void setUserActivationForm() {
        mFieldHMin.setText(R.string.nam_entry_label_1);
        mFieldHimsi1112.setText(R.string.nam_entry_label_3);
        mFieldHMdn.setText(R.string.nam_entry_label_4);
        mFieldHSid.setText(R.string.nam_entry_label_5);
        InputFilter[] filterLength2 = {new InputFilter.LengthFilter(2)};
        InputFilter[] filterLength5 = {new InputFilter.LengthFilter(5)};
        InputFilter[] filterLength10 = {new InputFilter.LengthFilter(10)};
        mFieldMin.setFilters(filterLength10);
        mFieldimsi1112.setFilters(filterLength2);
        mFieldMdn.setFilters(filterLength10);
        mFieldSid.setFilters(filterLength5);

        mFieldHTimsi.setVisibility(TextView.GONE);
        mFieldHMcc.setVisibility(TextView.GONE);
        mFieldHNid.setVisibility(TextView.GONE);
        mFieldHCh1A.setVisibility(TextView.GONE);
        mFieldHCh1B.setVisibility(TextView.GONE);
        mFieldHCh2A.setVisibility(TextView.GONE);
        mFieldHCh2B.setVisibility(TextView.GONE);
        mLabelEmergency1.setVisibility(TextView.GONE);
        mLabelEmergency2.setVisibility(TextView.GONE);
        mLabelEmergency3.setVisibility(TextView.GONE);
        mFieldHAccessOverloadClass.setVisibility(TextView.GONE);
        mFieldHSpc.setVisibility(TextView.GONE);
        mFieldH17.setVisibility(TextView.GONE);
        mFieldH18.setVisibility(TextView.GONE);
        mFieldH19.setVisibility(TextView.GONE);
        mFieldH20.setVisibility(TextView.GONE);
        mFieldTImsi.setVisibility(TextView.GONE);
        mFieldMcc.setVisibility(TextView.GONE);
        mFieldNid.setVisibility(TextView.GONE);
        mFieldCh1A.setVisibility(TextView.GONE);
        mFieldCh1B.setVisibility(TextView.GONE);
        mFieldCh2A.setVisibility(TextView.GONE);
        mFieldCh2B.setVisibility(TextView.GONE);
        mEditEmergency1.setVisibility(TextView.GONE);
        mEditEmergency2.setVisibility(TextView.GONE);
        mEditEmergency3.setVisibility(TextView.GONE);
        mFieldAccessOverloadClass.setVisibility(TextView.GONE);
        mFieldSpc.setVisibility(TextView.GONE);

        mField17.setVisibility(TextView.GONE);
        mField18.setVisibility(TextView.GONE);
        mField19.setVisibility(TextView.GONE);
        mField20.setVisibility(TextView.GONE);

    }

    /**
     * On success it adopts the returned record, turns each value into text, keeps that text as a
     * baseline and shows it in its field. On failure it shows a toast, and Done stays disabled.
     */
    @Override
    public void getNamInfoComplete(OEM_RIL_CDMA_Errno errno, OEM_RIL_CDMA_NAM_Info namInfo) {
        if (errno == OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_SUCCESS) {
            mNamInfo = namInfo;

            // intializing string variables for comparing changes done in value
            mNamSidStrNamI = String.valueOf(mNamInfo.h_sid);
            mNamNidStrNamI = String.valueOf(mNamInfo.h_nid);
            mNamCh1AStrNamI = String.valueOf(mNamInfo.priCdmaA);
            mNamCh1BStrNamI = String.valueOf(mNamInfo.priCdmaB);
            mNamCh2AStrNamI = String.valueOf(mNamInfo.secCdmaA);
            mNamCh2BStrNamI = String.valueOf(mNamInfo.secCdmaB);
            mNamAccessOverloadClassI = String.valueOf(mNamInfo.accessOverloadClass);

            // Each byte becomes one char, the reverse of the copy in setFieldsValue, so a stored
            // 53 is shown as '5'. The loops use each array's own length.
            StringBuilder namInfoStringBuilder = new StringBuilder();
            byte[] bytesTmp = mNamInfo.min;
            int i = 0;
            while (i < mNamInfo.min.length) {
                namInfoStringBuilder.append((char)bytesTmp[i++]);
            }
            mNamMinStrNamI = namInfoStringBuilder.toString();
            mFieldMin.setText(mNamMinStrNamI);

            namInfoStringBuilder = new StringBuilder();
            bytesTmp = mNamInfo.imsiT;
            i = 0;
            while (i < mNamInfo.imsiT.length) {
                namInfoStringBuilder.append((char)bytesTmp[i++]);
            }
            mNamTimsiStrNamI = namInfoStringBuilder.toString();
            mFieldTImsi.setText(mNamTimsiStrNamI);

            namInfoStringBuilder = new StringBuilder();
            bytesTmp = mNamInfo.imsi11_12;
            i = 0;
            while (i < mNamInfo.imsi11_12.length) {
                namInfoStringBuilder.append((char)bytesTmp[i++]);
            }
            mNamImsi1112StrNamI = namInfoStringBuilder.toString();
            mFieldimsi1112.setText(mNamImsi1112StrNamI);

            namInfoStringBuilder = new StringBuilder();
            bytesTmp = mNamInfo.mdn;
            i = 0;
            while (i < mNamInfo.mdn.length) {
                namInfoStringBuilder.append((char)bytesTmp[i++]);
            }
            mNamMdnStrNamI = namInfoStringBuilder.toString();
            mFieldMdn.setText(mNamMdnStrNamI);
            mFieldSid.setText(mNamSidStrNamI);
            namInfoStringBuilder = new StringBuilder();
            bytesTmp = mNamInfo.imsiMcc;
            i = 0;
            while (i < mNamInfo.imsiMcc.length) {
                namInfoStringBuilder.append((char)bytesTmp[i++]);
            }
            mNamCcodStrNamI = namInfoStringBuilder.toString();
            mFieldMcc.setText(mNamCcodStrNamI);

            mFieldSid.setText(mNamSidStrNamI);
            mFieldNid.setText(mNamNidStrNamI);
            mFieldCh1A.setText(mNamCh1AStrNamI);
            mFieldCh1B.setText(mNamCh1BStrNamI);
            mFieldCh2A.setText(mNamCh2AStrNamI);
            mFieldCh2B.setText(mNamCh2BStrNamI);
            mFieldAccessOverloadClass.setText(mNamAccessOverloadClassI);
            // The SPC field starts as the current lock code, so setFieldsValue sees no SPC change
            // unless that field is edited.
            mFieldSpc.setText(SecurityApp.sSpcLockCode);

            // Only the short form is enabled here; the extended form waits for the third emergency
            // number.
            if (mNamId == 1) {
                Button buttonDone = (Button)findViewById(R.id.button_save);
                buttonDone.setEnabled(true);
            }
        } else {
            showAlert(R.string.err_nam_info);
        }
    }

    /**
     * Fills the two visible rows from the entry at mSidNidId, which is used as given and must be
     * within sidNid for the lookup to succeed.
     */
    @Override
    public void getNamSidNidPairsComplete(OEM_RIL_CDMA_Errno errno, OEM_RIL_CDMA_NAM_SID_NID_NAM_Pairs sidNidPairs) {
        if (errno == OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_SUCCESS) {
            mSidNidPairs = sidNidPairs;
            mFieldMin.setText(String.valueOf(sidNidPairs.sidNid[mSidNidId].sid));
            mFieldTImsi.setText(String.valueOf(sidNidPairs.sidNid[mSidNidId].nid));

        } else {
            showAlert(R.string.err_sidnid_info);
        }
    }

    /**
     * On failure, shows a toast, keeps the lock code and enables both buttons again. On success,
     * adopts the SPC from the field and closes with the change flag.
     */
    @Override
    public void setNamInfoComplete(OEM_RIL_CDMA_Errno errno) {
        // After a failed write with a changed SPC on the extended form, the emergency numbers
        // already sent with the new code are written again with the old lock code.
        if (errno != OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_SUCCESS) {
            // firing alert
            showAlert(R.string.err_nam_info_set);
            findViewById(R.id.button_save).setEnabled(true);
            findViewById(R.id.button_cancel).setEnabled(true);
            mAppButtonPressed = false;
            if (mIsSpcUpdated) {
                if (mNamId == 2) {
                    setEmergencyNumbers(com.motorola.programmenu.SecurityApp.sSpcLockCode);
                }
            }

        } else {
            // The field text becomes the new lock code. For the short form this is the hidden SPC
            // field, which getNamInfoComplete set to the current code.
            com.motorola.programmenu.SecurityApp.sSpcLockCode = mFieldSpc.getText().toString();

            // When that system property reads "1" and the MDN changed, this branch only writes log
            // lines.
            if ("1".equals(SystemProperties.get("ro.mot.vm.config"))) {

                Log.i("MultilineEntryForm", "ro.mot.vm.config = 1");

                // check if MDN is updated
                if (mIsMdnUpdated) {
                    Log
                            .v("MultilineEntryForm",
                                    "Call MotorolaSettings to update voicemail number to MDN");
                }
            }
            // For the short form opened outside the list, a change also starts the reboot screen.
            // Either way the lines below still set the result and finish.
            if (mNamId == 1) {
                if (!mIsCallFromList) {
                    if (mOemInfoChanged) {
                        Utils.StartRebootActivity(this, "NAM Settings");
                    } else {
                        finish();
                    }
                }
            }

            setResult(RESULT_OK, new Intent().putExtra(mExtraName, mOemInfoChanged));
            finish();

        }
    }

    /**
     * On success, returns the change flag to the caller. On failure, the form stays open with both
     * buttons enabled again, so the pair can be written again or the form left.
     */
    @Override
    public void setNamSidNidPairsComplete(OEM_RIL_CDMA_Errno errno) {
        // mOemInfoChanged stays true after a failed pair write, so a later Cancel still reports a
        // change.
        if (errno != OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_SUCCESS) {
            showAlert(R.string.err_sidnid_info_set);
            findViewById(R.id.button_save).setEnabled(true);
            findViewById(R.id.button_cancel).setEnabled(true);
            mAppButtonPressed = false;
        } else {
            setResult(RESULT_OK, new Intent().putExtra(mExtraName, mOemInfoChanged));
            finish();

        }
    }

    /**
     * Short toast from a string resource, used for provider failures; showErrDialog is used for
     * rejected entries.
     */
    private void showAlert(int msgResId) {
        Toast.makeText(this, msgResId, Toast.LENGTH_SHORT).show();
    }

    /**
     * A null address is ignored, and an address outside the three shows a toast. Each reply stores
     * the number as a baseline even on failure, but fills the field only on success. The third
     * reply also marks loading done and enables Done unless a press is pending.
     */
    @Override
    public void getEmergencyNumberComplete(OEM_RIL_CDMA_Errno errno, String number, EmergencyAddress address) {
        if (address != null) {
            EditText fld = null;
            switch (address) {
                case EMERGENCY_NUMBER_1:
                    fld = mEditEmergency1;
                    mEmergNum1 = number;
                    break;
                case EMERGENCY_NUMBER_2:
                    fld = mEditEmergency2;
                    mEmergNum2 = number;
                    break;
                case EMERGENCY_NUMBER_3:
                    fld = mEditEmergency3;
                    mEmergNum3 = number;
                    if (!mAppButtonPressed) {
                        Button buttonDone = (Button)findViewById(R.id.button_save);
                        buttonDone.setEnabled(true);
                    }
                    mIsEMCLoaded = true;
                    break;
                default:
                    // application failure
                    showAlert(R.string.err_getemergfailed);
                    return;
            }
            if (errno == OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_SUCCESS) {
                if (fld != null) {
                    fld.setText(number.trim());
                }
            }
        }
    }

    /**
     * A failure the provider reports for any emergency number write shows the same toast as
     * setEmergencyNumbers.
     */
    @Override
    public void setEmergencyNumberComplete(OEM_RIL_CDMA_Errno errno) {
        if (errno != OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_SUCCESS) {
            // application failure
            showAlert(R.string.err_setemergfailed);
        }
    }

    /**
     * After the user left the form, it returns RESULT_OK with the mCascadeCloseActivities extra
     * instead of mExtraName and finishes. onDestroy then starts the reboot screen if something had
     * changed.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mCascadeCloseActivities) {
            setResult(RESULT_OK, new Intent().putExtra("mCascadeCloseActivities", mCascadeCloseActivities));
            finish();
        }
    }

    /**
     * Called when the user navigates away, for example with Home. It is ignored while Done or
     * Cancel is pending, so leaving then does not make onPause finish the form.
     */
    @Override
    protected void onUserLeaveHint() {
        if (!mAppButtonPressed) {
            mCascadeCloseActivities = true;
        }
    }

    /**
     * Once Done or Cancel is tapped, every key, Back included, is consumed. This keeps the form
     * open until the provider reply closes it or reports a failure.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mAppButtonPressed) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
