/*
 * Turns integer codes received through FTS into display strings for a UI. Each code-to-text method
 * follows one pattern: build a static map from code to string resource id on first use, then look
 * up the code. A code missing from the map comes back as the invalid text followed by the raw
 * number in parentheses. The IP, UATI, channel and pilot methods format their value directly
 * instead of using a map. Each map is reused by later calls.
 */
package com.motorola.programmenu;

import android.content.Context;

import java.util.HashMap;

/**
* Converts integers received through FTS into readable strings.
*/
public class FtsValuesConverter {
   /**
    * Null until the first hdrSessStateToStr call fills it, which is the same lazy pattern every
    * map below follows.
    */
   static HashMap<Integer,Integer> hdrSessStateMap = null;
   static HashMap<Integer,Integer> hdrStateMap = null;
   static HashMap<Integer,Integer> cpStateMap = null;
   static HashMap<Integer,Integer> cpLnaMap = null;
   static HashMap<Integer,Integer> lastIndMap = null;
   static HashMap<Integer,Integer> bandMap = null;

   public static String hdrIpToStr(int ip){
      byte[] dword = {(byte)( ip     & 0xFF),
                      (byte)((ip>>8) & 0xFF),
                      (byte)((ip>>16)& 0xFF),
                      (byte)((ip>>24)& 0xFF)};

      StringBuilder ipSb = new StringBuilder();
      // The & 0xFF undoes Java's signed byte: the byte 0xC0 would print as -64 without it, and
      // prints 192 with it.
      ipSb.append(dword[0] & 0xFF).append('.');
      ipSb.append(dword[1] & 0xFF).append('.');
      ipSb.append(dword[2] & 0xFF).append('.');
      ipSb.append(dword[3] & 0xFF);
      return ipSb.toString();
   }

   /**
    * Integer.toHexString prints lowercase digits without padding, and a negative value prints as
    * its unsigned 32-bit form, so -1 becomes "0xffffffff" and 10 becomes "0xa".
    */
   public static String hdrUatiToStr(int uati){
      return "0x"+Integer.toHexString(uati);
   }

   /**
    * Only the exact value 65534 shows the unavailable text, so 42 returns "42" and 65535 returns
    * "65535".
    */
   public static String hdrChanNumToStr(Context context, int chNum){
      String chNumStr;
      if(chNum == 65534){
         chNumStr = context.getString(R.string.fts_unavailable);
      } else {
         chNumStr = String.valueOf(chNum);
      }
      return chNumStr;
   }

   /**
    * Only 65535 maps to unavailable here, which is one more than the channel check above.
    */
   public static String hdrPilotPnToStr(Context context, int pilotPn){
      String pilotPnStr;
      if(pilotPn == 65535){
         pilotPnStr = context.getString(R.string.fts_unavailable);
      } else {
         pilotPnStr = String.valueOf(pilotPn);
      }
      return pilotPnStr;
   }

   /**
    * Known keys are 0 to 4, so a state of 7 returns the invalid text plus " (7)".
    */
   public static String hdrSessStateToStr(Context context, int state){
      String stateStr;
      if(null == hdrSessStateMap){
         hdrSessStateMap = new HashMap<Integer, Integer>();
         hdrSessStateMap.put(0, R.string.fts_hdr_session_status_0);
         hdrSessStateMap.put(1, R.string.fts_hdr_session_status_1);
         hdrSessStateMap.put(2, R.string.fts_hdr_session_status_2);
         hdrSessStateMap.put(3, R.string.fts_hdr_session_status_3);
         hdrSessStateMap.put(4, R.string.fts_hdr_session_status_4);
      }
      if(hdrSessStateMap.containsKey(state)) {
         stateStr = context.getString(hdrSessStateMap.get(state));
      } else {
         stateStr = context.getString(R.string.fts_invalid) + " (" + state + ")";
      }
      return stateStr;
   }

   /**
    * Accepts 0 to 5, one more state than the session map.
    */
   public static String hdrStateToStr(Context context, int state){
      String stateStr;
      if(null == hdrStateMap){
         hdrStateMap = new HashMap<Integer, Integer>();
         hdrStateMap.put(0, R.string.fts_hdr_status_0);
         hdrStateMap.put(1, R.string.fts_hdr_status_1);
         hdrStateMap.put(2, R.string.fts_hdr_status_2);
         hdrStateMap.put(3, R.string.fts_hdr_status_3);
         hdrStateMap.put(4, R.string.fts_hdr_status_4);
         hdrStateMap.put(5, R.string.fts_hdr_status_5);
      }
      if(hdrStateMap.containsKey(state)){
         stateStr = context.getString(hdrStateMap.get(state));
      } else {
         stateStr = context.getString(R.string.fts_invalid) + " (" + state + ")";
      }
      return stateStr;
   }

   /**
    * Keys are written in hex but the fallback prints the state in decimal, so an unknown 0x0105
    * shows as the invalid text plus " (261)". The key 0 maps to the unavailable text, not the
    * invalid one.
    */
   public static String cpStateToStr(Context context, int state){
      String stateStr;
      if(null == cpStateMap){
         cpStateMap = new HashMap<Integer, Integer>();
         cpStateMap.put(0x0000, R.string.fts_unavailable);
         cpStateMap.put(0x0100, R.string.fts_cp_status_100);
         cpStateMap.put(0x0101, R.string.fts_cp_status_101);
         cpStateMap.put(0x0102, R.string.fts_cp_status_102);
         cpStateMap.put(0x0103, R.string.fts_cp_status_103);
         cpStateMap.put(0x0104, R.string.fts_cp_status_104);
         cpStateMap.put(0x0200, R.string.fts_cp_status_200);
         cpStateMap.put(0x0201, R.string.fts_cp_status_201);
         cpStateMap.put(0x0202, R.string.fts_cp_status_202);
         cpStateMap.put(0x0203, R.string.fts_cp_status_203);
         cpStateMap.put(0x0300, R.string.fts_cp_status_300);
         cpStateMap.put(0x0301, R.string.fts_cp_status_301);
         cpStateMap.put(0x0302, R.string.fts_cp_status_302);
         cpStateMap.put(0x0303, R.string.fts_cp_status_303);
         cpStateMap.put(0x0304, R.string.fts_cp_status_304);
         cpStateMap.put(0x0305, R.string.fts_cp_status_305);
         cpStateMap.put(0x0306, R.string.fts_cp_status_306);
         cpStateMap.put(0x0400, R.string.fts_cp_status_400);
         cpStateMap.put(0x0401, R.string.fts_cp_status_401);
         cpStateMap.put(0x0402, R.string.fts_cp_status_402);
         cpStateMap.put(0x0500, R.string.fts_cp_status_500);
         cpStateMap.put(0x0600, R.string.fts_cp_status_600);
         cpStateMap.put(0x0601, R.string.fts_cp_status_601);
         cpStateMap.put(0x0602, R.string.fts_cp_status_602);
         cpStateMap.put(0x0603, R.string.fts_cp_status_603);
         cpStateMap.put(0x0604, R.string.fts_cp_status_604);
         cpStateMap.put(0x0700, R.string.fts_cp_status_700);
         cpStateMap.put(0x0701, R.string.fts_cp_status_701);
         cpStateMap.put(0x0702, R.string.fts_cp_status_702);
         cpStateMap.put(0x0703, R.string.fts_cp_status_703);
         cpStateMap.put(0x0704, R.string.fts_cp_status_704);
         cpStateMap.put(0x0705, R.string.fts_cp_status_705);
      }
      // containsKey is checked before get because get returns null for a missing key, and unboxing
      // that null for getString would throw.
      if(cpStateMap.containsKey(state)) {
         stateStr = context.getString(cpStateMap.get(state));
      } else {
         stateStr = context.getString(R.string.fts_invalid) + " (" + state + ")";
      }
      return stateStr;
   }

   /**
    * Accepts 0 to 4, and anything else falls back to the invalid text.
    */
   public static String cpLnaStatusToStr(Context context, int status){
      String statusStr;
      // Load string resources for CP LNA Status
      if (null == cpLnaMap) {
        cpLnaMap = new HashMap<Integer, Integer>();
        cpLnaMap.put(0, R.string.fts_cp_lna_status_0);
        cpLnaMap.put(1, R.string.fts_cp_lna_status_1);
        cpLnaMap.put(2, R.string.fts_cp_lna_status_2);
        cpLnaMap.put(3, R.string.fts_cp_lna_status_3);
        cpLnaMap.put(4, R.string.fts_cp_lna_status_4);
      }
      if (cpLnaMap.containsKey(status)) {
         statusStr = context.getString(cpLnaMap.get(status));
      } else {
         statusStr = context.getString(R.string.fts_invalid) + " (" + status + ")";
      }
      return statusStr;
   }

   /**
    * The keys have gaps: 0, 20 to 49, 108 and 109, 150 to 163, 200 to 204, 301 to 305 and 401. So
    * an indicator such as 50 or 110 shows as invalid with its number.
    */
   public static String lastCallIndToStr(Context context, int ind){
      String indStr;
      // load string resources for last call indicator
      if (null == lastIndMap) {
         lastIndMap = new HashMap<Integer, Integer>();
         lastIndMap.put(0, R.string.fts_cp_lastcall_0);
         lastIndMap.put(20, R.string.fts_cp_lastcall_20);
         lastIndMap.put(21, R.string.fts_cp_lastcall_21);
         lastIndMap.put(22, R.string.fts_cp_lastcall_22);
         lastIndMap.put(23, R.string.fts_cp_lastcall_23);
         lastIndMap.put(24, R.string.fts_cp_lastcall_24);
         lastIndMap.put(25, R.string.fts_cp_lastcall_25);
         lastIndMap.put(26, R.string.fts_cp_lastcall_26);
         lastIndMap.put(27, R.string.fts_cp_lastcall_27);
         lastIndMap.put(28, R.string.fts_cp_lastcall_28);
         lastIndMap.put(29, R.string.fts_cp_lastcall_29);
         lastIndMap.put(30, R.string.fts_cp_lastcall_30);
         lastIndMap.put(31, R.string.fts_cp_lastcall_31);
         lastIndMap.put(32, R.string.fts_cp_lastcall_32);
         lastIndMap.put(33, R.string.fts_cp_lastcall_33);
         lastIndMap.put(34, R.string.fts_cp_lastcall_34);
         lastIndMap.put(35, R.string.fts_cp_lastcall_35);
         lastIndMap.put(36, R.string.fts_cp_lastcall_36);
         lastIndMap.put(37, R.string.fts_cp_lastcall_37);
         lastIndMap.put(38, R.string.fts_cp_lastcall_38);
         lastIndMap.put(39, R.string.fts_cp_lastcall_39);
         lastIndMap.put(40, R.string.fts_cp_lastcall_40);
         lastIndMap.put(41, R.string.fts_cp_lastcall_41);
         lastIndMap.put(42, R.string.fts_cp_lastcall_42);
         lastIndMap.put(43, R.string.fts_cp_lastcall_43);
         lastIndMap.put(44, R.string.fts_cp_lastcall_44);
         lastIndMap.put(45, R.string.fts_cp_lastcall_45);
         lastIndMap.put(46, R.string.fts_cp_lastcall_46);
         lastIndMap.put(47, R.string.fts_cp_lastcall_47);
         lastIndMap.put(48, R.string.fts_cp_lastcall_48);
         lastIndMap.put(49, R.string.fts_cp_lastcall_49);
         lastIndMap.put(108, R.string.fts_cp_lastcall_108);
         lastIndMap.put(109, R.string.fts_cp_lastcall_109);
         lastIndMap.put(150, R.string.fts_cp_lastcall_150);
         lastIndMap.put(151, R.string.fts_cp_lastcall_151);
         lastIndMap.put(152, R.string.fts_cp_lastcall_152);
         lastIndMap.put(153, R.string.fts_cp_lastcall_153);
         lastIndMap.put(154, R.string.fts_cp_lastcall_154);
         lastIndMap.put(155, R.string.fts_cp_lastcall_155);
         lastIndMap.put(156, R.string.fts_cp_lastcall_156);
         lastIndMap.put(157, R.string.fts_cp_lastcall_157);
         lastIndMap.put(158, R.string.fts_cp_lastcall_158);
         lastIndMap.put(159, R.string.fts_cp_lastcall_159);
         lastIndMap.put(160, R.string.fts_cp_lastcall_160);
         lastIndMap.put(161, R.string.fts_cp_lastcall_161);
         lastIndMap.put(162, R.string.fts_cp_lastcall_162);
         lastIndMap.put(163, R.string.fts_cp_lastcall_163);
         lastIndMap.put(301, R.string.fts_cp_lastcall_301);
         lastIndMap.put(302, R.string.fts_cp_lastcall_302);
         lastIndMap.put(303, R.string.fts_cp_lastcall_303);
         lastIndMap.put(304, R.string.fts_cp_lastcall_304);
         lastIndMap.put(305, R.string.fts_cp_lastcall_305);
         lastIndMap.put(200, R.string.fts_cp_lastcall_200);
         lastIndMap.put(201, R.string.fts_cp_lastcall_201);
         lastIndMap.put(202, R.string.fts_cp_lastcall_202);
         lastIndMap.put(203, R.string.fts_cp_lastcall_203);
         lastIndMap.put(204, R.string.fts_cp_lastcall_204);
         lastIndMap.put(401, R.string.fts_cp_lastcall_401);
      }
      if (lastIndMap.containsKey(ind)) {
        indStr = context.getString(lastIndMap.get(ind));
      } else {
        indStr = context.getString(R.string.fts_invalid) + " (" + ind + ")";
      }
      return indStr;
   }

   /**
    * Key -1 gives the no-band text. The values 2 and 13 are absent, so they fall back to the
    * invalid text, for example the invalid text plus " (2)".
    */
   public static String bandToStr(Context context, int band){
      String bandStr;
      // load string resources for band
      if (null == bandMap) {
        bandMap = new HashMap<Integer, Integer>();
        // -1 stands for no band
        bandMap.put(-1, R.string.fts_cp_band_none);
        bandMap.put(0, R.string.fts_cp_band_0);
        bandMap.put(1, R.string.fts_cp_band_1);
        bandMap.put(3, R.string.fts_cp_band_3);
        bandMap.put(4, R.string.fts_cp_band_4);
        bandMap.put(5, R.string.fts_cp_band_5);
        bandMap.put(6, R.string.fts_cp_band_6);
        bandMap.put(7, R.string.fts_cp_band_7);
        bandMap.put(8, R.string.fts_cp_band_8);
        bandMap.put(9, R.string.fts_cp_band_9);
        bandMap.put(10, R.string.fts_cp_band_10);
        bandMap.put(11, R.string.fts_cp_band_11);
        bandMap.put(12, R.string.fts_cp_band_12);
        bandMap.put(14, R.string.fts_cp_band_14);
        bandMap.put(15, R.string.fts_cp_band_15);
        bandMap.put(16, R.string.fts_cp_band_16);
        bandMap.put(17, R.string.fts_cp_band_17);
        bandMap.put(18, R.string.fts_cp_band_18);
        bandMap.put(19, R.string.fts_cp_band_19);
      }
      if (bandMap.containsKey(band)) {
         bandStr = context.getString(bandMap.get(band));
      } else {
         bandStr = context.getString(R.string.fts_invalid) + " (" + band + ")";
      }
      return bandStr;
   }

}
