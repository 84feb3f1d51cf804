/*
 * Edits the secure setting "http_proxy" through a form with fields for proxy host, port, user and
 * password. setupView reads the stored string, HttpData splits it into the four parts, and it
 * fills the fields. On Save, HttpData reads the fields back and validates them, rebuilds one
 * string and writes it to the setting before the activity finishes. A text watcher enables Save
 * only while some field has text. If the user leaves without pressing Back or Save,
 * onUserLeaveHint sets a flag, and onPause then finishes the activity with a result that asks the
 * caller to close too.
 */
package com.motorola.programmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.InputMismatchException;

/**
* This activity provides the user interface for the HTTP Proxy hidden settings.
* <p>
* This activity validates the input data and stores the modified selections
* in the secure database settings table with the key <code>http_proxy</code>
* in the following fashion:
* <p>
* Assuming the following items contain the corresponding data:
* <p>
* <ul>
* <li> <code>HttpPort</code>:  Port number
* <li> <code>HttpProxy</code>: Server name
* <li> <code>HttpUserName</code>: User name
* <li> <code>HttpPasswd</code>: User password
* <li> <code>HttpPrefix</code>: Prefix Name (http:// and/or https://)
* </ul>
* <p>
* With 'HttpUserName' and 'HttpPasswd' <code>Not Filled</code>:
* <p>
* <code>String addr = HttpPrefix + HttpProxy + ':' + HttpPort</code>
* <p>
* With 'HttpUserName' and 'HttpPasswd' <code>Filled</code>:
* <p>
* <code>String addr = HttpPrefix + HttpUserName + ':' +
* HttpPasswd + '@' + HttpProxy + ':' + HttpPort</code>
*/
public class HttpSettings extends Activity
{
    /**
     * Lives in the custom title layout that onCreate installs, so it can only be found after
     * setFeatureInt has run.
     */
    private TextView                   mTitleText;

    /**
     * Created in setupView, either from the stored setting or empty, and shared by the load,
     * validate and save steps.
     */
    private HttpData                   mHttpData;
    private Button                     mButtonSave;
    private Button                     mButtonBack;

    /** Deal with the event where someone press the application buttons */
    boolean                            mApplicationButtonPressed;

    /** Indicate Cascade Closing Activities */
    boolean                            mCascadeCloseActivities;

    /** Keep track of active instances */
    private static int                 mInstanceCount       = 0;

    /** Whether any field of the form contains input */
    boolean                            mUserInteraction;

    /** Title */
    String                             mTitle;

    /** Proxy */
    EditText                           mHttpProxy;

    /** Port */
    EditText                           mHttpPort;

    /** User Name */
    EditText                           mHttpUserName;

    /** Password */
    EditText                           mHttpPasswd;

    /** Invalid Entry */
    String                             mInvalidEntry;

    /** Proxy Name */
    String                             mProxyName;

    /** Port Name */
    String                             mPortName;

    /** User Name */
    String                             mUserName;

    /** Password Name */
    String                             mPasswdName;

    /**
     * Set to the same text as the title and appended to the failure messages for saving and
     * parsing.
     */
    String mHttpSettingsComponent;

    /**
     * Constant strings definitions
     */
    private static final String        HTTP_PROXY_SETTINGS_DATA = "http_proxy";

    /**
     * requestWindowFeature has to come before setContentView, because Android rejects feature
     * requests once content is set. mUserInteraction is restored before setupView because
     * setupView reads it to decide whether Save starts enabled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Goes up per instance created and down only in finalize, so the count also includes
        // finished instances not yet garbage collected.
        mInstanceCount++;
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.http_settings_form);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title_form);

        if (savedInstanceState != null) {
            mUserInteraction = savedInstanceState.getBoolean("mUserInteraction",
                    false);
        } else {
            mUserInteraction = false;
        }

        setupView();
    }

    /**
     * Saves whether the form contains input.
     */
    @Override
    protected void onSaveInstanceState(Bundle out) {
        // Keeps the Save enablement across recreation when no setting is stored.
        out.putBoolean("mUserInteraction", mUserInteraction);
        super.onSaveInstanceState(out);
    }

    @Override
    protected void finalize()
    {
        // Runs whenever the garbage collector reclaims the object, not when the activity is
        // destroyed.
        mInstanceCount--;
    }

    /**
     * Order matters here. mButtonSave is assigned before setFieldsData, because each setText there
     * fires HttpTextWatcher, which calls mButtonSave.setEnabled. Length filters are applied last,
     * so text loaded from the setting is set before the 5 and 100 character limits exist.
     */
    public void setupView()
    {
        mTitleText = (TextView) findViewById(R.id.title_text);
        // One watcher instance serves all four fields, since it checks every field on each change.
        HttpTextWatcher watcher = new HttpTextWatcher();
        mHttpProxy = (EditText) findViewById(R.id.http_proxy_field);
        mHttpProxy.addTextChangedListener(watcher);
        mHttpPort = (EditText) findViewById(R.id.http_port_field);
        mHttpPort.addTextChangedListener(watcher);
        mHttpUserName = (EditText) findViewById(R.id.http_user_name_field);
        mHttpUserName.addTextChangedListener(watcher);
        mHttpPasswd = (EditText) findViewById(R.id.http_passwd_field);
        mHttpPasswd.addTextChangedListener(watcher);

        mTitle = getString(R.string.activity_http_settings);
        mHttpSettingsComponent = mTitle;
        mTitleText.setText(mTitle);

        mInvalidEntry = getString(R.string.err_invalid_entry);
        mProxyName = getString(R.string.HttpProxy);
        mPortName = getString(R.string.HttpPort);
        mUserName = getString(R.string.HttpUserName);
        mPasswdName = getString(R.string.HttpPasswd);

        mButtonBack = (Button) findViewById(R.id.button_back);
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Marking a button press stops onUserLeaveHint from starting a cascade close.
                mApplicationButtonPressed = true;
                // Finish current activity
                finish();
            }
        });
        mButtonSave = (Button) findViewById(R.id.button_save);
        mButtonSave.setOnClickListener(new View.OnClickListener() {
            // The flag is set before validation, so leaving after a failed save is still treated
            // as a button exit. An InputMismatchException carries a message naming the first bad
            // field and keeps the activity open for correction.
            public void onClick(View v) {
                mApplicationButtonPressed = true;
                try {
                    mHttpData.readAndVerifyData();
                    String fieldValue = mHttpData.getFormattedString();
                    putSettingsData(HttpSettings.this, HTTP_PROXY_SETTINGS_DATA,
                            fieldValue);
                    // Finish current activity
                    finish();
                } catch (InputMismatchException e) {
                    showErrDialog(e.getMessage());
                } catch (NumberFormatException e) {
                }
            }
        });
        // Null when the setting has never been stored.
        String proxyData = getSettingsData(this, HTTP_PROXY_SETTINGS_DATA);
        if (proxyData != null) {
            // setFieldsData triggers the watcher, so Save becomes enabled whenever any parsed part
            // is non-empty.
            mHttpData = new HttpData(proxyData);
            mHttpData.setFieldsData();
        } else {
            mHttpData = new HttpData();
            // With nothing stored, Save starts disabled unless a saved state showed the form
            // already had input.
            mButtonSave.setEnabled(mUserInteraction);
        }
        setFildsFilter();
    }

    /**
     * Method to get Data from Settings DB.
     */
    private static String getSettingsData(Context context, String name)
    {
        // Returns null when the key is absent, which setupView treats as no stored proxy.
        return Settings.Secure.getString(
                context.getContentResolver(), name);
    }

    /**
     * Method to put Data to Settings DB.
     */
    private void putSettingsData(Context context, String name, String newValue)
    {
        // putString returns false on failure. A toast then reports it, but the Save handler still
        // calls finish afterwards.
        boolean saved = Settings.Secure.putString(context
                .getContentResolver(), name, newValue);
        if (!saved) {
            String errMsg = getString(R.string.err_sms_mms_get_failed);
            String msg = concatString(errMsg, mHttpSettingsComponent, " ");
            showAlert(this, msg);
        }
    }

    /**
     * Method to display an alert message on Screen.
     */
    private static void showAlert(Context context, String msg)
    {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Joins the strings as str1, separator, str2, so ("A", "B", " ") gives "A B".
     */
    private String concatString(String str1, String str2, String separator)
    {
        return str1.concat(separator).concat(str2);
    }

    /**
     * Set input filters
     */
    private void setFildsFilter() {
        // setFilters replaces any filters the fields already had. The port limit only caps length
        // at five characters and does not require digits.
        InputFilter[] filterLength5 = { new InputFilter.LengthFilter(5) };
        InputFilter[] filterLength100 = { new InputFilter.LengthFilter(100) };
        mHttpProxy.setFilters(filterLength100);
        mHttpPort.setFilters(filterLength5);
        mHttpUserName.setFilters(filterLength100);
        mHttpPasswd.setFilters(filterLength100);
    }

    /**
     * The dialog cannot be dismissed by back or outside touch, only by OK, which has no listener
     * and just closes it.
     */
    private void showErrDialog(String msg) {
        new AlertDialog.Builder(this).setTitle(mTitle)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(false)
                .show();
    }

    /**
     * Only acts when onUserLeaveHint set the cascade flag. It then returns RESULT_OK with the flag
     * as an extra so the caller can close itself as well.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if(mCascadeCloseActivities)
        {
            Intent intent = new Intent();
            intent.putExtra("mCascadeCloseActivities", mCascadeCloseActivities);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
    * @see android.app.Activity#onUserLeaveHint()
    */
    @Override
    protected void onUserLeaveHint() {
        // The user is leaving the activity without pressing back or save.
        if (mApplicationButtonPressed == false) {
            // Close this activity and ask the caller to close as well.
            mCascadeCloseActivities = true;
        }
    }

    /**
    * Internal Class to keep the HTTP Proxy data
    * in order perform the validations as well
    *
    */
    private final class HttpData {
        /**
         * Start as empty strings, so setFieldsData and getFormattedString never see null even when
         * parsing fails.
         */
        String mPort = "";
        String mProxy = "";
        String mUser = "";
        String mPasswd = "";

        private HttpData() {
        }

        /**
         * Strips the scheme prefix, then splits at the last '@' into credentials and host:port.
         * host:port splits at its last ':' and the credentials at their first ':', so a password
         * may contain ':'. For example, "u:p@host:80" gives user "u", password "p", proxy "host"
         * and port "80". The prefix is put back on mProxy so it shows in the proxy field, and
         * getFormattedString strips it off again.
         */
        private HttpData(String data) {
            String errMsg = getString(R.string.err_sms_mms_get_failed);
            String msg = concatString(errMsg, mHttpSettingsComponent, " ");
            String prefix = parsePrefix(data);
            // replaceFirst treats the prefix as a regex. The two possible prefixes contain no
            // regex metacharacters, so it removes them literally.
            String aux = data.replaceFirst(prefix, "");
            if (aux.lastIndexOf("@") != -1 ){
                int aliasPos = aux.lastIndexOf("@");
                String ProxyPort = aux.substring(aliasPos + 1);
                String UserPasswd = aux.substring(0, aliasPos);
                int posDoPproxy = ProxyPort.lastIndexOf(":");
                int posDotUser = UserPasswd.indexOf(":");
                if( (posDoPproxy != -1) && (posDotUser != -1) ) {
                    this.mPort = ProxyPort.substring(posDoPproxy + 1);
                    this.mProxy = ProxyPort.substring(0, posDoPproxy);
                    this.mUser = UserPasswd.substring(0, posDotUser);
                    this.mPasswd = UserPasswd.substring(posDotUser + 1);
                    this.mProxy = prefix.concat(this.mProxy);
                } else  if( (posDoPproxy != -1) ) {
                    this.mPort = ProxyPort.substring(posDoPproxy + 1);
                    this.mProxy = ProxyPort.substring(0, posDoPproxy);
                    this.mUser = UserPasswd;
                    this.mProxy = prefix.concat(this.mProxy);
                } else {
                    showAlert(HttpSettings.this, msg);
                    Log.d("HttpSettings",msg);
                }
            } else {
                int posDoPproxy = aux.lastIndexOf(":");
                if(posDoPproxy != -1) {
                    this.mPort = aux.substring(posDoPproxy + 1);
                    this.mProxy = aux.substring(0, posDoPproxy);
                    this.mProxy = prefix.concat(this.mProxy);
                } else {
                    showAlert(HttpSettings.this, msg);
                    Log.d("HttpSettings", msg);
                }
            }
        }

        private String parsePrefix(String str) {
            String prefix = "";
            String http = "http://";
            String https = "https://";
            if (str.toLowerCase().startsWith(http)) {
                prefix = str.substring(0, http.length());
            } else if (str.toLowerCase().startsWith(https)) {
                prefix = str.substring(0, https.length());

            }
            return prefix;
        }

        private void setFieldsData() {
            mHttpProxy.setText(this.mProxy);
            mHttpPort.setText(this.mPort);
            mHttpUserName.setText(this.mUser);
            mHttpPasswd.setText(this.mPasswd);
        }

        /**
         * Proxy and user are trimmed, but port and password are kept as typed. The checks run in
         * order, and the first rule broken throws. The proxy must be non-empty with no '@', and
         * the port non-empty. User and password must be both empty or both set, and the user may
         * not contain ':'. For example, user "u" with an empty password fails on the password.
         */
        private void readAndVerifyData() {
            this.mPort = mHttpPort.getText().toString();
            this.mProxy = mHttpProxy.getText().toString().trim();
            this.mUser = mHttpUserName.getText().toString().trim();
            this.mPasswd = mHttpPasswd.getText().toString();
            Log.d("HttpSettings", "readAndVerifyData(): Port=" + mPort
                            + ", Proxy=" + mProxy + ", User=" + mUser);
            int aliasPos1 = mProxy.indexOf("@");
            int posDotUser1 = mUser.indexOf(":");
            if (mProxy.length() == 0 || aliasPos1 != -1) {
                throw new InputMismatchException(mProxyName + ": " + mInvalidEntry);
            } else if (mPort.length() == 0 ) {
                throw new InputMismatchException(mPortName + ": " + mInvalidEntry);
            } else if ( (mUser.length() == 0 && mPasswd.length() > 0 ) || posDotUser1 != -1 ) {
                throw new InputMismatchException(mUserName + ": " + mInvalidEntry);
            } else if (mPasswd.length() == 0 && mUser.length() > 0 ) {
                throw new InputMismatchException(mPasswdName + ": " + mInvalidEntry);
            }
        }

        private String getFormattedString() {
            String finalValue;
            String prefix = parsePrefix(this.mProxy);
            this.mProxy = this.mProxy.substring(prefix.length(), this.mProxy.length());
            if(this.mUser.length() == 0) {
               finalValue = prefix + this.mProxy + ':' + this.mPort;
            } else {
               finalValue = prefix + this.mUser + ':' + this.mPasswd + '@' + this.mProxy
                        + ':' + this.mPort;
            }
            return finalValue;
        }
    }

    /**
     * Recomputes mUserInteraction from all four fields on every edit, so clearing the last
     * non-empty field disables Save again.
     */
    private class HttpTextWatcher implements TextWatcher {
        public void afterTextChanged(Editable s) {
            if (mHttpProxy.getText().length() == 0
                    && mHttpPort.getText().length() == 0
                    && mHttpUserName.getText().length() == 0
                    && mHttpPasswd.getText().length() == 0) {
                mUserInteraction = false;
            } else {
                // User Interaction
                mUserInteraction = true;
            }

            mButtonSave.setEnabled(mUserInteraction);
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }
    }

}
