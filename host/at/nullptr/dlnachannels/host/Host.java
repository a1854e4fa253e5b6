package at.nullptr.dlnachannels.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobParameters;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.media.tv.TvContract;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;

import at.nullptr.dlnachannels.channels.ChannelMaintenanceJob;
import at.nullptr.dlnachannels.upnp.MediaServerDevice;
import at.nullptr.dlnachannels.upnp.UpnpBackgroundService;
import at.nullptr.dlnachannels.upnp.UpnpServiceApi;

import com.android.providers.tv.TvProvider;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The part of the TV that Robolectric does not play by itself, and no more: the TV provider
 * stand-in, binding the real UpnpBackgroundService, running a scheduled ChannelMaintenanceJob and
 * the user accepting a channel on the home screen.
 */
public final class Host {
    /**
     * minidlna's UDN on a machine without a MAC address, as in the network namespace.
     */
    public static final String TEST_SERVER_UDN = "uuid:4d696e69-444c-164e-9d41-554e4b4e4f57";
    private static UpnpServiceApi upnp;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Registers the TV provider stand-in, and makes bindService of UpnpBackgroundService reach a
     * real, created service.
     */
    public static void start() {
        Robolectric.setupContentProvider(TvProvider.class, TvContract.AUTHORITY);
        UpnpBackgroundService service = Robolectric.setupService(UpnpBackgroundService.class);
        IBinder binder = service.onBind(new Intent());
        upnp = (UpnpServiceApi) binder;
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), UpnpBackgroundService.class), binder);
    }

    /**
     * The bound service, as the app's activities get it.
     */
    public static UpnpServiceApi upnp() {
        return upnp;
    }

    /**
     * Searches and waits until the test server is found.
     */
    public static MediaServerDevice testServer() {
        upnp.refreshDevices();
        MediaServerDevice device = upnp.waitForDevice(TEST_SERVER_UDN, 20000);
        if (device == null) {
            throw new AssertionError("The test server was not found");
        }
        return device;
    }

    /**
     * Runs the main looper until the condition holds; fails after timeoutMillis.
     */
    public static void await(String what, long timeoutMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the job as the scheduler does (created, bound, started with these extras) and waits
     * until it calls jobFinished.
     */
    public static ChannelMaintenanceJob runJob(PersistableBundle extras) {
        ServiceController<ChannelMaintenanceJob> controller = Robolectric.buildService(ChannelMaintenanceJob.class).create();
        ChannelMaintenanceJob job = controller.get();
        job.onBind(new Intent());
        job.onStartJob(new JobParameters(null, null, 1, extras, null, null, 0, false, false, false, null, null, null));
        await("the maintenance job", 60000, () -> shadowOf(job).getIsJobFinished());
        controller.destroy();
        return job;
    }

    /**
     * The user accepting the channel on the home screen.
     */
    public static void makeBrowsable(long channelId) {
        ContentValues values = new ContentValues();
        values.put(TvContract.Channels.COLUMN_BROWSABLE, 1);
        app().getContentResolver().update(TvContract.buildChannelUri(channelId), values, null, null);
    }
}
