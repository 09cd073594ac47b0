/*
 * Shows a long toast greeting the user named in a WelcomeEvent, on whichever activity
 * AppStateMonitor reports as visible. It works through one eagerly created instance, and with no
 * visible activity nothing is shown.
 */
package tv.belsario.screen.signin;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import tv.belsario.screen.api.messages.WelcomeEvent;
import tv.belsario.utils.Logger;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

/**
 * Welcomes on screen the user who signed in on a phone.
 */
public class SignInPopoverManager {

    private static final String LOG_TAG = "VZBSDK_SignInPopoverManager";

    private static final SignInPopoverManager instance = new SignInPopoverManager();

    public static SignInPopoverManager getInstance() {
        return instance;
    }

    public void show(WelcomeEvent welcomeEvent) {
        Activity activity = AppStateMonitor.getInstance().getVisibleActivity();
        if (activity == null) {
            Logger.w(LOG_TAG, "No visible activity to show the welcome on");
            return;
        }
        // The full name is used if it is non-empty, else the login; with both empty the toast
        // gives a plain welcome.
        String name = !TextUtils.isEmpty(welcomeEvent.getUserFullName()) ? welcomeEvent.getUserFullName()
                : welcomeEvent.getUserLogin();
        Toast.makeText(activity, TextUtils.isEmpty(name) ? "Welcome!" : "Welcome, " + name + "!", Toast.LENGTH_LONG).show();
    }
}
