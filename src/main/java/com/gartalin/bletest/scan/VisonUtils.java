/*
 * Turns a version string into an int by joining the text after 's' in its first dot-separated part
 * with its second part: "s1.2.0" gives 12. Null, missing parts or non-digits give -1.
 */
package com.gartalin.bletest.scan;

import android.util.Log;

public class VisonUtils {
    public static int   getVison(String vison) {
       if (vison == null) {
           return -1;
       }
       String[] split = vison.split("\\.");
        if (split.length < 2) {
            return -1;
        }
        String[] ses = split[0].split("s");
        if (ses.length < 2) {
            return -1;
        }
        Log.e("vison", "getVison: " + ses[1]);
        String num=ses[1]+split[1];
        try {
            return Integer.parseInt(num);
        } catch (NumberFormatException e) {
            return -1;
        }

    }
}
