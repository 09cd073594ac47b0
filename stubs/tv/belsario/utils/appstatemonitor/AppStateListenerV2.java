// Stand-in for the maker's utils library (tv.belsario.utils): what AppStateMonitor tells its listeners.
package tv.belsario.utils.appstatemonitor;

public interface AppStateListenerV2 {
    void onForeground();

    void onBackground();

    void onResume();

    void onPause();
}
