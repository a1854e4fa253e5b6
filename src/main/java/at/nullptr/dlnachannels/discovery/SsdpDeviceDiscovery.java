package at.nullptr.dlnachannels.discovery;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import io.resourcepool.ssdp.client.SsdpClient;
import io.resourcepool.ssdp.model.DiscoveryRequest;
import io.resourcepool.ssdp.model.SsdpService;
import io.resourcepool.ssdp.model.SsdpServiceAnnouncement;

import java.net.SocketException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs one SSDP search at a time on its own thread and reports matching devices to the listener.
 */
public class SsdpDeviceDiscovery {
    private Thread thread;
    private SsdpClient ssdpClient;
    private WifiManager wifiManager;

    private final AtomicBoolean running;
    private final AtomicBoolean searchDone;

    private DiscoveryListener listener;


    public SsdpDeviceDiscovery(Context context) {
        wifiManager = context.getSystemService(WifiManager.class);

        running = new AtomicBoolean(false);
        searchDone = new AtomicBoolean(false);
    }

    /**
     * Start device discovery for given service.
     *
     * @param deviceType SSDP search target
     * @param timeout discovery duration in milliseconds
     */
    public synchronized void startDiscovery(final String deviceType, final long timeout) {
        // A running search is ended first, so the new one reports every device again. running is
        // set before the thread starts and under this method's lock, so searches never run in
        // parallel; search() clears it when done.
        if (running.get()) {
            synchronized (running) {
                running.notifyAll();
            }
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        }
        thread = new Thread(() -> search(deviceType, timeout));
        running.set(true);

        thread.start();
    }

    private void search(final String deviceType, final long timeout) {
        // Holding running's monitor lets the timed wait below end early on a notify of the same
        // object.
        synchronized (running) {
            Log.d("SsdpDeviceDiscovery", "Staring SSDP discovery for " + deviceType);
            searchDone.set(false);

            // Android drops incoming multicast packets unless a multicast lock is held, so it is
            // held for the whole search window.
            WifiManager.MulticastLock multicastLock = wifiManager.createMulticastLock( "at.nullptr.dlnachannels.upnp.SsdpDeviceDiscovery" );
            multicastLock.acquire();

            // A client cannot search again once stopped, so each search has its own.
            ssdpClient = SsdpClient.create();
            DiscoveryRequest searchRequest = DiscoveryRequest.builder().serviceType(deviceType).build();
            ssdpClient.discoverServices(searchRequest, new DeviceSearchListener(deviceType));

            try {
                // Blocks for timeout ms; a timeout of 0 waits with no limit, until notified or
                // interrupted. An interrupt ends the search early.
                running.wait(timeout);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Set before the following calls so that SocketExceptions reported from here on are
            // not logged.
            searchDone.set(true);
            ssdpClient.stopDiscovery();
            multicastLock.release();
            running.set(false);
        }

        Log.d("SsdpDeviceDiscovery", "Stopped SSDP discovery.");
    }

    public void setListener(DiscoveryListener listener) {
        this.listener = listener;
    }

    private class DeviceSearchListener implements io.resourcepool.ssdp.model.DiscoveryListener {
        private final String searchTarget;

        private DeviceSearchListener(String searchTarget) {
            this.searchTarget = searchTarget;
        }

        @Override
        public void onServiceDiscovered(SsdpService ssdpDevice) {
            if (ssdpDevice != null) {
                // Only devices whose service type equals the search target are forwarded. The
                // listener is read on each call, so setListener takes effect mid-search.
                if (searchTarget.equals(ssdpDevice.getServiceType()) && listener != null) {
                    listener.onDeviceFound(ssdpDevice);
                }
            }
        }

        @Override
        public void onServiceAnnouncement(SsdpServiceAnnouncement ssdpEvent) {

        }

        @Override
        public void onFailed(Exception ex) {
            // A SocketException after the search window is dropped; any other exception, or one
            // during the search, is logged.
            if (searchDone.get() && ex instanceof SocketException) {
                return;
            }

            Crashlytics.logException(ex);
            ex.printStackTrace();
        }
    };
}
