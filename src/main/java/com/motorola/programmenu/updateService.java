package com.motorola.programmenu;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.util.Log;

/**
 * Started by ApnControl's repeating alarm with the APN type in the extra "type": asks again for
 * that type's connection, as ApnControl does when the type's box is checked.
 */
public class updateService extends Service {

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    String type = (intent != null) ? intent.getStringExtra("type") : null;
    Log.v("PGM.APNCTRL", "periodic connect to " + type + " pdn");
    if ("internet".equals(type)) {
      ApnControl.enableDefaultApn(true);
    } else {
      String feature = ApnControl.getFeatureFromKey(type);
      ConnectivityManager connService = (ConnectivityManager)
                                        getSystemService(CONNECTIVITY_SERVICE);
      if ((connService != null) && (feature != null)) {
        connService.startUsingNetworkFeature(0, feature);
      }
    }
    stopSelf(startId);
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
