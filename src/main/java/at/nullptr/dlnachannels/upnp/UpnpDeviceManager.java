package at.nullptr.dlnachannels.upnp;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import at.nullptr.dlnachannels.MediaUtils;
import at.nullptr.dlnachannels.discovery.DiscoveryListener;
import at.nullptr.dlnachannels.discovery.SsdpDeviceDiscovery;
import at.nullptr.dlnachannels.upnp.parser.BrowseResponse;
import at.nullptr.dlnachannels.upnp.parser.UpnpParser;

import com.crashlytics.android.Crashlytics;

import io.resourcepool.ssdp.client.response.SsdpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import lombok.SneakyThrows;

/**
 * Provides methods for UPnP discovery and items retrieval.
 */
public class UpnpDeviceManager {

    private static final String TAG = "DlnaBrowser";

    private UpnpParser parser;
    private SsdpDeviceDiscovery ssdp;
    private SoapClient soapClient;
    private DeviceListListener listener;

    /**
     * Every access goes through this list's own monitor, and getDevices hands out copies.
     */
    private final List<MediaServerDevice> devices = new ArrayList<>();

    public UpnpDeviceManager(Context context) {
        parser = new UpnpParser();
        soapClient = new SoapClient(parser);

        // setup SSDP device discovery
        ssdp = new SsdpDeviceDiscovery(context);
        ssdp.setListener(ssdpListener);
    }

    /**
     * Copy of the currently discovered devices.
     */
    public List<MediaServerDevice> getDevices() {
        synchronized (devices) {
            return new ArrayList<>(devices);
        }
    }

    /**
     * Find device by UDN (with or without "uuid:" prefix) in the currently discovered devices.
     */
    public MediaServerDevice findDevice(String id) {
        synchronized (devices) {
            for (MediaServerDevice device : devices) {
                // Matches the UDN exactly or with "uuid:" prepended to id, so both "uuid:abc" and
                // "abc" find device "uuid:abc".
                if (TextUtils.equals(device.udn, id)
                        || TextUtils.equals(device.udn, "uuid:" + id)) {
                    return device;
                }
            }
        }
        return null;
    }

    public void setListener(DeviceListListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the list without notifying listeners. Devices come back as SSDP responses arrive for
     * the new search.
     */
    public void refresh() {
        synchronized (devices) {
            devices.clear();
        }
        ssdp.startDiscovery("urn:schemas-upnp-org:device:MediaServer:1", 10000);
    }

    /**
     * @param device    Device selected for browsing.
     * @param id        Container id to simply browse and fetch results from.
     * @param startFrom Starting index for results, since there can be multiple pages.
     * @param limit     The amount of entries to request. There can be more pages if totalCount > start + limit.
     * @return Browse result, for when browsing a device's container.
     * @throws UpnpException                 Possible socket/connection/protocol errors.
     * @throws UpnpResponseParseException    Error or invalid response from the device.
     */
    @SneakyThrows
    public BrowseResult browse(MediaServerDevice device, String id, long startFrom, long limit) {
        // Null means there is nothing to browse. browseAllPages then returns what it has
        // collected.
        if (device == null || device.controlEndpoint == null) return null;
        try {
            return parseBrowse(device, id, startFrom, limit);
        } catch (IOException e) {
            e.printStackTrace();

            logError(e);

            // socket errors etc...
            throw new UpnpException(e.getMessage(), e);

        } catch (UpnpResponseParseException e) {
            e.printStackTrace();

            logError(e);

            // Rethrown unchanged to keep its reportable flag.
            throw e;
        }
    }

    /**
     * Returns null for an empty SOAP response or a missing result field. The total count comes
     * from the envelope's totalMatches, because the inner content only lists entries. Every entry
     * is tagged with its device so reports and descriptions can reach it later.
     */
    public BrowseResult parseBrowse(MediaServerDevice device, String id, long startFrom, long limit) throws UpnpResponseParseException, IOException {

        String xml = soapClient.browse(device.controlEndpoint.toString(), id, startFrom, limit);
        if (xml == null) {
            return null;
        }

        // Parse the SOAP response, which has the result in a string field...
        BrowseResponse result = parser.parseBrowse(xml);
        if (result == null || result.result == null) {
            return null;
        }

        BrowseResult browseResult = parser.parseContent(result.result);
        browseResult.setTotalCount(result.totalMatches);

        for (MediaContainer container : browseResult.getContainers()) {
            container.device = device;
        }

        for (MediaItem item : browseResult.getItems()) {
            item.device = device;
        }

        return browseResult;
    }

    private DiscoveryListener ssdpListener = discovered -> {
        // Responses not matching the MediaServer:1 type are dropped before any descriptor is
        // fetched.
        if (!"urn:schemas-upnp-org:device:MediaServer:1".equals(discovered.getServiceType())) {
            return;
        }

        // The descriptor is fetched over the network here, before the lock is taken.
        MediaServerDevice device = createDevice(discovered.getLocation(), rawResponse(discovered.getOriginalResponse()));
        synchronized (devices) {
            // Duplicates are skipped through MediaServerDevice.equals. Devices without a control
            // endpoint are never listed, since browse returns null for them.
            if (device != null
                    && !devices.contains(device)
                    && device.controlEndpoint != null) {

                Log.d(TAG, "Discovered device: " + device.getName());
                devices.add(device);

                if (listener != null) {
                    // The listener receives the internal list itself while the lock is held.
                    listener.onDevicesChanged(devices);
                }
            }
        }
    };

    /**
     * The SSDP response as its header lines: ssdp-client keeps no raw packet, and the body it
     * keeps is null for a search response.
     */
    private static byte[] rawResponse(SsdpResponse response) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> header : response.getHeaders().entrySet()) {
            text.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Returns null for a null URI, an empty descriptor, or a fetch or parse failure, and never
     * throws those.
     */
    private MediaServerDevice createDevice(String descriptorUri, byte[] rawData) {
        if (descriptorUri == null) {
            return null;
        }

        try {
            String desc = soapClient.fetchDescriptor(descriptorUri);
            if (desc == null) {
                return null;
            }

            MediaServerDevice device = parser.parseDevice(MediaUtils.parseUri(descriptorUri), desc);
            device.setRawData(rawData);
            device.setDescriptorUri(descriptorUri);
            return device;
        } catch (IOException | UpnpResponseParseException e) {
            e.printStackTrace();

            // log the gzipped raw data in base64
            try {
                // The raw SSDP data is gzipped and logged to Crashlytics as Base64, so the failing
                // announcement can be inspected. Errors while logging are ignored.
                ByteArrayOutputStream bos = new ByteArrayOutputStream(rawData.length);
                GZIPOutputStream gzip = new GZIPOutputStream(bos);
                gzip.write(rawData);
                gzip.close();

                byte[] compressed = bos.toByteArray();
                bos.close();

                Crashlytics.log(Base64.getEncoder().encodeToString(compressed));
            } catch (IOException e1) {
            }

            logError(e);

            return null;
        }
    }

    /**
     * Reports errors, skipping connection problems like timeouts and UPnP errors that are not reportable.
     */
    private void logError(Throwable e) {
        if (e instanceof SocketTimeoutException) {
            return;
        }

        if (e instanceof InterruptedIOException) {
            return;
        }

        // generally socket problems
        if (e instanceof SocketException) {
            return;
        }

        if (e instanceof UpnpException && !((UpnpException) e).isReportable()) {
            return;
        }

        // Everything not filtered out above, including reportable UpnpExceptions, is logged as a
        // non-fatal.
        Crashlytics.logException(e);
    }
}
