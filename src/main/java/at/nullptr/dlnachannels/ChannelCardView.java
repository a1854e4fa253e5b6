/*
 * Leanback image card that switches between the selected and default background colors whenever
 * its selection changes.
 */
package at.nullptr.dlnachannels;

import android.content.Context;
import androidx.leanback.widget.ImageCardView;
import androidx.core.content.ContextCompat;

public class ChannelCardView extends ImageCardView {

    public ChannelCardView(Context context) {
        super(context);
    }

    @Override
    public void setSelected(boolean selected) {
        // The color is applied before super so both the card and its info field show the new
        // state; the layout must contain info_field, or findViewById returns null here.
        updateSelectionColor(selected);
        super.setSelected(selected);
    }

    public void updateSelectionColor(boolean selected) {
        int color = ContextCompat
                .getColor(getContext(), selected ? R.color.selected_background : R.color.default_background);
        setBackgroundColor(color);
        findViewById(R.id.info_field).setBackgroundColor(color);
    }
}
