package at.nullptr.dlnachannels.upnp;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.SneakyThrows;

/**
 * Bound service that owns the device manager and hands it to clients through LocalBinder. Every
 * device list change is forwarded to all registered listeners.
 */
public class UpnpBackgroundService extends Service {

    private static final String TAG = "UpnpBackgroundService";

    private LocalBinder binder = new LocalBinder();
    private UpnpDeviceManager deviceManager;
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private final List<DeviceListListener> listeners = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        deviceManager = new UpnpDeviceManager(this);
        // The list passed by the manager is ignored. Listeners get a fresh copy from getDevices
        // instead, so they never hold the manager's internal list.
        deviceManager.setListener(list -> notifyListeners());
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    private void notifyListeners() {
        List<MediaServerDevice> deviceList = binder.getDevices();

        // Locks the same list as addListener and removeListener, so registration cannot change the
        // list during iteration. Listeners run while this lock is held.
        synchronized (listeners) {
            for (DeviceListListener listener : listeners) {
                if (listener != null) {
                    listener.onDevicesChanged(deviceList);
                }
            }
        }
    }

    /**
     * Sets a Crashlytics key so later crash reports carry the type of the device browsed last.
     */
    private static void logDeviceType(MediaServerDevice d) {
        Crashlytics.setString("device_type", d.getType());
    }

    protected class LocalBinder extends Binder implements UpnpServiceApi {

        @Override
        public void refreshDevices() {
            deviceManager.refresh();
        }

        @Override
        public void addListener(DeviceListListener listener) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }

        @Override
        public void removeListener(DeviceListListener listener) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }

        @Override
        public List<MediaServerDevice> getDevices() {
            return deviceManager.getDevices();
        }

        public MediaServerDevice findDevice(String id) {
            return deviceManager.findDevice(id);
        }

        /**
         * Tries to (wait and) find a device by id.
         */
        @Override
        public MediaServerDevice waitForDevice(String id, long millis) {
            // Polls every 100 ms until the device shows up or more than millis have passed since
            // entry, then returns null. For example, millis 1000 gives about eleven lookups. Even
            // with millis 0 the device is looked up at least once.
            long ms = System.currentTimeMillis();
            while (true) {
                MediaServerDevice device = findDevice(id);
                if (device != null) {
                    return device;
                }

                long time = System.currentTimeMillis();

                if (time - ms > millis) {
                    return null;
                }

                // 1/10 second to wait for devices
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * @param device    Device, returned by findDevice(), found by ID.
         * @param id        Container ID to retrieve data from, where containers are all "folders"/"directories".
         * @param recursive Whether all sub-containers are loaded as well.
         * @return Result items and containers.
         * @throws UpnpException Thrown on any error while browsing.
         */
        @Override
        @SneakyThrows
        public BrowseResult browseContainer(MediaServerDevice device, String id, boolean recursive) {

            // A null device throws here, before the try below, so that exception is not wrapped in
            // UpnpException.
            logDeviceType(device);

            try {
                Log.d(TAG, "Loading container " + id + " on device " + device.getUdn());

                BrowseResult rootResult = browseAllPages(device, id);

                if (recursive) {

                    // Breadth-first walk. The deque takes new ids at the tail and pop takes them
                    // from the head. Every child container's items and containers are appended to
                    // rootResult, so the result is the whole subtree flattened.
                    ArrayDeque<String> containerIds = new ArrayDeque<>();
                    for (MediaContainer container : rootResult.getContainers()) {
                        containerIds.add(container.getId());
                    }

                    while (!containerIds.isEmpty()) {
                        String containerId = containerIds.pop();
                        BrowseResult childItemResult = browseAllPages(device, containerId);
                        rootResult.getItems().addAll(childItemResult.getItems());
                        rootResult.getContainers().addAll(childItemResult.getContainers());

                        for (MediaContainer childContainer : childItemResult.getContainers()) {
                            containerIds.add(childContainer.getId());
                        }
                    }
                }

                return rootResult;

            } catch (Throwable e) {
                e.printStackTrace();

                if (e instanceof UpnpException) {
                    throw (UpnpException) e;
                }

                throw new UpnpException("UPnP Error: " + e.getMessage(), e);
            }
        }

        /**
         * There can be multiple pages when browsing a container. This method just keeps fetching pages until the reported
         * totalCount is reached.
         *
         * @param device Item/Device selected for browsing.
         * @param id     Container id to simply browse and fetch results from.
         * @return Multiple pages merged into one result object.
         */
        private BrowseResult browseAllPages(MediaServerDevice device, String id) {

            // Pages of 50 are requested. start advances by the number of entries actually
            // returned, so a short page is followed from the right offset. With totalCount 120,
            // pages of 50, 50 and 20 move start to 50, 100 and 120, then stop. A null or empty
            // page ends the loop with what was collected so far.
            List<MediaItem> items = new ArrayList<>();
            List<MediaContainer> containers = new ArrayList<>();

            // first page
            long start = 0l;
            long count = 50l;

            while (true) {
                BrowseResult result = deviceManager.browse(device, id, start, count);
                if (result == null) {
                    return new BrowseResult(items, containers);
                }

                int totalCount = result.getTotalCount();
                start += result.getContainers().size() + result.getItems().size();
                containers.addAll(result.getContainers());
                items.addAll(result.getItems());

                // stop once the total count is reached, the device reports no total count, or a
                // page is empty (start would not advance)
                if (start >= totalCount || totalCount == 0
                        || (result.getContainers().isEmpty() && result.getItems().isEmpty())) {
                    // done
                    break;
                }
            }
            return new BrowseResult(items, containers);
        }
    }
}
