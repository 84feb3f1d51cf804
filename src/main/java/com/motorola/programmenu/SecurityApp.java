/*
 * Serves several secure entry steps from one screen, chosen by the AppId or PGMStartId extra:
 * setupViewDialer sets the title, label, input limit and follow-up screen, and DoneClickListener
 * attaches the matching button action. In code modes the typed code goes to OemCdmaDataProvider as
 * a subsidy lock password. On success the code is kept in the static sSpcLockCode, the failure
 * count is cleared and the follow-up screen opens. The A-key mode pads the input to 26 bytes and
 * writes it with that stored code. Failures go through ErrMsgAction, which counts them and can
 * request a shutdown.
 */
package com.motorola.programmenu;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.cdma.OemCdmaTelephonyManager;

/**
 * One-line entry screen whose mode comes from appId. Negative ids verify the subsidy lock code and
 * then open the screen named by mCallParam. 2 writes the A-key. 6 names no screen, so its button
 * opens nothing.
 */
public class SecurityApp extends ExtendActivity {

    private static int mInstanceCount;

    /**
     * Private preferences file and key that hold the failure count beyond the life of this
     * activity.
     */
    private static final String PREFS_SPCPREFS = "spcPrefs";

    private static final String PREF_ATTEMPT_ENTRY = "spcAttemptEntry";

    /**
     * Reused request object; secureAction gives it a fresh akey array on each submit.
     */
    private OemCdmaTelephonyManager.OEM_RIL_CDMA_NAM_AKey_Info mSpc_Akey;

    EditText mTextEdit;

    TextView mTitleText;

    TextView mLabelText;

    Button mSaveButton;

    /**
     * Mode chosen in onCreate; secureAction and ErrMsgAction branch on it, with 2 meaning the
     * A-key write and other values a code check.
     */
    int mCurrentActId;

    int mNamId;

    /**
     * Together with mCallParam and mExtraName, describes the follow-up screen and the single extra
     * StartActivity may send; setupViewDialer leaves all three unset for modes 2 and 6.
     */
    int mExtraId;

    int mErrMessage;

    String mCallParam;

    String mExtraName;

    String mCallActInfo;

    /**
     * Failures so far, restored from the saved state on recreation or otherwise from spcPrefs;
     * only code checks write it back to the preferences.
     */
    int mAttemptEntry;

    private String mTitle;

    boolean mCascadeCloseActivities;

    boolean mApplicationButtonPressed;

    boolean mOemInfoChanged;

    boolean mIsCallFromList;

    private OemCdmaTelephonyManager.OEM_RIL_CDMA_SubsidyPassword mSubsidyPassword;

    /**
     * Length filter limit: 6 in code modes, 26 for the A-key, and the default 0 in any other mode,
     * which lets nothing be typed.
     */
    int mMaxLength;

    private OemCdmaDataProvider mProvider;

    /**
     * Static, so a code verified in one instance stays available to the next; the A-key write
     * sends it along with the new key.
     */
    public static String sSpcLockCode;

    Button mButtonBack;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the preference, so a recreated screen keeps its own
        // count and a fresh start reads the stored one.
        if (savedInstanceState != null) {
            mAttemptEntry = savedInstanceState.getInt("mAttemptEntry", 0);
        } else {
            mAttemptEntry = getSharedPreferences(PREFS_SPCPREFS, MODE_PRIVATE).getInt(
                    PREF_ATTEMPT_ENTRY, 0);
        }
        if (savedInstanceState == null) {
            mOemInfoChanged = false;
        } else {
            mOemInfoChanged = savedInstanceState.getBoolean("mOemInfoChanged",
                    false);
        }
        ++mInstanceCount;
        mProvider = OemCdmaDataProvider
                .getInstance(this);
        mSpc_Akey = new OemCdmaTelephonyManager.OEM_RIL_CDMA_NAM_AKey_Info();
        mSubsidyPassword = new OemCdmaTelephonyManager.OEM_RIL_CDMA_SubsidyPassword();

        // Decides how a successful A-key write ends: with OemChanged in the result instead of an
        // immediate reboot.
        mIsCallFromList = getIntent().getBooleanExtra("CallFromList", false);

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.one_line_entry_form);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title_form);
        // A nonzero PGMStartId overrides AppId: 1 selects mode -1, and any other nonzero value
        // leaves mCurrentActId at 0, which setupViewDialer has no case for.
        int ExtId = getIntent().getIntExtra("PGMStartId", 0);
        if (ExtId != 0) {
            switch (ExtId) {
            case 1:
                mCurrentActId = -1;
                break;
            }
        } else {
            mCurrentActId = getIntent().getIntExtra("AppId", 0);
        }
        mNamId = getIntent().getIntExtra("PGMNamId", 0);

        setupViewDialer(mCurrentActId);

    }

    @Override
    protected void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        out.putInt("mAttemptEntry", mAttemptEntry);
        out.putBoolean("mOemInfoChanged", mOemInfoChanged);
    }

    /**
     * Must run after setContentView, because it looks up the views of one_line_entry_form.
     * Example: mode -4 gives a masked field of up to 6 characters and a verify button, with
     * mCallParam SecurityApp and AppId = 2, so a correct code reopens this screen in A-key mode.
     */
    public void setupViewDialer(int appId) {
        mTitleText = (TextView) findViewById(R.id.title_text);
        mLabelText = (TextView) findViewById(R.id.text_edit_label);
        mTextEdit = (EditText) findViewById(R.id.text_edit_content);
        mButtonBack = (Button) findViewById(R.id.button_back);
        mSaveButton = (Button) findViewById(R.id.button_save);
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mApplicationButtonPressed = true;
                finish();
            }
        });
        switch (appId) {
        case -6:
            mTitleText.setText(R.string.secret_code_title);
            mLabelText.setText(R.string.secret_code_text);
            mTextEdit.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            mSaveButton.setText(R.string.button_verify);
            mCallParam = "FtsMenuApp";
            mExtraName = "AppId";
            mExtraId = 10;
            mMaxLength = 6;
            break;
        case -5:
            mTitleText.setText(R.string.secret_code_title);
            mLabelText.setText(R.string.secret_code_text);
            mTextEdit.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            mSaveButton.setText(R.string.button_verify);
            mCallParam = "SettingsDialog";
            mExtraName = "AppId";
            mExtraId = 8;
            mMaxLength = 6;
            break;
        case -4:
            mTitleText.setText(R.string.secret_code_title);
            mLabelText.setText(R.string.secret_code_text);
            mTextEdit.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            mSaveButton.setText(R.string.button_verify);
            mCallParam = "SecurityApp";
            mExtraName = "AppId";
            mExtraId = 2;
            mMaxLength = 6;
            break;
        case -3:
            mTitleText.setText(R.string.secret_code_title);
            mLabelText.setText(R.string.secret_code_text);
            mTextEdit.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            mSaveButton.setText(R.string.button_verify);
            mCallParam = "MultilineEntryForm";
            mExtraName = "PGMNamId";
            mExtraId = 1;
            mMaxLength = 6;
            break;
        case -1:
            mTitleText.setText(R.string.secret_code_title);
            mLabelText.setText(R.string.secret_code_text);
            mTextEdit.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            mSaveButton.setText(R.string.button_verify);
            mCallParam = "ProgMenuList";
            mMaxLength = 6;
            break;
        case 2:
            mTitleText.setText(R.string.akey_title);
            mLabelText.setText(R.string.akey_text);
            mMaxLength = 26;
            break;
        case 6:
            mTitleText.setText(R.string.system_id_title);
            mLabelText.setText(R.string.system_id_text);
            break;
        }
        // Applied after the switch so that each mode's limit takes effect.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(mMaxLength);
        mTextEdit.setFilters(FilterArray);
        // A mode without a case in DoneClickListener gets a null listener, so the button does
        // nothing.
        mSaveButton.setOnClickListener(DoneClickListener(appId));
    }

    public View.OnClickListener DoneClickListener(int id) {
        String PGM_PKG_APP = getText(R.string.pgm_pakage_name).toString();
        String PGM_PKG_APP_CLASS = getText(R.string.pgm_call_class).toString();
        // Built from the mCallParam that setupViewDialer set, so this must be called after it;
        // secureAction builds the value again when the button is pressed.
        mCallActInfo = PGM_PKG_APP + PGM_PKG_APP_CLASS + mCallParam;
        View.OnClickListener listener = null;
        switch (id) {
        case -6:
        case -5:
        case -4:
        case -3:
        case -1:
            // All code modes share one action and differ from the A-key mode only in the error
            // title they set.
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String feildValue = mTextEdit.getText().toString();
                    mTitle = getText(R.string.err_secret_code_title).toString();
                    secureAction(feildValue);
                }
            };
            break;
        case 2:
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String feildValue = mTextEdit.getText().toString();
                    mTitle = getText(R.string.err_akey_title).toString();
                    secureAction(feildValue);
                }
            };
            break;
        case 6:
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mode 6 sets no mCallParam, so there is no screen to open.
                    if (mCallParam == null) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClassName(PGM_PKG_APP, mCallActInfo);
                    startActivity(intent);
                }
            };
            break;
        default:
            break;
        }
        return listener;
    }

    public void secureAction(String value) {
        String PGM_PKG_APP = getText(R.string.pgm_pakage_name).toString();
        String PGM_PKG_APP_CLASS = getText(R.string.pgm_call_class).toString();
        mCallActInfo = PGM_PKG_APP + PGM_PKG_APP_CLASS + mCallParam;
        // Input longer than mMaxLength is ignored without a message; the length filter normally
        // keeps it from occurring.
        int len = value.length();
        if (len <= mMaxLength) {
            if (mCurrentActId == 2) {
                mSpc_Akey.akey = new byte[26];
                String textAkey = mTextEdit.getText().toString();
                int i = 0;
                // Pad Akey on the left with '0' characters (ASCII 48)
                while (i < (mSpc_Akey.akey.length - len)) {
                    mSpc_Akey.akey[i] = 48;
                    i++;
                }
                // Because i now equals 26 - len, both halves of the condition hold exactly while j
                // < len. Example: "12345" gives 21 '0' bytes, then the five digits in positions 21
                // to 25.
                int j = 0;
                while ((j < len)
                        || ((i + j) < mSpc_Akey.akey.length)) {
                    mSpc_Akey.akey[i + j] = (byte) textAkey.charAt(j);
                    j++;
                }
                // setAkeyInfoComplete below handles the outcome of this write.
                mProvider.setAkeyInfo(mSpc_Akey,
                        sSpcLockCode);
            } else {
                // For these four names the target becomes package + "." + name without
                // pgm_call_class; ProgMenuList keeps the longer form.
                if (mCallParam.equals("MultilineEntryForm")
                        || mCallParam.equals("SettingsDialog")
                        || mCallParam.equals("SecurityApp")
                        || mCallParam.equals("FtsMenuApp")) {
                    mCallActInfo = PGM_PKG_APP + "." + mCallParam;
                }
                String textPasswd = mTextEdit.getText().toString();
                // Fixed 6-byte buffer: a shorter code leaves the trailing bytes at 0, so "1234"
                // becomes four digit bytes followed by two zero bytes.
                mSubsidyPassword.password = new byte[6];
                for (int i = 0; i < len; i++) {
                    mSubsidyPassword.password[i] = (byte) textPasswd.charAt(i);
                }
                // checkSubsidyLockPasswdComplete below handles the outcome of this check.
                mProvider.checkSubsidyLockPasswd(mSubsidyPassword);
            }
        }
    }

    /**
     * Opens the screen named by mCallActInfo; only the listed names receive the
     * mExtraName/mExtraId extra, so mode -1 (ProgMenuList) and mode -6 (FtsMenuApp) open theirs
     * without extras.
     */
    private void StartActivity() {
        String PGM_PKG_APP = getText(R.string.pgm_pakage_name).toString();
        Intent intent = new Intent();
        intent.setClassName(PGM_PKG_APP, mCallActInfo);
        if (mCallParam.equals("MultilineEntryForm")
                || mCallParam.equals("SettingsDialog")
                || mCallParam.equals("TwoButtonActTitles")
                || mCallParam.equals("SecurityApp")) {
            intent.putExtra(mExtraName, mExtraId);
        }
        startActivity(intent);

    }

    private void showAlert(int msgResId) {
        Toast toast = Toast.makeText(this, msgResId, Toast.LENGTH_SHORT);
        toast.show();
    }

    private void ErrMsgAction() {
        mAttemptEntry++;
        switch (mCurrentActId) {
        // The count after an A-key failure stays in memory only, so closing the screen drops it.
        case 2: // AKEY
            mErrMessage = R.string.err_akey_code_1;
            break;
        default:
            mErrMessage = R.string.err_secret_code_1;
            // Stored before the limit check, so the preference already holds the new count while
            // the dialog is showing.
            keepAttemptEntry(mAttemptEntry);
        }
        // Only code checks can lock the phone. After 15 failures in total, a shutdown is requested
        // with the keyboard blocked and a delay of 60000. The code checks' count is kept in
        // spcPrefs, so neither rotating nor closing and reopening the screen resets it; a right
        // code or the shutdown starts it again. A-key failures raise the count but never trigger
        // shutdown.
        if ((mAttemptEntry >= 15) && (mCurrentActId != 2)) {
            keepAttemptEntry(0);
            mErrMessage = R.string.err_spc_code_failed;
            Intent shutdown = new Intent(Intent.ACTION_MAIN);
            shutdown.setClassName("com.motorola.pgmsystem",
                    "com.motorola.pgmsystem.PowerActivity");
            shutdown.putExtra("shutdown", true);
            shutdown.putExtra("blockKeyboard", true);
            shutdown.putExtra("delay", 60000);
            shutdown.putExtra("reason", "wrong SPC");
            
            // The shutdown screen shows err_spc_code_failed as its message, and this activity
            // finishes right after the request.
            shutdown.putExtra("message", getText(
                    mErrMessage).toString());
            startActivity(shutdown);
            finish();
        } else {
            // Below the limit, a dialog shows the title that the button listener set before the
            // check, plus the error text; it can't be cancelled and closes only through OK.
            AlertDialog.Builder builder = new AlertDialog.Builder(SecurityApp.this);
            builder.setTitle(mTitle).setMessage(mErrMessage).setPositiveButton(
                    android.R.string.ok, null).setCancelable(false).show();
        }
    }

    /**
     * apply writes in the background, so the UI thread does not wait for the disk.
     */
    private void keepAttemptEntry(int count) {
        getSharedPreferences(PREFS_SPCPREFS, MODE_PRIVATE).edit().putInt(PREF_ATTEMPT_ENTRY, count)
                .apply();
    }

    @Override
    public void checkSubsidyLockPasswdComplete(
            OemCdmaTelephonyManager.OEM_RIL_CDMA_Errno errno) {
        // On success the typed code becomes sSpcLockCode for later A-key writes, the stored count
        // resets and the follow-up screen replaces this one.
        if (errno == OemCdmaTelephonyManager.OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_SUCCESS) {
            sSpcLockCode = mTextEdit.getText().toString();
            keepAttemptEntry(0);
            StartActivity();
            finish();
        } else {
            ErrMsgAction();
        }
    }

    public void onPause() {
        super.onPause();

        // Once the user has left the app, this screen closes on pause and tells its caller to
        // close as well.
        if (mCascadeCloseActivities) {
            setResult(RESULT_OK, new Intent().putExtra(
                    "mCascadeCloseActivities", mCascadeCloseActivities));
            finish();
        }
    }

    @Override
    protected void finalize() {
        --mInstanceCount;
    }

    @Override
    protected void onUserLeaveHint() {
        // Leaving through Home or another app raises the cascade flag unless back was pressed
        // first.
        if (!mApplicationButtonPressed) {
            mCascadeCloseActivities = true;
        }
    }

    @Override
    public void setAkeyInfoComplete(OemCdmaTelephonyManager.OEM_RIL_CDMA_Errno errno) {
        // A successful write shows a short toast; if CallFromList was set, OemChanged goes into
        // the result, otherwise a reboot starts at once.
        if (errno == OemCdmaTelephonyManager.OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_SUCCESS) {
            showAlert(R.string.akey_success_info);
            if (mIsCallFromList) {
                mOemInfoChanged = true;
                setResult(RESULT_OK, new Intent().putExtra("OemChanged", mOemInfoChanged));
            } else {
                Utils.StartRebootActivity(this, "NAM Settings");
            }
            finish();
        } else {
            ErrMsgAction();
        }
    }

    public void onDestroy() {
        // Same rule as the pairs screen: a reboot starts only on a real close after changed data
        // and a cascade.
        final boolean isFinishing = isFinishing();
        if (isFinishing && (mOemInfoChanged) && (mCascadeCloseActivities))
            Utils.StartRebootActivity(this, "NAM Settings");

        super.onDestroy();
    }

}
