package at.nullptr.dlnachannels.upnp;

import java.util.List;

/**
 * Operations a bound client can call. The service's LocalBinder implements them.
 */
public interface UpnpServiceApi {
    /**
     * Blocking. Wait until the device is discovered, waiting with a timeout.
     */
    MediaServerDevice waitForDevice(String udn, long millis);

    /**
     * Throws UpnpException on any error while browsing.
     */
    BrowseResult browseContainer(MediaServerDevice device, String id, boolean recursive) throws UpnpException;

    void refreshDevices();

    void addListener(DeviceListListener listener);

    List<MediaServerDevice> getDevices();

    void removeListener(DeviceListListener listener);
}
