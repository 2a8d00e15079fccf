/*
 * Shows a grid of books from the view model and manages each book's PDF download through a Fetch
 * instance. Tapping a book asks for storage permission, then enqueues, pauses, resumes or opens it
 * depending on its current download status. Context menu items download or delete a book. Fetch
 * listener callbacks write status and progress back through the view model, whose LiveData list
 * refills the adapter. Fetch is created in onStart and closed in onStop, so download actions
 * depend on the activity being started.
 */
package com.miritro.buddhawajana.activity

import android.Manifest
import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.Toolbar
import android.content.Intent
import android.view.MenuItem
import android.view.View

import com.github.florent37.runtimepermission.kotlin.askPermission
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.FetchConfiguration
import com.tonyodev.fetch2.FetchListener
import com.tonyodev.fetch2.NetworkType
import com.tonyodev.fetch2.Priority
import com.tonyodev.fetch2.Request
import com.tonyodev.fetch2.Status
import com.tonyodev.fetch2.getDownload
import com.tonyodev.fetch2core.DownloadBlock
import com.tonyodev.fetch2okhttp.OkHttpDownloader
import com.miritro.buddhawajana.observeOnce
import com.miritro.buddhawajana.R
import com.miritro.buddhawajana.adapter.BookListAdapter
import com.miritro.buddhawajana.adapter.ItemClickListener
import com.miritro.buddhawajana.entity.BookEntity
import com.miritro.buddhawajana.entity.getFile
import com.miritro.buddhawajana.vm.BookViewModel

import kotlinx.android.synthetic.main.activity_book.*

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.toast
import org.koin.android.architecture.ext.viewModel

import okhttp3.OkHttpClient

class BookActivity : AppCompatActivity(), ItemClickListener, FetchListener,View.OnCreateContextMenuListener {


    private val model : BookViewModel by viewModel()
    /**
     * The activity is passed in as the item click listener, so taps on grid cells arrive at
     * onItemClick.
     */
    private var adapter = BookListAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.navigationIcon = getDrawable(R.drawable.ic_logo)
        // Tablets get a four-column grid, and other devices get two.
        val columns = if(resources.getBoolean(R.bool.isTablet)) 4 else 2
        bookListView.layoutManager = GridLayoutManager(this, columns)
        bookListView.adapter = adapter
        model.allBooks.observe(this, Observer { booksModel ->
            adapter.setEntities(booksModel)
        })
        fab.setOnClickListener { view ->
            refresh(view)
        }
        // The list is refreshed once on creation, using the same path as a fab tap.
        refresh(fab)
    }

    override fun onStart() {
        super.onStart()
        val client = OkHttpClient.Builder().build()
        val configuration = FetchConfiguration.Builder(this)
                .setDownloadConcurrentLimit(3)
                .setHttpDownloader(OkHttpDownloader(client))
                .build()
        // The lateinit field is set only here, so any download action before onStart would throw.
        fetch = Fetch.getInstance(configuration)
        fetch.addListener(this)
    }
    override fun onStop() {
        super.onStop()
        fetch.removeListener(this)
        // Closing is guarded so a Fetch instance that is already closed is not closed again.
        if (!fetch.isClosed) {
            fetch.close()
        }
    }

    private fun refresh(view: View) {
        fab.isEnabled = false
        val snackbar = Snackbar.make(view, "Loading...", Snackbar.LENGTH_INDEFINITE)
        snackbar.setAction("Action", null).show()
        // The callback re-enables the fab and dismisses the indefinite snackbar, so a second
        // refresh cannot start while one is still running.
        model.refresh(this){
            fab.isEnabled = true
            snackbar.dismiss()
        }
    }

    private lateinit var fetch: Fetch

    private fun download(entity : BookEntity) {
        val bookUrl = entity.bookUrl
        val filePath = entity.getFile(this@BookActivity).absolutePath
        val request = Request(bookUrl, filePath)
        request.priority = Priority.HIGH
        request.networkType = NetworkType.ALL


        // The request id is stored on the entity so later listener callbacks, which carry only
        // download.id, can be matched to this book by updateStatus and updateProgress.
        entity.requestId = request.id
        model.update(entity)
        fetch.enqueue(request)
    }

    private fun delete(entity : BookEntity){
        // Progress is reset to 0 and status set to DELETED before the file is removed, so the grid
        // shows the book as not downloaded.
        entity.progress = 0
        entity.status = Status.DELETED.value
        entity.getFile(this@BookActivity).delete()
        model.update(entity)
    }
    override fun onContextItemSelected(item: MenuItem?): Boolean {
        // The current book list is read once, and item.order is used as an index into it, which
        // relies on the menu item's order being the book's position in the list.
        model.allBooks.observeOnce(this, Observer {booksModel ->
            if(booksModel == null)return@Observer
            else {
                val entity = booksModel[item!!.order]
                // context menu ids: 1001 = download, 1002 = delete
                when(item.itemId){
                    1001 -> download(entity)
                    1002 -> delete(entity)
                    else-> return@Observer
                }
            }
        })

        // This returns at once; the download or delete runs later, when the observer receives the
        // list.
        return super.onContextItemSelected(item)
    }

    override fun onItemClick(view: View, position: Int, entity: Any?) {
        entity as BookEntity
        askPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE){
            val fileUrl = entity.bookUrl
            val filePath = entity.getFile(this).absolutePath
            val request = Request(fileUrl, filePath)
            // A new request is enqueued when the file is missing or requestId is 0, meaning the
            // book was never enqueued.
            if(!entity.getFile(this).exists() || entity.requestId==0){
                request.priority = Priority.HIGH
                request.networkType = NetworkType.ALL

                entity.requestId = request.id
                model.update(entity)
                fetch.enqueue(request)
            }
            else{
                // Otherwise the existing download is looked up and toggled. An active download is
                // paused and a paused one is resumed. A failed, removed, deleted, cancelled or
                // unknown download is enqueued again with the same URL and path, and a completed
                // one is opened.
                fetch.getDownload(entity.requestId){ download ->
                    when(download?.status){
                        Status.DOWNLOADING,Status.ADDED,Status.QUEUED -> fetch.pause(entity.requestId)
                        Status.PAUSED -> fetch.resume(entity.requestId)
                        Status.FAILED,Status.REMOVED,Status.DELETED,Status.NONE,Status.CANCELLED -> fetch.enqueue(request)
                        Status.COMPLETED -> openPDF(entity)
                        else -> {}
                    }
                }
            }
        }.onDeclined { e ->
            e.denied.forEach {

            }

            e.foreverDenied.forEach {

            }
        }
    }
    
    override fun onAdded(download: Download) {
        model.updateStatus(download.id,download.status)
    }

    override fun onCancelled(download: Download) {
        model.updateStatus(download.id,download.status)
    }

    override fun onCompleted(download: Download) {
        model.updateStatus(download.id,download.status)
    }

    override fun onDeleted(download: Download) {
        model.updateStatus(download.id,download.status)
    }

    override fun onDownloadBlockUpdated(download: Download, downloadBlock: DownloadBlock, totalBlocks: Int) {

    }

    override fun onError(download: Download) {
        // The error is shown to the user before the status is stored.
        toast(download.error.toString())
        model.updateStatus(download.id,download.status)
    }

    override fun onPaused(download: Download) {
        model.updateStatus(download.id,download.status)
    }

    override fun onProgress(download: Download, etaInMilliSeconds: Long, downloadedBytesPerSecond: Long) {
        model.updateStatus(download.id,download.status)
        // Progress is written only when it is above 0, so a zero report does not overwrite stored
        // progress.
        if(download.progress>0)model.updateProgress(download.id,download.progress)
        // At 100 percent the status is set to COMPLETED right away, before onCompleted arrives.
        if(download.progress==100){
            model.updateStatus(download.id, Status.COMPLETED)
        }
    }

    override fun onQueued(download: Download, waitingOnNetwork: Boolean) {
        model.updateStatus(download.id,download.status)
    }

    override fun onRemoved(download: Download) {
        model.updateStatus(download.id,download.status)
    }

    override fun onResumed(download: Download) {
        model.updateStatus(download.id,download.status)
    }

    fun openPDF(bookEntity : BookEntity){

        val intent = intentFor<PdfViewerActivity>("file" to bookEntity.getFile(this))
        // With FLAG_ACTIVITY_SINGLE_TOP, opening a book while the viewer is already on top reuses
        // it instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
    }
}
