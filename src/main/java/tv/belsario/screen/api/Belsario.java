package tv.belsario.screen.api;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import org.json.JSONObject;

import init.factory.InitChainBuilder;
import tv.belsario.metrics.BelsarioMetricsProvider;
import tv.belsario.screen.api.adapter.BasePhysicalRemoteAdapter;
import tv.belsario.screen.api.adapter.DefaultAdapter;
import tv.belsario.screen.api.adapter.IAppAdapter;
import tv.belsario.screen.api.adapter.PhysicalRemoteAdapter;
import tv.belsario.screen.api.adapter.PhysicalRemoteAdapterWithStop;
import tv.belsario.screen.api.adapter.VZBAdapter;
import tv.belsario.screen.api.adapter.VZBBaseAdapter;
import tv.belsario.screen.api.adapter.BelsarioAppAdapter;
import tv.belsario.screen.api.adapter.BelsarioPlayerAdapter;
import tv.belsario.screen.api.event.BelsarioEventManager;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.screen.api.session.bicast.BelsarioBicastSessionManager;
import tv.belsario.screen.controller.ScreenController;
import tv.belsario.screen.init.base.InitDelegate;
import tv.belsario.screen.init.state.InitState;
import tv.belsario.screen.sync.SyncClient;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

/**
 * Main Belsario class representing the SDK.
 */
public class Belsario {

    private final static String LOG_TAG = "VZBSDK_Belsario";

    private static Belsario instance = null;

    private BelsarioEventManager eventManager = null;

    private BelsarioOptions.LoggingPreference loggingPreference;
    private boolean loggingConfigured = false;

    private Application application;
    private Activity activity;

    // true while player adapters are in use, false once a video adapter is set
    private boolean playerMode = true;

    private VZBAdapter defaultAdapter;
    private VZBAdapter chainHead;

    // physical remote adapter
    private BasePhysicalRemoteAdapter physicalRemoteAdapter;

    private VZBAdapter videoAdapter;

    private VZBAdapter adAdapter;

    private BelsarioBicastSessionManager bicastSessionManager;

    @NonNull
    private InitDelegate initDelegate;

    /**
     * Gets the singleton instance of Belsario SDK.
     *
     * @return singleton instance of Belsario.
     */
    public static Belsario getInstance() {
        if (instance == null) {

            // Created on first use.
            instance = new Belsario();
        }

        return instance;
    }

    private Belsario() {

        // The chain starts as DefaultAdapter alone; the remote adapter with stop support is then
        // pushed above it, giving PhysicalRemoteAdapterWithStop -> DefaultAdapter. activity is
        // still null, so no activity is set on it.
        this.initDelegate = new InitChainBuilder().buildInitChain();

        defaultAdapter = new DefaultAdapter();
        chainHead = defaultAdapter;
        setPhysicalRemoteAdapter(true);

        Logger.d(LOG_TAG, "Initialized Belsario with adapters");
        logAdapterChain();
    }

    /**
     * Sets Belsario player adapter into Belsario adapter chain.
     * <p>
     * Please note that current implementation is NOT thread-safe and you should avoid calling this method from
     * multiple threads.
     * <p>
     * Usage Example:
     * <pre>
     *     //create video information representing the current video
     *     VideoInfo videoInfo = new VideoInfo();
     *     videoInfo.setId("99999");
     *     videoInfo.setTitle("Test Video");
     *     videoInfo.setDesc("Test Video Desc");
     *     videoInfo.setImageUrl("https://picsum.photos/id/795/200/400");
     *     videoInfo.setContentType("vod");
     *     videoInfo.setPositionInMillis(0);
     *     videoInfo.setDurationInMillis(300000);
     *     //also attach your custom video info that you'd like to have passed with the session
     *     JSONObject appVideoInfo = new JSONObject();
     *     appVideoInfo.put("kDeepLinkKey", "kDeepLinkValue");
     *     videoInfo.setAppVideoInfo(appVideoInfo);
     *
     *     //create the player adapter that implements the contract between Belsario and your player
     *     DemoVideoPlayerAdapter videoPlayerAdapter = new DemoVideoPlayerAdapter();
     *
     *     //now set the player adapter
     *     Belsario.getInstance().setPlayerAdapter(videoInfo, videoPlayerAdapter);
     * </pre>
     *
     * @param videoInfo details about the current video that need to be passed to the screen during a session
     * @param playerAdapter adapter that implements the Belsario player contract
     */
    public void setPlayerAdapter(VideoInfo videoInfo, BelsarioPlayerAdapter playerAdapter) {
        if (!ScreenController.getInstance().isConfigFetched()) {
            Logger.v(LOG_TAG, "Ignoring setPlayerAdapter API call as the SDK not ready yet or it's disabled");
            return;
        }

        if (playerAdapter == null) {
            Logger.e(LOG_TAG, "setPlayerAdapter called with null adapter");
            return;
        }

        // Makes removeCurrentAdapter remove player adapters rather than the video adapter.
        playerMode = true;

        Logger.d(LOG_TAG, "setPlayerAdapter with video: " + videoInfo);

        // Removes player adapters from an earlier call but keeps the selected video, which is
        // replaced below.
        reloadPlayerAdapters(false);

        Activity visibleActivity = AppStateMonitor.getInstance().getVisibleActivity();

        Log.i(LOG_TAG, "setPlayerAdapter - visible activity = " + visibleActivity );

        // Set activity from AppStateMonitor if it is not already set
        VZBAdapter adapter = playerAdapter;
        // This runs before addAdapter so it walks only the given chain; once linked, it could
        // reach player adapters already in the SDK chain. It stops at the first adapter that is
        // not a BelsarioPlayerAdapter.
        while (adapter instanceof BelsarioPlayerAdapter) {
            BelsarioPlayerAdapter chainedPlayerAdapter = (BelsarioPlayerAdapter) adapter;
            if (chainedPlayerAdapter.getActivity() == null) {
                // visibleActivity may itself be null when no activity is visible.
                chainedPlayerAdapter.setActivity(visibleActivity);
                Logger.w(LOG_TAG, "Setting current activity automatically");
            }

            adapter = adapter.getNext();
        }

        addAdapter(playerAdapter);

        Logger.d(LOG_TAG, "After setPlayerAdapters");
        logAdapterChain();

        Logger.d(LOG_TAG, "Invoking setSelectedVideo() video = " + videoInfo);
        ScreenController.getInstance().setSelectedVideo(videoInfo);
    }

    @Deprecated // Use resetPlayerAdapter instead
    public void removePlayerAdapter() {
        resetPlayerAdapter();
    }

    /**
     * Removes the player adapters from the adapter chain and clears the selected video.
     */
    public void resetPlayerAdapter() {
        reloadPlayerAdapters(true);
    }

    /**
     * <pre>
     * Stores the {@link Application} instance and attaches it to the init chain.
     *
     * The best place to call this is in onCreate method of your {@link Application} class like:
     *
     * <code>
     * public class BelsarioDemoApp extends Application {
     *
     * onCreate() {
     *     super.onCreate();
     *     Belsario.getInstance().setApplication(this);
     * }
     * }
     * </code>
     * </pre>
     *
     * @param application instance of your application.
     */
    public void setApplication(@NonNull Application application) {
        // Throws rather than ignoring null, since initialize depends on the stored application.
        if (application != null) {
            this.application = application;
            initDelegate.attachApplication(application);
        } else {
            Log.e(LOG_TAG, "setApplication called with null application instance");
            throw new RuntimeException("Call setApplication with a non null application instance");
        }
    }

    /**
     * Initializes Belsario SDK with details, using the application set by setApplication.
     *
     * @param appId to associate with this session
     * @param appAdapter implementing the Belsario App Adapter contract
     * @param options specifying user customizable options
     */
    public void initialize(@NonNull String appId,
                           @NonNull BelsarioAppAdapter appAdapter,
                           @Nullable BelsarioOptions options) {

        // setApplication must run first; without it this throws instead of returning.
        if (application == null) {
            Log.e(LOG_TAG, "Call setApplication API from Application onCreate before using initialize(String, BelsarioAppAdapter, BelsarioOptions) API");
            throw new RuntimeException("Call setApplication from Application onCreate before using this API");
        }

        // Null options fall back to production with the device IP sync channel enabled.
        if (options == null) {
            /**
             * Default options
             */
            initialize(application, appId, appAdapter);
        }
        else {
            initialize(application, appId, appAdapter, options);
        }
    }

    /**
     * Initializes Belsario SDK with details, with production and device IP sync channel enabled.
     *
     * @param application current application instance
     * @param appId to associate with this session
     * @param appAdapter implementing the Belsario App Adapter contract
     */
    public void initialize(@NonNull Application application,
            @NonNull String appId, @NonNull
            BelsarioAppAdapter appAdapter) {

        /**
         * Default options
         */
        initialize(application, appId, appAdapter, new BelsarioOptions.Builder()
                .enableProduction(true)
                .setUseDeviceIPSyncChannel(true)
                .build());
    }

    /**
     * Initializes Belsario SDK with application and belsario options.
     *
     * @param application current application instance
     * @param appId to associate with this session
     * @param appAdapter implementing the Belsario App Adapter contract
     * @param belsarioOptions to store customizable user options
     */
    public void initialize(@NonNull Application application,
                           @NonNull String appId,
                           @NonNull BelsarioAppAdapter appAdapter,
                           @NonNull BelsarioOptions belsarioOptions) {

        Logger.i(LOG_TAG, "Initializing Belsario SDK with appId=" + appId);

        // The physical remote adapter set by the constructor is dropped here and stays out of the
        // chain until setPhysicalRemoteAdapter is called again.
        removePhysicalRemoteAdapter();

        init(application, appId, appAdapter, belsarioOptions);
    }

    /**
     * Checks to see if app was launched by Belsario (instead of the user manually launching the app).
     *
     * @return true if app was launched by Belsario.
     */
    public boolean wasAppLaunchedByBelsario() {

        return ScreenController.getInstance().isOnHomeScreen();
    }

    /**
     * Disables logging.
     */
    public void disableLogging() {
        loggingConfigured = true;
        loggingPreference = BelsarioOptions.LoggingPreference.DISABLE ;
    }

    /**
     * Enables info level logging.
     */
    public void enableLogging() {
        loggingConfigured = true;
        loggingPreference = BelsarioOptions.LoggingPreference.ENABLE_INFO_LEVEL;
    }

    /**
     * Enables verbose logging.
     */
    public void enableVerboseLogging() {
        loggingConfigured = true;
        loggingPreference = BelsarioOptions.LoggingPreference.ENABLE_VERBOSE_LEVEL;
    }

    /**
     * @deprecated
     * It requires {@link Application} instance additionally.
     */
    @Deprecated
    public void init(@NonNull Application application,
                     @NonNull String appId,
                     @NonNull IAppAdapter appAdapter) {

        // This older path defaults the device IP sync channel to false, unlike initialize, which
        // turns it on.
        this.init(application, appId, appAdapter, true, false);
    }

    public void init(@NonNull Application application,
                     @NonNull String appId,
                     @NonNull IAppAdapter appAdapter,
                     boolean isAppProduction) {

        this.init(application, appId, appAdapter, isAppProduction, false);
    }

    @Deprecated
    public void init(@NonNull Application application,
                     @NonNull String appId,
                     @NonNull IAppAdapter appAdapter,
                     boolean isAppProduction,
                     boolean ignoreMulticast) {
        init(application, appId, appAdapter, new BelsarioOptions.Builder()
                .enableProduction(isAppProduction)
                .setUseDeviceIPSyncChannel(ignoreMulticast)
                .build());
    }

    public void init(@NonNull Application application,
                     @NonNull String appId,
                     @NonNull IAppAdapter appAdapter,
                     @NonNull BelsarioOptions belsarioOptions) {

        Log.i(LOG_TAG, "Init API invoked");

        // The logging methods only record a preference; it reaches the SDK here, overriding the
        // one in belsarioOptions, so they must be called before init to take effect.
        if (loggingConfigured && belsarioOptions != null) {
            belsarioOptions.setLoggingPreference(loggingPreference);
        }

        // Metrics are initialized before the core so that init-time events can be recorded.
        BelsarioMetricsProvider.INSTANCE.getBelsarioMetrics().init(false, application);

        // Created before initCore so the success callback can reach it. It is initialized only if
        // the sync client exists by then, and every init call replaces it.
        bicastSessionManager = new BelsarioBicastSessionManager();

        initDelegate.initCore(application, appId, appAdapter, belsarioOptions, new ICommandCallback<Void>() {
            @Override
            public void onSuccess(Void arg) {
                Logger.i(LOG_TAG, "Belsario SDK initialized successfully");

                SyncClient syncClient = ScreenController.getInstance().syncClient;
                if (syncClient != null) {
                    bicastSessionManager.initialize(syncClient);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.e(LOG_TAG, "Failed to initialize Belsario SDK: " + error);
            }
        });

        // Assigned only after initCore returns, so a callback run synchronously inside initCore
        // still sees the previous event manager, or null on the first init.
        eventManager = new BelsarioEventManager();

        eventManager.setAppAdapter(appAdapter);
    }

    public void release() {
        // Only ScreenController is shut down; the adapter chain, the managers and this singleton
        // stay as they are.
        ScreenController.getInstance().shutdown();
        ScreenController.releaseInstance();
    }

    /**
     * @return top most adapter in Belsario adapter chain
     */
    public VZBBaseAdapter getAdapterChain() {
        return chainHead;
    }

    @Nullable
    public IAppAdapter getAppAdapter() {
        return initDelegate.getAppAdapter();
    }

    @NonNull
    public InitState getInitState() {
        return this.initDelegate.getInitState();
    }

    @Nullable
    public BelsarioBicastSessionManager getBicastSessionManager() {
        return bicastSessionManager;
    }

    @Nullable
    public BelsarioEventManager getEventManager() {
        return eventManager;
    }

    /**
     * Adds custom attributes to the metrics events sent by the SDK.
     */
    public void addCustomEventAttributes(@NonNull JSONObject customAttributes) {

        // Null is logged and ignored rather than thrown.
        if (customAttributes != null) {
            BelsarioMetricsProvider.INSTANCE.getBelsarioMetrics().addCustomAttributes(customAttributes);
        }
        else {
            Logger.w(LOG_TAG,"Custom attributes are null, cannot send them");
        }
    }

    /**
     * Adds a adapter or adapter chain to top of adapter chain.
     *
     * @param adapter or adapter chain
     */
    public void addAdapter(VZBAdapter adapter) {
        // Prepends the whole chain ending at adapter.getLast(); adapter must be non-null.
        adapter.getLast().setNext(chainHead);
        chainHead = adapter;

        Logger.v(LOG_TAG, "After addAdapter");
        logAdapterChain();
    }

    public void removeAdapter(VZBAdapter adapter) {
        VZBAdapter current = chainHead;
        VZBAdapter prev = null;

        while (current != null) {

            Logger.v(LOG_TAG, " current = " + (current != null ? current.getClass().getSimpleName() : "NULL"));
            logAdapterChain();

            // Matches by identity and unlinks only the first occurrence, then clears its next link
            // so it no longer points into the chain. Nothing happens if the adapter is absent.
            if (current == adapter) {
                if (prev != null) {
                    prev.setNext(current.getNext());
                    current.setNext(null);
                } else {
                    chainHead = current.getNext();
                    current.setNext(null);
                }

                return;
            } else {
                Logger.v(LOG_TAG, " current adapter's base = " + (current != null && current.getNext() != null ? current.getNext().getClass().getSimpleName() : "NULL"));
                prev = current;
                current = current.getNext();
            }
        }
    }

    public void setPhysicalRemoteAdapter(boolean isRemoteStopSupported) {

        // Removing first keeps at most one physical remote adapter in the chain.
        removePhysicalRemoteAdapter();

        if (isRemoteStopSupported) {
            physicalRemoteAdapter = new PhysicalRemoteAdapterWithStop();
        } else {
            physicalRemoteAdapter = new PhysicalRemoteAdapter();
        }

        // Reuses the activity stored by setVideoAdapter, if one is set.
        if (activity != null) {
            physicalRemoteAdapter.setActivity(activity);
        }

        // The remote adapter always becomes the head of the chain.
        addAdapter(physicalRemoteAdapter);

        Logger.v(LOG_TAG, "After setPhysicalRemoteAdapter");
        logAdapterChain();
    }

    /**
     * Sets a physical remote adapter without stop support into Belsario adapter chain.
     */
    public void setPhysicalRemoteAdapter() {
        setPhysicalRemoteAdapter(false);
    }

    public void removePhysicalRemoteAdapter() {
        if (physicalRemoteAdapter != null) {
            removeAdapter(physicalRemoteAdapter);
            physicalRemoteAdapter.removeActivity();
            physicalRemoteAdapter = null;
        }

        Logger.v(LOG_TAG, "After removePhysicalRemoteAdapter");
        logAdapterChain();
    }

    public void setVideoAdapter(Activity activity, VideoInfo videoInfo, VZBAdapter videoAdapter) {
        if (!ScreenController.getInstance().isConfigFetched()) {
            Logger.v(LOG_TAG, "Ignoring setVideoAdapter API call as the SDK not ready yet or it's disabled");
            return;
        }

        // Makes removeCurrentAdapter remove the video adapter.
        playerMode = false;

        Logger.d(LOG_TAG, "starting setVideoAdapter with video: " + videoInfo);

        // Also clears activity and the remote adapter's activity; both are set again below.
        clearVideoAdapter(false);

        this.videoAdapter = videoAdapter;

        // ensure that adapter is in default adapter chain
        this.videoAdapter.setNext(defaultAdapter);

        VZBAdapter prevAdapter = findPreviousAdapter(defaultAdapter);
        if (prevAdapter != null) {
            prevAdapter.setNext(this.videoAdapter);
        } else {
            // default adapter is the head of the chain or not in it
            chainHead = this.videoAdapter;
        }

        Logger.v(LOG_TAG, "After setVideoAdapter");
        logAdapterChain();

        this.activity = activity;

        if (physicalRemoteAdapter != null) {
            physicalRemoteAdapter.setActivity(activity);
        } else {
            Logger.w(LOG_TAG, "Trying to set activity on a null physicalRemoteAdapter!");
        }

        Logger.v(LOG_TAG, "Invoking setSelectedVideo() video = " + videoInfo);
        ScreenController.getInstance().setSelectedVideo(videoInfo);
    }

    @Deprecated
    public void removeVideoAdapter() {
        clearVideoAdapter(true);
    }

    /**
     * Unlike setVideoAdapter, this does not wait for the config; adAdapter must be non-null.
     */
    public void setAdAdapter(VZBAdapter adAdapter) {

        removeAdAdapter();

        // The ad adapter goes directly above the video adapter, or above defaultAdapter when none
        // is set, for example Ad -> Video -> Default.
        VZBAdapter afterAdapter = videoAdapter;
        if (afterAdapter == null) {
            afterAdapter = defaultAdapter;
        }

        this.adAdapter = adAdapter;
        this.adAdapter.setNext(afterAdapter);

        VZBAdapter prevAdapter = findPreviousAdapter(afterAdapter);
        if (prevAdapter != null) {
            prevAdapter.setNext(this.adAdapter);
        } else {
            // following adapter is the head of the chain or not in it
            chainHead = this.adAdapter;
        }

        Logger.v(LOG_TAG, "After setAdAdapter");
        logAdapterChain();
    }

    public void removeAdAdapter() {
        if (adAdapter != null) {
            removeAdapter(adAdapter);
            adAdapter = null;
        }

        Logger.v(LOG_TAG, "After removeAdAdapter");
        logAdapterChain();
    }

    public void removeCurrentAdapter() {
        // playerMode starts true, so before any setVideoAdapter call this removes player adapters.
        if (playerMode) {
            Belsario.getInstance().removePlayerAdapter();
        } else {
            Belsario.getInstance().removeVideoAdapter();
        }
    }

    @VisibleForTesting
    public void setInitDelegate(@NonNull InitDelegate initDelegate) {
        this.initDelegate = initDelegate;
    }

    //
    // Private Helpers
    //

    private void reloadPlayerAdapters(boolean clearSelectedVideo) {
        // With config not fetched, nothing is removed and the selected video is kept.
        if (!ScreenController.getInstance().isConfigFetched()) {
            Logger.v(LOG_TAG, "Ignoring resetPlayerAdapter API call as the SDK not ready yet or it's disabled");
            return;
        }

        Logger.d(LOG_TAG, "removePlayerAdapters");
        removePlayerAdapters();

        Logger.v(LOG_TAG, "After removePlayerAdapters");
        logAdapterChain();

        if (clearSelectedVideo) {
            ScreenController.getInstance().clearSelectedVideo();
        }
    }

    private void removePlayerAdapters() {
        VZBAdapter adapter = chainHead;
        // Everything above defaultAdapter that is not the physical remote, video or ad adapter
        // counts as a player adapter, including adapters pushed with addAdapter. For example,
        // Player2 -> Player1 -> PhysicalRemote -> Default becomes PhysicalRemote -> Default.
        while (adapter != null && adapter != defaultAdapter) {
            // The next link is read before removal because removeAdapter sets the removed
            // adapter's next to null, which would end the walk.
            VZBAdapter next = adapter.getNext();
            if (adapter != physicalRemoteAdapter && adapter != videoAdapter && adapter != adAdapter) {
                removeAdapter(adapter);
            }
            adapter = next;
        }
    }

    private void clearVideoAdapter(boolean clearSelectedVideo) {
        // With config not fetched, the previous video adapter stays in the chain and activity is
        // not cleared.
        if (!ScreenController.getInstance().isConfigFetched()) {
            Logger.v(LOG_TAG, "Ignoring removeVideoAdapter API call as the SDK not ready yet or it's disabled");
            return;
        }

        Logger.d(LOG_TAG, "removing video adapter.");

        if (videoAdapter != null) {
            removeAdapter(videoAdapter);
            videoAdapter = null;
        }

        Logger.v(LOG_TAG, "After removeVideoAdapter");
        logAdapterChain();

        activity = null;

        if (physicalRemoteAdapter != null) {
            physicalRemoteAdapter.removeActivity();
        }

        if (clearSelectedVideo) {
            ScreenController.getInstance().clearSelectedVideo();
        }
    }

    /**
     * Returns the adapter preceding the given one in the chain, or null if it is the head or not in the chain.
     * NOTE: Not thread-safe.
     */
    private VZBAdapter findPreviousAdapter(VZBBaseAdapter adapter) {
        VZBAdapter current = chainHead;
        // Returns null both when adapter is the head and when it is absent, and callers treat both
        // cases by making their adapter the head.
        VZBAdapter prev = null;
        while (current != null) {
            if (current == adapter) {
                return prev;
            }
            prev = current;
            current = current.getNext();
        }

        return null;
    }


    private void logAdapterChain() {
        VZBAdapter current = chainHead;
        while (current != null) {
            Logger.v(LOG_TAG, "[EXT-] " + current.getClass().getName());
            current = current.getNext();
        }

        Logger.v(LOG_TAG, "[BASE] " + ((current != null) ? current.getClass().getName() : "NULL"));
    }
}
