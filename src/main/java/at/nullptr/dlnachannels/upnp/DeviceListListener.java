/*
 * Callback that receives the discovered media server devices whenever they change.
 */
package at.nullptr.dlnachannels.upnp;

import java.util.List;

public interface DeviceListListener {
    void onDevicesChanged(List<MediaServerDevice> list);
}
