/*
 * Shows when the device was activated as a local date and time, or a not-available text otherwise.
 * readDeviceActivationTimestamp returns epoch milliseconds, taken from a stored file or, when that
 * file is absent, from the phone NV service by reflection; in both paths 0 means no value. The
 * whole lookup is gated by a boolean resource, and onCreate only formats values above zero.
 */
package com.motorola.programmenu;

import android.app.Activity;
import android.os.Bundle;
import android.os.ServiceManager;
import android.util.Log;
import android.widget.TextView;

import com.motorola.android.telephony.IPhoneNVInfo;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DeviceActivationTimestamp extends Activity {

    private static final String LOG_TAG = "ActivationTimestamp";
    private static final boolean DBG = Log.isLoggable(LOG_TAG, Log.DEBUG);


    private IPhoneNVInfo mPhoneNVInfo;

    /**
     * Cached by invokeGetActivationDateMethod but looked up again on every call.
     */
    private static Method sGetIntMethod = null;

    /**
     * Calls getDeviceActivationDate on mPhoneNVInfo by reflection and expects seconds since the
     * CDMA base date; any failure, including a missing method or a null result, yields 0.
     */
    private int invokeGetActivationDateMethod() {
       int actiavtiontime = 0;
       try {
           // A null parameter-type array selects the no-argument method.
           sGetIntMethod = IPhoneNVInfo.class.getMethod("getDeviceActivationDate", null );
           if (DBG) Log.d(LOG_TAG," got getintmethod " + sGetIntMethod);
           actiavtiontime = (Integer) sGetIntMethod.invoke(mPhoneNVInfo);
       } catch (Throwable t) {
           Log.d(LOG_TAG, "Exception created while get method is called");
           actiavtiontime = 0;
       }
       return actiavtiontime;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_activation_timestamp);

        long deviceActivationTimestamp =readDeviceActivationTimestamp();

       if (DBG) Log.d(LOG_TAG, "Device Activation time read is :: "+deviceActivationTimestamp );

       // Zero or negative values, which every failure path produces, show the not-available string
       // instead.
       if ( deviceActivationTimestamp> 0 ) {
           // Formats in the device's default time zone, to the minute.
           SimpleDateFormat formatterShort = new SimpleDateFormat("yyyy-MM-dd HH:mm");
           String formatedString= formatterShort.format(deviceActivationTimestamp);

           if (DBG) Log.d(LOG_TAG, "usc_device_timestamp (string): "+formatedString );


           // Setting the content to TextView item
           ((TextView) findViewById(android.R.attr.label)).setText(formatedString);
       }else {
           if (DBG) Log.d(LOG_TAG, "usc_device_timestamp (string) is NOT AVAILABLE" );
           ((TextView) findViewById(android.R.attr.label)).setText(R.string.not_available);

       }
    }

    public  long  readDeviceActivationTimestamp() {

        if (DBG) Log.d(LOG_TAG, "readDeviceActivationTimestamp");

        long usc_device_timestamp = 0;
        String fileString = "/pds/public/usc/usc_device_activation";

        File devicefile = new File(fileString);

        DataInputStream inputStream = null;

        // When this resource is false, neither source is read and 0 is returned.
        boolean enableFTR38841 = getResources().getBoolean(R.bool.enable_show_device_activation_time);

        if (DBG) Log.d(LOG_TAG, "enableFTR38841: "+enableFTR38841 );

        if(enableFTR38841) {
            // If the file exists, the NV service is not consulted, even when reading the file
            // fails.
            if (devicefile.exists()) {
                 try {
                    if (DBG) Log.d(LOG_TAG, "Device activation time from pds file" );
                    inputStream = new DataInputStream(new FileInputStream(devicefile));
                    if (inputStream != null) {
                        // Reads the first eight bytes as one big-endian long, taken as epoch
                        // milliseconds; a shorter file throws EOFException, which lands in the
                        // IOException handler and leaves 0.
                        usc_device_timestamp = inputStream.readLong();
                        if (DBG) Log.d(LOG_TAG, "usc_device_timestamp: "+usc_device_timestamp );
                        inputStream.close();
                    }else {
                        Log.e(LOG_TAG, "Fail to read from the usc_device_timestamp"  );
                    }
                } catch (IOException ioe) {
                    if (DBG) Log.d(LOG_TAG, "FileInputStream usc_device_timestamp IOException: " + ioe);
                    try {
                        if (inputStream != null) inputStream.close();
                    } catch (IOException e) {
                    }
                }
            }else  {
                if (DBG) Log.d(LOG_TAG, "Get Device Activation Time from NV" );
                mPhoneNVInfo = IPhoneNVInfo.Stub.asInterface(ServiceManager.getService("iphonenvinfo"));

                if (mPhoneNVInfo != null) {
                    // The offset uses today's daylight-saving state, not the state at activation
                    // time; for example, a raw offset of -18000000 ms with daylight time in effect
                    // and 3600000 ms of savings gives -14400000 ms.
                    TimeZone timeZone = Calendar.getInstance().getTimeZone();
                    boolean isDaylightSavingTime = timeZone.inDaylightTime(new Date());
                    int deltaGMTToAdd = isDaylightSavingTime ? timeZone.getDSTSavings()
                        : 0;
                    long totalGMTOffset = (long) (timeZone.getRawOffset() + deltaGMTToAdd);

                    // This is the start of time for CDMA, all CDMA times are
                    // counted
                    // in seconds since this date.
                    // The month value for new Date is 0 based, so 0 = Jan.
                    // Using literal in constructor for Date is depreciated
                    Date cdmaBase = new Date(80, 0, 6, 0, 0, 0);

                    try {
                        // Get the mobile provisioning time in seconds, then
                        // convert it to ms
                        int actiavtiontime = invokeGetActivationDateMethod();
                        if (DBG) Log.d(LOG_TAG,"actiavtiontime from invokeMethod " + actiavtiontime);
                        if (actiavtiontime > 0) {
                            // Example: 86400 seconds becomes 86400000 ms added to the base date,
                            // one day after it, plus the zone offset; the long literal keeps the
                            // multiplication from overflowing int.
                            usc_device_timestamp = (actiavtiontime * 1000L)
                                + cdmaBase.getTime() + totalGMTOffset;
                        }

                    } catch (Exception ex) {
                        Log.e(LOG_TAG, "Error getting Device Activation Time " + ex);
                    }
                } else {
                    Log.e(LOG_TAG, "Error getting mPhoneNVInfo. Is iphonenvinfo running?" );
                }
           }
     }
        return usc_device_timestamp;
    }

}
