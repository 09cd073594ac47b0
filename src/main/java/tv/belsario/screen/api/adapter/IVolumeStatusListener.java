package tv.belsario.screen.api.adapter;

/** Told by the player of volume changes. */
public interface IVolumeStatusListener {
    void onVolumeChanged(float volume);
}
