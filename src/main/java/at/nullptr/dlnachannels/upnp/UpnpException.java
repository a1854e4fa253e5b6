/*
 * Checked UPnP failure with a reportable flag, which lets error logging skip failures not worth
 * reporting.
 */
package at.nullptr.dlnachannels.upnp;

public class UpnpException extends Exception {

    /**
     * Stays true unless the message-and-flag constructor sets it.
     */
    private boolean reportable = true;

    public UpnpException(String message, Throwable cause) {
        super(message, cause);
    }

    public UpnpException(String message, boolean reportable) {
        super(message);
        this.reportable = reportable;
    }

    public UpnpException(Throwable cause) {
        super(cause);
    }

    public boolean isReportable() {
        return reportable;
    }
}
