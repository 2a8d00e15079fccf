/*
 * Exposes categories from CategoryRepository and forwards refresh and favorite-insertion requests,
 * passing the lifecycle owner and callback through unchanged.
 */
package com.miritro.buddhawajana.vm

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel
import com.miritro.buddhawajana.entity.CategoryEntity
import com.miritro.buddhawajana.repository.CategoryRepository

class CategoryViewModel(private val categoryRepository: CategoryRepository) : ViewModel() {

    val allCategories: LiveData<List<CategoryEntity>> = categoryRepository.getItems()

    fun refresh(owner: LifecycleOwner, onComplete: ()->Unit) = categoryRepository.refreshFromServer(owner, onComplete)

    /**
     * What gets inserted is decided by CategoryRepository.insertFavorite.
     */
    fun insertFavorite(owner: LifecycleOwner, onComplete: ()->Unit) {
        categoryRepository.insertFavorite(owner, onComplete)
    }

}
