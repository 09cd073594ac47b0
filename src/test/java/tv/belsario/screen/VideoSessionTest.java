/*
 * Checks the filter VideoSessionState applies to the statuses a player reports, and the poll that
 * sends kept statuses to phones. keeps() offers a status and reads the current one back; a new
 * position on each offer lets it tell a kept status from a rejected one. The second test follows
 * one session through four stages: playing, an ad, an UNKNOWN report, and a player adapter reset.
 * It ends with a ZOMBIED player.
 */
package tv.belsario.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import tv.belsario.screen.api.Belsario;
import tv.belsario.screen.api.adapter.VZBAdapter;
import tv.belsario.screen.api.messages.AdStatus;
import tv.belsario.screen.api.messages.PlaybackStatus;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.screen.api.messages.VideoStatus;
import tv.belsario.screen.controller.ScreenController;
import tv.belsario.screen.controller.VideoSessionState;

public class VideoSessionTest extends SdkTestBase {

    private int nextPosition = 1;

    /** Offers the status to the session; true when the session kept it. */
    private boolean keeps(VideoSessionState session, String guid, String luid, PlaybackStatus playback, int position) {
        VideoStatus status = new VideoStatus();
        status.mGUID = guid;
        status.mLUID = luid;
        status.mPlaybackStatus = playback;
        // A position of 0 stands for any position, so the next counter value is used, giving 1, 2,
        // 3 and so on. A rejected offer leaves the earlier position in place, so the comparison
        // below fails.
        status.mPosition = position == 0 ? nextPosition++ : position;
        status.mDuration = 10_000;
        session.setVideoStatus(status);
        VideoStatus kept = session.getVideoStatus();
        // The guid is left out of the comparison because a kept status may have its guid replaced,
        // as the luid case shows.
        return kept.getPosition() == status.mPosition && kept.mPlaybackStatus == playback;
    }

    private static VideoSessionState sessionOf(String json) throws Exception {
        VideoSessionState session = new VideoSessionState();
        session.setVideoInfo(VideoInfo.fromJson(new JSONObject(json(json))));
        return session;
    }

    @Test
    public void sessionMatchesIdsAndSanitizesStatuses() throws Exception {
        VideoSessionState vod = sessionOf("{'id':'g1','luid':'l1','contentType':'vod'}");
        assertFalse(keeps(vod, "other", "other", PlaybackStatus.PLAYING, 0));
        // A matching luid is enough, and the kept status takes the session's guid g1.
        assertTrue(keeps(vod, "other", "l1", PlaybackStatus.PLAYING, 0));
        assertEquals("g1", vod.getVideoStatus().mGUID);
        assertTrue(keeps(vod, "g1", null, PlaybackStatus.PLAYING, 0));
        // A status with neither a guid nor a luid is also kept.
        assertTrue(keeps(vod, null, null, PlaybackStatus.PLAYING, 0));
        // PAUSED_BY_AD only while an ad plays
        assertFalse(keeps(vod, "g1", null, PlaybackStatus.PAUSED_BY_AD, 0));
        vod.isAdPlaying = true;
        assertTrue(keeps(vod, "g1", null, PlaybackStatus.PAUSED_BY_AD, 0));
        // positions: not negative, and within a VOD's duration
        assertFalse(keeps(vod, "g1", null, PlaybackStatus.PLAYING, -5));
        assertFalse(keeps(vod, "g1", null, PlaybackStatus.PLAYING, 20_000));
        assertTrue(keeps(vod, "g1", null, PlaybackStatus.PLAYING, 9_000));

        // a live stream may run past any duration; without DVR it cannot be paused by the user
        VideoSessionState live = sessionOf("{'id':'g2','contentType':'live'}");
        assertTrue(keeps(live, "g2", null, PlaybackStatus.PLAYING, 20_000));
        assertFalse(keeps(live, "g2", null, PlaybackStatus.PAUSED_BY_USER, 0));
        VideoSessionState liveDvr = sessionOf("{'id':'g3','contentType':'live','dvrSupported':true}");
        assertTrue(keeps(liveDvr, "g3", null, PlaybackStatus.PAUSED_BY_USER, 0));
    }

    private JSONObject lastStatus() throws Exception {
        List<JSONObject> statuses = published("videoStatus");
        // Gives the last published videoStatus message, or null if none has been sent.
        return statuses.isEmpty() ? null : statuses.get(statuses.size() - 1);
    }

    private void awaitSent(PlaybackStatus playback) {
        awaitTrue(() -> {
            try {
                JSONObject last = lastStatus();
                // The sent playbackStatus is the enum's name, so it is compared with name().
                return last != null && last.getJSONObject("status").getString("playbackStatus").equals(playback.name());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void pollSendsStatusesToPhonesUntilTheSignOff() throws Exception {
        startSdk();
        ScreenController controller = ScreenController.getInstance();
        RecordingPlayer player = setPlayingPlayer();
        awaitSent(PlaybackStatus.PLAYING);
        assertEquals("v1", lastStatus().getJSONObject("video").getString("id"));

        player.adStatus = new AdStatus();
        player.adStatus.mGUID = "ad1";
        // During an ad, the sent status is expected to be PAUSED_BY_AD and to carry the player's
        // adStatus guid.
        controller.onAdStart("ad1");
        awaitSent(PlaybackStatus.PAUSED_BY_AD);
        assertEquals("ad1", lastStatus().getJSONObject("adStatus").getString("guid"));
        controller.onAdCompleted();

        // UNKNOWN at 2000 ms is held for 1.6 s of wall time. No published message may contain
        // UNKNOWN, so such reports are expected to be held back.
        player.report(PlaybackStatus.UNKNOWN, 2000);
        Thread.sleep(1600);
        idle();
        player.report(PlaybackStatus.PLAYING, 3000);
        awaitSent(PlaybackStatus.PLAYING);
        for (JSONObject message : published("videoStatus")) {
            assertFalse(message.toString().contains("UNKNOWN"));
        }

        Belsario.getInstance().resetPlayerAdapter();
        // The INTERRUPTED status is read without waiting, so resetPlayerAdapter is expected to
        // publish it during the call.
        JSONObject signOff = lastStatus();
        assertEquals("INTERRUPTED", signOff.getJSONObject("status").getString("playbackStatus"));
        // The count must not change over 900 ms, which shows polling stopped with the reset.
        int sent = published("videoStatus").size();
        Thread.sleep(900);
        idle();
        assertEquals(sent, published("videoStatus").size());

        // After a player that reports ZOMBIED is set, the adapter after VZBAdapter in the chain is
        // expected to become null.
        RecordingPlayer zombie = new RecordingPlayer("v3", 60_000);
        zombie.report(PlaybackStatus.ZOMBIED, 0);
        Belsario.getInstance().setPlayerAdapter(video("v3", 60_000), zombie);
        awaitTrue(() -> ((VZBAdapter) Belsario.getInstance().getAdapterChain()).getNext() == null);
    }
}
