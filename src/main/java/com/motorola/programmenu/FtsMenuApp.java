/*
 * Diagnostic activity that shows five screens in one window: CDMA call-processing status, EVDO
 * (HDR) status, GPS fix data, a feature test menu of radio settings, and mobile Tx/Rx traffic
 * counters. Next and Prev buttons switch between them in a fixed cycle, and mScreenId records
 * which one is showing. A background ScreenUpdater thread posts an UPDATE_SCREEN message each
 * second to mViewUpdateHandler, which refreshes the current screen on the UI thread. Radio data
 * arrives through the *Complete callbacks, which store results in the operational fields that the
 * set*Values methods and the spinners read. Writing a feature test setting sets mOemInfoChanged
 * and reports it through setResult; on finishing, this starts an external activity with a reboot
 * request unless the activity was opened from a list.
 */
package com.motorola.programmenu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.cdma.OemCdmaTelephonyManager;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_CP_Status;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_EVDO_Status;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_Errno;
import com.android.internal.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_ServiceOption;

import java.text.DateFormat;
import java.util.Date;

public class FtsMenuApp extends ExtendActivity {

	/**
	 * Message code the updater thread posts and the handler matches to trigger a refresh of the
	 * visible screen.
	 */
	private final static int UPDATE_SCREEN = 0x0101;

	/**
	 * Static, so shared by every instance of the activity; incremented in onCreate and decremented
	 * in finalize.
	 */
	private static int mInstanceCount = 0;

	/**
	 * Current screen: 1 call processing, 2 HDR, 3 GPS, 4 feature test menu, 5 Tx/Rx. setScreen
	 * dispatches on it, the handler uses it to pick which values to refresh, and it is saved under
	 * "screenId" across recreation.
	 */
	private int mScreenId;

	/**
	 * Each screen view is inflated once, on first display, by its init method and then reused, so
	 * its TextView and Spinner fields stay bound to the same views on every later visit.
	 */
	View mCpScreen;
	View mHdrScreen;
	View mGpsScreen;
	View mFtsScreen;
	View mTxRxScreen;

	/**
	 * Custom title text view, looked up on the first screen switch and reused afterwards.
	 */
	TextView mTitleText;
	/**
	 * True once any feature test setting was written; it survives recreation through the saved
	 * state and decides in onDestroy whether a reboot is requested.
	 */
	boolean mOemInfoChanged;
	/**
	 * Read from the launching intent's "CallFromList" extra; when true, onDestroy requests no
	 * reboot.
	 */
	boolean mIsCallFromList;

	// -------------------//
	// Gps Session Screen //
	// -------------------//

	TextView mGpsCurrentTime;
	TextView mGpsCurrentDate;
	TextView mGpsLatitude;
	TextView mGpsLongitude;
	TextView mGpsAltitude;
	TextView mGpsVelocity;
	TextView mGpsDirection;

	// --------------------------//
	// Call Processing Screen //
	// --------------------------//

	TextView mCpPnOffsetActivePilot;
	TextView mCpEcIoActivePilot;
	TextView mCpNumOfPilotsActiveSet;
	TextView mCpNumOfPilotsNeighSet;
	TextView mCpBand;
	TextView mCpCurrRfChannel;

	TextView mCpPnOffsetNeighPilot;
	TextView mCpEcIoNeighPilot;

	TextView mCpNumOfPilotsACandidateSet;
	TextView mCpCallProcessingState;
	TextView mCpLastCallIndicator;
	TextView mCpRSSI;
	TextView mCpLNAStatus;

	TextView mCpTransmitPower;
	TextView mCpFrameErrorRate;
	TextView mCpNumOfDroppedCalls;
	TextView mCpCurrServiceOption;
	TextView mCpCurrSysId;
	TextView mCpCurrNetId;

	// ----------------------//
	// HDR Status Screen //
	// ----------------------//
	TextView hdrTransmitUATI;
	TextView hdrHdrRssi;
	TextView hdrPilotPn;
	TextView hdrUATIColorCode;

	TextView mHdrHdrChannelNumber;
	TextView mHdrReceivePower;
	TextView mHdrAvgChannelPER;

	TextView mHdrHdrSessionState;
	TextView mHdrCurrentHdrState;

	TextView mHdrNumOfUsersOnMacChan;
	TextView mHdrHdrIpAddr;

	// --------------------------//
	// Feature Test Menu Screen //
	// --------------------------//
	Spinner mServiceOptionSpinner;
	Spinner mHybridModeSpinner;
	Spinner mEvdoRevSpinner;
	Spinner mNetworkModeSpinner;
	Spinner mCdmaRxDivSpinner;
	Spinner mHdrRxDivSpinner;

	// ---------------------------------//
	// Tx & Rx Packets/Bytes Status Screen //
	// ---------------------------------//

	TextView mTxPackages;
	TextView mTxBytes;
	TextView mRxPackages;
	TextView mRxBytes;

	// Operational members
	OEM_RIL_CDMA_CP_Status mCpStatus;
	/**
	 * Like mCpStatus above, holds the last EVDO status received with success; until a callback
	 * succeeds the screens show the freshly constructed object from onCreate.
	 */
	OemCdmaTelephonyManager.OEM_RIL_CDMA_EVDO_Status mEvdoStatus;
	/**
	 * Values last read from or written to the radio for the feature test spinners. They stay null
	 * until the first read callback, and each spinner listener ignores selections while its field
	 * is null, so the selections made while the spinners are first laid out write nothing.
	 */
	OemCdmaTelephonyManager.OEM_RIL_CDMA_ServiceOption mServiceOption;
	OemCdmaTelephonyManager.OEM_RIL_CDMA_HybridModeState mHybridMode;
	OemCdmaTelephonyManager.OEM_RIL_CDMA_RevOption mEvdoRev;
	RilDataCallback.RIL_NETWORK_MODE mNetworkMode;
	/**
	 * The two diversity fields hold raw mode constants from RX_DIVERSITY and start at the int
	 * default of zero until a read callback succeeds.
	 */
	int mCdmaRxDiv;
	int mHdrRxDiv;

	/**
	 * Source of the OEM radio reads and writes; their results come back through the *Complete
	 * callbacks overridden here.
	 */
	OemCdmaDataProvider mOemCdmaDataProvier;
	GpsData mGpsData;
	/**
	 * Refresh thread, started once in onResume and ended in onDestroy.
	 */
	ScreenUpdater mUpdater;
	/**
	 * Source of the preferred network type, whose result arrives in
	 * getPreferredNetworkTypeComplete.
	 */
	RilDataProvider mRilData;

	/**
	 * Set by the Back button so that onUserLeaveHint can tell an in-app exit from the user leaving
	 * the activity.
	 */
	boolean mApplicationButtonPressed;
	/**
	 * Set in onUserLeaveHint when the user leaves without Back; the next onPause then finishes the
	 * activity and returns it as a result extra.
	 */
	boolean mCascadeCloseActivities;

	/**
	 * Wraps the location service for the GPS screen. It looks up the GPS provider once, keeps the
	 * most recent fix delivered to its listener, and formats that fix's fields as strings; each
	 * getter returns "Information is n/a" until a first fix arrives.
	 */
	private class GpsData {

		private LocationManager mService;
		private LocationProvider mProvider;
		private Location mLastKnownLocation;
		private LocationListener mLocListener;
		private boolean mIsProvideAvailable;
		/**
		 * Interval between requested updates, in seconds; Start multiplies it by 1000 because
		 * requestLocationUpdates takes milliseconds.
		 */
		private int mFixFrequency; // in seconds

		public GpsData() {
			mFixFrequency = 1;

			mService = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// A SecurityException from the lookup is treated like a missing provider, so the rest
			// of the class only has to check mIsProvideAvailable.
			try {
				mProvider = mService.getProvider(LocationManager.GPS_PROVIDER);
			} catch (SecurityException e) {
				mProvider = null;
			}

			// With no provider, a non-cancelable alert is shown once, and Start, Stop and
			// VerifyGpsSettings all do nothing.
			if (mProvider == null) {
				mIsProvideAvailable = false;
				new AlertDialog.Builder(FtsMenuApp.this).setTitle(
						getString(R.string.fts_gps_title_unavailable)).setMessage(
						getString(R.string.fts_gps_prompt_unavailable)).setPositiveButton(
						android.R.string.ok, null).setCancelable(false).show();
			} else {
				mIsProvideAvailable = true;
			}

			mLastKnownLocation = null;

			// Only fixes matter here: provider and status changes are ignored, and each new
			// Location simply replaces the old one, to be read on the next screen refresh.
			mLocListener = new LocationListener() {

				@Override
				public void onProviderDisabled(String provider) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onStatusChanged(String provider, int status,
						Bundle extras) {
				}

				@Override
				public void onLocationChanged(Location newLocation) {
					mLastKnownLocation = newLocation;
				}
			};
		}

		/**
		 * Registers for updates every mFixFrequency seconds (1 gives 1000 ms) with a minimum
		 * distance of 0, so fixes are delivered without requiring any movement. Called from
		 * onResume and undone by Stop in onPause and onStop.
		 */
		public void Start() {
			if (mIsProvideAvailable) {
				mService.requestLocationUpdates(mProvider.getName(),
						mFixFrequency * 1000, 0.0F, mLocListener);
			}
		}

		public void Stop() {
			if (mIsProvideAvailable) {
				mService.removeUpdates(mLocListener);
			}
		}

		/**
		 * Warns with a non-cancelable alert when the provider exists but is disabled in settings;
		 * called each time the GPS screen is shown.
		 */
		public void VerifyGpsSettings() {
			if (mIsProvideAvailable) {
				if (!mService.isProviderEnabled(mProvider.getName())) {
					new AlertDialog.Builder(FtsMenuApp.this).setTitle(
							getString(R.string.fts_gps_title_disable))
							.setMessage(
									getString(R.string.fts_gps_prompt_disable))
							.setPositiveButton(android.R.string.ok, null)
							.setCancelable(false).show();
				}
			}
		}

		/**
		 * Altitude is taken as Location.getAltitude reports it for the last fix, in meters.
		 */
		public String getAltitude() {

			String retString = "Information is n/a";

			if (mLastKnownLocation != null) {
				retString = String.valueOf(mLastKnownLocation.getAltitude());
			}

			return retString;
		}

		public String getLatitude() {
			String retString = "Information is n/a";

			if (mLastKnownLocation != null) {
				retString = String.valueOf(mLastKnownLocation.getLatitude());
			}

			return retString;
		}

		public String getLongitude() {
			String retString = "Information is n/a";

			if (mLastKnownLocation != null) {
				retString = String.valueOf(mLastKnownLocation.getLongitude());
			}

			return retString;
		}

		/**
		 * Time and date are both formatted from the same fix timestamp, in milliseconds since the
		 * epoch, using the default locale's medium style.
		 */
		public String getCurrentTime() {
			String retString = "Information is n/a";

			if (mLastKnownLocation != null) {
				Date date = new Date(mLastKnownLocation.getTime());
				DateFormat df = DateFormat
						.getTimeInstance(DateFormat.MEDIUM);
				retString = df.format(date);
			}
			return retString;
		}

		public String getCurrentDate() {
			String retString = "Information is n/a";

			if (mLastKnownLocation != null) {
				Date date = new Date(mLastKnownLocation.getTime());
				DateFormat df = DateFormat
						.getDateInstance(DateFormat.MEDIUM);
				retString = df.format(date);
			}

			return retString;
		}

		/**
		 * Bearing in degrees, as Location.getBearing returns it.
		 */
		public String getDirection() {
			String retString = "Information is n/a";

			if (mLastKnownLocation != null) {
				retString = String.valueOf(mLastKnownLocation.getBearing());
			}

			return retString;
		}

		/**
		 * Location.getSpeed is in meters per second, hence the suffix; for example 1.5 becomes
		 * "1.5 m/s".
		 */
		public String getSpeed() {
			String retString = "Information is n/a";

			if (mLastKnownLocation != null) {
				retString = String.valueOf(mLastKnownLocation.getSpeed())
						+ " m/s";
			}

			return retString;
		}
	}

	/**
	 * Background thread that ticks the screen refresh. While enabled it posts UPDATE_SCREEN and
	 * sleeps one second, repeating until interrupted; while disabled it blocks in wait. State
	 * changes are signaled by interrupt rather than notify: setEnabled and exit interrupt the
	 * thread so it leaves either the sleep or the wait and rechecks its flags.
	 */
	class ScreenUpdater extends Thread {
		private boolean mEnabled = false;
		private boolean mExit = false;

		public void run() {
			// Example: setEnabled(false) interrupts the sleep, the inner loop breaks, isEnabled is
			// now false so the thread waits; a later setEnabled(true) interrupts that wait and the
			// posting loop starts again.
			while (!mExit) {
				if (!isEnabled()) {
					synchronized (this) {
						try {
							wait();
						} catch (InterruptedException e) {
						}
					}
				}

				// The second check is needed because the wait may end through exit, in which case
				// mExit is set and no more messages may be posted.
				if (isEnabled() && !mExit) {
					while (true) {
						// A new Message is built on every tick because a sent message belongs to
						// the queue until it is handled.
						Message m = new Message();
						m.what = UPDATE_SCREEN;
						mViewUpdateHandler.sendMessage(m);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							break;
						}
					}
				}
			}
		}

		/**
		 * Interrupts only when the value actually changes, so repeated calls with the same value,
		 * as when setScreen and onResume both enable, leave the running loop undisturbed.
		 */
		synchronized public void setEnabled(boolean isEnabled) {
			if (mEnabled != isEnabled) {
				mEnabled = isEnabled;
				interrupt();
			}
		}

		synchronized public boolean isEnabled() {
			return mEnabled;
		}

		/**
		 * Sets mExit under the same lock as the flag accessors, then interrupts so the thread
		 * leaves any sleep or wait and the outer loop ends.
		 */
		public void exit() {
			synchronized (this) {
				mExit = true;
				interrupt();
			}
		}
	}

	/**
	 * Created as a field of the activity, so it is bound to the main thread's looper and
	 * handleMessage runs on the UI thread, where TextViews may be changed. Only screens 1, 2, 3
	 * and 5 are refreshed; the feature test menu (4) has no periodic values.
	 */
	Handler mViewUpdateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case UPDATE_SCREEN:
				switch (mScreenId) {
				case 1:
					setCpValues();
					break;
				case 2:
					setHdrValues();
					break;
				case 3:
					setGpsValues();
					break;
				case 5:
					setTxRxValues();
					break;
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Builds the helpers before the first screen because setScreen already uses mUpdater and the
	 * providers. A restored state reopens the saved screen, defaulting to 1, and restores
	 * mOemInfoChanged.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mInstanceCount++;

		mOemCdmaDataProvier = OemCdmaDataProvider.getInstance(this);
		mCpStatus = new OEM_RIL_CDMA_CP_Status();
		mEvdoStatus = new OEM_RIL_CDMA_EVDO_Status();
		mUpdater = new ScreenUpdater();

		// Must precede setContentView, which setScreen performs; the custom title layout itself is
		// applied later by the first screen switch through setFeatureInt.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		mGpsData = new GpsData();

		mRilData = RilDataProvider.getInstance(this);

		// Initialized before any screen, because the feature test callbacks and listeners compare
		// against its constants.
		RX_DIVERSITY.Initialize(this);

		if (savedInstanceState != null) {
			int id = savedInstanceState.getInt("screenId", 1);
			mOemInfoChanged = savedInstanceState.getBoolean("mOemInfoChanged");
			setScreen(id);
		} else {
			setScreen(1);
			mOemInfoChanged = false;
		}

		mIsCallFromList = getIntent().getBooleanExtra("CallFromList", false);

	}

	/**
	 * "screenId" is written after the superclass call and read back in onCreate; mOemInfoChanged
	 * is saved too so a pending reboot request is not lost on recreation.
	 */
	protected void onSaveInstanceState(Bundle out) {
		out.putBoolean("mOemInfoChanged", mOemInfoChanged);
		super.onSaveInstanceState(out);
		out.putInt("screenId", mScreenId);
	}

	/**
	 * Stops the refresh ticks and location updates while the activity is not visible; onResume
	 * restarts both.
	 */
	@Override
	public void onStop() {
		mUpdater.setEnabled(false);
		mGpsData.Stop();
		super.onStop();
	}

	/**
	 * The updater thread is ended on every destroy, including recreation. The reboot request is
	 * sent only when the activity is really finishing, was not started with CallFromList, and at
	 * least one setting was written.
	 */
	@Override
	public void onDestroy() {
		mUpdater.exit();

		// reboot after OEM settings were changed, unless started from the list
		if (isFinishing() && (!mIsCallFromList)) {

			if (mOemInfoChanged) {

				Intent rebootIntent = new Intent(Intent.ACTION_MAIN);
				// Targets an external activity by explicit class name, passing a reboot flag, the
				// reason "FTS" and the progress message text.
				rebootIntent.setClassName("com.motorola.pgmsystem",
						"com.motorola.pgmsystem.PowerActivity");
				rebootIntent.putExtra("reboot", true);
				rebootIntent.putExtra("reason", "FTS");
				String str_rebooting = getText(R.string.rebooting_progress)
						.toString();
				rebootIntent.putExtra("message", str_rebooting);
				startActivity(rebootIntent);
			}
		}
		super.onDestroy();
	}

	/**
	 * Balances the increment in onCreate once the instance is garbage collected.
	 */
	@Override
	protected void finalize() {
		mInstanceCount--;
	}

	/**
	 * The refresh stays off on the feature test menu (4) and is on for the other screens. The
	 * result carrying "OemChanged" is set again here, so the caller receives it even if no setting
	 * changes during this resume.
	 */
	@Override
	public void onResume() {
		if (mScreenId == 4) {
			mUpdater.setEnabled(false);
		} else {
			mUpdater.setEnabled(true);
		}

		if (mOemInfoChanged) {
			setResult(RESULT_OK, new Intent().putExtra("OemChanged",
					mOemInfoChanged));
		}
		// A Thread may be started only once; later resumes throw IllegalThreadStateException,
		// which is ignored because the thread is already running and setEnabled above has already
		// switched it back on.
		try {
			mUpdater.start();
		} catch (IllegalThreadStateException ite) {
		}

		mGpsData.Start();
		super.onResume();
	}

	/**
	 * Ids outside 1 to 5 do nothing, leaving the current view and mScreenId unchanged.
	 */
	private void setScreen(int id) {
		switch (id) {
		case 1:
			setCpScreen();
			break;
		case 2:
			setHdrScreen();
			break;
		case 3:
			setGpsScreen();
			break;
		case 4:
			setFtsScreen();
			break;
		case 5:
			setTxRxScreen();
			break;
		}
	}

	/**
	 * Every set*Screen method follows the same order: inflate once, swap the content view, install
	 * the custom title on the first call only, set mScreenId, fill the values at once so the
	 * screen is not blank for the first second, focus the scroll view, then enable or disable the
	 * refresh.
	 */
	private void setCpScreen() {
		initCpScreen();
		setContentView(mCpScreen);

		// setFeatureInt is applied only once; later screen switches reuse the same title TextView
		// and only change its text.
		if (mTitleText == null) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.title_form);
			mTitleText = (TextView) findViewById(R.id.title_text);
		}

		mTitleText.setText(R.string.fts_cp_title);

		mScreenId = 1;

		setCpValues();
		ScrollView cpSv = (ScrollView) findViewById(R.id.scroll_view_cp);
		cpSv.requestFocus();
		mUpdater.setEnabled(true);

	}

	/**
	 * Issues a new call-processing read, then shows mCpStatus, which only
	 * getCallProcessingDataComplete replaces and only on success; after a failure the last good
	 * values stay on screen. Enumerated fields go through FtsValuesConverter, while numbers are
	 * shown as they are. The frame error rate is held in hundredths: fer 1234 displays as "12.34"
	 * and 5 as "0.05".
	 */
	public void setCpValues() {
		mOemCdmaDataProvier.getCallProcessingData();

		// mCpPnOffsetActivePilot
		mCpPnOffsetActivePilot.setText(String
				.valueOf(mCpStatus.bestActivePilot));

		// mCpEcIoActivePilot
		mCpEcIoActivePilot.setText(String.valueOf(mCpStatus.bestActiveStrength));

		// mCpNumOfPilotsActiveSet
		mCpNumOfPilotsActiveSet.setText(String
				.valueOf(mCpStatus.activePilotCount));

		// mCpNumOfPilotsNeighSet
		mCpNumOfPilotsNeighSet.setText(String
				.valueOf(mCpStatus.neighborPilotCount));

		// mCpBand
		mCpBand.setText(FtsValuesConverter.bandToStr(this, mCpStatus.band));

		// mCpCurrRfChannel;
		mCpCurrRfChannel.setText(String.valueOf(mCpStatus.channel));

		// mCpPnOffsetNeighPilot
		mCpPnOffsetNeighPilot.setText(String
				.valueOf(mCpStatus.bestNeighborPilot));

		// mCpEcIoNeighPilot
		mCpEcIoNeighPilot.setText(String
				.valueOf(mCpStatus.bestNeighborStrength));

		// mCpNumOfPilotsACandidateSet;
		mCpNumOfPilotsACandidateSet.setText(String
				.valueOf(mCpStatus.candPilotCount));

		// mCpCallProcessingState;
		mCpCallProcessingState.setText(FtsValuesConverter.cpStateToStr(this,
				mCpStatus.cpState));

		// mCpLastCallIndicator;
		mCpLastCallIndicator.setText(FtsValuesConverter.lastCallIndToStr(this,
				mCpStatus.lastCallIndicator));

		// mCpRSSI;
		mCpRSSI.setText(String.valueOf(mCpStatus.rssi));

		// mCpLNAStatus;
		mCpLNAStatus
				.setText(FtsValuesConverter.cpLnaStatusToStr(this, mCpStatus.lnaStatus));

		// mCpTransmitPower;
		mCpTransmitPower.setText(String.valueOf(mCpStatus.txPower));

		// mCpFrameErrorRate;
		mCpFrameErrorRate.setText(String.format("%d.%02d", mCpStatus.fer / 100,
				mCpStatus.fer % 100));

		// mCpNumOfDroppedCalls;
		mCpNumOfDroppedCalls.setText(String
				.valueOf(mCpStatus.droppedCallCounter));

		// mCpCurrServiceOption;
		mCpCurrServiceOption.setText(String.valueOf(mCpStatus.serviceOption));

		// mCpCurrSysId;
		mCpCurrSysId.setText(String.valueOf(mCpStatus.sid));

		// mCpCurrNetId;
		mCpCurrNetId.setText(String.valueOf(mCpStatus.nid));
	}

	private void setHdrScreen() {
		initHdrScreen();
		setContentView(mHdrScreen);

		if (mTitleText == null) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.title_form);
			mTitleText = (TextView) findViewById(R.id.title_text);
		}

		mTitleText.setText(R.string.fts_hdr_title);

		mScreenId = 2;

		setHdrValues();
		ScrollView hdrSv = (ScrollView) findViewById(R.id.scroll_view_hdr);
		hdrSv.requestFocus();
		mUpdater.setEnabled(true);
	}

	/**
	 * Same pattern as setCpValues, for EVDO: it requests new data, then shows mEvdoStatus as last
	 * stored by getEvdoDataComplete. Channel, pilot PN, session and AT state go through converters
	 * that take this context; the UATI and IP converters take only the value.
	 */
	public void setHdrValues() {
		mOemCdmaDataProvier.getEvdoData();

		// HDR Channel Number
		mHdrHdrChannelNumber.setText(FtsValuesConverter.hdrChanNumToStr(this,
				mEvdoStatus.hdrChanNum));

		// HDR Color Code
		hdrUATIColorCode.setText(String.valueOf((mEvdoStatus.uatiColorCode)));

		// Transmit UATI
		hdrTransmitUATI.setText(FtsValuesConverter
				.hdrUatiToStr(mEvdoStatus.txUati));

		// Pilot PN
		hdrPilotPn.setText(FtsValuesConverter.hdrPilotPnToStr(this,
				mEvdoStatus.pilotPn));

		// HDR Power Level
		hdrHdrRssi.setText(String.valueOf(mEvdoStatus.hdrRssi));

		// HDR Receive Power
		mHdrReceivePower.setText(String
				.valueOf(mEvdoStatus.rxPwrRx0Dbm));

		// HDR Average Channel PER
		mHdrAvgChannelPER.setText(String.valueOf(mEvdoStatus.measPkts));

		// HDR Session State
		mHdrHdrSessionState.setText(FtsValuesConverter.hdrSessStateToStr(this,
				mEvdoStatus.sessionState));

		// Current HDR State
		mHdrCurrentHdrState.setText(FtsValuesConverter.hdrStateToStr(this,
				mEvdoStatus.atState));

		// Num of users on Mac Channel
		mHdrNumOfUsersOnMacChan.setText(String.valueOf(mEvdoStatus.userCount));

		// HDR IP Address
		mHdrHdrIpAddr.setText(FtsValuesConverter.hdrIpToStr(mEvdoStatus.ip));
	}

	/**
	 * Also checks that the provider is enabled each time the GPS screen opens, which may show an
	 * alert.
	 */
	private void setGpsScreen() {
		initGpsScreen();
		setContentView(mGpsScreen);

		if (mTitleText == null) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.title_form);

			mTitleText = (TextView) findViewById(R.id.title_text);

		}

		mTitleText.setText(R.string.fts_gps_title);

		mScreenId = 3;

		setGpsValues();
		ScrollView gpsSv = (ScrollView) findViewById(R.id.scroll_view_gps);
		gpsSv.requestFocus();
		mGpsData.VerifyGpsSettings();
		mUpdater.setEnabled(true);
	}

	/**
	 * Reads only the fix cached by GpsData; it makes no location request itself.
	 */
	public void setGpsValues() {

		mGpsCurrentTime.setText(mGpsData.getCurrentTime());
		mGpsCurrentDate.setText(mGpsData.getCurrentDate());
		mGpsLatitude.setText(mGpsData.getLatitude());
		mGpsLongitude.setText(mGpsData.getLongitude());
		mGpsAltitude.setText(mGpsData.getAltitude());
		mGpsVelocity.setText(mGpsData.getSpeed());
		mGpsDirection.setText(mGpsData.getDirection());
	}

	/* package */boolean mRequestOemData = false;

	/**
	 * The feature test menu is not refreshed, so the updater is disabled. Its values are read once
	 * per visit: mRequestOemData is raised before the network type is requested, and
	 * getPreferredNetworkTypeComplete then issues the five OEM reads and lowers the flag, so later
	 * network type results do not repeat them.
	 */
	private void setFtsScreen() {
		initFtsScreen();
		setContentView(mFtsScreen);

		if (mTitleText == null) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.title_form);

			mTitleText = (TextView) findViewById(R.id.title_text);

		}

		mTitleText.setText(R.string.fts_ftm_title);

		mScreenId = 4;

		ScrollView ftmSv = (ScrollView) findViewById(R.id.scroll_view_ftm);
		ftmSv.requestFocus();
		mUpdater.setEnabled(false);

		mRequestOemData = true;
		mRilData.getPreferredNetworkType();
	}

	private void setTxRxScreen() {
		initTxRxScreen();
		setContentView(mTxRxScreen);

		if (mTitleText == null) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.title_form);

			mTitleText = (TextView) findViewById(R.id.title_text);

		}

		mTitleText.setText(R.string.fts_txrx_title);

		mScreenId = 5;
		setTxRxValues();
		ScrollView txRxSv = (ScrollView) findViewById(R.id.scroll_view_txrx);
		txRxSv.requestFocus();
		mUpdater.setEnabled(true);
	}
	/**
	 * TrafficStats mobile counters are cumulative since device boot and are read fresh on each
	 * refresh.
	 */
	public void setTxRxValues() {

		long tx_pkts = TrafficStats.getMobileTxPackets();
		long tx_bytes = TrafficStats.getMobileTxBytes();

		long rx_pkts = TrafficStats.getMobileRxPackets();
		long rx_bytes = TrafficStats.getMobileRxBytes();

		mTxPackages.setText(String.valueOf(tx_pkts));
		mTxBytes.setText(String.valueOf(tx_bytes));
		mRxPackages.setText(String.valueOf(rx_pkts));
		mRxBytes.setText(String.valueOf(rx_bytes));
	}

	/**
	 * Builds spinner adapters from a string-array resource with the platform's simple item and
	 * drop-down layouts. Because ArrayAdapter item ids equal positions, the listeners'
	 * getSelectedItemId values are array indexes.
	 */
	private ArrayAdapter<CharSequence> createSpinnerAdapter(int textArrayId) {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, textArrayId, android.R.layout.simple_spinner_item);
		adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/**
	 * Short toast with the given string resource; used for each read failure.
	 */
	private void showAlert(int msgResId) {
		Toast.makeText(this, getString(msgResId), Toast.LENGTH_SHORT).show();
	}

	/**
	 * On success the status replaces mCpStatus for the next refresh. On failure a toast is shown
	 * and, if the call-processing screen is still up, the periodic refresh stops, since otherwise
	 * it would issue a new read every second; switching screens turns it back on.
	 */
	@Override
	public void getCallProcessingDataComplete(OEM_RIL_CDMA_Errno errno,
			OEM_RIL_CDMA_CP_Status status) {
		if (errno == OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_SUCCESS) {
			mCpStatus = status;
		} else {
			showAlert(R.string.err_get_cp_failed);
			if (mScreenId == 1) {
				mUpdater.setEnabled(false);
			}
		}
	}

	/**
	 * Same handling for EVDO data, tied to screen 2.
	 */
	@Override
	public void getEvdoDataComplete(OEM_RIL_CDMA_Errno errno,
			OEM_RIL_CDMA_EVDO_Status status) {
		if (errno == OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_SUCCESS) {
			mEvdoStatus = status;
		} else {
			showAlert(R.string.err_get_evdo_data_failed);
			if (mScreenId == 2) {
				mUpdater.setEnabled(false);
			}
		}
	}

	/**
	 * The spinner position equals mServiceOption.toInt(). Because mServiceOption is updated before
	 * setSelection, the selection event that follows matches it and writes nothing back.
	 * INVALID_DATA is stored as well, but is only reported and leaves the spinner where it was.
	 */
	@Override
	public void getServiceOptionComplete(OEM_RIL_CDMA_Errno errno,
			OEM_RIL_CDMA_ServiceOption serviceOption) {

		if (errno == OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_SUCCESS) {
			mServiceOption = serviceOption;

			if (mServiceOption == OemCdmaTelephonyManager.OEM_RIL_CDMA_ServiceOption.INVALID_DATA) {

				String s = getString(R.string.err_name_sopt);
				s += ": ";
				s += getString(R.string.err_invalid_data);
				Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
			} else if (mServiceOptionSpinner != null) {
				mServiceOptionSpinner.setSelection(mServiceOption.toInt());
			}
		} else {
			showAlert(R.string.err_get_service_option_failed);
		}
	}

	/**
	 * Same pattern as getServiceOptionComplete, for the hybrid mode spinner.
	 */
	@Override
	public void getHybridModeStateComplete(OEM_RIL_CDMA_Errno errno,
			OemCdmaTelephonyManager.OEM_RIL_CDMA_HybridModeState mode) {
		if (errno == OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_SUCCESS) {
			mHybridMode = mode;

			if (mHybridMode == OemCdmaTelephonyManager.OEM_RIL_CDMA_HybridModeState.INVALID_DATA) {
				String s = getString(R.string.err_name_hybrid);
				s += ": ";
				s += getString(R.string.err_invalid_data);
				Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
			} else if (mHybridModeSpinner != null) {
				mHybridModeSpinner.setSelection(mHybridMode.toInt());
			}
		} else {
			showAlert(R.string.err_get_hybrid_mode_failed);
		}
	}

	/**
	 * Same pattern as getServiceOptionComplete, for the EVDO revision spinner.
	 */
	@Override
	public void getEvdoRevComplete(OEM_RIL_CDMA_Errno errno,
			OemCdmaTelephonyManager.OEM_RIL_CDMA_RevOption revOption) {

		if (errno == OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_SUCCESS) {
			mEvdoRev = revOption;

			if (mEvdoRev == OemCdmaTelephonyManager.OEM_RIL_CDMA_RevOption.INVALID_DATA) {
				String s = getString(R.string.err_name_revoption);
				s += ": ";
				s += getString(R.string.err_invalid_data);
				Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
			} else if (mEvdoRevSpinner != null) {
				mEvdoRevSpinner.setSelection(mEvdoRev.toInt());
			}
		} else {
			showAlert(R.string.err_get_evdorev_failed);
		}

	}

	/**
	 * Takes no error code; invalid data is signaled by RIL_NETWORK_MODE_INVALID instead.
	 */
	@Override
	public void getPreferredNetworkTypeComplete(RilDataCallback.RIL_NETWORK_MODE networkMode) {

		mNetworkMode = networkMode;

		if (mNetworkMode == RilDataCallback.RIL_NETWORK_MODE.RIL_NETWORK_MODE_INVALID) {
			String s = getString(R.string.err_name_prefnet);
			s += ": ";
			s += getString(R.string.err_invalid_data);
			Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
		} else if (mNetworkModeSpinner != null) {
			// Maps the mode to the spinner index used by the listener below; for example
			// RIL_NETWORK_MODE_FULL_AUTO gives 3. Modes not listed, RIL_NETWORK_MODE_CDMA among
			// them, keep index 0, which the listener maps back to RIL_NETWORK_MODE_CDMA.
			int i = 0;
			switch (mNetworkMode) {
			case RIL_NETWORK_MODE_CDMA_NO_EVDO:
				i = 1;
				break;
			case RIL_NETWORK_MODE_EVDO_NO_CDMA:
				i = 2;
				break;
			case RIL_NETWORK_MODE_FULL_AUTO:
				i = 3;
				break;
			case RIL_NETWORK_MODE_LTE:
				i = 4;
				break;
			case RIL_NETWORK_MODE_LTE_CDMA_EVDO:
				i = 5;
				break;
			case RIL_NETWORK_MODE_FULLL_AUTO_LTE:
				i = 6;
				break;
			}
			mNetworkModeSpinner.setSelection(i);
		}

		// Chains the remaining reads after the network type so they run once per visit to the
		// feature test menu; each answer arrives in its own callback.
		if (mRequestOemData) {
			mOemCdmaDataProvier.getServiceOption();
			mOemCdmaDataProvier.getEvdoRev();
			mOemCdmaDataProvier.getHybridModeState();
			mOemCdmaDataProvier.getCdmaRxDiversity();
			mOemCdmaDataProvier.getHdrRxDiversity();

			mRequestOemData = false;
		}
	}

	/**
	 * Only OFF, ON and AUTO are accepted, mapped to spinner positions 0, 1 and 2; any other value
	 * is reported like a failed read and leaves mCdmaRxDiv unchanged.
	 */
	@Override
	public void getCdmaRxDivComplete(OEM_RIL_CDMA_Errno errno, int mode) {
		if (errno == OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_SUCCESS) {
			if ((mode == RX_DIVERSITY.CDMA_RX_DIVERSITY_CTRL_OFF)
					|| (mode == RX_DIVERSITY.CDMA_RX_DIVERSITY_CTRL_ON)
					|| (mode == RX_DIVERSITY.CDMA_RX_DIVERSITY_CTRL_AUTO)) {
				mCdmaRxDiv = mode;
				if (mCdmaRxDivSpinner != null) {
					if (mCdmaRxDiv == RX_DIVERSITY.CDMA_RX_DIVERSITY_CTRL_OFF) {
						mCdmaRxDivSpinner.setSelection(0);
					} else if (mCdmaRxDiv == RX_DIVERSITY.CDMA_RX_DIVERSITY_CTRL_ON) {
						mCdmaRxDivSpinner.setSelection(1);
					} else {
						mCdmaRxDivSpinner.setSelection(2);
					}
				}
			} else {
				showAlert(R.string.err_get_cdmac_rx_diversity_failed);
			}
		} else {
			showAlert(R.string.err_get_cdmac_rx_diversity_failed);
		}
	}

	/**
	 * Only OFF and ON are accepted, mapped to positions 0 and 1; other values are reported as
	 * failures and leave mHdrRxDiv unchanged.
	 */
	@Override
	public void getHdrRxDivComplete(OEM_RIL_CDMA_Errno errno, int mode) {
		if (errno == OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_SUCCESS) {
			if ((mode == RX_DIVERSITY.HDR_RX_DIVERSITY_CTRL_OFF)
					|| (mode == RX_DIVERSITY.HDR_RX_DIVERSITY_CTRL_ON)) {
				mHdrRxDiv = mode;
				if (mHdrRxDivSpinner != null) {
					if (mHdrRxDiv == RX_DIVERSITY.HDR_RX_DIVERSITY_CTRL_OFF) {
						mHdrRxDivSpinner.setSelection(0);
					} else {
						mHdrRxDivSpinner.setSelection(1);
					}
				}
			} else {
				showAlert(R.string.err_get_hdr_rx_diversity_failed);
			}
		} else {
			showAlert(R.string.err_get_hdr_rx_diversity_failed);
		}
	}

	/**
	 * The cascade flag, set by onUserLeaveHint, makes this pause finish the activity and return
	 * "mCascadeCloseActivities" to the caller. The refresh and location updates stop on every
	 * pause.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mCascadeCloseActivities) {
			setResult(RESULT_OK, new Intent().putExtra(
					"mCascadeCloseActivities", mCascadeCloseActivities));
			finish();
		}
		mUpdater.setEnabled(false);
		mGpsData.Stop();
	}

	/**
	 * The platform calls this before onPause when the user leaves by their own action, such as
	 * Home. Back through mBackListener sets mApplicationButtonPressed first, so that exit does not
	 * cascade.
	 */
	@Override
	protected void onUserLeaveHint() {
		if (!mApplicationButtonPressed) {
			mCascadeCloseActivities = true;
		}
	}

	/**
	 * Moves one step back in the cycle 1, 5, 3, 4, 2, 1 (call processing, Tx/Rx, GPS, feature
	 * test, HDR). The pressed state of the button is cleared before the screen is swapped.
	 */
	private OnClickListener mPrevListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			Button button = (Button) v;
			button.setPressed(false);

			switch (mScreenId) {
			case 1:
				setScreen(5);
				break;
			case 2:
				setScreen(1);
				break;
			case 3:
				setScreen(4);
				break;
			case 4:
				setScreen(2);
				break;
			case 5:
				setScreen(3);
				break;
			}
		}

	};

	/**
	 * Moves one step forward in the cycle 1, 2, 4, 3, 5, 1, the reverse of mPrevListener, so Next
	 * then Prev returns to the same screen; for example Next from HDR (2) opens the feature test
	 * menu (4).
	 */
	private OnClickListener mNextListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			Button button = (Button) v;
			button.setPressed(false);

			switch (mScreenId) {
			case 1:
				setScreen(2);
				break;
			case 2:
				setScreen(4);
				break;
			case 3:
				setScreen(5);
				break;
			case 4:
				setScreen(3);
				break;
			case 5:
				setScreen(1);
				break;
			}
		}
	};

	/**
	 * Marks the exit as in-app before finishing, so onUserLeaveHint does not set the cascade flag.
	 */
	private OnClickListener mBackListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			mApplicationButtonPressed = true;
			finish();
		}

	};

	/**
	 * Inflates the call-processing layout once and binds its nineteen value views in order,
	 * text_value_1 to text_value_19. The buttons of every screen share the same three listeners,
	 * which act on mScreenId rather than on the screen that owns them.
	 */
	private void initCpScreen() {

		if (mCpScreen == null) {

			mCpScreen = getLayoutInflater().inflate(
					R.layout.fts_cp_status_screen, null);

			Button buttonNext = (Button) mCpScreen
					.findViewById(R.id.button_next);

			Button buttonPrev = (Button) mCpScreen
					.findViewById(R.id.button_prev);

			Button buttonBack = (Button) mCpScreen
					.findViewById(R.id.button_back);

			buttonNext.setOnClickListener(mNextListener);

			buttonPrev.setOnClickListener(mPrevListener);

			buttonBack.setOnClickListener(mBackListener);

			// UI Components

			mCpPnOffsetActivePilot = (TextView) mCpScreen
					.findViewById(R.id.text_value_1);
			mCpEcIoActivePilot = (TextView) mCpScreen
					.findViewById(R.id.text_value_2);
			mCpNumOfPilotsActiveSet = (TextView) mCpScreen
					.findViewById(R.id.text_value_3);
			mCpNumOfPilotsNeighSet = (TextView) mCpScreen
					.findViewById(R.id.text_value_4);
			mCpBand = (TextView) mCpScreen.findViewById(R.id.text_value_5);
			mCpCurrRfChannel = (TextView) mCpScreen
					.findViewById(R.id.text_value_6);
			mCpPnOffsetNeighPilot = (TextView) mCpScreen
					.findViewById(R.id.text_value_7);
			mCpEcIoNeighPilot = (TextView) mCpScreen
					.findViewById(R.id.text_value_8);

			mCpNumOfPilotsACandidateSet = (TextView) mCpScreen
					.findViewById(R.id.text_value_9);
			mCpCallProcessingState = (TextView) mCpScreen
					.findViewById(R.id.text_value_10);
			mCpLastCallIndicator = (TextView) mCpScreen
					.findViewById(R.id.text_value_11);
			mCpRSSI = (TextView) mCpScreen.findViewById(R.id.text_value_12);
			mCpLNAStatus = (TextView) mCpScreen
					.findViewById(R.id.text_value_13);

			mCpTransmitPower = (TextView) mCpScreen
					.findViewById(R.id.text_value_14);

			mCpFrameErrorRate = (TextView) mCpScreen
					.findViewById(R.id.text_value_15);
			mCpNumOfDroppedCalls = (TextView) mCpScreen
					.findViewById(R.id.text_value_16);
			mCpCurrServiceOption = (TextView) mCpScreen
					.findViewById(R.id.text_value_17);
			mCpCurrSysId = (TextView) mCpScreen.findViewById(R.id.text_value_18);
			mCpCurrNetId = (TextView) mCpScreen.findViewById(R.id.text_value_19);
		}
	}

	/**
	 * Inflates the HDR layout once and binds eleven value views in order, text_value_1 to
	 * text_value_11.
	 */
	private void initHdrScreen() {
		if (mHdrScreen == null) {

			mHdrScreen = getLayoutInflater().inflate(
					R.layout.fts_hdr_status_screen, null);

			Button buttonNext = (Button) mHdrScreen
					.findViewById(R.id.button_next);

			Button buttonPrev = (Button) mHdrScreen
					.findViewById(R.id.button_prev);

			Button buttonBack = (Button) mHdrScreen
					.findViewById(R.id.button_back);

			buttonNext.setOnClickListener(mNextListener);

			buttonPrev.setOnClickListener(mPrevListener);

			buttonBack.setOnClickListener(mBackListener);

			// UI Components
			mHdrHdrChannelNumber = (TextView) mHdrScreen
					.findViewById(R.id.text_value_1);
			hdrUATIColorCode = (TextView) mHdrScreen
					.findViewById(R.id.text_value_2);
			hdrTransmitUATI = (TextView) mHdrScreen
					.findViewById(R.id.text_value_3);
			hdrPilotPn = (TextView) mHdrScreen.findViewById(R.id.text_value_4);
			hdrHdrRssi = (TextView) mHdrScreen.findViewById(R.id.text_value_5);
			mHdrReceivePower = (TextView) mHdrScreen
					.findViewById(R.id.text_value_6);
			mHdrAvgChannelPER = (TextView) mHdrScreen
					.findViewById(R.id.text_value_7);
			mHdrHdrSessionState = (TextView) mHdrScreen
					.findViewById(R.id.text_value_8);
			mHdrCurrentHdrState = (TextView) mHdrScreen
					.findViewById(R.id.text_value_9);
			mHdrNumOfUsersOnMacChan = (TextView) mHdrScreen
					.findViewById(R.id.text_value_10);
			mHdrHdrIpAddr = (TextView) mHdrScreen
					.findViewById(R.id.text_value_11);
		}
	}

	/**
	 * The GPS layout ids are not consecutive: time and date use text_value_2 and 3, position uses
	 * 4 to 6, speed uses text_value_gps_velocity and bearing uses text_value_10.
	 */
	private void initGpsScreen() {
		if (mGpsScreen == null) {

			mGpsScreen = getLayoutInflater().inflate(
					R.layout.fts_gps_session_screen, null);

			Button buttonNext = (Button) mGpsScreen
					.findViewById(R.id.button_next);

			Button buttonPrev = (Button) mGpsScreen
					.findViewById(R.id.button_prev);

			Button buttonBack = (Button) mGpsScreen
					.findViewById(R.id.button_back);

			buttonNext.setOnClickListener(mNextListener);

			buttonPrev.setOnClickListener(mPrevListener);

			buttonBack.setOnClickListener(mBackListener);

			// UI Components

			mGpsCurrentTime = (TextView) mGpsScreen
					.findViewById(R.id.text_value_2);
			mGpsCurrentDate = (TextView) mGpsScreen
					.findViewById(R.id.text_value_3);
			mGpsLatitude = (TextView) mGpsScreen.findViewById(R.id.text_value_4);
			mGpsLongitude = (TextView) mGpsScreen
					.findViewById(R.id.text_value_5);
			mGpsAltitude = (TextView) mGpsScreen
					.findViewById(R.id.text_value_6);
			mGpsVelocity = (TextView) mGpsScreen
					.findViewById(R.id.text_value_gps_velocity);
			mGpsDirection = (TextView) mGpsScreen
					.findViewById(R.id.text_value_10);
		}
	}

	/**
	 * Inflates the feature test menu once and wires six spinners. Each listener turns the selected
	 * index into a setting, and only a valid value that differs from the stored one is written; a
	 * write sets mOemInfoChanged and the "OemChanged" result for the caller.
	 */
	private void initFtsScreen() {
		if (mFtsScreen == null) {
			mFtsScreen = getLayoutInflater().inflate(
					R.layout.fts_feature_test_menu, null);

			Button buttonNext = (Button) mFtsScreen
					.findViewById(R.id.button_next);

			Button buttonPrev = (Button) mFtsScreen
					.findViewById(R.id.button_prev);

			Button buttonBack = (Button) mFtsScreen
					.findViewById(R.id.button_back);

			buttonNext.setOnClickListener(mNextListener);

			buttonPrev.setOnClickListener(mPrevListener);

			buttonBack.setOnClickListener(mBackListener);

			mServiceOptionSpinner = (Spinner) mFtsScreen
					.findViewById(R.id.spinner_service_option);
			ArrayAdapter<CharSequence> serviceOptionAdapter = createSpinnerAdapter(R.array.fts_ftm_array_1);
			mServiceOptionSpinner.setAdapter(serviceOptionAdapter);

			mServiceOptionSpinner
					.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

						// Nothing is written until getServiceOptionComplete has stored a value, so
						// the initial layout selection and the selection made by that callback
						// both pass without a write. The write passes SecurityApp.sSpcLockCode
						// along with the new option.
						public void onItemSelected(AdapterView<?> parent,
								View v, int position, long id) {
							// if we have initialized value
							if (mServiceOption != null) {
								OemCdmaTelephonyManager.OEM_RIL_CDMA_ServiceOption newServiceOption = OemCdmaTelephonyManager.OEM_RIL_CDMA_ServiceOption
										.fromInt((int) parent
												.getSelectedItemId());
								// new option is valid and differs
								// from old one
								if (newServiceOption != OemCdmaTelephonyManager.OEM_RIL_CDMA_ServiceOption.INVALID_DATA
										&& newServiceOption != mServiceOption) {
									mOemInfoChanged = true;
									mServiceOption = newServiceOption;
									mOemCdmaDataProvier
											.setServiceOption(
													mServiceOption,
													SecurityApp.sSpcLockCode);
									setResult(
											RESULT_OK,
											new Intent()
													.putExtra(
															"OemChanged",
															mOemInfoChanged));
								}
							}
						}

						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

			mHybridModeSpinner = (Spinner) mFtsScreen
					.findViewById(R.id.spinner_hdr_mode);

			ArrayAdapter<CharSequence> hybridModeAdapter = createSpinnerAdapter(R.array.fts_ftm_array_hybrid_mode);
			mHybridModeSpinner.setAdapter(hybridModeAdapter);

			mHybridModeSpinner
					.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View v, int position, long id) {

							// if we have initialized value
							if (mHybridMode != null) {
								// fromInt turns the index into a hybrid mode; an index it returns
								// INVALID_DATA for is never written.
								OemCdmaTelephonyManager.OEM_RIL_CDMA_HybridModeState newHybridMode = OemCdmaTelephonyManager.OEM_RIL_CDMA_HybridModeState
										.fromInt((int) parent
												.getSelectedItemId());

								// new option is valid and differs
								// from old one
								if (newHybridMode != OemCdmaTelephonyManager.OEM_RIL_CDMA_HybridModeState.INVALID_DATA
										&& newHybridMode != mHybridMode) {
									mOemInfoChanged = true;
									mHybridMode = newHybridMode;
									mOemCdmaDataProvier
											.setHybridModeState(mHybridMode,
													SecurityApp.sSpcLockCode);
									setResult(
											RESULT_OK,
											new Intent()
													.putExtra(
															"OemChanged",
															mOemInfoChanged));
								}
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

			mEvdoRevSpinner = (Spinner) mFtsScreen
					.findViewById(R.id.spinner_evdo_rev);

			ArrayAdapter<CharSequence> evdoRevAdapter = createSpinnerAdapter(R.array.fts_ftm_array_evdo_rev);
			mEvdoRevSpinner.setAdapter(evdoRevAdapter);

			mEvdoRevSpinner
					.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View v, int position, long id) {

							// if we have initialized value
							if (mEvdoRev != null) {
								// The same valid-and-different rule applies, and the write also
								// carries SecurityApp.sSpcLockCode.
								OemCdmaTelephonyManager.OEM_RIL_CDMA_RevOption newEvdoRev = OemCdmaTelephonyManager.OEM_RIL_CDMA_RevOption
										.fromInt((int) parent
												.getSelectedItemId());

								// new option is valid and differs
								// from old one
								if (newEvdoRev != OemCdmaTelephonyManager.OEM_RIL_CDMA_RevOption.INVALID_DATA
										&& newEvdoRev != mEvdoRev) {
									mOemInfoChanged = true;
									mEvdoRev = newEvdoRev;
									mOemCdmaDataProvier.setEvdoRev(mEvdoRev,
											SecurityApp.sSpcLockCode);
									setResult(
											RESULT_OK,
											new Intent()
													.putExtra(
															"OemChanged",
															mOemInfoChanged));
								}
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

			mNetworkModeSpinner = (Spinner) mFtsScreen
					.findViewById(R.id.spinner_network_mode);

			ArrayAdapter<CharSequence> networkModeAdapter = createSpinnerAdapter(R.array.fts_ftm_array_network_mode);
			mNetworkModeSpinner.setAdapter(networkModeAdapter);

			mNetworkModeSpinner
					.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View v, int position, long id) {
							// if we have initialized value
							if (mNetworkMode != null) {
								// Starts as INVALID so an index outside 0 to 6 is rejected by the
								// check below. For example, index 4 becomes RIL_NETWORK_MODE_LTE
								// and, if it differs from mNetworkMode, is sent through mRilData
								// rather than the OEM provider.
								RilDataCallback.RIL_NETWORK_MODE newNetworkMode = RilDataCallback.RIL_NETWORK_MODE.RIL_NETWORK_MODE_INVALID;
								switch ((int) parent.getSelectedItemId()) {
								case 0:
									newNetworkMode = RilDataCallback.RIL_NETWORK_MODE.RIL_NETWORK_MODE_CDMA;
									break;
								case 1:
									newNetworkMode = RilDataCallback.RIL_NETWORK_MODE.RIL_NETWORK_MODE_CDMA_NO_EVDO;
									break;
								case 2:
									newNetworkMode = RilDataCallback.RIL_NETWORK_MODE.RIL_NETWORK_MODE_EVDO_NO_CDMA;
									break;
								case 3:
									newNetworkMode = RilDataCallback.RIL_NETWORK_MODE.RIL_NETWORK_MODE_FULL_AUTO;
									break;
								case 4:
									newNetworkMode = RilDataCallback.RIL_NETWORK_MODE.RIL_NETWORK_MODE_LTE;
									break;
								case 5:
									newNetworkMode = RilDataCallback.RIL_NETWORK_MODE.RIL_NETWORK_MODE_LTE_CDMA_EVDO;
									break;
								case 6:
									newNetworkMode = RilDataCallback.RIL_NETWORK_MODE.RIL_NETWORK_MODE_FULLL_AUTO_LTE;
									break;
								}

								// new option is valid and differs
								// from old one
								if ((newNetworkMode != RilDataCallback.RIL_NETWORK_MODE.RIL_NETWORK_MODE_INVALID)
										&& (newNetworkMode != mNetworkMode)) {
									mOemInfoChanged = true;
									mNetworkMode = newNetworkMode;
									mRilData.setPreferredNetworkType(newNetworkMode);
									setResult(
											RESULT_OK,
											new Intent()
													.putExtra(
															"OemChanged",
															mOemInfoChanged));
								}
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

			mCdmaRxDivSpinner = (Spinner) mFtsScreen
					.findViewById(R.id.spinner_cdma_rx_div);

			ArrayAdapter<CharSequence> cdmaRxDivAdapter = createSpinnerAdapter(R.array.fts_ftm_array_cdma_rx_div);
			mCdmaRxDivSpinner.setAdapter(cdmaRxDivAdapter);

			mCdmaRxDivSpinner
					.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

						public void onItemSelected(AdapterView<?> parent,
								View v, int position, long id) {

							// The comparison is with mCdmaRxDiv, which getCdmaRxDivComplete sets
							// before moving the spinner, so the selection that callback makes
							// writes nothing. Indexes other than 0 to 2 fall back to OFF.
							int newMode = RX_DIVERSITY.CDMA_RX_DIVERSITY_CTRL_OFF;
							switch ((int) parent.getSelectedItemId()) {
							case 0:
								newMode = RX_DIVERSITY.CDMA_RX_DIVERSITY_CTRL_OFF;
								break;
							case 1:
								newMode = RX_DIVERSITY.CDMA_RX_DIVERSITY_CTRL_ON;
								break;
							case 2:
								newMode = RX_DIVERSITY.CDMA_RX_DIVERSITY_CTRL_AUTO;
								break;
							}

							// new mode differs from old one
							if (newMode != mCdmaRxDiv) {
								mOemInfoChanged = true;
								mCdmaRxDiv = newMode;
								mOemCdmaDataProvier.setCdmaRxDiversity(
										mCdmaRxDiv, SecurityApp.sSpcLockCode);
								setResult(
										RESULT_OK,
										new Intent().putExtra("OemChanged",
												mOemInfoChanged));
							}
						}

						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

			mHdrRxDivSpinner = (Spinner) mFtsScreen
					.findViewById(R.id.spinner_hdr_rx_div);

			ArrayAdapter<CharSequence> hdrRxDivAdapter = createSpinnerAdapter(R.array.fts_ftm_array_hdr_rx_div);
			mHdrRxDivSpinner.setAdapter(hdrRxDivAdapter);

			mHdrRxDivSpinner
					.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

						public void onItemSelected(AdapterView<?> parent,
								View v, int position, long id) {

							// Indexes other than 0 and 1 fall back to OFF; the comparison with
							// mHdrRxDiv works as it does for the CDMA spinner.
							int newMode = RX_DIVERSITY.HDR_RX_DIVERSITY_CTRL_OFF;
							switch ((int) parent.getSelectedItemId()) {
							case 0:
								newMode = RX_DIVERSITY.HDR_RX_DIVERSITY_CTRL_OFF;
								break;
							case 1:
								newMode = RX_DIVERSITY.HDR_RX_DIVERSITY_CTRL_ON;
								break;
							}

							// new mode differs from old one
							if (newMode != mHdrRxDiv) {
								mOemInfoChanged = true;
								mHdrRxDiv = newMode;
								mOemCdmaDataProvier.setHdrRxDiversity(mHdrRxDiv,
										SecurityApp.sSpcLockCode);
								setResult(
										RESULT_OK,
										new Intent().putExtra("OemChanged",
												mOemInfoChanged));
							}
						}

						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
		}
	}

	/**
	 * Binds the four counter views of the Tx/Rx layout, following the same inflate-once rule as
	 * the other screens.
	 */
	public void initTxRxScreen() {
		if (mTxRxScreen == null) {

			mTxRxScreen = getLayoutInflater().inflate(
					R.layout.fts_txrx_status_screen, null);

			Button buttonNext = (Button) mTxRxScreen
					.findViewById(R.id.button_next);

			Button buttonPrev = (Button) mTxRxScreen
					.findViewById(R.id.button_prev);

			Button buttonBack = (Button) mTxRxScreen
					.findViewById(R.id.button_back);

			buttonNext.setOnClickListener(mNextListener);

			buttonPrev.setOnClickListener(mPrevListener);

			buttonBack.setOnClickListener(mBackListener);

			mTxPackages = (TextView) mTxRxScreen.findViewById(R.id.text_view_tx_pkg);
			mRxPackages = (TextView) mTxRxScreen.findViewById(R.id.text_view_rx_pkg);
			mTxBytes = (TextView) mTxRxScreen.findViewById(R.id.text_view_tx_bytes);
			mRxBytes = (TextView) mTxRxScreen.findViewById(R.id.text_view_rx_bytes);
		}
	}
}
