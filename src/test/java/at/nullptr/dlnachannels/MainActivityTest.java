/*
 * Checks what MainActivity sets up on first start: the browse rows, the single "Devices" channel
 * in the TV provider and an immediate maintenance job. The activity is built twice, so the channel
 * count also shows that a second start adds no second channel. The channel id is matched against
 * the default channel stored in ChannelPreferences, which the channel tests also use to find the
 * Devices channel.
 */
package at.nullptr.dlnachannels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.database.Cursor;
import android.media.tv.TvContract;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import at.nullptr.dlnachannels.host.Host;

import com.android.providers.tv.TvProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Host.start();
    }

    @Test
    public void opensWithDevicesAndPreferencesRowsAndOneDevicesChannel() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainFragment fragment = (MainFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        ObjectAdapter rows = fragment.getAdapter();
        // The Devices row comes first and Preferences last; any other rows lie between them.
        assertEquals("Devices", ((ListRow) rows.get(0)).getHeaderItem().getName());
        assertEquals("Preferences", ((ListRow) rows.get(rows.size() - 1)).getHeaderItem().getName());
        ObjectAdapter devices = ((ListRow) rows.get(0)).getAdapter();
        // While the search runs, the last card of the Devices row is a SearchState.
        assertTrue(devices.get(devices.size() - 1) instanceof SearchState);

        // A second start of the activity, so that the count of 1 below shows channel creation is
        // not repeated.
        Robolectric.buildActivity(MainActivity.class).setup();
        try (Cursor cursor = Host.app().getContentResolver().query(TvContract.Channels.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            long channelId = cursor.getLong(cursor.getColumnIndex(TvContract.Channels._ID));
            // The created channel's id is stored as the default channel.
            assertEquals(channelId, new ChannelPreferences(Host.app()).getDefaultChannel());
            assertEquals("Devices", cursor.getString(cursor.getColumnIndex(TvContract.Channels.COLUMN_DISPLAY_NAME)));
            // TvProvider keeps logos as files; a non-empty file means a logo was written for the
            // channel.
            assertTrue(TvProvider.logoFile(Host.app(), channelId).length() > 0);
        }
        // -1 is the job id every test here reads the maintenance job by.
        JobInfo job = Host.app().getSystemService(JobScheduler.class).getPendingJob(-1);
        // On first start the job is queued with no delay, unlike the interval-based delays
        // ChannelManagerTest checks.
        assertEquals(0, job.getMinLatencyMillis());
    }
}
