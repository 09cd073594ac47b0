// Stand-in for the maker's utils library (tv.belsario.utils): follows the Application's activity lifecycle,
// knows the visible (resumed) activity and tells its listeners when the app comes and goes.
package tv.belsario.utils.appstatemonitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.belsario.utils.appstatemonitor.base.BaseAppStateMonitor;

public class AppStateMonitor extends BaseAppStateMonitor implements Application.ActivityLifecycleCallbacks {

    private static AppStateMonitor instance;

    private final List<AppStateListenerV2> listeners = new CopyOnWriteArrayList<>();
    private Application application;
    private Activity visibleActivity;
    private int startedActivities;

    public static synchronized AppStateMonitor getInstance() {
        if (instance == null) {
            instance = new AppStateMonitor();
        }
        return instance;
    }

    /** Follows the activities of this application (and no longer those of one attached before). */
    public void attach(Application application) {
        if (this.application == application) {
            return;
        }
        if (this.application != null) {
            this.application.unregisterActivityLifecycleCallbacks(this);
        }
        this.application = application;
        visibleActivity = null;
        startedActivities = 0;
        appState = AppState.BACKGROUND;
        application.registerActivityLifecycleCallbacks(this);
    }

    public Activity getVisibleActivity() {
        return visibleActivity;
    }

    public void addListener(AppStateListenerV2 listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AppStateListenerV2 listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities++ == 0) {
            appState = AppState.FOREGROUND;
            // by index: a listener added while the foreground is announced hears it too
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onForeground();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        visibleActivity = activity;
        appState = AppState.RESUMED;
        for (AppStateListenerV2 listener : listeners) {
            listener.onResume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (visibleActivity == activity) {
            visibleActivity = null;
        }
        appState = AppState.PAUSED;
        for (AppStateListenerV2 listener : listeners) {
            listener.onPause();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivities > 0 && --startedActivities == 0) {
            appState = AppState.BACKGROUND;
            for (AppStateListenerV2 listener : listeners) {
                listener.onBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
