package tv.belsario.screen.api.adapter;

import android.view.KeyEvent;

/**
 * Physical remote adapter for play, pause and stop.
 */
public class PhysicalRemoteAdapterWithStop extends PhysicalRemoteAdapter {

    @Override
    public void stop(int reason) {
        // When the stop key is not sent, the parent's stop handles it instead.
        if (!pressKey(KeyEvent.KEYCODE_MEDIA_STOP)) super.stop(reason);
    }
}
