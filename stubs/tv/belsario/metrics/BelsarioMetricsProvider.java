// Stand-in for the maker's metrics library and its analytics service: keeps the default and custom attributes
// and writes each logged event, its properties merged over those attributes, to the log as one JSON line.
package tv.belsario.metrics;

import android.app.Application;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import tv.belsario.config.api.ConfigManager;

public enum BelsarioMetricsProvider {
    INSTANCE;

    public static final String LOG_TAG = "BelsarioMetrics";

    private final IMetrics metrics = new IMetrics() {
        private final JSONObject defaultAttributes = new JSONObject();
        private final JSONObject customAttributes = new JSONObject();

        @Override
        public void init(boolean debug, Application application) {
        }

        @Override
        public synchronized void addCustomAttributes(JSONObject attributes) {
            merge(attributes, customAttributes);
        }

        @Override
        public synchronized void addDefaultAttributes(JSONObject attributes) {
            merge(attributes, defaultAttributes);
        }

        @Override
        public void initPostConfig(ConfigManager configManager) {
        }

        @Override
        public synchronized void log(String eventName, JSONObject properties, boolean timed) {
            JSONObject line = new JSONObject();
            try {
                merge(defaultAttributes, line);
                merge(customAttributes, line);
                merge(properties, line);
                line.put("event", eventName);
                line.put("timed", timed);
            } catch (RuntimeException | JSONException e) {
                Log.e(LOG_TAG, "Could not write " + eventName, e);
                return;
            }
            Log.i(LOG_TAG, line.toString());
        }

        private void merge(JSONObject from, JSONObject into) {
            for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
                String key = keys.next();
                try {
                    into.put(key, from.opt(key));
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
    };

    public IMetrics getBelsarioMetrics() {
        return metrics;
    }
}
