/*
 * Reports whether the active network is connected or connecting, and logs whether it is Wi-Fi or
 * mobile. A false result covers two cases: there is no active network, or the active network is
 * neither connected nor connecting.
 */
package net.elrivan.cdiscount.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.elrivan.android.utils.DebugLog;

public class ConnectivityHelper
{
  private final static String TAG = "ConnectivityHelper";

  //---------------------------------------------------------------------------
  public static boolean isConnectionAvailable(final Context context)
  //---------------------------------------------------------------------------
  {
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

    // Starts as false, so a null NetworkInfo (no active network) is reported as offline instead of
    // being dereferenced.
    boolean isConnected = false;

    // if no network is available networkInfo will be null, otherwise check if we are connected
    if (networkInfo == null)
      DebugLog.d(TAG, "isConnectionAvailable - activeNetwork == null");
    else
    {
      isConnected = networkInfo.isConnectedOrConnecting();

      if (isConnected)
      {
        // These two flags are only written to the debug log. The return value does not depend on
        // the network type.
        boolean isWiFi = (networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
        boolean is3G = (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE);

        DebugLog.d(TAG, "isConnectionAvailable - isWiFi : " + isWiFi + " is3G : " + is3G);
      }
    }

    return isConnected;
  }
}
