/*
 * Describes one discovered media server by name, udn, type, icon, authority and control endpoint.
 * A descriptor URI and raw data can be set later. Equality and hash use only name, udn, icon and
 * authority, so devices differing in type, control endpoint or raw data count as equal.
 * MediaContainer and MediaItem equality rely on this through their device field.
 */
package at.nullptr.dlnachannels.upnp;

import android.net.Uri;

import java.util.Objects;

import org.parceler.Parcel;

@Parcel
public class MediaServerDevice {
    String descriptorUri;
    byte[] rawData;
    String type;
    String name;
    String udn;
    Uri icon;
    Uri authority;
    Uri controlEndpoint;

    MediaServerDevice() {}

    /**
     * This constructor leaves controlEndpoint null.
     */
    MediaServerDevice(String name, String udn, Uri icon, Uri authority, String type) {
        this.name = name;
        this.udn = udn;
        this.icon = icon;
        this.authority = authority;
        this.type = type;
    }

    public MediaServerDevice(String name, String udn, Uri icon, Uri authority, String type, Uri controlEndpoint) {
        this.name = name;
        this.udn = udn;
        this.icon = icon;
        this.authority = authority;
        this.type = type;
        this.controlEndpoint = controlEndpoint;
    }

    public String getDescriptorUri() {
        return descriptorUri;
    }

    public void setDescriptorUri(String descriptorUri) {
        this.descriptorUri = descriptorUri;
    }

    /**
     * Returns the stored array itself, so a caller's changes to it show in this device.
     */
    public byte[] getRawData() {
        return rawData;
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getUdn() {
        return udn;
    }

    public Uri getIcon() {
        return icon;
    }

    public Uri getAuthority() {
        return authority;
    }

    public Uri getControlEndpoint() {
        return controlEndpoint;
    }

    /**
     * The root container has id "0" and no name, parent or preview image. Each call builds a new
     * object, but calls on equal devices return equal containers.
     */
    public MediaContainer getRootContainer() {
        return new MediaContainer(this, null, "0", null, null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        MediaServerDevice that = (MediaServerDevice) o;
        return Objects.equals(name, that.name) &&
                Objects.equals(udn, that.udn) &&
                Objects.equals(icon, that.icon) &&
                Objects.equals(authority, that.authority);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, udn, icon, authority);
    }
}
