/*
 * A leanback list row that also carries a Channel. The channel starts null and is set only through
 * setChannel; the constructor takes just the header and adapter.
 */
package at.nullptr.dlnachannels;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import at.nullptr.dlnachannels.channels.Channel;

public class ChannelRow extends ListRow {
    private Channel channel;

    public ChannelRow(HeaderItem header, ObjectAdapter adapter) {
        super(header, adapter);
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }
}
