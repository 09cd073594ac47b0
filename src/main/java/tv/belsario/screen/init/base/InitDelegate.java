/*
 * Defines the calls every link of the init chain answers, attachApplication, initCore and
 * getAppAdapter, and keeps the InitState given to its constructor so that getInitState returns it.
 * initCore returns nothing. A link reports its result through the callback it is given, and
 * because a link may hold a call back, that callback can come later.
 */
package tv.belsario.screen.init.base;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.screen.api.BelsarioOptions;
import tv.belsario.screen.api.adapter.IAppAdapter;
import tv.belsario.screen.init.state.InitState;
import tv.belsario.utils.ICommandCallback;

/**
 * A link of the init chain behind Belsario's setApplication and init calls.
 */
public abstract class InitDelegate {

    protected final InitState initState;

    protected InitDelegate(@NonNull InitState initState) {
        this.initState = initState;
    }

    public abstract void attachApplication(Application application);

    public abstract void initCore(@NonNull Application application,
                                  @NonNull String appId,
                                  @NonNull IAppAdapter appAdapter,
                                  @NonNull BelsarioOptions options,
                                  @NonNull ICommandCallback<Void> callback);

    @Nullable
    public abstract IAppAdapter getAppAdapter();

    @NonNull
    public InitState getInitState() {
        return initState;
    }
}
