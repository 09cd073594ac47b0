// Stand-in for the maker's utils library (tv.belsario.utils): the app states that a monitor reports.
package tv.belsario.utils.appstatemonitor.base;

public abstract class BaseAppStateMonitor {

    public enum AppState { FOREGROUND, BACKGROUND, RESUMED, PAUSED }

    protected AppState appState = AppState.BACKGROUND;

    public AppState getAppState() {
        return appState;
    }
}
