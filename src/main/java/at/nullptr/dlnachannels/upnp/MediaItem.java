/*
 * Holds one playable or viewable entry on a media server: owning device, MediaType, name, id,
 * preview image, stream Uri and optional Duration. Fields are package-private with a no-argument
 * constructor so MediaItem$$Parcelable can fill them. Equality and hash compare device, name, id,
 * previewImage, streamUrl and duration, but not type.
 */
package at.nullptr.dlnachannels.upnp;

import android.annotation.SuppressLint;
import android.net.Uri;

import java.time.Duration;
import java.util.Objects;

import org.parceler.Parcel;

@Parcel
public class MediaItem {
    public enum MediaType { IMAGE, AUDIO, VIDEO }

    MediaServerDevice device;
    MediaType type;
    String name;
    String id;
    Uri previewImage;
    Uri streamUrl;
    Duration duration;

    MediaItem() {}

    public MediaItem(MediaServerDevice device, String name, String id, Uri previewImage, Uri streamUrl, Duration duration, MediaType type) {
        this.device = device;
        this.name = name;
        this.id = id;
        this.previewImage = previewImage;
        this.streamUrl = streamUrl;
        this.duration = duration;
        this.type = type;
    }

    public MediaType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public Uri getPreviewImage() {
        return previewImage;
    }

    public Uri getStreamUrl() {
        return streamUrl;
    }

    public Duration getDuration() {
        return duration;
    }

    /**
     * An unknown duration yields an empty string; otherwise hours, minutes and seconds as h:mm:ss.
     */
    public String getDurationAsString() {
        if(duration == null)
            return "";
        else
            return formatDuration(duration);
    }

    public MediaServerDevice getDevice() {
        return device;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        MediaItem mediaItem = (MediaItem) o;
        return Objects.equals(device, mediaItem.device) && Objects.equals(name, mediaItem.name)
                && Objects.equals(id, mediaItem.id) && Objects.equals(previewImage, mediaItem.previewImage)
                && Objects.equals(streamUrl, mediaItem.streamUrl) && Objects.equals(duration, mediaItem.duration);
    }

    @Override
    public int hashCode() {
        return Objects.hash(device, name, id, previewImage, streamUrl, duration);
    }

    /**
     * Hours are not wrapped at 24 and the sign is dropped. For example, 3725 s gives 1:02:05,
     * 90000 s gives 25:00:00, and -65 s gives 0:01:05. Formatting uses the default locale, which
     * the lint suppression allows.
     */
    @SuppressLint("DefaultLocale")
    private String formatDuration(Duration duration) {
        long seconds = Math.abs(duration.getSeconds());
        return String.format("%d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }
}
