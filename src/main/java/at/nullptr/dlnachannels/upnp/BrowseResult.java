package at.nullptr.dlnachannels.upnp;

import java.util.List;

/**
 * Result of one or more Browse pages. The lists are kept exactly as passed in, and browseContainer
 * appends to them, so they must be mutable. totalCount stays 0 unless set.
 */
public class BrowseResult {
    /**
     * Total number of entries in the browsed container. This can be more than the returned size if there are multiple result pages.
     */
    private int totalCount;

    private List<MediaItem> items;
    private List<MediaContainer> containers;

    public BrowseResult(List<MediaItem> items, List<MediaContainer> containers) {
        this.items = items;
        this.containers = containers;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<MediaItem> getItems() {
        return items;
    }

    public List<MediaContainer> getContainers() {
        return containers;
    }
}
