/*
 * Checks the SDK's config and sync states: an enabled key fetches the config and connects, and
 * losing the LAN turns the SDK off until the LAN returns. A disabled or unknown key leaves the
 * config unfetched, and a dropped sync is retried only within the retry limit.
 */
package tv.belsario.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.app.Activity;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import tv.belsario.screen.api.Belsario;
import tv.belsario.screen.controller.ScreenController;

public class ConfigStateTest extends SdkTestBase {

    @Test
    public void enabledAppKeyActivatesTheSdkAndTheLanTurnsItOffAndOnAgain() {
        startSdk();
        ScreenController controller = ScreenController.getInstance();
        assertTrue(controller.isConfigFetched());
        // 3 is SESSION_CONNECTED.
        assertEquals(3, controller.syncClient.getSessionState());

        setLan(false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // After the LAN-off broadcast is handled, the SDK is inactive and the config counts as not
        // fetched.
        assertFalse(controller.isSdkActive());
        assertFalse(controller.isConfigFetched());

        setLan(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitTrue(controller::isSdkActive);
    }

    @Test
    public void disabledOrUnknownAppKeyLeavesTheConfigNotFetched() throws Exception {
        // Each key starts from a reset SDK and ends with the services stopped, so one run does not
        // carry into the next.
        for (String appKey : new String[] {DISABLED_KEY, "unknown-app"}) {
            resetSdk();
            ShadowLog.clear();
            Belsario.getInstance().enableVerboseLogging();
            Belsario.getInstance().setApplication(app);
            startActivity(new Intent(app, Activity.class));
            Belsario.getInstance().initialize(appKey, appAdapter, options());
            // The wait depends on verbose logging being enabled before initialize.
            awaitTrue(() -> ShadowLog.getLogsForTag("VZBSDK_ScreenController").stream()
                    .anyMatch(item -> item.msg.equals("Failed fetching config")));
            assertFalse(appKey, ScreenController.getInstance().isConfigFetched());
            assertFalse(appKey, ScreenController.getInstance().isSdkActive());
            stopServices();
        }
    }

    @Test
    public void droppedSyncIsRetriedOnlyWithinTheRetryLimit() {
        startSdk();
        ScreenController controller = ScreenController.getInstance();
        channel.dropTv();
        // The first drop is retried, so the SDK stays active.
        assertTrue(controller.isSdkActive());

        controller.setMaxSyncRetries(0);
        channel.dropTv();
        assertFalse(controller.isSdkActive());
        // With zero retries allowed, a drop ends the sync and leaves the session state at 1,
        // disconnected.
        assertEquals(1, controller.syncClient.getSessionState());
    }
}
