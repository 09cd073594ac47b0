/*
 * Checks the adapter chain that Belsario builds, read from its head through getNext, after each
 * set, remove and reset call. It also checks that controller commands reach the player adapter as
 * recorded calls, and that a physical remote adapter turns commands into media key presses on its
 * activity. The app adapter is asked to start a new video only after the player adapter is reset.
 */
package tv.belsario.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.screen.api.Belsario;
import tv.belsario.screen.api.adapter.DefaultAdapter;
import tv.belsario.screen.api.adapter.PhysicalRemoteAdapter;
import tv.belsario.screen.api.adapter.PhysicalRemoteAdapterWithStop;
import tv.belsario.screen.api.adapter.VZBAdapter;
import tv.belsario.screen.api.messages.PlaybackStatus;
import tv.belsario.screen.controller.ScreenController;

public class AdapterChainTest extends SdkTestBase {

    /**
     * Lists the class of each link from the head by following getNext until it returns null. Every
     * list asserted here ends with DefaultAdapter.
     */
    private static List<Class<?>> chain() {
        List<Class<?>> types = new ArrayList<>();
        for (VZBAdapter a = (VZBAdapter) Belsario.getInstance().getAdapterChain(); a != null; a = a.getNext()) {
            types.add(a.getClass());
        }
        return types;
    }

    /**
     * Waits until the controller's session holds a video status carrying the given playback
     * status, so that later commands are judged against that status.
     */
    private static void awaitStatus(PlaybackStatus status) {
        awaitTrue(() -> ScreenController.getInstance().session.getVideoStatus() != null
                && ScreenController.getInstance().session.getVideoStatus().mPlaybackStatus == status);
    }

    @Test
    public void chainOrderFollowsEachSetAndReset() {
        RecordingPlayer player = new RecordingPlayer("v1", 60_000);
        Belsario belsario = Belsario.getInstance();
        belsario.setPlayerAdapter(video("v1", 60_000), player);   // before the config: ignored
        // Before startSdk the chain is the stop-capable remote adapter over DefaultAdapter, and
        // the early player is not in it.
        assertEquals(List.of(PhysicalRemoteAdapterWithStop.class, DefaultAdapter.class), chain());

        Activity activity = startSdk();
        // Once the SDK is running, the chain is DefaultAdapter alone.
        assertEquals(List.of(DefaultAdapter.class), chain());
        belsario.setPlayerAdapter(video("v1", 60_000), null);   // a null adapter: ignored
        belsario.setPlayerAdapter(video("v1", 60_000), player);
        // The player goes to the head of the chain and is given the activity that startSdk
        // returned.
        assertEquals(List.of(RecordingPlayer.class, DefaultAdapter.class), chain());
        assertSame(activity, player.getActivity());
        RecordingPlayer ad = new RecordingPlayer("ad", 0);
        belsario.setAdAdapter(ad);
        // The ad adapter is placed right after the player, not at the head.
        assertEquals(List.of(RecordingPlayer.class, RecordingPlayer.class, DefaultAdapter.class), chain());
        assertSame(ad, ((VZBAdapter) belsario.getAdapterChain()).getNext());
        belsario.removeAdAdapter();
        // With the ad adapter removed, setPhysicalRemoteAdapter(false) puts a plain
        // PhysicalRemoteAdapter ahead of the player.
        belsario.setPhysicalRemoteAdapter(false);
        assertEquals(List.of(PhysicalRemoteAdapter.class, RecordingPlayer.class, DefaultAdapter.class), chain());
        // Resetting drops only the player and leaves the remote adapter in place.
        belsario.resetPlayerAdapter();
        assertEquals(List.of(PhysicalRemoteAdapter.class, DefaultAdapter.class), chain());

        RecordingPlayer videoAdapter = new RecordingPlayer("v2", 60_000);
        // Passing true swaps in the stop-capable remote, and the video adapter follows it.
        belsario.setPhysicalRemoteAdapter(true);
        belsario.setVideoAdapter(activity, video("v2", 60_000), videoAdapter);
        assertEquals(List.of(PhysicalRemoteAdapterWithStop.class, RecordingPlayer.class, DefaultAdapter.class), chain());
        // Only the video adapter leaves the chain.
        belsario.removeCurrentAdapter();
        assertEquals(List.of(PhysicalRemoteAdapterWithStop.class, DefaultAdapter.class), chain());

        // a player set over a video adapter keeps the remote, video and ad adapters in the chain
        belsario.setVideoAdapter(activity, video("v2", 60_000), videoAdapter);
        belsario.setPlayerAdapter(video("v1", 60_000), player);
        belsario.setAdAdapter(ad);
        belsario.setPlayerAdapter(video("v1", 60_000), player);
        // Five links in all, with the stop-capable remote second.
        assertEquals(List.of(RecordingPlayer.class, PhysicalRemoteAdapterWithStop.class, RecordingPlayer.class,
                RecordingPlayer.class, DefaultAdapter.class), chain());
    }

    @Test
    public void controllerCommandsReachThePlayerAdapter() {
        Activity activity = startSdk();
        ScreenController controller = ScreenController.getInstance();
        RecordingPlayer player = setPlayingPlayer();
        // Commands below depend on the PLAYING status having reached the session.
        awaitStatus(PlaybackStatus.PLAYING);

        controller.pausePlayback();
        controller.resumePlayback();   // not paused by the user: nothing to resume
        controller.seekTo(5000);
        controller.seekTo(70_000);     // past the duration: ignored
        controller.mute();
        controller.stopVideo(7);
        // The resume and the seek past the 60000 ms duration never reach the player.
        assertEquals(List.of("pause", "seek 5000", "mute", "stop 7"), player.calls);

        controller.volumeUp();
        assertEquals(0.6f, player.volume, 0.001f);
        player.volume = 0.95f;
        controller.volumeUp();
        // From 0.95 one step up is held at 1, and from 0.05 one step down is held at 0.
        assertEquals(1f, player.volume, 0.001f);
        player.volume = 0.05f;
        controller.volumeDown();
        assertEquals(0f, player.volume, 0.001f);

        // Once the status is PAUSED_BY_USER, resumePlayback is sent as play.
        player.report(PlaybackStatus.PAUSED_BY_USER, 1000);
        awaitStatus(PlaybackStatus.PAUSED_BY_USER);
        player.calls.clear();
        controller.resumePlayback();
        controller.startVideo(video("v1", 60_000), 0);      // the same video: ignored
        controller.startVideo(video("v2", 60_000), 3000);   // another one: the current one stops first
        // Switching videos stops the current player with reason 102, yet the app adapter has not
        // been asked to start v2.
        assertEquals(List.of("play", "stop 102"), player.calls);
        assertEquals(List.of(), appAdapter.calls);

        Belsario.getInstance().resetPlayerAdapter();
        // Only after the player adapter is reset does the app adapter start v2 at 3000 ms, on the
        // SDK's activity.
        assertEquals(List.of("start v2 @3000"), appAdapter.calls);
        assertSame(activity, appAdapter.startActivity);
    }

    /**
     * Records key codes on ACTION_DOWN only, so each pressKey call (a down and an up event) counts
     * once.
     */
    public static class KeyActivity extends Activity {
        final List<Integer> keys = new ArrayList<>();

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) keys.add(event.getKeyCode());
            return true;
        }
    }

    @Test
    public void physicalRemoteAdapterSendsMediaKeysToItsActivity() {
        startSdk();
        KeyActivity activity = Robolectric.buildActivity(KeyActivity.class).setup().get();
        RecordingPlayer player = new RecordingPlayer("v1", 60_000);
        // The status is reported before the adapter is set, and awaitStatus then sees it reach the
        // session.
        player.report(PlaybackStatus.PLAYING, 1000);
        Belsario.getInstance().setPhysicalRemoteAdapter(true);
        Belsario.getInstance().setVideoAdapter(activity, video("v1", 60_000), player);
        awaitStatus(PlaybackStatus.PLAYING);

        ScreenController.getInstance().pausePlayback();
        ScreenController.getInstance().stopVideo(7);
        assertEquals(List.of(KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_STOP), activity.keys);
        // With an activity present, the remote adapter sends keys and passes neither command on to
        // the player.
        assertEquals(List.of(), player.calls);

        PhysicalRemoteAdapter withoutActivity = new PhysicalRemoteAdapter();
        withoutActivity.setNext(player);
        // Without an activity pressKey returns false, so play is handed on to the next adapter.
        withoutActivity.play();
        assertEquals(List.of("play"), player.calls);
    }
}
