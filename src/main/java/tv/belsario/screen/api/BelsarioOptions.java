/*
 * Carries the app's init settings. A Builder gathers the production flag, the device-IP sync
 * channel flag, the config proxy host and the custom metrics attributes, and build copies them
 * into an options object in which those fields cannot change. The logging preference is not part
 * of the builder; it starts at ENABLE_INFO_LEVEL and can still be set after build.
 */
package tv.belsario.screen.api;

import androidx.annotation.Nullable;

import org.json.JSONObject;

import tv.belsario.utils.Logger;

/**
 * Options the app gives Belsario at init.
 */
public class BelsarioOptions {

    /**
     * DISABLE is the only preference without a level.
     */
    public enum LoggingPreference {
        DISABLE(null),
        ENABLE_INFO_LEVEL(Logger.TYPE.INFO),
        ENABLE_VERBOSE_LEVEL(Logger.TYPE.VERBOSE);

        // the lowest level logged, null for none
        public final Logger.TYPE minimumLevel;

        LoggingPreference(Logger.TYPE minimumLevel) {
            this.minimumLevel = minimumLevel;
        }
    }

    private final boolean production;
    private final boolean useDeviceIPSyncChannel;
    private final String configServiceProxyHost;
    private final JSONObject customMetricsAttributes;
    private LoggingPreference loggingPreference = LoggingPreference.ENABLE_INFO_LEVEL;

    /**
     * Copies the builder's values when build runs, so later builder calls do not change this
     * object; the metrics JSONObject is shared, not copied.
     */
    private BelsarioOptions(Builder builder) {
        this.production = builder.production;
        this.useDeviceIPSyncChannel = builder.useDeviceIPSyncChannel;
        this.configServiceProxyHost = builder.configServiceProxyHost;
        this.customMetricsAttributes = builder.customMetricsAttributes;
    }

    public boolean isProduction() {
        return production;
    }

    public boolean useDeviceIPSyncChannel() {
        return useDeviceIPSyncChannel;
    }

    @Nullable
    public String getConfigServiceProxyHost() {
        return configServiceProxyHost;
    }

    @Nullable
    public JSONObject getCustomMetricsAttributes() {
        return customMetricsAttributes;
    }

    public LoggingPreference getLoggingPreference() {
        return loggingPreference;
    }

    public void setLoggingPreference(LoggingPreference loggingPreference) {
        this.loggingPreference = loggingPreference;
    }

    @Override
    public String toString() {
        // The custom metrics attributes are left out.
        return "BelsarioOptions(production=" + production + ", useDeviceIPSyncChannel=" + useDeviceIPSyncChannel
                + ", configServiceProxyHost=" + configServiceProxyHost + ", loggingPreference=" + loggingPreference + ")";
    }

    public static class Builder {
        /**
         * Values that are never set stay false or null, so a default build is not production, uses
         * no device-IP channel and has no proxy host.
         */
        private boolean production;
        private boolean useDeviceIPSyncChannel;
        private String configServiceProxyHost;
        private JSONObject customMetricsAttributes;

        public Builder enableProduction(boolean production) {
            this.production = production;
            return this;
        }

        public Builder setUseDeviceIPSyncChannel(boolean useDeviceIPSyncChannel) {
            this.useDeviceIPSyncChannel = useDeviceIPSyncChannel;
            return this;
        }

        /** host[:port] of a config service to use instead of the production or staging one. */
        public Builder setConfigServiceProxyHost(String configServiceProxyHost) {
            this.configServiceProxyHost = configServiceProxyHost;
            return this;
        }

        public Builder setCustomMetricsAttributes(JSONObject customMetricsAttributes) {
            this.customMetricsAttributes = customMetricsAttributes;
            return this;
        }

        /**
         * Each call makes a new options object, so one builder can build several.
         */
        public BelsarioOptions build() {
            return new BelsarioOptions(this);
        }
    }
}
