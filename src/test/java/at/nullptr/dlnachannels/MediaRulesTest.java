/*
 * Checks two pure rules on media: the aspect category of an image, from its width and height, and
 * the duration text of a MediaItem. The category is computed from a real bitmap of the given size,
 * so only its proportions matter.
 */
package at.nullptr.dlnachannels;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import at.nullptr.dlnachannels.upnp.MediaItem;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaRulesTest {

    private static int category(int width, int height) {
        // ARGB_8888 is only there so a bitmap can be made; the pixels stay blank and the category
        // depends on size alone.
        return MediaUtils.getAspectCategory(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void aspectCategoriesFollowTheRatioBounds() {
        // Ratios checked: 1280/720 is about 1.78 and gives 0, 1.5 gives 1, 1.3 gives 2, 1.0 gives
        // 3, 0.8 gives 5 and 720/1280 = 0.5625 gives 4.
        assertEquals(0, category(1280, 720));
        assertEquals(1, category(150, 100));
        assertEquals(2, category(130, 100));
        assertEquals(3, category(1000, 1000));
        assertEquals(5, category(80, 100));
        assertEquals(4, category(720, 1280));
        // Near the bounds, 1.6 still falls with 1.78 in category 0, and 0.95 with the square in
        // category 3.
        assertEquals(0, category(160, 100));
        assertEquals(3, category(95, 100));
    }

    @Test
    public void durationsShowHoursUnwrapped() {
        // 3725 s is 1 h 2 min 5 s; minutes and seconds are padded to two digits, hours are not.
        assertEquals("1:02:05", item(Duration.ofSeconds(3725)).getDurationAsString());
        // 90000 s shows as 25 hours rather than wrapping to days.
        assertEquals("25:00:00", item(Duration.ofSeconds(90000)).getDurationAsString());
        // 2083 ms shows as 2 s; the part below a second is dropped, not rounded.
        assertEquals("0:00:02", item(Duration.ofMillis(2083)).getDurationAsString());
        // No duration gives an empty string, not "0:00:00".
        assertEquals("", item(null).getDurationAsString());
    }

    private static MediaItem item(Duration duration) {
        // Only the duration changes between the items built for these checks.
        return new MediaItem(null, "clip", "1", null, null, duration, MediaItem.MediaType.VIDEO);
    }
}
