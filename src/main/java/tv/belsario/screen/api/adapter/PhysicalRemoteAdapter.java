/*
 * Turns play and pause into media keys; with no activity set, the command goes to the next adapter
 * in the chain.
 */
package tv.belsario.screen.api.adapter;

import android.view.KeyEvent;

/**
 * Physical remote adapter for play and pause.
 */
public class PhysicalRemoteAdapter extends BasePhysicalRemoteAdapter {

    @Override
    public void play() {
        if (!pressKey(KeyEvent.KEYCODE_MEDIA_PLAY)) super.play();
    }

    @Override
    public void pause() {
        if (!pressKey(KeyEvent.KEYCODE_MEDIA_PAUSE)) super.pause();
    }
}
