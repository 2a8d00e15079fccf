/*
 * Shows the videos of one category in a grid that is filtered by a search box, and turns a tap on
 * a video into play, download, delete or favorite actions. onCreate takes the category id from the
 * arguments, hands it to the view model, starts a refresh and feeds each emitted list into the
 * adapter. onCreateView sends every search edit to the model as the query. Downloads go through a
 * Fetch instance that onStart opens and onStop closes. The fragment is also the Fetch listener,
 * and it writes each status and progress change back through the model, keyed by the request id
 * that download() stores on the video.
 */
package com.miritro.buddhawajana.activity

import android.Manifest
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.github.florent37.runtimepermission.kotlin.askPermission
import com.kaopiz.kprogresshud.KProgressHUD
import com.kaopiz.kprogresshud.KProgressHUD.Style
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.FetchConfiguration
import com.tonyodev.fetch2.FetchListener
import com.tonyodev.fetch2.NetworkType
import com.tonyodev.fetch2.Priority
import com.tonyodev.fetch2.Request
import com.tonyodev.fetch2.Status
import com.tonyodev.fetch2core.DownloadBlock
import com.miritro.buddhawajana.R
import com.miritro.buddhawajana.adapter.ItemClickListener
import com.miritro.buddhawajana.adapter.VideoListAdapter
import com.miritro.buddhawajana.entity.VideoEntity
import com.miritro.buddhawajana.entity.getFile
import com.miritro.buddhawajana.vm.VideoViewModel
import com.miritro.buddhawajana.setOnCancelListener

import kotlinx.android.synthetic.main.video_detail.view.*
import org.jetbrains.anko.support.v4.startActivity
import org.koin.android.architecture.ext.viewModel

/**
 * Lists the videos of the selected category and lets the user play,
 * download, delete or favorite them.
 */
class VideoDetailFragment : Fragment(), ItemClickListener, FetchListener {

    /**
     * Supplied by Koin's viewModel delegate; it holds the selected category and the query and
     * saves every change made to a video.
     */
    private val model: VideoViewModel by viewModel()
    /**
     * Assigned only in onStart, so the HUD cancel listener, download() and onStop all depend on
     * onStart having run first.
     */
    private lateinit var fetch: Fetch

    /**
     * Stays null when the arguments lack ARG_ITEM_ID; then nothing is observed and the grid stays
     * empty.
     */
    private var allVideos: LiveData<List<VideoEntity>>? = null

    /**
     * Built with the fragment itself as click listener so it exists before onCreateView attaches
     * it and before the first list arrives.
     */
    private var adapter: VideoListAdapter = VideoListAdapter(this)

    /**
     * Shared by download(), which resets and shows it, and the Fetch callbacks, which move its
     * progress and dismiss it.
     */
    private var downloadHUD: KProgressHUD? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            if (it.containsKey(ARG_ITEM_ID)) {
                model.selectedCategoryId = it.getLong(ARG_ITEM_ID)
                // The query is reset before the LiveData is taken, so a new category starts with
                // no search text.
                model.setQuery("")
                allVideos = model.getVideosSearchBy()
                refresh()
            }
        }
        // Each emission replaces the whole adapter content; the fragment is the lifecycle owner.
        allVideos?.observe(this, Observer {
            adapter.setEntities(it)
        })

        downloadHUD = KProgressHUD(context)
                .setStyle(Style.ANNULAR_DETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setMaxProgress(100)
                .setCancellable(true)
                .setDimAmount(0.5f)
        // Cancelling the HUD cancels every Fetch download, both the running one and any that are
        // queued.
        downloadHUD?.setOnCancelListener(DialogInterface.OnCancelListener { fetch.cancelAll() })

    }

    private fun refresh() {

        // Not cancellable, so the grid is blocked until the model reports the refresh finished;
        // context!! needs the fragment attached, which holds during onCreate.
        val refreshHUD = KProgressHUD.create(context!!)
                .setStyle(Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
        refreshHUD.show()
        // This callback is the only place the spinner is dismissed.
        model.refresh(this, { refreshHUD.dismiss() })
    }

    override fun onStart() {
        super.onStart()
        context?.let {
            // A limit of 1 runs queued downloads one after another, so the single progress HUD
            // follows one file at a time.
            val fetchConfiguration = FetchConfiguration.Builder(it)
                    .setDownloadConcurrentLimit(1)
                    .build()
            fetch = Fetch.getInstance(fetchConfiguration)
            fetch.addListener(this)
        }
    }

    override fun onStop() {
        super.onStop()
        // Skips close() when the instance is already closed.
        if (!fetch.isClosed) {
            fetch.close()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.video_detail, container, false)

        // Tablets get 4 columns, other devices 2.
        val spanCount = if (resources.getBoolean(R.bool.isTablet)) {
            4
        } else {
            2
        }

        rootView.videoList.layoutManager = GridLayoutManager(context, spanCount)
        rootView.videoList.adapter = adapter

        rootView.videoList.requestFocus()

        rootView.searchText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Each edit sends the whole current text, not just the changed part.
                model.setQuery(s.toString())
            }

        })

        return rootView
    }

    private fun download(video: VideoEntity) {
        // Without a URL nothing can be fetched, so no permission is requested.
        if (video.url == null) {
            Toast.makeText(activity, R.string.cannot_download_this_video, Toast.LENGTH_LONG).show()
            return
        }
        // The block runs only after both storage permissions are granted.
        askPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE) {
            // Only download when the file is missing or not fully downloaded yet
            if (video.getFile(context!!).exists() &&
                    Status.COMPLETED.value == video.status) {
            } else {
                // The target is the same file that play() and delete() use.
                val request = Request(video.url!!, video.getFile(context!!).absolutePath)
                request.priority = Priority.HIGH
                request.networkType = NetworkType.ALL
                // The id is stored and saved before enqueueing, so the callbacks, which report
                // only download.id, can be matched back to this video.
                video.requestId = request.id
                model.update(video)
                fetch.enqueue(request)

                // Resets the HUD so it does not show the previous download's value.
                downloadHUD?.setProgress(0)
                downloadHUD?.show()
            }

        }.onDeclined { e ->
            e.denied.forEach {

            }

            e.foreverDenied.forEach {

            }
        }
    }

    private fun play(video: VideoEntity) {
        // A completed local file is played first, then the remote URL; a video with no URL falls
        // back to a live stream built from video.stream.
        if (video.url != null && video.status == Status.COMPLETED.value && video.getFile(context!!).exists()) {
            startActivity<VideoPlayerActivity>("uri" to Uri.fromFile(video.getFile(context!!)))
        } else if (video.url != null) {
            startActivity<VideoPlayerActivity>("uri" to Uri.parse(video.url))
        } else startActivity<LiveStreamActivity>("uri" to Uri.parse("https://media.temple-stream.example/vod/_definst_/mp4:${video.stream}/playlist.m3u8"))
    }

    private fun delete(video: VideoEntity) {
        // Progress 0 and status DELETED are saved so the dialog offers Download again, since the
        // status is no longer COMPLETED.
        video.getFile(context!!).delete()
        video.progress = 0
        video.status = Status.DELETED.value
        model.update(video)
    }

    private fun favorite(video: VideoEntity) {
        video.favorite = !video.favorite
        model.update(video)
    }

    override fun onItemClick(view: View, position: Int, any: Any?) {
        // The adapter must pass the VideoEntity as the third argument, or the cast throws.
        val video = any as VideoEntity
        val builder = AlertDialog.Builder(context!!)
                .setTitle(R.string.please_select)
                .run {
                    val items = mutableListOf(
                            getString(R.string.play),
                            getString(R.string.download),
                            getString(R.string.delete_file),
                            getString(if (video.favorite) R.string.unfavorite else R.string.favorite)
                    )

                    val func = mutableListOf<() -> Unit>(
                            { play(video) },
                            { download(video) },
                            { delete(video) },
                            { favorite(video) }
                    )

                    // Completed videos can be deleted, the others can be downloaded
                    if (video.status == Status.COMPLETED.value) {
                        // For a completed video this removes Download, leaving Play, Delete,
                        // Favorite; otherwise Delete goes, leaving Play, Download, Favorite. The
                        // same index is removed from both lists so `which` keeps matching its
                        // action.
                        items.removeAt(1)
                        func.removeAt(1)
                    } else {
                        items.removeAt(2)
                        func.removeAt(2)
                    }
                    this.setItems(items.toTypedArray()) { _, which ->
                        func[which]()
                    }

                }

        builder.create().show()
    }

    /**
     * Like the other callbacks, this forwards Fetch's status for the download id; the model maps
     * the id to a video through requestId.
     */
    override fun onAdded(download: Download) {
        model.updateStatus(download.id, download.status)
    }

    override fun onCancelled(download: Download) {
        model.updateStatus(download.id, download.status)
    }

    override fun onCompleted(download: Download) {
        model.updateStatus(download.id, download.status)
        // Completion and error are the only callbacks that close the HUD.
        downloadHUD?.dismiss()
    }

    override fun onDeleted(download: Download) {
        model.updateStatus(download.id, download.status)
    }

    /**
     * Block updates are ignored; progress comes only from onProgress.
     */
    override fun onDownloadBlockUpdated(download: Download, downloadBlock: DownloadBlock, totalBlocks: Int) {
    }

    override fun onError(download: Download) {
        // Shows the error's string form before saving the failed status.
        Toast.makeText(activity, download.error.toString(), Toast.LENGTH_SHORT).show()
        model.updateStatus(download.id, download.status)
        downloadHUD?.dismiss()
    }

    override fun onPaused(download: Download) {
        model.updateStatus(download.id, download.status)
    }

    override fun onProgress(download: Download, etaInMilliSeconds: Long, downloadedBytesPerSecond: Long) {
        downloadHUD?.setProgress(download.progress)
        model.updateStatus(download.id, download.status)
        // Values of 0 or less are not saved, so a stored progress is never overwritten by 0.
        if (download.progress > 0) {
            model.updateProgress(download.id, download.progress)
        }
        // At 100 the video is marked COMPLETED even if Fetch still reports another status; this
        // runs after the status update above, so COMPLETED is the last value written.
        if (download.progress == 100) {
            model.updateStatus(download.id, Status.COMPLETED)
        }
    }

    override fun onQueued(download: Download, waitingOnNetwork: Boolean) {
        model.updateStatus(download.id, download.status)
    }

    override fun onRemoved(download: Download) {
        model.updateStatus(download.id, download.status)
    }

    override fun onResumed(download: Download) {
        model.updateStatus(download.id, download.status)
    }

    /**
     * Argument keys; ARG_ITEM_ID is read in onCreate as a Long category id.
     */
    companion object {
        /**
         * The fragment argument representing the item ID that this fragment
         * represents.
         */
        const val ARG_ITEM_ID = "item_id"
        const val ARG_TITLE= "title"
    }
}
