/*
 * UPnP error from a device response. Its flag constructor sets whether it is reported.
 */
package at.nullptr.dlnachannels.upnp;

public class UpnpResponseParseException extends UpnpException {
    public UpnpResponseParseException(Throwable cause) {
        super(cause);
    }

    public UpnpResponseParseException(String message, boolean reportable) {
        super(message, reportable);
    }
}
