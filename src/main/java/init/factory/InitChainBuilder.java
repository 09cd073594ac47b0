/*
 * Assembles and starts the initialization chain. A core delegate is wrapped by state, connectivity
 * and lifecycle extensions, each created with the same fresh InitState, and the outermost link is
 * returned. The test setters can supply the delegate or monitor; otherwise the monitor singleton
 * and a new CoreInitDelegate fill in.
 */
package init.factory;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import init.delegate.CoreInitDelegate;
import tv.belsario.screen.init.base.InitDelegate;
import tv.belsario.screen.init.extensions.ConnectivityInitExtension;
import tv.belsario.screen.init.extensions.InitExtension;
import tv.belsario.screen.init.extensions.LifecycleInitExtension;
import tv.belsario.screen.init.extensions.StateInitExtension;
import tv.belsario.screen.init.state.InitState;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

public class InitChainBuilder {

    private InitDelegate initDelegate;
    private AppStateMonitor appStateMonitor;

    public InitChainBuilder() {

    }

    @NonNull
    public InitDelegate buildInitChain() {

        // A new state object is created on each build and shared by every link created in this
        // call.
        InitState initState = new InitState();

        if (appStateMonitor == null) {
            appStateMonitor = AppStateMonitor.getInstance();
        }

        if (initDelegate == null) {
            initDelegate = new CoreInitDelegate(initState, appStateMonitor);
        }

        // Each extension wraps the previous link of the chain
        StateInitExtension stateExtension = new StateInitExtension(initDelegate, initState, appStateMonitor);
        ConnectivityInitExtension connectivityExtension = new ConnectivityInitExtension(stateExtension, initState);
        // The lifecycle extension is the head, so callers enter the chain through it and reach the
        // core delegate last.
        InitExtension chainLinkHead = new LifecycleInitExtension(connectivityExtension, initState);

        // Callers receive a chain that has already been started.
        chainLinkHead.start();

        return chainLinkHead;
    }

    /**
     * Takes effect only if called before buildInitChain, since the field is filled with a default
     * there once null.
     */
    @VisibleForTesting
    public void setInitDelegate(InitDelegate initDelegate) {
        this.initDelegate = initDelegate;
    }

    @VisibleForTesting
    public void setAppStateMonitor(AppStateMonitor appStateMonitor) {
        this.appStateMonitor = appStateMonitor;
    }
}
