/*
 * Presents leanback cards for media items, media containers and menu entries. Items and containers
 * load a preview image with Glide, then resize the card to suit the image's aspect category. If
 * loading fails they fall back to a movie or folder icon, while menu entries show a fixed icon.
 * The Glide future target is stored as the card's tag at bind time and cleared on unbind, so these
 * two steps must stay paired. sizeIndex sets the starting width until the preview decides it.
 */
package at.nullptr.dlnachannels.presenters;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import androidx.leanback.widget.Presenter;
import android.util.SparseIntArray;
import android.view.ViewGroup;
import android.widget.ImageView;

import at.nullptr.dlnachannels.BigBitmapTransformation;
import at.nullptr.dlnachannels.ChannelCardView;
import at.nullptr.dlnachannels.GlideApp;
import at.nullptr.dlnachannels.GlideRequest;
import at.nullptr.dlnachannels.MediaUtils;
import at.nullptr.dlnachannels.R;
import at.nullptr.dlnachannels.upnp.MediaContainer;
import at.nullptr.dlnachannels.upnp.MediaItem;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

public class MediaCardPresenter extends Presenter {

    /**
     * Main image widths by key, all used at the same 350 height; the keys come from sizeIndex and
     * from MediaUtils.getAspectCategory. SparseIntArray returns 0 for a key it does not hold, so
     * an index outside 0 to 5 gives a zero-width image. For example, aspect category 2 makes the
     * card 466 by 350.
     */
    private static final SparseIntArray imageWidths = new SparseIntArray();
    static {
        imageWidths.put(0, 622);
        imageWidths.put(1, 525);
        imageWidths.put(2, 466);
        imageWidths.put(3, 350);
        imageWidths.put(5, 242);
        imageWidths.put(4, 233);
    }

    private Drawable movieIcon;
    private Drawable folderIcon;
    /**
     * Width key for items and containers before their preview arrives; set through setSizeIndex
     * and read at each bind.
     */
    private int sizeIndex = 0;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The icons are built once, from the first parent's context, and then shared by every card
        // of this presenter.
        if (movieIcon == null) {
            movieIcon = new IconicsDrawable(parent.getContext())
                    .icon(GoogleMaterial.Icon.gmd_movie)
                    .colorRes(R.color.default_foreground)
                    .backgroundColorRes(R.color.default_background)
                    .paddingDp(40)
                    .sizeDp(128);
        }
        if (folderIcon == null) {
            folderIcon = new IconicsDrawable(parent.getContext())
                    .icon(GoogleMaterial.Icon.gmd_folder)
                    .colorRes(R.color.default_foreground)
                    .backgroundColorRes(R.color.default_background)
                    .paddingDp(30)
                    .sizeDp(100);
        }

        ChannelCardView cardView = new ChannelCardView(parent.getContext());

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        cardView.updateSelectionColor(false);
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object o) {
        ChannelCardView cardView = (ChannelCardView) viewHolder.view;
        if (o instanceof MediaItem) {
            MediaItem item = (MediaItem) o;
            cardView.setTitleText(item.getName());
            // Starts at the chosen width; the listener below replaces it once the preview loads or
            // fails.
            cardView.setMainImageDimensions(imageWidths.get(sizeIndex), 350);
            // Content text shows the duration, and is cleared for items without one.
            if (item.getDuration() != null)
                cardView.setContentText(item.getDurationAsString());
            else
                cardView.setContentText(null);
            // CENTER_CROP fills the card by cropping the preview instead of leaving empty bands.
            cardView.getMainImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);

            // The request is kept on the card, so onUnbindViewHolder can cancel it.
            cardView.setTag(GlideApp.getGlideRequests(viewHolder.view.getContext())
                    .load(item.getPreviewImage())
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e,
                                                    Object model,
                                                    Target<Drawable> target,
                                                    boolean isFirstResource) {

                            // On failure the card narrows to the key 5 width of 242 and shows the
                            // movie icon; returning true tells Glide the listener has handled the
                            // failure.
                            cardView.setMainImageDimensions(imageWidths.get(5), 350);
                            cardView.setMainImage(movieIcon);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource,
                                                       Object model,
                                                       Target<Drawable> target,
                                                       DataSource dataSource,
                                                       boolean isFirstResource) {

                            // Only bitmap results are measured, and other drawables keep the width
                            // set at bind time. The bitmap's aspect category picks the width, so
                            // category 3 gives 350 by 350.
                            if (resource instanceof BitmapDrawable) {
                                int aspectCategory = MediaUtils.getAspectCategory(((BitmapDrawable) resource).getBitmap());
                                cardView.setMainImageDimensions(imageWidths.get(aspectCategory), 350);
                            }

                            // Returning true after setting the image means the card is filled here
                            // rather than by Glide's target.
                            cardView.setMainImage(resource);
                            return true;
                        }
                    }).submit());

        } else if (o instanceof MediaContainer) {
            MediaContainer container = (MediaContainer) o;
            cardView.setTitleText(container.getName());
            // Containers start at the same sizeIndex width as items.
            cardView.setMainImageDimensions(imageWidths.get(sizeIndex), 350);
            cardView.getMainImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);

            // No count is shown for zero children, and the text is cleared. The plural resource
            // picks its form from the count.
            if (container.getChildCount() != 0)
                cardView.setContentText(cardView.getContext().getResources()
                        .getQuantityString(R.plurals.items, container.getChildCount(), container.getChildCount()));
            else
                cardView.setContentText(null);

            // Container previews pass through a BigBitmapTransformation built with 2000 before
            // they reach the listener.
            GlideRequest<Drawable> request = GlideApp.getGlideRequests(viewHolder.view.getContext())
                    .load(container.getPreviewImage())
                    .transform(new BigBitmapTransformation(2000))
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e,
                                                    Object model,
                                                    Target<Drawable> target,
                                                    boolean isFirstResource) {

                            // A failed container preview shows the folder icon at the key 0 width
                            // of 622.
                            cardView.setMainImageDimensions(imageWidths.get(0), 350);
                            cardView.setMainImage(folderIcon);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource,
                                                       Object model,
                                                       Target<Drawable> target,
                                                       DataSource dataSource,
                                                       boolean isFirstResource) {

                            if (resource instanceof BitmapDrawable) {
                                int aspectCategory = MediaUtils.getAspectCategory(((BitmapDrawable) resource).getBitmap());
                                cardView.setMainImageDimensions(imageWidths.get(aspectCategory), 350);
                            }

                            cardView.setMainImage(resource);
                            return true;
                        }
                    });
            // Stored in the same way as item requests, so unbind can clear it.
            cardView.setTag(request.submit());
        } else if (o instanceof MenuEntry) {
            MenuEntry menuEntry = (MenuEntry) o;
            // The resource title becomes the card title and the entry's own title becomes its
            // content text, over a fixed 313 by 350 image.
            cardView.setTitleText(cardView.getContext().getString(menuEntry.getTitleResId()));
            cardView.setMainImageDimensions(313, 350);
            cardView.setContentText(menuEntry.getTitle());
            cardView.setMainImage(menuEntry.getIcon());
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ChannelCardView cardView = (ChannelCardView) viewHolder.view;
        // Images are dropped first, so the recycled card shows nothing from its old binding.
        cardView.setBadgeImage(null);
        cardView.setMainImage(null);
        // A preview still loading for the old binding is cancelled, so its listener never
        // reaches the recycled card.
        GlideApp.getGlideRequests(cardView.getContext()).clear((Target<?>) cardView.getTag());
    }

    public void setSizeIndex(int sizeIndex) {
        // Affects only cards bound after this call; cards already on screen keep their width until
        // they are bound again.
        this.sizeIndex = sizeIndex;
    }
}
