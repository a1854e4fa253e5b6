/*
 * Keeps the TV home screen preview programs in step with what DLNA media servers currently hold.
 * onCreate binds the UPnP background service. onStartJob picks a single-channel update when the
 * job extras carry both "udn" and "id"; otherwise it updates every stored channel and then the
 * device channel, running the work on an executor. Each worker first blocks in waitForService
 * until the binding delivers the service. An update reads the channel's existing programs through
 * the content resolver and matches them by type and internal provider id against freshly browsed
 * entries. It updates stale matches, deletes programs with no match and inserts entries that have
 * no program yet.
 */
package at.nullptr.dlnachannels.channels;

import tasks.AppExecutors;
import tasks.UpdateTask;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.support.media.tv.PreviewProgram;
import android.support.media.tv.TvContractCompat;
import android.util.Log;

import at.nullptr.dlnachannels.BrowseActivity;
import at.nullptr.dlnachannels.ChannelPreferences;
import at.nullptr.dlnachannels.MediaIntents;
import at.nullptr.dlnachannels.MediaUtils;
import at.nullptr.dlnachannels.upnp.BrowseResult;
import at.nullptr.dlnachannels.upnp.MediaContainer;
import at.nullptr.dlnachannels.upnp.MediaItem;
import at.nullptr.dlnachannels.upnp.MediaServerDevice;
import at.nullptr.dlnachannels.upnp.UpnpBackgroundService;
import at.nullptr.dlnachannels.upnp.UpnpException;
import at.nullptr.dlnachannels.upnp.UpnpServiceApi;

import com.crashlytics.android.Crashlytics;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class ChannelMaintenanceJob extends JobService {

	/**
	 * Written by serviceConnection on binding and read by worker threads. It stays null until the
	 * service connects.
	 */
	private UpnpServiceApi upnpService;
	private ChannelManager channelManager;
	private ChannelPreferences prefs;
	/**
	 * Holds the most recently started task, so onStopJob cancels only that one.
	 */
	private UpdateTask updateTask;

	/**
	 * Publishes the bound service and wakes every job thread blocked in waitForService; both sides
	 * lock serviceConnection.
	 */
	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// Assigning and notifying under the same monitor that waitForService locks means a
			// worker that has just seen null cannot miss the wake-up.
			synchronized (serviceConnection) {
				upnpService = (UpnpServiceApi) binder;
				// Asks the service to refresh its device list as soon as it is bound, before any
				// worker resumes.
				upnpService.refreshDevices();

				serviceConnection.notifyAll();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared outside the lock. A later waitForService blocks until a new connection sets
			// the field again.
			upnpService = null;
		}
	};


	@Override
	public void onCreate() {
		super.onCreate();

		Intent upnpIntent = new Intent(this, UpnpBackgroundService.class);
		// Bound through the application context and unbound in onDestroy with the same connection
		// object.
		getApplicationContext().bindService(upnpIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		getApplicationContext().unbindService(serviceConnection);
	}

	@Override
	public boolean onStartJob(final JobParameters params) {
		// Recreated on each job start. The worker thread reaches them through these fields.
		channelManager = new ChannelManager(getBaseContext());
		prefs = new ChannelPreferences(getBaseContext());

		final PersistableBundle extras = params.getExtras();
		// Both keys are required for the single-channel path. Extras holding only "udn", for
		// example, fall through to a full update.
		if (extras.containsKey("udn") && extras.containsKey("id")) {
			startChannelUpdate(params);
		} else {
			startFullUpdate(params);
		}

		// True tells JobScheduler the work continues on another thread. Each worker ends the job
		// itself with jobFinished.
		return true;
	}

	/**
	 * Execute a full channel update for all stored channels.
	 */
	private void startFullUpdate(final JobParameters params) {
		Log.d("ChannelMaintenanceJob", "Starting full channel update");

		updateTask = new UpdateTask() {
			@Override
			protected void doWork() {
				try {
					waitForService();

					for (Channel channel : channelManager.getChannels()) {
						// browsableOnly is true here, so channels the user hid from the home
						// screen are skipped in the full pass.
						updateChannel(channel, true);
					}

					// Runs after all channels are done, so its fixed five-second discovery wait
					// adds to the end of the full pass.
					updateDeviceChannel();

					// The next maintenance run is scheduled only on success. On failure the catch
					// block asks for a reschedule through jobFinished instead.
					channelManager.scheduleMaintenanceJob( false);
					jobFinished(params, false);

					Log.d("ChannelMaintenanceJob", "Full channel update finished");
				} catch (Throwable ex) {
					ex.printStackTrace();
					Crashlytics.logException(ex);

					// finish the job and request a reschedule
					jobFinished(params, true);
				}
			}
		};

		AppExecutors.getExecutor().execute(updateTask);
	}

	private void startChannelUpdate(final JobParameters params) {
		Log.d("ChannelMaintenanceJob", "Starting channel update");

		updateTask = new UpdateTask() {
			@Override
			protected void doWork() {
				try {
					waitForService();

					final Channel channel = channelManager.findChannel(params.getExtras().getString("udn"), params.getExtras().getString("id"));
					// Passing false updates this channel even when it is not browsable on the home
					// screen.
					updateChannel(channel, false);

					jobFinished(params, false);

					Log.d("ChannelMaintenanceJob", "Channel update finished: " + channel.getName() );
				} catch (Throwable ex) {
					ex.printStackTrace();
					Crashlytics.logException(ex);

					// finish the job and request a reschedule
					jobFinished(params, true);
				}
			}
		};

		AppExecutors.getExecutor().execute(updateTask);
	}

	@Override
	public boolean onStopJob(final JobParameters params) {
		if (updateTask != null) {
			updateTask.cancel();
		}

		// Returning false requests no reschedule when the system stops the job.
		return false;
	}

	/**
	 * Update given channel contents.
	 *
	 * @param channel channel
	 * @param browsableOnly only update channel if it is marked visible on the home screen
	 */
	@SuppressLint("RestrictedApi")
	private void updateChannel(final Channel channel, boolean browsableOnly) {
		try {
			final android.support.media.tv.Channel tvChannel = getTvChannel(channel.getChannelId());
			// Returns early when the channel's TV provider row is gone. In the full pass it also
			// returns for channels hidden from the home screen.
			if (tvChannel == null || (!tvChannel.isBrowsable() && browsableOnly)) {
				return;
			}

			Log.d("ChannelMaintenanceJob", "Updating channel: " + channel.getName());

			// Waits up to 10000 ms for the server. If it does not appear, the channel's existing
			// programs stay untouched.
			final MediaServerDevice device = upnpService.waitForDevice(channel.getUdn(), 10000);
			if (device == null) {
				return;
			}

			final BrowseResult result = upnpService.browseContainer(device, channel.getContainerId(), channel.isRecursive());

			final HashMap<String, ChannelMaintenanceJob.ContainerEntry> containers = new HashMap<>();
			HashMap<String, ChannelMaintenanceJob.ItemEntry> items = new HashMap<>();

			// Stays 0 when the mode excludes items; the unused value is then never applied.
			int itemAspectRatio = 0;
			// cache items first, so we can set container weight values accordingly
			if (channel.getContentMode() == Channel.CONTENTS_MEDIA_ONLY || channel.getContentMode() == Channel.CONTENTS_MEDIA_AND_FOLDERS) {
				// Items use a base of 0. With 3 items the weights are 3, 2 and 1, in browse order.
				items = buildItemMap(result.getItems(), 0);
				itemAspectRatio = MediaUtils.getItemAspectCategory(getBaseContext(), result.getItems());
			}

			int containerAspectRatio = 0;
			if (channel.getContentMode() == Channel.CONTENTS_FOLDERS_ONLY || channel.getContentMode() == Channel.CONTENTS_MEDIA_AND_FOLDERS) {
				// items.size() is the base, so every container weighs more than every item. With 3
				// items and 2 containers the weights are 2-0+3=5 and 2-1+3=4. In folders-only mode
				// the item map is empty and the base is 0.
				containers.putAll(buildContainerMap(result.getContainers(), items.size()));
				containerAspectRatio = MediaUtils.getContainerAspectCategory(getBaseContext(), result.getContainers());
			}

			// Each existing program is either updated, with its entry removed from the map, or
			// deleted. A second program with the same id finds no entry left and is deleted. Only
			// unmatched entries remain after the loop.
			try (final Cursor cursor = getContentResolver().query(TvContractCompat.buildPreviewProgramsUriForChannel(tvChannel.getId()), null, null, null, null)) {
				if (cursor != null) {
					while (cursor.moveToNext()) {
						final PreviewProgram program = PreviewProgram.fromCursor(cursor);

						final String programProviderId = program.getInternalProviderId();
						final int programType = program.getType();

						// The types must equal those set in buildItemProgram and
						// buildContainerProgram, or programs are deleted and reinserted on every
						// run.
						if (programType == TvContract.PreviewPrograms.TYPE_MOVIE && items.containsKey(programProviderId)) {
							updateItemProgram(program, items.remove(programProviderId), itemAspectRatio);
						} else if (programType == TvContract.PreviewPrograms.TYPE_CHANNEL && containers.containsKey(programProviderId)) {
							updateContainerProgram(program, containers.remove(programProviderId), containerAspectRatio);
						} else {
							deleteProgram(program.getId());
						}
					}
				}
			}

			// Entries still in the maps had no program of the right type and are inserted as new
			// programs.
			for (ChannelMaintenanceJob.ContainerEntry container : containers.values()) {
				insertContainerProgram(channel, container, containerAspectRatio);
			}

			for (ChannelMaintenanceJob.ItemEntry item : items.values()) {
				insertItemProgram(channel, item, itemAspectRatio);
			}
		} catch (UpnpException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("RestrictedApi")
	private void updateDeviceChannel() {
		// The device channel is the TV channel whose id preferences store as the default. It holds
		// one station program per discovered media server.
		final android.support.media.tv.Channel tvChannel = getTvChannel(prefs.getDefaultChannel());
		if (tvChannel == null || !tvChannel.isBrowsable()) {
			return;
		}

		Log.d("ChannelMaintenanceJob", "Updating device channel.");

		// Triggers discovery, then waits a fixed 5000 ms so responses can arrive before the list
		// is read. An interrupt only cuts the wait short.
		upnpService.refreshDevices();

		try { Thread.sleep( 5000 ); } catch (InterruptedException e) { e.printStackTrace(); }

		// Matched devices are removed from this list below, so the devices left at the end have no
		// program yet.
		final List<MediaServerDevice> allDevices = upnpService.getDevices();
		try (final Cursor cursor = getContentResolver().query(TvContractCompat.buildPreviewProgramsUriForChannel(tvChannel.getId()), null, null, null, null)) {
			if (cursor != null) {
				while (cursor.moveToNext()) {
					final PreviewProgram program = PreviewProgram.fromCursor(cursor);

					final String deviceUdn = program.getInternalProviderId();

					MediaServerDevice device = null;
					for (final MediaServerDevice tmpDev : allDevices) {
						// Matches on UDN, which buildDeviceProgram stores as the internal provider
						// id.
						if (tmpDev.getUdn().equals(deviceUdn)) {
							device = tmpDev;
							break;
						}
					}

					if (device != null) {
						updateDeviceProgram(program, device);

						allDevices.remove(device);
					} else {
						// Programs for servers not seen in this discovery round are deleted.
						deleteProgram(program.getId());
					}
				}
			}
		}

		for (final MediaServerDevice device : allDevices) {
			insertDeviceProgram(tvChannel.getId(), device);
		}
	}

	/**
	 * Returns at once if the service is already bound. Otherwise it waits on the monitor that
	 * onServiceConnected notifies. An interrupt propagates, and the workers treat it as a failure
	 * and reschedule.
	 */
	private void waitForService() throws InterruptedException {
		synchronized (serviceConnection) {
			if (upnpService == null) {
				serviceConnection.wait();
			}
		}
	}

	/**
	 * Maps each container id to an entry weighted size - index + defaultPriority, so earlier
	 * containers weigh more. Two containers with defaultPriority 3 get 5 and 4. If an id repeats,
	 * the later, lower-weighted entry wins.
	 */
	private HashMap<String, ChannelMaintenanceJob.ContainerEntry> buildContainerMap(List<MediaContainer> containers, int defaultPriority) {
		final HashMap<String, ChannelMaintenanceJob.ContainerEntry> containerMap = new HashMap<>();

		for (int i = 0; i < containers.size(); i++) {
			final int priority = containers.size() - i + defaultPriority;

			containerMap.put(containers.get(i).getId(), new ChannelMaintenanceJob.ContainerEntry(containers.get(i), priority));
		}

		return containerMap;
	}

	/**
	 * Same weighting as buildContainerMap. Three items with base 0 get 3, 2 and 1, and a repeated
	 * id keeps the later entry.
	 */
	private HashMap<String, ChannelMaintenanceJob.ItemEntry> buildItemMap(List<MediaItem> items, int defaultPriority) {
		final HashMap<String, ChannelMaintenanceJob.ItemEntry> itemMap = new HashMap<>();

		for (int i = 0; i < items.size(); i++) {
			final int priority = items.size() - i + defaultPriority;

			itemMap.put(items.get(i).getId(), new ChannelMaintenanceJob.ItemEntry(items.get(i), priority));
		}

		return itemMap;
	}

	/**
	 * Insert helpers build a fresh program and add it to the TV provider's preview programs table.
	 */
	private void insertContainerProgram(final Channel channel, final ChannelMaintenanceJob.ContainerEntry container, int containerAspectRatio) {
		final PreviewProgram previewProgram = buildContainerProgram(channel.getChannelId(), container.container, container.weight, containerAspectRatio);
		getContentResolver().insert(TvContractCompat.PreviewPrograms.CONTENT_URI, previewProgram.toContentValues());
	}

	private void insertItemProgram(final Channel channel, final ChannelMaintenanceJob.ItemEntry item, int itemAspectRatio) {
		final PreviewProgram previewProgram = buildItemProgram(channel.getChannelId(), item.item, item.weight, itemAspectRatio);
		getContentResolver().insert(TvContractCompat.PreviewPrograms.CONTENT_URI, previewProgram.toContentValues());
	}

	private void insertDeviceProgram(long tvChannelId, final MediaServerDevice device) {
		final PreviewProgram previewProgram = buildDeviceProgram(tvChannelId, device);
		getContentResolver().insert(TvContractCompat.PreviewPrograms.CONTENT_URI, previewProgram.toContentValues());
	}

	@SuppressLint("RestrictedApi")
	private void updateDeviceProgram(final PreviewProgram currentProgram, final MediaServerDevice device) {
		// Writes only when a compared field differs, so unchanged servers cause no provider
		// update.
		if (isDeviceProgramStale(currentProgram, device)) {
			final PreviewProgram program = buildDeviceProgram( currentProgram.getChannelId(), device);
			// Keeps the program's own channel id and overwrites its row through the program URI.
			getContentResolver().update(TvContractCompat.buildPreviewProgramUri(currentProgram.getId()), program.toContentValues(), null, null);
		}
	}

	@SuppressLint("RestrictedApi")
	private void updateItemProgram(final PreviewProgram currentProgram, final ChannelMaintenanceJob.ItemEntry item, int itemAspectRatio) {
		// Updates only when a compared field differs, so an unchanged item costs no provider
		// write.
		if (isItemProgramStale(currentProgram, item.item, item.weight, itemAspectRatio)) {
			// Update values
			final PreviewProgram program = buildItemProgram(currentProgram.getChannelId(), item.item, item.weight, itemAspectRatio);

			getContentResolver().update(TvContractCompat.buildPreviewProgramUri(currentProgram.getId()), program.toContentValues(), null, null);
		}
	}

	@SuppressLint("RestrictedApi")
	private void updateContainerProgram(final PreviewProgram currentProgram, final ChannelMaintenanceJob.ContainerEntry container, int containerAspectRatio) {
		if (isContainerProgramStale(currentProgram, container.container, container.weight, containerAspectRatio)) {
			// Update values
			final PreviewProgram program = buildContainerProgram(currentProgram.getChannelId(), container.container, container.weight, containerAspectRatio);

			getContentResolver().update(TvContractCompat.buildPreviewProgramUri(currentProgram.getId()), program.toContentValues(), null, null);
		}
	}

	/**
	 * Builds a TYPE_MOVIE program whose intent starts playback of the item. The weight comes from
	 * the item map.
	 */
	private PreviewProgram buildItemProgram(long channelId, final MediaItem item, int priority, int posterArtAspectRatio) {
		final PreviewProgram.Builder builder = new PreviewProgram.Builder();
		builder.setChannelId(channelId)
				.setType(TvContract.PreviewPrograms.TYPE_MOVIE)
				.setTitle(item.getName())
				.setWeight(priority)
				.setPosterArtAspectRatio(posterArtAspectRatio)
				.setPosterArtUri(item.getPreviewImage())
				.setIntentUri(MediaUtils.toUri(MediaIntents.createPlaybackIntent(getBaseContext(), item).toUri(Intent.URI_INTENT_SCHEME)))
				 // the item id is matched against getInternalProviderId() when updating existing programs
				 .setInternalProviderId(item.getId());

		if (item.getDuration() != null) {
			// Cast to int milliseconds. Items with no duration leave the field unset.
			builder.setDurationMillis((int) item.getDuration().toMillis());
		}

		return builder.build();
	}

	private PreviewProgram buildContainerProgram(long channelId, final MediaContainer container, int priority, int posterArtAspectRatio) {
		// The udn, containerId and containerName extras point BrowseActivity at this container.
		final Intent browseIntent = new Intent(getBaseContext(), BrowseActivity.class);
		browseIntent.putExtra("udn", container.getDevice().getUdn());
		browseIntent.putExtra("containerId", container.getId());
		browseIntent.putExtra("containerName", container.getName());

		final PreviewProgram.Builder builder = new PreviewProgram.Builder();
		builder.setChannelId(channelId)
				.setType(TvContract.PreviewPrograms.TYPE_CHANNEL)
				.setTitle(container.getName())
				.setWeight(priority)
				.setPosterArtAspectRatio(posterArtAspectRatio)
				.setPosterArtUri(container.getPreviewImage())
				.setIntentUri(MediaUtils.toUri(browseIntent.toUri(Intent.URI_INTENT_SCHEME)))
				 // the container id is matched against getInternalProviderId() when updating existing programs
				.setInternalProviderId(container.getId());

		return builder.build();
	}

	@SuppressLint("RestrictedApi")
	private boolean isItemProgramStale(final PreviewProgram program, final MediaItem item, int priority, int posterArtAspectRatio) {
		// Rebuilt the same way as in buildItemProgram so the stored intent URI can be compared
		// with it.
		final Uri intentUri = MediaUtils.toUri(MediaIntents.createPlaybackIntent(getBaseContext(), item).toUri(Intent.URI_INTENT_SCHEME));

		// Any differing field marks the program stale. A null duration skips the duration check,
		// matching buildItemProgram, which leaves that field unset.
		return program.getType() != TvContract.PreviewPrograms.TYPE_MOVIE ||
				!Objects.equals(program.getTitle(), item.getName()) ||
				program.getWeight() != priority ||
				program.getPosterArtAspectRatio() != posterArtAspectRatio ||
				(item.getDuration() != null && program.getDurationMillis() != item.getDuration().toMillis()) ||
				!Objects.equals(program.getPosterArtUri(), item.getPreviewImage()) ||
				 // the internal provider id holds the item id (see buildItemProgram)
				!Objects.equals(program.getInternalProviderId(), item.getId()) ||
				!Objects.equals(program.getIntentUri(), intentUri);
	}

	@SuppressLint("RestrictedApi")
	private boolean isContainerProgramStale(final PreviewProgram program, final MediaContainer container, int priority, int posterArtAspectRatio) {
		final Intent browseIntent = new Intent(getBaseContext(), BrowseActivity.class);
		browseIntent.putExtra("udn", container.getDevice().getUdn());
		browseIntent.putExtra("containerId", container.getId());
		browseIntent.putExtra("containerName", container.getName());

		// Built as in buildContainerProgram, or each container program counts as stale on every
		// run.
		final Uri intentUri = MediaUtils.toUri(browseIntent.toUri(Intent.URI_INTENT_SCHEME));

		// No duration is compared, because buildContainerProgram never sets one.
		return program.getType() != TvContract.PreviewPrograms.TYPE_CHANNEL ||
				!Objects.equals(program.getTitle(), container.getName()) ||
				program.getWeight() != priority ||
				program.getPosterArtAspectRatio() != posterArtAspectRatio ||
				!Objects.equals(program.getPosterArtUri(), container.getPreviewImage()) ||
				// the internal provider id holds the container id (see buildContainerProgram)
				!Objects.equals(program.getInternalProviderId(), container.getId()) ||
				!Objects.equals(program.getIntentUri(), intentUri);
	}

	@SuppressLint("RestrictedApi")
	private boolean isDeviceProgramStale(final PreviewProgram program, final MediaServerDevice device) {
		// Type and aspect ratio must match buildDeviceProgram. The intent URI is not
		// compared, so a change there alone does not trigger an update.
		return program.getType() != TvContract.PreviewPrograms.TYPE_STATION ||
				!Objects.equals(program.getTitle(), device.getName()) ||
				program.getPosterArtAspectRatio() != TvContract.PreviewPrograms.ASPECT_RATIO_1_1 ||
				!Objects.equals(program.getPosterArtUri(), device.getIcon()) ||
				!Objects.equals(program.getInternalProviderId(), device.getUdn());
	}

	/**
	 * Builds a station program per server with no weight set. Its intent opens BrowseActivity with
	 * only the udn extra.
	 */
	private PreviewProgram buildDeviceProgram(long tvChannelId, final MediaServerDevice device) {
		final Intent browseIntent = new Intent(getBaseContext(), BrowseActivity.class);
		browseIntent.putExtra("udn", device.getUdn());

		final PreviewProgram.Builder builder = new PreviewProgram.Builder();
		builder.setChannelId(tvChannelId)
				.setType(TvContract.PreviewPrograms.TYPE_STATION)
				.setTitle(device.getName())
				.setPosterArtAspectRatio(TvContract.PreviewPrograms.ASPECT_RATIO_1_1)
				.setPosterArtUri(device.getIcon())
				.setIntentUri(MediaUtils.toUri(browseIntent.toUri(Intent.URI_INTENT_SCHEME)))
				.setInternalProviderId(device.getUdn());

		return builder.build();
	}

	private void deleteProgram(long programId) {
		// Negative ids are ignored, so no delete URI is built for them.
		if (programId < 0L) {
			return;
		}

		getContentResolver().delete(TvContractCompat.buildPreviewProgramUri(programId), null, null);
	}

	private android.support.media.tv.Channel getTvChannel(long tvChannelId) {
		// Returns the first row for the id, or null when the query returns no cursor or no row.
		// Try-with-resources closes the cursor.
		try (final Cursor channelCursor = getContentResolver().query(TvContractCompat.buildChannelUri(tvChannelId), null, null, null, null)) {
			if (channelCursor != null) {
				while (channelCursor.moveToNext()) {
					return android.support.media.tv.Channel.fromCursor(channelCursor);
				}
			}
		}

		return null;
	}

	/**
	 * Pairs a browsed item with its computed weight until the entry is matched to a program or
	 * inserted.
	 */
	private class ItemEntry {
		MediaItem item;
		int weight;

		ItemEntry(MediaItem item, int priority) {
			this.item = item;
			this.weight = priority;
		}
	}

	/**
	 * Pairs a browsed container with its computed weight until the entry is matched to a program
	 * or inserted.
	 */
	private class ContainerEntry {
		MediaContainer container;
		int weight;

		ContainerEntry(MediaContainer container, int priority) {
			this.container = container;
			this.weight = priority;
		}
	}

}
