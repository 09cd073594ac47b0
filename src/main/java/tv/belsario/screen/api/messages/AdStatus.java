/*
 * Holds the ad's GUID, position and duration in public fields and turns them into JSON.
 */
package tv.belsario.screen.api.messages;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's status of the ad it plays.
 */
public class AdStatus {

    public String mGUID;
    public int mPosition;
    public long mDuration;

    /** Duration in milliseconds. */
    public long getDuration() {
        return mDuration;
    }

    public JSONObject toJson() {
        // A JSONException becomes an IllegalStateException; toString prints AdStatus followed by
        // this JSON.
        try {
            return new JSONObject().put("guid", mGUID).put("position", mPosition).put("duration", mDuration);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "AdStatus" + toJson();
    }
}
