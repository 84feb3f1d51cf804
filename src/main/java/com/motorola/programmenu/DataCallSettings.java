/*
 * Lets the user switch the default APN type on the default phone and set a "disabled_on_boot_key"
 * flag kept in the phone context's default shared preferences. onCreate installs a custom title
 * and wires the listeners. onResume calls update, which reloads both checkboxes and reads the data
 * state through reflection into the phone proxy. onUserLeaveHint and onPause work as a pair:
 * leaving by any way other than the back button makes the next pause finish the activity with
 * RESULT_OK and a "mCascadeCloseActivities" extra.
 */
package com.motorola.programmenu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneBase;
import com.android.internal.telephony.PhoneFactory;
import com.android.internal.telephony.PhoneProxy;

import java.lang.reflect.Field;

/**
 * Displays configuration options for data connection behavior.
 *
 */
public class DataCallSettings extends Activity {
	
	private CheckBox mDataCallCheckBox;
	private CheckBox mDcOnBootCheckBox;
	/**
	 * Static, so it counts instances across the process: raised in onCreate and lowered in
	 * finalize.
	 */
	private static int mInstanceCount = 0;
	private TextView mTitleText;
	private Button mButtonBack;
	private Phone mPhone;

	/** Set to true when the user leaves this activity without
     *  pressing the back button, so it closes on pause
     */
    boolean mCascadeCloseActivities = false;
    /**
     * Set only by the back button, so onUserLeaveHint can tell an in-app exit from the user
     * leaving.
     */
    boolean mApplicationButtonPressed = false;

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
    	mInstanceCount++;
    	super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView or Android throws; setFeatureInt
        // below then fills the title with title_form.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);        
        setContentView(R.layout.dc_settings_form);
        
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
        	 R.layout.title_form);
        
        mPhone = PhoneFactory.getDefaultPhone();
        
        // Runs after setContentView because it looks the views up by id.
        setupView();
    }
    
    @Override
    protected void finalize()
    {
    	mInstanceCount--;
    }

    @Override
    public void onResume() {        
    	super.onResume();
    	// Reloaded on each resume, so changes made while this screen was hidden show up.
    	update();
    }
    
    private void setupView() {
    	
    	mTitleText = (TextView)findViewById(R.id.title_text);
    	mTitleText.setText(R.string.dc_settings_title);
    	
    	mDataCallCheckBox = (CheckBox)findViewById(R.id.data_call_checkbox);
    	mDataCallCheckBox.setOnClickListener(mDataCallListener);
    	mDataCallCheckBox.setText(R.string.data_call_checkbox_text);
    	
    	mDcOnBootCheckBox = (CheckBox)findViewById(R.id.dc_startup_setting_checkbox);
    	mDcOnBootCheckBox.setOnClickListener(mDcOnBootListener);
    	mDcOnBootCheckBox.setText(R.string.dc_startup_setting_checkbox_text);
    	
    	mButtonBack = (Button)findViewById(R.id.button_back);
    	mButtonBack.setOnClickListener(new View.OnClickListener() {
    		public void onClick (View v) {
    			mApplicationButtonPressed = true;
    			finish();
    		}
    	});
    }
    
    View.OnClickListener mDataCallListener = new View.OnClickListener() {
        public void onClick(View v) {
            // By the time a click listener runs the checkbox has already toggled, so isChecked is
            // the state the user just chose.
            if (mDataCallCheckBox.isChecked() == true) {
            	mPhone.enableApnType(Phone.APN_TYPE_DEFAULT);
            } else {
            	mPhone.disableApnType(Phone.APN_TYPE_DEFAULT);
            }
        }
    };
    
    View.OnClickListener mDcOnBootListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mDcOnBootCheckBox.isChecked() == true) {
            	// A checked box means data is off at boot, so the checkbox state is passed through
            	// unchanged.
            	disableDataOnBoot(true);
            } else {
            	disableDataOnBoot(false);
            }
        }
    };

    private void update() {
    
    	mDcOnBootCheckBox.setChecked(isDataDisabledOnBoot());
    	
    	PhoneBase phoneBase = null;
    	Field field = null;
    	
        // Read the phone behind the PhoneProxy via reflection
    	try {
    		// mActivePhone is a private field, so it is read by reflection to reach the PhoneBase
    		// and its data connection tracker. If the field is missing, phoneBase stays null and
    		// the data box ends up unchecked.
    		field = PhoneProxy.class.getDeclaredField("mActivePhone");
    	}
    	catch (NoSuchFieldException e)
    	{
    		Log.e("PGM.DCS", "No field found");
    	}
    	
    	if (null != field) {
        	field.setAccessible(true);
        	try {
        		phoneBase = (PhoneBase) field.get(mPhone);
        	} catch (IllegalAccessException iae) {
        		Log.e("PGM.DCS", "Cannot acess field");
        		// The return skips the setChecked below, so the data checkbox keeps its previous
        		// state.
        		return;
            }
    	}
    	
        boolean dataEnabled = false;
        
        if (null != phoneBase) {
            dataEnabled = phoneBase.mDataConnectionTracker.getAnyDataEnabled();
        }
        
    	mDataCallCheckBox.setChecked(dataEnabled);
    }
    
    private void disableDataOnBoot (boolean disable) {
    	SharedPreferences sp = 
    		PreferenceManager.getDefaultSharedPreferences(mPhone.getContext());
    	
    	// With no stored value, data counts as enabled at boot; an unchanged value skips the
    	// write.
    	boolean currentState = sp.getBoolean("disabled_on_boot_key", false);
    	if (currentState == disable) {
    		return;
    	}
    	
		SharedPreferences.Editor spe = sp.edit();
		spe.putBoolean("disabled_on_boot_key", disable);
		spe.commit();
    }
    
    private boolean isDataDisabledOnBoot () {
    	return PreferenceManager.getDefaultSharedPreferences(mPhone.getContext())
			.getBoolean("disabled_on_boot_key", false);        	
    }

    @Override
    public void onPause()
    {
    	super.onPause();
    	
    	if (mCascadeCloseActivities) {
    		setResult(RESULT_OK, (new Intent()).putExtra("mCascadeCloseActivities",
    			mCascadeCloseActivities));
    		finish();
    	}
    }

    @Override
    protected void onUserLeaveHint()
    {
    	// Android calls this before onPause when the user sends the activity to the background,
    	// for example with the Home key; the mApplicationButtonPressed check keeps a back-button
    	// exit from being marked.
    	if (!mApplicationButtonPressed) {
    		mCascadeCloseActivities = true;
    	}
    }
}
