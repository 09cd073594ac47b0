/*
 * Describes a video with plain setters and a JSON form used to pass it between the TV and the
 * phones. toJson and fromJson undo each other field by field, and copy relies on that round trip.
 * Identity is the pair of id and LUID only, so a different title or position does not make a
 * different video.
 */
package tv.belsario.screen.api.messages;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

/**
 * Details about a video passed between the TV and the phones during a session.
 */
public class VideoInfo {

    private String id;
    /**
     * Has no setter: the LUID, like the DVR flag, is filled only by fromJson.
     */
    private String luid;
    private String title;
    private String desc;
    private String imageUrl;
    private String contentType;
    private long positionInMillis;
    private long durationInMillis;
    private boolean dvrSupported;
    private JSONObject appVideoInfo;

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setPositionInMillis(long positionInMillis) {
        this.positionInMillis = positionInMillis;
    }

    public void setDurationInMillis(long durationInMillis) {
        this.durationInMillis = durationInMillis;
    }

    public void setAppVideoInfo(JSONObject appVideoInfo) {
        this.appVideoInfo = appVideoInfo;
    }

    /** The video's global id, the one its id was set to. */
    public String getGUID() {
        return id;
    }

    /** The video's local id on the TV, if a phone gave one. */
    public String getLUID() {
        return luid;
    }

    public String getTitle() {
        return title;
    }

    public String getContentType() {
        return contentType;
    }

    public long getDurationInMillis() {
        return durationInMillis;
    }

    public boolean isDVRSupported() {
        return dvrSupported;
    }

    /**
     * Round-trips through JSON, so the copy does not share this info's appVideoInfo object.
     */
    public VideoInfo copy() {
        return fromJson(toJson());
    }

    public JSONObject toJson() {
        try {
            // Putting a null string field or a null appVideoInfo removes that key. appVideoInfo is
            // copied through its string form, so the result does not share it.
            return new JSONObject()
                    .put("id", id).put("luid", luid).put("title", title).put("desc", desc)
                    .put("imageUrl", imageUrl).put("contentType", contentType)
                    .put("positionInMillis", positionInMillis).put("durationInMillis", durationInMillis)
                    .put("dvrSupported", dvrSupported)
                    .put("appVideoInfo", appVideoInfo == null ? null : new JSONObject(appVideoInfo.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static VideoInfo fromJson(JSONObject json) {
        VideoInfo info = new VideoInfo();
        // Missing keys give null for the strings, 0 for the numbers and false for dvrSupported,
        // which matches the keys toJson leaves out.
        info.id = json.optString("id", null);
        info.luid = json.optString("luid", null);
        info.title = json.optString("title", null);
        info.desc = json.optString("desc", null);
        info.imageUrl = json.optString("imageUrl", null);
        info.contentType = json.optString("contentType", null);
        info.positionInMillis = json.optLong("positionInMillis");
        info.durationInMillis = json.optLong("durationInMillis");
        info.dvrSupported = json.optBoolean("dvrSupported");
        // Taken by reference from the given JSON, not copied.
        info.appVideoInfo = json.optJSONObject("appVideoInfo");
        return info;
    }

    /** Two infos are the same video when their ids and LUIDs match. */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof VideoInfo)) return false;
        VideoInfo that = (VideoInfo) other;
        // For example, two infos with id movie-1 and no LUID are equal even if their titles
        // differ; hashCode uses the same two fields.
        return Objects.equals(id, that.id) && Objects.equals(luid, that.luid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, luid);
    }

    @Override
    public String toString() {
        return "VideoInfo" + toJson();
    }
}
