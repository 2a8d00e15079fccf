/*
 * Tests the book grid against the catalogue StandIn serves: listing, refreshing, downloading with
 * pause and resume, deleting, and opening a finished book. open builds BookActivity and fills the
 * activity and list fields that book, waitForStatus and contextMenu read, so it must come first.
 * Downloads report back asynchronously, so each status check polls the first book's stored status
 * while running the main looper. A tap on a row downloads, pauses, resumes or opens the book,
 * depending on that status.
 */
package com.miritro.buddhawajana;

import static com.miritro.buddhawajana.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.miritro.buddhawajana.activity.BookActivity;
import com.miritro.buddhawajana.activity.PdfViewerActivity;
import com.miritro.buddhawajana.adapter.BookListAdapter;
import com.miritro.buddhawajana.entity.BookEntity;
import com.miritro.buddhawajana.entity.BookEntityKt;
import com.tonyodev.fetch2.Status;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookActivityTest {
    private BookActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.grantStorage();
    }

    private void open() throws InterruptedException {
        activity = Robolectric.buildActivity(BookActivity.class).setup().get();
        list = activity.findViewById(R.id.bookListView);
        // The fab stays disabled while a refresh runs. Waiting for it as well as for rows means
        // the first refresh has finished and the rows are final.
        waitFor("the books", () -> list.getChildCount() > 0 && activity.findViewById(R.id.fab).isEnabled());
    }

    private BookEntity book(int index) {
        // Index is in adapter order, not the order of laid-out child views.
        return ((BookListAdapter) list.getAdapter()).getEntities().get(index);
    }

    private void waitForStatus(Status status) throws InterruptedException {
        waitFor("status " + status, () -> book(0).getStatus() == status.getValue());
    }

    /** Job 2: the grid lists the server's books, and the button refreshes them. */
    @Test
    public void listsAndRefreshesBooks() throws Exception {
        open();
        assertEquals("The Path of Mindfulness", book(0).title);
        assertEquals("Daily Chanting", book(1).title);

        StandIn.write("books.json", "[{\"id\": 3, \"name\": \"New Book\", \"sort_order\": 1, \"totalpage\": 9, \"date_added\": \"2026-04-01\","
                + " \"description\": \"d\", \"printed_date\": \"2026\", \"file\": \"https://ebooks.example/files/chanting.pdf\","
                + " \"cover\": \"https://ebooks.example/files/cover.png\", \"producer\": \"p\"}]");
        activity.findViewById(R.id.fab).performClick();
        // A count of 1 together with id 3 shows the refresh replaced the old books instead of
        // adding to them.
        waitFor("the new list", () -> list.getAdapter().getItemCount() == 1 && book(0).getBookId() == 3);
        assertEquals("New Book", book(0).title);
    }

    /** Job 3: a tap downloads, taps pause and resume, the context menu deletes and downloads again. */
    @Test
    public void downloadsPausesResumesAndDeletes() throws Exception {
        // A 200,000,000-byte file keeps the download running long enough for the pause tap to land
        // mid-transfer.
        StandIn.makeBig("mindfulness.pdf");
        open();
        File file = BookEntityKt.getFile(book(0), activity);
        list.getChildAt(0).performClick();
        waitForStatus(Status.DOWNLOADING);
        // A tap on a downloading book pauses it, so the partial file is shorter than the full
        // size.
        list.getChildAt(0).performClick();
        waitForStatus(Status.PAUSED);
        long paused = file.length();
        assertTrue(paused < 200_000_000);
        // A tap on a paused book resumes it, and the file reaches its full length.
        list.getChildAt(0).performClick();
        waitForStatus(Status.COMPLETED);
        assertEquals(200_000_000, file.length());
        assertEquals(100, book(0).getProgress());

        // Item 1002 deletes the file and marks the book DELETED with progress 0.
        contextMenu(1002);
        waitForStatus(Status.DELETED);
        assertFalse(file.exists());
        assertEquals(0, book(0).getProgress());

        // Item 1001 downloads the deleted book again.
        contextMenu(1001);
        waitForStatus(Status.COMPLETED);
        assertTrue(file.exists());
    }

    /**
     * Builds the row's context menu the way a long press would, checks the item's order is 0, then
     * passes it straight to onContextItemSelected, the handler a real selection reaches.
     */
    private void contextMenu(int id) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        list.getChildAt(0).createContextMenu(menu);
        assertEquals(0, menu.findItem(id).getOrder());
        activity.onContextItemSelected(menu.findItem(id));
    }

    /** Job 4: tapping a downloaded book opens it in PdfViewerActivity. */
    @Test
    public void opensADownloadedBook() throws Exception {
        open();
        // The first tap downloads the book; a tap once it is COMPLETED opens it.
        list.getChildAt(0).performClick();
        waitForStatus(Status.COMPLETED);
        list.getChildAt(0).performClick();
        // The start may come after background work, so the test polls with peek, which leaves the
        // intent in place for the next line to take.
        waitFor("the viewer", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), intent.getComponent().getClassName());
        // PdfViewerActivity itself needs Android's native PDF renderer, which Robolectric lacks
        assertEquals(BookEntityKt.getFile(book(0), activity), intent.getSerializableExtra("file"));
    }
}
