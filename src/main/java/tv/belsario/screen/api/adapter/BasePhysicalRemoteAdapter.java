package tv.belsario.screen.api.adapter;

import android.app.Activity;
import android.view.KeyEvent;

/**
 * Turns commands into the media keys of a physical remote, dispatched to an activity;
 * without an activity each command is handed on.
 */
public abstract class BasePhysicalRemoteAdapter extends VZBAdapter {

    private Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void removeActivity() {
        this.activity = null;
    }

    /** Presses and releases the key on the activity; false (nothing sent) without one. */
    protected boolean pressKey(int keyCode) {
        Activity target = activity;
        if (target == null) {
            return false;
        }
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        return true;
    }
}
