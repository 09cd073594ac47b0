package tv.belsario.screen.api.adapter;

import android.app.Activity;

/**
 * The contract between Belsario and the app's player: the app extends it and overrides what its player does.
 */
public abstract class BelsarioPlayerAdapter extends VZBAdapter {

    private Activity activity;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
