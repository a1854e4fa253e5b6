/*
 * Starts playback without showing any UI. It reads a stream URI and a media type from the intent,
 * hands them to MediaIntents.openMedia and finishes at once; without a URI it shows a toast
 * instead.
 */
package at.nullptr.dlnachannels;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import at.nullptr.dlnachannels.upnp.MediaItem;

public class PlaybackActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (getIntent().hasExtra("stream_uri")) {
            // The type arrives as an enum ordinal and defaults to VIDEO's ordinal when the extra
            // is absent.
            int mediaType = getIntent().getIntExtra("media_type", MediaItem.MediaType.VIDEO.ordinal());
            MediaItem.MediaType type = MediaItem.MediaType.values()[mediaType];
            MediaIntents.openMedia(this,
                    MediaUtils.toUri(getIntent().getStringExtra("stream_uri")), type);
        } else {
            Toast.makeText(this, R.string.missing_stream_url, Toast.LENGTH_LONG).show();
        }
        finish();
        super.onCreate(savedInstanceState);
    }
}
