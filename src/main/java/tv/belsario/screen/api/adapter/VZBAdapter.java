/*
 * Forms a singly linked chain of adapters. Each method here passes the call to the next link, and
 * a subclass that overrides a method without calling super ends the call there, as TinyPlayer
 * does. At the end of the chain the commands and listener setters do nothing, getVolume gives 0
 * and the status getters give null.
 */
package tv.belsario.screen.api.adapter;

import tv.belsario.screen.api.messages.AdStatus;
import tv.belsario.screen.api.messages.VideoStatus;

/**
 * A link of the adapter chain: each operation and listener it does not handle is handed to the next link.
 */
public abstract class VZBAdapter implements VZBBaseAdapter {

    /**
     * Null marks the end of the chain.
     */
    private VZBAdapter next;

    public VZBAdapter getNext() {
        return next;
    }

    public void setNext(VZBAdapter next) {
        this.next = next;
    }

    /** The last link of the chain that starts here. */
    public VZBAdapter getLast() {
        // Follows next links from this one; for A to B to C, getLast on A or B returns C, and on C
        // it returns C itself.
        VZBAdapter last = this;
        while (last.next != null) {
            last = last.next;
        }
        return last;
    }

    @Override
    public void play() {
        if (next != null) next.play();
    }

    @Override
    public void pause() {
        if (next != null) next.pause();
    }

    @Override
    public void stop() {
        if (next != null) next.stop();
    }

    @Override
    public void stop(int reason) {
        if (next != null) next.stop(reason);
    }

    @Override
    public void seek(long positionInMillis) {
        if (next != null) next.seek(positionInMillis);
    }

    @Override
    public void seek(int positionInMillis) {
        if (next != null) next.seek(positionInMillis);
    }

    @Override
    public float getVolume() {
        return next != null ? next.getVolume() : 0f;
    }

    @Override
    public void setVolume(float volume) {
        if (next != null) next.setVolume(volume);
    }

    @Override
    public void setMute() {
        if (next != null) next.setMute();
    }

    @Override
    public VideoStatus getVideoStatus() {
        return next != null ? next.getVideoStatus() : null;
    }

    @Override
    public AdStatus getAdStatus() {
        return next != null ? next.getAdStatus() : null;
    }

    @Override
    public void setVolumeStatusListener(IVolumeStatusListener listener) {
        if (next != null) next.setVolumeStatusListener(listener);
    }

    @Override
    public void setAdStatusListener(IAdStatusListener listener) {
        if (next != null) next.setAdStatusListener(listener);
    }

    @Override
    public void setVideoStatusListener(IVideoStatusListener listener) {
        if (next != null) next.setVideoStatusListener(listener);
    }
}
