/*
 * Runs a modem factory reset followed by a recovery reboot that wipes user data, started by an
 * intent with the MODEM_FACTORY_RESET action. onCreate either shows a progress dialog at once or
 * first asks the user to confirm, and in both cases posts mFactoryReset on mProgressHandler two
 * seconds later. That runnable asks OemCdmaDataProvider to reset the modem, and
 * factoryResetComplete reports the outcome and sends EXPECT_MODEM_FACTORY_RESET_DONE to the
 * handler. The handler latches mModemFactoryResetDone and starts a background thread that calls
 * RecoverySystem.rebootWipeUserData with flags built from mWipeDataCacheOnly.
 */
package com.motorola.programmenu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RecoverySystem;
import android.util.Log;
import android.widget.Toast;

import com.android.internal.telephony.cdma.OemCdmaTelephonyManager;

public class ResetActivity extends ExtendActivity {
    /**
     * Gates the debug logs so they appear only on debuggable builds.
     */
    private static final boolean DEBUG = Build.IS_DEBUGGABLE;

    private static final String TAG = "ResetActivity";

    /**
     * Message code the handler acts on, sent only from factoryResetComplete.
     */
    private static final int EXPECT_MODEM_FACTORY_RESET_DONE = 100;

    private ProgressDialog mProgressDialog = null;

    /**
     * Set from the wipeDataCacheOnly extra in onCreate, defaulting to false when absent, and read
     * later on the wipe thread to choose the wipe flags.
     */
    private boolean mWipeDataCacheOnly;

    /**
     * Latched true by the done message and never cleared, so the wipe thread can start only after
     * the modem reset has been reported.
     */
    private boolean mModemFactoryResetDone = false;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so both the delayed reset runnable and the done message run there.
     */
    private Handler mProgressHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EXPECT_MODEM_FACTORY_RESET_DONE:
                    mModemFactoryResetDone = true;
                    if (DEBUG) {
                        Log.d(TAG, "Modem factory data reset done received.");
                    }
                    break;
            }

            // Checked after the switch rather than inside it, so any message reaching the handler
            // once the flag is set starts another wipe thread; the recovery call itself runs off
            // the main thread.
            if (mModemFactoryResetDone) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            if (DEBUG) {
                                Log.d(TAG, "Reboot and Wipe BP/User/Cache");
                            }

                            // WIPE_FLAG_BP is always set and the data/cache-only bit is OR-ed in,
                            // so with wipeDataCacheOnly true the flag carries both bits and with
                            // false only the first.
                            int flag = RecoverySystem.WIPE_FLAG_BP;
                            if (mWipeDataCacheOnly) {
                                flag |= RecoverySystem.WIPE_FLAG_DATA_CACHE_ONLY;
                            }
                            RecoverySystem.rebootWipeUserData(ResetActivity.this, flag);
                        } catch (Exception e) {
                            Log.e(TAG, "Wipe BP/User/Cache Exception:" + e);
                            // The failure path touches the progress dialog and shows a toast, so
                            // it is posted back to the main thread instead of running on the
                            // worker thread.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    mProgressDialog.dismiss();
                                    showAlert(R.string.wipe_failed);
                                }
                            });
                        }
                    }
                }).start();
            }
        }
    };

    /**
     * Posted with a two-second delay after the non-cancelable progress dialog is shown; it runs on
     * the main thread through mProgressHandler.
     */
    Runnable mFactoryReset = new Runnable() {
        public void run() {
            resetDevice();
        }
    };

    private void resetDevice() {
        // Starts the modem-side reset through the shared OemCdmaDataProvider; the outcome is
        // handled in factoryResetComplete.
        OemCdmaDataProvider.getInstance(this).factoryReset((byte) 2);
    }

    /**
     * A failed result only adds an error log and a toast; the done message is sent in both cases,
     * so the recovery wipe follows whether or not the modem reported success.
     */
    public void factoryResetComplete(OemCdmaTelephonyManager.OEM_RIL_CDMA_Errno rilErrno) {
        if (DEBUG) {
            Log.d(TAG, "factoryResetComplete " + rilErrno);
        }

        if (rilErrno == OemCdmaTelephonyManager.OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_SUCCESS) {
            Log.v(TAG, "factoryResetComplete() success");
        } else {
            Log.e(TAG, "factoryResetComplete() failed");
            showAlert(R.string.bp_reset_failed);
        }

        if (DEBUG) {
            Log.d(TAG, "Modem factory data reset done.");
        }

        mProgressHandler.sendEmptyMessage(EXPECT_MODEM_FACTORY_RESET_DONE);
    }

    private void showAlert(int msgResId) {
        Toast.makeText(ResetActivity.this, msgResId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Log.v(TAG, "entering reset mode.");

        Intent intent = getIntent();
        // Nothing is started unless the launching intent carries the MODEM_FACTORY_RESET action;
        // any other launch only shows the layout.
        if (intent != null &&
                "com.motorola.programmenu.MODEM_FACTORY_RESET".equals(intent.getAction())) {
            boolean mNoUserConfirmation = intent.getBooleanExtra(
                    "skip_user_confirmation", false);
            mWipeDataCacheOnly = intent.getBooleanExtra(
                    "wipeDataCacheOnly", false);

            // With skip_user_confirmation true the progress dialog and delayed reset start
            // immediately; otherwise the same steps run only from the Yes button of the warning
            // dialog.
            if (mNoUserConfirmation) {
                mProgressDialog = new ProgressDialog(ResetActivity.this);
                mProgressDialog.setMessage(getResources().getString(R.string.reset_progress));
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
                mProgressHandler.postDelayed(mFactoryReset, 2000);
            } else {
                AlertDialog d = new AlertDialog.Builder(ResetActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes ,
                                new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mProgressDialog = new ProgressDialog(ResetActivity.this);
                                mProgressDialog.setMessage(getResources().getString(
                                        R.string.reset_progress));
                                mProgressDialog.setCancelable(false);
                                mProgressDialog.show();
                                mProgressHandler.postDelayed(mFactoryReset, 2000);
                            }
                        })
                        .setNegativeButton(android.R.string.no,
                                new DialogInterface.OnClickListener() {
                            // Choosing No, or cancelling the dialog below, finishes the activity
                            // without touching the modem.
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dailog) {
                                finish();
                            }
                        })
                        .setTitle(getResources().getString(R.string.warning))
                        .setMessage(getResources().getString(R.string.user_confirmation_for_reset))
                        .create();
                d.show();
            }

        }
    }
}
