package at.nullptr.dlnachannels.discovery;

import io.resourcepool.ssdp.b.d;

/**
 * Receives each found device whose search target matched the one passed to startDiscovery.
 */
public interface DiscoveryListener {
    void onDeviceFound(d ssdpDevice);
}
