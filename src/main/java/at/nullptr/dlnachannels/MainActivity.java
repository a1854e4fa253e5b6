/*
 * Hosts the start screen. On creation it sets up the ChannelManager, creates the devices channel
 * and schedules the maintenance job, then exposes the manager and the debug text view to its
 * fragment. On every resume the debug view is cleared and its visibility is read again from
 * preferences, so a preference changed elsewhere takes effect on return.
 */
package at.nullptr.dlnachannels;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import at.nullptr.dlnachannels.channels.ChannelManager;
import at.nullptr.dlnachannels.upnp.DescriptionFormatter;

import butterknife.BindView;
import butterknife.ButterKnife;

public class MainActivity extends BaseUpnpActivity {
    private ChannelManager channelManager;
    private ChannelPreferences prefs;

    @BindView(R.id.debug)
    TextView debugView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        channelManager = new ChannelManager(this);
        channelManager.createDevicesChannel();
        // This passes true, while the refresh-interval toggle in MainFragment passes false when it
        // reschedules.
        channelManager.scheduleMaintenanceJob(true);
        prefs = new ChannelPreferences(this);
    }

    public boolean isDebugEnabled() {
        return prefs.isDebug();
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

    public ChannelManager getChannelManager() {
        return channelManager;
    }
}
