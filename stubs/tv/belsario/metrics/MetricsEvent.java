// Stand-in for the maker's metrics library (tv.belsario.metrics): the SDK's event names.
package tv.belsario.metrics;

public enum MetricsEvent {
    SCREEN_LAUNCHED,
    SCREEN_REMOTE_CONNECTED,
    SCREEN_TV_SIGNIN,
    SCREEN_TV_VIEW_START,
    SCREEN_TV_VIEW_DURATION,
    SCREEN_AD_VIEW
}
