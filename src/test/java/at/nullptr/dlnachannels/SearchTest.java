/*
 * Checks the device search on the main screen: a "Searching…" placeholder card appears at once,
 * and later a card for the test server found over SSDP.
 */
package at.nullptr.dlnachannels;

import static org.junit.Assert.assertEquals;

import androidx.leanback.widget.ImageCardView;

import at.nullptr.dlnachannels.host.Host;
import at.nullptr.dlnachannels.host.Screen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        Host.start();
    }

    @Test
    public void firstSearchShowsTheServerAsADeviceCard() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The placeholder is there as soon as setup() returns, before the search has answered.
        assertEquals("Searching…", Screen.card(activity, "Searching…").getTitleText());

        Host.await("the device card", 30000, () -> Screen.card(activity, "Test Media") != null);
        ImageCardView card = Screen.card(activity, "Test Media");
        assertEquals("0.0.0.0", card.getContentText());
    }
}
