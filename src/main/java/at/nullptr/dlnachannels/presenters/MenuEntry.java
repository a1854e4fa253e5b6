/*
 * Holds what a menu card shows: a title string resource, a changeable text shown as the card's
 * content text, and an icon. The second constructor draws the given icon in the app's default
 * colors at 128dp with 40dp padding.
 */
package at.nullptr.dlnachannels.presenters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.StringRes;

import at.nullptr.dlnachannels.R;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

public class MenuEntry {

    private int titleResId;
    private String title;
    private Drawable icon;

    public MenuEntry(@StringRes int titleResId, String title, Drawable icon) {
        this.titleResId = titleResId;
        this.title = title;
        this.icon = icon;
    }

    public MenuEntry(Context context, @StringRes int titleResId, String title, IIcon icon) {
        this(titleResId, title, new IconicsDrawable(context)
                .icon(icon)
                .colorRes(R.color.default_foreground)
                .backgroundColorRes(R.color.default_background)
                .paddingDp(40)
                .sizeDp(128));
    }

    public int getTitleResId() {
        return titleResId;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    /**
     * Presenters read the title at bind time, so the new text shows only once the card is bound
     * again.
     */
    public void setTitle(String title) {
        this.title = title;
    }
}
