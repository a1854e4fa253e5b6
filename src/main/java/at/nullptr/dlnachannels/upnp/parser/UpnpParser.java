package at.nullptr.dlnachannels.upnp.parser;

import android.net.Uri;

import at.nullptr.dlnachannels.MediaUtils;
import at.nullptr.dlnachannels.upnp.BrowseResult;
import at.nullptr.dlnachannels.upnp.MediaContainer;
import at.nullptr.dlnachannels.upnp.MediaItem;
import at.nullptr.dlnachannels.upnp.MediaServerDevice;
import at.nullptr.dlnachannels.upnp.UpnpResponseParseException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.time.Duration;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads device descriptors, SOAP Browse responses, DIDL-Lite content and SOAP faults.
 */
public class UpnpParser {

    /**
     * Name, UDN, type, the first icon and the ContentDirectory control URL, each URL resolved
     * against the descriptor's own; the authority is the descriptor's scheme://host:port.
     */
    public MediaServerDevice parseDevice(Uri descriptorUri, String xml) throws UpnpResponseParseException {
        Element device = child(parse(xml).getDocumentElement(), "device");
        if (device == null) {
            throw new UpnpResponseParseException("No device in descriptor " + descriptorUri, true);
        }

        Uri icon = null;
        NodeList icons = device.getElementsByTagNameNS("*", "icon");
        if (icons.getLength() > 0) {
            icon = resolve(descriptorUri, text((Element) icons.item(0), "url"));
        }

        Uri controlEndpoint = null;
        NodeList services = device.getElementsByTagNameNS("*", "service");
        for (int i = 0; i < services.getLength() && controlEndpoint == null; i++) {
            Element service = (Element) services.item(i);
            String serviceType = text(service, "serviceType");
            if (serviceType != null && serviceType.startsWith("urn:schemas-upnp-org:service:ContentDirectory:")) {
                controlEndpoint = resolve(descriptorUri, text(service, "controlURL"));
            }
        }

        Uri authority = new Uri.Builder()
                .scheme(descriptorUri.getScheme())
                .encodedAuthority(descriptorUri.getEncodedAuthority())
                .build();
        return new MediaServerDevice(text(device, "friendlyName"), text(device, "UDN"), icon, authority,
                text(device, "deviceType"), controlEndpoint);
    }

    /**
     * Null when the envelope holds no Browse result.
     */
    public BrowseResponse parseBrowse(String soapXml) throws UpnpResponseParseException {
        Element root = parse(soapXml).getDocumentElement();
        String result = text(root, "Result");
        if (result == null) {
            return null;
        }
        BrowseResponse response = new BrowseResponse();
        response.result = result;
        response.totalMatches = MediaUtils.parseInt(text(root, "TotalMatches"));
        return response;
    }

    /**
     * Containers and items of a DIDL-Lite document, in document order; their device is left for
     * the caller to set.
     */
    public BrowseResult parseContent(String didl) throws UpnpResponseParseException {
        Element root = parse(didl).getDocumentElement();
        BrowseResult result = new BrowseResult(new ArrayList<>(), new ArrayList<>());

        NodeList containers = root.getElementsByTagNameNS("*", "container");
        for (int i = 0; i < containers.getLength(); i++) {
            Element container = (Element) containers.item(i);
            result.getContainers().add(new MediaContainer(null,
                    text(container, "title"),
                    container.getAttribute("id"),
                    container.getAttribute("parentID"),
                    MediaUtils.parseUri(text(container, "albumArtURI")),
                    MediaUtils.parseInt(container.getAttribute("childCount"))));
        }

        NodeList items = root.getElementsByTagNameNS("*", "item");
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            Element res = child(item, "res");
            result.getItems().add(new MediaItem(null,
                    text(item, "title"),
                    item.getAttribute("id"),
                    MediaUtils.parseUri(text(item, "albumArtURI")),
                    res == null ? null : MediaUtils.parseUri(res.getTextContent().trim()),
                    res == null ? null : parseDuration(res.getAttribute("duration")),
                    parseType(text(item, "class"))));
        }
        return result;
    }

    /**
     * The UPnP error description of a SOAP fault, or null when the text is no such fault.
     */
    public String parseFault(String xml) {
        try {
            Element root = parse(xml).getDocumentElement();
            if (child(root, "Fault") == null) {
                return null;
            }
            return text(root, "errorDescription");
        } catch (UpnpResponseParseException e) {
            return null;
        }
    }

    /**
     * "H:MM:SS" with optional fractions of a second, as in res@duration; null when absent.
     */
    static Duration parseDuration(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        String[] parts = value.split(":");
        if (parts.length != 3) {
            return null;
        }
        String[] seconds = parts[2].split("\\.");
        Duration duration = Duration.ofHours(MediaUtils.parseLong(parts[0]))
                .plusMinutes(MediaUtils.parseLong(parts[1]))
                .plusSeconds(MediaUtils.parseLong(seconds[0]));
        if (seconds.length > 1) {
            String fraction = (seconds[1] + "000").substring(0, 3);
            duration = duration.plusMillis(MediaUtils.parseLong(fraction));
        }
        return duration;
    }

    private static MediaItem.MediaType parseType(String upnpClass) {
        if (upnpClass == null) {
            return null;
        }
        if (upnpClass.startsWith("object.item.videoItem")) {
            return MediaItem.MediaType.VIDEO;
        }
        if (upnpClass.startsWith("object.item.audioItem")) {
            return MediaItem.MediaType.AUDIO;
        }
        if (upnpClass.startsWith("object.item.imageItem")) {
            return MediaItem.MediaType.IMAGE;
        }
        return null;
    }

    private static Document parse(String xml) throws UpnpResponseParseException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new UpnpResponseParseException(e);
        }
    }

    private static Uri resolve(Uri base, String url) {
        if (url == null) {
            return null;
        }
        return Uri.parse(java.net.URI.create(base.toString()).resolve(url.trim()).toString());
    }

    /**
     * The first descendant element with this local name, in any namespace.
     */
    private static Element child(Element parent, String localName) {
        NodeList nodes = parent.getElementsByTagNameNS("*", localName);
        return nodes.getLength() == 0 ? null : (Element) nodes.item(0);
    }

    private static String text(Element parent, String localName) {
        Node node = child(parent, localName);
        return node == null ? null : node.getTextContent().trim();
    }
}
