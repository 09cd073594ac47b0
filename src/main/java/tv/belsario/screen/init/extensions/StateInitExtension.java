/*
 * Lets the core init run only once. The first call records its execution state and time in the
 * InitState and goes on. Each later call finds isExecuted true and stops here with a warning.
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
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

/**
 * Fills the InitState with the core's execution, and lets the core run once: later calls stop here.
 */
public class StateInitExtension extends InitExtension {

    private static final String LOG_TAG = "VZBSDK_StateInitExtension";

    private final AppStateMonitor appStateMonitor;

    public StateInitExtension(@NonNull InitDelegate next, @NonNull InitState initState,
                              @NonNull AppStateMonitor appStateMonitor) {
        super(next, initState);
        this.appStateMonitor = appStateMonitor;
    }

    @Override
    public void initCore(@NonNull Application application, @NonNull String appId, @NonNull IAppAdapter appAdapter,
                         @NonNull BelsarioOptions options, @NonNull ICommandCallback<Void> callback) {
        // A stopped call returns without calling its callback. The logged count is the number of
        // duplicates InitState has counted so far.
        if (initState.isExecuted()) {
            Logger.w(LOG_TAG, "Init already ran; duplicate init calls: " + initState.getDuplicateInitCount());
            return;
        }
        // The execution is recorded before the call is handed on, so any call arriving after this
        // point stops at the check above.
        initState.onExecution(appStateMonitor.getAppState(), System.currentTimeMillis());
        super.initCore(application, appId, appAdapter, options, callback);
    }
}
