/*
 * Builds the Leanback home screen from a single adapter of rows. Row 0 lists found devices plus a
 * scan card, the last row holds preferences, and each saved channel gets its own row in between.
 * setupRows builds the fixed rows, onResume rebuilds the channel rows and loads their contents in
 * the background, and device updates arrive through onDevicesChanged. Clicks and selections go
 * through handlers that share lastClickTime, which drives the debug double-press gesture, and any
 * work needing the UPnP service waits for runWhenConnected.
 */
package at.nullptr.dlnachannels;

import tasks.AppExecutors;
import tasks.BackgroundTask;
import tasks.ScanTask;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.DiffCallback;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import android.widget.Toast;

import at.nullptr.dlnachannels.channels.Channel;
import at.nullptr.dlnachannels.presenters.DeviceCardPresenter;
import at.nullptr.dlnachannels.presenters.MediaCardPresenter;
import at.nullptr.dlnachannels.presenters.MenuEntry;
import at.nullptr.dlnachannels.presenters.SectionCardPresenter;
import at.nullptr.dlnachannels.upnp.BrowseResult;
import at.nullptr.dlnachannels.upnp.DeviceListListener;
import at.nullptr.dlnachannels.upnp.IssueReporter;
import at.nullptr.dlnachannels.upnp.MediaContainer;
import at.nullptr.dlnachannels.upnp.MediaItem;
import at.nullptr.dlnachannels.upnp.MediaServerDevice;
import at.nullptr.dlnachannels.upnp.UpnpException;
import at.nullptr.dlnachannels.upnp.UpnpServiceApi;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

import static com.mikepenz.google_material_typeface_library.GoogleMaterial.Icon.gmd_bug_report;
import static com.mikepenz.google_material_typeface_library.GoogleMaterial.Icon.gmd_delete;
import static com.mikepenz.google_material_typeface_library.GoogleMaterial.Icon.gmd_edit;
import static com.mikepenz.google_material_typeface_library.GoogleMaterial.Icon.gmd_filter_list;
import static com.mikepenz.google_material_typeface_library.GoogleMaterial.Icon.gmd_folder;
import static com.mikepenz.google_material_typeface_library.GoogleMaterial.Icon.gmd_update;

/**
 * Shows the found devices, the channels and the preferences as rows of cards.
 */
public class MainFragment extends BrowseSupportFragment implements OnItemViewClickedListener, OnItemViewSelectedListener, DeviceListListener {
    /**
     * Rows are kept in display order: devices at index 0, channel rows from index 1, and
     * preferences last. onResume relies on this layout.
     */
    private ArrayObjectAdapter rowsAdapter;
    private ArrayObjectAdapter devicesAdapter;
    private ArrayObjectAdapter prefsAdapter;
    /**
     * The scan card stays at the end of the devices row and reports whether a search is running.
     */
    private SearchState scanItem = new SearchState();
    /**
     * After asking the service to refresh, the task keeps the scan card in the searching state for
     * a fixed 10 s window. The sleep blocks only the background thread the task runs on.
     */
    private ScanTask scanTask = new ScanTask() {
        @Override protected void scan() {
            scanItem.setSearching(true);
            getMainActivity().getUpnpService().refreshDevices();
            try { Thread.sleep(10000); } catch (InterruptedException e) { e.printStackTrace(); }
            scanItem.setSearching(false);
        }
    };
    /**
     * Holds the time of the first press in a debug double-press, or 0 when none is pending. It is
     * reset on resume and on every selection change.
     */
    private long lastClickTime;
    private ChannelPreferences prefs;
    /**
     * Holds the labels for the update intervals; the preference stores an index into this array.
     */
    private String[] refreshIntervals;

    private MainActivity getMainActivity() {
        // This returns null once the fragment is detached, which is why loadItems checks it.
        return (MainActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHeadersState(HEADERS_DISABLED);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        prefs = new ChannelPreferences(getContext());
        // This must be loaded before setupRows, which indexes it with the stored interval.
        refreshIntervals = getResources().getStringArray(R.array.refresh_intervals);

        setTitle(getString(R.string.browse_title));
        setupRows();
        setOnItemViewClickedListener(this);
        setOnItemViewSelectedListener(this);

        // Registering the listener and starting the first scan both wait for the service
        // connection. The scan runs on a named background executor.
        getMainActivity().runWhenConnected(() -> {
            getMainActivity().getUpnpService().addListener(this);
            AppExecutors.background().named("deviceSearch").execute(scanTask);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        lastClickTime = 0;

        // Drops the channel rows but keeps the first and last rows. For example, with 5 rows
        // (devices, 3 channels, prefs) it removes 3 items starting at index 1.
        rowsAdapter.removeItems(1, rowsAdapter.size() - 2);
        // Because header++ runs before the insert, header-1 is the id just used. The first channel
        // gets id 1 at index 1, the next id 2 at index 2, so channels keep their saved order ahead
        // of the preferences row.
        int header = 1;
        for (Channel channel : getMainActivity().getChannelManager().getChannels()) {
            // Each new row holds only the four settings cards; media cards arrive when
            // refreshChannels loads them.
            ArrayObjectAdapter adapter = new ArrayObjectAdapter(new MediaCardPresenter());
            ChannelRow row = new ChannelRow(new HeaderItem(header++, channel.getName()), adapter);
            adapter.add(new MenuEntry(getContext(), R.string.remove_channel,
                    getString(R.string.remove_channel_desc), gmd_delete));
            adapter.add(new MenuEntry(getContext(), R.string.rename_channel, channel.getName(), gmd_edit));
            adapter.add(new MenuEntry(getContext(), R.string.recursive_channel,
                    getString(channel.isRecursive() ? R.string.enabled : R.string.disabled), gmd_folder));
            adapter.add(new MenuEntry(getContext(), R.string.channel_contents, contentModeLabel(channel), gmd_filter_list));
            row.setChannel(channel);
            rowsAdapter.add(header-1, row);
        }

        // Every resume reloads every channel's contents once the service is connected.
        getMainActivity().runWhenConnected(this::refreshChannels);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the scan and unregisters from the service so no device updates reach a destroyed
        // fragment.
        scanTask.cancel();
        getMainActivity().getUpnpService().removeListener(this);
    }

    private void setupRows() {
        // Builds only the two fixed rows; onResume later inserts channel rows between them.
        rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());

        devicesAdapter = new ArrayObjectAdapter(new DeviceCardPresenter());
        devicesAdapter.add(scanItem);
        rowsAdapter.add(new ListRow(new HeaderItem(0, getString(R.string.devices)), devicesAdapter));

        prefsAdapter = new ArrayObjectAdapter(new SectionCardPresenter());
        prefsAdapter.add(new MenuEntry(getContext(),
                R.string.update_interval, refreshIntervals[prefs.getInterval()], gmd_update));
        prefsAdapter.add(new MenuEntry(getContext(),
                R.string.debug_enabled, getString(prefs.isDebug() ? R.string.enabled : R.string.disabled), gmd_bug_report));
        rowsAdapter.add(new ListRow(new HeaderItem(1, getString(R.string.preferences)), prefsAdapter));

        setAdapter(rowsAdapter);
    }

    /**
     * Browses the channel's container in the background. It then replaces the row's contents with
     * the four settings cards followed by containers, items or both, depending on the content
     * mode. For example, mode media-and-folders gives settings cards, then folders, then media.
     */
    private void loadChannelItems(Channel channel, ArrayObjectAdapter adapter) {
        AppExecutors.background().named("channelLoader").execute(new BackgroundTask<BrowseResult>() {
            @Override protected void onPostExecute(BrowseResult result) {
                // When loading failed or the fragment is detached, nothing changes and the row
                // keeps its old contents.
                if (result == null || !isAdded()) return;
                List<Object> items = new ArrayList<>();
                items.add(new MenuEntry(getContext(), R.string.remove_channel,
                        getString(R.string.remove_channel_desc), gmd_delete));
                items.add(new MenuEntry(getContext(), R.string.rename_channel, channel.getName(), gmd_edit));
                items.add(new MenuEntry(getContext(), R.string.recursive_channel,
                        getString(channel.isRecursive() ? R.string.enabled : R.string.disabled), gmd_folder));
                items.add(new MenuEntry(getContext(), R.string.channel_contents,
                        contentModeLabel(channel), gmd_filter_list));
                // content mode: 0 = media only, 1 = folders only, 2 = both
                if (channel.getContentMode() == Channel.CONTENTS_FOLDERS_ONLY ||
                        channel.getContentMode() == Channel.CONTENTS_MEDIA_AND_FOLDERS)
                    items.addAll(result.getContainers());
                if (channel.getContentMode() == Channel.CONTENTS_MEDIA_ONLY ||
                        channel.getContentMode() == Channel.CONTENTS_MEDIA_AND_FOLDERS)
                    items.addAll(result.getItems());
                // A null diff callback makes the adapter replace its whole contents instead of
                // diffing them.
                adapter.setItems(items, null);
            }

            @Override protected BrowseResult doInBackground() {
                return loadItems();
            }

            protected BrowseResult loadItems() {
                try {
                    // Each step returns null when the activity, the service or the device is
                    // missing, which onPostExecute treats as leaving the row alone. The device
                    // wait uses a timeout of 10000.
                    if (getMainActivity() == null) return null;
                    UpnpServiceApi service = getMainActivity().getUpnpService();
                    if (service == null) return null;
                    MediaServerDevice device = service.waitForDevice(channel.getUdn(), 10000);
                    if (device == null) return null;
                    return service.browseContainer(device, channel.getContainerId(), channel.isRecursive());
                } catch (UpnpException e) {
                    // This runs on the background executor, so errors are reported through
                    // showToast, which posts to the main thread.
                    showToast(e.getMessage());
                    return null;
                }
            }
        });
    }

    private void refreshChannels() {
        for (Object o : rowsAdapter.unmodifiableList()) {
            // Only channel rows are reloaded; the devices and preferences rows are plain ListRows
            // and are skipped.
            if (o instanceof ChannelRow) {
                ChannelRow channelRow = (ChannelRow) o;
                loadChannelItems(channelRow.getChannel(),
                        (ArrayObjectAdapter) channelRow.getAdapter());
            }
        }
    }

    @Override
    public void onDevicesChanged(List<MediaServerDevice> devices) {
        // Device updates are applied on the main thread.
        AppExecutors.mainThread().execute(() -> {
            // The scan card is taken out so the diff compares devices only, then it is appended
            // again at the end. The SearchState checks treat it as never matching.
            devicesAdapter.remove(scanItem);
            devicesAdapter.setItems(devices, new DiffCallback() {
                @Override public boolean areItemsTheSame(@NonNull Object oldItem, @NonNull Object newItem) {
                    if (oldItem instanceof SearchState) return false;
                    // Devices are matched by UDN, so a known device updates in place instead of
                    // being removed and added again.
                    MediaServerDevice device1 = (MediaServerDevice) oldItem;
                    MediaServerDevice device2 = (MediaServerDevice) newItem;
                    return device1.getUdn().equals(device2.getUdn());
                }

                @Override public boolean areContentsTheSame(@NonNull Object oldItem, @NonNull Object newItem) {
                    if (oldItem instanceof SearchState) return false;
                    return ((MediaServerDevice) oldItem).equals(newItem);
                }
            });
            devicesAdapter.add(scanItem);
        });
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder row, Row column) {
        handleClick(itemViewHolder, item, row, column);
    }

    public void handleClick(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder row, Row column) {
        // In debug mode, clicks on devices, items and containers use a two-press gesture. The
        // first press only records the time and shows a hint. A second press more than 750 ms
        // later files an issue report, while one within 750 ms falls through to the normal action
        // below.
        if (getMainActivity().isDebugEnabled() && (
                item instanceof MediaServerDevice ||
                item instanceof MediaItem ||
                item instanceof MediaContainer))
        {
            long current = System.currentTimeMillis();
            if (lastClickTime == 0) {
                lastClickTime = current;
                Toast.makeText(getContext(), "Debug Mode: Fast double press to open (2x in 1sec), slow double press to report issue.", Toast.LENGTH_LONG).show();
                return;
            } else if (current - lastClickTime > 750) {
                if (item instanceof MediaServerDevice) {
                    IssueReporter.reportDevice(getContext(),
                            getMainActivity().getUpnpService(), (MediaServerDevice) item);
                } else if (item instanceof MediaItem) {
                    IssueReporter.reportItem(getContext(),
                            getMainActivity().getUpnpService(), (MediaItem) item);
                } else {
                    IssueReporter.reportContainer(getContext(),
                            getMainActivity().getUpnpService(), (MediaContainer) item);
                }
                // Resetting the time makes the next press start a new gesture.
                lastClickTime = 0;
                return;
            }
        }
        if (item instanceof SearchState) {
            // A scan starts only when none is running, so repeated clicks don't stack scans.
            if (!scanItem.isSearching()) AppExecutors.background().execute(scanTask);
        } else if (item instanceof MediaServerDevice) {
            Intent intent = new Intent(getActivity(), BrowseActivity.class);
            // The whole device is passed along, so BrowseActivity can open its root without a
            // lookup.
            intent.putExtra("device", Parcels.wrap(item));
            startActivity(intent);
        } else if (item instanceof MenuEntry) {
            MenuEntry entry = (MenuEntry) item;
            if (entry.getTitleResId() == R.string.update_interval) {
                // Cycles to the next interval and wraps around. For example, with four labels
                // index 3 becomes (3+1)%4 = 0.
                int index = (prefs.getInterval() + 1) % refreshIntervals.length;
                prefs.setInterval(index);
                entry.setTitle(refreshIntervals[index]);
                ((ChannelCardView) itemViewHolder.view).setContentText(entry.getTitle());
                // The maintenance job is rescheduled so the new interval applies.
                getMainActivity().getChannelManager().scheduleMaintenanceJob(false);
            } else if (entry.getTitleResId() == R.string.debug_enabled) {
                prefs.setDebug(!prefs.isDebug());
                entry.setTitle(getString(prefs.isDebug() ? R.string.enabled : R.string.disabled));
                ((ChannelCardView)itemViewHolder.view).setContentText(entry.getTitle());
                // The activity's debug view is shown or hidden to match the new setting.
                getMainActivity().setDebugVisible(prefs.isDebug());
            } else if (column instanceof ChannelRow) {
                ChannelRow channelRow = (ChannelRow) column;
                Channel channel = channelRow.getChannel();
                ArrayObjectAdapter adapter = (ArrayObjectAdapter) channelRow.getAdapter();
                if (entry.getTitleResId() == R.string.remove_channel) {
                    getMainActivity().getChannelManager().removeChannel(channel);
                    // The channel is removed from the manager and its row from the screen.
                    rowsAdapter.remove(column);
                } else if (entry.getTitleResId() == R.string.rename_channel) {
                    new TextInputDialog(getContext())
                            .show(channel.getName(), title -> {
                                getMainActivity().getChannelManager().renameChannel(channel, title);
                                entry.setTitle(title);
                                ((ChannelCardView) itemViewHolder.view).setContentText(title);
                                column.setHeaderItem(new HeaderItem(column.getHeaderItem().getId(), title));
                                rowsAdapter.notifyArrayItemRangeChanged(rowsAdapter.indexOf(column), 1);
                            });
                } else if (entry.getTitleResId() == R.string.recursive_channel) {
                    // The card label is read from the channel after the manager call. The row is
                    // reloaded because recursion changes what the browse returns.
                    getMainActivity().getChannelManager().setChannelRecursive(channel, !channel.isRecursive());
                    ((ChannelCardView) itemViewHolder.view).setContentText(
                            getString(channel.isRecursive() ? R.string.enabled : R.string.disabled));
                    loadChannelItems(channel, adapter);
                } else if (entry.getTitleResId() == R.string.channel_contents) {
                    // Cycles through three content modes; for example, mode 2 becomes (2+1)%3 = 0.
                    // The row is reloaded so the new filter applies.
                    getMainActivity().getChannelManager().setChannelContentMode(channel, (channel.getContentMode() + 1) % 3);
                    ((ChannelCardView) itemViewHolder.view).setContentText(contentModeLabel(channel));
                    loadChannelItems(channel, adapter);
                }
            }
        } else if (item instanceof MediaItem) {
            // Media items are handed to MediaIntents with their stream URL and type.
            MediaIntents.openMedia(getContext(), ((MediaItem) item).getStreamUrl(), ((MediaItem) item).getType());
        } else if (item instanceof MediaContainer) {
            // Containers open a BrowseActivity by UDN rather than by wrapped device, so that
            // activity looks the device up first.
            Intent intent = new Intent(getContext(), BrowseActivity.class);
            intent.putExtra("udn", ((MediaContainer) item).getDevice().getUdn());
            intent.putExtra("containerId", ((MediaContainer) item).getId());
            intent.putExtra("containerName", ((MediaContainer) item).getName());
            startActivity(intent);
        }
    }

    private void showToast(String message) {
        // The toast is posted to the main thread and skipped once the fragment no longer has a
        // context.
        AppExecutors.mainThread().execute(() -> {
            if (getContext() != null) {
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder row, Row column) {
        handleSelect(itemViewHolder, item, row, column);
    }

    public void handleSelect(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder row, Row column) {
        // Moving focus cancels any pending debug double-press. Debug text appears only for devices
        // and media items; every other card clears it.
        lastClickTime = 0;
        if (item instanceof MediaServerDevice || item instanceof MediaItem) {
            getMainActivity().showDebugText(item);
        } else {
            getMainActivity().clearDebugText();
        }
    }

    private String contentModeLabel(Channel channel) {
        switch (channel.getContentMode()) {
            case Channel.CONTENTS_MEDIA_ONLY: return getString(R.string.media_only);
            case Channel.CONTENTS_FOLDERS_ONLY: return getString(R.string.folders_only);
            case Channel.CONTENTS_MEDIA_AND_FOLDERS: return getString(R.string.media_and_folders);
            // An unknown mode value gets an empty label.
            default: return "";
        }
    }
}
