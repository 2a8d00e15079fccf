/*
 * Drives the audio screens against the catalogue StandIn serves, which setUp resets from
 * stubs/catalogue before each test, with storage permission granted. Robolectric only records the
 * activities the app starts. Each test therefore clicks a row, reads the recorded intent and
 * builds the next activity from it. openAlbum fills the activity and list fields that audio,
 * choose and waitForStatus read, so those helpers only work after it has run. Every path the
 * player will open is registered with ShadowMediaPlayer first.
 */
package com.miritro.buddhawajana;

import static com.miritro.buddhawajana.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.miritro.buddhawajana.activity.AudioDetailActivity;
import com.miritro.buddhawajana.activity.AudioDetailFragment;
import com.miritro.buddhawajana.activity.AudioListActivity;
import com.miritro.buddhawajana.activity.AudioPlayerActivity;
import com.miritro.buddhawajana.adapter.MyListAdapter;
import com.miritro.buddhawajana.entity.AlbumEntity;
import com.miritro.buddhawajana.entity.AudioEntity;
import com.miritro.buddhawajana.entity.AudioEntityKt;
import com.tonyodev.fetch2.Status;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    /**
     * Set by openAlbum to the second album's detail screen and its file list. Both stay null in
     * tests that never call it.
     */
    private AudioDetailActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.grantStorage();
    }

    /**
     * Reads the adapter's entity list rather than the child views, so the index follows adapter
     * order. The cast assumes the list is backed by a MyListAdapter.
     */
    private static Object entity(RecyclerView list, int index) {
        return ((MyListAdapter<?>) list.getAdapter()).getEntities().get(index);
    }

    private static void media(String path) {
        // Gives the shadow player a 1000 ms clip with no preparation delay for this exact source,
        // so playback of the path can prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Job 5: albums list and refresh; a phone opens an album's own screen. */
    @Test
    public void listsAlbumsAndOpensOne() throws Exception {
        AudioListActivity albums = Robolectric.buildActivity(AudioListActivity.class).setup().get();
        RecyclerView list = albums.findViewById(R.id.audio_list);
        // Albums load in the background, so the main looper runs until both rows are laid out.
        waitFor("the albums", () -> list.getChildCount() == 2);
        assertEquals("Guided Meditation", ((AlbumEntity) entity(list, 0)).title);

        // the album updated at noon is the newer one
        StandIn.write("albums.json", "[{\"id\": 11, \"album_name\": \"Evening Talks, renamed\", \"album_cover\": \"\", \"count\": 1,"
                + " \"updated\": \"2026-04-01 12:30:00\", \"created\": \"2026-01-01 08:00:00\"}, {\"id\": 12, \"album_name\":"
                + " \"Guided Meditation\", \"album_cover\": \"\", \"count\": 1, \"updated\": \"2026-04-01 09:00:00\", \"created\": \"\"}]");
        // The fab starts a refresh that reads the rewritten albums.json.
        albums.findViewById(R.id.fab).performClick();
        // Before the refresh the list also has two rows, so the count alone can't tell old from
        // new. The renamed title at index 0 shows the new data arrived and that the later update
        // sorts first.
        waitFor("the refresh", () -> list.getAdapter().getItemCount() == 2
                && ((AlbumEntity) entity(list, 0)).title.endsWith("renamed"));

        // On the default narrow screen the click starts AudioDetailActivity. Building it from the
        // recorded intent checks that the album's title travels with the intent.
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(albums).getNextStartedActivity();
        assertEquals(AudioDetailActivity.class.getName(), intent.getComponent().getClassName());
        AudioDetailActivity detail = Robolectric.buildActivity(AudioDetailActivity.class, intent).setup().get();
        assertEquals("Evening Talks, renamed", detail.getSupportActionBar().getTitle());
    }

    /** Job 5: on a wide screen an album shows beside the list. */
    @Test
    @Config(qualifiers = "w1000dp-h800dp")
    public void showsTheAlbumBesideTheListWhenWide() throws Exception {
        AudioListActivity albums = Robolectric.buildActivity(AudioListActivity.class).setup().get();
        RecyclerView list = albums.findViewById(R.id.audio_list);
        waitFor("the albums", () -> list.getChildCount() == 2);
        list.getChildAt(0).performClick();
        // The w1000dp qualifier gives the two-pane layout, so the click puts an
        // AudioDetailFragment into the list activity's own container instead of starting a new
        // activity.
        waitFor("the album beside the list", () ->
                albums.getSupportFragmentManager().findFragmentById(R.id.audio_detail_container) instanceof AudioDetailFragment);
        // The catalogue was just reset, so row 0 is still the unrenamed first album.
        assertEquals("Guided Meditation", albums.getSupportActionBar().getTitle());
        RecyclerView files = albums.findViewById(R.id.audioDetailList);
        waitFor("its files", () -> files.getChildCount() == 1);
    }

    /**
     * Opens the second album the way a user would and waits for both of its file rows, so callers
     * can click either row.
     */
    private void openAlbum() throws InterruptedException {
        AudioListActivity albums = Robolectric.buildActivity(AudioListActivity.class).setup().get();
        RecyclerView albumList = albums.findViewById(R.id.audio_list);
        waitFor("the albums", () -> albumList.getChildCount() == 2);
        albumList.getChildAt(1).performClick();
        Intent intent = shadowOf(albums).getNextStartedActivity();
        activity = Robolectric.buildActivity(AudioDetailActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.audioDetailList);
        waitFor("the files", () -> list.getChildCount() == 2);
    }

    private AudioEntity audio(int index) {
        return (AudioEntity) entity(list, index);
    }

    /**
     * Clicks a file row, waits for its choices dialog and clicks the item whose label equals
     * action. The reset drops dialogs from earlier clicks, so the latest dialog is the one this
     * click opened. The test fails if no item has that label.
     */
    private void choose(int row, String action) throws InterruptedException {
        ShadowAlertDialog.reset();
        list.getChildAt(row).performClick();
        waitFor("the choices", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        int index = java.util.Arrays.asList(dialog.getItems()).indexOf(action);
        assertTrue(action + " is offered", index >= 0);
        dialog.clickOnItem(index);
    }

    private void waitForStatus(int row, Status status) throws InterruptedException {
        // audio(row) is read again on every poll, so a replaced entity list is still seen. The
        // stored int is compared with the Fetch status value.
        waitFor("status " + status, () -> audio(row).getStatus() == status.getValue());
    }

    /** Job 6: play by URL, download one, play it from disk, delete it. */
    @Test
    public void playsDownloadsAndDeletesAFile() throws Exception {
        // Both remote URLs are registered before the album opens, so either row can play by URL.
        media("https://albums.example/files/patience.mp3");
        media("https://albums.example/files/kindness.mp3");
        openAlbum();
        assertEquals("Talk on Patience", audio(0).title);
        // The entity's Date equals the server string parsed with the UK-locale pattern, which
        // shows the time of day is kept as well as the date.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK).parse("2026-03-01 12:30:00"), audio(0).updatedAt);
        choose(1, "Play");
        View player = activity.findViewById(R.id.jcplayer);
        waitFor("the player", () -> player.getVisibility() == View.VISIBLE);
        // texts collects only visible TextViews, one per line, so the player shows the title and
        // nothing else.
        assertEquals("Talk on Kindness\n", StandIn.texts(player));

        choose(0, "Download");
        waitForStatus(0, Status.COMPLETED);
        File file = AudioEntityKt.getFile(audio(0), activity);
        // 20000 is the served file's full length, so a file of that size and a progress of 100
        // mean the download finished.
        assertEquals(20000, file.length());
        assertEquals(100, audio(0).getProgress());
        // The downloaded file is a new data source and needs its own media info before Play can
        // open it from disk.
        media(file.getAbsolutePath());
        choose(0, "Play");
        waitFor("the file from disk", () -> StandIn.texts(player).equals("Talk on Patience\n"));

        choose(0, "Delete file");
        // Deleting must both reset the stored progress to 0 and remove the file.
        waitFor("the deletion", () -> audio(0).getProgress() == 0 && !file.exists());
    }

    /** Job 6: download all fetches one file at a time while the HUD counts; cancelling it, or stop, halts a download. */
    @Test
    public void downloadsAllAndStopsDownloads() throws Exception {
        // The second file is grown to 200,000,000 bytes, so its download is still running when the
        // test looks.
        StandIn.makeBig("kindness.mp3");
        openAlbum();
        choose(0, "Download all");
        // Row 1 downloading while row 0 is already complete shows that download all fetches the
        // files in order, one at a time.
        waitForStatus(1, Status.DOWNLOADING);
        assertEquals(Status.COMPLETED.getValue(), audio(0).getStatus());
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());
        // With one file done and one running, the HUD text counts one remaining.
        assertTrue(StandIn.texts(hud.getWindow().getDecorView()).contains("1 files remaining"));

        // Cancelling the HUD has to cancel the running download.
        hud.cancel();
        waitForStatus(1, Status.CANCELLED);
        choose(1, "Download");
        waitForStatus(1, Status.DOWNLOADING);
        // Stopping leaves the download paused rather than cancelled.
        choose(1, "Stop download");
        waitForStatus(1, Status.PAUSED);
    }

    /** Job 6: a file that fails leaves download all going on with the next one. */
    @Test
    public void downloadAllGoesOnPastAFailedFile() throws Exception {
        // Deleting the first file from the served copy makes its download fail. assertTrue guards
        // that the file was there to delete.
        assertTrue(new File(StandIn.CATALOGUE, "files/patience.mp3").delete());
        openAlbum();
        choose(0, "Download all");
        // Row 1 completing after row 0 failed shows the loop carried on. The HUD is closed at the
        // end.
        waitForStatus(1, Status.COMPLETED);
        assertEquals(Status.FAILED.getValue(), audio(0).getStatus());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Job 7: the player screen plays the file given as extra "file". */
    @Test
    public void playerScreenPlaysAFile() {
        media("/sdcard/buddhawajana/audios/talk.mp3");
        AudioPlayerActivity player = Robolectric.buildActivity(AudioPlayerActivity.class,
                new Intent().putExtra("file", "/sdcard/buddhawajana/audios/talk.mp3")).setup().get();
        // Given only a path, the player shows the file name as its title.
        assertEquals("talk.mp3\n", StandIn.texts(player.findViewById(R.id.jcplayer)));
    }
}
