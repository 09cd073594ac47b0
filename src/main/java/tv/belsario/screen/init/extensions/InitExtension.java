package tv.belsario.screen.init.extensions;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.screen.api.BelsarioOptions;
import tv.belsario.screen.api.adapter.IAppAdapter;
import tv.belsario.screen.init.base.InitDelegate;
import tv.belsario.screen.init.state.InitState;
import tv.belsario.utils.ICommandCallback;

/**
 * A link of the init chain that wraps the next one: by default each call is handed on to it.
 */
public abstract class InitExtension extends InitDelegate {

    protected final InitDelegate next;

    // initCore calls held back until the extension lets them through
    private final List<Runnable> heldCalls = new ArrayList<>();

    protected InitExtension(@NonNull InitDelegate next, @NonNull InitState initState) {
        super(initState);
        this.next = next;
    }

    public void start() {
        if (next instanceof InitExtension) {
            ((InitExtension) next).start();
        }
    }

    @Override
    public void attachApplication(Application application) {
        next.attachApplication(application);
    }

    @Override
    public void initCore(@NonNull Application application, @NonNull String appId, @NonNull IAppAdapter appAdapter,
                         @NonNull BelsarioOptions options, @NonNull ICommandCallback<Void> callback) {
        next.initCore(application, appId, appAdapter, options, callback);
    }

    @Nullable
    @Override
    public IAppAdapter getAppAdapter() {
        return next.getAppAdapter();
    }

    /** Keeps the call to hand on later, by releaseHeldCalls. */
    protected void hold(Application application, String appId, IAppAdapter appAdapter,
                        BelsarioOptions options, ICommandCallback<Void> callback) {
        heldCalls.add(() -> next.initCore(application, appId, appAdapter, options, callback));
    }

    protected void releaseHeldCalls() {
        List<Runnable> calls = new ArrayList<>(heldCalls);
        heldCalls.clear();
        for (Runnable call : calls) {
            call.run();
        }
    }
}
