/*
 * Builds multi-line debug text for devices, items and containers. describe picks the formatter by
 * runtime type, and the item and container texts embed the full text of their device.
 */
package at.nullptr.dlnachannels.upnp;

/**
 * Debug descriptions of devices, items and containers.
 */
public class DescriptionFormatter {
    /**
     * The checks run in a fixed order: item, then device, then container. A null argument gives
     * the text "null", and any other type falls back to its own toString.
     */
    public static String describe(Object object) {
        if (object == null) {
            return "null";
        }
        if (object instanceof MediaItem) {
            return describeItem((MediaItem) object);
        }
        if (object instanceof MediaServerDevice) {
            return describeDevice((MediaServerDevice) object);
        }
        if (object instanceof MediaContainer) {
            return describeContainer((MediaContainer) object);
        }
        return object.toString();
    }

    /**
     * Each field goes on its own "Label: value" line. StringBuilder.append(Object) prints a null
     * field as "null" instead of failing.
     */
    public static String describeDevice(MediaServerDevice device) {
        return new StringBuilder()
                .append("Type: ").append(device.getType())
                .append("\nName: ").append(device.getName())
                .append("\nUDN: ").append(device.getUdn())
                .append("\nIcon: ").append(device.getIcon())
                .append("\nAuthority: ").append(device.getAuthority())
                .append("\nControl: ").append(device.getControlEndpoint())
                .append("\n")
                .toString();
    }

    /**
     * The owning device's description is nested under a "Device:" heading, after a blank line.
     */
    public static String describeItem(MediaItem item) {
        return new StringBuilder()
                .append("Name: ").append(item.getName())
                .append("\nID: ").append(item.getId())
                .append("\nImage: ").append(item.getPreviewImage())
                .append("\nSelected Stream: ").append(item.getStreamUrl())
                .append("\nParsed Duration: ").append(item.getDuration())
                .append("\n\nDevice:\n").append(describeDevice(item.device))
                .append("\n\n")
                .toString();
    }

    /**
     * Shows the parent id where an item would show its stream URL and duration. Otherwise it has
     * the same layout as describeItem.
     */
    public static String describeContainer(MediaContainer item) {
        return new StringBuilder()
                .append("Name: ").append(item.getName())
                .append("\nID: ").append(item.getId())
                .append("\nImage: ").append(item.getPreviewImage())
                .append("\nParent: ").append(item.getParentId())
                .append("\n\nDevice:\n").append(describeDevice(item.device))
                .append("\n\n")
                .toString();
    }
}
