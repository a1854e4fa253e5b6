/*
 * Tests the UPnP browse path reached through Host.upnp(). They cover joining the pages of a large
 * folder, stopping on an empty page, flattening the container tree in a recursive browse, and
 * which errors count as reportable. setUp starts the Host before each test and takes its test
 * server device, which every test except the empty-page one browses. The empty-page test instead
 * starts its own local HttpServer as the ContentDirectory control endpoint and builds a
 * MediaServerDevice that points at it.
 */
package at.nullptr.dlnachannels.upnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import at.nullptr.dlnachannels.host.Host;
import at.nullptr.dlnachannels.upnp.parser.UpnpParser;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Browsing minidlna through the bound service, and its errors.
 */
@RunWith(RobolectricTestRunner.class)
public class UpnpServiceTest {
    /**
     * Replaced before every test by Host.testServer(), so tests share no device state through this
     * field.
     */
    private MediaServerDevice server;

    @Before
    public void setUp() {
        Host.start();
        server = Host.testServer();
    }

    /**
     * Browses the root "0" one level deep and returns the id of the first child container with
     * this exact name; if none matches, findFirst().get() throws NoSuchElementException and the
     * test fails there.
     */
    private String idOf(String folder) throws UpnpException {
        return Host.upnp().browseContainer(server, "0", false).getContainers().stream()
                .filter(c -> c.getName().equals(folder)).findFirst().get().getId();
    }

    @Test
    public void browsesEveryPageOfALargeFolder() throws Exception {
        BrowseResult many = Host.upnp().browseContainer(server, idOf("Many"), false);
        assertEquals(60, many.getItems().size());
        // Sixty items with sixty distinct ids shows the pages were joined with none fetched twice.
        assertEquals(60, many.getItems().stream().map(MediaItem::getId).distinct().count());
    }

    @Test
    public void anEmptyPageEndsTheBrowseThoughTheTotalIsNotReached() throws Exception {
        // The Result holds an escaped, empty DIDL-Lite document, while NumberReturned is 0 and
        // TotalMatches is 5, so a browse that went only by the total would keep asking for the
        // missing 5.
        byte[] emptyPage = ("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                + "<u:BrowseResponse xmlns:u=\"urn:schemas-upnp-org:service:ContentDirectory:1\">"
                + "<Result>&lt;DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"&gt;&lt;/DIDL-Lite&gt;</Result>"
                + "<NumberReturned>0</NumberReturned><TotalMatches>5</TotalMatches></u:BrowseResponse></s:Body></s:Envelope>")
                .getBytes(StandardCharsets.UTF_8);
        AtomicInteger requests = new AtomicInteger();
        // Port 0 takes a free port, which is read back through getAddress().getPort() when the
        // control URL is built.
        HttpServer contentDirectory = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers the same empty page each time; from the fourth request on it fails, so a browse
        // that keeps asking ends.
        contentDirectory.createContext("/ctl", exchange -> {
            exchange.sendResponseHeaders(requests.incrementAndGet() > 3 ? 500 : 200, emptyPage.length);
            exchange.getResponseBody().write(emptyPage);
            exchange.close();
        });
        contentDirectory.start();
        try {
            // The control URL points at the /ctl context above, and the device type is borrowed
            // from the test server.
            MediaServerDevice device = new MediaServerDevice("Empty pages", "uuid:empty-pages", null, Uri.parse("http://127.0.0.1"),
                    server.getType(), Uri.parse("http://127.0.0.1:" + contentDirectory.getAddress().getPort() + "/ctl"));
            assertTrue(Host.upnp().browseContainer(device, "0", false).getItems().isEmpty());
            // Exactly one request means the browse stopped on the first empty page instead of
            // asking again until the 500 answers.
            assertEquals(1, requests.get());
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            contentDirectory.stop(0);
        }
    }

    @Test
    public void recursiveBrowseFlattensTheWholeTree() throws Exception {
        BrowseResult all = Host.upnp().browseContainer(server, "0", true);
        // Joining the names checks their order as well as the set, so a change in the order of
        // traversal fails here.
        assertEquals("Many,Music,Pictures,Videos,Holiday",
                all.getContainers().stream().map(MediaContainer::getName).collect(Collectors.joining(",")));
        // 65 is the 60 items of Many plus 5 items in the other folders.
        assertEquals(65, all.getItems().size());
        assertTrue(all.getItems().stream().anyMatch(i -> i.getName().equals("beach")));
        // Flattened items keep the device they were browsed from.
        assertEquals(server, all.getItems().get(0).getDevice());
    }

    @Test
    public void faultsAreNotReportableOtherErrorsAre() throws Exception {
        try {
            // An id the server does not know must come back as a UpnpException with the fault's
            // text, which is not reportable.
            Host.upnp().browseContainer(server, "no such id", false);
            fail();
        } catch (UpnpException e) {
            assertEquals("No such object error", e.getMessage());
            assertFalse(e.isReportable());
        }
        try {
            // A descriptor URL that answers 404 gives a message made of the HTTP reason followed
            // by the URL in brackets, and this HTTP error is reportable, unlike the fault above.
            new SoapClient(new UpnpParser()).fetchDescriptor("http://127.0.0.1:8200/missing.xml");
            fail();
        } catch (UpnpResponseParseException e) {
            assertEquals("Not Found (http://127.0.0.1:8200/missing.xml)", e.getMessage());
            assertTrue(e.isReportable());
        }
    }
}
