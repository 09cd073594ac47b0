/*
 * Collects screen-side analytics events and forwards them to a shared metrics backend, holding
 * them back until that backend is configured. Callers run initialize first to attach device and
 * base attributes, then initPostConfig once configuration is available, which enables sending and
 * replays anything queued in the meantime. Each track method builds a JSON property object and
 * passes it to fireEvent, which either logs it straight away or appends it to the saved-event
 * list. The launch path waits for a discovery service callback before adding per-launch default
 * attributes, and a flag set by that step gates the remote-connected event. All state is held in
 * static fields shared by every caller.
 */
package tv.belsario.screen.metrics;

import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.metrics.IMetrics;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.metrics.MetricsProperties;
import tv.belsario.metrics.BelsarioMetricsProvider;
import tv.belsario.screen.api.Belsario;
import tv.belsario.screen.api.messages.WelcomeEvent;
import tv.belsario.screen.controller.ScreenController;
import tv.belsario.screen.discovery.DiscoveryManager;
import tv.belsario.screen.discovery.ServiceInstance;
import tv.belsario.screen.init.state.InitState;
import tv.belsario.utils.Logger;
import app.util.SyncPreferences;
import tv.belsario.utils.appstatemonitor.base.BaseAppStateMonitor;

public class ScreenMetricsTracker {

    private static final String METRICS_LOG_TAG = "VZBSDK_Metrics";

    /**
     * Fetched once when the class loads, and shared by every method here; isReady still checks it
     * for null before anything is logged through it.
     */
    private static final IMetrics metrics = BelsarioMetricsProvider.INSTANCE.getBelsarioMetrics();

    /**
     * Set to true only by initPostConfig and never reset, so once enabled every later event goes
     * straight to the backend instead of the queue.
     */
    private static boolean metricsEnabled = false;
    /**
     * Becomes true only after the post-launch default attributes have been handed to the backend
     * without a JSON error; trackScreenRemoteConnected drops its event while this is false.
     */
    private static boolean defaultAttributesSet = false;
    /**
     * Ordered queue of events fired before the backend was ready; flushSavedEvents replays them in
     * the order they were added and then empties the list.
     */
    private static final List<Pair<MetricsEvent, JSONObject>> savedEvents = new ArrayList<>();

    /**
     * Null deviceAttributes are skipped, but the base defaults are added on every call, so calling
     * this twice submits them twice.
     */
    public static void initialize(JSONObject deviceAttributes) {

        if (deviceAttributes != null) {
            metrics.addCustomAttributes(deviceAttributes);
        }
        addBaseDefaults();
        Logger.d(METRICS_LOG_TAG, "Metrics adapter initialized");

    }

    /**
     * Builds the attributes known without discovery or configuration: the hard-coded SDK version
     * string, the Android release and the value read by getFireOsVersion. A JSON error is logged
     * and no base defaults are added.
     */
    private static void addBaseDefaults() {
        try {
            final JSONObject defaultProperties = new JSONObject();

            defaultProperties.put(MetricsProperties.Key.SCREEN_SDK_VERSION.name(), "4.2.9-rc2-status");
            defaultProperties.put(MetricsProperties.Key.SCREEN_OS_VERSION.name(), Build.VERSION.RELEASE);
            defaultProperties.put("SCREEN_NATIVE_OS_VERSION", getFireOsVersion());

            metrics.addDefaultAttributes(defaultProperties);

        } catch (JSONException exception) {
            Logger.e(METRICS_LOG_TAG, "Exception while adding initial default properties", exception);
        }
    }

    /**
     * Reads a system property through reflection on the hidden SystemProperties class. Any failure
     * (class or method missing, invocation error) is logged and the empty string is returned, so
     * callers get a string value whenever an exception occurs.
     */
    public static String getFireOsVersion() {
        try {
            final Class systemProps = Class.forName("android.os.SystemProperties");
            final Method get = systemProps.getMethod("get", String.class);
            return (String) get.invoke(null, "ro.build.version.name");

        } catch (Exception exception) {
            Logger.e(METRICS_LOG_TAG, "Exception while trying to read FireOS version", exception);
        }

        return "";
    }

    /**
     * Must run after ConfigManager holds its configuration; the flag is set before flushing
     * because flushSavedEvents returns early unless isReady is true.
     */
    public static void initPostConfig() {

        Logger.i(METRICS_LOG_TAG, "[INIT_POST_CONFIG]");

        metrics.initPostConfig(ConfigManager.getInstance());
        metricsEnabled = true;

        flushSavedEvents();
    }

    /**
     * Both conditions are needed: a null backend or a not-yet-enabled tracker sends events to the
     * queue instead.
     */
    private static boolean isReady() {

        return metrics != null && metricsEnabled;
    }

//--------------------------------------------------- SCREEN_LAUNCHED ------------------------------------------------//

    public static void trackScreenLaunched(boolean launchedWithBelsario, String launchParam) {

        // SCREEN_LAUNCHED is not fired here; it waits until discovery reports a service instance.
        Logger.d(METRICS_LOG_TAG, "Trying to fire SCREEN_LAUNCHED, waiting for SSDP service instance");

        // Each time this listener is notified, the per-launch defaults are rebuilt (with a new
        // session id) and another SCREEN_LAUNCHED event is fired.
        DiscoveryManager.getInstance().addServiceListener(new DiscoveryManager.ServiceListener() {
            @Override
            public void onServiceFound(@NonNull ServiceInstance serviceInstance) {

                Logger.d(METRICS_LOG_TAG, "Found SSDP service instance");
                addDefaultPropertiesPostLaunch(serviceInstance, launchedWithBelsario, launchParam);
                // Defaults are added before firing so the launch event can carry them; the event
                // itself has no properties of its own.
                fireEvent(MetricsEvent.SCREEN_LAUNCHED, new JSONObject());
            }
        });
    }

    /**
     * Adds the attributes that depend on the discovered service and on the current init state. An
     * IPv6 lookup failure is ignored and reported as "UNKNOWN" below.
     */
    private static void addDefaultPropertiesPostLaunch(@NonNull ServiceInstance service, boolean launchedWithBelsario, String launchParam) {
        String ipv6 = "";
        try {
            ipv6 = ConfigManager.getInstance().getIPv6Address();
        } catch (ConfigDBException e) {
            // Eat Exception
        }
        try {

            final JSONObject defaultProperties = new JSONObject();

            String id = String.format("%s:%s", service.getAddress(), service.friendlyName);
            defaultProperties.put(MetricsProperties.Key.distinct_id.name(), id);

            SyncPreferences preferences = SyncPreferences.INSTANCE;
            // The SDK id is generated only when none is stored and then saved, so it stays the
            // same across launches, while the session id below is new on every call.
            String sdkId = preferences.loadSdkId();
            if (sdkId == null) {
                sdkId = UUID.randomUUID().toString();
                preferences.saveSdkId(sdkId);
            }

            String sessionId = UUID.randomUUID().toString();

            defaultProperties.put(MetricsProperties.Key.SCREEN_SDK_ID.name(), sdkId);
            defaultProperties.put(MetricsProperties.Key.SCREEN_APP_SESSION_ID.name(), sessionId);

            defaultProperties.put(MetricsProperties.Key.SCREEN_DEVICE_ID.name(), id);
            defaultProperties.put(MetricsProperties.Key.SCREEN_FRIENDLY_NAME.name(), service.friendlyName);
            defaultProperties.put(MetricsProperties.Key.SCREEN_MAC_ADDRESS.name(), "UNKNOWN");
            defaultProperties.put(MetricsProperties.Key.SCREEN_INTERNAL_IP.name(), service.internalIp);
            defaultProperties.put(MetricsProperties.Key.INTERNAL_IP_ADDRESS.name(), service.internalIp);
            defaultProperties.put(MetricsProperties.Key.SCREEN_SERIAL_NUMBER.name(), "UNKNOWN");
            // Make and model are left out entirely when null or the literal "UNKNOWN", rather than
            // sent with a placeholder value.
            if (service.deviceMake != null && !service.deviceMake.equals("UNKNOWN")) {
                defaultProperties.put(MetricsProperties.Key.SCREEN_DEVICE_MAKE.name(), service.deviceMake);
            }
            if (service.deviceModel != null && !service.deviceModel.equals("UNKNOWN")) {
                defaultProperties.put(MetricsProperties.Key.SCREEN_DEVICE_MODEL.name(), service.deviceModel);
            }

            defaultProperties.put(MetricsProperties.Key.SCREEN_LAUNCHED_WITH_BELSARIO.name(),
                    launchedWithBelsario);

            defaultProperties.put(MetricsProperties.Key.SCREEN_VZB_LAUNCH_PARAM.name(),
                    launchParam);

            // An empty or null IPv6 address (including the case where the lookup threw) is
            // reported as "UNKNOWN".
            defaultProperties.put(MetricsProperties.Key.IPV6_ADDRESS.name(),
                    TextUtils.isEmpty(ipv6) ? "UNKNOWN" : ipv6);

            // Add Init State
            InitState initState = Belsario.getInstance().getInitState();
            // App states are reduced by appStateName, so RESUMED or PAUSED at trigger or execution
            // time is reported as FOREGROUND.
            String triggerAppState = appStateName(initState.getTriggerAppState());
            defaultProperties.put(MetricsProperties.Key.SCREEN_INIT_TRIGGER_APP_STATE.name(), triggerAppState);
            defaultProperties.put(MetricsProperties.Key.SCREEN_INIT_TRIGGER_TIMESTAMP.name(), initState.getTriggerTimestamp());
            String executionAppState = appStateName(initState.getExecutionAppState());
            defaultProperties.put(MetricsProperties.Key.SCREEN_INIT_EXECUTION_APP_STATE.name(), executionAppState);
            defaultProperties.put(MetricsProperties.Key.SCREEN_INIT_EXECUTION_TIMESTAMP.name(), initState.getExecutionTimestamp());
            defaultProperties.put(MetricsProperties.Key.SCREEN_INIT_DUPLICATE_INIT_COUNT.name(), initState.getDuplicateInitCount());

            metrics.addDefaultAttributes(defaultProperties);

            // Reached only if every put above succeeded and the attributes were handed to the
            // backend; a JSON error leaves the flag false.
            defaultAttributesSet = true;
        } catch (JSONException exception) {
            Logger.e(METRICS_LOG_TAG, "Exception while adding default properties post launch", exception);
        }
    }

//--------------------------------------------------- SCREEN_REMOTE_CONNECTED ------------------------------------------------//

    public static boolean trackScreenRemoteConnected(JSONObject remoteInfo) {
        // The IPv6 address is looked up before the argument checks, so it is read even when the
        // event is then dropped.
        String ipv6 = "";
        try {
            ipv6 = ConfigManager.getInstance().getIPv6Address();
        } catch (ConfigDBException e) {
            // Eat Exception
        }
        // Returns false without queueing when remoteInfo is null; unlike other events, nothing is
        // saved for later.
        if (remoteInfo == null) {
            Logger.w(METRICS_LOG_TAG, "trackScreenRemoteConnected event ignored. RemoteInfo is null");
            return false;
        }

        // Also returns false while the post-launch defaults are missing, so a remote connecting
        // before discovery completes is never recorded.
        if (defaultAttributesSet == false) {
            Logger.w(METRICS_LOG_TAG, "tackScreenRemoteConnected event ignored. Default properties not yet set");
            return false;
        }

        try {
            JSONObject screenRemoteConnectedProperties = new JSONObject();
            // The whole remoteInfo object is nested under a single CONNECTED_REMOTE key rather
            // than merged into the top level.
            screenRemoteConnectedProperties.put(MetricsProperties.Key.CONNECTED_REMOTE.name(), remoteInfo);
            screenRemoteConnectedProperties.put(MetricsProperties.Key.IPV6_ADDRESS.name(),
                    TextUtils.isEmpty(ipv6) ? "UNKNOWN" : ipv6);
            fireEvent(MetricsEvent.SCREEN_REMOTE_CONNECTED, screenRemoteConnectedProperties);

            Logger.d(METRICS_LOG_TAG, "trackScreenRemoteConnected");
        } catch (JSONException exception) {
            Logger.e(METRICS_LOG_TAG, "Exception while preparing and firing SCREEN_REMOTE_CONNECTED event", exception);
        }
        return true;
    }

//--------------------------------------------------- SCREEN_TV_SIGNIN ------------------------------------------------//

    public static void trackScreenTVSignin(WelcomeEvent welcomeEvent) {
        // A null event is ignored silently, with no log and nothing queued.
        if (welcomeEvent == null)
            return;

        String ipv6 = "";
        try {
            ipv6 = ConfigManager.getInstance().getIPv6Address();
        } catch (ConfigDBException e) {
            // Eat Exception
        }
        try {
            JSONObject screenTVSigninProperties = new JSONObject();
            // Missing user fields are sent as empty strings so all three keys are always present
            // in the event.
            screenTVSigninProperties.put(MetricsProperties.Key.USER_ID.name(), welcomeEvent.getUserId() == null ? "" : welcomeEvent.getUserId());
            screenTVSigninProperties.put(MetricsProperties.Key.USER_LOGIN.name(), welcomeEvent.getUserLogin() == null ? "" : welcomeEvent.getUserLogin());
            screenTVSigninProperties.put(MetricsProperties.Key.USER_FULLNAME.name(), welcomeEvent.getUserFullName() == null ? "" : welcomeEvent.getUserFullName());
            screenTVSigninProperties.put(MetricsProperties.Key.IPV6_ADDRESS.name(),
                    TextUtils.isEmpty(ipv6) ? "UNKNOWN" : ipv6);

            fireEvent(MetricsEvent.SCREEN_TV_SIGNIN, screenTVSigninProperties);
            Logger.d(METRICS_LOG_TAG, "trackScreenTVSignin");
        } catch (JSONException exception) {
            Logger.e(METRICS_LOG_TAG, "Exception while preparing and firing SCREEN_TV_SIGNIN event", exception);
        }
    }

//--------------------------------------------------- SCREEN_TV_VIEW_START ------------------------------------------------//

    public static void trackScreenTVViewStart(String distinct_id,
                                              String videoId,
                                              String videoTitle,
                                              long   duration,
                                              boolean isLive) {
        // Unlike the remote-connected event, this does not check defaultAttributesSet; if the
        // backend is not ready the event is queued by fireEvent.
        String ipv6 = "";
        try {
            ipv6 = ConfigManager.getInstance().getIPv6Address();
        } catch (ConfigDBException e) {
            // Eat Exception
        }
        try {
            JSONObject screenTVViewStartProperties = new JSONObject();
            screenTVViewStartProperties.put(MetricsProperties.Key.distinct_id.name(), distinct_id);

            // Whether playback came from a phone is looked up per video id through the screen
            // controller's sync client at the moment the event is built.
            boolean isLaunchedFromPhone = ScreenController.getInstance().syncClient.isLaunchedFromPhone(videoId);
            screenTVViewStartProperties.put(MetricsProperties.Key.IS_VIDEO_LAUNCHED_FROM_PHONE.name(), isLaunchedFromPhone);
            screenTVViewStartProperties.put(MetricsProperties.Key.VIDEO_ID.name(), videoId);
            screenTVViewStartProperties.put(MetricsProperties.Key.VIDEO_TITLE.name(), videoTitle);
            screenTVViewStartProperties.put(MetricsProperties.Key.VIDEO_DURATION_MS.name(), duration);
            screenTVViewStartProperties.put(MetricsProperties.Key.IS_LIVE.name(), isLive);
            screenTVViewStartProperties.put(MetricsProperties.Key.IPV6_ADDRESS.name(),
                    TextUtils.isEmpty(ipv6) ? "UNKNOWN" : ipv6);

            fireEvent(MetricsEvent.SCREEN_TV_VIEW_START, screenTVViewStartProperties);
            Logger.d(METRICS_LOG_TAG, "trackScreenTVViewStart");
        } catch (JSONException exception) {
            Logger.e(METRICS_LOG_TAG, "Exception while preparing and firing SCREEN_TV_VIEW_START event", exception);
        }
    }


    /**
     * Sends position and elapsed time in both milliseconds and minutes exactly as passed in; no
     * conversion or consistency check between the paired values is done here.
     */
    public static void trackScreenTVViewDuration(String distinct_id,
                                                 String videoId,
                                                 String videoTitle,
                                                 boolean isLive,
                                                 long   positionInMs,
                                                 long   positionInMin,
                                                 long   durationInMs,
                                                 long   elapsedTimeInMs,
                                                 long   elapsedTimeInMin) {
        String ipv6 = "";
        try {
            ipv6 = ConfigManager.getInstance().getIPv6Address();
        } catch (ConfigDBException e) {
            // Eat Exception
        }
        try {
            JSONObject screenTVViewDurationProperties = new JSONObject();
            screenTVViewDurationProperties.put(MetricsProperties.Key.distinct_id.name(), distinct_id);
            boolean isLaunchedFromPhone = ScreenController.getInstance().syncClient.isLaunchedFromPhone(videoId);
            screenTVViewDurationProperties.put(MetricsProperties.Key.IS_VIDEO_LAUNCHED_FROM_PHONE.name(), isLaunchedFromPhone);
            screenTVViewDurationProperties.put(MetricsProperties.Key.VIDEO_ID.name(), videoId);
            screenTVViewDurationProperties.put(MetricsProperties.Key.VIDEO_TITLE.name(), videoTitle);
            screenTVViewDurationProperties.put(MetricsProperties.Key.IS_LIVE.name(), isLive);
            screenTVViewDurationProperties.put(MetricsProperties.Key.VIDEO_POSITION_MS.name(), positionInMs);
            screenTVViewDurationProperties.put(MetricsProperties.Key.VIDEO_POSITION_MIN.name(), positionInMin);
            screenTVViewDurationProperties.put(MetricsProperties.Key.VIDEO_DURATION_MS.name(), durationInMs);
            screenTVViewDurationProperties.put(MetricsProperties.Key.VIDEO_ELAPSED_TIME_MS.name(), elapsedTimeInMs);
            screenTVViewDurationProperties.put(MetricsProperties.Key.VIDEO_ELAPSED_TIME_MIN.name(), elapsedTimeInMin);
            screenTVViewDurationProperties.put(MetricsProperties.Key.IPV6_ADDRESS.name(),
                    TextUtils.isEmpty(ipv6) ? "UNKNOWN" : ipv6);

            // This is the only event fireEvent logs with the timed flag set.
            fireEvent(MetricsEvent.SCREEN_TV_VIEW_DURATION, screenTVViewDurationProperties);
            Logger.d(METRICS_LOG_TAG, "trackScreenTVViewDuration");
        } catch (JSONException exception) {
            Logger.e(METRICS_LOG_TAG, "Exception while preparing and firing SCREEN_TV_VIEW_DURATION event", exception);
        }
    }

//---------------------------------------------------- SCREEN_AD_VIEW ------------------------------------------------//

    public static void trackScreenAdView(String distinct_id,
                                         String videoId,
                                         String videoTitle,
                                         long   positionMs,
                                         long   durationMs,
                                         boolean isLive,
                                         String adId,
                                         long   adDuration) {
        String ipv6 = "";
        try {
            ipv6 = ConfigManager.getInstance().getIPv6Address();
        } catch (ConfigDBException e) {
            // Eat Exception
        }
        try {
            JSONObject screenAdViewProperties = new JSONObject();
            screenAdViewProperties.put(MetricsProperties.Key.distinct_id.name(), distinct_id);

            boolean isLaunchedFromPhone = ScreenController.getInstance().syncClient.isLaunchedFromPhone(videoId);
            screenAdViewProperties.put(MetricsProperties.Key.IS_VIDEO_LAUNCHED_FROM_PHONE.name(), isLaunchedFromPhone);
            screenAdViewProperties.put(MetricsProperties.Key.VIDEO_ID.name(), videoId);
            screenAdViewProperties.put(MetricsProperties.Key.VIDEO_TITLE.name(), videoTitle);
            screenAdViewProperties.put(MetricsProperties.Key.IS_LIVE.name(), isLive);
            screenAdViewProperties.put(MetricsProperties.Key.VIDEO_DURATION_MS.name(), durationMs);
            screenAdViewProperties.put(MetricsProperties.Key.VIDEO_POSITION_MS.name(), positionMs);
            // The device type is read from ConfigManager when the event is built, not from the
            // default attributes.
            screenAdViewProperties.put(MetricsProperties.Key.SCREEN_DEVICE_TYPE.name(),
                    ConfigManager.getInstance().getDeviceType());
            screenAdViewProperties.put(MetricsProperties.Key.AD_ID.name(), adId);
            screenAdViewProperties.put(MetricsProperties.Key.AD_DURATION.name(), adDuration);
            screenAdViewProperties.put(MetricsProperties.Key.IPV6_ADDRESS.name(),
                    TextUtils.isEmpty(ipv6) ? "UNKNOWN" : ipv6);

            fireEvent(MetricsEvent.SCREEN_AD_VIEW, screenAdViewProperties);
            Logger.d(METRICS_LOG_TAG, "trackScreenAdView");
        } catch (JSONException exception) {
            Logger.e(METRICS_LOG_TAG, "Exception while preparing and firing SCREEN_AD_VIEW event", exception);
        }
    }

//--------------------------------------------------- PRIVATE UTIL FUNCTIONS ---------------------------------------//

    private static void saveEvent(MetricsEvent event, JSONObject properties) {
        // Called only from fireEvent when the backend is not ready; the properties object is
        // stored as given, so the replayed event carries this same object.
        savedEvents.add(new Pair<MetricsEvent, JSONObject>(event, properties));
    }

    /**
     * Replays the queue once the tracker is ready. Inside the loop fireEvent sees isReady true and
     * logs directly, so it never appends to savedEvents while the list is being iterated, which
     * would otherwise throw a concurrent modification error.
     */
    private static void flushSavedEvents() {
        if (!isReady()) {
            Logger.w(METRICS_LOG_TAG, "Metrics is not ready yet - metrics = " + metrics
                    + " enabled = " + metricsEnabled);
            return;
        }

        Logger.v(METRICS_LOG_TAG, "have saved metrics models? "
                + String.valueOf(!savedEvents.isEmpty()));
        if (!savedEvents.isEmpty()) {
            for (Pair<MetricsEvent, JSONObject> event : savedEvents) {
                Logger.v(METRICS_LOG_TAG, "logging event = " + event.first);
                fireEvent(event.first, event.second);
            }

            // Cleared only after every saved event has been passed to fireEvent, so a second flush
            // does not resend them.
            savedEvents.clear();
        }
    }

    /**
     * Single exit point for all events: not ready means queue, ready means log to the backend.
     */
    private static void fireEvent(MetricsEvent event, JSONObject properties) {
        // Check if Metrics is ready
        if (!isReady()) {
            Logger.w(METRICS_LOG_TAG, event.name() + " event saved to send later. Metrics is not ready - metrics = "
                    + metrics + " enabled = " + metricsEnabled);
            saveEvent(event, properties);
            return;
        }

        // Only SCREEN_TV_VIEW_DURATION is logged as timed; every other event is passed with timed
        // false.
        boolean timed = false;
        if (event == MetricsEvent.SCREEN_TV_VIEW_DURATION) {
            timed = true;
        }
        metrics.log(event.name(), properties, timed);
        Logger.d(METRICS_LOG_TAG, event.name() + " event fired");
    }

    /**
     * Collapses the detailed lifecycle states into coarse names: FOREGROUND, RESUMED and PAUSED
     * all map to "FOREGROUND", BACKGROUND maps to itself, null gives "NULL", and any other state
     * falls through to its own toString.
     */
    public static String appStateName(BaseAppStateMonitor.AppState appState) {
        if (appState == null)
            return "NULL";
        else if (appState == BaseAppStateMonitor.AppState.FOREGROUND ||
                appState == BaseAppStateMonitor.AppState.RESUMED ||
                appState == BaseAppStateMonitor.AppState.PAUSED) {
            return BaseAppStateMonitor.AppState.FOREGROUND.toString();
        } else if (appState == BaseAppStateMonitor.AppState.BACKGROUND) {
            return BaseAppStateMonitor.AppState.BACKGROUND.toString();
        } else {
            return appState.toString();
        }
    }
}
