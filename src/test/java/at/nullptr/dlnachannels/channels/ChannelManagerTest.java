/*
 * Checks ChannelManager on its own, outside any job: the delay of the maintenance job for each
 * interval setting, how channels are found by UDN and folder id, and that renames and removals are
 * saved. Saving is checked by reading through a fresh ChannelManager.
 */
package at.nullptr.dlnachannels.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.job.JobScheduler;

import at.nullptr.dlnachannels.ChannelPreferences;
import at.nullptr.dlnachannels.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelManagerTest {
    private ChannelManager manager;

    @Before
    public void setUp() {
        Host.start();
        manager = new ChannelManager(Host.app());
    }

    @Test
    public void refreshDelayFollowsTheIntervalAndFallsBackToFiveMinutes() {
        // Interval settings 0 to 5 map to these minutes in order; setting 6 lies beyond them and
        // falls back to 5 minutes.
        long[] minutes = {3, 5, 10, 30, 60, 180, 5};
        for (int interval = 0; interval < minutes.length; interval++) {
            new ChannelPreferences(Host.app()).setInterval(interval);
            manager.scheduleMaintenanceJob(false);
            // For setting 2 this is 10 × 60 × 1000 = 600000 ms of minimum latency.
            assertEquals(minutes[interval] * 60 * 1000,
                    Host.app().getSystemService(JobScheduler.class).getPendingJob(-1).getMinLatencyMillis());
        }
    }

    @Test
    public void findsChannelsByUdnWithOrWithoutUuidPrefix() {
        Channel channel = manager.addChannel("abc", "64$2", "Pictures", false);
        // assertSame shows the lookup returns the very object addChannel made.
        assertSame(channel, manager.findChannel("abc", "64$2"));
        // One "uuid:" prefix is ignored when matching; a doubled prefix is not, as the last line
        // shows.
        assertSame(channel, manager.findChannel("uuid:abc", "64$2"));
        // The folder id must match too; same UDN with "64$1" finds nothing.
        assertNull(manager.findChannel("abc", "64$1"));
        assertNull(manager.findChannel("uuid:uuid:abc", "64$2"));
    }

    @Test
    public void renamedChannelsStayFoundAndRemovable() {
        Channel channel = manager.addChannel("uuid:abc", "0", "Everything", false);
        manager.renameChannel(channel, "All of it");
        // A new manager reads the saved channels, so this shows the rename was stored.
        Channel reloaded = new ChannelManager(Host.app()).getChannels().get(0);
        assertEquals("All of it", reloaded.getName());
        // The reloaded channel equals the original one in memory.
        assertEquals(channel, reloaded);

        // Removing through the original object also removes the stored entry.
        manager.removeChannel(channel);
        assertTrue(new ChannelManager(Host.app()).getChannels().isEmpty());
    }
}
