/*
 * Opens the "file" extra read-only with PdfRenderer and, in onCreate, renders every page into a
 * bitmap shown in a vertical scrolling column. The renderer stays open for the activity's life and
 * is closed in onDestroy.
 */
package com.miritro.buddhawajana.activity

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import java.io.File

/**
 * Shows the pages of the book given as extra "file".
 */
class PdfViewerActivity : AppCompatActivity() {

    private var renderer: PdfRenderer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pages = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        setContentView(ScrollView(this).apply { addView(pages) })
        val file = intent.getSerializableExtra("file") as File
        title = file.name
        val pdf = PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))
        renderer = pdf
        for (index in 0 until pdf.pageCount) {
            // PdfRenderer allows one open page at a time, so each page is closed before the next
            // one is opened.
            val page = pdf.openPage(index)
            // Twice the page size in points, so a 612 × 792 page gives a 1224 × 1584 bitmap.
            val bitmap = Bitmap.createBitmap(page.width * 2, page.height * 2, Bitmap.Config.ARGB_8888)
            // A new bitmap is transparent and render draws only the page content, so the bitmap is
            // filled white first.
            bitmap.eraseColor(Color.WHITE)
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
            page.close()
            pages.addView(ImageView(this).apply {
                // Keeps each image's aspect ratio when it is scaled to the column width.
                adjustViewBounds = true
                setImageBitmap(bitmap)
            })
        }
    }

    override fun onDestroy() {
        renderer?.close()
        super.onDestroy()
    }
}
