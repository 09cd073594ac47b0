/*
 * Lists the player commands, status reads and listener setters that VZBAdapter forwards link by
 * link.
 */
package tv.belsario.screen.api.adapter;

import tv.belsario.screen.api.messages.AdStatus;
import tv.belsario.screen.api.messages.VideoStatus;

/**
 * The player operations that Belsario drives through its adapter chain.
 */
public interface VZBBaseAdapter {
    void play();

    void pause();

    void stop();

    void stop(int reason);

    /**
     * Seek and stop each have two overloads, and VZBAdapter forwards each one to the same overload
     * on the next link.
     */
    void seek(long positionInMillis);

    void seek(int positionInMillis);

    float getVolume();

    void setVolume(float volume);

    void setMute();

    VideoStatus getVideoStatus();

    AdStatus getAdStatus();

    void setVolumeStatusListener(IVolumeStatusListener listener);

    void setAdStatusListener(IAdStatusListener listener);

    void setVideoStatusListener(IVideoStatusListener listener);
}
