/*
 * Holds a search-in-progress flag and mirrors it onto an optional card view's title and content
 * text. Changing either the flag or the card refreshes the text, with the view update posted to
 * the main thread.
 */
package at.nullptr.dlnachannels;

import tasks.AppExecutors;

import androidx.leanback.widget.ImageCardView;

import java.util.concurrent.atomic.AtomicBoolean;

public class SearchState {
    private ImageCardView cardView;
    private AtomicBoolean searching = new AtomicBoolean(false);

    public void setSearching(boolean searching) {
        this.searching.set(searching);
        if (cardView != null)
            updateCardText();
    }

    public boolean isSearching() {
        return searching.get();
    }

    public void setCardView(ImageCardView cardView) {
        this.cardView = cardView;
        if (this.cardView != null)
            updateCardText();
    }

    private void updateCardText() {
        // The flag is read before posting, so the text matches the state at this call.
        boolean isSearching = searching.get();
        AppExecutors.mainThread().execute(() -> {
            cardView.setTitleText(cardView.getContext().getString(isSearching
                    ? R.string.searching
                    : R.string.search));
            cardView.setContentText(cardView.getContext().getString(isSearching
                    ? R.string.searching_devices
                    : R.string.start_search));
        });
    }
}
