/*
 * Callback that receives each SSDP service found during a discovery run.
 */
package at.nullptr.dlnachannels.discovery;

import io.resourcepool.ssdp.model.SsdpService;

public interface DiscoveryListener {
    void onDeviceFound(SsdpService ssdpDevice);
}
