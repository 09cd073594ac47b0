// Stand-in for the maker's sync library (tv.belsario.sync): a phone on the channel.
package tv.belsario.sync.presence;

public class Device {
    private final String deviceId;
    private final String friendlyName;
    private final String modelName;
    private final String modelNumber;
    private final String manufacturer;
    private final DeviceType deviceType;

    public Device(String deviceId, String friendlyName, String modelName, String modelNumber,
                  String manufacturer, DeviceType deviceType) {
        this.deviceId = deviceId;
        this.friendlyName = friendlyName;
        this.modelName = modelName;
        this.modelNumber = modelNumber;
        this.manufacturer = manufacturer;
        this.deviceType = deviceType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getModelName() {
        return modelName;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }
}
