package tv.belsario.screen.controller;

import android.app.Activity;
import android.content.Intent;

/**
 * Checks whether an activity is the one Belsario launched the app to: its intent carries Belsario's launch param.
 */
public class HomeActivityChecker {

    public static final String EXTRA_LAUNCH_PARAM = "vzb_launch_param";

    private String launchParam = null;

    public void check(Activity activity) {
        Intent intent = activity == null ? null : activity.getIntent();
        launchParam = intent == null ? null : intent.getStringExtra(EXTRA_LAUNCH_PARAM);
    }

    public boolean isHomeActivity() {
        return launchParam != null;
    }

    public String getLaunchParam() {
        return launchParam;
    }
}
