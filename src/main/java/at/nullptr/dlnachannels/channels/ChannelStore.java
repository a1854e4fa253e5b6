/*
 * Persists the user's channel list as one JSON string under "CHANNEL_LIST" in the private
 * "channels" SharedPreferences, with Gson converting to and from List<Channel>. The in-memory list
 * is loaded at construction and again on every getChannels call. Every add, remove or saveChannels
 * rewrites the whole string through an asynchronous apply.
 */
package at.nullptr.dlnachannels.channels;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

class ChannelStore {
    private Context context;
    private List<Channel> channels;
    private SharedPreferences preferences;
    private Gson gson;

    public ChannelStore(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("channels", Context.MODE_PRIVATE);
        this.gson = new GsonBuilder().create();
        loadChannels();
    }

    /**
     * With no stored string the list starts empty. The anonymous TypeToken keeps the element type,
     * so Gson builds Channel objects rather than generic maps.
     */
    private void loadChannels() {
        final String list = preferences.getString("CHANNEL_LIST", null);
        if (list != null) {
            channels = gson.fromJson(list, new TypeToken<List<Channel>>() {
            }.getType());
        } else {
            channels = new ArrayList<>();
        }
    }

    void saveChannels() {
        String list = gson.toJson(channels);
        preferences.edit().putString("CHANNEL_LIST", list).apply();
    }

    /**
     * Reloading replaces the list with new Channel objects, so instances obtained earlier are no
     * longer the ones saveChannels writes.
     */
    public List<Channel> getChannels() {
        loadChannels();
        return channels;
    }

    /**
     * Searches the current list without reloading and returns null when nothing matches. A stored
     * udn matches either exactly or with a "uuid:" prefix added, so a stored "abc" matches an
     * incoming "uuid:abc".
     */
    public Channel findChannel(String udn, String containerId) {
        for (Channel channel : channels) {
            if ((channel.getUdn().equals(udn) || ("uuid:" + channel.getUdn()).equals(udn)) && channel.getContainerId().equals(containerId)) {
                return channel;
            }
        }

        return null;
    }

    public Channel createChannel(String udn, String containerId, String name, long channelId, boolean recursive, int mode) {
        Channel result = new Channel(udn, containerId, name, channelId, recursive, mode);
        addChannel(result);
        return result;
    }

    public void addChannel(Channel channel) {
        channels.add(channel);
        saveChannels();
    }

    public void removeChannel(Channel channel) {
        channels.remove(channel);
        saveChannels();
    }
}
