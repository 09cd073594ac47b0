package tv.belsario.screen.api.adapter;

import android.app.Activity;

import tv.belsario.screen.api.messages.CustomEvent;
import tv.belsario.screen.api.messages.VideoInfo;

/**
 * The app's side of Belsario: starts the videos that phones ask for and takes their custom events.
 */
public interface IAppAdapter {
    void start(Activity activity, VideoInfo videoInfo, int startPositionInMillis);

    void onCustomEvent(CustomEvent event);
}
