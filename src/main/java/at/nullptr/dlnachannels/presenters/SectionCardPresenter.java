/*
 * Presents MenuEntry items as section cards. Each card has a 313 by 176 image, takes its title
 * from the entry's string resource and shows the entry's title as its content text. Every bound
 * item is cast to MenuEntry, so any other type fails with a ClassCastException.
 */
package at.nullptr.dlnachannels.presenters;

import androidx.leanback.widget.Presenter;
import android.view.ViewGroup;

import at.nullptr.dlnachannels.ChannelCardView;

public class SectionCardPresenter extends Presenter {

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        ChannelCardView cardView = new ChannelCardView(parent.getContext());

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        cardView.updateSelectionColor(false);
        return new Presenter.ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object o) {
        ChannelCardView cardView = (ChannelCardView) viewHolder.view;
        MenuEntry menuEntry = (MenuEntry) o;
        cardView.setTitleText(cardView.getContext().getString(menuEntry.getTitleResId()));
        cardView.setMainImageDimensions(313, 176);
        cardView.setContentText(menuEntry.getTitle());
        cardView.setMainImage(menuEntry.getIcon());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ChannelCardView cardView = (ChannelCardView) viewHolder.view;
        // Clearing the images leaves a recycled card blank until its next binding.
        cardView.setBadgeImage(null);
        cardView.setMainImage(null);
    }
}
