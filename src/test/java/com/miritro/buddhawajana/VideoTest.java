/*
 * Covers the video side: categories with the local Favorite entry, a category's videos with search
 * and per-video actions, both player screens, and a database brought up from version 2.
 * openCategories fills the activity and categories fields that openCategory, choose and played
 * rely on. openCategory clicks a category and returns the video list CategoryActivity shows in its
 * own layout. choose picks a labelled action from the AlertDialog a video row opens. Started
 * activities are read back from Robolectric's record as intents whose "uri" extra holds what would
 * be played.
 */
package com.miritro.buddhawajana;

import static com.miritro.buddhawajana.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.arch.persistence.db.SupportSQLiteDatabase;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.VideoView;
import com.miritro.buddhawajana.activity.CategoryActivity;
import com.miritro.buddhawajana.activity.LiveStreamActivity;
import com.miritro.buddhawajana.activity.VideoPlayerActivity;
import com.miritro.buddhawajana.adapter.MyListAdapter;
import com.miritro.buddhawajana.entity.CategoryEntity;
import com.miritro.buddhawajana.entity.VideoEntity;
import com.miritro.buddhawajana.entity.VideoEntityKt;
import com.miritro.buddhawajana.repository.VideoRepository;
import com.miritro.buddhawajana.vm.VideoViewModel;
import com.tonyodev.fetch2.Status;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    private CategoryActivity activity;
    private RecyclerView categories;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.grantStorage();
    }

    /**
     * Joins each entity's title followed by ';' in adapter order. Any entity that is not a
     * VideoEntity is cast to CategoryEntity.
     */
    private String titles(RecyclerView list) {
        StringBuilder titles = new StringBuilder();
        for (Object entity : ((MyListAdapter<?>) list.getAdapter()).getEntities()) {
            titles.append(entity instanceof VideoEntity ? ((VideoEntity) entity).title : ((CategoryEntity) entity).title).append(';');
        }
        return titles.toString();
    }

    private void openCategories() throws InterruptedException {
        activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        categories = activity.findViewById(R.id.category_list);
        // Three rows means the local Favorite plus both server categories. The enabled fab means
        // the refresh is over.
        waitFor("the categories", () -> categories.getChildCount() == 3 && activity.findViewById(R.id.fab).isEnabled());
    }

    private RecyclerView openCategory(int row, int videos) throws InterruptedException {
        categories.getChildAt(row).performClick();
        // videoList may be absent until the category's view is attached, hence the null check
        // before the child count.
        waitFor("the category's videos", () -> activity.findViewById(R.id.videoList) != null
                && ((RecyclerView) activity.findViewById(R.id.videoList)).getChildCount() == videos);
        return activity.findViewById(R.id.videoList);
    }

    private void choose(RecyclerView videos, int row, String action) throws InterruptedException {
        videos.getChildAt(row).performClick();
        waitFor("the choices", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // The label is compared with equals, so a near match doesn't count.
            if (items.getItemAtPosition(i).equals(action)) {
                // The dialog is dismissed and the record reset before the item click. The next
                // choose, or the download HUD, is then the latest dialog.
                ShadowDialog.getLatestDialog().dismiss();
                ShadowDialog.reset();
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(action + " is not offered");
    }

    /**
     * Takes the next recorded start, which must exist, and returns its "uri" extra.
     */
    private Uri played() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getParcelableExtra("uri");
    }

    /** Job 8: the categories list with the local Favorite one, refreshed from the server. */
    @Test
    public void listsCategoriesWithFavorite() throws Exception {
        openCategories();
        assertEquals("Favorite;Dhamma Talks;Ceremonies;", titles(categories));
        // changed at noon of the day it was added at 08:00
        StandIn.write("categories.json", "[{\"category_id\": 21, \"category_name\": \"Talks\", \"category_desc\": \"\","
                + " \"category_order\": 1, \"date_added\": \"2026-01-01 12:30:00\"}]");
        // After the refresh Favorite stays first while the server's categories are replaced, so
        // the old two become one.
        activity.findViewById(R.id.fab).performClick();
        waitFor("the refresh", () -> titles(categories).equals("Favorite;Talks;"));
        // addedAt keeps the time of day from date_added, not just the date.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK).parse("2026-01-01 12:30:00"),
                ((CategoryEntity) ((MyListAdapter<?>) categories.getAdapter()).getEntities().get(1)).addedAt);
    }

    /** Job 9, with job 10's start: list, search, play, download, delete and favorite a category's videos. */
    @Test
    public void playsDownloadsDeletesAndFavoritesVideos() throws Exception {
        openCategories();
        RecyclerView videos = openCategory(1, 2);
        assertEquals("Dhamma Talk on Impermanence;Dhamma Talk on Generosity;", titles(videos));
        ((EditText) activity.findViewById(R.id.searchText)).setText("gener");
        // "gener" matches "Generosity", so the search ignores case.
        waitFor("the search", () -> titles(videos).equals("Dhamma Talk on Generosity;"));
        ((EditText) activity.findViewById(R.id.searchText)).setText("");
        waitFor("the whole list", () -> videos.getChildCount() == 2);
        // A separate VideoViewModel over the same database searches across every category, not
        // just the one on screen.
        VideoViewModel everyCategory = new VideoViewModel(new VideoRepository(new AppDatabaseProvider(activity)));
        everyCategory.setQuery("gener");
        List<List<VideoEntity>> found = new ArrayList<>();
        // observeForever needs no lifecycle owner; found collects each list the search emits.
        everyCategory.getVideosSearchBy().observeForever(found::add);
        waitFor("the search in every category", () -> !found.isEmpty() && found.get(0).size() == 1
                && found.get(0).get(0).title.equals("Dhamma Talk on Generosity"));

        choose(videos, 0, "Play");
        // A video that is not downloaded plays from its remote URL.
        assertEquals("http://videos.example/files/impermanence.mp4", played().toString());

        choose(videos, 0, "Download");
        VideoEntity video = (VideoEntity) ((MyListAdapter<?>) videos.getAdapter()).getEntities().get(0);
        File file = VideoEntityKt.getFile(video, activity);
        // The HUD is captured right after Download, before it closes, so its progress bar can
        // still be read.
        Dialog hud = ShadowDialog.getLatestDialog();
        // 30000 is the served file's full length. The HUD closing and the file reaching that size
        // together mean the download is done.
        waitFor("the download", () -> !hud.isShowing() && file.length() == 30000);
        assertEquals(100, progress(hud));
        waitFor("the stored status", () -> ((VideoEntity) ((MyListAdapter<?>) videos.getAdapter()).getEntities().get(0)).getStatus()
                == Status.COMPLETED.getValue());
        choose(videos, 0, "Play");
        // Once downloaded, Play passes the file's URI instead of the remote one.
        assertEquals(Uri.fromFile(file), played());
        choose(videos, 0, "Delete file");
        waitFor("the deletion", () -> !file.exists());

        // Favoriting row 1 adds Generosity to the Favorite category at row 0.
        choose(videos, 1, "Favorite");
        RecyclerView favorites = openCategory(0, 1);
        assertEquals("Dhamma Talk on Generosity;", titles(favorites));
        choose(favorites, 0, "Unfavorite");
        // Unfavoriting from within Favorite removes the row at once.
        waitFor("no favorites", () -> favorites.getChildCount() == 0);

        RecyclerView ceremonies = openCategory(2, 2);
        choose(ceremonies, 1, "Play");
        // The second ceremony plays a stream playlist URL rather than a file URL.
        assertEquals("https://media.temple-stream.example/vod/_definst_/mp4:kathina2026/playlist.m3u8", played().toString());
    }

    /** A version 2 database with videos is brought to version 3. */
    @Test
    public void upgradesAVersion2DatabaseWithVideos() throws Exception {
        // The database opens at version 3. Dropping category and stream puts the video table back
        // in its version 2 shape.
        SupportSQLiteDatabase db = new AppDatabaseProvider(RuntimeEnvironment.getApplication()).getDatabase().getOpenHelper().getWritableDatabase();
        db.execSQL("ALTER TABLE video DROP COLUMN category");
        db.execSQL("ALTER TABLE video DROP COLUMN stream");
        // The category row gives the video's category_id an existing parent.
        db.execSQL("INSERT INTO category (category_id, position, title, detail, added_at) VALUES (?, ?, ?, ?, ?)", new Object[]{21, 1, "Talks", "", 0});
        db.execSQL("INSERT INTO video (video_id, category_id, title, thumb_url, position, favorite, view_count, description, updated_at,"
                + " status, request_id, progress) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{201, 21, "Talk", "", 1, 0, 0, "", 0, 0, 0, 0});
        // Marking version 2 and closing makes the next open run the upgrade.
        db.setVersion(2);
        db.close();
        Cursor video = new AppDatabaseProvider(RuntimeEnvironment.getApplication()).getDatabase().getOpenHelper().getReadableDatabase()
                .query("SELECT title, category, stream FROM video");
        assertTrue(video.moveToFirst());
        assertEquals("Talk", video.getString(0));
        // The upgrade fills the new category column with an empty string for rows that already
        // exist.
        assertEquals("", video.getString(1));
        video.close();
    }

    /**
     * Searches the HUD's views breadth first: the deque takes children at the tail and pops from
     * the head. It returns the first determinate ProgressBar's value, skipping spinners.
     */
    private static int progress(Dialog hud) {
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
        views.add(hud.getWindow().getDecorView());
        while (!views.isEmpty()) {
            android.view.View view = views.pop();
            if (view instanceof ProgressBar && !((ProgressBar) view).isIndeterminate()) return ((ProgressBar) view).getProgress();
            if (view instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) views.add(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
        throw new AssertionError("no progress bar");
    }

    /** Job 10: the player plays the URL or file it is given. */
    @Test
    public void playerPlaysItsUri() {
        Uri uri = Uri.parse("http://videos.example/files/generosity.mp4");
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, new Intent().putExtra("uri", uri)).setup().get();
        // The "uri" extra is handed to the VideoView unchanged.
        assertEquals(uri.toString(), shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString());
    }

    /** Job 11: the stream follows the server and resolution chosen in the dialog and kept in Prefs. */
    @Test
    public void streamFollowsTheChosenServerAndResolution() throws Exception {
        Intent intent = new Intent().putExtra("uri", Uri.parse("https://media.temple-stream.example/vod/_definst_/mp4:talk/playlist.m3u8"));
        ActivityController<LiveStreamActivity> controller = Robolectric.buildActivity(LiveStreamActivity.class, intent).setup();
        LiveStreamActivity live = controller.get();
        VideoView video = live.findViewById(R.id.videoView);
        // With no stored choices, the stream opens at the URI it was given.
        assertEquals("https://media.temple-stream.example/vod/_definst_/mp4:talk/playlist.m3u8", shadowOf(video).getVideoURIString());

        // An empty RoboMenuItem is enough to open the stream settings dialog.
        live.onOptionsItemSelected(new RoboMenuItem());
        waitFor("the dialog", () -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.locationSpinner)).setSelection(ServerType.AWS.getPosition());
        ((Spinner) dialog.findViewById(R.id.resolutionSpinner)).setSelection(ResolutionType.LOW.getPosition());
        // Spinner choices reach Prefs as soon as they change, before OK is pressed.
        StandIn.waitFor("the choices", () -> new Prefs(live).getResolutionSelection() == ResolutionType.LOW.getPosition());
        // OK rebuilds the stream URL: the host follows ServerType.AWS and the playlist name takes
        // the low resolution suffix.
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.waitFor("the new stream", () -> shadowOf(video).getVideoURIString()
                .equals("https://aws.temple-stream.example/vod/_definst_/mp4:talk/playlist_low.m3u8"));
        assertEquals(ServerType.AWS.getPosition(), new Prefs(live).getServerSelection());

        // A new screen with the same intent reads the choices back from Prefs and starts on the
        // rebuilt stream.
        LiveStreamActivity again = Robolectric.buildActivity(LiveStreamActivity.class, intent).setup().get();
        assertEquals("https://aws.temple-stream.example/vod/_definst_/mp4:talk/playlist_low.m3u8",
                shadowOf((VideoView) again.findViewById(R.id.videoView)).getVideoURIString());
    }
}
