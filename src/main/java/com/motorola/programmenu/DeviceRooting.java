/*
 * Shows Rooted or Unrooted based on the persist.qe system property.
 */
package com.motorola.programmenu;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemProperties;
import android.widget.TextView;

public class DeviceRooting extends Activity{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_rooting);

        String qeString = SystemProperties.get("persist.qe");
        String rootedString = "Rooted";

        // Only a six-character value whose fourth character is 0 reads as Unrooted; any other
        // length or character shows Rooted.
        if ( qeString != null  ) {
            if(qeString.length() == 6) {
                if ( qeString.substring(3, 4).equals("0")) rootedString= "Unrooted";
            }
        }

        // Setting the content to TextView item
        ((TextView) findViewById(android.R.attr.icon)).setText(rootedString);

    }

}
