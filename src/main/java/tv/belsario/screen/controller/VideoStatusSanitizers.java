package tv.belsario.screen.controller;

import tv.belsario.screen.api.messages.PlaybackStatus;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.screen.api.messages.VideoStatus;

/**
 * Drops the player statuses that cannot be true for the current video at that moment:
 * <ol>
 * <li>a status without a playback status;</li>
 * <li>PAUSED_BY_AD while no ad plays (isLive: an ad started, isAdPlaying: an ad pod runs);</li>
 * <li>a negative position;</li>
 * <li>for a video that is not live (content type other than "live"), a position past its known duration;</li>
 * <li>for a live video without DVR, PAUSED_BY_USER: such a stream cannot be paused.</li>
 * </ol>
 */
public final class VideoStatusSanitizers {

    private VideoStatusSanitizers() {
    }

    public static class StatusSanitizer {

        private final boolean liveContent;

        StatusSanitizer(boolean liveContent) {
            this.liveContent = liveContent;
        }

        /** @return false when the status is to be dropped */
        public boolean sanitize(VideoStatus status, boolean isLive, boolean isAdPlaying, boolean isDVRSupported) {
            if (status == null || status.mPlaybackStatus == null) {
                return false;
            }
            if (status.mPlaybackStatus == PlaybackStatus.PAUSED_BY_AD && !isLive && !isAdPlaying) {
                return false;
            }
            if (status.getPosition() < 0) {
                return false;
            }
            if (!liveContent && status.getDuration() > 0 && status.getPosition() > status.getDuration()) {
                return false;
            }
            return !(liveContent && !isDVRSupported && status.mPlaybackStatus == PlaybackStatus.PAUSED_BY_USER);
        }
    }

    public static final class StatusSanitizerFactory {

        private StatusSanitizerFactory() {
        }

        public static StatusSanitizer create(VideoInfo videoInfo) {
            return new StatusSanitizer("live".equalsIgnoreCase(videoInfo.getContentType()));
        }
    }
}
