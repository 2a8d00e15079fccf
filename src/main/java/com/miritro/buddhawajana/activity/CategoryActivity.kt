/*
 * Shows the category list, kept current from the model's allCategories LiveData, and opens a
 * VideoDetailFragment for a tapped row in video_detail_container. The activity is the adapter's
 * click listener, so each tap comes back to onItemClick. The refresh button and the start-up path
 * both go through refresh(), which disables the button until the model's callback runs.
 */
package com.miritro.buddhawajana.activity

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.miritro.buddhawajana.R
import com.miritro.buddhawajana.adapter.CategoryListAdapter
import com.miritro.buddhawajana.adapter.ItemClickListener
import com.miritro.buddhawajana.entity.CategoryEntity
import com.miritro.buddhawajana.vm.CategoryViewModel
import kotlinx.android.synthetic.main.activity_category.*
import org.koin.android.architecture.ext.viewModel

/**
 * The video categories, the local Favorite one among them; a chosen category's videos show beside
 * the list.
 */
class CategoryActivity : AppCompatActivity(), ItemClickListener {

    private val model: CategoryViewModel by viewModel()
    /**
     * Passes this activity as the click listener; the adapter holds no rows until allCategories
     * first emits.
     */
    private var adapter = CategoryListAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category)
        setSupportActionBar(toolbar)
        toolbar.navigationIcon = getDrawable(R.drawable.ic_logo)

        category_list.adapter = adapter
        model.allCategories.observe(this, Observer { entities ->
            adapter.setEntities(entities)
        })

        fab.setOnClickListener { refresh() }
        // The first refresh starts from the callback given to insertFavorite, so it begins only
        // when the model calls that callback.
        model.insertFavorite(this) { refresh() }
    }

    private fun refresh() {
        // Disabled so that a second tap cannot start another refresh while one runs; the callback
        // below enables it again.
        fab.isEnabled = false
        model.refresh(this) { fab.isEnabled = true }
    }

    override fun onItemClick(view: View, position: Int, any: Any?) {
        // The tag must be a CategoryEntity; any other type throws ClassCastException.
        val item = any as CategoryEntity
        val fragment = VideoDetailFragment()
        fragment.arguments = Bundle().apply {
            putLong(VideoDetailFragment.ARG_ITEM_ID, item.categoryId)
            putString(VideoDetailFragment.ARG_TITLE, item.title)
        }
        // replace drops the previous category's fragment, so the container shows one category at a
        // time.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.video_detail_container, fragment)
            .commit()
        supportActionBar?.title = item.title
    }
}
