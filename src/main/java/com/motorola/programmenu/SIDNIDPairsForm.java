/*
 * Shows twenty SID/NID pair buttons and a back button, and each pair button opens the
 * MultilineEntryForm screen of the same package for a result, passing the pair's zero-based index.
 * When an editor returns, onActivityResult latches whether OEM data changed and passes that flag
 * to this screen's own caller. A cascade flag is raised when the user leaves the app or when a
 * child returns it. Once raised, onPause finishes this screen and passes the flag up, and
 * onDestroy then starts a reboot if data had changed. mApplicationButtonPressed is set before each
 * in-app navigation and cleared in onResume, so only departures the user starts raise the cascade
 * flag.
 */
package com.motorola.programmenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class SIDNIDPairsForm extends Activity {
    /**
     * Shared by all instances: raised in onCreate and lowered in finalize, so it counts objects
     * that were created and not yet reclaimed by the garbage collector.
     */
    private static int mInstanceCount;

    /**
     * Set by onUserLeaveHint when the user leaves, or when a child screen returns the same flag;
     * once set, onPause finishes this screen and reports the flag to the caller so the chain of
     * screens closes.
     */
    boolean mCascadeCloseActivities;

    /**
     * Latched true when any pair editor reports OemChanged; it survives recreation through the
     * saved state and, together with the cascade flag, decides whether onDestroy starts a reboot.
     */
    boolean mOemInfoChanged;

    /**
     * Simple class name of the editor screen; StartActivity joins it to the package name with a
     * dot.
     */
    String mCallParam;

    Button mButtonSN1;

    Button mButtonSN2;

    Button mButtonSN3;

    Button mButtonSN4;

    Button mButtonSN5;

    Button mButtonSN6;

    Button mButtonSN7;

    Button mButtonSN8;

    Button mButtonSN9;

    Button mButtonSN10;

    Button mButtonSN11;

    Button mButtonSN12;

    Button mButtonSN13;

    Button mButtonSN14;

    Button mButtonSN15;

    Button mButtonSN16;

    Button mButtonSN17;

    Button mButtonSN18;

    Button mButtonSN19;

    Button mButtonSN20;

    Button mButtonBack;

    /**
     * Extra key sent with every pair request, fixed in onCreate together with mExtraId.
     */
    String mExtraName;

    String mCallActInfo;

    Intent mIntent;

    int mExtraId;

    /**
     * True while navigation was started by this screen's own buttons; Android also calls
     * onUserLeaveHint when this activity starts another one, and this flag keeps that from
     * counting as the user leaving.
     */
    boolean mApplicationButtonPressed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ++mInstanceCount;

        // The custom title feature must be requested before setContentView, or Android throws; the
        // title layout is applied right after the content.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.sidnid_pairs_form);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title_form);
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.sidnid_pairs_title);

        mCallParam = "MultilineEntryForm";
        mExtraName = "AppId";
        mExtraId = 7;

        // Only the OEM-changed flag is restored; the cascade and button flags start false in every
        // new instance.
        if (savedInstanceState != null) {
            mOemInfoChanged = savedInstanceState.getBoolean("mOemInfoChanged");
        } else {
            mOemInfoChanged = false;
        }

        // Must run before the listeners below are attached, because it fills the button fields
        // they use.
        findViews();

        // Each pair button passes its zero-based index: SN1 sends 0 and SN20 sends 19.
        mButtonSN1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StartActivity(0);
            }
        });

        mButtonSN2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StartActivity(1);
            }
        });

        mButtonSN3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StartActivity(2);
            }
        });

        mButtonSN4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StartActivity(3);
            }
        });

        mButtonSN5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StartActivity(4);
            }
        });

        mButtonSN6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StartActivity(5);
            }
        });

        mButtonSN7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StartActivity(6);
            }
        });

        mButtonSN8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StartActivity(7);
            }
        });

        mButtonSN9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StartActivity(8);
            }
        });

        mButtonSN10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StartActivity(9);
            }
        });

        mButtonSN11.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StartActivity(10);
            }
        });

        mButtonSN12.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StartActivity(11);
            }
        });

        mButtonSN13.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StartActivity(12);
            }
        });

        mButtonSN14.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StartActivity(13);
            }
        });

        mButtonSN15.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StartActivity(14);
            }
        });

        mButtonSN16.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StartActivity(15);
            }
        });

        mButtonSN17.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StartActivity(16);
            }
        });

        mButtonSN18.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StartActivity(17);
            }
        });

        mButtonSN19.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StartActivity(18);
            }
        });

        mButtonSN20.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StartActivity(19);
            }
        });

        // Back is marked as an in-app action, so the pause that follows does not raise the cascade
        // flag.
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mApplicationButtonPressed = true;
                finish();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        // Stored before the superclass call under the key that onCreate reads back.
        out.putBoolean("mOemInfoChanged", mOemInfoChanged);
        super.onSaveInstanceState(out);
    }

    private void findViews() {
        mButtonSN1 = (Button) findViewById(R.id.button_sidnid1);
        mButtonSN2 = (Button) findViewById(R.id.button_sidnid2);
        mButtonSN3 = (Button) findViewById(R.id.button_sidnid3);
        mButtonSN4 = (Button) findViewById(R.id.button_sidnid4);
        mButtonSN5 = (Button) findViewById(R.id.button_sidnid5);
        mButtonSN6 = (Button) findViewById(R.id.button_sidnid6);
        mButtonSN7 = (Button) findViewById(R.id.button_sidnid7);
        mButtonSN8 = (Button) findViewById(R.id.button_sidnid8);
        mButtonSN9 = (Button) findViewById(R.id.button_sidnid9);
        mButtonSN10 = (Button) findViewById(R.id.button_sidnid10);
        mButtonSN11 = (Button) findViewById(R.id.button_sidnid11);
        mButtonSN12 = (Button) findViewById(R.id.button_sidnid12);
        mButtonSN13 = (Button) findViewById(R.id.button_sidnid13);
        mButtonSN14 = (Button) findViewById(R.id.button_sidnid14);
        mButtonSN15 = (Button) findViewById(R.id.button_sidnid15);
        mButtonSN16 = (Button) findViewById(R.id.button_sidnid16);
        mButtonSN17 = (Button) findViewById(R.id.button_sidnid17);
        mButtonSN18 = (Button) findViewById(R.id.button_sidnid18);
        mButtonSN19 = (Button) findViewById(R.id.button_sidnid19);
        mButtonSN20 = (Button) findViewById(R.id.button_sidnid20);
        mButtonBack = (Button) findViewById(R.id.button_back);
    }

    /**
     * Builds an explicit intent to <package>.MultilineEntryForm, with the package taken from the
     * pgm_pakage_name string; because the class is set directly, the ACTION_PICK_ACTIVITY action
     * does not choose the target. Example: pressing SN3 sends AppId = 7 and SIDNIDPos = 2 with
     * request code 0.
     */
    private void StartActivity(int pairId) {
        String PGM_PKG_APP = getText(R.string.pgm_pakage_name).toString();

        // Set before launching because starting an activity also triggers onUserLeaveHint; without
        // it every pair edit would raise the cascade flag.
        mApplicationButtonPressed = true;

        mCallActInfo = PGM_PKG_APP + "." + mCallParam;
        mIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
        mIntent.setClassName(PGM_PKG_APP, mCallActInfo);
        mIntent.putExtra(mExtraName, mExtraId);
        mIntent.putExtra("SIDNIDPos", pairId);
        startActivityForResult(mIntent, 0);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is acted on, so an editor that was cancelled changes nothing here.
        if (Activity.RESULT_OK == resultCode) {
            /**
             * Check if SID/NID value was modified
             */
            if (data.getBooleanExtra("OemChanged", false)) {
                // Nothing here clears the flag, so one changed pair keeps it true for the rest of
                // this screen's life.
                mOemInfoChanged = true;
            }
            // The result is set at once, so a later plain back press still reports OemChanged to
            // the caller.
            setResult(Activity.RESULT_OK, new Intent().putExtra("OemChanged",
                    mOemInfoChanged));

            // When the child closed as part of a cascade, this screen follows it: the new result
            // replaces the one set above, carries only the cascade flag, and finish closes the
            // screen.
            if (data.getBooleanExtra("mCascadeCloseActivities", false)) {
                mCascadeCloseActivities = true;

                setResult(RESULT_OK, new Intent().putExtra(
                        "mCascadeCloseActivities", mCascadeCloseActivities));
                finish();
            }
        }
    }

    public void onPause() {
        super.onPause();

        // Any pause after the cascade flag is raised ends this screen and reports both flags to
        // the caller.
        if (mCascadeCloseActivities) {
            Intent intent = new Intent();
            intent.putExtra("mCascadeCloseActivities", mCascadeCloseActivities);
            intent.putExtra("OemChanged", mOemInfoChanged);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    public void onResume() {
        super.onResume();
        // Coming back to the foreground turns detection of the user leaving on again.
        mApplicationButtonPressed = false;
    }

    public void onDestroy() {
        // isFinishing tells a real close apart from a rebuild such as a rotation, so a rebuild
        // alone starts no reboot; a normal back press without a cascade only reports OemChanged in
        // the result.
        final boolean isFinishing = isFinishing();
        if (isFinishing && (mOemInfoChanged) && (mCascadeCloseActivities))
            Utils.StartRebootActivity(this, "SID/NID");

        super.onDestroy();
    }

    @Override
    protected void onUserLeaveHint() {
        // Android calls this when the activity goes to the background by the user's choice,
        // including when it starts another activity; the button flag filters out that second case.
        if (!mApplicationButtonPressed) {
            mCascadeCloseActivities = true;
        }
    }

    @Override
    protected void finalize() {
        // Pairs with the increment in onCreate.
        --mInstanceCount;

    }
}
