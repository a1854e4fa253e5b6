/*
 * Keeps the app's channels in step across three places: the TV provider's channel table, the JSON
 * list held by ChannelStore, and JobScheduler jobs that run ChannelMaintenanceJob. Adding a
 * channel first inserts a preview row and logo into the provider, then stores a Channel carrying
 * the returned provider id. Renaming and removing touch both the provider and the store. Changing
 * the recursion or content mode saves the store and reschedules that channel's job. The "devices"
 * channel is tracked only through ChannelPreferences, where a negative id means it has not been
 * made yet.
 */
package at.nullptr.dlnachannels.channels;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.PersistableBundle;
import android.support.media.tv.ChannelLogoUtils;
import android.support.media.tv.TvContractCompat;

import at.nullptr.dlnachannels.MainActivity;
import at.nullptr.dlnachannels.R;
import at.nullptr.dlnachannels.MediaUtils;
import at.nullptr.dlnachannels.ChannelPreferences;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.List;

public class ChannelManager {
    private Context context;
    private ChannelPreferences settings;
    private ChannelStore channelStore;

    public ChannelManager(Context context) {
        this.context = context;
        this.settings = new ChannelPreferences(context);
        this.channelStore = new ChannelStore(context);
    }

    public void createDevicesChannel() {
        // Once an id is stored this method does nothing, so repeated calls create one devices
        // channel.
        if (settings.getDefaultChannel() < 0) {
            // The devices channel gets a provider row with the recursive-style logo but no
            // ChannelStore entry, so getChannels never returns it and no per-channel job is
            // scheduled for it.
            final long channelId = insertChannelProvider(context.getString(R.string.devices), null, null, true);
            // Asks the system directly to make the channel browsable, without starting an activity
            // as addAndRequestBrowsable does.
            TvContractCompat.requestChannelBrowsable(context, channelId);

            settings.setDefaultChannel(channelId);
        }
    }

    public List<Channel> getChannels() {
        return channelStore.getChannels();
    }

    public Channel findChannel(String udn, String containerId) {
        return channelStore.findChannel(udn, containerId);
    }


    /**
     * The provider row is created first because its id becomes the Channel's channelId. The stored
     * channel always starts non-recursive with CONTENTS_MEDIA_ONLY, whatever recursive is passed;
     * recursive only picks the logo icon.
     */
    public Channel addChannel(String udn, String containerId, String name, boolean recursive) {
        long channelId = insertChannelProvider(name, udn, containerId, recursive);
        return channelStore.createChannel(udn, containerId, name, channelId, false, Channel.CONTENTS_MEDIA_ONLY);
    }

    /**
     * Adds the channel, schedules its first maintenance job, then asks the user through the system
     * dialog to show it. The channel stays stored even when no activity handles the request,
     * because the ActivityNotFoundException is only printed.
     */
    public Channel addAndRequestBrowsable(Activity activity, String udn, String containerId, String name) {
        Channel channel = addChannel(udn, containerId, name, false);
        scheduleChannelJob(channel);

        Intent intent = new Intent(TvContract.ACTION_REQUEST_CHANNEL_BROWSABLE);
        intent.putExtra(TvContract.EXTRA_CHANNEL_ID, channel.getChannelId());

        try {
            // Request code 0 delivers the dialog's result to the calling activity's
            // onActivityResult.
            activity.startActivityForResult(intent, 0);
        } catch(ActivityNotFoundException e) {
            e.printStackTrace();
        }

        return channel;
    }

    /**
     * These setters change the Channel object and then saveChannels writes the whole list. The
     * change only persists if channel is the very instance held in the store's current list.
     * Scheduling under the same job id replaces a pending job for this channel, so it runs with
     * the new settings.
     */
    public void setChannelRecursive(Channel channel, boolean recursive) {
        channel.setRecursive(recursive);
        channelStore.saveChannels();
        scheduleChannelJob(channel);
    }

    public void setChannelContentMode(Channel channel, int contentMode) {
        channel.setContentMode(contentMode);
        channelStore.saveChannels();
        scheduleChannelJob(channel);
    }

    /**
     * updateChannelProvider rebuilds the full row from name, udn and containerId, so the internal
     * provider fields are rewritten along with the display name.
     */
    public void renameChannel(Channel channel, String name) {
        channel.setName(name);
        channelStore.saveChannels();
        updateChannelProvider(channel.getChannelId(), channel.getName(), channel.getUdn(), channel.getContainerId());
    }

    /**
     * The provider row is deleted by its id before the entry leaves the stored list.
     */
    public void removeChannel(Channel channel) {
        deleteChannelProvider(channel.getChannelId());
        channelStore.removeChannel(channel);
    }

    /**
     * Inserts a preview channel row and returns the id parsed from the Uri the insert returns. The
     * logo is stored against that id, so it must come after the insert.
     */
    private long insertChannelProvider(String name, String udn, String containerId, boolean recursive) {
        android.support.media.tv.Channel tvchannel = buildTvChannel(name, udn, containerId);

        ContentValues values = tvchannel.toContentValues();
        Uri channelUri = context.getContentResolver().insert(TvContractCompat.Channels.CONTENT_URI, values);
        long channelId = ContentUris.parseId(channelUri);

        // Draws a 100dp square icon with 30dp padding: a video-on-demand glyph for recursive
        // channels, a movie glyph otherwise.
        Bitmap icon = new IconicsDrawable(context)
                .icon(recursive ? GoogleMaterial.Icon.gmd_ondemand_video : GoogleMaterial.Icon.gmd_movie)
                .colorRes(R.color.default_foreground)
                .backgroundColorRes(R.color.selected_background)
                .paddingDp(30)
                .sizeDp(100)
                .toBitmap();

        ChannelLogoUtils.storeChannelLogo(context, channelId, icon);

        return channelId;
    }

    private void updateChannelProvider(long channelId, String name, String udn, String containerId) {
        android.support.media.tv.Channel tvchannel = buildTvChannel(name, udn, containerId);

        ContentValues values = tvchannel.toContentValues();
        Uri channelUri = TvContractCompat.buildChannelUri(channelId);
        context.getContentResolver().update(channelUri, values, null, null);
    }

    /**
     * Builds the provider-side row as a TYPE_PREVIEW channel whose app link opens MainActivity.
     * The udn becomes the internal provider id and containerId the internal provider data, each
     * only when non-null, so the devices channel carries neither.
     */
    private android.support.media.tv.Channel buildTvChannel(String name, String udn, String containerId) {
        android.support.media.tv.Channel.Builder builder = new android.support.media.tv.Channel.Builder();

        Intent appLinkIntent = new Intent(context, MainActivity.class);
        builder.setType(TvContractCompat.Channels.TYPE_PREVIEW);
        builder.setDisplayName(name);
        // The intent is flattened to an intent: scheme string and turned by MediaUtils.toUri into
        // the Uri the builder takes.
        builder.setAppLinkIntentUri(MediaUtils.toUri(appLinkIntent.toUri(Intent.URI_INTENT_SCHEME)));

        if (udn != null) {
            builder.setInternalProviderId(udn);
        }

        if (containerId != null) {
            builder.setInternalProviderData(containerId);
        }

        return builder.build();
    }

    private void deleteChannelProvider(long channelId) {
        Uri channelUri = TvContractCompat.buildChannelUri(channelId);
        context.getContentResolver().delete(channelUri, null, null);
    }

    /**
     * The extras hand the channel's udn under "udn" and its container id under "id" to
     * ChannelMaintenanceJob.
     */
    private void scheduleChannelJob(Channel channel) {
        PersistableBundle extras = new PersistableBundle();
        extras.putString("udn", channel.getUdn());
        extras.putString("id", channel.getContainerId());

        JobScheduler scheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if(scheduler != null) {
            // The provider channel id, cast to int, serves as the job id, so each channel has one
            // job slot. The job waits only for some network connection.
            JobInfo job = new JobInfo.Builder((int) channel.getChannelId(), new ComponentName(context, ChannelMaintenanceJob.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setExtras(extras)
                    .build();

            scheduler.schedule(job);
        }
    }

    /**
     * The general maintenance job uses the fixed id -1, so scheduling it again replaces any
     * pending one.
     */
    public void scheduleMaintenanceJob(boolean now) {
        JobScheduler scheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        JobInfo.Builder builder = new JobInfo.Builder(-1, new ComponentName(context, ChannelMaintenanceJob.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

        // With now false the job waits at least getRefreshDelay milliseconds. With now true it may
        // start as soon as a network is available.
        if(!now) {
            builder.setMinimumLatency(getRefreshDelay());
        }

        scheduler.schedule(builder.build());
    }

    /**
     * Maps the interval preference index 0 to 5 to a delay in milliseconds; any other index falls
     * back to 5 minutes, the same as index 1. For example, index 5 gives 3 * 60 * 60 * 1000 =
     * 10,800,000 ms, which still fits in an int before widening.
     */
    private long getRefreshDelay() {
        switch(settings.getInterval()) {
            case 0:
                return 3 * 60 * 1000; // 3 minutes
            case 1:
                return 5 * 60 * 1000; // 5 minutes
            case 2:
                return 10 * 60 * 1000; // 10 minutes
            case 3:
                return 30 * 60 * 1000;// 30 minutes
            case 4:
                return 60 * 60 * 1000; // 1 hour
            case 5:
                return 3 * 60 * 60 * 1000; // 3 hours
            default:
                return 5 * 60 * 1000; // 5 minutes
        }
    }
}
