/*
 * Checks the SDK's start-up rules through the Belsario singleton. A second initialize is counted
 * as a duplicate and leaves the running core and its sync client in place. An initialize made
 * while no activity is shown waits until one comes to the foreground. An initialize before
 * setApplication throws.
 */
package tv.belsario.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.app.Activity;

import org.junit.Test;

import tv.belsario.screen.api.Belsario;
import tv.belsario.screen.controller.ScreenController;
import tv.belsario.screen.init.state.InitState;
import tv.belsario.screen.sync.SyncClient;
import tv.belsario.utils.appstatemonitor.base.BaseAppStateMonitor.AppState;

public class InitTest extends SdkTestBase {

    @Test
    public void initializeWithOptionsStartsTheCoreOnce() {
        startSdk();
        assertSame(appAdapter, Belsario.getInstance().getAppAdapter());
        // the options' proxy host led the config fetch to the stand-in
        assertTrue(ScreenController.getInstance().isConfigFetched());
        // The sync client from the first start is kept so the test can show that the second
        // initialize does not replace it.
        SyncClient syncClient = ScreenController.getInstance().syncClient;

        // A second initialize with the same key and options is only counted in InitState, as the
        // checks below expect.
        Belsario.getInstance().initialize(APP_KEY, appAdapter, options());
        idle();
        InitState state = Belsario.getInstance().getInitState();
        // The count is 1 because startSdk made the first initialize and this call is the only
        // duplicate.
        assertEquals(1, state.getDuplicateInitCount());
        assertSame(syncClient, ScreenController.getInstance().syncClient);
        assertTrue(ScreenController.getInstance().isSdkActive());
    }

    @Test
    public void initInTheBackgroundWaitsForTheForeground() throws Exception {
        // No activity is started before initialize, so the app state recorded at the trigger is
        // BACKGROUND.
        Belsario.getInstance().setApplication(app);
        Belsario.getInstance().initialize(APP_KEY, appAdapter, options());
        InitState state = Belsario.getInstance().getInitState();
        assertEquals(AppState.BACKGROUND, state.getTriggerAppState());
        // A zero execution timestamp and no app adapter show that nothing has run yet.
        assertEquals(0, state.getExecutionTimestamp());
        assertNull(Belsario.getInstance().getAppAdapter());

        // The 5 ms pause keeps the execution timestamp apart from the trigger timestamp, so the
        // strict greater-than below holds even on a coarse clock.
        Thread.sleep(5);
        startActivity(new Intent(app, Activity.class));
        // These checks run right after the activity is shown, with no idling, so the deferred
        // initialize is expected to run during the activity's start.
        assertEquals(AppState.FOREGROUND, state.getExecutionAppState());
        assertTrue(state.getExecutionTimestamp() > state.getTriggerTimestamp());
        assertSame(appAdapter, Belsario.getInstance().getAppAdapter());
        // Only the core's activation is waited for, by polling the looper.
        awaitTrue(() -> ScreenController.getInstance().isSdkActive());
    }

    @Test
    public void initializeBeforeSetApplicationThrows() {
        // The singleton was reset and setApplication was never called, so initialize has no
        // Application.
        assertThrows(RuntimeException.class, () -> Belsario.getInstance().initialize(APP_KEY, appAdapter, options()));
    }
}
