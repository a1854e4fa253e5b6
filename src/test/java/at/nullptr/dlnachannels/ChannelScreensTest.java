package at.nullptr.dlnachannels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.view.View;
import android.widget.EditText;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import at.nullptr.dlnachannels.channels.Channel;
import at.nullptr.dlnachannels.channels.ChannelManager;
import at.nullptr.dlnachannels.host.Host;
import at.nullptr.dlnachannels.host.Screen;
import at.nullptr.dlnachannels.upnp.MediaServerDevice;

import com.android.providers.tv.TvProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Creating and editing channels on the browse and main screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelScreensTest {
    private static final String ACTIONS = "Actions\n  Remove channel | Take this channel off the home screen\n"
            + "  Rename channel | %s\n  Include sub-folders | %s\n  Channel contents | %s\n";

    @Before
    public void setUp() {
        Host.start();
    }

    static Channel stored() {
        List<Channel> channels = new ChannelManager(Host.app()).getChannels();
        return channels.isEmpty() ? null : channels.get(0);
    }

    static String providerName(long channelId) {
        try (Cursor cursor = Host.app().getContentResolver().query(TvContract.buildChannelUri(channelId), null, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(TvContract.Channels.COLUMN_DISPLAY_NAME)) : null;
        }
    }

    static JobInfo pendingJob(long id) {
        return Host.app().getSystemService(JobScheduler.class).getPendingJob((int) id);
    }

    static void renameTo(String name) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.await("the rename", 1000, () -> true);
    }

    @Test
    public void createsAChannelForTheShownFolder() {
        BrowseActivity browse = BrowseTest.openServer();
        Screen.click(browse, "Create channel");

        Channel channel = stored();
        assertEquals("Test Media", channel.getName());
        assertEquals("0", channel.getContainerId());
        assertEquals(Host.TEST_SERVER_UDN, channel.getUdn());
        try (Cursor cursor = Host.app().getContentResolver().query(TvContract.buildChannelUri(channel.getChannelId()), null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("Test Media", cursor.getString(cursor.getColumnIndex(TvContract.Channels.COLUMN_DISPLAY_NAME)));
            assertEquals(TvContract.Channels.TYPE_PREVIEW, cursor.getString(cursor.getColumnIndex(TvContract.Channels.COLUMN_TYPE)));
            assertEquals(Host.TEST_SERVER_UDN, cursor.getString(cursor.getColumnIndex(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID)));
            assertEquals("0", new String(cursor.getBlob(cursor.getColumnIndex(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_DATA))));
            assertTrue(cursor.getString(cursor.getColumnIndex(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI)).contains("MainActivity"));
        }
        assertTrue(TvProvider.logoFile(Host.app(), channel.getChannelId()).length() > 0);

        Intent request = shadowOf(browse).getNextStartedActivityForResult().intent;
        assertEquals(TvContract.ACTION_REQUEST_CHANNEL_BROWSABLE, request.getAction());
        assertEquals(channel.getChannelId(), request.getLongExtra(TvContract.EXTRA_CHANNEL_ID, -1));
        JobInfo job = pendingJob(channel.getChannelId());
        assertEquals(Host.TEST_SERVER_UDN, job.getExtras().getString("udn"));
        assertEquals("0", job.getExtras().getString("id"));

        String screen = Screen.describe(browse);
        assertTrue(screen, screen.endsWith(String.format(ACTIONS, "Test Media", "Disabled", "Media only")));
    }

    @Test
    public void editsTheChannelOnTheBrowseScreen() {
        BrowseActivity browse = BrowseTest.openServer();
        Screen.click(browse, "Create channel");
        long channelId = stored().getChannelId();
        Host.app().getSystemService(JobScheduler.class).cancelAll();

        Screen.click(browse, "Rename channel");
        renameTo("Everything");
        Screen.click(browse, "Include sub-folders");
        Screen.click(browse, "Channel contents");
        Screen.click(browse, "Channel contents");
        String screen = Screen.describe(browse);
        assertTrue(screen, screen.endsWith(String.format(ACTIONS, "Everything", "Enabled", "Media and folders")));
        assertEquals("Everything", stored().getName());
        assertEquals("Everything", providerName(channelId));
        assertTrue(stored().isRecursive());
        assertEquals(Channel.CONTENTS_MEDIA_AND_FOLDERS, stored().getContentMode());
        assertEquals("0", pendingJob(channelId).getExtras().getString("id"));

        Screen.click(browse, "Channel contents");
        assertEquals(Channel.CONTENTS_MEDIA_ONLY, stored().getContentMode());

        Screen.click(browse, "Remove channel");
        assertNull(stored());
        assertNull(providerName(channelId));
        screen = Screen.describe(browse);
        assertTrue(screen, screen.endsWith("Actions\n  Create channel | Show this folder on the home screen\n"));
    }

    private static List<String> rows(MainFragment fragment) {
        List<String> rows = new ArrayList<>();
        ObjectAdapter adapter = fragment.getAdapter();
        for (int i = 0; i < adapter.size(); i++) {
            ListRow row = (ListRow) adapter.get(i);
            rows.add(row.getHeaderItem().getName() + ":" + row.getAdapter().size());
        }
        return rows;
    }

    @Test
    public void channelRowsShowTheirContentsAndAreEditedInPlace() {
        MediaServerDevice server = Host.testServer();
        ChannelManager manager = new ChannelManager(Host.app());
        Channel root = manager.addChannel(server.getUdn(), "0", "Everything", false);
        manager.setChannelRecursive(root, true);
        manager.setChannelContentMode(root, Channel.CONTENTS_FOLDERS_ONLY);
        manager.addChannel(server.getUdn(), "64$2", "Pictures", false);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainFragment fragment = (MainFragment) main.getSupportFragmentManager().getFragments().get(0);
        Host.await("the channel rows", 30000, () -> rows(fragment).get(2).equals("Pictures:6"));
        assertEquals("[Devices:2, Everything:9, Pictures:6, Preferences:2]", rows(fragment).toString());

        Screen.click(main, "Channel contents");
        Host.await("the reloaded row", 30000, () -> rows(fragment).get(1).equals("Everything:74"));
        Screen.click(main, "Rename channel");
        renameTo("All of it");
        assertEquals("All of it", rows(fragment).get(1).split(":")[0]);
        assertEquals("All of it", providerName(root.getChannelId()));

        Screen.click(main, "Remove channel");
        assertEquals("[Devices:2, Pictures:6, Preferences:2]", rows(fragment).toString());
        assertEquals("Pictures", stored().getName());
    }

    @Test
    public void preferencesCycleTheIntervalAndToggleDebug() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View debug = main.findViewById(R.id.debug);
        assertEquals(View.GONE, debug.getVisibility());

        Screen.click(main, "Update interval");
        assertEquals("5 minutes", Screen.card(main, "Update interval").getContentText());
        assertEquals(1, new ChannelPreferences(main).getInterval());
        assertEquals(5 * 60 * 1000, pendingJob(-1).getMinLatencyMillis());
        for (int i = 0; i < 5; i++) {
            Screen.click(main, "Update interval");
        }
        assertEquals("3 minutes", Screen.card(main, "Update interval").getContentText());
        assertEquals(3 * 60 * 1000, pendingJob(-1).getMinLatencyMillis());

        Screen.click(main, "Debug");
        assertEquals("Enabled", Screen.card(main, "Debug").getContentText());
        assertTrue(new ChannelPreferences(main).isDebug());
        assertEquals(View.VISIBLE, debug.getVisibility());
        Screen.click(main, "Debug");
        assertEquals(View.GONE, debug.getVisibility());
    }
}
