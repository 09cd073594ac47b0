// Stand-in for the maker's config library (tv.belsario.config): asks the config service (GET /config/{appKey},
// answered by {"sdkMode": "..."}) whether the app's SDK is enabled, and reads this device's own IPv6 address.
package tv.belsario.config.api;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

public class ConfigManager {

    // The service's own hosts: placeholders, no run here calls them
    private static final String PRODUCTION_HOST = "config.belsario.tv";
    private static final String STAGING_HOST = "config.staging.belsario.tv";

    private static ConfigManager instance;

    private Context context;
    private String appKey;
    private URLMode urlMode = URLMode.PRODUCTION;
    private String proxyHost;
    private volatile String ipv6Address;

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public static synchronized void removeInstance() {
        instance = null;
    }

    public void initWithoutFetch(Context context, String appKey, boolean fetchNow, boolean useCache,
                                 URLMode urlMode, String proxyHost) {
        this.context = context;
        this.appKey = appKey;
        this.urlMode = urlMode;
        this.proxyHost = proxyHost;
    }

    private String configUrl() throws Exception {
        String host = urlMode == URLMode.PROXY_HOST ? proxyHost
                : urlMode == URLMode.STAGING ? STAGING_HOST : PRODUCTION_HOST;
        String scheme = urlMode == URLMode.PROXY_HOST ? "http" : "https";
        return scheme + "://" + host + "/config/" + URLEncoder.encode(appKey, "UTF-8");
    }

    /** Fetches the config off the main thread and answers on the main thread. */
    public void fetchConfigInfo(final ICommandCallback<SDKMode> callback) {
        new Thread(() -> {
            SDKMode mode = null;
            String failure;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(configUrl()).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                int code = connection.getResponseCode();
                if (code == 200) {
                    try (InputStream in = connection.getInputStream()) {
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        in.transferTo(body);
                        mode = SDKMode.valueOf(new JSONObject(body.toString("UTF-8")).getString("sdkMode"));
                    }
                }
                failure = mode == SDKMode.DISABLED ? "SDK disabled for " + appKey
                        : mode == null ? "Config service answered " + code : null;
            } catch (Exception e) {
                failure = "Config service not reachable: " + e;
            }
            final SDKMode result = mode;
            final String error = failure;
            AsyncManager.runOnUI(() -> {
                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(new BelsarioError(error));
                }
            });
        }, "config-fetch").start();
    }

    /** Reads this device's global IPv6 address from its own network interfaces. */
    public void fetchIPv6Address() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet6Address && !address.isLoopbackAddress()
                            && !address.isLinkLocalAddress()) {
                        ipv6Address = address.getHostAddress();
                        return;
                    }
                }
            }
        } catch (Exception e) {
            // no interfaces to read: the address stays unknown
        }
    }

    public String getIPv6Address() throws ConfigDBException {
        if (ipv6Address == null) {
            throw new ConfigDBException("IPv6 address not known");
        }
        return ipv6Address;
    }

    public String getDeviceType() {
        UiModeManager uiMode = context == null ? null : (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        boolean television = uiMode != null && uiMode.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
        return television ? "TV" : "ANDROID";
    }
}
