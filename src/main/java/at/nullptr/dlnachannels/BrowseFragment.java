/*
 * Shows one container of a UPnP media server as leanback rows of folders, media items and channel
 * actions. onActivityCreated takes the device from the host BrowseActivity, settles the container
 * id and name from the arguments, and looks up any channel already made for that container. It
 * then builds the adapters and, once the activity reports a connection, browses the container on a
 * background executor and adds the rows in onPostExecute. Clicks open media, open subfolders
 * through the activity, or create, remove and edit the channel; in debug mode a press timer can
 * turn a click into an issue report.
 */
package at.nullptr.dlnachannels;

import tasks.AppExecutors;
import tasks.BackgroundTask;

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
import at.nullptr.dlnachannels.presenters.MediaCardPresenter;
import at.nullptr.dlnachannels.presenters.MenuEntry;
import at.nullptr.dlnachannels.presenters.SectionCardPresenter;
import at.nullptr.dlnachannels.upnp.BrowseResult;
import at.nullptr.dlnachannels.upnp.IssueReporter;
import at.nullptr.dlnachannels.upnp.MediaContainer;
import at.nullptr.dlnachannels.upnp.MediaItem;
import at.nullptr.dlnachannels.upnp.MediaServerDevice;
import at.nullptr.dlnachannels.upnp.UpnpException;
import at.nullptr.dlnachannels.upnp.UpnpServiceApi;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import org.parceler.Parcels;

public class BrowseFragment extends BrowseSupportFragment
        implements OnItemViewClickedListener, OnItemViewSelectedListener {
    /**
     * Keys that newInstance writes. onActivityCreated also reads a parceled container under the
     * literal key "ARG_CONTAINER", which newInstance never sets.
     */
    private static final String ARG_CONTAINER_NAME = "ARG_CONTAINER_NAME";
    private static final String ARG_CONTAINER_ID = "ARG_CONTAINER_ID";

    /**
     * Header ids for the three rows, added in this order. The folder and media rows are added only
     * when non-empty, so a row's position in rowsAdapter can differ from its id.
     */
    private static final long FOLDER_ROW = 0;
    private static final long ITEM_ROW = 1;
    private static final long ACTION_ROW = 2;

    private MediaServerDevice device;
    private Channel channel;
    private String containerName, containerId;

    private ArrayObjectAdapter rowsAdapter;
    private ArrayObjectAdapter folderAdapter, itemAdapter;
    private ArrayObjectAdapter actionAdapter;
    /**
     * Time in ms of the first press of a debug double press; 0 means none is pending. Selection
     * changes, onResume and a slow second press reset it to 0.
     */
    private long lastClickTime;

    @Override
    public void onItemClicked(Presenter.ViewHolder itemVh, Object item, RowPresenter.ViewHolder rowVh, Row row) {
        handleItemClick(itemVh, item, rowVh, row);
    }

    @Override
    public void onItemSelected(Presenter.ViewHolder itemVh, Object item, RowPresenter.ViewHolder rowVh, Row row) {
        handleItemSelect(itemVh, item, rowVh, row);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Turns off the side header panel before super.onCreate, so the fragment starts in that
        // state.
        setHeadersState(HEADERS_DISABLED);
        super.onCreate(savedInstanceState);
    }

    /**
     * Either argument may be null: getContainerId and getContainerTitle then fall back to the
     * device's root container and the device name.
     */
    public static BrowseFragment newInstance(String containerName, String containerId) {
        BrowseFragment fragment = new BrowseFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CONTAINER_NAME, containerName);
        args.putString(ARG_CONTAINER_ID, containerId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This fragment must be hosted by a BrowseActivity. Without a device there is nothing to
        // browse, so the activity is closed.
        device = ((BrowseActivity) getActivity()).getDevice();
        if (device == null) {
            getActivity().finish();
            return;
        }

        if (getArguments() != null) {
            containerId = getArguments().getString(ARG_CONTAINER_ID);
            containerName = getArguments().getString(ARG_CONTAINER_NAME);

            // A parceled container takes precedence over the id and name arguments
            MediaContainer container = Parcels.unwrap(getArguments().getParcelable("ARG_CONTAINER"));
            if (container != null) {
                containerId = container.getId();
                containerName = container.getName();
            }
        }
        // Looked up after the id is final, so the channel matches the container actually shown. A
        // null result makes refreshActions offer the create entry.
        channel = getBrowseActivity().getChannelManager().findChannel(device.getUdn(), getContainerId());

        setTitle(getContainerTitle());
        setupRows();
        setOnItemViewClickedListener(BrowseFragment.this);
        setOnItemViewSelectedListener(this);

        // Browsing waits until the activity has a connected service, because loadContainers needs
        // getUpnpService().
        getBrowseActivity().runWhenConnected(this::loadContainers);
    }

    private BrowseActivity getBrowseActivity() {
        return ((BrowseActivity) getActivity());
    }

    /**
     * Creates empty adapters and shows the loading state. Rows are added to rowsAdapter, and
     * loading is hidden, only after a browse succeeds.
     */
    private void setupRows() {
        getBrowseActivity().showLoading();

        rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        folderAdapter = new ArrayObjectAdapter(new MediaCardPresenter());
        itemAdapter = new ArrayObjectAdapter(new MediaCardPresenter());
        actionAdapter = new ArrayObjectAdapter(new SectionCardPresenter());

        refreshActions();
        setAdapter(rowsAdapter);
    }

    /**
     * Rebuilds the action row from channel. With a channel there are four entries (remove, rename,
     * recursive flag, content mode); without one there is a single create entry. handleItemClick
     * calls this after creating or removing a channel, so the row switches between the two sets.
     */
    private void refreshActions() {
        actionAdapter.clear();
        if (channel != null) {
            actionAdapter.add(new MenuEntry(getContext(),
                    R.string.remove_channel,
                    getString(R.string.remove_channel_desc),
                    GoogleMaterial.Icon.gmd_delete));
            actionAdapter.add(new MenuEntry(getContext(),
                    R.string.rename_channel,
                    channel.getName(),
                    GoogleMaterial.Icon.gmd_edit));
            actionAdapter.add(new MenuEntry(getContext(),
                    R.string.recursive_channel,
                    getString(channel.isRecursive()
                            ? R.string.enabled
                            : R.string.disabled),
                    GoogleMaterial.Icon.gmd_folder));
            actionAdapter.add(new MenuEntry(getContext(),
                    R.string.channel_contents,
                    getContentModeLabel(channel),
                    GoogleMaterial.Icon.gmd_filter_list));

        } else
            actionAdapter.add(new MenuEntry(getContext(),
                    R.string.create_channel,
                    getString(R.string.create_channel_desc),
                    GoogleMaterial.Icon.gmd_add));
    }

    /**
     * A mode outside the three known constants gets an empty label.
     */
    private String getContentModeLabel(Channel channel) {
        switch (channel.getContentMode()) {
            case Channel.CONTENTS_MEDIA_ONLY:
                return getString(R.string.media_only);
            case Channel.CONTENTS_FOLDERS_ONLY:
                return getString(R.string.folders_only);
            case Channel.CONTENTS_MEDIA_AND_FOLDERS:
                return getString(R.string.media_and_folders);
        }
        return "";
    }

    private void loadContainers() {
        AppExecutors.background().execute(new BackgroundTask<BrowseResult>() {
            // Written in doInBackground and read in onPostExecute. It carries the aspect category
            // (0 to 5) of the first media preview to both card presenters.
            int sizeIndex = 0;

            @Override
            protected BrowseResult doInBackground() {
                try {
                    BrowseActivity activity = getBrowseActivity();
                    if (activity != null) {
                        UpnpServiceApi upnpService = activity.getUpnpService();
                        if (upnpService != null) {
                            BrowseResult result = upnpService.browseContainer(device, getContainerId(), false);
                            sizeIndex = MediaUtils.getItemAspectCategory(activity, result.getItems());
                            return result;
                        }
                    }
                } catch (UpnpException e) {
                    // Shows the message and leaves the screen; null is then returned, so
                    // onPostExecute does nothing.
                    showErrorAndExit(e.getMessage());
                }
                // Also reached when the activity is gone or has no service yet. No rows are added
                // then, and the loading state is not hidden.
                return null;
            }

            @Override
            protected void onPostExecute(BrowseResult result) {
                // Skips the update if the fragment was detached during the browse, because
                // getString and the activity calls below need an attached fragment.
                if (result == null || !isAdded() || getContext() == null) return;

                // Folder cards use the size index computed from the media items, so both rows
                // share one card shape.
                if (result.getContainers().size() > 0) {
                    ((MediaCardPresenter) folderAdapter.getPresenter(null)).setSizeIndex(sizeIndex);
                    folderAdapter.setItems(result.getContainers(), new DiffCallback<MediaContainer>() {
                        @Override
                        public boolean areItemsTheSame(@NonNull MediaContainer oldItem, @NonNull MediaContainer newItem) {
                            return oldItem.getId().equals(newItem.getId());
                        }

                        @Override
                        public boolean areContentsTheSame(@NonNull MediaContainer oldItem, @NonNull MediaContainer newItem) {
                            return oldItem.equals(newItem);
                        }
                    });
                    rowsAdapter.add(new ListRow(new HeaderItem(FOLDER_ROW, getString(R.string.folders)), folderAdapter));
                }

                if (result.getItems().size() > 0) {
                    ((MediaCardPresenter) itemAdapter.getPresenter(null)).setSizeIndex(sizeIndex);
                    itemAdapter.setItems(result.getItems(), new DiffCallback<MediaItem>() {
                        @Override
                        public boolean areItemsTheSame(@NonNull MediaItem oldItem, @NonNull MediaItem newItem) {
                            return oldItem.getId().equals(newItem.getId());
                        }

                        @Override
                        public boolean areContentsTheSame(@NonNull MediaItem oldItem, @NonNull MediaItem newItem) {
                            return oldItem.equals(newItem);
                        }
                    });
                    rowsAdapter.add(new ListRow(new HeaderItem(ITEM_ROW, getString(R.string.media)), itemAdapter));
                }

                // The actions row is added even for an empty container, so a channel can still be
                // created there.
                rowsAdapter.add(new ListRow(new HeaderItem(ACTION_ROW, getString(R.string.actions)), actionAdapter));

                getBrowseActivity().hideLoading();
            }
        });
    }

    /**
     * In debug mode, a first press on a device, item or container only shows a hint and records
     * its time. A second press more than 750 ms later files a report and clears the timer. A
     * faster one falls through to the normal handling below but leaves the timer set: presses 500
     * ms apart open the item, while presses 900 ms apart file a report.
     */
    public void handleItemClick(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (getBrowseActivity().isDebugEnabled()) {
            if ((item instanceof MediaServerDevice)
                || (item instanceof MediaItem)
                || (item instanceof MediaContainer)) {
                long clickTime = System.currentTimeMillis();
                if (lastClickTime == 0) {
                    lastClickTime = clickTime;
                    Toast.makeText(getContext(),
                            "Debug Mode: Fast double press to open (2x in 1sec), slow double press to report issue.",
                            Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                // A slow second press reports the item instead of opening it
                if (clickTime - lastClickTime > 750) {
                    if (item instanceof MediaServerDevice)
                        IssueReporter.reportDevice(getContext(), getBrowseActivity().getUpnpService(), (MediaServerDevice) item);
                    else if (item instanceof MediaItem)
                        IssueReporter.reportItem(getContext(), getBrowseActivity().getUpnpService(), (MediaItem) item);
                    else
                        IssueReporter.reportContainer(getContext(), getBrowseActivity().getUpnpService(), (MediaContainer) item);
                    lastClickTime = 0;
                    return;
                }
            }
        }

        // Menu entries are told apart by the title resource each was built with in refreshActions.
        if (item instanceof MediaItem) {
            MediaIntents.openMedia(getContext(), ((MediaItem) item).getStreamUrl(), ((MediaItem) item).getType());
        } else if (item instanceof MediaContainer) {
            getBrowseActivity().openContainer(
                    ((MediaContainer) item).getName(), ((MediaContainer) item).getId());
        } else if (item instanceof MenuEntry) {
            MenuEntry entry = (MenuEntry) item;
            if (entry.getTitleResId() == R.string.create_channel) {
                // The returned channel replaces the field, so refreshActions shows the edit
                // entries.
                channel = getBrowseActivity().getChannelManager().addAndRequestBrowsable(getBrowseActivity(), device.getUdn(), getContainerId(), getContainerTitle());
                refreshActions();
            } else if (entry.getTitleResId() == R.string.remove_channel) {
                getBrowseActivity().getChannelManager().removeChannel(channel);
                channel = null;
                refreshActions();
            } else if (entry.getTitleResId() == R.string.rename_channel) {
                // The new name is written straight onto the clicked card rather than rebuilding
                // the row.
                new TextInputDialog(getContext()).show(channel.getName(),
                        (String name) -> {
                            getBrowseActivity().getChannelManager().renameChannel(channel, name);
                            ((ChannelCardView) itemViewHolder.view).setContentText(name);
                        });
            } else if (entry.getTitleResId() == R.string.recursive_channel) {
                // The card label is read from channel.isRecursive() after the setter call.
                getBrowseActivity().getChannelManager().setChannelRecursive(channel, !channel.isRecursive());
                ((ChannelCardView) itemViewHolder.view).setContentText(
                        getString(channel.isRecursive() ? R.string.enabled : R.string.disabled));
            } else if (entry.getTitleResId() == R.string.channel_contents) {
                // Cycles the mode number through 0, 1, 2 and back; for example, 2 becomes (2 + 1)
                // % 3 = 0.
                getBrowseActivity().getChannelManager().setChannelContentMode(channel, (channel.getContentMode() + 1) % 3);
                ((ChannelCardView) itemViewHolder.view).setContentText(getContentModeLabel(channel));
            }
        }
    }


    /**
     * A null id means the device's root container. The channel lookup, the browse and channel
     * creation all use this same fallback.
     */
    private String getContainerId() {
        return containerId != null ? containerId : device.getRootContainer().getId();
    }

    private String getContainerTitle() {
        return containerName == null ? device.getName() : containerName;
    }

    /**
     * Called from the background task, so the toast and back navigation are posted to the main
     * thread and skipped if the fragment is detached by then.
     */
    private void showErrorAndExit(String message) {
        AppExecutors.mainThread().execute(() -> {
            if (getContext() != null) {
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                getBrowseActivity().onBackPressed();
            }
        });
    }

    public void handleItemSelect(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // Moving the selection cancels a pending debug double press.
        lastClickTime = 0;

        if ((item instanceof MediaContainer) || (item instanceof MediaItem)) {
            getBrowseActivity().showDebugText(item);
        } else {
            getBrowseActivity().clearDebugText();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        lastClickTime = 0;
    }
}
