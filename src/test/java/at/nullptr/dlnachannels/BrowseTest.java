package at.nullptr.dlnachannels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.FrameLayout;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import at.nullptr.dlnachannels.host.Host;
import at.nullptr.dlnachannels.host.Screen;
import at.nullptr.dlnachannels.presenters.MediaCardPresenter;
import at.nullptr.dlnachannels.upnp.MediaContainer;
import at.nullptr.dlnachannels.upnp.MediaItem;
import at.nullptr.dlnachannels.upnp.MediaServerDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void setUp() {
        Host.start();
    }

    /**
     * Opens the test server's card on the main screen, as the user does (pressing twice with
     * debug on).
     */
    static BrowseActivity openServer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screen.click(main, "Test Media");
        if (main.isDebugEnabled()) {
            Screen.click(main, "Test Media");
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class, intent).setup().get();
        Host.await("the actions row", 30000, () -> Screen.describe(browse).contains("Actions"));
        return browse;
    }

    static void installPlayer(String packageName, String mimeType) throws Exception {
        ComponentName player = new ComponentName(packageName, packageName + ".Player");
        shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(player);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataType(mimeType);
        shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(player, filter);
    }

    @Test
    public void browsesTheServerRootIntoFolderAndBackOut() {
        BrowseActivity browse = openServer();
        String root = Screen.describe(browse);
        assertTrue(root, root.startsWith("Folders\n  Many | 60 items\n  Music | 1 item\n  Pictures | 3 items\n  Videos | 1 item\n"));
        assertTrue(root, root.endsWith("Actions\n  Create channel | Show this folder on the home screen\n"));

        Screen.click(browse, "Pictures");
        Host.await("the Pictures folder", 30000, () -> Screen.describe(browse).contains("Media"));
        String pictures = Screen.describe(browse);
        assertTrue(pictures, pictures.startsWith("Folders\n  Holiday | 1 item\nMedia\n  landscape | \n  portrait | \n"));

        browse.onBackPressed();
        Host.await("the root again", 30000, () -> Screen.card(browse, "Music") != null);
        assertFalse(browse.isFinishing());
        browse.onBackPressed();
        assertTrue(browse.isFinishing());
    }

    /**
     * A card recycled from tone (duration, cover still loading) to an empty folder shows only the
     * folder: no text, and its icon after the cover came to a second card bound to tone. That
     * card, recycled to an item without duration, shows no text.
     */
    @Test
    public void aRecycledCardShowsOnlyWhatItIsBoundTo() throws Exception {
        MediaServerDevice server = Host.testServer();
        String music = Host.upnp().browseContainer(server, "0", false).getContainers().stream()
                .filter(c -> c.getName().equals("Music")).findFirst().get().getId();
        MediaItem tone = Host.upnp().browseContainer(server, music, false).getItems().get(0);
        MediaCardPresenter presenter = new MediaCardPresenter();
        FrameLayout parent = new FrameLayout(Robolectric.setupActivity(Activity.class));
        Presenter.ViewHolder recycled = presenter.onCreateViewHolder(parent);
        Presenter.ViewHolder other = presenter.onCreateViewHolder(parent);
        presenter.onBindViewHolder(recycled, tone);
        presenter.onBindViewHolder(other, tone);

        presenter.onUnbindViewHolder(recycled);
        presenter.onBindViewHolder(recycled, new MediaContainer(server, "Empty", "2", "0", null, 0));
        ImageCardView card = (ImageCardView) recycled.view;
        assertEquals("", card.getContentText().toString());
        Drawable folderIcon = card.getMainImage();
        Host.await("the cover", 30000, () -> ((ImageCardView) other.view).getMainImage() instanceof BitmapDrawable);
        assertSame(folderIcon, card.getMainImage());

        presenter.onUnbindViewHolder(other);
        presenter.onBindViewHolder(other, new MediaItem(server, "still", "1", null, null, null, MediaItem.MediaType.IMAGE));
        assertEquals("", ((ImageCardView) other.view).getContentText().toString());
    }

    @Test
    public void playsAnItemWithTheInstalledPlayerOrSaysThereIsNone() throws Exception {
        BrowseActivity browse = openServer();
        Screen.click(browse, "Music");
        Screen.click(browse, "tone");
        assertEquals("No audio player installed", ShadowToast.getTextOfLatestToast());

        installPlayer("org.example.player", "audio/*");
        Screen.click(browse, "tone");
        Intent play = shadowOf(browse).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/*", play.getType());
        assertTrue(play.getDataString(), play.getDataString().matches("http://127\\.0\\.0\\.1:8200/MediaItems/\\d+\\.mp3"));
    }

    @Test
    public void givesVlcAUniqueQueryOnlyWhenTheUrlHasOne() throws Exception {
        installPlayer("org.videolan.vlc", "video/*");
        Activity activity = Robolectric.setupActivity(Activity.class);
        MediaIntents.openMedia(activity, Uri.parse("http://127.0.0.1:8200/clip.mp4?a=1"), MediaItem.MediaType.VIDEO);
        Uri tweaked = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("1", tweaked.getQueryParameter("a"));
        assertTrue(tweaked.getQueryParameter("vlc_bugfix").matches("\\d+"));

        MediaIntents.openMedia(activity, Uri.parse("http://127.0.0.1:8200/clip.mp4"), MediaItem.MediaType.VIDEO);
        assertEquals(Uri.parse("http://127.0.0.1:8200/clip.mp4"), shadowOf(activity).getNextStartedActivity().getData());
    }
}
