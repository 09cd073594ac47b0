// Stand-in for the maker's config library (tv.belsario.config): keeps the application context.
package tv.belsario.config.environment;

import android.app.Application;
import android.content.Context;

public final class Environment {

    private static Context context;

    private Environment() {
    }

    public static void init(Application application) {
        context = application.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
