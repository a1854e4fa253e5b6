/*
 * Builds the two activities that channel programs and rows on the home screen open, passing the
 * same extras as such an intent. BrowseActivity gets a server UDN and a container id: it waits for
 * that server, then opens the folder, or shows a toast and finishes when the server or the folder
 * is unknown. PlaybackActivity gets a stream URI and a media type: it hands them to an installed
 * player and finishes, or finishes with a toast when there is no stream. Each test builds one
 * activity from one intent and checks the result.
 */
package at.nullptr.dlnachannels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import at.nullptr.dlnachannels.host.Host;
import at.nullptr.dlnachannels.host.Screen;
import at.nullptr.dlnachannels.upnp.MediaContainer;
import at.nullptr.dlnachannels.upnp.MediaItem;
import at.nullptr.dlnachannels.upnp.MediaServerDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * What programs and rows on the TV's home screen start.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenIntentTest {

    @Before
    public void setUp() {
        Host.start();
    }

    @Test
    public void browseByUdnWaitsForTheServerThenOpensTheFolder() throws Exception {
        MediaServerDevice server = Host.testServer();
        // Pictures' id is read from the server's root listing rather than written out, so the
        // intent carries whatever id the server gives.
        MediaContainer pictures = Host.upnp().browseContainer(server, "0", false).getContainers().stream()
                .filter(c -> c.getName().equals("Pictures")).findFirst().get();
        Intent intent = new Intent(Host.app(), BrowseActivity.class)
                .putExtra("udn", server.getUdn())
                .putExtra("containerId", pictures.getId())
                .putExtra("containerName", "Pictures");

        // setup() returns before the server is found; the folder's cards only appear after the
        // wait below.
        BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class, intent).setup().get();
        Host.await("the Pictures folder", 30000, () -> Screen.card(browse, "landscape") != null);
        assertEquals("Pictures", ((BrowseFragment) browse.getSupportFragmentManager().getFragments().get(0)).getTitle());
    }

    @Test
    public void browseByUnknownUdnSaysSoAndCloses() {
        // A UDN no server answers to: the activity toasts that the server is not available and
        // finishes on its own.
        Intent intent = new Intent(Host.app(), BrowseActivity.class).putExtra("udn", "uuid:unknown");
        BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class, intent).setup().get();
        Host.await("the activity to close", 30000, browse::isFinishing);
        assertEquals("The media server is not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFolderTheServerDoesNotHaveShowsItsFaultAndCloses() {
        Intent intent = new Intent(Host.app(), BrowseActivity.class)
                .putExtra("udn", Host.TEST_SERVER_UDN)
                .putExtra("containerId", "64$99");
        BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class, intent).setup().get();
        Host.await("the activity to close", 30000, browse::isFinishing);
        assertEquals("No such object error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playbackHandsTheStreamToAPlayerAndCloses() throws Exception {
        BrowseTest.installPlayer("org.example.player", "video/*");
        Intent intent = new Intent(Host.app(), PlaybackActivity.class)
                .putExtra("stream_uri", "http://127.0.0.1:8200/MediaItems/1.mp4")
                .putExtra("media_type", MediaItem.MediaType.VIDEO.ordinal());
        // Only create() runs, because the hand-off and finish() are checked as soon as onCreate
        // has run.
        PlaybackActivity playback = Robolectric.buildActivity(PlaybackActivity.class, intent).create().get();
        Intent play = shadowOf(playback).getNextStartedActivity();
        assertEquals("http://127.0.0.1:8200/MediaItems/1.mp4", play.getDataString());
        assertEquals("video/*", play.getType());
        assertTrue(playback.isFinishing());
    }

    @Test
    public void playbackWithoutStreamSaysSoAndCloses() {
        // Without extras the activity toasts and finishes in onCreate.
        PlaybackActivity playback = Robolectric.buildActivity(PlaybackActivity.class).create().get();
        assertEquals("No stream to play", ShadowToast.getTextOfLatestToast());
        assertTrue(playback.isFinishing());
    }
}
