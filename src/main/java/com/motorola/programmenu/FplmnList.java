/*
 * Reads the FPLMN SIM file (0x6F7B) through raw OEM RIL requests and can overwrite it with 0xFF
 * bytes; each reply comes back to mHandler as message 59. onCreate sends GET_RESPONSE. That reply
 * yields the file size and triggers READ_RECORD, whose reply is dumped in hex when debug is set
 * and decoded into one line per PLMN. The button sends UPDATE_BINARY, and a successful reply to it
 * sets fplmn_cleared and starts a new read. The static command field is the only record of which
 * request a reply answers, so a request sent before the previous reply arrives makes that reply be
 * handled as the wrong command.
 */
package com.motorola.programmenu;

import android.app.Activity;
import android.os.AsyncResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class FplmnList extends Activity {
    
	static Button button = null;
    static TextView loginfo = null;
    static int command = 0;
    /**
     * Defaults to 4 entries (12 bytes) until the GET_RESPONSE reply replaces both values; the byte
     * length is computed once from this default, and after that the two fields are updated
     * separately.
     */
    static int fplmn_list_length = 4;             // 4 entries - preset default value before calculation
    static int fplmn_list_byte_length = fplmn_list_length*3;
    static boolean fplmn_cleared = false;
    /**
     * With debug true the handler appends raw hex dumps; with it false, each read restarts the
     * text.
     */
    static boolean debug = true;

    private Phone phone = null;    

    static int USIM_SESSION_ID = 0xFFFFFFFF;
    static int CSIM_SESSION_ID = 0xEEEEEEEE;
    static int ISIM_SESSION_ID = 0xDDDDDDDD;
    
    /**
     * Each value is sent as the instruction byte of a request and is also stored in command, so
     * the handler can route the reply.
     */
    static int READ_RECORD = 0xB0;
    static int UPDATE_BINARY = 0xD6;
    static int GET_RESPONSE = 0xC0;
    
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        	
        	    AsyncResult ar = null;
        	       	    
            switch (msg.what) {
            
	            // Must match the what passed to obtainMessage in getFPLMNfromUSIM.
	            case 59:  // raw OEM RIL request response
	
	               byte[] buf = {};
	        	   ar = (AsyncResult) msg.obj;
	               // An error reply ends the chain, and nothing is re-sent.
	               if (ar.exception != null) {	
	        	       loginfo.setText(loginfo.getText() + "\n refresh error \n");
	               }
	               else {
	                      
	                   if (command == READ_RECORD)
	                   {
		               buf = (byte[])ar.result;
		               
		               if (debug) {
			               if (fplmn_cleared)
			               {
			               loginfo.setText(loginfo.getText() + "\n FPLMN has been cleared from SIM: \n");
			               loginfo.setText(loginfo.getText() + "\n FPLMN read from SIM:\n");			       
			               }
			               else
			               {			       
				           loginfo.setText(loginfo.getText() + "\n FPLMN read from SIM: \n");
				           }		         
				           loginfo.setText(loginfo.getText() + "buffer length: " + buf.length + "   FPLMN list length: " + fplmn_list_byte_length + "\n");
				           loginfo.setText(loginfo.getText() + "FPLMN list file: ");			           

				           for (int i=0;i<buf.length;i++) {
				        	   // Masking with 0xFF prints a byte such as -1 as "ff" rather than a
				        	   // sign-extended "ffffffff".
				        	   loginfo.setText(loginfo.getText() + Integer.toHexString(buf[i] & 0xFF) + " ");
				           }
				           loginfo.setText(loginfo.getText() + "\n \n");
				           
		               }
		               else
		               {
		               if (fplmn_cleared)
		               {
		               loginfo.setText("\n FPLMN has been cleared from SIM: \n \n");
		               loginfo.setText(loginfo.getText() + "\n FPLMN read from SIM: \n \n");		         
		               }
		               else
		               {
		               loginfo.setText("\n FPLMN read from SIM: \n \n");
		               }

		               }
		               
		               // Decoding skips the first five reply bytes and takes three bytes per
		               // entry, low nibble first. For example, 13 00 62 gives "31", then "0-",
		               // then "26"; the middle byte's high nibble 0 is not F, so it is appended,
		               // giving "310-260". With 13 F0 10 the F is skipped, giving "310-01". A
		               // cleared entry, FF FF FF, shows as "fff-ff".
		               String plmn[] = new String[fplmn_list_length];
		               int k = 0;

		               for (int i=5;i<buf.length;i+=3)  
		               {
		            	    plmn[k] = Integer.toHexString(buf[i] & 0x0F);
		            	    plmn[k] = plmn[k]+Integer.toHexString((buf[i] & 0xF0) >> 4);
		            	    plmn[k] = plmn[k]+Integer.toHexString(buf[i+1] & 0x0F)+"-";
		            	    plmn[k] = plmn[k]+Integer.toHexString(buf[i+2] & 0x0F);
		            	    plmn[k] = plmn[k]+Integer.toHexString((buf[i+2] & 0xF0) >> 4);
		            	    
		            	    if ((buf[i+1] & 0xF0) != 0xF0)
		            	    {
		            	    	plmn[k] = plmn[k]+Integer.toHexString((buf[i+1] & 0xF0) >> 4);
		            	    }
		            	    
		            	    loginfo.setText(loginfo.getText() + "PLMN " + k + ": " + plmn[k] + "\n");		            	    
		            	    k++;
		               	}		               
	                   }
	                   else
	                   { 
	                	   if (command == UPDATE_BINARY)
	                       {
	                		   // A successful write switches to a read so the cleared contents are
	                		   // shown, and the flag adds the "cleared" heading.
	                		   command = READ_RECORD;
	                		   fplmn_cleared = true;
	                		   getFPLMNfromUSIM(command,null);
	                       }
	                	   else
	                	   {
	                		   if (command == GET_RESPONSE) 
	                		   {
	                		   buf = (byte[])ar.result;
		                	   // The file size is the big-endian pair at bytes 7 and 8: 00 0C
		                	   // gives 12 bytes, so 4 entries, and integer division drops any
		                	   // leftover byte.
		                	   fplmn_list_byte_length = ((buf[7] & 0xFF) << 8) + (buf[8] & 0xFF);
		                	   fplmn_list_length = fplmn_list_byte_length/3;
		                	   
		                	   if (debug) {
			                	   loginfo.setText("GET RESPONSE response - buffer length: " + buf.length + " \n");
				                   loginfo.setText(loginfo.getText() + "buffer: ");
			                	   
				                   for (int i=0;i<buf.length;i++) {
				                	   loginfo.setText(loginfo.getText() +  Integer.toHexString(buf[i] & 0xFF) + " ");
				                   }
				                   loginfo.setText(loginfo.getText() + "\n fplmn_list_byte_length: " + fplmn_list_byte_length + "\n \n");
			                	   
		                	   }
		                	      command=READ_RECORD;
		                	      getFPLMNfromUSIM(command,null);                		   
		                   }
	                   }
	               }

	            }
	            break;
            } // switch (msg.what)
        }  
        
    };

	/**
	 * Commands:
	 * 
	 * ReadRecord = 0xB0
	 * UpdateBinary = 0xD6
	 * GetResponse = 0xC0
	 * 
 	 */
	
	
	// send the given command to the SIM
	public void getFPLMNfromUSIM(int command, int[] data) {
 		byte[] header;		
		
 		// 0x12 (18) is the number of body bytes after the header when no data is sent: session 4,
 		// command 1, file id 2, path marker 1, path 4, p1 to p3 3, then two length bytes and a
 		// trailing zero 3. With the 12-byte clear payload the last header byte becomes 30, and the
 		// byte cast keeps only the low eight bits.
 		byte add_length=0x12;  // add additional bytes to data length
 		     		
 		if (data ==null) header = new byte[] {0x02, 0x0a, 0x00, 0x09, 0x00, 0x00, 0x00, add_length};
 		else header = new byte[] {0x02, 0x0a, 0x00, 0x09, 0x00, 0x00, 0x00, (byte) (data.length+add_length)};  
		int session_id = CSIM_SESSION_ID;  // session ID is actually included in request call
		int fileid = 0x6F7B;  // EF FPLMN
        int add_filepath = 0x3F007FFF;  // additional filepath
        int p1 = 0x0000;  // first octet, short file id, 0 here
        int p2 = 0x0000;  // second octet, mode, absolute, 0x00
        // Written with writeByte, so only the low eight bits go out; the default 12 is sent as
        // 0x0C, including on the first GET_RESPONSE.
        int p3 = fplmn_list_byte_length;  // third octet, length of record        
     		      
        // build the hook byte[] for the request
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        
        int j = 0;            
        
        try {
            dos.write(header, 0, header.length);
            dos.writeInt(session_id);
            dos.writeByte(command);
            dos.writeByte((fileid & 0x0000FF00) >> 8);
            dos.writeByte((fileid & 0x000000FF));
            dos.writeByte(0x04);  // path
            dos.writeInt(add_filepath);
            dos.writeByte(p1);
            dos.writeByte(p2);
            dos.writeByte(p3);
            
			if (data==null)
			{				  
    		    dos.writeByte(0x00);	  
			    dos.writeByte(0x00);
		    }
			else
			{
				// The data length goes out as two bytes, high byte first, then one byte per
				// element; writeByte keeps only the low eight bits of each value.
				dos.writeByte(data.length>>8);
		    	dos.writeByte(data.length);				                
	            for (j=0;j<data.length;j++) {
	                dos.writeByte(data[j]);                    
	            }
			 }
            dos.writeByte(0x00);
            
        } catch (IOException e)
        {
        	loginfo.setText(loginfo.getText() + "Could not build the OEM RAW command for USIM CRLA " + fileid + session_id + "\n");
        	return;
        }        
        
        // pass the OEM RAW command through the Phone API
        Message msg = mHandler.obtainMessage(59);
        phone.invokeOemRilRequestRaw (bos.toByteArray(), msg);
   
	}
	
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    
	    setContentView(R.layout.fplmn_list);
	            
	    // These fields are static, so the handler writes into the views of the most recent
	    // onCreate.
	    button = (Button)findViewById(R.id.Button);
	    button.setText("Reset FPLMN list");
	    loginfo = (TextView)findViewById(R.id.loginfo);    
        phone = PhoneFactory.getDefaultPhone();
       
        // display FPLMN on screen
        command = GET_RESPONSE;
        fplmn_cleared = false;
        getFPLMNfromUSIM(command,null);
		    
      	button.setOnClickListener(new View.OnClickListener() {
	      public void onClick(View v) {
	    	  
	    	  int clear_fplmn[];
	    	  
	    	  loginfo.setText("\n Clearing FPLMN list !!! \n");
	    	  
	    	  // The buffer is at least 12 bytes: a size of 9 still gives 12, and a size of 24
	    	  // gives 24. If the GET_RESPONSE reply has not arrived yet, the default of 12 is
	    	  // used.
	    	  if (fplmn_list_byte_length>11) clear_fplmn = new int[fplmn_list_byte_length];
	    	  else clear_fplmn = new int[12];
	    	  
	    	  for (int i=0;i<(clear_fplmn.length);i++)
	    	  {
	    		  clear_fplmn[i] = 0xFF;
	    	  }
	    	  	    	  
	    	  // Set before sending so the reply takes the UPDATE_BINARY branch.
	    	  command = UPDATE_BINARY; 
	    	  getFPLMNfromUSIM(command,clear_fplmn);
	      }   	    	      
	    });
    }    
   
   
}
