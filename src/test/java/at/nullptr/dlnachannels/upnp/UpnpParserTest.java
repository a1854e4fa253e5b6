/*
 * Feeds UpnpParser the minidlna answers kept as test resources under /minidlna. parseDevice reads
 * a root descriptor against the URL it came from. parseBrowse unwraps a Browse answer, whose
 * result text parseContent turns into containers and items. parseFault pulls the error text out of
 * a fault answer. The tests also check the null results: parseFault on anything that is not a
 * fault, and parseBrowse on a fault.
 */
package at.nullptr.dlnachannels.upnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import at.nullptr.dlnachannels.upnp.parser.BrowseResponse;
import at.nullptr.dlnachannels.upnp.parser.UpnpParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The parser on what minidlna really sends.
 */
@RunWith(RobolectricTestRunner.class)
public class UpnpParserTest {
    private final UpnpParser parser = new UpnpParser();

    @Test
    public void readsTheDescriptorAndResolvesItsUrls() throws Exception {
        // The descriptor's URL is given so relative paths in it resolve against it.
        MediaServerDevice device = parser.parseDevice(Uri.parse("http://0.0.0.0:8200/rootDesc.xml"), data("rootDesc.xml"));
        assertEquals("Test Media", device.getName());
        assertEquals("uuid:4d696e69-444c-164e-9d41-554e4b4e4f57", device.getUdn());
        assertEquals("urn:schemas-upnp-org:device:MediaServer:1", device.getType());
        assertEquals(Uri.parse("http://0.0.0.0:8200/icons/sm.png"), device.getIcon());
        assertEquals(Uri.parse("http://0.0.0.0:8200/ctl/ContentDir"), device.getControlEndpoint());
        // The authority is scheme, host and port, without a path.
        assertEquals(Uri.parse("http://0.0.0.0:8200"), device.getAuthority());
    }

    @Test
    public void readsBrowseResponsesAndTheirContent() throws Exception {
        // The result field holds the DIDL content text, which is parsed in a second step.
        BrowseResult pictures = parser.parseContent(parser.parseBrowse(data("browse-pictures.xml")).result);
        assertEquals(1, pictures.getContainers().size());
        MediaContainer holiday = pictures.getContainers().get(0);
        assertEquals("Holiday", holiday.getName());
        assertEquals("64$2$0", holiday.getId());
        assertEquals("64$2", holiday.getParentId());
        // The child count comes from the server's own count, not from browsing the folder.
        assertEquals(1, holiday.getChildCount());
        assertEquals(2, pictures.getItems().size());
        MediaItem landscape = pictures.getItems().get(0);
        assertEquals("landscape", landscape.getName());
        assertEquals(MediaItem.MediaType.IMAGE, landscape.getType());
        assertEquals("http", landscape.getStreamUrl().getScheme());
        // Images have no duration, so it stays null.
        assertNull(landscape.getDuration());

        BrowseResponse music = parser.parseBrowse(data("browse-music.xml"));
        assertEquals(1, music.totalMatches);
        MediaItem tone = parser.parseContent(music.result).getItems().get(0);
        assertEquals(MediaItem.MediaType.AUDIO, tone.getType());
        // The exact 2083 ms is kept here; only the display text in MediaRulesTest drops the
        // fraction.
        assertEquals(Duration.ofMillis(2083), tone.getDuration());
        assertEquals(Uri.parse("http://127.0.0.1:8200/MediaItems/87.mp3"), tone.getStreamUrl());
    }

    @Test
    public void readsFaultsAndNothingElse() throws Exception {
        assertEquals("No such object error", parser.parseFault(data("fault.xml")));
        // A normal browse answer and text that is not XML both give null rather than an error.
        assertNull(parser.parseFault(data("browse-music.xml")));
        assertNull(parser.parseFault("not xml"));
        // parseBrowse returns null for a fault, so callers check for a fault first.
        assertNull(parser.parseBrowse(data("fault.xml")));
    }

    private static String data(String name) throws IOException {
        // Resources come from the test classpath and are read whole as UTF-8 text.
        try (InputStream in = UpnpParserTest.class.getResourceAsStream("/minidlna/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
