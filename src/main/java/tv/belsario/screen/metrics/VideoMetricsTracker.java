/*
 * Reports one video's views through ScreenMetricsTracker. The first PLAYING status sends
 * view-start. Each run while playing adds 500 ms to a play clock. A duration event goes out each
 * time that clock gains 60 s, and once more on FINISHED, after which the task cancels itself.
 */
package tv.belsario.screen.metrics;

import java.util.TimerTask;

import tv.belsario.screen.api.messages.PlaybackStatus;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.screen.api.messages.VideoStatus;

/**
 * Tracks the viewing of one video from the statuses it is given: view-start once it plays, view-duration each
 * minute of playing (counted by this task's ticks, every 500 ms) and when it finishes, and its ads.
 * A null distinct_id keeps the device's default one.
 */
public class VideoMetricsTracker extends TimerTask {

    private static final long TICK_MS = 500L;
    private static final long DURATION_EVENT_INTERVAL_MS = 60_000L;

    private final VideoInfo videoInfo;
    private final boolean live;
    private VideoStatus lastStatus;
    private boolean viewStarted = false;
    private boolean viewEnded = false;
    private long elapsedMs = 0;
    private long lastDurationEventMs = 0;

    public VideoMetricsTracker(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
        // A content type of "live", in any letter case, marks the video as live; a null videoInfo
        // gives false.
        this.live = videoInfo != null && "live".equalsIgnoreCase(videoInfo.getContentType());
    }

    @Override
    public synchronized void run() {
        // Paused and other statuses add no time, so elapsedMs counts playing time only. lastStatus
        // is always set once viewStarted is true.
        if (viewStarted && !viewEnded && lastStatus.mPlaybackStatus == PlaybackStatus.PLAYING) {
            elapsedMs += TICK_MS;
            // Example: 120 ticks while PLAYING give elapsedMs 60,000. Minus lastDurationEventMs 0,
            // that reaches the interval and sends an event.
            if (elapsedMs - lastDurationEventMs >= DURATION_EVENT_INTERVAL_MS) {
                trackViewDuration();
            }
        }
    }

    public synchronized void onVideoStatus(VideoStatus status) {
        lastStatus = status;
        if (!viewStarted && status.mPlaybackStatus == PlaybackStatus.PLAYING) {
            viewStarted = true;
            ScreenMetricsTracker.trackScreenTVViewStart(null, videoInfo.getGUID(), videoInfo.getTitle(),
                    status.getDuration(), live);
        } else if (viewStarted && !viewEnded && status.mPlaybackStatus == PlaybackStatus.FINISHED) {
            viewEnded = true;
            trackViewDuration();
            cancel();
        }
    }

    public synchronized void trackAd(String adId, long adDuration) {
        long position = lastStatus == null ? 0 : lastStatus.getPosition();
        // Before any status has arrived, the position is 0 and the duration comes from the
        // VideoInfo.
        long duration = lastStatus == null ? videoInfo.getDurationInMillis() : lastStatus.getDuration();
        ScreenMetricsTracker.trackScreenAdView(null, videoInfo.getGUID(), videoInfo.getTitle(), position, duration,
                live, adId, adDuration);
    }

    private void trackViewDuration() {
        lastDurationEventMs = elapsedMs;
        long position = lastStatus.getPosition();
        // Minutes are floored: a position of 150,000 ms gives 2.
        ScreenMetricsTracker.trackScreenTVViewDuration(null, videoInfo.getGUID(), videoInfo.getTitle(), live,
                position, position / 60_000L, lastStatus.getDuration(), elapsedMs, elapsedMs / 60_000L);
    }
}
