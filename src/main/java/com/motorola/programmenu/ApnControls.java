/*
 * Shows a three-entry list and turns a tap into an activity launch by intent action. The first two
 * entries start the same APN control action, told apart only by a "type" extra of "internet" or
 * "ims"; the third starts an APN edit action.
 */
package com.motorola.programmenu;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class ApnControls extends ListActivity
{
	/**
	 * The order is what handleClick relies on: positions 0 and 1 are the two retry controls and
	 * position 2 is the editor.
	 */
	private static String menu[] = {
		"APN Control - Internet Retry",
		"APN Control - IMS Retry",
					   "APN Config Edit" };

  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);

    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
      R.layout.mylistitem, menu);

    ListView lv = getListView();
    lv.setAdapter(adapter);
    lv.setOnItemClickListener( new AdapterView.OnItemClickListener()
    {
      public void onItemClick (AdapterView<?> listview,
                               View item,
                               int position,
                               long rowid) {
        handleClick (position);
      }
    });
  }
  
  private void handleClick (int index) {
	  switch (index) {
	  case 0:
	  case 1:
		  Intent i = new Intent("com.motorola.pgmsystem.apncontrol");
		  if (index == 0)
			  i.putExtra("type", "internet"); 
		  else
			  i.putExtra("type", "ims");
	      // Only the retry screens are kept out of the recent-tasks list; both launches use
	      // NEW_TASK and CLEAR_TOP.
	      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
	              | Intent.FLAG_ACTIVITY_CLEAR_TOP
	              | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		  startActivity(i);
		  break;
	  case 2:
		  Intent apnEditIntent = new Intent("com.motorola.pgmsystem.allapnedit");
		  apnEditIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
		                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		  startActivity(apnEditIntent);
		  break;
	  }
  }  
}
