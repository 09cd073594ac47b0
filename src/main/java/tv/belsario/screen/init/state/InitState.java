package tv.belsario.screen.init.state;

import tv.belsario.utils.appstatemonitor.base.BaseAppStateMonitor.AppState;

/**
 * When and in which app state the app asked for init (trigger) and the core ran (execution),
 * and how many init calls came after the first.
 */
public class InitState {

    private AppState triggerAppState;
    private long triggerTimestamp;
    private AppState executionAppState;
    private long executionTimestamp;
    private int duplicateInitCount;

    /** Records the app's first init call; later ones are counted as duplicates. */
    public synchronized void onTrigger(AppState appState, long timestamp) {
        if (triggerTimestamp == 0) {
            triggerAppState = appState;
            triggerTimestamp = timestamp;
        } else {
            duplicateInitCount++;
        }
    }

    public synchronized void onExecution(AppState appState, long timestamp) {
        executionAppState = appState;
        executionTimestamp = timestamp;
    }

    public synchronized boolean isExecuted() {
        return executionTimestamp != 0;
    }

    public synchronized AppState getTriggerAppState() {
        return triggerAppState;
    }

    public synchronized long getTriggerTimestamp() {
        return triggerTimestamp;
    }

    public synchronized AppState getExecutionAppState() {
        return executionAppState;
    }

    public synchronized long getExecutionTimestamp() {
        return executionTimestamp;
    }

    public synchronized int getDuplicateInitCount() {
        return duplicateInitCount;
    }
}
