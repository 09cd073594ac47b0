/*
 * Gates initCore on the app state that the shared AppStateMonitor reports. Each call first records
 * its trigger in the InitState. It is then parked with hold if the app is in the background and
 * handed on otherwise. Parked calls go to the next link on onForeground, which arrives only after
 * start has added this as a listener.
 */
package tv.belsario.screen.init.extensions;

import android.app.Application;

import androidx.annotation.NonNull;

import tv.belsario.screen.api.BelsarioOptions;
import tv.belsario.screen.api.adapter.IAppAdapter;
import tv.belsario.screen.init.base.InitDelegate;
import tv.belsario.screen.init.state.InitState;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.appstatemonitor.AppStateListenerV2;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;
import tv.belsario.utils.appstatemonitor.base.BaseAppStateMonitor.AppState;

/**
 * Attaches the app-state monitor to the Application, and holds initCore back until the app is in the foreground.
 * As the head of the chain, it takes the app's init calls: their app state and time are the init's trigger.
 */
public class LifecycleInitExtension extends InitExtension implements AppStateListenerV2 {

    private static final String LOG_TAG = "VZBSDK_LifecycleInitExtension";

    private final AppStateMonitor appStateMonitor = AppStateMonitor.getInstance();

    public LifecycleInitExtension(@NonNull InitDelegate next, @NonNull InitState initState) {
        super(next, initState);
    }

    @Override
    public void start() {
        appStateMonitor.addListener(this);
        super.start();
    }

    @Override
    public void attachApplication(Application application) {
        // The monitor is attached before the next links get the Application.
        appStateMonitor.attach(application);
        super.attachApplication(application);
    }

    @Override
    public void initCore(@NonNull Application application, @NonNull String appId, @NonNull IAppAdapter appAdapter,
                         @NonNull BelsarioOptions options, @NonNull ICommandCallback<Void> callback) {
        AppState appState = appStateMonitor.getAppState();
        // Every call reaches onTrigger, even one that is then held or later refused. The first
        // call sets the trigger state and time, and each later one adds a duplicate.
        initState.onTrigger(appState, System.currentTimeMillis());
        // Only BACKGROUND parks the call; any other state lets it through at once.
        if (appState == AppState.BACKGROUND) {
            Logger.i(LOG_TAG, "App is in the background: init waits for the foreground");
            hold(application, appId, appAdapter, options, callback);
        } else {
            super.initCore(application, appId, appAdapter, options, callback);
        }
    }

    @Override
    public void onForeground() {
        releaseHeldCalls();
    }

    @Override
    public void onBackground() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }
}
