/*
 * Base for activities that need the UPnP service. onCreate binds the background service through
 * the application context. Callers pass work to runWhenConnected, which runs it at once when a
 * binder is held and otherwise queues it. onServiceConnected casts the binder, runs the queue in
 * order and empties it. onDestroy unbinds through the same application context.
 */
package at.nullptr.dlnachannels;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import androidx.fragment.app.FragmentActivity;

import at.nullptr.dlnachannels.upnp.UpnpBackgroundService;
import at.nullptr.dlnachannels.upnp.UpnpServiceApi;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseUpnpActivity extends FragmentActivity {

    private UpnpServiceApi upnpService;
    /**
     * Holds actions queued while no binder is held; it is emptied only after a connection has run
     * every action in it.
     */
    private List<Runnable> pendingActions = new ArrayList<>();
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            upnpService = (UpnpServiceApi) service;

            for (Runnable runnable : pendingActions)
                runnable.run();
            pendingActions.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect, getUpnpService returns null and new actions queue again until
            // the next connection.
            upnpService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getApplicationContext().bindService(new Intent(this, UpnpBackgroundService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getApplicationContext().unbindService(serviceConnection);
    }

    public void runWhenConnected(Runnable runnable) {
        if (upnpService != null) {
            runnable.run();
        } else {
            pendingActions.add(runnable);
        }
    }

    public UpnpServiceApi getUpnpService() {
        return upnpService;
    }
}
