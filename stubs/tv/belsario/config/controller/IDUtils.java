// Stand-in for the maker's config library (tv.belsario.config): network facts about this device.
package tv.belsario.config.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import tv.belsario.config.environment.Environment;

public final class IDUtils {

    private IDUtils() {
    }

    /** True when the active network is a connected Wi-Fi or Ethernet one. */
    @SuppressWarnings("deprecation")
    public static boolean isConnectedToLAN() {
        Context context = Environment.getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected()
                && (network.getType() == ConnectivityManager.TYPE_WIFI || network.getType() == ConnectivityManager.TYPE_ETHERNET);
    }
}
