/*
 * Runs the maintenance job through Host.runJob and reads the TV provider's preview programs back.
 * Empty extras mean a full run, which only fills channels the user made browsable plus the
 * browsable Devices channel, then reschedules itself. Extras with "udn" and "id" update just that
 * one channel, browsable or not, and schedule nothing. setUp creates a Pictures channel on the
 * test server. Tests that need the Devices channel create it and mark it browsable themselves. The
 * last test alters stored programs between two runs to show that the job inserts, updates and
 * deletes only what differs.
 */
package at.nullptr.dlnachannels.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.os.PersistableBundle;
import android.support.media.tv.PreviewProgram;

import at.nullptr.dlnachannels.ChannelPreferences;
import at.nullptr.dlnachannels.host.Host;
import at.nullptr.dlnachannels.upnp.MediaServerDevice;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The maintenance job keeping preview programs in step with the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelMaintenanceJobTest {
    private ChannelManager manager;
    /**
     * The channel on the server's Pictures folder, "64$2", set to list folders as well as media.
     */
    private Channel pictures;

    @Before
    public void setUp() {
        Host.start();
        MediaServerDevice server = Host.testServer();
        manager = new ChannelManager(Host.app());
        pictures = manager.addChannel(server.getUdn(), "64$2", "Pictures", false);
        // With this mode the Holiday folder becomes a program next to the images.
        manager.setChannelContentMode(pictures, Channel.CONTENTS_MEDIA_AND_FOLDERS);
    }

    /**
     * The Devices channel as MainActivity makes it, accepted by the user.
     */
    private long browsableDevicesChannel() {
        manager.createDevicesChannel();
        // createDevicesChannel stores the new channel's id as the default channel, and that is
        // where it is read from.
        long devices = new ChannelPreferences(Host.app()).getDefaultChannel();
        // Makes the channel browsable the way accepting it on the home screen would; a full run
        // skips channels that are not.
        Host.makeBrowsable(devices);
        return devices;
    }

    /**
     * The channel's programs by title.
     */
    private static Map<String, PreviewProgram> programs(long channelId) {
        // A TreeMap keeps titles sorted, so the key lists compare as strings; capital "Holiday"
        // sorts before lowercase "landscape".
        Map<String, PreviewProgram> programs = new TreeMap<>();
        try (Cursor cursor = Host.app().getContentResolver().query(TvContract.buildPreviewProgramsUriForChannel(channelId), null, null, null, null)) {
            while (cursor.moveToNext()) {
                PreviewProgram program = PreviewProgram.fromCursor(cursor);
                programs.put(program.getTitle(), program);
            }
        }
        return programs;
    }

    /**
     * "type weight id".
     */
    private static String describe(PreviewProgram program) {
        // For the Holiday folder this gives "6 3 64$2$0".
        return program.getType() + " " + program.getWeight() + " " + program.getInternalProviderId();
    }

    @Test
    public void fullRunFillsBrowsableChannelsAndTheDevicesChannel() {
        long devices = browsableDevicesChannel();
        Host.makeBrowsable(pictures.getChannelId());
        Channel music = manager.addChannel(Host.TEST_SERVER_UDN, "64$1", "Music", false);
        Host.makeBrowsable(music.getChannelId());

        // A full run finishes its work and asks for no reschedule on failure.
        assertFalse(shadowOf(Host.runJob(new PersistableBundle())).getIsRescheduleNeeded());

        Map<String, PreviewProgram> programs = programs(pictures.getChannelId());
        assertEquals("[Holiday, landscape, portrait]", programs.keySet().toString());
        // Weights fall in server order, 3, 2, 1, so the first entry ranks highest; each internal
        // provider id is the server object id.
        assertEquals("6 3 64$2$0", describe(programs.get("Holiday")));
        assertEquals("0 2 64$2$1", describe(programs.get("landscape")));
        assertEquals("0 1 64$2$2", describe(programs.get("portrait")));
        assertTrue(programs.get("landscape").getIntentUri().toString().contains("PlaybackActivity"));
        assertTrue(programs.get("landscape").getIntentUri().toString().contains("stream_uri"));
        // The container id is URL-encoded in the intent, each "$" becoming "%24": 64$2$0 turns
        // into 64%242%240.
        assertTrue(programs.get("Holiday").getIntentUri().toString().contains("containerId=64%242%240"));
        assertEquals(0, programs.get("landscape").getPosterArtAspectRatio());
        // The square cover of the first item with one, as Glide loads it.
        PreviewProgram tone = programs(music.getChannelId()).get("tone");
        // The album art is square, so the category is 3, as for 1000 × 1000 in MediaRulesTest.
        assertEquals(3, tone.getPosterArtAspectRatio());
        assertTrue(tone.getPosterArtUri().toString().contains("/AlbumArt/"));

        PreviewProgram device = programs(devices).get("Test Media");
        // The device program has weight -1 and uses the server's UDN as its internal provider id.
        assertEquals("11 -1 " + Host.TEST_SERVER_UDN, describe(device));
        assertEquals(3, device.getPosterArtAspectRatio());
        // After a full run the job is queued again with a delay, unlike the zero delay on first
        // start.
        assertTrue(Host.app().getSystemService(JobScheduler.class).getPendingJob(-1).getMinLatencyMillis() > 0);
    }

    @Test
    public void fullRunSkipsChannelsThatAreNotBrowsable() {
        // Pictures was never made browsable, so the full run leaves it empty.
        Host.runJob(new PersistableBundle());
        assertTrue(programs(pictures.getChannelId()).isEmpty());
    }

    @Test
    public void channelRunUpdatesThatChannelEvenWhenNotBrowsable() {
        long devices = browsableDevicesChannel();
        PersistableBundle extras = new PersistableBundle();
        // "udn" and "id" name the one channel to update; with them the job touches no other
        // channel.
        extras.putString("udn", pictures.getUdn());
        extras.putString("id", "64$2");

        Host.runJob(extras);
        assertEquals("[Holiday, landscape, portrait]", programs(pictures.getChannelId()).keySet().toString());
        assertTrue(programs(devices).isEmpty());
        // A run on one channel leaves no job pending.
        assertNull(Host.app().getSystemService(JobScheduler.class).getPendingJob(-1));
    }

    @Test
    public void secondRunInsertsUpdatesOnlyStaleAndDeletesVanishedPrograms() {
        long devices = browsableDevicesChannel();
        Host.makeBrowsable(pictures.getChannelId());
        Host.runJob(new PersistableBundle());
        Map<String, PreviewProgram> first = programs(pictures.getChannelId());

        // What the server had before: a program it no longer has, one it changed, one it added.
        ContentValues gone = new PreviewProgram.Builder().setChannelId(pictures.getChannelId()).setType(0)
                .setTitle("gone").setInternalProviderId("64$2$9").build().toContentValues();
        // A program for an object id the server does not have, "64$2$9"; the next run must delete
        // it.
        Host.app().getContentResolver().insert(TvContract.PreviewPrograms.CONTENT_URI, gone);
        ContentValues renamed = new ContentValues();
        renamed.put(TvContract.PreviewPrograms.COLUMN_TITLE, "old name");
        // A stale title on an existing program, which must be updated in place and keep its row
        // id.
        Host.app().getContentResolver().update(TvContract.buildPreviewProgramUri(first.get("landscape").getId()), renamed, null, null);
        // A program the server still has, removed here; the next run must insert it again.
        Host.app().getContentResolver().delete(TvContract.buildPreviewProgramUri(first.get("portrait").getId()), null, null);
        // A field the device program is not compared on: no update may write it back.
        PreviewProgram device = programs(devices).get("Test Media");
        ContentValues intent = new ContentValues();
        intent.put(TvContract.PreviewPrograms.COLUMN_INTENT_URI, "intent:kept");
        // Only the intent is changed on the device program; since it is not compared, the run must
        // leave it as is.
        Host.app().getContentResolver().update(TvContract.buildPreviewProgramUri(device.getId()), intent, null, null);

        Host.runJob(new PersistableBundle());
        Map<String, PreviewProgram> second = programs(pictures.getChannelId());
        // "gone" is deleted and "portrait" is back, so exactly the server's three titles remain.
        assertEquals("[Holiday, landscape, portrait]", second.keySet().toString());
        // Same ids mean landscape was updated and Holiday left alone, not deleted and reinserted.
        assertEquals(first.get("landscape").getId(), second.get("landscape").getId());
        assertEquals(first.get("Holiday").getId(), second.get("Holiday").getId());
        assertEquals("intent:kept", programs(devices).get("Test Media").getIntentUri().toString());
    }
}
