/*
 * Checks how the TV handles messages that a joined phone sends over the sync channel. A start
 * command goes to the app adapter, and playback commands reach the player adapter in order. Custom
 * events reach the app, and a sign-in also shows a welcome toast. Malformed or unknown messages
 * change nothing. After release, neither commands nor status updates flow.
 */
package tv.belsario.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import tv.belsario.screen.api.Belsario;
import tv.belsario.screen.api.messages.PlaybackStatus;
import tv.belsario.screen.controller.ScreenController;
import tv.belsario.sync.presence.Device;
import tv.belsario.sync.presence.DeviceType;

public class SyncCommandsTest extends SdkTestBase {

    private final Device phone = phone("Pixel", DeviceType.ANDROID_MOBILE);

    private void send(String message) {
        // The message is written with single quotes, turned into JSON by json, and sent as if from
        // the phone.
        channel.send(phone, json(message));
    }

    private static void awaitStatus(PlaybackStatus status) {
        awaitTrue(() -> ScreenController.getInstance().session.getVideoStatus().mPlaybackStatus == status);
    }

    @Test
    public void phoneCommandsReachTheAppsAdapters() {
        startSdk();
        channel.join(phone);
        send("{'type':'start','video':{'id':'v2','title':'Two','contentType':'vod'},'position':3000}");
        // This is checked right after send, with no idling, so delivery to the app adapter is
        // expected to be synchronous.
        assertEquals(List.of("start v2 @3000"), appAdapter.calls);
        // The id of a video started from the phone is remembered; v1, set later by the app, is not
        // counted as launched from the phone.
        assertTrue(ScreenController.getInstance().syncClient.isLaunchedFromPhone("v2"));
        assertFalse(ScreenController.getInstance().syncClient.isLaunchedFromPhone("v1"));

        RecordingPlayer player = setPlayingPlayer();
        // The test waits until the session has seen PLAYING before any playback command is sent.
        awaitStatus(PlaybackStatus.PLAYING);
        send("{'type':'pause'}");
        send("{'type':'seek','position':5000}");
        send("{'type':'volumeUp'}");
        // One volumeUp step from 0.5 gives 0.6, and volumeDown then records "volume 0.5".
        assertEquals(0.6f, player.volume, 0.001f);
        send("{'type':'volumeDown'}");
        send("{'type':'mute'}");
        send("{'type':'stop','reason':7}");
        // The player is reported as paused by the user before play is sent, and play is expected
        // as the last recorded call.
        player.report(PlaybackStatus.PAUSED_BY_USER, 1000);
        awaitStatus(PlaybackStatus.PAUSED_BY_USER);
        send("{'type':'play'}");
        assertEquals(List.of("pause", "seek 5000", "volume 0.6", "volume 0.5", "mute", "stop 7", "play"), player.calls);

        // Non-JSON text, an unknown type and a seek without a position are each expected to leave
        // both call lists unchanged: still 7 player calls and 1 app call.
        send("not json");
        send("{'type':'dance'}");
        send("{'type':'seek'}");
        assertEquals(7, player.calls.size());
        assertEquals(1, appAdapter.calls.size());
    }

    @Test
    public void customEventsReachTheAppAndSignInShowsTheWelcome() throws Exception {
        startSdk();
        channel.join(phone);
        send("{'type':'event','eventType':'app.rating','eventData':{'stars':5}}");
        send("{'type':'event','eventType':'tv.belsario.homesign.signin','eventData':{'userFullName':'Ada Lovelace'}}");
        assertEquals(List.of("event app.rating", "event tv.belsario.homesign.signin"), appAdapter.calls);
        // The toast text is built from the sign-in's userFullName.
        assertEquals("Welcome, Ada Lovelace!", ShadowToast.getTextOfLatestToast());

        // sendEvent goes the other way, from TV to phones, as an "event" message with eventType
        // and eventData.
        ScreenController.getInstance().sendEvent("app.hello", new JSONObject(json("{'to':'phones'}")));
        JSONObject sent = published("event").get(0);
        assertEquals("app.hello", sent.getString("eventType"));
        assertEquals("phones", sent.getJSONObject("eventData").getString("to"));
    }

    @Test
    public void releaseLeavesTheSyncChannelAndStopsTheStatusUpdates() throws Exception {
        Belsario.getInstance().release();   // before initialize: no harm
        startSdk();
        RecordingPlayer player = setPlayingPlayer();
        // The test waits until at least one status update has been published, so stopping the
        // updates can be measured.
        awaitTrue(() -> !published("videoStatus").isEmpty());

        Belsario.getInstance().release();
        // From release on, a pause from the phone must not reach the player. No new videoStatus
        // may be published over a second of wall time with the looper drained.
        int sent = published("videoStatus").size();
        send("{'type':'pause'}");
        Thread.sleep(1000);
        idle();
        assertEquals(List.of(), player.calls);
        assertEquals(sent, published("videoStatus").size());
    }
}
