/*
 * Typed getters and setters over the private "channels" shared preferences file. Setters write
 * asynchronously with apply, and each getter returns a fixed default when its key was never
 * stored.
 */
package at.nullptr.dlnachannels;

import android.content.Context;
import android.content.SharedPreferences;

public class ChannelPreferences {

    private Context context;
    private SharedPreferences preferences;

    public ChannelPreferences(Context context) {
        this.context = context;

        preferences = context.getSharedPreferences("channels", Context.MODE_PRIVATE);
    }

    public int getInterval() {
        // Returns 0 until an interval has been saved.
        return preferences.getInt("interval", 0);
    }

    public void setInterval(int interval) {
        preferences.edit().putInt("interval", interval).apply();
    }

    public long getDefaultChannel() {
        // Returns -1 when no default channel has been saved.
        return preferences.getLong("default_channel", -1);
    }

    public void setDefaultChannel(long channelId) {
        preferences.edit().putLong("default_channel", channelId).apply();
    }

    public boolean isDebug() {
        return preferences.getBoolean("debug", false);
    }

    public void setDebug(boolean debug) {
        preferences.edit().putBoolean("debug", debug).apply();
    }

    /**
     * Where issue reports are posted.
     */
    public String getReportUrl() {
        // Returns the built-in address until a report_url value is stored.
        return preferences.getString("report_url", "https://reports.example/report");
    }
}
