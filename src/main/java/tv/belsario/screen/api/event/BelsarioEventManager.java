/*
 * Passes each custom event to the app adapter that was set on it last.
 */
package tv.belsario.screen.api.event;

import tv.belsario.screen.api.adapter.IAppAdapter;
import tv.belsario.screen.api.messages.CustomEvent;
import tv.belsario.utils.Logger;

/**
 * Hands the custom events that phones send to the app's adapter.
 */
public class BelsarioEventManager {

    private static final String LOG_TAG = "VZBSDK_BelsarioEventManager";

    private IAppAdapter appAdapter;

    public void setAppAdapter(IAppAdapter appAdapter) {
        this.appAdapter = appAdapter;
    }

    public void dispatchEvent(CustomEvent event) {
        // If no adapter has been set, the event is logged as a warning and dropped, not queued.
        if (appAdapter == null) {
            Logger.w(LOG_TAG, "No app adapter to dispatch " + event + " to");
            return;
        }
        appAdapter.onCustomEvent(event);
    }
}
