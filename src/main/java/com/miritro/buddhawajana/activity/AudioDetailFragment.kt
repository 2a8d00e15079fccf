/*
 * Shows the audio entries of one album and, when one is tapped, offers play, download,
 * download-all, pause or delete actions that depend on that entry's download state. The audio list
 * comes from AudioViewModel as LiveData and is pushed into AudioListAdapter whenever it changes.
 * Download requests wait in a local queue and are handed to Fetch one at a time. Fetch listener
 * callbacks write each download's status and progress back through the view model. Fetch is set up
 * in onStart and closed in onStop, and cancelling the progress HUD clears both Fetch and the local
 * queue.
 */
package com.miritro.buddhawajana.activity

import android.Manifest
import android.app.AlertDialog
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.example.jean.jcplayer.JcAudio
import com.example.jean.jcplayer.JcPlayerView
import com.github.florent37.runtimepermission.kotlin.askPermission
import com.kaopiz.kprogresshud.KProgressHUD
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.FetchConfiguration
import com.tonyodev.fetch2.FetchListener
import com.tonyodev.fetch2.NetworkType
import com.tonyodev.fetch2.Priority
import com.tonyodev.fetch2.Request
import com.tonyodev.fetch2.Status
import com.tonyodev.fetch2.getDownload
import com.tonyodev.fetch2.getDownloadsWithStatus
import com.tonyodev.fetch2core.DownloadBlock
import com.miritro.buddhawajana.R
import com.miritro.buddhawajana.adapter.AudioListAdapter
import com.miritro.buddhawajana.adapter.ItemClickListener
import com.miritro.buddhawajana.entity.AudioEntity
import com.miritro.buddhawajana.entity.getFile
import com.miritro.buddhawajana.observeOnce
import com.miritro.buddhawajana.setOnCancelListener
import com.miritro.buddhawajana.vm.AudioViewModel
import org.koin.android.architecture.ext.viewModel

/**
 * Lists the audio files of an album and handles their playback and downloads.
 */
class AudioDetailFragment : Fragment(), ItemClickListener, FetchListener {

    /**
     * Resolved through Koin; onCreate sets selectedAlbumId on it before asking for the audio list.
     */
    private val model: AudioViewModel by viewModel()
    /**
     * Receives this fragment as its ItemClickListener, so taps on rows arrive in onItemClick.
     */
    private var adapter = AudioListAdapter(this)
    /**
     * Requests not yet given to Fetch; the head is removed and enqueued only when nothing is
     * downloading or a download has just ended, so Fetch works through them one by one.
     */
    private var queue: MutableList<Request> = mutableListOf()
    /**
     * Assigned only in onStart and only when a context exists; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var fetch: Fetch

    /**
     * Stays null when the arguments carry no album id; play and downloadAll then do nothing.
     */
    var allAudios: LiveData<List<AudioEntity>>? = null
    /**
     * Shown when the queue starts, relabelled with the remaining count after each file, and
     * dismissed once the queue is empty.
     */
    private var downloadHUD: KProgressHUD? = null
    private var albumTitle: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The album id is needed both to choose the list and to trigger the refresh, so both
        // happen only when it is present.
        if (arguments != null) {
            if (arguments!!.containsKey(ARG_ITEM_ID)) {
                val albumId = arguments!!.getLong(ARG_ITEM_ID)
                model.selectedAlbumId = albumId
                allAudios = model.getAllAudios()
                refresh()
            }

            if (arguments!!.containsKey(ARG_TITLE)) {
                albumTitle = arguments!!.getString(ARG_TITLE)
            }
        }

        // Fires on every change of the list for the album, keeping the adapter in step with the
        // stored entities.
        allAudios?.observe(this) { data ->
            adapter.setEntities(data)
        }

        // The details label starts at one remaining file and is rewritten whenever a request is
        // taken off the queue.
        downloadHUD = KProgressHUD(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setDetailsLabel(getString(R.string.remain_files, 1))
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)

        // Emptying the queue as well as cancelling Fetch keeps onCompleted from starting another
        // queued request afterwards.
        downloadHUD?.setOnCancelListener(DialogInterface.OnCancelListener {
            fetch.cancelAll()
            queue.removeAll { true }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        allAudios?.removeObservers(this)
    }

    override fun onDestroyView() {
        // Kills the player bound to this view before the view is torn down.
        view!!.findViewById<JcPlayerView>(R.id.jcplayer).kill()
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        context?.let {
            // A concurrency limit of 1 matches the local queue, which feeds Fetch only one request
            // at a time.
            val fetchConfiguration = FetchConfiguration.Builder(it)
                    .setDownloadConcurrentLimit(1)
                    .build()

            fetch = Fetch.getInstance(fetchConfiguration)
            // Registers this fragment so every status change reaches the callbacks below.
            fetch.addListener(this)
        }
    }

    private fun refresh() {
        // Not cancellable, so it stays up until the model's refresh callback dismisses it.
        val refreshHUD = KProgressHUD.create(context!!)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
        refreshHUD.show()
        model.refresh(this) {
            refreshHUD.dismiss()
        }
    }

    override fun onStop() {
        super.onStop()
        // The check avoids calling close on an instance that is already closed.
        if (!fetch.isClosed) {
            fetch.close()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.audio_detail, container, false)
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.audioDetailList)
        recyclerView.adapter = adapter
        return rootView
    }

    private fun play(entity: AudioEntity?) {
        // Reads the current list only once, so later changes do not restart playback.
        allAudios?.observeOnce(this, Observer { data ->
            data?.let {
                val audioList = mutableListOf<JcAudio>()
                for (audio in data) {
                    // downloaded files play locally, the rest stream from their URL
                    if (audio.status == Status.COMPLETED.value
                            && audio.getFile(context!!).exists()) {
                        audioList.add(JcAudio.createFromFilePath(audio.title,
                                audio.getFile(context!!).absolutePath))
                    } else {
                        audioList.add(JcAudio.createFromURL(audio.title, audio.url))
                    }
                }

                // The playlist is rebuilt from scratch on each play, in the same order as data, so
                // an index into data also points into audioList.
                if (audioList.isNotEmpty()) {
                    view!!
                            .findViewById<JcPlayerView>(R.id.jcplayer).kill()
                    view!!
                            .findViewById<JcPlayerView>(R.id.jcplayer)
                            .initPlaylist(audioList)
                }
                if (entity != null) {
                    view!!
                            .findViewById<JcPlayerView>(R.id.jcplayer)
                            .apply {
                                visibility = View.VISIBLE
                                playAudio(audioList[data.indexOf(entity)])
                            }
                }
            }
        })
    }

    /**
     * For each entry that needs fetching, this builds a request, stores its id on the entity
     * through the model, and queues it. Only after that does it consult Fetch to start the queue.
     */
    internal fun downloadAudioFiles(audios: List<AudioEntity>?) {
        audios?.let {
            for (audio in audios) {
                // A file is fetched again when it is missing on disk or its stored status is not
                // completed, unless it is downloading now.
                if ((!audio.getFile(context!!).exists()
                        || audio.status != Status.COMPLETED.value) && audio.status != Status.DOWNLOADING.value) {
                    val request = Request(audio.url,
                            audio.getFile(context!!).absolutePath)
                    request.priority = Priority.HIGH
                    request.networkType = NetworkType.ALL
                    // Request ids come from the url and the target path, so asking twice for the
                    // same audio before it starts queues it only once.
                    if (queue.singleOrNull { q -> q.id == request.id } == null) {
                        audio.requestId = request.id
                        model.update(audio)
                        queue.add(request)
                    }
                }
            }
        }

        // start the next queued request only when nothing is downloading
        fetch.getDownloadsWithStatus(Status.DOWNLOADING) { downloads ->
            if (downloads.isEmpty() && queue.size > 0) {
                // With three queued requests, the first is enqueued, two remain, and the label
                // shows 2 + 1 = 3, counting the one now running.
                fetch.enqueue(queue.removeAt(0))
                downloadHUD?.setDetailsLabel(getString(R.string.remain_files, queue.size + 1))
                downloadHUD?.show()
            }
        }
    }

    internal fun download(entity: AudioEntity) {
        // Storage access is requested first because the file is written to a path on disk.
        askPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE) {
            downloadAudioFiles(listOf(entity))
        }.onDeclined { e ->
            e.denied.forEach {

            }

            e.foreverDenied.forEach {

            }
        }
    }

    internal fun downloadAll() {
        askPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE) {
            // Waits for the current list once, then queues every entry in it that still needs a
            // download.
            allAudios?.observeOnce(this, Observer { data ->
                downloadAudioFiles(data)
            })
        }.onDeclined { e ->
            e.denied.forEach {

            }

            e.foreverDenied.forEach {

            }
        }
    }

    internal fun remove(entity: AudioEntity) {
        context?.let {
            // Progress is reset before the Fetch removal, whose onRemoved callback then stores the
            // new status; the local file is deleted last.
            model.updateProgress(entity.requestId, 0)
            fetch.remove(entity.requestId)
            entity.getFile(it).delete()
        }
    }

    internal fun stopDownload(entity: AudioEntity) {
        // Pausing keeps the request in Fetch, and onPaused stores the paused status.
        fetch.pause(entity.requestId)
    }

    override fun onItemClick(view: View, position: Int, any: Any?) {
        val entity = any as AudioEntity
        val builder = AlertDialog.Builder(context)
        builder.setTitle(getString(R.string.please_select))
        val actionTxt = mutableListOf<String>()
        val actions = mutableListOf<() -> Unit>()
        actionTxt.add(getString(R.string.play))
        actions.add { play(entity) }
        // A request id of 0 means the entry was never queued, so the menu is built at once without
        // asking Fetch.
        if (entity.requestId == 0) {
            actionTxt.add(getString(R.string.download))
            actions.add { download(entity) }

            //else download all
            actionTxt.add(getString(R.string.download_all))
            actions.add { downloadAll() }
            // Labels and actions are appended in pairs, so the chosen index selects the matching
            // action.
            builder.setItems(actionTxt.toTypedArray()) { _, which ->
                actions[which].invoke()
            }
            builder.create().show()
        } else {
            // The lookup is asynchronous, so the menu is built and shown inside the callback; a
            // null result falls into the else branch.
            fetch.getDownload(entity.requestId) {
                when (it?.status) {
                    // Every not-yet-finished state offers only stopping, besides play.
                    Status.DOWNLOADING, Status.ADDED, Status.QUEUED -> {
                        actionTxt.add(getString(R.string.stop_download))
                        actions.add { stopDownload(entity) }
                    }
                    Status.COMPLETED -> {
                        actionTxt.add(getString(R.string.download_all))
                        actions.add { downloadAll() }
                        actionTxt.add(getString(R.string.delete_file))
                        actions.add { remove(entity) }
                    }
                    else -> {
                        actionTxt.add(getString(R.string.download))
                        actions.add { download(entity) }

                        //else download all
                        actionTxt.add(getString(R.string.download_all))
                        actions.add { downloadAll() }
                    }
                }
                builder.setItems(actionTxt.toTypedArray()) { _, which ->
                    actions[which].invoke()
                }
                builder.create().show()
            }
        }
    }

    override fun onAdded(download: Download) {
        model.updateStatus(download.id, download.status)
    }

    override fun onCancelled(download: Download) {
        model.updateStatus(download.id, download.status)
    }

    /**
     * Completion is also where the queue advances: with one request left it is enqueued and the
     * label shows 0 + 1 = 1, and the next completion finds the queue empty and dismisses the HUD.
     */
    override fun onCompleted(download: Download) {
        model.updateStatus(download.id, download.status)
        if (queue.size > 0) {
            fetch.enqueue(queue.removeAt(0))
            downloadHUD?.setDetailsLabel(getString(R.string.remain_files, queue.size + 1))
        } else {
            downloadHUD?.dismiss()
        }
    }

    override fun onDeleted(download: Download) {
        model.updateStatus(download.id, download.status)
    }

    /**
     * Block-level progress is not tracked; onProgress covers the stored progress.
     */
    override fun onDownloadBlockUpdated(download: Download, downloadBlock: DownloadBlock, totalBlocks: Int) {

    }

    override fun onError(download: Download) {
        // Shows the download's error to the user before the queue moves on.
        Toast.makeText(activity, download.error.toString(), Toast.LENGTH_SHORT).apply {
            show()
        }
        // a failed file, like a completed one, stores its status and hands on to the next request
        onCompleted(download)
    }

    override fun onPaused(download: Download) {
        model.updateStatus(download.id, download.status)
    }

    /**
     * Status is stored on every tick. Progress values of zero or below leave the stored progress
     * unchanged, and at 100 the status is set to COMPLETED straight away, without waiting for
     * onCompleted.
     */
    override fun onProgress(download: Download, etaInMilliSeconds: Long, downloadedBytesPerSecond: Long) {
        model.updateStatus(download.id, download.status)
        if (download.progress > 0) {
            model.updateProgress(download.id, download.progress)
        }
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

    companion object {
        /**
         * Argument keys read in onCreate: ARG_ITEM_ID carries the album id as a Long, and
         * ARG_TITLE carries the title string.
         */
        const val ARG_TITLE = "title"
        const val ARG_ITEM_ID = "item_id"
    }
}
