/*
 * Holds the player's status of its video in public fields that the player writes directly. A copy
 * constructor makes snapshots, and toJson gives the JSON form sent to phones.
 */
package tv.belsario.screen.api.messages;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's status of the current video.
 */
public class VideoStatus {

    public String mGUID;
    public String mLUID;
    /**
     * Stays UNKNOWN until the player sets a state.
     */
    public PlaybackStatus mPlaybackStatus = PlaybackStatus.UNKNOWN;
    public int mPosition;
    public long mDuration;

    public VideoStatus() {
    }

    /**
     * Copies every field, so a player can hand out a snapshot without exposing its own object, as
     * TinyPlayer does.
     */
    public VideoStatus(VideoStatus other) {
        mGUID = other.mGUID;
        mLUID = other.mLUID;
        mPlaybackStatus = other.mPlaybackStatus;
        mPosition = other.mPosition;
        mDuration = other.mDuration;
    }

    /** Position in milliseconds. */
    public int getPosition() {
        return mPosition;
    }

    /** Duration in milliseconds. */
    public long getDuration() {
        return mDuration;
    }

    public JSONObject toJson() {
        try {
            // String.valueOf turns a null playback status into the text null rather than dropping
            // the key.
            return new JSONObject().put("guid", mGUID).put("luid", mLUID)
                    .put("playbackStatus", String.valueOf(mPlaybackStatus))
                    .put("position", mPosition).put("duration", mDuration);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "VideoStatus" + toJson();
    }
}
