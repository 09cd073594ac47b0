package tv.belsario.screen.api.adapter;

/** Told by the player of its video's events. */
public interface IVideoStatusListener {
    void onLoadEvent();

    void onBufferingEvent();

    void onPausedEvent();

    void onFinishedEvent();

    void onFailedEvent();
}
