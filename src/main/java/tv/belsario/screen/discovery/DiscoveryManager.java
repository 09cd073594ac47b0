/*
 * Keeps one ServiceInstance for the TV, built by init from the device name, an IPv4 address, the
 * manufacturer and the model. Listeners added before init wait in a list that init empties;
 * listeners added afterwards are called at once with the stored instance. The lock guards only the
 * instance and the list, and every callback runs after it is released.
 */
package tv.belsario.screen.discovery;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Describes this TV as a ServiceInstance, from the device itself (no network traffic), and gives it to its
 * listeners: those added before init when it is made, those added later at once.
 */
public class DiscoveryManager {

    public interface ServiceListener {
        void onServiceFound(@NonNull ServiceInstance serviceInstance);
    }

    private static final DiscoveryManager instance = new DiscoveryManager();

    /**
     * Holds only listeners added before init; init empties it, so each of them is called once.
     */
    private final List<ServiceListener> listeners = new ArrayList<>();
    private ServiceInstance serviceInstance;

    public static DiscoveryManager getInstance() {
        return instance;
    }

    public void init(Application application) {
        String name = Settings.Global.getString(application.getContentResolver(), Settings.Global.DEVICE_NAME);
        // An empty device name falls back to the model, and an empty manufacturer or model becomes
        // UNKNOWN.
        ServiceInstance found = new ServiceInstance(TextUtils.isEmpty(name) ? Build.MODEL : name, internalIp(),
                TextUtils.isEmpty(Build.MANUFACTURER) ? "UNKNOWN" : Build.MANUFACTURER,
                TextUtils.isEmpty(Build.MODEL) ? "UNKNOWN" : Build.MODEL);
        List<ServiceListener> waiting;
        // Storing the instance and taking the waiting list in one locked step means a listener
        // added at the same time is either queued before the swap or called directly afterwards,
        // never missed.
        synchronized (this) {
            serviceInstance = found;
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (ServiceListener listener : waiting) {
            listener.onServiceFound(found);
        }
    }

    /**
     * A later init replaces the instance but does not call again the listeners that were already
     * answered here.
     */
    public void addServiceListener(ServiceListener listener) {
        ServiceInstance found;
        synchronized (this) {
            found = serviceInstance;
            if (found == null) {
                listeners.add(listener);
                return;
            }
        }
        listener.onServiceFound(found);
    }

    /**
     * Returns the first non-loopback IPv4 address in the order the interfaces and their addresses
     * are listed, or UNKNOWN when there is none or reading the interfaces throws.
     */
    private static String internalIp() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no interfaces to read
        }
        return "UNKNOWN";
    }
}
