/*
 * Runs the TV's end of the sync channel. connect and stop move the session between the
 * SyncController states, and onConnectionChanged tells the ScreenController and the session
 * listeners of each change. The send methods turn app and video state into JSON messages that are
 * published only while connected. Incoming text goes through AsyncManager.runOnUI and is mapped by
 * type onto ScreenController calls. Presence events reach every presence callback, and each JOIN
 * is also reported to ScreenMetricsTracker.
 */
package tv.belsario.screen.sync;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.belsario.screen.api.messages.AdStatus;
import tv.belsario.screen.api.messages.CustomEvent;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.screen.api.messages.VideoStatus;
import tv.belsario.screen.api.session.SessionStateListener;
import tv.belsario.screen.controller.ScreenController;
import tv.belsario.screen.metrics.ScreenMetricsTracker;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.SyncServerStandIn;
import tv.belsario.sync.presence.Device;
import tv.belsario.sync.presence.PresenceEvent;
import tv.belsario.sync.presence.PresenceEventResult;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * The TV's side of the sync channel. Phones send it JSON messages {"type": ...}:
 * start (video, position), play, pause, stop (reason), seek (position), volumeUp, volumeDown, mute,
 * event (eventType, eventData); it sends them videoStatus (video, status, adStatus), event and appState (state).
 */
public class SyncClient implements SyncController, IChannelProvider.IChannelListener {

    private static final String LOG_TAG = "VZBSDK_SyncClient";

    private final boolean useDeviceIPSyncChannel;
    private final IChannelProvider channel = SyncServerStandIn.getInstance();
    /**
     * Copy-on-write lists let listeners be added while a notification loop is running without
     * disturbing that loop.
     */
    private final List<SessionStateListener> sessionStateListeners = new CopyOnWriteArrayList<>();
    private final List<IChannelProvider.IPresenceCallback> presenceCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Holds the GUIDs added by each start message, which isLaunchedFromPhone checks; the
     * synchronized wrapper guards the adds and the lookups.
     */
    private final Set<String> videosLaunchedFromPhone = Collections.synchronizedSet(new HashSet<>());
    private volatile int sessionState = SESSION_DISCONNECTED;
    private volatile boolean stopped = false;

    public SyncClient(boolean useDeviceIPSyncChannel) {
        this.useDeviceIPSyncChannel = useDeviceIPSyncChannel;
    }

    public void connect() {
        // This is not a reconnect: the controller is told again, and the check below then returns.
        if (sessionState == SESSION_CONNECTED) {
            // still on the channel while the controller dropped its sync state (the LAN went): tell it again
            ScreenController.getInstance().onSyncConnected();
        }
        // A connecting, connected or stopped client returns here. A disconnected one moves to
        // CONNECTING and asks the channel, which reports back through onConnectionChanged.
        if (stopped || sessionState != SESSION_DISCONNECTED) {
            return;
        }
        setSessionState(SESSION_CONNECTING);
        channel.connect(useDeviceIPSyncChannel, this);
    }

    /** Leaves the channel for good: this client does not connect again. */
    public void stop() {
        stopped = true;
        channel.disconnect();
        // Moves a connecting or connected session to DISCONNECTED and tells the controller; an
        // already disconnected session is left as it is.
        onConnectionChanged(false);
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        int state = connected ? SESSION_CONNECTED : SESSION_DISCONNECTED;
        // Repeated reports of the same state are dropped. Example: connecting (2) followed by
        // false gives 1, so the controller hears onSyncDisconnected even though it never heard
        // connected.
        if (state == sessionState) {
            return;
        }
        setSessionState(state);
        if (connected) {
            ScreenController.getInstance().onSyncConnected();
        } else {
            ScreenController.getInstance().onSyncDisconnected();
        }
    }

    public void onAppForeground() {
        sendAppState("FOREGROUND");
    }

    public void onAppBackground() {
        sendAppState("BACKGROUND");
    }

    public void sendVideoStatus(VideoInfo videoInfo, VideoStatus videoStatus, AdStatus adStatus,
                                ICommandCallback<Boolean> callback) {
        JSONObject message = message("videoStatus");
        // A null video or adStatus leaves that key out, because org.json's put removes a key given
        // a null value. videoStatus must not be null.
        put(message, "video", videoInfo == null ? null : videoInfo.toJson());
        put(message, "status", videoStatus.toJson());
        put(message, "adStatus", adStatus == null ? null : adStatus.toJson());
        // Success means only that the message was handed to the channel while connected. While
        // connecting or disconnected, the callback gets a failure.
        if (publish(message)) {
            callback.onSuccess(true);
        } else {
            callback.onFailure(new BelsarioError("Sync session is not connected"));
        }
    }

    public void sendEvent(@NonNull String eventType, @NonNull JSONObject eventData) {
        JSONObject message = message("event");
        put(message, "eventType", eventType);
        put(message, "eventData", eventData);
        // The publish result is ignored, so while not connected the event is dropped without
        // notice.
        publish(message);
    }

    /** True for a video that a phone started. */
    public boolean isLaunchedFromPhone(String videoId) {
        return videoId != null && videosLaunchedFromPhone.contains(videoId);
    }

    @Override
    public int getSessionState() {
        return sessionState;
    }

    @Override
    public void addSessionStateListener(SessionStateListener listener) {
        sessionStateListeners.add(listener);
    }

    @Override
    public void addPresenceCallback(IChannelProvider.IPresenceCallback callback) {
        presenceCallbacks.add(callback);
    }

    @Override
    public List<Device> getMembers() {
        return sessionState == SESSION_CONNECTED ? channel.getMembers() : Collections.emptyList();
    }

    @Override
    public void onPresenceEvent(PresenceEventResult result) {
        // Only JOIN is reported to metrics, as a JSON of type "remote" holding the phone's id, its
        // name and its device type as a string. Every event, JOIN included, still goes to each
        // presence callback.
        if (result.getEvent() == PresenceEvent.JOIN) {
            Device phone = result.getMember();
            JSONObject remote = message("remote");
            put(remote, "deviceId", phone.getDeviceId());
            put(remote, "friendlyName", phone.getFriendlyName());
            put(remote, "deviceType", String.valueOf(phone.getDeviceType()));
            ScreenMetricsTracker.trackScreenRemoteConnected(remote);
        }
        for (IChannelProvider.IPresenceCallback callback : presenceCallbacks) {
            callback.onPresenceEvent(result);
        }
    }

    @Override
    public void onMessage(Device from, String text) {
        // The sender is not used. The text is parsed in handleMessage, which is handed to
        // AsyncManager.runOnUI rather than run on the calling thread.
        AsyncManager.runOnUI(() -> handleMessage(text));
    }

    private void handleMessage(String text) {
        ScreenController controller = ScreenController.getInstance();
        try {
            JSONObject message = new JSONObject(text);
            // A missing type throws JSONException, so the whole message is dropped in the catch.
            String type = message.getString("type");
            switch (type) {
                case "start":
                    VideoInfo videoInfo = VideoInfo.fromJson(message.getJSONObject("video"));
                    // The GUID is recorded before startVideo, so isLaunchedFromPhone is already
                    // true for it when the controller acts. A missing position defaults to 0.
                    videosLaunchedFromPhone.add(videoInfo.getGUID());
                    controller.startVideo(videoInfo, message.optInt("position"));
                    break;
                case "play": controller.resumePlayback(); break;
                case "pause": controller.pausePlayback(); break;
                // A missing reason defaults to 0. A seek without a position throws and is dropped.
                case "stop": controller.stopVideo(message.optInt("reason")); break;
                case "seek": controller.seekTo(message.getInt("position")); break;
                case "volumeUp": controller.volumeUp(); break;
                case "volumeDown": controller.volumeDown(); break;
                case "mute": controller.mute(); break;
                case "event":
                    // eventType is required; a missing eventData is passed on as null.
                    controller.onCustomEvent(new CustomEvent(message.getString("eventType"),
                            message.optJSONObject("eventData")));
                    break;
                default:
                    Logger.w(LOG_TAG, "Dropped message of unknown type: " + text);
            }
        } catch (JSONException e) {
            Logger.w(LOG_TAG, "Dropped unreadable message: " + text);
        }
    }

    private void sendAppState(String state) {
        JSONObject message = message("appState");
        put(message, "state", state);
        publish(message);
    }

    private void setSessionState(int state) {
        sessionState = state;
        for (SessionStateListener listener : sessionStateListeners) {
            listener.onSessionStateChanged(state);
        }
    }

    private boolean publish(JSONObject message) {
        // Any state other than CONNECTED, CONNECTING included, sends nothing and returns false.
        if (sessionState != SESSION_CONNECTED) {
            return false;
        }
        channel.publish(message.toString());
        return true;
    }

    private static JSONObject message(String type) {
        JSONObject message = new JSONObject();
        put(message, "type", type);
        return message;
    }

    /**
     * Turns org.json's checked JSONException into an unchecked IllegalArgumentException, so the
     * message builders need no try blocks.
     */
    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
