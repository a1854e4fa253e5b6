/*
 * Holds one folder in a media server's content tree: id, parent id, display name, owning
 * MediaServerDevice, optional preview image and child count. Fields are package-private, and the
 * no-argument constructor lets MediaContainer$$Parcelable create and fill an instance directly.
 * Equality and hash use device, name, id and parentId only, so preview image and child count do
 * not affect matching.
 */
package at.nullptr.dlnachannels.upnp;

import android.net.Uri;

import java.util.Objects;

import org.parceler.Parcel;

@Parcel
public class MediaContainer {
    int childCount;
    String name;
    String id;
    MediaServerDevice device;
    String parentId;
    Uri previewImage;

    MediaContainer() {}

    /**
     * With this constructor childCount stays at its default of 0.
     */
    public MediaContainer(MediaServerDevice device, String name, String id, String parentId, Uri previewImage) {
        this.device = device;
        this.name = name;
        this.id = id;
        this.parentId = parentId;
        this.previewImage = previewImage;
    }

    public MediaContainer(MediaServerDevice device, String name, String id, String parentId, Uri previewImage, int childCount) {
        this.device = device;
        this.name = name;
        this.id = id;
        this.parentId = parentId;
        this.previewImage = previewImage;
        this.childCount = childCount;
    }

    public int getChildCount() {
        return childCount;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public MediaServerDevice getDevice() {
        return device;
    }

    public String getParentId() {
        return parentId;
    }

    public Uri getPreviewImage() {
        return previewImage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        MediaContainer that = (MediaContainer) o;
        // Objects.equals treats two null fields as equal, as with the root container's null name
        // and parentId.
        return Objects.equals(device, that.device) && Objects.equals(name, that.name) && Objects.equals(id, that.id) &&
                Objects.equals(parentId, that.parentId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(device, name, id, parentId);
    }
}
