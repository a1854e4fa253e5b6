/*
 * Lets a MediaServerDevice travel in an Android Parcel by writing its fields in a fixed order and
 * reading them back in that order. The IdentityCollection passed in is shared with the container
 * and item wrappers that call write and read here, so a device referenced from many objects in one
 * graph is written in full once and then by key. Reading such a key returns the same device
 * instance.
 */
package at.nullptr.dlnachannels.upnp;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;

public class MediaServerDevice$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<at.nullptr.dlnachannels.upnp.MediaServerDevice> {
    private at.nullptr.dlnachannels.upnp.MediaServerDevice device;

    public static final Parcelable.Creator<at.nullptr.dlnachannels.upnp.MediaServerDevice$$Parcelable> CREATOR = new Parcelable.Creator<at.nullptr.dlnachannels.upnp.MediaServerDevice$$Parcelable>() {
        @Override
        public at.nullptr.dlnachannels.upnp.MediaServerDevice$$Parcelable createFromParcel(Parcel parcel) {
            return new at.nullptr.dlnachannels.upnp.MediaServerDevice$$Parcelable(at.nullptr.dlnachannels.upnp.MediaServerDevice$$Parcelable.read(parcel, new org.parceler.IdentityCollection()));
        }

        @Override
        public at.nullptr.dlnachannels.upnp.MediaServerDevice$$Parcelable[] newArray(int size) {
            return new at.nullptr.dlnachannels.upnp.MediaServerDevice$$Parcelable[size];
        }
    };

    public MediaServerDevice$$Parcelable(at.nullptr.dlnachannels.upnp.MediaServerDevice device) {
        super();
        this.device = device;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(this.device, parcel, flags, new org.parceler.IdentityCollection());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the key, then controlEndpoint, authority, descriptorUri, name, icon, rawData, type
     * and udn. read must follow this order exactly. writeByteArray records the length, and a null
     * array, so createByteArray restores null.
     */
    public static void write(at.nullptr.dlnachannels.upnp.MediaServerDevice device, android.os.Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
        int identity = identityMap.getKey(device);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(device));
            parcel.writeParcelable(device.controlEndpoint, flags);
            parcel.writeParcelable(device.authority, flags);
            parcel.writeString(device.descriptorUri);
            parcel.writeString(device.name);
            parcel.writeParcelable(device.icon, flags);
            parcel.writeByteArray(device.rawData);
            parcel.writeString(device.type);
            parcel.writeString(device.udn);
        }
    }

    @Override
    public at.nullptr.dlnachannels.upnp.MediaServerDevice getParcel() {
        return this.device;
    }

    /**
     * A mapped key returns the existing device, and a key that is only reserved throws, because
     * the object is still being built. Otherwise the empty device is registered before its fields
     * are read, then mapped under the parcel's key.
     */
    public static at.nullptr.dlnachannels.upnp.MediaServerDevice read(Parcel parcel, org.parceler.IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (at.nullptr.dlnachannels.upnp.MediaServerDevice) identityMap.get(identity);
        }
        int reservation = identityMap.reserve();
        at.nullptr.dlnachannels.upnp.MediaServerDevice device = new at.nullptr.dlnachannels.upnp.MediaServerDevice();
        identityMap.put(reservation, device);
        device.controlEndpoint = ((Uri) parcel.readParcelable(MediaServerDevice$$Parcelable.class.getClassLoader()));
        device.authority = ((Uri) parcel.readParcelable(MediaServerDevice$$Parcelable.class.getClassLoader()));
        device.descriptorUri = parcel.readString();
        device.name = parcel.readString();
        device.icon = ((Uri) parcel.readParcelable(MediaServerDevice$$Parcelable.class.getClassLoader()));
        device.rawData = parcel.createByteArray();
        device.type = parcel.readString();
        device.udn = parcel.readString();
        identityMap.put(identity, device);
        return device;
    }
}
