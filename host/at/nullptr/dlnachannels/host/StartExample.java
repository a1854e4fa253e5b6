package at.nullptr.dlnachannels.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import at.nullptr.dlnachannels.BrowseActivity;
import at.nullptr.dlnachannels.MainActivity;
import at.nullptr.dlnachannels.upnp.MediaServerDevice;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app as a user starts it on the host: the main screen with the real service bound and the
 * stand-ins in place, the first search, then the first server found. Prints each screen and
 * saves it as a PNG under target/. Run it with scripts/start.sh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws IOException {
        Host.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.await("the first search", 30000, () -> !Host.upnp().getDevices().isEmpty());
        Host.await("the device cards", 5000, () -> Screen.describe(main).contains("Devices\n  " + Host.upnp().getDevices().get(0).getName()));
        print("Main screen", main.getWindow().getDecorView(), Screen.describe(main), "target/main-screen.png");

        MediaServerDevice first = Host.upnp().getDevices().get(0);
        Screen.click(main, first.getName());
        Intent intent = shadowOf(main).getNextStartedActivity();
        BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class, intent).setup().get();
        Host.await("the server's rows", 30000, () -> Screen.describe(browse).contains("Actions"));
        print(first.getName(), browse.getWindow().getDecorView(), Screen.describe(browse), "target/browse-screen.png");
    }

    private static void print(String title, View view, String screen, String png) throws IOException {
        System.out.println("=== " + title + " ===\n" + screen);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
