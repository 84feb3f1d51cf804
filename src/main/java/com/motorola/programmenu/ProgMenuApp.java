/*
 * Launches program-menu screens inside the package named by the pgm_pakage_name string resource,
 * and passes their results back up. ProgMenuApp reads an integer "PGMStartId" extra, maps ids 1 to
 * 7 to a target class and an "AppId" value, starts that target and finishes at once. ProgMenuList
 * builds a numbered, sorted list from the app_intent_data_array resource and opens each entry for
 * result. It also remembers whether any child reported "OemChanged", so it can start the reboot
 * screen when it finishes. TwoButtonAct opens one target from two buttons with different ids and
 * returns "OemChanged" and "mCascadeCloseActivities" to its parent, and both screens close in
 * cascade after the user leaves with Home or recents.
 */
package com.motorola.programmenu;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * <code>ProgMenuApp</code> starts the activity selected by the
 * "PGMStartId" extra and finishes.
 * 
 */
public final class ProgMenuApp extends Activity {
    String mCallActInfo;
    String mCallParam;
    String mExtraName;
    int mExtraId;
    Intent mIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Create intent for calling other application
        int ExtId = getIntent().getIntExtra("PGMStartId", 0);
        mExtraName = "AppId";

        // Each id picks a target name and the integer sent as "AppId"; for example id 3 gives
        // SecurityApp with -4, and id 6 gives SettingsDialog with 4.
        switch (ExtId) {
        case 1:
            mCallParam = "SecurityApp";
            mExtraId = -1;
            break;
        case 2:
            mCallParam = "SecurityApp";
            mExtraId = -5;
            break;
        case 3:
            mCallParam = "SecurityApp";
            mExtraId = -4;
            break;
        case 4: /* Web Sessions */
            mCallParam = "WebSessions";
            mExtraId = 9;
            break;
        case 5:
            mCallParam = "SecurityApp";
            mExtraId = -6;
            break;
        case 6:
           mCallParam = "SettingsDialog";
           mExtraId = 4;
           break;
        case 7:
            mCallParam = "SecurityApp";
            mExtraId = -3;
            break;
        }

        // Id 0 is also the value when the extra is absent; in that case nothing is started and the
        // else branch only finishes.
        if (ExtId != 0) {
            String PGM_PKG_APP = getText(R.string.pgm_pakage_name).toString();
            String PGM_PKG_APP_CLASS = getText(R.string.pgm_call_class)
                    .toString();
            // The default class name joins the package string, the pgm_call_class string and the
            // target name with no separator; id 4 takes this form, giving package + pgm_call_class
            // + "WebSessions".
            mCallActInfo = PGM_PKG_APP + PGM_PKG_APP_CLASS + mCallParam;
 
            // SecurityApp and SettingsDialog sit directly under the package, so their name is
            // rebuilt as package + "." + target; ids 1, 2, 3, 5 and 7 all give package +
            // ".SecurityApp".
            if (mCallParam.equals("SecurityApp")
                    || mCallParam.equals("SettingsDialog")) {
                mCallActInfo = PGM_PKG_APP + "." + mCallParam;
            }

            mIntent = new Intent();
            // setClassName with package and full class name makes the intent target one explicit
            // activity, and the chosen id travels under "AppId".
            mIntent.setClassName(PGM_PKG_APP, mCallActInfo);
            mIntent.putExtra(mExtraName, mExtraId);
            startActivity(mIntent);
            // This activity shows no screen of its own and finishes right after the hand-off, so
            // Back from the target does not return here.
            finish();
        }else{
            finish();
        }

    }

    /**
     * Screen with a custom title, two action buttons and a back button, configured by its "AppId"
     * extra; it returns "OemChanged" and "mCascadeCloseActivities" to the activity that started
     * it.
     */
    public static class TwoButtonAct extends Activity {
        /** Title of 'TwoButtonAct' */
        TextView mTitleText;
        /** 'Top button' of 'TwoButtonAct' */
        Button mTopButton;
        /** 'Buttom button' of 'TwoButtonAct' */
        Button mBottomButton;
        /** 'Back button' of 'TwoButtonAct' */
        Button mButtonBack;
        /** 'Called activity information' of 'TwoButtonAct' */
        String mCallActInfo;
        String mCallParam;
        String mExtraName;

        /**
         * Incoming "AppId" value, 0 when absent; setupView configures the screen only for 5.
         */
        int mCurrentActId;
        /**
         * Set by every in-app button so that leaving through them is not taken as a user exit;
         * cleared again on each resume.
         */
        boolean mApplicationButtonPressed;
        /**
         * Once true, the next pause starts the reboot screen and finishes this activity, and the
         * flag goes back in the result so the parent finishes too.
         */
        boolean mCascadeCloseActivities;
        /**
         * Last "OemChanged" value reported by a child, forwarded in every result this activity
         * sets.
         */
        boolean mOemInfoChanged;

        /**
         * onCreate of the activity
         * 
         * @param savedInstanceState
         *            : state of the activity
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The custom title must be requested before setContentView and its layout set with
            // setFeatureInt after it; the window rejects a feature request made after content is
            // added.
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

            setContentView(R.layout.two_button_form);
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                    R.layout.title_form);
            mCurrentActId = getIntent().getIntExtra("AppId", 0);

            setupView(mCurrentActId);

        }


        @Override
        public void onPause() {
            super.onPause();
            Intent intent = new Intent();
            // The result is refreshed on every pause. A result set after finish does not reach the
            // caller, so finish below sets both flags itself.
            intent.putExtra("mCascadeCloseActivities", mCascadeCloseActivities);
            intent.putExtra("OemChanged", mOemInfoChanged);
            this.setResult(RESULT_OK, intent);

            // Cascade close: the result holding both flags is already set above, and the reboot
            // screen receives this activity's local class name.
            if (mCascadeCloseActivities) {
                Utils.StartRebootActivity(this, this.getLocalClassName());
                finish();
            }
        }

        @Override
        public void finish() {
            // The back button and Back key finish before onPause, so both flags are set here.
            Intent intent = new Intent();
            intent.putExtra("mCascadeCloseActivities", mCascadeCloseActivities);
            intent.putExtra("OemChanged", mOemInfoChanged);
            setResult(RESULT_OK, intent);
            super.finish();
        }

        /**
         * onUserLeaveHint() method of the activity Called when the user presses
         * the Home or recently launched button.
         */
        @Override
        protected void onUserLeaveHint() {
            // Android calls this only when the user leaves on their own; a transition started by
            // one of this screen's buttons sets mApplicationButtonPressed first, so only a real
            // user exit marks the screen for cascade close, which onPause carries out.
            if (!mApplicationButtonPressed) {
                mCascadeCloseActivities = true;
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Clearing the marker on return makes a later Home press count as a user exit again.
            mApplicationButtonPressed = false;
        }


        @Override
        public void onActivityResult(int requestCode, int resultCode,
                Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            // Results other than RESULT_OK leave both flags unchanged.
            if (resultCode == RESULT_OK) {
                boolean returnFlag;
                returnFlag = data.getBooleanExtra("OemChanged", false);
                mOemInfoChanged = returnFlag;

                // The child's "OemChanged" replaces the stored value, true or false, and becomes
                // the pending result right away.
                setResult(RESULT_OK, new Intent().putExtra("OemChanged",
                        mOemInfoChanged));

                returnFlag = data.getBooleanExtra("mCascadeCloseActivities",
                        false);

                // A child that closed in cascade closes this one too. This result holds only the
                // cascade flag, and finish replaces it with both flags.
                if (returnFlag) {
                    mCascadeCloseActivities = true;

                    setResult(RESULT_OK, new Intent().putExtra(
                            "mCascadeCloseActivities",
                            mCascadeCloseActivities));

                    finish();
                }
            }

        }

        /**
         * sets up the view of the activity
         * 
         * @param appId
         *            application ID
         */
        private void setupView(int appId) {
            // Binds the four views, then sets titles and the target name for the given id; only id
            // 5 is configured, and this switch must run before the listeners are made because
            // ButtonClickListener reads mCallParam.
            mTitleText = (TextView) findViewById(R.id.title_text);
            mTopButton = (Button) findViewById(R.id.top_button);
            mBottomButton = (Button) findViewById(R.id.bottom_button);
            mButtonBack = (Button) findViewById(R.id.button_back);


            switch (appId) {
            case 5:
                mTitleText.setText(R.string.data_rates_title);
                mTopButton.setText(R.string.button_date_rates);
                mBottomButton.setText(R.string.button_packet_details);
                mCallParam = "SettingsDialog";
                mExtraName = "AppId";
                break;

            }


            // Both buttons open the same target; with id 5 the top button sends 101 and the bottom
            // button 102 as "AppId".
            mTopButton.setOnClickListener(ButtonClickListener(appId, 101));
            mBottomButton.setOnClickListener(ButtonClickListener(appId, 102));
            // Back marks the exit as in-app before finishing, and the overridden finish returns
            // both flags to the parent.
            mButtonBack.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    mApplicationButtonPressed = true;
                    finish();
                }// onClick ends
            });
        }

        /**
         * Return Listener of top and bottom button
         * 
         * @param id
         *            application ID
         * @param ExtraId
         *            extra value passed to the called activity
         * @return OnClickListener onclick listener
         */
        private OnClickListener ButtonClickListener(int id, final int ExtraId) {
            // Resolves the target into the mCallActInfo field when the listener is made, while
            // clicks read that field and mExtraName at click time; only SettingsDialog gets the
            // package + "." form, and any other name uses package + pgm_call_class + name.
            OnClickListener listener;

            String PGM_PKG_APP = getText(R.string.pgm_pakage_name).toString();
            String PGM_PKG_APP_CLASS = getText(R.string.pgm_call_class)
                    .toString();

            mCallActInfo = PGM_PKG_APP + PGM_PKG_APP_CLASS + mCallParam;
         
            if (mCallParam.equals("SettingsDialog")) {
                mCallActInfo = PGM_PKG_APP + "." + mCallParam;
            }

            // For id 5 the click starts the target for result with ExtraId under "AppId", so its
            // flags come back to onActivityResult; any other id starts the target with no extra
            // and no result.
            switch (id) {
            case 5: // Data rates
                listener = new OnClickListener() {
                    public void onClick(View v) {
                        mApplicationButtonPressed = true;
                        Intent intent = new Intent();
                        intent.setClassName(PGM_PKG_APP, mCallActInfo);
                        intent.putExtra(mExtraName, ExtraId);
                        startActivityForResult(intent, 0);
                    }// onClick ends
                };
                break;

            default:
                listener = new OnClickListener() {
                    public void onClick(View v) {
                        mApplicationButtonPressed = true;
                        // creates new intent to call activity based on button's
                        // intent info
                        Intent intent = new Intent();
                        intent.setClassName(PGM_PKG_APP, mCallActInfo);
                        startActivity(intent);
                    }// onClick ends
                };
                break;
            }

            return listener;
        }
    }// Two button activity ends

    /**
     * List of program-menu entries; each row holds a title and a ready-made intent, and the screen
     * collects reboot and cascade flags from the children it opens.
     */
    public static class ProgMenuList extends ListActivity {
        /** Orders list entries by their title. */

        private final Comparator<Map> sDisplayNameComparator = new Comparator<Map>() {
            private final Collator collator = Collator.getInstance();

            public int compare(Map map1, Map map2) {
                return collator.compare(map1.get("title"), map2.get("title"));
            }
        };
        /**
         * Shared by all instances: raised in onCreate and lowered in finalize, which runs only
         * when the garbage collector reclaims an instance.
         */
        private static int mInstanceCount;
        String mCallActInfo;
        String mCallParam;
        String mExtraName;
        /**
         * mIdx and mPrefStr hold the display number and its text prefix while getData builds each
         * row.
         */
        int mExtraId, mIdx;
        String mPrefStr;
        boolean mApplicationButtonPressed;
        boolean mCascadeCloseActivities;
        /**
         * mRebootFlag is the latest "OemChanged" value from a child; mRebootFlagNew stays true
         * once any child reported true, and it is what onDestroy and saved state use.
         */
        boolean mRebootFlag;
        boolean mRebootFlagNew;

        /*
         * (non-Javadoc)
         * 
         * @see android.app.Activity#onDestroy()
         */
        @Override
        public void onDestroy() {
            // set old flag as new.
            mRebootFlag = mRebootFlagNew;
        
            // The reboot screen starts only when the activity is really finishing, not when it is
            // destroyed for recreation such as a rotation.
            if (mRebootFlag && isFinishing()) {
                Utils.StartRebootActivity(this, "NAM Settings");
            }
            super.onDestroy();
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Object#finalize()
         */
        @Override
        protected void finalize() {
            mInstanceCount--;
        }

        /**
         * onUserLeaveHint() method of the activity Called when the user presses
         * the Home or recently launched button.
         */
        @Override
        protected void onUserLeaveHint() {
            // Same rule as in TwoButtonAct: only a user exit not started by a list click marks the
            // screen for cascade close.
            if (!mApplicationButtonPressed) {
                mCascadeCloseActivities = true;
            }
        }

        @Override
        public void onPause() {
            super.onPause();

            // A cascade close finishes the list on its next pause; no reboot screen starts here,
            // and that decision is left to onDestroy.
            if (mCascadeCloseActivities) {
                finish();
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.app.Activity#onResume()
         */
        @Override
        public void onResume() {
            super.onResume();
            mApplicationButtonPressed = false;
        }


        @Override
        public void onActivityResult(int requestCode, int resultCode,
                Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            
            // A RESULT_OK child reports "OemChanged" into mRebootFlag and may ask for cascade
            // close, which finishes the list as well.
            if (resultCode == RESULT_OK) {
                boolean returnFlag;
                returnFlag = data.getBooleanExtra("OemChanged", false);
                mRebootFlag = returnFlag;
        
                returnFlag = data.getBooleanExtra("mCascadeCloseActivities",
                        false);

                if (returnFlag) {
                    finish();
                }
            }
            // if old value is true then set it as new value.
            // don't set new value as false if old was true.
            if (mRebootFlag) {
        
                // finish above only schedules destruction, so this update still lands before
                // onDestroy reads it. Example: one child returns true and a later one false;
                // mRebootFlag ends false, but mRebootFlagNew stays true.
                mRebootFlagNew = mRebootFlag;
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.app.Activity#onCreate(android.os.Bundle)
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mInstanceCount++;

            if (savedInstanceState != null) {
                // Restoring the sticky flag keeps a pending reboot across recreation; a fresh
                // start begins with none pending.
                mRebootFlagNew = savedInstanceState.getBoolean("mRebootFlag");
            } else {
                mRebootFlagNew = false;
            }
            // Rows show only the "title" value in text1, and each map's "intent" stays hidden
            // until onListItemClick; the text filter lets typing narrow the rows.
            ListAdapter adapter = new SimpleAdapter(this, getData(),
                    android.R.layout.simple_list_item_1, new String[] { "title" },
                    new int[] { android.R.id.text1 });
            setListAdapter(adapter);
            getListView().setTextFilterEnabled(true);
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
         */
        @Override
        public void onSaveInstanceState(Bundle outState) {
            // The sticky flag is saved, not mRebootFlag, so a true reported earlier survives
            // recreation.
            outState.putBoolean("mRebootFlag", mRebootFlagNew);
            super.onSaveInstanceState(outState);
        }

        /**
         * Return the list data to display in list
         * 
         * @return List list of maps
         */
        protected List getData() {
            // Each iteration overwrites the shared fields mCallParam, mExtraId and mExtraName,
            // derives the class name and display number, and stores title and intent in a map;
            // positions 6 and 9 are built but not added.
            List<Map> myData = new ArrayList<Map>();
            String[] items = getResources().getStringArray(
                    R.array.app_intent_data_array);
            int length_arr = items.length;
            Map<String, Object> mItem;

            // Index 0 of the array is never shown; the position i selects both the target and the
            // row's title text.
            for (int i = 1; i < length_arr; i++) {
                // Targets are keyed by array position; a position above 14 matches no case and
                // keeps the previous row's target name.
                switch (i) {
                case 1:
                    mCallParam = "MultilineEntryForm";
                    mExtraId = 1;
                    break;

                case 2:
                    mCallParam = "SecurityApp";
                    break;

                case 3:
                    mCallParam = "MultilineEntryForm";
                    mExtraId = 2;
                    break;

                case 4:
                    mCallParam = "SettingsDialog";
                    break;

                case 5:
                    mCallParam = "TwoButtonAct";
                    break;

                case 6:
                    mCallParam = "SecurityApp";
                    break;

                case 7:
                    mCallParam = "SIDNIDPairsForm";
                    break;
       
                case 8: 
                    mCallParam = "SettingsDialog";
                    break;

                case 9:
                    mCallParam = "WebSessions";
                    break;
       
                case 10:
                    mCallParam = "FtsMenuApp";
               
                    break;
                case 11: // data call settings menu
                    mCallParam = "DataCallSettings";
                    break;
       
                case 12: // IMS test settings menu
                    mCallParam = "ImsTestSettings";
                    break;
                case 13:
                    mCallParam = "ApnControls";
                    break;
                case 14:
                    mCallParam = "FplmnList";
                    break;
                }
            
                String PGM_PKG_APP = getText(R.string.pgm_pakage_name)
                        .toString();
                String PGM_PKG_APP_CLASS = getText(R.string.pgm_call_class)
                        .toString();

                // The default form joins package, pgm_call_class and target with no separator; it
                // stays for TwoButtonAct and WebSessions, which neither check below matches.
                mCallActInfo = PGM_PKG_APP + PGM_PKG_APP_CLASS + mCallParam;
                mExtraName = "AppId";
        
                // MultilineEntryForm rows, positions 1 and 3, sit directly under the package and
                // send their id as "PGMNamId" instead of "AppId".
                if (mCallParam.equals("MultilineEntryForm")) {
                    mCallActInfo = PGM_PKG_APP + "." + mCallParam;
                    mExtraName = "PGMNamId";
                }

                // These targets also sit directly under the package and keep "AppId" as the extra
                // name.
                if (mCallParam.equals("SecurityApp")
                        || mCallParam.equals("SettingsDialog") 
                        || mCallParam.equals("SIDNIDPairsForm")
                        || mCallParam.equals("DataCallSettings")
                        || mCallParam.equals("SmsMmsSettings")
                        || mCallParam.equals("HttpSettings") 
                        || mCallParam.equals("FtsMenuApp") 
                        || mCallParam.equals("ImsTestSettings")
                        || mCallParam.equals("ApnControls")
                        || mCallParam.equals("FplmnList")) {
                    mCallActInfo = PGM_PKG_APP + "." + mCallParam;
                }
                
                /** Create list of test options */
                String actInfo = items[i];
        
                // Display numbers close the gaps left by hidden positions 6 and 9: positions 1 to
                // 5 give 1 to 5, 7 and 8 give 6 and 7, and 10 to 14 give 8 to 12, so position 10
                // gives 10 - 2 = 8.
                if (i < 6) {
                    mIdx = i;
                } else if (i > 9) {
                    mIdx = i - 2;
                } else {
                    mIdx = i - 1;
                }
               
                // Numbers below 10 get a leading zero so every prefix has two digits followed by
                // two spaces; position 11 gives 9, which becomes "09  ".
                if (mIdx < 10) {
                    mPrefStr = "0" + mIdx + "  ";
                } else {
                    mPrefStr = mIdx + "  ";
                }

                actInfo = mPrefStr + actInfo;

                Intent intent = new Intent();
                intent.setClassName(PGM_PKG_APP, mCallActInfo);

                // Positions 1 and 3 keep the ids 1 and 2 set in the switch, and every other
                // position sends itself; TwoButtonAct at position 5 thus receives AppId 5 and sets
                // up its data-rates screen.
                if ((i == 3) || (i == 1)) {
                    // Do nothing
                } else {
                    mExtraId = i;
                }
                intent.putExtra(mExtraName, mExtraId);

                String mExtraFlagName = "OemChanged";
                // getData runs in onCreate while mRebootFlag still has its default false, so every
                // row's intent carries "OemChanged" false.
                intent.putExtra(mExtraFlagName, mRebootFlag);

                mItem = new HashMap<String, Object>();
                mItem.put("title", actInfo);
                mItem.put("intent", intent);

                // Positions 6 and 9 get no row, matching the gaps the numbering above skips.
                if ((i != 9) && (i != 6)) {
                   
                    myData.add(mItem);
                }
            }// for ends here

            Collections.sort(myData, sDisplayNameComparator);
            return myData;
        }// getData ends

        /*
         * (non-Javadoc)
         * 
         * @see android.app.ListActivity#onListItemClick(android.widget.ListView,
         * android.view.View, int, long)
         */
        @Override
        protected void onListItemClick(ListView l, View v, int position,
                long id) {
            // Marks the coming transition as in-app so onUserLeaveHint does not request cascade
            // close.
            mApplicationButtonPressed = true;

            Map map = (Map) l.getItemAtPosition(position);
        
            // When no item exists at the position, a short toast is shown and nothing opens.
            if (map == null) {
                showAlert(R.string.err_no_map_for_position);
            } else {
                Intent intent = (Intent) map.get("intent");
                if (intent != null) {
                    // The extra is added to the row's stored intent itself, so it stays on that
                    // intent for later clicks; starting for result sends the child's flags to
                    // onActivityResult.
                    intent.putExtra("CallFromList", true);
                    // start activity for result method is used
                    startActivityForResult(intent, 0);
                }
            }
        }

        /**
         * Displays an error alert.
         * 
         * @param message_id
         *            the error message id
         */
        private void showAlert(int message_id) {
            Toast.makeText(this, message_id, Toast.LENGTH_SHORT).show();
        }

    }
}
