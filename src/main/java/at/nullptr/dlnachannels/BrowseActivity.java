/*
 * Hosts the browsing screen for one media server. It gets the device either wrapped in the
 * launching intent or by looking it up in the background by UDN, then shows a BrowseFragment for
 * the requested container. Fragments reach the device and the ChannelManager through the getters,
 * and they drive the loading overlay and the debug text view. When no container id is given,
 * openContainer needs the device to be set first, because the back-stack name then comes from the
 * device's UDN.
 */
package at.nullptr.dlnachannels;

import tasks.AppExecutors;
import tasks.BackgroundTask;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import at.nullptr.dlnachannels.channels.ChannelManager;
import at.nullptr.dlnachannels.upnp.DescriptionFormatter;
import at.nullptr.dlnachannels.upnp.MediaServerDevice;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.parceler.Parcels;

public class BrowseActivity extends BaseUpnpActivity {

    private MediaServerDevice device;
    private ChannelManager channelManager;
    private ChannelPreferences prefs;

    @BindView(R.id.loading)
    View loadingOverlay;

    @BindView(R.id.debug)
    TextView debugView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse);
        ButterKnife.bind(this);

        // A wrapped device opens its container at once. A bare UDN, as MainFragment sends for a
        // clicked folder, means the device has to be found first, with the loading overlay shown
        // in the meantime.
        if (getIntent().hasExtra("device")) {
            device = Parcels.unwrap(getIntent().getParcelableExtra("device"));
            openContainer(
                    getIntent().getStringExtra("containerName"),
                    getIntent().getStringExtra("containerId"));
        } else if (getIntent().hasExtra("udn")) {
            loadDevice(getIntent().getStringExtra("udn"));
        }
        // These are created after the container is requested, so getChannelManager and
        // isDebugEnabled depend on this line having run.
        channelManager = new ChannelManager(this);
        prefs = new ChannelPreferences(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        clearDebugText();
        setDebugVisible(prefs.isDebug());
    }

    public void showDebugText(Object o) {
        debugView.setText( DescriptionFormatter.describe(o) );
    }

    public void clearDebugText() {
        debugView.setText( null );
    }

    public void setDebugVisible(boolean visible) {
        debugView.setVisibility( visible ? View.VISIBLE : View.GONE );
    }

    public boolean isDebugEnabled() {
        return prefs.isDebug();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When the last fragment has been popped the container would be empty, so the activity
        // closes itself.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        }
    }

    public MediaServerDevice getDevice() {
        return device;
    }

    public ChannelManager getChannelManager() {
        return channelManager;
    }

    public void openContainer(String containerName, String containerId) {
        BrowseFragment fragment = BrowseFragment.newInstance(containerName, containerId);
        // Each container goes on the back stack under its id, or under the device UDN for the
        // root, so Back walks up the browsed path.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(containerId == null ? device.getUdn() : containerId)
                .commitAllowingStateLoss();
        hideLoading();
    }

    public void showLoading() {
        loadingOverlay.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingOverlay.setVisibility(View.GONE);
    }

    private void loadDevice(String udn) {
        showLoading();
        // The lookup waits until the UPnP service is connected and then runs on the background
        // executor. Its result is handled in onPostExecute.
        runWhenConnected(() -> AppExecutors.background().execute(new BackgroundTask<MediaServerDevice>() {
            @Override protected void onPostExecute(MediaServerDevice result) {
                onDeviceLoaded(result);
            }

            @Override protected MediaServerDevice doInBackground() {
                return findDevice();
            }

            protected  MediaServerDevice findDevice() {
                getUpnpService().refreshDevices();
                // This triggers a fresh search and then waits for the device with a timeout of
                // 10000. A null result means the device did not show up.
                return getUpnpService().waitForDevice(udn, 10000);
            }

            protected void onDeviceLoaded(MediaServerDevice device) {
                // When no device is found there is nothing to browse, so the user gets a toast and
                // the activity closes.
                if (device != null) {
                    BrowseActivity.this.device = device;
                    openContainer(
                            getIntent().getStringExtra("containerName"),
                            getIntent().getStringExtra("containerId"));
                } else {
                    Toast.makeText(BrowseActivity.this, R.string.device_not_available, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }));
    }
}
