/*
 * Logs a message at error level and returns it unchanged.
 */
package cn.welroto.mazi.Utils;

import android.util.Log;

public class BugsUtil {

    public static String fnLogBug(String bug){
        Log.e("Fatal Error ->> ",bug);
        return bug;
    }

}
