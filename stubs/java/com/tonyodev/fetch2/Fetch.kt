// Stand-in for Fetch 2 (com.tonyodev.fetch2): downloads requests over HTTP with OkHttp into their
// files, no more at once than the configured limit, off the main thread, and calls the listeners
// of every open instance on the main thread. Its records outlive an instance: they are kept in a
// small file of the app, so a finished download is still found by its id after a restart.
package com.tonyodev.fetch2

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.tonyodev.fetch2core.DownloadBlock
import com.tonyodev.fetch2okhttp.OkHttpDownloader
import okhttp3.OkHttpClient
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Executors

enum class Status(val value: Int) {
    NONE(0), QUEUED(1), DOWNLOADING(2), PAUSED(3), COMPLETED(4), CANCELLED(5), FAILED(6), REMOVED(7), DELETED(8), ADDED(9)
}

enum class Priority { NORMAL, HIGH }

enum class NetworkType { ALL }

enum class Error { NONE, HTTP_ERROR, IO_ERROR }

class Request(val url: String, val file: String) {
    /** The same url and file give the same id. */
    val id = (url + file).hashCode()
    /**
     * Priority and network type are kept but never read in this stub, so downloads start in the
     * order they are queued on any network, unlike Fetch, which orders its queue by priority and
     * waits for the requested network type.
     */
    var priority = Priority.NORMAL
    var networkType = NetworkType.ALL
}

data class Download(val id: Int, val url: String, val file: String, val status: Status, val progress: Int, val error: Error)

interface FetchListener {
    fun onAdded(download: Download)
    fun onQueued(download: Download, waitingOnNetwork: Boolean)
    fun onProgress(download: Download, etaInMilliSeconds: Long, downloadedBytesPerSecond: Long)
    fun onCompleted(download: Download)
    fun onError(download: Download)
    fun onPaused(download: Download)
    fun onResumed(download: Download)
    fun onCancelled(download: Download)
    fun onRemoved(download: Download)
    fun onDeleted(download: Download)
    fun onDownloadBlockUpdated(download: Download, downloadBlock: DownloadBlock, totalBlocks: Int)
}

class FetchConfiguration(val context: Context, val concurrentLimit: Int, val downloader: OkHttpDownloader) {
    class Builder(private val context: Context) {
        private var limit = 1
        private var downloader = OkHttpDownloader(OkHttpClient())
        fun setDownloadConcurrentLimit(limit: Int) = apply { this.limit = limit }
        fun setHttpDownloader(downloader: OkHttpDownloader) = apply { this.downloader = downloader }
        fun build() = FetchConfiguration(context.applicationContext, limit, downloader)
    }
}

interface Fetch {
    val isClosed: Boolean
    fun enqueue(request: Request)
    fun pause(id: Int)
    fun resume(id: Int)
    fun remove(id: Int)
    fun cancelAll()
    fun close()
    fun addListener(listener: FetchListener)
    fun removeListener(listener: FetchListener)

    companion object Impl {
        fun getInstance(configuration: FetchConfiguration): Fetch = FetchImpl(configuration)
    }
}

/** Calls func on the main thread with the download of this id, or null when there is none. */
fun Fetch.getDownload(id: Int, func: (Download?) -> Unit) {
    val download = synchronized(Store) { Store.records[id] }?.toDownload()
    Store.main.post { func(download) }
}

fun Fetch.getDownloadsWithStatus(status: Status, func: (List<Download>) -> Unit) {
    val downloads = synchronized(Store) { Store.records.values.filter { it.status == status }.map { it.toDownload() } }
    Store.main.post { func(downloads) }
}

private class Record(val id: Int, val url: String, val file: String) {
    @Volatile var status = Status.NONE
    @Volatile var progress = 0
    @Volatile var error = Error.NONE
    fun toDownload() = Download(id, url, file, status, progress, error)
}

/** The records of every instance, loaded from and saved to the app's records file. */
private object Store {
    val records = mutableMapOf<Int, Record>()
    val open = mutableListOf<FetchImpl>()
    val main = Handler(Looper.getMainLooper())
    private var file: File? = null

    @Synchronized
    fun load(context: Context) {
        val recordsFile = File(context.filesDir, "fetch2.records")
        if (recordsFile == file) return
        file = recordsFile
        records.clear()
        open.clear()
        if (recordsFile.exists()) recordsFile.forEachLine { line ->
            val (id, url, path, status, progress) = line.split('\t')
            records[id.toInt()] = Record(id.toInt(), url, path).apply {
                this.status = Status.valueOf(status)
                // a download that this process did not finish waits to be resumed
                if (this.status in listOf(Status.ADDED, Status.QUEUED, Status.DOWNLOADING)) this.status = Status.PAUSED
                this.progress = progress.toInt()
            }
        }
    }

    @Synchronized
    fun save() {
        file?.writeText(records.values.joinToString("") { "${it.id}\t${it.url}\t${it.file}\t${it.status}\t${it.progress}\n" })
    }

    fun change(record: Record, status: Status, event: (FetchListener, Download) -> Unit) {
        record.status = status
        if (status == Status.REMOVED) synchronized(this) { records.remove(record.id) }
        save()
        emit(record, event)
    }

    fun emit(record: Record, event: (FetchListener, Download) -> Unit) {
        val download = record.toDownload()
        main.post { open.toList().forEach { fetch -> fetch.listeners.toList().forEach { event(it, download) } } }
    }
}

private class FetchImpl(configuration: FetchConfiguration) : Fetch {
    private val client = configuration.downloader.client
    private val executor = Executors.newFixedThreadPool(configuration.concurrentLimit)
    val listeners = mutableListOf<FetchListener>()
    override var isClosed = false

    init {
        Store.load(configuration.context)
        Store.open.add(this)
    }

    private fun record(id: Int) = synchronized(Store) { Store.records[id] }

    override fun enqueue(request: Request) {
        val old = record(request.id)
        if (old != null && old.status in listOf(Status.ADDED, Status.QUEUED, Status.DOWNLOADING)) return
        val record = Record(request.id, request.url, request.file)
        synchronized(Store) { Store.records[record.id] = record }
        Store.change(record, Status.ADDED) { l, d -> l.onAdded(d) }
        queue(record, false)
    }

    private fun queue(record: Record, resume: Boolean) {
        // Fetch passes true while a download waits for its network type; this stub never waits, so
        // it always passes false.
        Store.change(record, Status.QUEUED) { l, d -> l.onQueued(d, false) }
        executor.execute { download(record, resume) }
    }

    private fun download(record: Record, resume: Boolean) {
        if (record.status != Status.QUEUED) return
        record.status = Status.DOWNLOADING
        try {
            val file = File(record.file)
            file.parentFile?.mkdirs()
            val offset = if (resume && file.exists()) file.length() else 0L
            val httpRequest = okhttp3.Request.Builder().url(record.url)
            if (offset > 0) httpRequest.header("Range", "bytes=$offset-")
            client.newCall(httpRequest.build()).execute().use { response ->
                if (!response.isSuccessful) {
                    record.error = Error.HTTP_ERROR
                    Store.change(record, Status.FAILED) { l, d -> l.onError(d) }
                    return
                }
                val append = response.code() == 206
                var done = if (append) offset else 0L
                val total = done + response.body()!!.contentLength()
                val started = System.currentTimeMillis()
                FileOutputStream(file, append).use { out ->
                    val input = response.body()!!.byteStream()
                    val buffer = ByteArray(8192)
                    while (true) {
                        // pause, cancel and remove change the status; the download stops there
                        if (record.status != Status.DOWNLOADING) return
                        val read = input.read(buffer)
                        if (read < 0) break
                        out.write(buffer, 0, read)
                        done += read
                        // An unknown content length gives progress 0 here, where Fetch reports -1.
                        val progress = if (total > 0) (done * 100 / total).toInt() else 0
                        if (progress != record.progress) {
                            record.progress = progress
                            val bytesPerSecond = done * 1000 / maxOf(1L, System.currentTimeMillis() - started)
                            val eta = if (total > 0) (total - done) * 1000 / maxOf(1L, bytesPerSecond) else -1L
                            Store.emit(record) { l, d -> l.onProgress(d, eta, bytesPerSecond) }
                        }
                    }
                }
            }
            record.progress = 100
            Store.change(record, Status.COMPLETED) { l, d -> l.onCompleted(d) }
        } catch (e: Exception) {
            if (record.status != Status.DOWNLOADING) return
            record.error = Error.IO_ERROR
            Store.change(record, Status.FAILED) { l, d -> l.onError(d) }
        }
    }

    override fun pause(id: Int) {
        val record = record(id) ?: return
        if (record.status in listOf(Status.ADDED, Status.QUEUED, Status.DOWNLOADING))
            Store.change(record, Status.PAUSED) { l, d -> l.onPaused(d) }
    }

    override fun resume(id: Int) {
        val record = record(id) ?: return
        if (record.status != Status.PAUSED) return
        Store.emit(record) { l, d -> l.onResumed(d) }
        queue(record, true)
    }

    override fun remove(id: Int) {
        val record = record(id) ?: return
        Store.change(record, Status.REMOVED) { l, d -> l.onRemoved(d) }
    }

    override fun cancelAll() {
        val records = synchronized(Store) { Store.records.values.toList() }
        records.filter { it.status in listOf(Status.ADDED, Status.QUEUED, Status.DOWNLOADING, Status.PAUSED) }
                .forEach { Store.change(it, Status.CANCELLED) { l, d -> l.onCancelled(d) } }
    }

    override fun close() {
        isClosed = true
        Store.open.remove(this)
        executor.shutdown()
    }

    override fun addListener(listener: FetchListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: FetchListener) {
        listeners.remove(listener)
    }

}
