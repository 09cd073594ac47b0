/*
 * Drives the SDK end to end inside Robolectric. It registers the app id with ConfigServiceStandIn
 * in BICAST mode, marks the network as connected Wi-Fi, initializes Belsario with App as its app
 * adapter and waits for the controller to report active. It then registers a TinyPlayer for a
 * first video, joins a phone device on the SyncServerStandIn channel, and sends it start, pause,
 * seek and custom-event messages before the phone leaves. The adapters only log; every printed
 * status is read back from published messages or the controller. Main-looper idling and short
 * sleeps between steps let queued work run before each read.
 */
package tv.belsario.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import tv.belsario.config.api.SDKMode;
import tv.belsario.config.server.ConfigServiceStandIn;
import tv.belsario.screen.R;
import tv.belsario.screen.api.Belsario;
import tv.belsario.screen.api.BelsarioOptions;
import tv.belsario.screen.api.adapter.BelsarioAppAdapter;
import tv.belsario.screen.api.adapter.BelsarioPlayerAdapter;
import tv.belsario.screen.api.messages.CustomEvent;
import tv.belsario.screen.api.messages.PlaybackStatus;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.screen.api.messages.VideoStatus;
import tv.belsario.screen.api.session.bicast.status.ui.views.DeviceItemView;
import tv.belsario.screen.controller.ScreenController;
import tv.belsario.sync.SyncServerStandIn;
import tv.belsario.sync.presence.Device;
import tv.belsario.sync.presence.DeviceType;

/**
 * A short TV app that uses the SDK, run under Robolectric (`mvn -B -q -Pexample test`). Not a test: it asserts
 * nothing and prints what each step did, read back from the SDK. Then it acts as a phone on the sync stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleTvApp {

    /**
     * The same id is registered with the config service and passed to initialize.
     */
    private static final String APP_ID = "example-tv-app";

    static void print(String line) {
        System.out.println("[example] " + line);
    }

    /** A tiny in-memory player. */
    static class TinyPlayer extends BelsarioPlayerAdapter {
        /**
         * The one mutable status that play, pause, seek and stop update; callers only ever receive
         * copies of it.
         */
        private final VideoStatus status = new VideoStatus();
        /**
         * Starts at half volume; only setVolume changes it.
         */
        private float volume = 0.5f;

        /**
         * Starts in PLAYING at the given position, taking GUID and duration from the video; for a
         * video built by video(...) the duration is 300000 ms.
         */
        TinyPlayer(VideoInfo video, int positionMs) {
            status.mGUID = video.getGUID();
            status.mDuration = video.getDurationInMillis();
            status.mPosition = positionMs;
            status.mPlaybackStatus = PlaybackStatus.PLAYING;
            print("player: playing " + video.getTitle() + " from " + positionMs + " ms");
        }

        @Override public void play() { status.mPlaybackStatus = PlaybackStatus.PLAYING; print("player: play"); }
        @Override public void pause() { status.mPlaybackStatus = PlaybackStatus.PAUSED_BY_USER; print("player: pause"); }
        /**
         * VideoStatus holds the position as an int, so the long is narrowed here.
         */
        @Override public void seek(long positionMs) { status.mPosition = (int) positionMs; print("player: seek to " + positionMs + " ms"); }
        @Override public float getVolume() { return volume; }
        @Override public void setVolume(float volume) { this.volume = volume; print("player: volume " + volume); }
        /**
         * Hands out a copy made by the copy constructor, so a caller that changes the result
         * leaves this player's state untouched.
         */
        @Override public VideoStatus getVideoStatus() { return new VideoStatus(status); }

        @Override
        public void stop(int reason) {
            status.mPlaybackStatus = PlaybackStatus.INTERRUPTED;
            print("player: stop (reason " + reason + ")");
            Belsario.getInstance().resetPlayerAdapter();   // the player is gone
        }
    }

    /** The app's adapter: plays what a phone starts, and takes the phones' custom events. */
    static class App implements BelsarioAppAdapter {
        @Override
        public void start(Activity activity, VideoInfo video, int positionMs) {
            print("app: start " + video.getTitle() + " on " + activity.getClass().getSimpleName());
            // A phone's start message ends here: the new TinyPlayer begins at the requested
            // position, 60000 ms in run, and is registered for the new video.
            Belsario.getInstance().setPlayerAdapter(video, new TinyPlayer(video, positionMs));
        }

        @Override
        public void onCustomEvent(CustomEvent event) {
            print("app: custom event " + event.getEventType() + " " + event.getEventData());
        }
    }

    /**
     * Builds a five-minute (300000 ms) on-demand video; since its content type is not live, the
     * positions 60000 and 90000 used in run stay within its duration.
     */
    static VideoInfo video(String id, String title) {
        VideoInfo video = new VideoInfo();
        video.setId(id);
        video.setTitle(title);
        video.setContentType("vod");
        video.setDurationInMillis(300_000);
        return video;
    }

    /**
     * Polls up to 500 times, each round idling the main looper so posted work runs and then
     * sleeping 10 ms, about 5 seconds of sleep at most. If the condition never holds it returns
     * quietly rather than failing, so later prints show the state as it is.
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static String lastStatusSent() throws Exception {
        String last = "none";
        for (String text : SyncServerStandIn.getInstance().getPublished()) {
            JSONObject message = new JSONObject(text);
            if (message.getString("type").equals("videoStatus")) {
                JSONObject status = message.getJSONObject("status");
                last = message.getJSONObject("video").getString("title") + " " + status.getString("playbackStatus")
                        + " @" + status.getInt("position") + " ms";
            }
        }
        return last;
    }

    /**
     * Depth-first search of the view tree: a DeviceItemView adds the text of its second child,
     * read as a TextView, and is not searched further; any other ViewGroup is searched child by
     * child; plain views add nothing.
     */
    static List<String> devicesShown(View view) {
        List<String> names = new ArrayList<>();
        if (view instanceof DeviceItemView) {
            names.add(((TextView) ((ViewGroup) view).getChildAt(1)).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                names.addAll(devicesShown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return names;
    }

    @Test
    @SuppressWarnings("deprecation")
    public void run() throws Exception {
        // Try-with-resources closes the config service after shutdown has run at the end of the
        // block.
        try (ConfigServiceStandIn configService = new ConfigServiceStandIn().put(APP_ID, SDKMode.BICAST)) {
            Application application = RuntimeEnvironment.getApplication();
            // this TV is on Wi-Fi
            ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Set before the SDK is initialized, so the connected Wi-Fi state is already in place
            // when init runs.
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

            Belsario.getInstance().setApplication(application);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            Belsario.getInstance().initialize(APP_ID, new App(), new BelsarioOptions.Builder()
                    .setConfigServiceProxyHost(configService.getHost()).build());
            ScreenController controller = ScreenController.getInstance();
            // Returns once the SDK reports active, or when waitUntil gives up.
            waitUntil(controller::isSdkActive);
            print("SDK: config fetched " + controller.isConfigFetched() + ", active " + controller.isSdkActive());

            VideoInfo first = video("movie-1", "First Movie");
            Belsario.getInstance().setPlayerAdapter(first, new TinyPlayer(first, 0));
            // Waits for the first publication on the sync channel, so a status has already been
            // sent when the phone joins.
            waitUntil(() -> !SyncServerStandIn.getInstance().getPublished().isEmpty());

            // Gives the activity a view tree in which devicesShown can find DeviceItemView
            // entries.
            activity.setContentView(R.layout.layout_cast_connected);
            SyncServerStandIn channel = SyncServerStandIn.getInstance();
            Device phone = new Device("phone-1", "Ada's Pixel", "Pixel 9", "9", "Google", DeviceType.ANDROID_MOBILE);
            channel.join(phone);
            // Runs the UI work the join queued on the main looper before the connection status and
            // the shown devices are read.
            shadowOf(Looper.getMainLooper()).idle();
            print("phone joined: status " + Belsario.getInstance().getBicastSessionManager().getConnectionStatusProvider()
                    .getCurrentStatus().getStatus() + ", TV shows " + devicesShown(activity.getWindow().getDecorView()));
            print("phone received: " + lastStatusSent());

            channel.send(phone, "{\"type\":\"start\",\"video\":" + video("movie-2", "Second Movie").toJson() + ",\"position\":60000}");
            // Waits until the session reports the new player's position. The sleep and idle that
            // follow let later status messages be published before they are read.
            waitUntil(() -> controller.session.getVideoStatus() != null && controller.session.getVideoStatus().getPosition() == 60_000);
            Thread.sleep(800);
            shadowOf(Looper.getMainLooper()).idle();
            print("phone received: " + lastStatusSent());

            channel.send(phone, "{\"type\":\"pause\"}");
            // TinyPlayer's pause sets PAUSED_BY_USER and its seek stores 90000 ms, which is below
            // the 300000 ms duration.
            channel.send(phone, "{\"type\":\"seek\",\"position\":90000}");
            Thread.sleep(800);
            shadowOf(Looper.getMainLooper()).idle();
            print("phone received: " + lastStatusSent());

            // App.onCustomEvent prints this type and data once the SDK hands the event over;
            // nothing here waits for that.
            channel.send(phone, "{\"type\":\"event\",\"eventType\":\"example.like\",\"eventData\":{\"liked\":true}}");

            channel.leave(phone);
            shadowOf(Looper.getMainLooper()).idle();
            print("phone left: status " + Belsario.getInstance().getBicastSessionManager().getConnectionStatusProvider()
                    .getCurrentStatus().getStatus());
            // Shuts the controller down while the config service is still open.
            controller.shutdown();
        }
    }
}
