/*
 * Checks the schema upgrade from version 2 and that a failing book refresh still re-enables the
 * refresh button. The first test writes a version 2 database by hand with plain SQLiteDatabase
 * under the name the provider opens, then opens it through AppDatabaseProvider twice. The second
 * breaks books.json in the served catalogue before BookActivity is created. Only that test needs
 * the server, so it calls StandIn.start itself.
 */
package com.miritro.buddhawajana;

import static com.miritro.buddhawajana.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import com.miritro.buddhawajana.activity.BookActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /** Job 13: a version 2 database opens at version 3 with its rows, through MIGRATION_2_3. */
    @Test
    public void opensAVersion2Database() {
        Context context = RuntimeEnvironment.getApplication();
        // The file name must match the one AppDatabaseProvider opens; otherwise a new version 3
        // database would be created and the row check would fail.
        try (SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("buddhawajana.db"), null)) {
            old.execSQL("CREATE TABLE `book` (`book_id` INTEGER NOT NULL, `title` TEXT, `cover_url` TEXT, `book_url` TEXT, `order_number` INTEGER NOT NULL, `is_updated` INTEGER NOT NULL, `detail` TEXT, `total_page` INTEGER NOT NULL, `producer` TEXT, `version` TEXT, `request_id` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `added_at` INTEGER, `updated_at` INTEGER, `status` INTEGER NOT NULL, PRIMARY KEY(`book_id`))");
            old.execSQL("CREATE TABLE `album` (`album_id` INTEGER NOT NULL, `title` TEXT, `cover_url` TEXT, `view_count` INTEGER NOT NULL, `updated_at` INTEGER, PRIMARY KEY(`album_id`))");
            old.execSQL("CREATE TABLE `audio` (`audio_id` INTEGER NOT NULL, `album_id` INTEGER NOT NULL, `title` TEXT, `url` TEXT, `updated_at` INTEGER, `status` INTEGER NOT NULL, `request_id` INTEGER NOT NULL, `progress` INTEGER NOT NULL, PRIMARY KEY(`audio_id`), FOREIGN KEY(`album_id`) REFERENCES `album`(`album_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
            old.execSQL("CREATE INDEX `index_audio_album_id` ON `audio` (`album_id`)");
            old.execSQL("CREATE TABLE `category` (`category_id` INTEGER NOT NULL, `position` INTEGER NOT NULL, `title` TEXT, `detail` TEXT, `added_at` INTEGER, PRIMARY KEY(`category_id`))");
            // The version 2 video table has no category or stream column.
            old.execSQL("CREATE TABLE `video` (`video_id` INTEGER NOT NULL, `category_id` INTEGER NOT NULL, `title` TEXT, `url` TEXT, `mp3_url` TEXT, `thumb_url` TEXT, `position` INTEGER NOT NULL, `favorite` INTEGER NOT NULL, `view_count` INTEGER NOT NULL, `description` TEXT NOT NULL, `updated_at` INTEGER, `status` INTEGER NOT NULL, `request_id` INTEGER NOT NULL, `progress` INTEGER NOT NULL, PRIMARY KEY(`video_id`), FOREIGN KEY(`category_id`) REFERENCES `category`(`category_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
            old.execSQL("CREATE INDEX `index_video_video_id` ON `video` (`video_id`)");
            old.execSQL("CREATE INDEX `index_video_category_id` ON `video` (`category_id`)");
            // Only the NOT NULL columns are given, the least a version 2 book row needs.
            old.execSQL("INSERT INTO book (book_id, title, order_number, is_updated, total_page, request_id, progress, status) VALUES (7, 'Kept', 1, 0, 1, 0, 0, 0)");
            // setVersion writes the user version, which the open helper compares with 3 to decide
            // that an upgrade is due.
            old.setVersion(2);
        }

        AppDatabase database = new AppDatabaseProvider(context).getDatabase();
        android.arch.persistence.db.SupportSQLiteDatabase db = database.getOpenHelper().getReadableDatabase();
        assertEquals(3, db.getVersion());
        try (Cursor book = db.query("SELECT title FROM book WHERE book_id = 7")) {
            book.moveToFirst();
            assertEquals("Kept", book.getString(0));
        }
        // Selecting category and stream would fail if the upgrade had not added them. The count is
        // 0 because no videos were inserted.
        try (Cursor video = db.query("SELECT category, stream FROM video")) {
            assertEquals(0, video.getCount());
        }
        database.close();
        // Opening again after close finds version 3 already, so no upgrade runs a second time.
        assertEquals(3, new AppDatabaseProvider(context).getDatabase().getOpenHelper().getReadableDatabase().getVersion());
    }

    /** A refresh that fails still calls onComplete, so the button comes back. */
    @Test
    public void failedRefreshStillCompletes() throws Exception {
        StandIn.start();
        StandIn.write("books.json", "{broken");
        // Only create runs, so the fab is read while the first refresh is still in flight.
        BookActivity activity = Robolectric.buildActivity(BookActivity.class).create().get();
        assertFalse(activity.findViewById(R.id.fab).isEnabled());
        waitFor("the refresh to end", () -> activity.findViewById(R.id.fab).isEnabled());
        // A refresh that fails to parse leaves the list empty.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.bookListView)).getAdapter().getItemCount());
    }
}
