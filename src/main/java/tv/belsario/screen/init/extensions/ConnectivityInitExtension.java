/*
 * Gates initCore on connectivity. A call made while the device has a connected active network goes
 * straight down the chain, and a call made offline is parked with hold. A single connectivity
 * broadcast receiver is registered on the Application. When a broadcast arrives while a network is
 * up, the receiver unregisters itself and hands every parked call to the next link.
 */
package tv.belsario.screen.init.extensions;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

import tv.belsario.screen.api.BelsarioOptions;
import tv.belsario.screen.api.adapter.IAppAdapter;
import tv.belsario.screen.init.base.InitDelegate;
import tv.belsario.screen.init.state.InitState;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * Holds initCore back until the device is on a network, then runs it.
 */
public class ConnectivityInitExtension extends InitExtension {

    private static final String LOG_TAG = "VZBSDK_ConnectivityInitExtension";

    private BroadcastReceiver receiver;

    public ConnectivityInitExtension(@NonNull InitDelegate next, @NonNull InitState initState) {
        super(next, initState);
    }

    @Override
    public void initCore(@NonNull Application application, @NonNull String appId, @NonNull IAppAdapter appAdapter,
                         @NonNull BelsarioOptions options, @NonNull ICommandCallback<Void> callback) {
        if (isOnNetwork(application)) {
            super.initCore(application, appId, appAdapter, options, callback);
            return;
        }
        Logger.i(LOG_TAG, "No network: init waits for one");
        hold(application, appId, appAdapter, options, callback);
        // Only one receiver exists at a time: a second offline call is parked beside the first and
        // waits on the receiver already registered.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (isOnNetwork(context)) {
                        // The receiver is unregistered and cleared before the release, so a later
                        // offline call registers a new receiver instead of waiting on this one.
                        application.unregisterReceiver(this);
                        receiver = null;
                        releaseHeldCalls();
                    }
                }
            };
            application.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @SuppressWarnings("deprecation")
    private static boolean isOnNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager and a missing active network both count as offline.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
