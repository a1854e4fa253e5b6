package at.nullptr.dlnachannels.host;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRowView;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads what a Leanback screen shows, row by row, and finds its cards, as a viewer would.
 */
public final class Screen {

    /**
     * One line per row header, and below it one line per card: "title | content".
     */
    public static String describe(Activity activity) {
        StringBuilder text = new StringBuilder();
        for (ListRowView row : find(activity.getWindow().getDecorView(), ListRowView.class)) {
            List<TextView> headers = find((View) row.getParent(), TextView.class);
            text.append(headers.isEmpty() ? "" : headers.get(0).getText()).append('\n');
            for (ImageCardView card : find(row, ImageCardView.class)) {
                text.append("  ").append(card.getTitleText()).append(" | ").append(card.getContentText()).append('\n');
            }
        }
        return text.toString();
    }

    /**
     * The card with this title; null when the screen shows none.
     */
    public static ImageCardView card(Activity activity, String title) {
        for (ImageCardView card : find(activity.getWindow().getDecorView(), ImageCardView.class)) {
            if (card.getTitleText() != null && title.contentEquals(card.getTitleText())) {
                return card;
            }
        }
        return null;
    }

    /**
     * Clicks the card with this title once the screen shows it.
     */
    public static void click(Activity activity, String title) {
        Host.await("card " + title, 30000, () -> card(activity, title) != null);
        card(activity, title).performClick();
        Host.await("the click", 1000, () -> true);
    }

    private static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view) && view.isShown()) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
