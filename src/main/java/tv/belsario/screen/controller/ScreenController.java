/*
 * Coordinates a TV-screen SDK session by gating activation on three conditions: LAN connectivity,
 * a fetched configuration and a live sync connection. Each condition coming up calls
 * processOnEvent, which advances one step (fetch config, then connect sync, then attach this
 * object as ad, video and volume listener on the adapter chain); losing one calls processOffEvent,
 * which detaches the listeners and retries the sync connection a bounded number of times. Remote
 * playback commands are posted to the UI thread through AsyncManager. Selecting a video starts a
 * Timer that runs a metrics tracker and a StatusPollTask, which copies adapter status into the
 * shared session and forwards it over the sync client. init must run before any method that
 * touches context or syncClient.
 */
package tv.belsario.screen.controller;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SDKMode;
import tv.belsario.config.api.URLMode;
import tv.belsario.config.controller.IDUtils;
import tv.belsario.config.environment.Environment;
import tv.belsario.screen.api.Belsario;
import tv.belsario.screen.api.BelsarioOptions;
import tv.belsario.screen.api.adapter.IAdStatusListener;
import tv.belsario.screen.api.adapter.IVideoStatusListener;
import tv.belsario.screen.api.adapter.IVolumeStatusListener;
import tv.belsario.screen.api.messages.AdStatus;
import tv.belsario.screen.api.messages.CustomEvent;
import tv.belsario.screen.api.messages.PlaybackStatus;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.screen.api.messages.VideoStatus;
import tv.belsario.screen.api.messages.WelcomeEvent;
import tv.belsario.screen.discovery.DiscoveryManager;
import tv.belsario.screen.metrics.ScreenMetricsTracker;
import tv.belsario.screen.metrics.VideoMetricsTracker;
import tv.belsario.screen.signin.SignInPopoverManager;
import tv.belsario.screen.sync.SyncClient;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.appstatemonitor.AppStateListenerV2;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

public class ScreenController implements IAdStatusListener, IVideoStatusListener, IVolumeStatusListener, AppStateListenerV2{

    private static final String LOG_TAG = "VZBSDK_" + ScreenController.class.getSimpleName();

    // ----- CONSTANTS -----
    private static final int STATUS_UPDATE_INTERVAL_MS = 750;
    /**
     * Forward-seek window used by seekTo on devices below KitKat; a forward jump of at most this
     * many milliseconds is moved to the current position plus this value.
     */
    private static final int SEEK_WINDOW_MS = 60000;
    // ---------------------

    // ----- STATIC ATTRIBUTES -----
    public static ScreenController instance = null;
    // -----------------------------

    // ----- INSTANCE ATTRIBUTES -----

    // Context, session and sync controllers
    public Context context;
    /**
     * Shared by the command methods and StatusPollTask: holds the selected video, its last stored
     * status, the ad flags and any pending switch target.
     */
    public VideoSessionState session;
    /**
     * Created by init and set to null by shutdown; sendEvent, clearSelectedVideo, onForeground,
     * onBackground and the poll task check it for null before use.
     */
    public SyncClient syncClient;

    // Timer for video metrics and time update
    private Timer timer = null;
    /**
     * Monitor held by onAdCompleted while it clears session.isLive.
     */
    private final Object lock = new Object();

    // Belsario
    private Belsario belsario;

    // Ad Metrics
    private VideoMetricsTracker metricsTracker;
    /**
     * Reset to zero whenever a new video is selected.
     */
    private int videoTicks = 0;
    /**
     * Ensures trackAd runs once per ad: set after the first poll that sees an ad status, cleared
     * by onAdStart and by setSelectedVideo.
     */
    private boolean adMetricsSent = false;

    // Network state
    private BroadcastReceiver networkReceiver;

    // Home Screen
    private boolean onHomeScreen = false;
    /**
     * Makes the launch metric fire only on the first onResume seen by this instance.
     */
    private boolean launchTracked = false;

    // Control
    private boolean sdkActive = false;
    /**
     * Tracks the last LAN state so repeated connectivity broadcasts with the same state are
     * ignored.
     */
    private boolean lanConnected = false;
    /**
     * Set only by a successful config fetch; cleared by a failed fetch or by LAN loss in
     * processOffEvent.
     */
    private boolean configFetched = false;
    /**
     * Cleared when LAN or config is lost, because a sync connection cannot outlive them in this
     * state machine.
     */
    private boolean syncConnected = false;
    private boolean inForeground = false;
    /**
     * Counts reconnect attempts made by processOffEvent; every processOnEvent sets it back to
     * zero.
     */
    private int syncRetries = 0;
    /**
     * Default of 10 reconnect attempts between two on events; changed through setMaxSyncRetries.
     */
    private int maxSyncRetries = 10;

    // ------- INSTANCE METHODS -------

    private class ConnectivityReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Queries IDUtils for the current state instead of reading the broadcast extras, so
            // every broadcast is reduced to a connected or disconnected call that those methods
            // deduplicate.
            boolean connected = IDUtils.isConnectedToLAN();
            if (connected) {
                onLanConnected();
            } else {
                onLanDisconnected();
            }
        }
    }

    private void registerConnectivityReceiver() {
        networkReceiver = new ConnectivityReceiver();
        // Registered on the application context from init; shutdown unregisters it.
        context.registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    private void onLanConnected() {
        // Repeated connected broadcasts return here, so config is not fetched twice for one
        // connection.
        if (lanConnected) {
            return;
        }
        Logger.v(LOG_TAG, "LAN connected");
        lanConnected = true;
        // Requests the IPv6 address before processOnEvent starts the config fetch.
        ConfigManager.getInstance().fetchIPv6Address();
        processOnEvent();
    }

    private void onLanDisconnected() {
        if (!lanConnected) {
            return;
        }
        Logger.v(LOG_TAG, "LAN disconnected");
        lanConnected = false;
        // processOffEvent also clears configFetched and syncConnected because lanConnected is now
        // false.
        processOffEvent();
    }

    private void showWelcomePopover(WelcomeEvent welcomeEvent) {
        Logger.i(LOG_TAG, "Invoking welcome popover!");
        SignInPopoverManager.getInstance().show(welcomeEvent);
        // Records the sign-in metric after the popover is asked to show.
        ScreenMetricsTracker.trackScreenTVSignin(welcomeEvent);
    }

    // Private constructor
    private ScreenController() {
        // Production path: fresh session state and the Belsario singleton; the test constructor
        // below lets both be injected.
        this(new VideoSessionState(),
                Belsario.getInstance());
    }

    @VisibleForTesting
    ScreenController(VideoSessionState sessionState, Belsario belsario) {
        this.session = sessionState;
        this.belsario = belsario;
    }

    // Get instance method
    public static ScreenController getInstance() {
        // Created lazily; after releaseInstance the next call builds a new controller with empty
        // session state.
        if (instance == null) {
            instance = new ScreenController();
            Logger.d(LOG_TAG, "New instance of Screen Controller created");
        }
        return instance;
    }

    // Release instance
    public static void releaseInstance() {
        // Stops the current instance's sync client before dropping the reference.
        if (instance != null && instance.syncClient != null) {
            instance.syncClient.stop();
        }
        instance = null;
    }

    public boolean isOnHomeScreen() {
        return onHomeScreen;
    }

    // Init
    public void init(@NonNull Application application, @NonNull String appKey, @NonNull BelsarioOptions options)
    {
        Logger.v(LOG_TAG, "In Screen Controller init");
        // Clears session data and every control flag so a repeated init starts again from the LAN
        // check.
        session.resetAll();
        sdkActive = false;
        lanConnected = false;
        configFetched = false;
        syncConnected = false;
        inForeground = false;
        // Keeps the application context, which lives as long as the process rather than one
        // activity.
        context = application.getApplicationContext();
        syncClient = new SyncClient(options.useDeviceIPSyncChannel());
        Environment.init(application);
        URLMode urlMode = options.isProduction() ? URLMode.PRODUCTION : URLMode.STAGING;
        // A non-empty proxy host overrides the production or staging choice; for example
        // isProduction true with a proxy host set still yields PROXY_HOST.
        if (!TextUtils.isEmpty(options.getConfigServiceProxyHost())) {
            urlMode = URLMode.PROXY_HOST;
        }
        Logger.v(LOG_TAG,"Initializing config manager without fetch with URLMode=" + urlMode);

        // Config is only initialised here; the fetch is deferred until processOnEvent runs with
        // the LAN connected.
        ConfigManager.getInstance().initWithoutFetch(context, appKey, false, false, urlMode, options.getConfigServiceProxyHost());
        ScreenMetricsTracker.initialize(options.getCustomMetricsAttributes());
        DiscoveryManager.getInstance().init(application);
        AppStateMonitor.getInstance().addListener(this);
        registerConnectivityReceiver();
        // Because lanConnected was just reset to false, the connected branch always runs
        // onLanConnected fully, while the disconnected branch returns at once without touching
        // sync.
        if (IDUtils.isConnectedToLAN()) {
            onLanConnected();
        } else {
            onLanDisconnected();
        }
    }

    public void shutdown() {
        // Stops both the metrics tracker and the status poll task, which share this timer.
        if (timer != null) {
            timer.cancel();
        }
        if (syncClient != null) {
            syncClient.stop();
            syncClient = null;
        }
        ConfigManager.removeInstance();
        AppStateMonitor.getInstance().removeListener(this);
        if (context != null) {
            // context is only non-null after init, which also registered networkReceiver.
            context.unregisterReceiver(networkReceiver);
        }
    }

    public void onForeground() {
        // Guards against duplicate foreground notifications reaching the sync client.
        if (inForeground) {
            return;
        }
        Logger.d(LOG_TAG, "App is in foreground");
        inForeground = true;
        if (syncClient != null) {
            syncClient.onAppForeground();
        }
    }

    public void onBackground() {
        if (!inForeground) {
            return;
        }
        Logger.d(LOG_TAG, "App is in background");
        inForeground = false;
        if (syncClient != null) {
            syncClient.onAppBackground();
        }
    }

    public void onResume() {
        // The checker inspects the visible activity to decide whether it is the home screen and to
        // supply the launch parameter.
        HomeActivityChecker checker = new HomeActivityChecker();
        Activity activity = AppStateMonitor.getInstance().getVisibleActivity();
        Logger.d(LOG_TAG, "onResume - visible activity = " + activity);
        checker.check(activity);
        onHomeScreen = checker.isHomeActivity();
        // The first resume the controller sees is reported as the launch; later resumes only
        // refresh onHomeScreen.
        if (!launchTracked) {
            // the first resume the SDK sees is the app's launch
            launchTracked = true;
            ScreenMetricsTracker.trackScreenLaunched(onHomeScreen, checker.getLaunchParam());
        }
    }

    public void onPause() {
    }

    public void onSyncConnected() {
        // Duplicate connected notifications return here so processOnEvent is not re-entered for
        // the same connection.
        if (syncConnected) {
            return;
        }
        Logger.v(LOG_TAG, "SYNC connected");
        syncConnected = true;
        processOnEvent();
    }

    public void onSyncDisconnected() {
        if (!syncConnected) {
            return;
        }
        Logger.v(LOG_TAG, "SYNC disconnected");
        syncConnected = false;
        processOffEvent();
    }

    /**
     * Advances the readiness chain by one step per call; for example LAN up fetches config, a
     * successful fetch calls back here and connects sync, and a later onSyncConnected calls back
     * here again to activate the SDK.
     */
    public void processOnEvent() {
        Logger.v(LOG_TAG, "In ProcessOnEvent LAN=" + lanConnected + " Config=" + configFetched + " Sync=" + syncConnected);
        // Any on event restarts the sync retry budget.
        syncRetries = 0;
        if (!lanConnected) {
            Logger.w(LOG_TAG, "SHOULD NOT HAPPEN - got ON message when not connected");
            return;
        }

        if (lanConnected && !configFetched) {
            Logger.d(LOG_TAG, "Fetching config ...");
            // Asynchronous: the success callback re-enters processOnEvent to start the sync step,
            // and the failure callback goes through processOffEvent, which stops at the config
            // check.
            ConfigManager.getInstance().fetchConfigInfo(new ICommandCallback<SDKMode>() {
                @Override
                public void onSuccess(SDKMode sdkMode) {
                    Logger.d(LOG_TAG, "Successfully fetched config.");
                    configFetched = true;
                    Logger.d(LOG_TAG, "Initializing metrics adapter post config...");
                    ScreenMetricsTracker.initPostConfig();
                    processOnEvent();
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.d(LOG_TAG, "Failed fetching config");
                    configFetched = false;
                    processOffEvent();
                }
            });
        } else if (lanConnected && configFetched && !syncConnected) {
            Logger.v(LOG_TAG, "Connecting to sync ...");
            // Only starts the connection; the next step runs when onSyncConnected is called.
            syncClient.connect();
        } else if (lanConnected && configFetched && syncConnected) {
            Logger.v(LOG_TAG, "Activating SDK ...");
            // All three conditions hold, so the controller starts receiving volume, ad and video
            // callbacks from the adapter chain.
            sdkActive = true;
            Belsario.getInstance().getAdapterChain().setVolumeStatusListener(this);
            Belsario.getInstance().getAdapterChain().setAdStatusListener(this);
            Belsario.getInstance().getAdapterChain().setVideoStatusListener(this);
        }
    }

    public void processOffEvent() {
        // Listeners are detached first so no callback arrives while the SDK is marked inactive.
        Belsario.getInstance().getAdapterChain().setVolumeStatusListener(null);
        Belsario.getInstance().getAdapterChain().setAdStatusListener(null);
        Belsario.getInstance().getAdapterChain().setVideoStatusListener(null);
        sdkActive = false;
        // LAN loss invalidates both later steps, forcing a new config fetch and sync connect on
        // reconnection.
        if (!lanConnected) {
            Logger.v(LOG_TAG, "Disabling Belsario Screen SDK (not connected to LAN)!");
            configFetched = false;
            syncConnected = false;
        }

        // Without config there is nothing to reconnect to, so no sync retry is made.
        if (!configFetched) {
            Logger.v(LOG_TAG, "Disabling Belsario Screen SDK (config not fetched)!");
            syncConnected = false;
            return;
        }

        // Retries sync while the budget lasts; with the default 10, the eleventh off event since
        // the last on event stops reconnecting.
        if (!syncConnected && syncRetries < maxSyncRetries) {
            Logger.v(LOG_TAG, "OnProcessOFF Connecting to sync again");
            syncClient.connect();
            syncRetries++;
        }
    }

    public boolean isSdkActive() {
        return sdkActive;
    }

    public boolean isConfigFetched() {
        return configFetched;
    }

    // -----------------------------------
    // ----- probe settable methods -----
    // -----------------------------------

    public void setSelectedVideo(VideoInfo videoInfo)
    {
        // Cancel any task that is sending player
        // status of a previously set video
        Logger.v(LOG_TAG, "\nIn setSelectedVideo " + videoInfo);
        // Clears per-video counters so metrics from the previous video do not carry over.
        adMetricsSent = false;
        videoTicks = 0;
        session.setVideoInfo(videoInfo);
        // Cancelling the old timer stops its metrics and poll tasks, so only one pair runs at a
        // time.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        metricsTracker = new VideoMetricsTracker(videoInfo);
        // Metrics tracker first runs after 1 ms, then every 500 ms; both tasks share the timer's
        // single thread.
        timer.schedule(metricsTracker, 1L, 500L);
        // Fixed-rate polling starting at once, every 750 ms, pushes status to the sync client.
        timer.scheduleAtFixedRate(new StatusPollTask(), 0, STATUS_UPDATE_INTERVAL_MS);
    }

    public void clearSelectedVideo()
    {
        // --- Set player status to INTERRUPTED
        Logger.v(LOG_TAG, "\nIn clearSelectedVideo ");
        // Builds an INTERRUPTED copy of the stored status as the final status for this video.
        VideoStatus videoStatus = session.getVideoStatus();
        if (null != videoStatus) {
            videoStatus = new VideoStatus(videoStatus);
            videoStatus.mPlaybackStatus = PlaybackStatus.INTERRUPTED;
            session.setVideoStatus(videoStatus);

            // Reads the status back from the session, so the value sent is what the session holds;
            // a ZOMBIED result is not sent again.
            VideoStatus videoStatusAdjusted = session.getVideoStatus();
            VideoInfo videoInfo = session.getVideoInfo();
            Logger.d(LOG_TAG, "Sending sign off message " + videoStatusAdjusted.toString());
            if (null != syncClient) {
                // If video already zombied no need to send message again
                if (videoStatusAdjusted.mPlaybackStatus != PlaybackStatus.ZOMBIED) {
                    syncClient.sendVideoStatus(videoInfo, videoStatusAdjusted, null, new ICommandCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {

                        }

                        @Override
                        public void onFailure(BelsarioError belsarioError) {

                        }
                    });
                }
            }
        }

        // --- Reset timer

        if (null != timer) {
            // Stops polling before the session is reset so the poll task does not report a cleared
            // video.
            timer.cancel();
            timer = null;
        }

        session.resetCurrentVideo();

        // A switch target stored by startVideo while another video was active is started here from
        // its saved position, then cleared.
        if (session.switchVideo != null) {
            Logger.i(LOG_TAG, "Switching to next video");
            startVideo(session.switchVideo.copy(), session.switchPosition);
            session.resetSwitchVideo();
        }
    }


    // -----------------------
    // ----- listeners -----
    // -----------------------

    @Override
    public void onLoadEvent() {
        Logger.v(LOG_TAG, "In onLoadEvent");
    }

    @Override
    public void onBufferingEvent() {
        Logger.v(LOG_TAG, "In onBufferingEvent");
    }

    @Override
    public void onPausedEvent() {
        Logger.v(LOG_TAG, "In onPausedEvent");
    }

    @Override
    public void onFinishedEvent() {
        Logger.v(LOG_TAG, "In onFinishedEvent");
    }

    @Override
    public void onFailedEvent() {
        Logger.v(LOG_TAG, "In onFailedEvent");
    }

    @Override
    public void onAdPodStart() {
        Logger.v(LOG_TAG, "In onAdPodStart");
        // Marks the ad pod as in progress on the shared session.
        session.isAdPlaying = true;
    }

    @Override
    public void onAdPodEnd() {
        Logger.v(LOG_TAG, "In onAdPodEnd");
        session.isAdPlaying = false;
    }

    @Override
    public void onAdStart(String guid) {
        Logger.v(LOG_TAG, "In onStart");
        // session.isLive makes StatusPollTask report PAUSED_BY_AD with the adapter's ad status.
        session.isLive = true;
        // Allows the next poll to record this ad in the metrics tracker.
        adMetricsSent = false;
    }

    @Override
    public void onAdFirstQuartile() {
    }

    @Override
    public void onAdMidPoint() {
    }

    @Override
    public void onAdThirdQuartile() {
    }

    @Override
    public void onAdCompleted() {
        Logger.v(LOG_TAG, "In onComplete");
        synchronized (lock) {
            // Ends ad reporting; the next poll reports the video's own status again.
            session.isLive = false;
        }
    }

    @Override
    public void onVolumeChanged(float volume) {
        Logger.v(LOG_TAG, "In onVolumeChange");
    }

    public void onSessionIdle() {
    }

    // ---------------------------------------------------
    // ----- Receiver -> SDK -----
    // ---------------------------------------------------

    /**
     * Start playback
     *
     * @param videoInfo
     */
    public void startVideo(final VideoInfo videoInfo, int startPosition)
    {
        Logger.v(LOG_TAG, "In start " + videoInfo);
        // Without an app adapter there is no player to start, so the command is dropped.
        if (Belsario.getInstance().getAppAdapter() == null) {
            Logger.w(LOG_TAG, "Ignoring start, app adapter is not set!");
            return;
        }
        // Active playback is either left alone when the same video is requested or stopped with
        // reason 102 after storing the new video, which clearSelectedVideo later starts.
        if (session.isPlaybackActive()) {
            VideoInfo currentVideoInfo = session.getVideoInfo();
            if (currentVideoInfo.equals(videoInfo)) {
                Logger.w(LOG_TAG, "Ignoring start, same video is already playing");
                return;
            }
            Logger.d(LOG_TAG, "Stopping current video before switching to a new one");
            session.switchVideoInfo(videoInfo, startPosition);
            // Stop reason: switching to another video
            stopVideo(102);
            return;
        }
        // The adapter's start runs on the UI thread with the activity visible at that moment.
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                if (videoInfo !=  null) {
                    Logger.d(LOG_TAG, "Calling start() on app adapter for video = " + videoInfo.getGUID());
                }
                Activity visibleActivity = AppStateMonitor.getInstance().getVisibleActivity();
                Log.i(LOG_TAG, "Invoke start with visible activity = " + visibleActivity);
                Belsario.getInstance().getAppAdapter().start(visibleActivity, videoInfo, startPosition);
            }
        });
    }

    /**
     * If paused, resume playback
     */
    public void resumePlayback()
    {
        // No stored status means no video is selected, so there is nothing to resume.
        if (session.getVideoStatus() == null) {
            return;
        }
        // Resumes only from a user pause; ad pauses and other states are left unchanged.
        if (session.getVideoStatus().mPlaybackStatus == PlaybackStatus.PAUSED_BY_USER) {
            AsyncManager.runOnUI(new Runnable() {
                @Override
                public void run() {
                    Belsario.getInstance().getAdapterChain().play();
                }
            });
        }
    }

    /**
     * If playing, pause playback
     */
    public void pausePlayback()
    {
        if (session.getVideoStatus() == null) {
            return;
        }
        // Pauses only while playing or buffering.
        if (session.getVideoStatus().mPlaybackStatus == PlaybackStatus.PLAYING ||
                session.getVideoStatus().mPlaybackStatus == PlaybackStatus.BUFFERING) {

            AsyncManager.runOnUI(new Runnable() {
                @Override
                public void run() {
                    Belsario.getInstance().getAdapterChain().pause();
                }
            });
        }

    }

    /**
     * Stop playback and reset state
     */
    public void stopVideo(final int reason)
    {
        // Stop is sent to the adapter chain of the injected belsario instance only while playback
        // is active.
        if (session.isPlaybackActive()) {
            Logger.v(LOG_TAG, "Calling stop");
            AsyncManager.runOnUI(new Runnable() {
                @Override
                public void run() {
                    belsario.getAdapterChain().stop(reason);
                }
            });
        } else {
            Logger.w(LOG_TAG, "Got stop command when video is not playing!");
        }
    }

    /**
     * Seek to provided position
     */
    public void seekTo(int seekPositionOrig)
    {
        // Seeks need an active video whose stored duration is known.
        if (!session.isPlaybackActive()) {
            return;
        }
        long videoTime = session.getVideoStatus().getDuration();
        // Accepts 0 through duration inclusive; for example with duration 120000 a request for
        // 130000 is ignored.
        if ((seekPositionOrig < 0 || seekPositionOrig > videoTime)) {
            return;
        }
        if (Belsario.getInstance().getAdapterChain() == null) {
            return;
        }

        // Seek only when in a valid state
        final int seekPosition;
        if (session.getVideoStatus().mPlaybackStatus == PlaybackStatus.PAUSED_BY_USER
                || session.getVideoStatus().mPlaybackStatus == PlaybackStatus.BUFFERING
                || session.getVideoStatus().mPlaybackStatus == PlaybackStatus.PLAYING) {

            // Below KitKat, a forward seek up to 60000 ms from a positive position is moved out:
            // position 10000 and target 40000 give 70000, while target 80000 (jump 70000) is kept
            // as is.
            boolean needWindowCorrection = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && session.getVideoStatus().getPosition() > 0
                    && seekPositionOrig > session.getVideoStatus().getPosition()
                    && (seekPositionOrig - session.getVideoStatus().getPosition()) <= SEEK_WINDOW_MS;

            if (needWindowCorrection) {
                seekPosition = session.getVideoStatus().getPosition() + SEEK_WINDOW_MS;
            } else {
                seekPosition = seekPositionOrig;
            }
        } else {
            Logger.v(LOG_TAG, "Ignoring seek due to wrong state!");
            return;
        }
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                // Widened to long for the adapter chain's seek call.
                Belsario.getInstance().getAdapterChain().seek((long) seekPosition);
            }
        });
    }

    /**
     * Turn volume up
     */
    public void volumeUp()
    {
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                // Steps volume up by 0.1 and clamps at 1.0; for example 0.95 becomes 1.0.
                float volume = Belsario.getInstance().getAdapterChain().getVolume();
                volume += 0.1f;
                volume = Math.min(volume, 1.0f);
                Belsario.getInstance().getAdapterChain().setVolume(volume);
            }
        });
    }

    /**
     * Turn volume down
     */
    public void volumeDown()
    {
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                // Steps volume down by 0.1 and clamps at 0.0; for example 0.05 becomes 0.0.
                float volume = Belsario.getInstance().getAdapterChain().getVolume();
                volume -= 0.1f;
                volume = Math.max(volume, 0.0f);
                Belsario.getInstance().getAdapterChain().setVolume(volume);
            }
        });
    }

    /**
     * Mute
     */
    public void mute()
    {
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                Belsario.getInstance().getAdapterChain().setMute();
            }
        });
    }

    public void onCustomEvent(CustomEvent event) {
        Logger.i(LOG_TAG, "Received custom event = " + event.toString());
        String eventType = event.getEventType();
        // A sign-in event type, compared without case, also opens the welcome popover.
        if (eventType != null && eventType.equalsIgnoreCase("tv.belsario.homesign.signin")) {
            WelcomeEvent welcomeEvent = new WelcomeEvent();
            welcomeEvent.parse(event.getEventData());
            showWelcomePopover(welcomeEvent);
        }
        // Every custom event is dispatched to the event manager, including sign-in events.
        Belsario.getInstance().getEventManager().dispatchEvent(event);
    }

    public void sendEvent(@NonNull final String eventType, @NonNull final JSONObject eventData){
        Logger.d(LOG_TAG, "send event = " + eventType + " with data = " + eventData + " - sync controller = " + syncClient);
        // Before init or after shutdown the event is dropped without error.
        if (syncClient != null) {
            syncClient.sendEvent(eventType, eventData);
        }
    }

    public VideoStatus currentVideoStatus() {
        VideoInfo currentVideoInfo = session.getVideoInfo();
        VideoStatus currentVideoStatus = session.getVideoStatus();
        // Returns null until a video and status are stored; otherwise asks the adapter chain for
        // live status.
        if (currentVideoInfo == null || currentVideoStatus == null) {
            return null;
        }
        return Belsario.getInstance().getAdapterChain().getVideoStatus();
    }

    /**
     * Runs on the timer thread and posts all work to the UI thread, where the adapter chain and
     * session are read.
     */
    private final class StatusPollTask extends TimerTask {

        @Override
        public void run()
        {
            AsyncManager.runOnUI(new Runnable() {
                @Override
                public void run()
                {
                    VideoStatus lastReportedVideoStatus = null;
                    VideoInfo videoInfo = session.getVideoInfo();
                    VideoStatus currentVideoStatus = session.getVideoStatus();
                    if (videoInfo == null || currentVideoStatus == null) {
                        return;
                    }
                    AdStatus adStatus = null;
                    // During an ad the video's status is reported as PAUSED_BY_AD together with
                    // the ad status.
                    if (session.isLive) {
                        lastReportedVideoStatus = new VideoStatus(currentVideoStatus);
                        lastReportedVideoStatus.mPlaybackStatus = PlaybackStatus.PAUSED_BY_AD;
                        adStatus = Belsario.getInstance().getAdapterChain().getAdStatus();
                        if (adStatus != null) {
                            Logger.v(LOG_TAG, "[AD STATUS] " + adStatus.toString());
                        }
                    } else if (session.isVideoSet) {
                        // Outside ads, live adapter status is used once the session marks a video
                        // as set.
                        VideoStatus videoStatus = currentVideoStatus();
                        if (videoStatus != null) {
                            lastReportedVideoStatus = videoStatus;
                        }
                    }
                    if (lastReportedVideoStatus == null) {
                        Logger.w(LOG_TAG, "UPDATED video status is null");
                        return;
                    }
                    Logger.v(LOG_TAG, "[VIDEO STATUS - BEFORE] " + lastReportedVideoStatus.toString());
                    // Stores the new status and reads it back so the rest of the pass uses the
                    // session's stored value.
                    session.setVideoStatus(lastReportedVideoStatus);
                    VideoStatus videoStatus = session.getVideoStatus();
                    if (videoStatus == null) {
                        Logger.v(LOG_TAG, "[VIDEO STATUS - AFTER] NULL");
                        return;
                    }
                    // Works on a copy so the sent and tracked status is a separate object from the
                    // session's.
                    videoStatus = new VideoStatus(videoStatus);
                    Logger.v(LOG_TAG, "[VIDEO STATUS - AFTER] " + videoStatus.toString());
                    // UNKNOWN status is not forwarded.
                    if(videoStatus.mPlaybackStatus == PlaybackStatus.UNKNOWN) {
                        Logger.d(LOG_TAG, "[VIDEO STATUS - VOID] Not sending video status unknown");
                        return;
                    }
                    if(videoStatus.mPlaybackStatus == PlaybackStatus.ZOMBIED) {
                        // A zombied player is removed from the adapter chain and its status is not
                        // sent.
                        Belsario.getInstance().removeCurrentAdapter();
                        Logger.d(LOG_TAG, "[VIDEO STATUS - VOID] Not sending video status zombied");
                        return;
                    }

                    if (syncClient != null) {
                        // Send result is not used; the next poll sends a fresh status anyway.
                        syncClient.sendVideoStatus(videoInfo, videoStatus, adStatus, new ICommandCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean success) {

                            }

                            @Override
                            public void onFailure(BelsarioError error) {

                            }
                        });
                        if (null != metricsTracker) {
                            metricsTracker.onVideoStatus(videoStatus);
                            // adMetricsSent limits ad tracking to the first poll after each
                            // onAdStart or new video.
                            if (null != adStatus && !adMetricsSent) {
                                adMetricsSent = true;
                                metricsTracker.trackAd(adStatus.mGUID, adStatus.getDuration());
                            }
                        }
                    }
                }
            });
        }
    }

    public void setMaxSyncRetries(int retries) {
        // Takes effect on the next processOffEvent; zero disables sync reconnect attempts.
        maxSyncRetries = retries;
    }
}
