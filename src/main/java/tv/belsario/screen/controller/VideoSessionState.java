/*
 * Tracks what a screen is showing: the current video, its latest accepted status, ad state, and a
 * separately held pending switch target with a position. setVideoInfo must come first, because it
 * creates the GUID-stamped status and picks the status sanitizer that setVideoStatus relies on.
 * Incoming statuses pass an ID match and then the sanitizer before replacing the stored one. Reset
 * methods clear the current video and the switch target independently.
 */
package tv.belsario.screen.controller;

import tv.belsario.screen.api.messages.AdStatus;
import tv.belsario.screen.api.messages.PlaybackStatus;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.screen.api.messages.VideoStatus;
import tv.belsario.utils.Logger;

public class VideoSessionState {
    private static final String LOG_TAG = "VZBSDK_" + VideoSessionState.class.getSimpleName();

    private VideoInfo currentVideo;
    private VideoStatus currentStatus;
    public VideoInfo switchVideo;
    public int switchPosition;
    public AdStatus adStatus = null;
    public boolean isVideoSet; // is the video info set on the screen
    public boolean isAdPlaying;
    public boolean isLive;
    private VideoStatusSanitizers.StatusSanitizer statusSanitizer;

    // Helper to detect if two ID's are same (but non-empty)
    private boolean isSameId(String id1, String id2) {
        // Null or empty IDs never match, so two statuses lacking an ID are not treated as the same
        // video; for example "" and "" give false, while non-empty IDs compare case-sensitively.
        if (id1 == null || id2 == null || id1.equalsIgnoreCase("") || id2.equalsIgnoreCase("")) {
            return false;
        } else {
            return id1.equals(id2);
        }
    }

    // Helper to detect if the string has non-null and non-empty value
    private boolean hasValue(String value) {
        if (value == null || value.equalsIgnoreCase("")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Clears both parts; resetCurrentVideo alone leaves a pending switch target in place.
     */
    public void resetAll() {
        resetCurrentVideo();
        resetSwitchVideo();
    }

    public void resetCurrentVideo() {
        Logger.v(LOG_TAG, "Resetting current video info");
        currentVideo = null;
        currentStatus = null;
        adStatus = null;
        isVideoSet = false;
        isAdPlaying = false;
        isLive = false;

        // Leaving the sanitizer null is tolerated because setVideoStatus returns on a null
        // currentVideo before it reaches the sanitizer.
        statusSanitizer = null;
    }

    public void resetSwitchVideo() {
        Logger.v(LOG_TAG, "Resetting switch video info");
        switchVideo = null;
        switchPosition = 0;
    }

    // Set video info on the screen
    public void setVideoInfo(VideoInfo videoInfo) {
        if (videoInfo == null) {
            return;
        }
        Logger.v(LOG_TAG, String.format("Setting video info to %s", videoInfo.getTitle()));
        currentVideo = videoInfo;
        // A fresh status carrying only the GUID lets getVideoStatus return non-null before any
        // status arrives.
        currentStatus = new VideoStatus();
        currentStatus.mGUID = currentVideo.getGUID();
        adStatus = new AdStatus();

        isVideoSet = true;
        isAdPlaying = false;
        isLive = false;
        // The sanitizer is chosen once per video and reused for every status until the next set or
        // reset.
        statusSanitizer = VideoStatusSanitizers.StatusSanitizerFactory.create(currentVideo);
    }

    // Get video info on the screen
    public VideoInfo getVideoInfo() {
        return currentVideo;
    }

    public void switchVideoInfo(VideoInfo videoInfo, int position) {
        // videoInfo must be non-null here, since its title is read for the log.
        Logger.v(LOG_TAG, String.format("Switching video info to %s @ %d", videoInfo.getTitle(), position));
        switchVideo = videoInfo;
        switchPosition = position;
    }

    public void clearSwitchVideoInfo(VideoInfo videoInfo, int position) {
        switchVideo = null;
        switchPosition = 0;
    }

    // Set status on the screen
    public void setVideoStatus(VideoStatus videoStatus) {
        if (videoStatus == null) {
            return;
        }
        if (currentVideo == null) {
            Logger.w(LOG_TAG, "Setting video status when video info is null!");
            return;
        } else if (hasValue(videoStatus.mGUID) || hasValue(videoStatus.mLUID)) {
            // A match on either the GUID or the LUID is enough.
            if (isSameId(currentVideo.getGUID(), videoStatus.mGUID) ||
                    isSameId(currentVideo.getLUID(), videoStatus.mLUID)) {
                // Do nothing!
            } else {
                Logger.w(LOG_TAG, "Neither GUIDs nor LUIDs match");
                Logger.w(LOG_TAG, "VideoInfo = " + currentVideo.toString());
                Logger.w(LOG_TAG, "VideoStatus = " + videoStatus.toString());
                return;
            }
        }

        //sanitize the incoming videoStatus before copying it
          boolean sanitized = statusSanitizer.sanitize(videoStatus, isLive, isAdPlaying, currentVideo.isDVRSupported());
        if (!sanitized) {
                Logger.w(LOG_TAG, "Dropped per sanitizer");
                return;
        }
        currentStatus = new VideoStatus(videoStatus);
        // The stored GUID is overwritten with the video's own, so a status matched only by LUID
        // still reports the current GUID.
        currentStatus.mGUID = currentVideo.getGUID();
    }

    // Get status on the screen
    public VideoStatus getVideoStatus() {
        return (currentVideo != null) ? currentStatus : null;
    }

    public boolean isPlaybackActive() {
        // Any playback state other than INTERRUPTED or FINISHED counts as active, including a null
        // one.
        if ((currentVideo != null) &&
                (currentStatus != null) &&
                (currentStatus.mPlaybackStatus != PlaybackStatus.INTERRUPTED) &&
                (currentStatus.mPlaybackStatus != PlaybackStatus.FINISHED)) {
            return true;
        }
        else {
            return false;
        }
    }

}
