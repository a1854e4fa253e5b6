/*
 * Lets a MediaItem travel in an Android Parcel by writing its fields in a fixed order and reading
 * them back in that order. An IdentityCollection lets an object seen again in the same graph be
 * written as an int key. Reading then returns the existing instance. The Duration goes through
 * Java serialization, the MediaType as its constant name, and the owning device through
 * MediaServerDevice$$Parcelable with the shared map.
 */
package at.nullptr.dlnachannels.upnp;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.time.Duration;

import org.parceler.ParcelerRuntimeException;

public class MediaItem$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<at.nullptr.dlnachannels.upnp.MediaItem> {
    private at.nullptr.dlnachannels.upnp.MediaItem item;

    public static final Parcelable.Creator<at.nullptr.dlnachannels.upnp.MediaItem$$Parcelable> CREATOR = new Parcelable.Creator<at.nullptr.dlnachannels.upnp.MediaItem$$Parcelable>() {
        @Override
        public at.nullptr.dlnachannels.upnp.MediaItem$$Parcelable createFromParcel(Parcel parcel) {
            return new at.nullptr.dlnachannels.upnp.MediaItem$$Parcelable(at.nullptr.dlnachannels.upnp.MediaItem$$Parcelable.read(parcel, new org.parceler.IdentityCollection()));
        }

        @Override
        public at.nullptr.dlnachannels.upnp.MediaItem$$Parcelable[] newArray(int size) {
            return new at.nullptr.dlnachannels.upnp.MediaItem$$Parcelable[size];
        }
    };

    public MediaItem$$Parcelable(at.nullptr.dlnachannels.upnp.MediaItem item) {
        super();
        this.item = item;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(this.item, parcel, flags, new org.parceler.IdentityCollection());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A new item writes its key first, then streamUrl, duration, name, id, type and device,
     * followed by previewImage. read must consume them in exactly this order.
     */
    public static void write(at.nullptr.dlnachannels.upnp.MediaItem item, android.os.Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
        int identity = identityMap.getKey(item);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(item));
            parcel.writeParcelable(item.streamUrl, flags);
            // A null duration is serialized as null and read back as null.
            parcel.writeSerializable(item.duration);
            parcel.writeString(item.name);
            parcel.writeString(item.id);
            at.nullptr.dlnachannels.upnp.MediaItem.MediaType type = item.type;
            // The enum travels as its constant name, with null for no type. read rebuilds it with
            // Enum.valueOf, which throws for a name that matches no MediaType constant.
            parcel.writeString(type == null ? null : type.name());
            // Items sharing one device object write the full device once; later items write only
            // its key.
            at.nullptr.dlnachannels.upnp.MediaServerDevice$$Parcelable.write(item.device, parcel, flags, identityMap);
            parcel.writeParcelable(item.previewImage, flags);
        }
    }

    @Override
    public at.nullptr.dlnachannels.upnp.MediaItem getParcel() {
        return this.item;
    }

    /**
     * A mapped key returns the existing item, and a key that is only reserved throws, because the
     * object is still being built. Otherwise the empty item is registered before its fields are
     * read, then mapped under the parcel's key.
     */
    public static at.nullptr.dlnachannels.upnp.MediaItem read(Parcel parcel, org.parceler.IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (at.nullptr.dlnachannels.upnp.MediaItem) identityMap.get(identity);
        }
        int reservation = identityMap.reserve();
        at.nullptr.dlnachannels.upnp.MediaItem item = new at.nullptr.dlnachannels.upnp.MediaItem();
        identityMap.put(reservation, item);
        item.streamUrl = ((Uri) parcel.readParcelable(MediaItem$$Parcelable.class.getClassLoader()));
        item.duration = ((Duration) parcel.readSerializable());
        item.name = parcel.readString();
        item.id = parcel.readString();
        String typeName = parcel.readString();
        item.type = typeName == null ? null : Enum.valueOf(at.nullptr.dlnachannels.upnp.MediaItem.MediaType.class, typeName);
        item.device = at.nullptr.dlnachannels.upnp.MediaServerDevice$$Parcelable.read(parcel, identityMap);
        item.previewImage = ((Uri) parcel.readParcelable(MediaItem$$Parcelable.class.getClassLoader()));
        identityMap.put(identity, item);
        return item;
    }
}
