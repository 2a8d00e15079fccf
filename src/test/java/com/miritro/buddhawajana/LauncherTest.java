/*
 * Exercises MainActivity. One test reads its button labels, renders its window to
 * target/launcher.png and follows the first three buttons to their screens. The other follows the
 * Live button as youtube.json changes. StandIn.start copies the catalogue over again before each
 * test, so rewrites made by one test don't carry into the next.
 */
package com.miritro.buddhawajana;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import com.miritro.buddhawajana.activity.AudioListActivity;
import com.miritro.buddhawajana.activity.BookActivity;
import com.miritro.buddhawajana.activity.CategoryActivity;
import com.miritro.buddhawajana.activity.MainActivity;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode makes draw fill the bitmap with real pixels for the saved PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    /** Job 1, and the README's start: prints the launcher's entries, saves its PNG, opens each screen. */
    @Test
    public void launcherReachesEveryScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first child of the content view is taken to be the group that holds the buttons.
        // Each of its children is cast to Button.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < buttons.getChildCount(); i++) texts.append(((Button) buttons.getChildAt(i)).getText()).append('\n');
        System.out.print("Launcher:\n" + texts);
        assertEquals("Books\nAudio\nVideos\nLive\n", texts.toString());

        View root = main.getWindow().getDecorView();
        // setup has already laid out the decor view, so its width and height are non-zero;
        // createBitmap rejects a zero size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The first three buttons map to these screens in order. Live, the fourth, starts a view
        // intent instead and is covered by the other test.
        List<Class<? extends Activity>> screens = Arrays.asList(BookActivity.class, AudioListActivity.class, CategoryActivity.class);
        for (int i = 0; i < screens.size(); i++) {
            buttons.getChildAt(i).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens.get(i).getName(), intent.getComponent().getClassName());
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(screens.get(i), intent).setup();
            // Each screen refreshes on open and enables its fab when the refresh ends.
            StandIn.waitFor("the screen's refresh", () -> screen.get().findViewById(R.id.fab).isEnabled());
            // Each screen goes through pause, stop and destroy before the next button is clicked.
            screen.pause().stop().destroy();
        }
    }

    /** Job 12: Live opens the catalogue's link, follows a changed link, and says when it can't. */
    @Test
    public void liveOpensTheBroadcastLink() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View live = main.findViewById(R.id.buttonLive);
        live.performClick();
        // The link is fetched in the background, so the test waits until something has been
        // started.
        StandIn.waitFor("the broadcast", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.youtube.com/watch?v=sample-live", intent.getDataString());

        // The second click must fetch the link again rather than reuse the first one.
        StandIn.write("youtube.json", "{\"link\": \"https://www.youtube.com/watch?v=changed\", \"start_broadcast\": \"\", \"video_length\": \"\"}");
        live.performClick();
        StandIn.waitFor("the changed broadcast", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("https://www.youtube.com/watch?v=changed", shadowOf(main).getNextStartedActivity().getDataString());

        // A body that doesn't parse as JSON must end in the live_unavailable toast instead of a
        // started activity.
        StandIn.write("youtube.json", "not json");
        live.performClick();
        StandIn.waitFor("the message", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.live_unavailable), ShadowToast.getTextOfLatestToast());
    }
}
