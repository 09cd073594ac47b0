package init.delegate;

import tv.belsario.utils.appstatemonitor.AppStateMonitor;

/**
 * Holds the app-state monitor that the init chain was built with.
 */
public class AppStateTracker {

    private static final AppStateTracker instance = new AppStateTracker();

    private AppStateMonitor appStateMonitor;

    public static AppStateTracker getInstance() {
        return instance;
    }

    public AppStateMonitor getAppStateMonitor() {
        return appStateMonitor;
    }

    public void setAppStateMonitor(AppStateMonitor appStateMonitor) {
        this.appStateMonitor = appStateMonitor;
    }
}
