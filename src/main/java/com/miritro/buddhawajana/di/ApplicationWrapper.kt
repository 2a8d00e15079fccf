/*
 * Builds the app's dependency graph with Koin: a database provider feeds each repository, and each
 * repository feeds its matching view model. ApplicationWrapper loads this module at startup, so
 * the module's get() calls can resolve only after onCreate has run.
 */
package com.miritro.buddhawajana.di

import android.app.Application
import com.miritro.buddhawajana.AppDatabaseProvider
import com.miritro.buddhawajana.repository.AlbumRepository
import com.miritro.buddhawajana.repository.AudioRepository
import com.miritro.buddhawajana.repository.BookRepository
import com.miritro.buddhawajana.repository.CategoryRepository
import com.miritro.buddhawajana.repository.VideoRepository
import com.miritro.buddhawajana.vm.AlbumViewModel
import com.miritro.buddhawajana.vm.AudioViewModel
import com.miritro.buddhawajana.vm.BookViewModel
import com.miritro.buddhawajana.vm.CategoryViewModel
import com.miritro.buddhawajana.vm.VideoViewModel
import org.koin.android.architecture.ext.viewModel
import org.koin.android.ext.android.startKoin
import org.koin.dsl.module.applicationContext

val appModule = applicationContext {

    // The Context comes from the Application passed to startKoin, and each repository's get()
    // below receives this provider.
    provide { AppDatabaseProvider(get<android.content.Context>()) }

    // Book
    provide { BookRepository(get()) }
    // viewModel registers through the architecture-components ViewModel store rather than as a
    // plain definition.
    viewModel { BookViewModel(get()) }

    // Album
    provide { AlbumRepository(get()) }
    viewModel { AlbumViewModel(get()) }

    // Audio
    provide { AudioRepository(get()) }
    viewModel { AudioViewModel(get()) }

    // Category
    provide { CategoryRepository(get()) }
    viewModel { CategoryViewModel(get()) }

    // Video
    provide { VideoRepository(get()) }
    viewModel { VideoViewModel(get()) }

}

/**
 * The app's Application: starts Koin with appModule, registering the app's Context first.
 */
class ApplicationWrapper : Application() {
    override fun onCreate() {
        super.onCreate()
        // This call must come before any component asks Koin for a definition.
        startKoin(this, listOf(appModule))
    }
}
