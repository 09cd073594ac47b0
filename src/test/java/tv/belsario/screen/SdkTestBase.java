/*
 * Gives every SDK test the same start. Before each test it clears the SDK singletons and the
 * metrics tracker's static state by reflection. It also resets the sync channel, turns the LAN on,
 * and opens a config service that answers BICAST for APP_KEY and DISABLED for DISABLED_KEY. After
 * each test it shuts the controller down and closes that service. Helpers start the SDK as an app
 * would, drive the Robolectric main looper, and build phones, videos and JSON. RecordingAppAdapter
 * and RecordingPlayer record each call in order for later comparison.
 */
package tv.belsario.screen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import tv.belsario.config.api.SDKMode;
import tv.belsario.config.server.ConfigServiceStandIn;
import tv.belsario.screen.api.Belsario;
import tv.belsario.screen.api.BelsarioOptions;
import tv.belsario.screen.api.adapter.BelsarioAppAdapter;
import tv.belsario.screen.api.adapter.BelsarioPlayerAdapter;
import tv.belsario.screen.api.messages.AdStatus;
import tv.belsario.screen.api.messages.CustomEvent;
import tv.belsario.screen.api.messages.PlaybackStatus;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.screen.api.messages.VideoStatus;
import tv.belsario.screen.controller.ScreenController;
import tv.belsario.screen.metrics.ScreenMetricsTracker;
import tv.belsario.sync.SyncServerStandIn;
import tv.belsario.sync.presence.Device;
import tv.belsario.sync.presence.DeviceType;
import tv.belsario.utils.Logger;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

/** Fresh SDK singletons, an empty sync channel, the LAN on and a config service stand-in for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    static final String APP_KEY = "tv-app";
    static final String DISABLED_KEY = "tv-app-disabled";

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * channel is the shared SyncServerStandIn singleton, which lives across tests; that is why
     * resetSdk resets it.
     */
    final SyncServerStandIn channel = SyncServerStandIn.getInstance();
    final RecordingAppAdapter appAdapter = new RecordingAppAdapter();
    /**
     * configService is not final: resetSdk creates a new one for each test and stopServices closes
     * it.
     */
    ConfigServiceStandIn configService;

    /**
     * Static fields outlive a test method in the same JVM, so each is set back to its empty value.
     * The fields are found by name through reflection, so a renamed field fails every test with
     * NoSuchFieldException. savedEvents is cleared in place rather than replaced.
     */
    @Before
    public void resetSdk() throws Exception {
        ScreenController.releaseInstance();
        setStatic(Belsario.class, "instance", null);
        setStatic(AppStateMonitor.class, "instance", null);
        setStatic(ScreenMetricsTracker.class, "metricsEnabled", false);
        setStatic(ScreenMetricsTracker.class, "defaultAttributesSet", false);
        ((List<?>) getStatic(ScreenMetricsTracker.class, "savedEvents")).clear();
        channel.reset();
        Logger.setMinimumLevel(Logger.TYPE.INFO);
        // The LAN is on by default; a test that needs mobile data calls setLan(false) itself.
        setLan(true);
        configService = new ConfigServiceStandIn().put(APP_KEY, SDKMode.BICAST).put(DISABLED_KEY, SDKMode.DISABLED);
    }

    @After
    public void stopServices() {
        // A controller is shut down only if it exists and has a context. It is then released so
        // the next resetSdk starts without one.
        if (ScreenController.instance != null && ScreenController.instance.context != null) {
            ScreenController.instance.shutdown();
        }
        ScreenController.releaseInstance();
        configService.close();
    }

    /**
     * field.set and field.get with a null target work only on static fields.
     */
    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Replaces the shadow ConnectivityManager's active network with a connected network: Wi-Fi for
     * true, mobile for false.
     */
    @SuppressWarnings("deprecation")
    void setLan(boolean wifi) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    BelsarioOptions options() {
        // Every test's options point the config fetch at configService's host.
        return new BelsarioOptions.Builder().setConfigServiceProxyHost(configService.getHost()).build();
    }

    ActivityController<Activity> startActivity(Intent intent) {
        // setup runs the activity through create, start, resume and visible, so afterwards the app
        // is in the foreground.
        return Robolectric.buildActivity(Activity.class, intent).setup();
    }

    /** The app's start: setApplication, its activity shown, initialize; waits until the SDK is active. */
    Activity startSdk() {
        // The order matters. setApplication must come first because initialize throws without it.
        // The activity is shown before initialize so that init runs in the foreground instead of
        // waiting for one.
        Belsario.getInstance().setApplication(app);
        Activity activity = startActivity(new Intent(app, Activity.class)).get();
        Belsario.getInstance().initialize(APP_KEY, appAdapter, options());
        awaitTrue(() -> ScreenController.getInstance().isSdkActive());
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after 5 s. */
    static void awaitTrue(BooleanSupplier condition) {
        // Each pass idles the looper and then tests the condition. The 10 ms sleep lets other
        // threads, such as the config fetch, make progress. The deadline is checked after the
        // condition, so a condition that becomes true exactly at the deadline still passes.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not met in 5 s");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt during the wait ends it as a test failure.
                throw new AssertionError(e);
            }
        }
    }

    static Device phone(String name, DeviceType type) {
        // The id is the name plus "-id", so phone("X", type) has id "X-id"; PresenceTest expects
        // that id in its BelsarioDevice.
        return new Device(name + "-id", name, "model", "1", "maker", type);
    }

    static VideoInfo video(String id, long durationMs) {
        VideoInfo info = new VideoInfo();
        info.setId(id);
        info.setTitle("Video " + id);
        info.setContentType("vod");
        info.setDurationInMillis(durationMs);
        return info;
    }

    /** Sets a player for video v1 (60 s) that reports PLAYING at 1 s as the player adapter. */
    static RecordingPlayer setPlayingPlayer() {
        RecordingPlayer player = new RecordingPlayer("v1", 60_000);
        // The status is set before the adapter is registered, so the SDK sees PLAYING at 1000 ms
        // from its first read.
        player.report(PlaybackStatus.PLAYING, 1000);
        Belsario.getInstance().setPlayerAdapter(video("v1", 60_000), player);
        return player;
    }

    static String json(String text) {
        // Tests can write JSON with single quotes. Every single quote becomes a double quote, so
        // values cannot contain apostrophes.
        return text.replace('\'', '"');
    }

    /** The messages of that type that the TV sent to the phones. */
    List<JSONObject> published(String type) {
        List<JSONObject> found = new ArrayList<>();
        // Each published text must be a JSON object with a "type" field; otherwise JSONException
        // makes the test fail.
        for (String text : channel.getPublished()) {
            try {
                JSONObject message = new JSONObject(text);
                if (type.equals(message.getString("type"))) found.add(message);
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }
        return found;
    }

    /**
     * Records the app-side calls as strings in arrival order. startActivity keeps the activity
     * from the last start call.
     */
    static class RecordingAppAdapter implements BelsarioAppAdapter {
        final List<String> calls = new ArrayList<>();
        Activity startActivity;

        @Override
        public void start(Activity activity, VideoInfo videoInfo, int startPositionInMillis) {
            startActivity = activity;
            // A call is recorded as "start <guid> @<position>", for example "start v2 @3000".
            calls.add("start " + videoInfo.getGUID() + " @" + startPositionInMillis);
        }

        @Override
        public void onCustomEvent(CustomEvent event) {
            calls.add("event " + event.getEventType());
        }
    }

    /** An in-memory player: records the commands and reports the status the test sets. */
    static class RecordingPlayer extends BelsarioPlayerAdapter {
        final List<String> calls = new ArrayList<>();
        /**
         * report and getVideoStatus both lock status, so a reader never sees the playback status
         * of one report paired with the position of another.
         */
        final VideoStatus status = new VideoStatus();
        AdStatus adStatus;
        /**
         * The volume starts at 0.5; SyncCommandsTest expects volumeUp to raise it to 0.6.
         */
        float volume = 0.5f;

        RecordingPlayer(String guid, long durationMs) {
            status.mGUID = guid;
            status.mDuration = durationMs;
        }

        void report(PlaybackStatus playbackStatus, int positionMs) {
            synchronized (status) {
                status.mPlaybackStatus = playbackStatus;
                status.mPosition = positionMs;
            }
        }

        @Override public void play() { calls.add("play"); }
        @Override public void pause() { calls.add("pause"); }
        @Override public void stop() { calls.add("stop"); }
        @Override public void stop(int reason) { calls.add("stop " + reason); }
        @Override public void seek(long positionInMillis) { calls.add("seek " + positionInMillis); }
        @Override public void seek(int positionInMillis) { calls.add("seek int " + positionInMillis); }
        @Override public float getVolume() { return volume; }
        @Override public void setVolume(float volume) { this.volume = volume; calls.add("volume " + volume); }
        @Override public void setMute() { calls.add("mute"); }
        @Override public AdStatus getAdStatus() { return adStatus; }

        @Override
        public VideoStatus getVideoStatus() {
            synchronized (status) {
                return new VideoStatus(status);
            }
        }
    }
}
