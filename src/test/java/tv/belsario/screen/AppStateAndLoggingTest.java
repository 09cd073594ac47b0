/*
 * Checks that activity lifecycle steps drive the app state the SDK publishes, and its check of
 * whether Belsario launched the app. It also checks that a logging level chosen before startup
 * filters the SDK's log lines.
 */
package tv.belsario.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.screen.api.Belsario;
import tv.belsario.screen.controller.HomeActivityChecker;
import tv.belsario.screen.controller.ScreenController;

public class AppStateAndLoggingTest extends SdkTestBase {

    @Test
    public void activityLifecycleDrivesForegroundBackgroundAndLaunchCheck() throws Exception {
        Belsario.getInstance().setApplication(app);
        Belsario.getInstance().initialize(APP_KEY, appAdapter, options());   // held until the first activity
        ActivityController<Activity> home = startActivity(new Intent(app, Activity.class));
        // The SDK becomes active only after the activity appears.
        awaitTrue(() -> ScreenController.getInstance().isSdkActive());

        // Stopping and then restarting the activity publishes exactly BACKGROUND and then
        // FOREGROUND, in that order.
        home.pause().stop();
        home.restart().resume();
        // This activity's intent has no launch-param extra.
        assertFalse(Belsario.getInstance().wasAppLaunchedByBelsario());
        List<String> states = new ArrayList<>();
        for (org.json.JSONObject message : published("appState")) states.add(message.getString("state"));
        assertEquals(List.of("BACKGROUND", "FOREGROUND"), states);

        // HomeActivityChecker treats any non-null launch param, here "phone", as a launch by
        // Belsario.
        startActivity(new Intent(app, Activity.class).putExtra(HomeActivityChecker.EXTRA_LAUNCH_PARAM, "phone"));
        assertTrue(Belsario.getInstance().wasAppLaunchedByBelsario());
    }

    @Test
    public void loggingPreferenceSetBeforeInitFiltersTheSdkLog() throws Exception {
        Belsario.getInstance().disableLogging();
        startSdk();
        ShadowLog.clear();
        Belsario.getInstance().setPhysicalRemoteAdapter();
        Belsario.getInstance().setPlayerAdapter(video("v1", 1000), null);
        // Even calls that would be logged, such as the ignored null adapter, write no VERBOSE
        // lines under SDK tags.
        assertEquals(0, sdkLines(Log.VERBOSE));

        stopServices();
        // The SDK is restarted from scratch so the new log level applies from startup.
        resetSdk();
        Belsario.getInstance().enableVerboseLogging();
        startSdk();
        assertTrue(sdkLines(Log.VERBOSE) > 0);
        // app.util.AppLogger's lines reach the same log
        assertTrue(ShadowLog.getLogsForTag("VZBSDK_BelsarioBicastSessionManager").size() > 0);
    }

    /**
     * Counts the captured log lines whose tag starts with VZBSDK and whose level is the one given.
     */
    private static int sdkLines(int level) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.startsWith("VZBSDK") && item.type == level) count++;
        }
        return count;
    }
}
