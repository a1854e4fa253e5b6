/*
 * Presents leanback cards for media server devices and for the search entry. A device card gets
 * the device name, the host and an icon loaded with Glide over a generic placeholder. A
 * SearchState item gets the search icon and is handed the card view, so it can update that card
 * later. Both icons live in fields shared by the cards of this presenter.
 */
package at.nullptr.dlnachannels.presenters;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.Presenter;
import android.view.ViewGroup;

import at.nullptr.dlnachannels.ChannelCardView;
import at.nullptr.dlnachannels.GlideApp;
import at.nullptr.dlnachannels.R;
import at.nullptr.dlnachannels.SearchState;
import at.nullptr.dlnachannels.upnp.MediaServerDevice;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

public class DeviceCardPresenter extends Presenter {

    private Drawable deviceIcon;
    private Drawable searchIcon;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Both icons are rebuilt on every view holder creation and the fields point to the newest
        // ones; cards bound earlier keep the drawables they were given.
        deviceIcon = new IconicsDrawable(parent.getContext())
                .icon(GoogleMaterial.Icon.gmd_video_library)
                .colorRes(R.color.default_foreground)
                .backgroundColorRes(R.color.default_background)
                .paddingDp(30)
                .sizeDp(128);

        searchIcon = new IconicsDrawable(parent.getContext())
                .icon(GoogleMaterial.Icon.gmd_search)
                .colorRes(R.color.default_foreground)
                .backgroundColorRes(R.color.default_background)
                .paddingDp(30)
                .sizeDp(128);

        ChannelCardView cardView = new ChannelCardView(parent.getContext());
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        cardView.updateSelectionColor(false);
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object o) {
        ChannelCardView cardView = (ChannelCardView) viewHolder.view;
        // Both item kinds use a square main image.
        cardView.setMainImageDimensions(313, 313);
        if (o instanceof MediaServerDevice) {
            MediaServerDevice deviceItem = (MediaServerDevice) o;
            // The device icon is inset by 20dp; the search branch resets the padding to zero,
            // because a recycled card may still carry this inset.
            int padding = (int) dpToPx(20);
            cardView.setTitleText(deviceItem.getName());
            cardView.setContentText(deviceItem.getAuthority().getHost());
            cardView.getMainImageView().setPadding(padding, padding, padding, padding);

            // The placeholder shows while the icon loads, and dontTransition means no animation
            // runs when the icon arrives.
            GlideApp.getGlideRequests(viewHolder.view.getContext())
                    .load(deviceItem.getIcon())
                    .dontTransition()
                    .placeholder(deviceIcon)
                    .into(cardView.getMainImageView());

        } else if (o instanceof SearchState) {
            cardView.setMainImage(searchIcon);
            cardView.getMainImageView().setPadding(0, 0, 0, 0);
            ((SearchState) o).setCardView(cardView);
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ChannelCardView cardView = (ChannelCardView) viewHolder.view;
        // Clearing both images lets a recycled card start empty before its next binding.
        cardView.setBadgeImage(null);
        cardView.setMainImage(null);
    }

    public static float dpToPx(float dp) {
        // Converts using the system display density and rounds to whole pixels: at 320 dpi the
        // factor is 2, so 20dp gives 40. It reads the system resources rather than a view's
        // context.
        return Math.round(dp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160f));
    }
}
