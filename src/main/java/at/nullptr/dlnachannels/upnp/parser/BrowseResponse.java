package at.nullptr.dlnachannels.upnp.parser;

/**
 * The fields of a SOAP Browse response: the DIDL-Lite text and the container's total entry count.
 */
public class BrowseResponse {
    public String result;
    public int totalMatches;
}
