/*
 * Holds one configured channel: the media server UDN and container id it shows, a display name,
 * the id of its row in the TV provider, a recursion flag and one of the three CONTENTS_ modes.
 * Equality and hashing use only udn, containerId and name. Two channels that differ only in
 * channelId, recursion or mode therefore compare equal.
 */
package at.nullptr.dlnachannels.channels;

import java.util.Objects;

public class Channel {

	/**
	 * These values select what ChannelMaintenanceJob.updateChannel publishes: items only,
	 * containers only, or both.
	 */
	public static final int CONTENTS_MEDIA_ONLY = 0;
	public static final int CONTENTS_FOLDERS_ONLY = 1;
	public static final int CONTENTS_MEDIA_AND_FOLDERS = 2;

	private String udn;
	private String containerId;
	private String name;
	/**
	 * Id of the matching row in the TV provider's channel table, used by getTvChannel to look it
	 * up.
	 */
	private long channelId;
	private boolean recursive;
	private int contents;

	public Channel(String udn, String containerId, String name, long channelId, boolean setRecursive, int contents) {
		this.udn = udn;
		this.containerId = containerId;
		this.name = name;
		this.channelId = channelId;
		this.recursive = setRecursive;
		this.contents = contents;
	}

	public String getUdn() {
		return udn;
	}

	public String getContainerId() {
		return containerId;
	}

	public String getName() {
		return name;
	}

	public long getChannelId() {
		return channelId;
	}

	public int getContentMode() {
		return contents;
	}

	public void setContentMode(int contents) {
		this.contents = contents;
	}

	/**
	 * Package-private. Renaming changes equals and hashCode, so a channel used as a key in a hash
	 * set or map should be taken out first and put back after.
	 */
	void setName(String name) {
		this.name = name;
	}

	public boolean isRecursive() {
		return recursive;
	}

	public void setRecursive(boolean setRecursive) {
		this.recursive = setRecursive;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Channel channel = (Channel) o;
		return Objects.equals(udn, channel.udn) &&
				Objects.equals(containerId, channel.containerId) &&
				Objects.equals(name, channel.name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(udn, containerId, name);
	}

	@Override
	public String toString() {
		return "Channel{" +
				"udn='" + udn + '\'' +
				", containerId='" + containerId + '\'' +
				", name='" + name + '\'' +
				", channelId=" + channelId +
				", recursive=" + recursive +
				", contents=" + contents +
				'}';
	}
}
