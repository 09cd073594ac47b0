package tv.belsario.screen.discovery;

/**
 * This TV as phones would discover it.
 */
public class ServiceInstance {

    public final String friendlyName;
    public final String internalIp;
    public final String deviceMake;
    public final String deviceModel;

    public ServiceInstance(String friendlyName, String internalIp, String deviceMake, String deviceModel) {
        this.friendlyName = friendlyName;
        this.internalIp = internalIp;
        this.deviceMake = deviceMake;
        this.deviceModel = deviceModel;
    }

    /** The address phones reach this TV at: its internal IP. */
    public String getAddress() {
        return internalIp;
    }
}
