/*
 * Runs the core step of the init chain. initCore sets the log level from the options, hands the
 * app-state monitor to the tracker, initializes sync preferences, stores the adapter, initializes
 * the screen controller, and only then reports success. getAppAdapter returns null until initCore
 * has run.
 */
package init.delegate;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import tv.belsario.screen.api.BelsarioOptions;
import tv.belsario.screen.api.adapter.IAppAdapter;
import tv.belsario.screen.controller.ScreenController;
import tv.belsario.screen.init.base.InitDelegate;
import tv.belsario.screen.init.state.InitState;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;
import app.util.SyncPreferences;

public class CoreInitDelegate extends InitDelegate {

    private final AppStateMonitor appStateMonitor;
    private IAppAdapter appAdapter;

    private ScreenController controller;

    public CoreInitDelegate(@NonNull InitState initState, @NonNull AppStateMonitor appStateMonitor) {
        super(initState);

        this.appStateMonitor = appStateMonitor;
    }

    /**
     * Intentionally empty, so this delegate does no work at attach time.
     */
    @Override
    public void attachApplication(Application application) {

    }

    @Override
    public void initCore(@NonNull Application application,
                         @NonNull String appId,
                         @NonNull IAppAdapter appAdapter,
                         @NonNull BelsarioOptions options,
                         @NonNull ICommandCallback<Void> callback) {
        Logger.d("VZBSDK_BelsarioInitDelegate", "Init core impl invoked with application = " + application + ", appId = " + appId +
                ", appAdapter = " + appAdapter + ", options = " + options);

        // The level from the options takes effect here, so the debug line above is logged before
        // it is applied.
        Logger.setMinimumLevel(options.getLoggingPreference().minimumLevel);

        AppStateTracker.getInstance().setAppStateMonitor(appStateMonitor);

        SyncPreferences.INSTANCE.init(application);

        this.appAdapter = appAdapter;

        // The singleton is fetched only when no controller is set, so one injected through
        // setController before initCore is kept and used instead.
        if (controller == null) {
            controller = ScreenController.getInstance();
        }

        controller.init(application, appId, options);

        // Success is reported only after controller.init returns; if any earlier step throws, the
        // callback is never invoked.
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    @Nullable
    @Override
    public IAppAdapter getAppAdapter() {
        return this.appAdapter;
    }

    @VisibleForTesting
    public ScreenController getController() {
        return controller;
    }

    @VisibleForTesting
    public void setController(ScreenController controller) {
        this.controller = controller;
    }
}
