/*
 * Reports whether any network known to ConnectivityManager is connected, optionally showing a long
 * toast when none is.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class NetworkUtils
{
    public static boolean isNetworkAvailable(Context context, boolean showToast)
    {
        boolean isConnected;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        isConnected = false;
        
        // The loop stops at the first connected network; a null or empty array counts as offline,
        // and the toast then depends only on showToast.
        NetworkInfo networkInfo[] = connectivityManager.getAllNetworkInfo();
        if (networkInfo != null && networkInfo.length > 0) {
            for (int i=0;i<networkInfo.length;i++)
                if (networkInfo[i].isConnected()) {
                    isConnected = true;
                    break;
                }
         }
        if (!isConnected) {
            if (showToast) {
            Toast.makeText(context, R.string.refresh_no_connection_toast, Toast.LENGTH_LONG).show();
           }
        }
        return isConnected;
    }
}
