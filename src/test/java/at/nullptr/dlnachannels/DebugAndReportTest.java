/*
 * Runs the app with debug mode on against a local ReportServer that collects reports, and checks
 * two debug features. One is the debug text that describes whichever card has focus. The other is
 * the issue report: a slow double press on a card confirms a dialog, and the report is sent to the
 * URL stored in the "channels" preferences. setUp must store debug mode and the report URL before
 * any activity is built. Every test then drives MainActivity or BrowseActivity through the Screen
 * helpers and waits for results with Host.await. The server is parsed back as JSON or its failure
 * is checked.
 */
package at.nullptr.dlnachannels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;


import at.nullptr.dlnachannels.host.Host;
import at.nullptr.dlnachannels.host.Screen;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import reportserver.ReportServer;

/**
 * The debug panel and issue reports, with debug on.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugAndReportTest {
    /**
     * Receives the reports during each test; stopped in tearDown, and already stopped once more in
     * the unreachable-server test.
     */
    private ReportServer reports;

    @Before
    public void setUp() throws Exception {
        // Host must be started before Host.app() is used on the next lines.
        Host.start();
        new ChannelPreferences(Host.app()).setDebug(true);
        reports = new ReportServer(0);
        // The app reads the report address from this preference, so pointing it at the local
        // server keeps every report inside the test.
        setReportUrl(reports.getUrl());
    }

    @After
    public void tearDown() {
        reports.stop();
    }

    private static void setReportUrl(String url) {
        // commit() writes at once, so an activity built straight after sees the new URL.
        Host.app().getSharedPreferences("channels", Context.MODE_PRIVATE).edit().putString("report_url", url).commit();
    }

    /**
     * Focuses the named card and returns the text of the R.id.debug view, which holds the
     * description of the focused card or is empty for cards that describe nothing.
     */
    private static String select(android.app.Activity activity, String card) {
        Screen.card(activity, card).requestFocus();
        // The condition is already true, so this wait only gives Host.await its turn before the
        // debug text is read.
        Host.await("the selection", 1000, () -> true);
        return ((TextView) activity.findViewById(R.id.debug)).getText().toString();
    }

    /**
     * A slow second press on the card asks to report; Yes sends it. Returns the answer's message.
     */
    private static void reportBySlowDoublePress(android.app.Activity activity, String card) throws Exception {
        // In debug mode the first press only shows a toast starting with "Debug Mode".
        Screen.click(activity, card);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Debug Mode"));
        // The pause makes the second press a slow one; two quick presses open the card instead, as
        // the item report test does with Music.
        Thread.sleep(800);
        Screen.click(activity, card);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Report issue", shadowOf(confirm).getTitle());
        // Pressing Yes starts the upload; the caller waits for the outcome itself.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void debugPanelDescribesTheSelectedCard() {
        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.await("the device card", 30000, () -> Screen.card(main, "Test Media") != null);
        String device = select(main, "Test Media");
        // A device card describes its UPnP type first and then its name.
        assertTrue(device, device.startsWith("Type: urn:schemas-upnp-org:device:MediaServer:1\nName: Test Media\n"));
        // Cards that are not media, such as the interval setting, leave the debug text empty.
        assertEquals("", select(main, "Update interval"));

        BrowseActivity browse = BrowseTest.openServer();
        assertTrue(browse.findViewById(R.id.debug).isShown());
        String pictures = select(browse, "Pictures");
        // A folder's description starts with its name and its server object id, "64$2" for
        // Pictures, and carries the server's UDN further down.
        assertTrue(pictures, pictures.startsWith("Name: Pictures\nID: 64$2\n"));
        assertTrue(pictures, pictures.contains("\nUDN: " + Host.TEST_SERVER_UDN + "\n"));
        assertEquals("", select(browse, "Create channel"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void reportsADeviceAFolderAndAnItem() throws Exception {
        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.await("the device card", 30000, () -> Screen.card(main, "Test Media") != null);
        reportBySlowDoublePress(main, "Test Media");
        // Success shows a second dialog titled "Report sent", whose message carries the report ID
        // the server gave.
        Host.await("the answer", 30000, () -> "Report sent".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertEquals("Report successfully sent. Report ID: report-1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // The server numbers reports in the order they arrive, so the first is "report-1"; Gson
        // turns the JSON object into nested maps and lists.
        Map<String, Object> report = new Gson().fromJson(reports.getReports().get("report-1"), Map.class);
        assertEquals("device", report.get("mode"));
        Map<String, Object> device = (Map<String, Object>) report.get("device");
        // A device report carries the raw SSDP answer, the fetched descriptor body and the listing
        // of the root container.
        assertTrue(((String) device.get("ssdp")).contains("LOCATION: http://0.0.0.0:8200/rootDesc.xml"));
        assertTrue(((Map<String, String>) device.get("descriptor")).get("body").contains("<friendlyName>Test Media</friendlyName>"));
        // Only the one test server is found, so the list of known devices has one entry.
        assertEquals(1, ((List<?>) report.get("devices")).size());
        assertTrue(((Map<String, String>) ((Map<String, Object>) report.get("container")).get("content")).get("body").contains("Pictures"));

        BrowseActivity browse = BrowseTest.openServer();
        reportBySlowDoublePress(browse, "Music");
        // The test does not wait for the answer dialog here; it counts reports on the server
        // instead.
        Host.await("the second report", 30000, () -> reports.getReports().size() == 2);
        report = new Gson().fromJson(reports.getReports().get("report-2"), Map.class);
        assertEquals("container", report.get("mode"));
        assertEquals("Music", ((Map<String, Object>) report.get("container")).get("name"));
        // A folder report has mode "container" and no item.
        assertNull(report.get("item"));

        // Two quick presses open Music, unlike the slow pair that reports.
        Screen.click(browse, "Music");
        Screen.click(browse, "Music");
        reportBySlowDoublePress(browse, "tone");
        Host.await("the item report", 30000, () -> reports.getReports().size() == 3);
        report = new Gson().fromJson(reports.getReports().get("report-3"), Map.class);
        assertEquals("tone", ((Map<String, Object>) report.get("item")).get("name"));
        // For the item, the report records the container with id "0".
        assertEquals("0", ((Map<String, Object>) report.get("container")).get("id"));
    }

    @Test
    public void anUnreachableReportServerEndsInAnErrorToast() throws Exception {
        // The server is stopped before its URL is stored, so the report goes to an address where
        // nothing answers.
        reports.stop();
        setReportUrl(reports.getUrl());
        BrowseActivity browse = BrowseTest.openServer();
        Screen.click(browse, "Music");
        Screen.click(browse, "Music");
        reportBySlowDoublePress(browse, "tone");
        // The dialog showing at this point is kept so that, once the error toast appears, the test
        // can check it was dismissed.
        Dialog progress = ShadowDialog.getLatestDialog();
        Host.await("the error", 30000, () -> ShadowToast.getTextOfLatestToast().startsWith("Error: "));
        assertFalse(progress.isShowing());
    }
}
