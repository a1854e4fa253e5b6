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
     * May throw UpnpException even though no throws clause is declared.
     */
    BrowseResult browseContainer(MediaServerDevice device, String id, boolean recursive);

    void refreshDevices();

    void addListener(DeviceListListener listener);

    List<MediaServerDevice> getDevices();

    void removeListener(DeviceListListener listener);
}
