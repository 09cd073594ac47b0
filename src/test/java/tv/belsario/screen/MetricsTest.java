/*
 * Checks the analytics events the SDK emits by reading them back from the Robolectric log.
 * BelsarioMetricsProvider logs events under its LOG_TAG, and events() parses each of those
 * messages as JSON and filters by the "event" field. The tests cover three cases. The launch event
 * is held while the device is on mobile data and carries init, device and custom attributes. A
 * playing session produces view, ad and sign-in events. A remote-connected event needs both a
 * remote and the launch defaults.
 */
package tv.belsario.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import app.util.SyncPreferences;
import tv.belsario.metrics.BelsarioMetricsProvider;
import tv.belsario.screen.api.Belsario;
import tv.belsario.screen.api.BelsarioOptions;
import tv.belsario.screen.api.messages.AdStatus;
import tv.belsario.screen.api.messages.PlaybackStatus;
import tv.belsario.screen.controller.HomeActivityChecker;
import tv.belsario.screen.controller.ScreenController;
import tv.belsario.screen.metrics.ScreenMetricsTracker;
import tv.belsario.sync.presence.DeviceType;

public class MetricsTest extends SdkTestBase {

    /** The events of that name that the analytics stand-in wrote to the log. */
    private static List<JSONObject> events(String name) {
        List<JSONObject> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(BelsarioMetricsProvider.LOG_TAG)) {
            try {
                // Every message under the tag must be a JSON object with an "event" field; any
                // other message fails the test through AssertionError instead of being skipped.
                JSONObject event = new JSONObject(item.msg);
                if (name.equals(event.getString("event"))) events.add(event);
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }
        return events;
    }

    private static JSONObject awaitEvent(String name) {
        // The log is polled until an event of that name exists, then read again, and the first
        // match in log order is returned.
        awaitTrue(() -> !events(name).isEmpty());
        return events(name).get(0);
    }

    @Test
    public void launchIsHeldUntilTheConfigAndCarriesTheDeviceInitStateAndSavedSdkId() throws Exception {
        setLan(false);   // on a mobile network: init runs, the SDK waits for a LAN
        // The SDK id is saved before initialize so that the launch event can carry it as
        // SCREEN_SDK_ID.
        SyncPreferences.INSTANCE.init(app);
        SyncPreferences.INSTANCE.saveSdkId("sdk-42");
        Belsario.getInstance().setApplication(app);
        // The options send the config fetch to configService and add a custom attribute, which the
        // launch event is expected to carry as a top-level field.
        Belsario.getInstance().initialize(APP_KEY, appAdapter, new BelsarioOptions.Builder()
                .setConfigServiceProxyHost(configService.getHost())
                .setCustomMetricsAttributes(new JSONObject(json("{'tvBrand':'Acme'}"))).build());
        // The activity is shown only after initialize, so init is triggered in BACKGROUND and
        // executed in FOREGROUND. The extra is expected back as SCREEN_VZB_LAUNCH_PARAM.
        startActivity(new Intent(app, Activity.class).putExtra(HomeActivityChecker.EXTRA_LAUNCH_PARAM, "from-phone"));
        idle();
        // Even with the looper drained, no launch event may exist while on mobile data.
        assertTrue(events("SCREEN_LAUNCHED").isEmpty());

        setLan(true);
        // After the shadow network is switched to Wi-Fi, the test sends the connectivity broadcast
        // that Android uses to announce network changes.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        JSONObject launched = awaitEvent("SCREEN_LAUNCHED");
        assertEquals("sdk-42", launched.getString("SCREEN_SDK_ID"));
        assertTrue(launched.getBoolean("SCREEN_LAUNCHED_WITH_BELSARIO"));
        assertEquals("from-phone", launched.getString("SCREEN_VZB_LAUNCH_PARAM"));
        assertEquals("BACKGROUND", launched.getString("SCREEN_INIT_TRIGGER_APP_STATE"));
        assertEquals("FOREGROUND", launched.getString("SCREEN_INIT_EXECUTION_APP_STATE"));
        // The count is 0 because this test calls initialize only once.
        assertEquals(0, launched.getInt("SCREEN_INIT_DUPLICATE_INIT_COUNT"));
        assertEquals(Build.MODEL, launched.getString("SCREEN_DEVICE_MODEL"));
        assertEquals("4.2.9-rc2-status", launched.getString("SCREEN_SDK_VERSION"));
        assertEquals("Acme", launched.getString("tvBrand"));
    }

    @Test
    public void playedVideoWithAnAdAndASignInProduceTheirEvents() throws Exception {
        startSdk();
        ScreenController controller = ScreenController.getInstance();
        // setPlayingPlayer reports v1 as PLAYING at 1 s with a 60 s duration, which is why
        // VIDEO_DURATION_MS is expected to be 60000.
        RecordingPlayer player = setPlayingPlayer();
        JSONObject viewStart = awaitEvent("SCREEN_TV_VIEW_START");
        assertEquals("v1", viewStart.getString("VIDEO_ID"));
        assertEquals(60_000, viewStart.getLong("VIDEO_DURATION_MS"));

        // The ad status is set on the player before onAdStart. That method gets only the id, so
        // the expected AD_DURATION of 15000 can only come from the player's getAdStatus.
        player.adStatus = new AdStatus();
        player.adStatus.mGUID = "ad1";
        player.adStatus.mDuration = 15_000;
        controller.onAdStart("ad1");
        JSONObject adView = awaitEvent("SCREEN_AD_VIEW");
        assertEquals("ad1", adView.getString("AD_ID"));
        assertEquals(15_000, adView.getLong("AD_DURATION"));
        controller.onAdCompleted();

        // A FINISHED report at 60000 ms ends the view; 60000 ms is 1 whole minute, the expected
        // VIDEO_POSITION_MIN.
        player.report(PlaybackStatus.FINISHED, 60_000);
        JSONObject viewDuration = awaitEvent("SCREEN_TV_VIEW_DURATION");
        assertEquals(60_000, viewDuration.getLong("VIDEO_POSITION_MS"));
        assertEquals(1, viewDuration.getLong("VIDEO_POSITION_MIN"));
        assertTrue(viewDuration.getBoolean("timed"));

        // The sign-in arrives from a phone over the sync channel. Its eventData fields userId and
        // userFullName are expected as USER_ID and USER_FULLNAME.
        channel.send(phone("Pixel", DeviceType.ANDROID_MOBILE),
                json("{'type':'event','eventType':'tv.belsario.homesign.signin','eventData':{'userId':'u7','userFullName':'Ada'}}"));
        JSONObject signIn = awaitEvent("SCREEN_TV_SIGNIN");
        assertEquals("u7", signIn.getString("USER_ID"));
        assertEquals("Ada", signIn.getString("USER_FULLNAME"));
    }

    @Test
    public void remoteConnectedNeedsARemoteAndTheLaunchDefaults() throws Exception {
        // A null remote gives false before any setup.
        assertFalse(ScreenMetricsTracker.trackScreenRemoteConnected(null));
        startSdk();   // the activity resumed before init: no launch seen, no defaults yet
        channel.join(phone("Pixel", DeviceType.ANDROID_MOBILE));
        idle();
        // No event yet, because the launch defaults are not set when the phone joins.
        assertTrue(events("SCREEN_REMOTE_CONNECTED").isEmpty());

        // A new activity started after init sets the defaults. Only the second join is then
        // reported, so there is exactly one event, and it names the second phone.
        startActivity(new Intent(app, Activity.class));
        channel.join(phone("iPhone", DeviceType.IOS));
        JSONObject remote = awaitEvent("SCREEN_REMOTE_CONNECTED");
        assertEquals("iPhone", ((JSONObject) remote.get("CONNECTED_REMOTE")).optString("friendlyName"));
        assertEquals(1, events("SCREEN_REMOTE_CONNECTED").size());
    }
}
