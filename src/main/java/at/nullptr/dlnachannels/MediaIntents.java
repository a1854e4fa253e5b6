/*
 * Builds intents for media. One opens the app's own PlaybackActivity and passes the stream URL and
 * media type as extras. ACTION_VIEW intents are used by openMedia, which sends them to whatever
 * external app handles the URI and type. When no app does, a toast names the missing kind of
 * player.
 */
package at.nullptr.dlnachannels;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import at.nullptr.dlnachannels.upnp.MediaItem;

public class MediaIntents {

    public static Intent createPlaybackIntent(Context context, MediaItem mediaItem) {
        Intent intent = new Intent(context, PlaybackActivity.class);
        intent.putExtra("stream_uri", mediaItem.getStreamUrl().toString());
        // The type travels as its enum ordinal, so the receiver must decode it with the same
        // constant order; reordering MediaType changes what a sent value means.
        intent.putExtra("media_type", mediaItem.getType().ordinal());
        return intent;
    }

    public static Intent createViewIntent(Uri uri, MediaItem.MediaType type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String mimeType;
        switch (type) {
            case VIDEO:
                mimeType = "video/*";
                break;
            case AUDIO:
                mimeType = "audio/*";
                break;
            case IMAGE:
                mimeType = "image/*";
                break;
            default:
                // Types without a case get no MIME type, so only the URI is used to match a
                // handler.
                mimeType = null;
                break;
        }
        // Normalizing lowercases the scheme and the MIME type, which intent matching is
        // case-sensitive about.
        intent.setDataAndTypeAndNormalize(uri, mimeType);
        return intent;
    }

    public static void openMedia(Context context, Uri uri, MediaItem.MediaType type) {
        if (uri == null)
            return;

        Intent intent = createViewIntent(uri, type);

        // Resolving first lets the code check the handler's package before launch, and it shows
        // the toast without an exception when nothing handles the intent.
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        if (componentName != null) {
            // VLC: a URI that already has a query string gets an extra, unique query parameter
            if (componentName.getPackageName().equals("org.videolan.vlc") && uri.getQueryParameterNames().size() > 0) {
                // The extra parameter holds the current time in milliseconds, so each launch gets
                // a different URI; for example ?id=5 becomes ?id=5 followed by that parameter and
                // the time.
                Uri hackedUri = uri.buildUpon().appendQueryParameter("vlc_bugfix", System.currentTimeMillis() + "").build();
                intent = createViewIntent(hackedUri, type);
            }
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                showNoPlayerToast(context, type);
            }
        } else {
            showNoPlayerToast(context, type);
        }
    }

    private static void showNoPlayerToast(Context context, MediaItem.MediaType type) {
        // Types other than these three produce no toast.
        switch (type) {
            case VIDEO:
                Toast.makeText(context, R.string.no_video_player_installed, Toast.LENGTH_LONG).show();
                break;
            case AUDIO:
                Toast.makeText(context, R.string.no_audio_player_installed, Toast.LENGTH_LONG).show();
                break;
            case IMAGE:
                Toast.makeText(context, R.string.no_image_viewer_installed, Toast.LENGTH_LONG).show();
                break;
        }
    }
}
