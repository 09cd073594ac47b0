// Stand-in for the maker's metrics library (tv.belsario.metrics): what the SDK calls on it.
package tv.belsario.metrics;

import android.app.Application;

import org.json.JSONObject;

import tv.belsario.config.api.ConfigManager;

public interface IMetrics {
    void init(boolean debug, Application application);

    void addCustomAttributes(JSONObject attributes);

    void addDefaultAttributes(JSONObject attributes);

    void initPostConfig(ConfigManager configManager);

    void log(String eventName, JSONObject properties, boolean timed);
}
