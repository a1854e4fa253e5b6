/*
 * Lets a MediaContainer travel in an Android Parcel by writing its fields in a fixed order and
 * reading them back in the same order. An IdentityCollection gives each object written an int key.
 * A container or device met again in the same graph is written as its key only, and reading
 * returns the already-built instance. The owning device is written and read through
 * MediaServerDevice$$Parcelable with the same map.
 */
package at.nullptr.dlnachannels.upnp;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;

public class MediaContainer$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<at.nullptr.dlnachannels.upnp.MediaContainer> {
    private at.nullptr.dlnachannels.upnp.MediaContainer container;

    /**
     * Each createFromParcel starts a new identity map, so instance sharing holds only within one
     * parcelled graph.
     */
    public static final Parcelable.Creator<at.nullptr.dlnachannels.upnp.MediaContainer$$Parcelable> CREATOR = new Parcelable.Creator<at.nullptr.dlnachannels.upnp.MediaContainer$$Parcelable>() {
        @Override
        public at.nullptr.dlnachannels.upnp.MediaContainer$$Parcelable createFromParcel(Parcel parcel) {
            return new at.nullptr.dlnachannels.upnp.MediaContainer$$Parcelable(at.nullptr.dlnachannels.upnp.MediaContainer$$Parcelable.read(parcel, new org.parceler.IdentityCollection()));
        }

        @Override
        public at.nullptr.dlnachannels.upnp.MediaContainer$$Parcelable[] newArray(int size) {
            return new at.nullptr.dlnachannels.upnp.MediaContainer$$Parcelable[size];
        }
    };

    public MediaContainer$$Parcelable(at.nullptr.dlnachannels.upnp.MediaContainer container) {
        super();
        this.container = container;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(this.container, parcel, flags, new org.parceler.IdentityCollection());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A known object writes only its existing key; a new one writes the key returned by put, then
     * its fields. The field order here must match read exactly, since a Parcel carries no field
     * names.
     */
    public static void write(at.nullptr.dlnachannels.upnp.MediaContainer container, android.os.Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
        int identity = identityMap.getKey(container);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(container));
            parcel.writeString(container.name);
            parcel.writeInt(container.childCount);
            parcel.writeString(container.id);
            at.nullptr.dlnachannels.upnp.MediaServerDevice$$Parcelable.write(container.device, parcel, flags, identityMap);
            parcel.writeString(container.parentId);
            parcel.writeParcelable(container.previewImage, flags);
        }
    }

    @Override
    public at.nullptr.dlnachannels.upnp.MediaContainer getParcel() {
        return this.container;
    }

    /**
     * If the key is already mapped, returns that instance, or throws if the key is only reserved,
     * meaning the object is still being built. Otherwise it reserves a slot, registers the empty
     * container there before reading fields so nested references can resolve, and finally maps it
     * under the key read from the parcel.
     */
    public static at.nullptr.dlnachannels.upnp.MediaContainer read(Parcel parcel, org.parceler.IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (at.nullptr.dlnachannels.upnp.MediaContainer) identityMap.get(identity);
        }
        int reservation = identityMap.reserve();
        at.nullptr.dlnachannels.upnp.MediaContainer container = new at.nullptr.dlnachannels.upnp.MediaContainer();
        identityMap.put(reservation, container);
        container.name = parcel.readString();
        container.childCount = parcel.readInt();
        container.id = parcel.readString();
        container.device = at.nullptr.dlnachannels.upnp.MediaServerDevice$$Parcelable.read(parcel, identityMap);
        container.parentId = parcel.readString();
        // The Uri is read with this class's loader; a null preview image written by
        // writeParcelable comes back as null.
        container.previewImage = ((Uri) parcel.readParcelable(MediaContainer$$Parcelable.class.getClassLoader()));
        identityMap.put(identity, container);
        return container;
    }
}
